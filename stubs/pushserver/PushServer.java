// Stand-in for the push server the client registers with and keeps its TCP push connection to:
// a small working replacement on a loopback port (127.0.0.1:18090) that speaks the client's push
// protocol, with sendMessage for tests to push a message to a registered device.
package pushserver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One port serves both sides of push, told apart by a connection's first byte:
 * <ul>
 * <li>http (a letter first): POST /services/register answers {"resultcode":"0","content":"TCP"};
 * POST /services/subscribe answers {"resultcode":"0","enabled":true} and keeps the device's
 * service ids; POST /services/pushlist with {"deviceid":...} answers
 * {"resultcode":"0","messages":[{"id","type","content"}...]} with the messages kept for that
 * device.</li>
 * <li>TCP push (a digit first): frames of "length\n" + UTF-8 JSON payload. The device sends
 * {"cmd":"register","deviceid":...[,"topic":...]} and, without a topic, is answered
 * {"cmd":"registered"}; its
 * {"cmd":"heartbeat"} frames are answered with one, and the server sends one to every
 * connection every heartbeatSeconds. A message goes out as
 * {"cmd":"push","id":...,"type":...,"content":...}. Any other frame a device sends is kept
 * (receivedFrames).</li>
 * </ul>
 */
public class PushServer {
	public static final String HOST = "127.0.0.1";
	public static final int DEFAULT_PORT = 18090;

	private final int port;
	private final int heartbeatSeconds;
	private ServerSocket serverSocket;
	private volatile boolean running;
	private Thread heartbeatThread;

	/** device id to its open push connection */
	private final Map<String, Connection> devices = Collections.synchronizedMap(new HashMap<String, Connection>());
	/** topic to the connections that registered for it */
	private final Map<String, List<Connection>> topics = Collections.synchronizedMap(new HashMap<String, List<Connection>>());
	/** device id to the messages waiting for its next push-list request */
	private final Map<String, List<String[]>> waiting = Collections.synchronizedMap(new HashMap<String, List<String[]>>());
	/** device id to the service ids it subscribed */
	private final Map<String, List<String>> subscriptions = Collections.synchronizedMap(new HashMap<String, List<String>>());
	/** device ids that registered over http */
	private final List<String> registered = Collections.synchronizedList(new ArrayList<String>());
	/** frames devices sent that were neither register nor heartbeat */
	private final List<String> receivedFrames = Collections.synchronizedList(new ArrayList<String>());

	public PushServer() {
		this(DEFAULT_PORT, 30);
	}

	public PushServer(int port, int heartbeatSeconds) {
		this.port = port;
		this.heartbeatSeconds = heartbeatSeconds;
	}

	public static void main(String[] args) throws IOException {
		PushServer server = new PushServer(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT, 30);
		server.start();
		System.out.println("push server on " + HOST + ":" + server.getPort());
	}

	public int getPort() {
		return serverSocket != null ? serverSocket.getLocalPort() : port;
	}

