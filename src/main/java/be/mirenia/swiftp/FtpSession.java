package be.mirenia.swiftp;

import android.content.SharedPreferences;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * One FTP client's control connection: reads its commands and answers them, moving file data over
 * a passive (PASV/EPSV) or active (PORT) data connection. Paths are kept inside the shared root.
 */
class FtpSession extends Thread {
	private static final int BUFFER = 64 * 1024;

	private final Socket control;
	private final File root;
	private final FTPServerService server;
	private Writer out;
	private File cwd;
	private String userName;
	private boolean loggedIn;
	private ServerSocket passive;
	private InetSocketAddress active;
	private File renameFrom;
	private long restartOffset;

	FtpSession(Socket control, File root, FTPServerService server) {
		super("ftp-session");
		this.control = control;
		this.root = root;
		this.server = server;
		this.cwd = root;
	}

	/** Ends the session, closing its connections. */
	void close() {
		closePassive();
		try {
			control.close();
		} catch (IOException e) {
			Log.w(FTPServerService.TAG, "Closing control connection", e);
		}
	}

	@Override
	public void run() {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(control.getInputStream(), "UTF-8"));
			out = new OutputStreamWriter(control.getOutputStream(), "UTF-8");
			reply("220 FTP server ready");
			String line;
			while ((line = in.readLine()) != null) {
				if (!handle(line)) {
					break;
				}
			}
		} catch (IOException e) {
			Log.d(FTPServerService.TAG, "Session ended: " + e.getMessage());
		} finally {
			close();
			server.sessionEnded(this);
		}
	}

	private void reply(String text) throws IOException {
		out.write(text + "\r\n");
		out.flush();
	}

	/** Runs one command line; false when the client quit. */
	private boolean handle(String line) throws IOException {
		int space = line.indexOf(' ');
		String cmd = (space < 0 ? line : line.substring(0, space)).toUpperCase(Locale.US);
		String arg = space < 0 ? "" : line.substring(space + 1).trim();
		if (cmd.equals("QUIT")) {
			reply("221 Goodbye");
			return false;
		}
		if (cmd.equals("USER")) {
			userName = arg;
			loggedIn = false;
			reply("331 Send password");
			return true;
		}
		if (cmd.equals("PASS")) {
			if (checkLogin(userName, arg)) {
				loggedIn = true;
				reply("230 Logged in");
			} else {
				reply("530 Login incorrect");
			}
			return true;
		}
		if (cmd.equals("SYST")) {
			reply("215 UNIX Type: L8");
			return true;
		}
		if (cmd.equals("FEAT")) {
			reply("211-Features:\r\n SIZE\r\n MDTM\r\n REST STREAM\r\n EPSV\r\n UTF8\r\n211 End");
			return true;
		}
		if (cmd.equals("NOOP")) {
			reply("200 OK");
			return true;
		}
		if (cmd.equals("OPTS")) {
			reply("200 OK");
			return true;
		}
		if (!loggedIn) {
			reply("530 Not logged in");
			return true;
		}
		if (cmd.equals("PWD") || cmd.equals("XPWD")) {
			reply("257 \"" + virtualPath(cwd) + "\" is the current directory");
		} else if (cmd.equals("CWD") || cmd.equals("XCWD")) {
			File dir = resolve(arg);
			if (dir != null && dir.isDirectory()) {
				cwd = dir;
				reply("250 Directory changed to " + virtualPath(cwd));
			} else {
				reply("550 No such directory");
			}
		} else if (cmd.equals("CDUP") || cmd.equals("XCUP")) {
			File dir = resolve("..");
			cwd = dir != null ? dir : root;
			reply("250 Directory changed to " + virtualPath(cwd));
		} else if (cmd.equals("TYPE")) {
			String t = arg.toUpperCase(Locale.US);
			if (t.startsWith("A") || t.startsWith("I") || t.startsWith("L")) {
				reply("200 Type set to " + t);
			} else {
				reply("504 Type not supported");
			}
		} else if (cmd.equals("MODE")) {
			reply(arg.equalsIgnoreCase("S") ? "200 Mode set to S" : "504 Only stream mode");
		} else if (cmd.equals("STRU")) {
			reply(arg.equalsIgnoreCase("F") ? "200 Structure set to F" : "504 Only file structure");
		} else if (cmd.equals("PASV")) {
			openPassive();
			byte[] a = control.getLocalAddress().getAddress();
			int port = passive.getLocalPort();
			if (a.length != 4) {
				reply("522 Use EPSV");
			} else {
				reply("227 Entering Passive Mode (" + (a[0] & 0xff) + "," + (a[1] & 0xff) + ","
						+ (a[2] & 0xff) + "," + (a[3] & 0xff) + "," + (port >> 8) + "," + (port & 0xff) + ")");
			}
		} else if (cmd.equals("EPSV")) {
			openPassive();
			reply("229 Entering Extended Passive Mode (|||" + passive.getLocalPort() + "|)");
		} else if (cmd.equals("PORT")) {
			String[] p = arg.split(",");
			if (p.length != 6) {
				reply("501 Bad PORT argument");
			} else {
				closePassive();
				try {
					InetAddress host = InetAddress.getByName(p[0] + "." + p[1] + "." + p[2] + "." + p[3]);
					if (!host.equals(control.getInetAddress())) {
						reply("501 PORT address must match the client address");
					} else {
						active = new InetSocketAddress(host, Integer.parseInt(p[4]) * 256 + Integer.parseInt(p[5]));
						reply("200 PORT command successful");
					}
				} catch (NumberFormatException e) {
					reply("501 Bad PORT argument");
				}
			}
		} else if (cmd.equals("LIST") || cmd.equals("NLST")) {
			list(arg, cmd.equals("NLST"));
		} else if (cmd.equals("RETR")) {
			retrieve(arg);
		} else if (cmd.equals("STOR") || cmd.equals("APPE")) {
			store(arg, cmd.equals("APPE"));
		} else if (cmd.equals("REST")) {
			try {
				restartOffset = Long.parseLong(arg);
				reply("350 Restarting at " + restartOffset);
			} catch (NumberFormatException e) {
				reply("501 Bad offset");
			}
		} else if (cmd.equals("SIZE")) {
			File f = resolve(arg);
			reply(f != null && f.isFile() ? "213 " + f.length() : "550 No such file");
		} else if (cmd.equals("MDTM")) {
			File f = resolve(arg);
			if (f != null && f.exists()) {
				SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
				fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
				reply("213 " + fmt.format(new Date(f.lastModified())));
			} else {
				reply("550 No such file");
			}
		} else if (cmd.equals("DELE")) {
			File f = resolve(arg);
			reply(f != null && f.isFile() && f.delete() ? "250 Deleted" : "550 Cannot delete");
		} else if (cmd.equals("MKD") || cmd.equals("XMKD")) {
			File f = resolve(arg);
			reply(f != null && f.mkdir() ? "257 \"" + virtualPath(f) + "\" created" : "550 Cannot create");
		} else if (cmd.equals("RMD") || cmd.equals("XRMD")) {
			File f = resolve(arg);
			reply(f != null && f.isDirectory() && !f.equals(root) && f.delete() ? "250 Removed"
					: "550 Cannot remove");
		} else if (cmd.equals("RNFR")) {
			File f = resolve(arg);
			if (f != null && f.exists()) {
				renameFrom = f;
				reply("350 Ready for RNTO");
			} else {
				reply("550 No such file");
			}
		} else if (cmd.equals("RNTO")) {
			File f = resolve(arg);
			boolean ok = renameFrom != null && f != null && renameFrom.renameTo(f);
			renameFrom = null;
			reply(ok ? "250 Renamed" : "550 Cannot rename");
		} else {
			reply("502 Command not implemented");
		}
		return true;
	}

	/** Anonymous servers take anyone; otherwise the configured user and password must match. */
	private boolean checkLogin(String user, String pass) {
		SharedPreferences prefs = FTPServerService.getPreferences();
		if (prefs.getBoolean("isAnonymous", true)) {
			return true;
		}
		return user != null && user.equals(prefs.getString("username", ""))
				&& pass.equals(prefs.getString("password", ""));
	}

	/**
	 * The file a client path names. ".." never climbs above the shared root (as on a chrooted
	 * server); null when the file would still lie outside it (through a link).
	 */
	private File resolve(String path) {
		List<String> parts = new ArrayList<String>();
		if (!path.startsWith("/")) {
			for (String p : virtualPath(cwd).split("/")) {
				if (p.length() > 0) {
					parts.add(p);
				}
			}
		}
		for (String p : path.split("/")) {
			if (p.length() == 0 || p.equals(".")) {
				continue;
			}
			if (p.equals("..")) {
				if (!parts.isEmpty()) {
					parts.remove(parts.size() - 1);
				}
			} else {
				parts.add(p);
			}
		}
		File f = root;
		for (String p : parts) {
			f = new File(f, p);
		}
		try {
			File canonical = f.getCanonicalFile();
			String rootPath = root.getCanonicalPath();
			String c = canonical.getPath();
			if (c.equals(rootPath) || c.startsWith(rootPath.endsWith("/") ? rootPath : rootPath + "/")) {
				return canonical;
			}
		} catch (IOException e) {
			return null;
		}
		return null;
	}

	/** The path a client sees for a file under the root. */
	private String virtualPath(File f) {
		try {
			String rootPath = root.getCanonicalPath();
			String p = f.getCanonicalPath().substring(rootPath.length());
			if (!p.startsWith("/")) {
				p = "/" + p;
			}
			return p;
		} catch (IOException e) {
			return "/";
		}
	}

	private void openPassive() throws IOException {
		closePassive();
		active = null;
		passive = new ServerSocket();
		passive.bind(new InetSocketAddress(control.getLocalAddress(), 0));
		passive.setSoTimeout(30000);
	}

	private void closePassive() {
		if (passive != null) {
			try {
				passive.close();
			} catch (IOException e) {
				Log.w(FTPServerService.TAG, "Closing passive socket", e);
			}
			passive = null;
		}
	}

	/** Opens the data connection prepared by PASV/EPSV or PORT; null when none was prepared. */
	private Socket openData() throws IOException {
		if (passive != null) {
			try {
				return passive.accept();
			} finally {
				closePassive();
			}
		}
		if (active != null) {
			Socket s = new Socket();
			s.connect(active, 30000);
			active = null;
			return s;
		}
		return null;
	}

	private void list(String arg, boolean namesOnly) throws IOException {
		String path = arg;
		while (path.startsWith("-")) {
			int sp = path.indexOf(' ');
			path = sp < 0 ? "" : path.substring(sp + 1).trim();
		}
		File target = resolve(path);
		if (target == null || !target.exists()) {
			reply("550 No such file or directory");
			return;
		}
		File[] files = target.isDirectory() ? target.listFiles() : new File[] { target };
		if (files == null) {
			files = new File[0];
		}
		Arrays.sort(files);
		reply("150 Opening data connection for listing");
		Socket data = openData();
		if (data == null) {
			reply("425 Use PASV or PORT first");
			return;
		}
		try {
			Writer w = new OutputStreamWriter(data.getOutputStream(), "UTF-8");
			SimpleDateFormat fmt = new SimpleDateFormat("MMM dd HH:mm", Locale.US);
			for (File f : files) {
				if (namesOnly) {
					w.write(f.getName() + "\r\n");
				} else {
					w.write((f.isDirectory() ? "d" : "-") + (f.canRead() ? "r" : "-")
							+ (f.canWrite() ? "w" : "-") + "-------   1 ftp ftp " + f.length() + " "
							+ fmt.format(new Date(f.lastModified())) + " " + f.getName() + "\r\n");
				}
			}
			w.flush();
		} finally {
			data.close();
		}
		reply("226 Transfer complete");
	}

	private void retrieve(String arg) throws IOException {
		File f = resolve(arg);
		long offset = restartOffset;
		restartOffset = 0;
		if (f == null || !f.isFile() || !f.canRead()) {
			reply("550 No such file");
			return;
		}
		reply("150 Opening data connection for " + f.getName());
		Socket data = openData();
		if (data == null) {
			reply("425 Use PASV or PORT first");
			return;
		}
		InputStream in = new FileInputStream(f);
		try {
			if (offset > 0) {
				in.skip(offset);
			}
			copy(in, data.getOutputStream());
		} finally {
			in.close();
			data.close();
		}
		reply("226 Transfer complete");
	}

	private void store(String arg, boolean append) throws IOException {
		File f = resolve(arg);
		long offset = restartOffset;
		restartOffset = 0;
		if (f == null || f.isDirectory()) {
			reply("553 Cannot store there");
			return;
		}
		reply("150 Opening data connection for " + f.getName());
		Socket data = openData();
		if (data == null) {
			reply("425 Use PASV or PORT first");
			return;
		}
		OutputStream fileOut;
		if (offset > 0) {
			RandomAccessFile raf = new RandomAccessFile(f, "rw");
			raf.setLength(offset);
			raf.close();
			fileOut = new FileOutputStream(f, true);
		} else {
			fileOut = new FileOutputStream(f, append);
		}
		try {
			copy(data.getInputStream(), fileOut);
		} catch (IOException e) {
			reply("451 Transfer failed");
			return;
		} finally {
			fileOut.close();
			data.close();
		}
		reply("226 Transfer complete");
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[BUFFER];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		out.flush();
	}
}