	public synchronized void start() throws IOException {
		if (running) {
			return;
		}
		serverSocket = new ServerSocket();
		serverSocket.setReuseAddress(true);
		serverSocket.bind(new InetSocketAddress(InetAddress.getByName(HOST), port));
		running = true;
		Thread accept = new Thread(new Runnable() {
			@Override
			public void run() {
				while (running) {
					try {
						final Socket socket = serverSocket.accept();
						Thread t = new Thread(new Runnable() {
							@Override
							public void run() {
								serve(socket);
							}
						}, "push-conn");
						t.setDaemon(true);
						t.start();
					} catch (IOException e) {
						if (running) {
							e.printStackTrace();
						}
					}
				}
			}
		}, "push-accept");
		accept.setDaemon(true);
		accept.start();
		heartbeatThread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (running) {
					try {
						Thread.sleep(heartbeatSeconds * 1000L);
					} catch (InterruptedException e) {
						return;
					}
					List<Connection> all;
					synchronized (devices) {
						all = new ArrayList<Connection>(devices.values());
					}
					synchronized (topics) {
						for (List<Connection> l : topics.values()) {
							all.addAll(l);
						}
					}
					for (Connection c : all) {
						c.send("{\"cmd\":\"heartbeat\"}");
					}
				}
			}
		}, "push-heartbeat");
		heartbeatThread.setDaemon(true);
		heartbeatThread.start();
	}

	public synchronized void stop() {
		running = false;
		if (heartbeatThread != null) {
			heartbeatThread.interrupt();
		}
		try {
			if (serverSocket != null) {
				serverSocket.close();
			}
		} catch (IOException e) {
		}
		synchronized (devices) {
			for (Connection c : devices.values()) {
				c.close();
			}
			devices.clear();
		}
		synchronized (topics) {
			for (List<Connection> l : topics.values()) {
				for (Connection c : l) {
					c.close();
				}
			}
			topics.clear();
		}
	}

	/**
	 * Sends a message to a device: over its push connection when it has one, else it is kept for
	 * the device's next push-list request. type is Notify, App, appinstall, bomb, location,
	 * getlocationtask or uploadlog; content is the message's JSON text (for Notify and App:
	 * titlehead, title, app, page, immediately, param). Returns true when it went out over TCP.
	 */
	public boolean sendMessage(String deviceId, String id, String type, String content) {
		Connection c = devices.get(deviceId);
		String frame = "{\"cmd\":\"push\",\"id\":" + quote(id) + ",\"type\":" + quote(type) + ",\"content\":"
				+ quote(content) + "}";
		if (c != null && c.send(frame)) {
			return true;
		}
		synchronized (waiting) {
			List<String[]> list = waiting.get(deviceId);
			if (list == null) {
				list = new ArrayList<String[]>();
				waiting.put(deviceId, list);
			}
			list.add(new String[] { id, type, content });
		}
		return false;
	}

	/** Sends a raw payload to every connection registered for a page topic; how many got it. */
	public int sendToTopic(String topic, String payload) {
		List<Connection> list;
		synchronized (topics) {
			list = topics.get(topic) != null ? new ArrayList<Connection>(topics.get(topic)) : new ArrayList<Connection>();
		}
		int n = 0;
		for (Connection c : list) {
			if (c.send(payload)) {
				n++;
			}
		}
		return n;
	}

	/** Whether a device holds a push connection now. */
	public boolean isConnected(String deviceId) {
		return devices.containsKey(deviceId);
	}

	/** Waits up to timeoutMillis for a device's push connection; whether it came. */
	public boolean awaitConnection(String deviceId, long timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (!isConnected(deviceId)) {
			if (System.currentTimeMillis() >= end) {
				return false;
			}
			Thread.sleep(50);
		}
		return true;
	}

	/** The ids of the devices that registered over http, in order. */
	public List<String> getRegisteredDevices() {
		synchronized (registered) {
			return new ArrayList<String>(registered);
		}
	}

	public List<String> getSubscriptions(String deviceId) {
		List<String> l = subscriptions.get(deviceId);
		return l != null ? new ArrayList<String>(l) : new ArrayList<String>();
	}

	public List<String> getReceivedFrames() {
		synchronized (receivedFrames) {
			return new ArrayList<String>(receivedFrames);
		}
	}

	private void serve(Socket socket) {
		try {
			InputStream in = new BufferedInputStream(socket.getInputStream());
			in.mark(1);
			int first = in.read();
			if (first < 0) {
				socket.close();
				return;
			}
			in.reset();
			if (first >= '0' && first <= '9') {
				servePush(socket, in);
			} else {
				serveHttp(socket, in);
			}
		} catch (IOException e) {
			try {
				socket.close();
			} catch (IOException e2) {
			}
		}
	}

	// ---- TCP push ----

	private void servePush(Socket socket, InputStream in) throws IOException {
		Connection conn = new Connection(socket);
		String deviceId = null;
		String topic = null;
		try {
			while (running) {
				String frame = readFrame(in);
				String cmd = field(frame, "cmd");
				if ("register".equals(cmd)) {
					deviceId = field(frame, "deviceid");
					topic = field(frame, "topic");
					if (topic != null && topic.length() > 0) {
						synchronized (topics) {
							List<Connection> l = topics.get(topic);
							if (l == null) {
								l = new ArrayList<Connection>();
								topics.put(topic, l);
							}
							l.add(conn);
						}
					} else if (deviceId != null) {
						Connection old = devices.put(deviceId, conn);
						if (old != null && old != conn) {
							old.close();
						}
						conn.send("{\"cmd\":\"registered\"}");
					}
				} else if ("heartbeat".equals(cmd)) {
					conn.send("{\"cmd\":\"heartbeat\"}");
				} else {
					receivedFrames.add(frame);
				}
			}
		} catch (EOFException e) {
			// the device closed
		} catch (SocketException e) {
			// closed by either side
		} catch (NumberFormatException e) {
			// not the push protocol
		} finally {
			if (deviceId != null) {
				devices.remove(deviceId, conn);
			}
			if (topic != null) {
				synchronized (topics) {
					List<Connection> l = topics.get(topic);
					if (l != null) {
						l.remove(conn);
					}
				}
			}
			conn.close();
		}
	}

	private static String readFrame(InputStream in) throws IOException {
		ByteArrayOutputStream header = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) != '\n') {
			if (b < 0) {
				throw new EOFException();
			}
			header.write(b);
		}
		int length = Integer.parseInt(new String(header.toByteArray(), "UTF-8").trim());
		byte[] payload = new byte[length];
		int read = 0;
		while (read < length) {
			int n = in.read(payload, read, length - read);
			if (n < 0) {
				throw new EOFException();
			}
			read += n;
		}
		return new String(payload, "UTF-8");
	}

	/** One open push connection; writes are serialised. */
	private static class Connection {
		final Socket socket;

		Connection(Socket socket) {
			this.socket = socket;
		}

		synchronized boolean send(String payload) {
			try {
				byte[] b = payload.getBytes("UTF-8");
				OutputStream out = socket.getOutputStream();
				out.write((b.length + "\n").getBytes("UTF-8"));
				out.write(b);
				out.flush();
				return true;
			} catch (IOException e) {
				return false;
			}
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	// ---- http ----

	private void serveHttp(Socket socket, InputStream in) throws IOException {
		try {
			String requestLine = readLine(in);
			Map<String, String> headers = new HashMap<String, String>();
			String line;
			while ((line = readLine(in)) != null && line.length() > 0) {
				int colon = line.indexOf(':');
				if (colon > 0) {
					headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
				}
			}
			String[] parts = requestLine != null ? requestLine.split(" ") : new String[0];
			String path = parts.length > 1 ? parts[1] : "/";
			int q = path.indexOf('?');
			if (q >= 0) {
				path = path.substring(0, q);
			}
			int length = headers.containsKey("content-length") ? Integer.parseInt(headers.get("content-length")) : 0;
			byte[] body = new byte[length];
			int read = 0;
			while (read < length) {
				int n = in.read(body, read, length - read);
				if (n < 0) {
					break;
				}
				read += n;
			}
			String text = new String(body, 0, read, "UTF-8");
			String deviceId = field(text, "deviceid");
			if (deviceId == null) {
				deviceId = headers.get("deviceid");
			}
			int status = 200;
			String answer;
			if (path.endsWith("/services/register")) {
				if (deviceId != null && !registered.contains(deviceId)) {
					registered.add(deviceId);
				}
				answer = "{\"resultcode\":\"0\",\"content\":\"TCP\",\"msg\":\"\"}";
			} else if (path.endsWith("/services/subscribe")) {
				List<String> ids = new ArrayList<String>();
				Matcher m = Pattern.compile("\"id\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(text);
				while (m.find()) {
					ids.add(unescape(m.group(1)));
				}
				if (deviceId != null && text.indexOf("\"services\"") >= 0) {
					subscriptions.put(deviceId, ids);
				}
				answer = "{\"resultcode\":\"0\",\"enabled\":true}";
			} else if (path.endsWith("/services/pushlist")) {
				List<String[]> list;
				synchronized (waiting) {
					list = deviceId != null ? waiting.remove(deviceId) : null;
				}
				StringBuilder sb = new StringBuilder("{\"resultcode\":\"0\",\"messages\":[");
				for (int i = 0; list != null && i < list.size(); i++) {
					String[] msg = list.get(i);
					if (i > 0) {
						sb.append(',');
					}
					sb.append("{\"id\":").append(quote(msg[0])).append(",\"type\":").append(quote(msg[1]))
							.append(",\"content\":").append(quote(msg[2])).append('}');
				}
				answer = sb.append("]}").toString();
			} else {
				status = 404;
				answer = "{\"resultcode\":\"1\",\"msg\":\"unknown path\"}";
			}
			byte[] out = answer.getBytes("UTF-8");
			OutputStream os = socket.getOutputStream();
			os.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Not Found") + "\r\n"
					+ "Content-Type: application/json; charset=UTF-8\r\nContent-Length: " + out.length
					+ "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
			os.write(out);
			os.flush();
		} finally {
			socket.close();
		}
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) >= 0 && b != '\n') {
			if (b != '\r') {
				buf.write(b);
			}
		}
		if (b < 0 && buf.size() == 0) {
			return null;
		}
		return new String(buf.toByteArray(), "UTF-8");
	}

	// ---- JSON bits (flat objects with string values are all the protocol needs) ----

	/** The string value of a top-level key of a flat JSON object, or null. */
	static String field(String json, String key) {
		Matcher m = Pattern.compile("\"" + Pattern.quote(key) + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
		return m.find() ? unescape(m.group(1)) : null;
	}

	static String quote(String s) {
		if (s == null) {
			return "\"\"";
		}
		StringBuilder sb = new StringBuilder("\"");
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '"':
					sb.append("\\\"");
					break;
				case '\\':
					sb.append("\\\\");
					break;
				case '\n':
					sb.append("\\n");
					break;
				case '\r':
					sb.append("\\r");
					break;
				case '\t':
					sb.append("\\t");
					break;
				default:
					if (c < 0x20) {
						sb.append(String.format("\\u%04x", (int) c));
					} else {
						sb.append(c);
					}
			}
		}
		return sb.append('"').toString();
	}

	static String unescape(String s) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' && i + 1 < s.length()) {
				char n = s.charAt(++i);
				switch (n) {
					case 'n':
						sb.append('\n');
						break;
					case 'r':
						sb.append('\r');
						break;
					case 't':
						sb.append('\t');
						break;
					case 'u':
						if (i + 4 < s.length()) {
							sb.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
							i += 4;
						}
						break;
					default:
						sb.append(n);
				}
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
