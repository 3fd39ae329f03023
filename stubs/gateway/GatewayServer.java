// Stand-in for the gateway server the client talks to at http://<ip>:<port>/process/...: a small
// working replacement on a loopback port that serves app pages and packages from a folder, keeps
// registered users and sessions, and answers commands, ajax and form posts from what they carry.
package gateway;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Answers the client's gateway paths: /process/c (commands named by the "cmd" header, or by the
 * "cmdtype" header the client's connections add; a request whose url ends in login, register or
 * logout runs that command), /process/w (pages and resources by url and
 * appid), /process/filepreview, /process/lbs/locate (location reports, kept per device), and plain
 * /apps/&lt;appid&gt;/&lt;path&gt; and /client/&lt;file&gt; files.
 * The folder it is given holds apps/&lt;appid&gt;/ (each with a config.xml giving &lt;name&gt;,
 * &lt;version&gt;, &lt;description&gt;, &lt;homepage&gt;; its package is zipped from the folder when asked
 * for), nativeapps/&lt;appid&gt;.apk, and optionally client/config.xml (&lt;version&gt;,
 * &lt;description&gt;, &lt;force&gt;, &lt;package&gt;) with the client package beside it.
 */
public class GatewayServer {
	/** Loopback address the settings point the client at. */
	public static final String HOST = "127.0.0.1";
	public static final int DEFAULT_PORT = 18080;

	private final File root;
	private final int port;
	private HttpServer server;
	/** user name to password digest */
	private final Map<String, String> users = Collections.synchronizedMap(new HashMap<String, String>());
	/** user name to the phone number the client registered it with (type 23 logins) */
	private final Map<String, String> registrations = Collections.synchronizedMap(new HashMap<String, String>());
	/** session id to user name */
	private final Map<String, String> sessions = Collections.synchronizedMap(new HashMap<String, String>());
	/** client id to the service ids it subscribed */
	private final Map<String, List<String>> subscriptions = Collections.synchronizedMap(new HashMap<String, List<String>>());
	/** appid to the forms posted for it, in arrival order */
	private final Map<String, List<Map<String, String>>> forms = Collections.synchronizedMap(new HashMap<String, List<Map<String, String>>>());
	/** client id to the app ids removed by UNINSTALLAPP */
	private final Map<String, List<String>> removed = Collections.synchronizedMap(new HashMap<String, List<String>>());
	/** location key (the device id) to the location reports it posted, decoded, in arrival order */
	private final Map<String, List<String>> locationReports = Collections.synchronizedMap(new HashMap<String, List<String>>());
	private final SecureRandom random = new SecureRandom();
	/**
	 * Request fields the client's connections send as headers (they copy a request's params into
	 * its headers): taken as parameters when the body does not carry them.
	 */
	private static final String[] FOLDED_HEADERS = { "appid", "action", "version", "url", "method", "native", "nativeurl",
			"gettype", "username", "password", "charset", "filename", "name", "msisdn", "ec" };

	public GatewayServer(File root, int port) {
		this.root = root;
		this.port = port;
	}

	/** Starts: java gateway.GatewayServer &lt;folder&gt; [port]. */
	public static void main(String[] args) throws IOException {
		File folder = new File(args.length > 0 ? args[0] : "gateway-data");
		int port = args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_PORT;
		GatewayServer gateway = new GatewayServer(folder, port);
		gateway.start();
		System.out.println("gateway listening on http://" + HOST + ":" + gateway.getPort() + "/process/c, apps from " + folder.getAbsolutePath());
	}

	public synchronized void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(HOST, port), 0);
		server.createContext("/process/c", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				handleCommand(ex);
			}
		});
		server.createContext("/process/w", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				handleResource(ex);
			}
		});
		server.createContext("/process/filepreview", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				handleResource(ex);
			}
		});
		server.createContext("/client/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				File file = safeChild(new File(root, "client"), ex.getRequestURI().getPath().substring("/client/".length()));
				if (file == null || !file.isFile()) {
					send(ex, 404, "not found".getBytes("UTF-8"));
				} else {
					sendFile(ex, file);
				}
			}
		});
		server.createContext("/process/lbs/locate", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				storeLocationReport(ex);
			}
		});
		server.createContext("/apps/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				handleStatic(ex);
			}
		});
		server.start();
	}

	public synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** The bound port (the asked one, or the one the system chose for port 0). */
	public int getPort() {
		return server != null ? server.getAddress().getPort() : port;
	}

	public String getCommandUrl() {
		return "http://" + HOST + ":" + getPort() + "/process/c";
	}

	// ---- /process/c ----

	private void handleCommand(HttpExchange ex) throws IOException {
		try {
			byte[] body = readAll(ex.getRequestBody());
			Map<String, String> params = new LinkedHashMap<String, String>();
			parseQuery(ex.getRequestURI().getRawQuery(), params);
			int nul = indexOf(body, (byte) 0);
			if ("8".equals(ex.getRequestHeaders().getFirst("cmdtype")) && nul >= 0) {
				// a script ajax body comes first, ended by one NUL: the form the script posts
				parseBody(Arrays.copyOf(body, nul), "application/x-www-form-urlencoded", params);
				body = Arrays.copyOfRange(body, nul + 1, body.length);
			}
			parseBody(body, ex.getRequestHeaders().getFirst("Content-Type"), params);
			Headers h = ex.getRequestHeaders();
			for (String name : FOLDED_HEADERS) {
				if (!params.containsKey(name) && h.getFirst(name) != null) {
					params.put(name, h.getFirst(name));
				}
			}
			String cmd = first(h.getFirst("cmd"), params.get("cmd"));
			String type = first(h.getFirst("cmdtype"), params.get("cmdtype"));
			String appId = first(params.get("appid"), h.getFirst("appid"));
			String clientId = first(h.getFirst("clientid"), h.getFirst("esn"), "anonymous");
			String session = sessionOf(h.getFirst("Cookie"));
			if (cmd == null || cmd.length() == 0) {
				cmd = commandOfType(type, params);
				String target = params.get("url");
				if (target != null) {
					String last = target.replaceAll("[?#].*$", "").replaceAll("^.*/", "").toLowerCase();
					if ("login".equals(last) || "register".equals(last) || "logout".equals(last)) {
						cmd = last;
					}
				}
			}
			cmd = cmd.toUpperCase();

			if ("REGISTER".equals(cmd)) {
				register(ex, params);
			} else if ("LOGIN".equals(cmd)) {
				login(ex, params);
			} else if ("CLIENTLOGIN".equals(cmd)) {
				clientLogin(ex, params);
			} else if ("LOGOUT".equals(cmd) || "EXITCLIENT".equals(cmd)) {
				String user = session != null ? sessions.remove(session) : null;
				sendXml(ex, 200, result(user != null ? "0" : "1", user != null ? "logged out " + user : "no session"));
			} else if ("APPLIST".equals(cmd)) {
				sendXml(ex, 200, appList(clientId));
			} else if ("NATIVEAPP".equals(cmd)) {
				sendNativePackage(ex, appId);
			} else if ("SETUP".equals(cmd)) {
				sendPackage(ex, appId, params.get("version"), clientId);
			} else if ("CHECKUPDATE".equals(cmd)) {
				sendXml(ex, 200, updateInfo(appId, params.get("version"), h.getFirst("clientversion")));
			} else if ("UNINSTALLAPP".equals(cmd)) {
				uninstall(ex, appId, clientId);
			} else if ("SUBSCRIBE".equals(cmd)) {
				subscribe(ex, clientId, body, params);
			} else if ("FORM".equals(cmd)) {
				storeForm(ex, appId, params, session, "7".equals(type));
			} else if ("PAGE".equals(cmd)) {
				String url = first(params.get("url"), h.getFirst("url"));
				if (!serveUrl(ex, url, appId)) {
					fault(ex, 404, "no page " + url);
				}
			} else {
				echo(ex, cmd, params, h, session);
			}
		} catch (RuntimeException e) {
			fault(ex, 500, String.valueOf(e));
		}
	}

	/**
	 * Maps the event types the client's connections send as "cmdtype" onto commands: 5 is the app
	 * list (action 1) or a setup (action 2), 4 a package download, 12 the connect/version
	 * check, 21 a subscription, 23 the client's own login, 7/24/106/108 form posts,
	 * 3/6/8/9/15/26/27 and 105/107 page or file fetches; others (104 script ajax among them) are
	 * echoed.
	 */
	private static String commandOfType(String type, Map<String, String> params) {
		int t = -1;
		try {
			t = Integer.parseInt(type == null ? "" : type.trim());
		} catch (NumberFormatException e) {
			t = -1;
		}
		switch (t) {
		case 5:
			return "2".equals(params.get("action")) ? "SETUP" : "APPLIST";
		case 4:
			return "SETUP";
		case 12:
			return "CHECKUPDATE";
		case 21:
			return "SUBSCRIBE";
		case 23:
			return "CLIENTLOGIN";
		case 7:
		case 24:
		case 106:
		case 108:
			return "FORM";
		case 105:
		case 107:
			return params.containsKey("url") ? "PAGE" : "ECHO";
		case 3:
		case 6:
		case 8:
		case 9:
		case 15:
		case 26:
		case 27:
			return params.containsKey("url") ? "PAGE" : "ECHO";
		default:
			return "ECHO";
		}
	}

	private void register(HttpExchange ex, Map<String, String> params) throws IOException {
		String user = first(params.get("username"), params.get("user"), params.get("name"));
		String pass = first(params.get("password"), params.get("pwd"), "");
		if (user == null || user.length() == 0) {
			sendXml(ex, 200, result("2", "user name missing"));
			return;
		}
		synchronized (users) {
			if (users.containsKey(user)) {
				sendXml(ex, 200, result("1", "user " + user + " exists"));
				return;
			}
			users.put(user, digest(user + ":" + pass));
		}
		sendXml(ex, 200, result("0", "registered " + user));
	}

	private void login(HttpExchange ex, Map<String, String> params) throws IOException {
		String user = first(params.get("username"), params.get("user"), params.get("name"));
		String pass = first(params.get("password"), params.get("pwd"), "");
		String stored = user == null ? null : users.get(user);
		if (stored == null || !stored.equals(digest(user + ":" + pass))) {
			sendXml(ex, 200, result("1", "login refused for " + user));
			return;
		}
		byte[] raw = new byte[16];
		random.nextBytes(raw);
		String id = hex(raw);
		sessions.put(id, user);
		ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + id + "; Path=/");
		sendXml(ex, 200, "<result code=\"0\" message=\"" + esc("welcome " + user) + "\" session=\"" + id + "\" user=\""
				+ esc(user) + "\"/>");
	}

	/**
	 * The client's own login (type 23), sent from its register screen with the user's name, phone
	 * number (msisdn) and enterprise code (ec): a name is kept with the number it first came with
	 * and refused with another one; a session opens for the name.
	 */
	private void clientLogin(HttpExchange ex, Map<String, String> params) throws IOException {
		String user = params.get("name");
		String msisdn = params.get("msisdn");
		if (user == null || user.length() == 0 || msisdn == null || msisdn.length() == 0) {
			sendXml(ex, 200, result("2", "name or number missing"));
			return;
		}
		synchronized (registrations) {
			String known = registrations.get(user);
			if (known != null && !known.equals(msisdn)) {
				sendXml(ex, 200, result("1", "login refused for " + user));
				return;
			}
			registrations.put(user, msisdn);
		}
		byte[] raw = new byte[16];
		random.nextBytes(raw);
		String id = hex(raw);
		sessions.put(id, user);
		ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + id + "; Path=/");
		String ec = params.containsKey("ec") ? " of " + params.get("ec") : "";
		sendXml(ex, 200, "<result code=\"0\" message=\"" + esc("welcome " + user + ec) + "\" session=\"" + id + "\" user=\""
				+ esc(user) + "\"/>");
	}

	private String appList(String clientId) {
		StringBuilder sb = new StringBuilder("<apps>");
		File[] dirs = appsDir().listFiles();
		if (dirs != null) {
			Arrays.sort(dirs);
			for (File dir : dirs) {
				if (!dir.isDirectory()) {
					continue;
				}
				String id = dir.getName();
				sb.append("<app appid=\"").append(esc(id)).append("\" id=\"").append(esc(id))
						.append("\" name=\"").append(esc(configValue(dir, "name", id)))
						.append("\" version=\"").append(esc(configValue(dir, "version", "")))
						.append("\" description=\"").append(esc(configValue(dir, "description", "")))
						.append("\" homepage=\"").append(esc(configValue(dir, "homepage", "")))
						.append("\" date=\"").append(new SimpleDateFormat("yyyy-MM-dd").format(new Date(dir.lastModified())))
						.append("\" size=\"").append(folderSize(dir)).append("\"/>");
			}
		}
		return sb.append("</apps>").toString();
	}

	/** Zips the app's folder and sends it, with its appid and version in the headers. */
	private void sendPackage(HttpExchange ex, String appId, String version, String clientId) throws IOException {
		File dir = appId == null ? null : safeChild(appsDir(), appId);
		if (dir == null || !dir.isDirectory()) {
			fault(ex, 404, "no app " + appId);
			return;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		zipFolder(zip, dir, "");
		zip.close();
		List<String> gone = removed.get(clientId);
		if (gone != null) {
			gone.remove(appId);
		}
		Headers out = ex.getResponseHeaders();
		out.add("Content-Type", "application/zip");
		out.add("appid", appId);
		out.add("version", configValue(dir, "version", version == null ? "" : version));
		out.add("Content-Disposition", "attachment; filename=" + appId + ".zip");
		send(ex, 200, bytes.toByteArray());
	}

	/** Sends &lt;root&gt;/nativeapps/&lt;appid&gt;.apk, the package of a native app. */
	private void sendNativePackage(HttpExchange ex, String appId) throws IOException {
		File apk = appId == null ? null : safeChild(new File(root, "nativeapps"), appId + ".apk");
		if (apk == null || !apk.isFile()) {
			fault(ex, 404, "no native app " + appId);
			return;
		}
		ex.getResponseHeaders().add("Content-Type", "application/vnd.android.package-archive");
		ex.getResponseHeaders().add("appid", appId);
		send(ex, 200, readAll(new FileInputStream(apk)));
	}

	/**
	 * The update answer the client's version check reads: &lt;update&gt; with &lt;force&gt;,
	 * &lt;latestversion&gt;, &lt;msg&gt; and &lt;url&gt; children. For an app (appid given, other than
	 * the home id) the version comes from its folder; for the client itself from
	 * &lt;root&gt;/client/config.xml, its package being served under /client/. Without either the
	 * asker's own version is answered, which means "up to date".
	 */
	private String updateInfo(String appId, String version, String clientVersion) {
		String mine = version != null && version.length() > 0 ? version : (clientVersion == null ? "" : clientVersion);
		String latest = mine;
		String msg = "";
		String url = "";
		String force = "0";
		boolean app = appId != null && appId.length() > 0 && !"home_exmobi@welmerex".equalsIgnoreCase(appId);
		File dir = app ? safeChild(appsDir(), appId) : new File(root, "client");
		if (dir != null && dir.isDirectory()) {
			latest = configValue(dir, "version", mine);
			msg = configValue(dir, "description", "");
			force = configValue(dir, "force", "0");
			if (app) {
				url = getCommandUrl() + "?cmd=SETUP&appid=" + appId;
			} else {
				String file = configValue(dir, "package", "");
				url = file.length() > 0 ? "http://" + HOST + ":" + getPort() + "/client/" + file : "";
			}
		}
		String status = compareVersion(latest, mine) > 0 ? "update" : "latest";
		return "<update appid=\"" + esc(app ? appId : "") + "\" status=\"" + status + "\"><force>" + esc(force)
				+ "</force><latestversion>" + esc(latest) + "</latestversion><msg>" + esc(msg) + "</msg><url>" + esc(url)
				+ "</url></update>";
	}

	private void uninstall(HttpExchange ex, String appId, String clientId) throws IOException {
		if (appId == null || appId.length() == 0) {
			sendXml(ex, 200, result("1", "appid missing"));
			return;
		}
		synchronized (removed) {
			List<String> list = removed.get(clientId);
			if (list == null) {
				list = new ArrayList<String>();
				removed.put(clientId, list);
			}
			if (!list.contains(appId)) {
				list.add(appId);
			}
		}
		sendXml(ex, 200, result("0", "removed " + appId + " for " + clientId));
	}

	/** Keeps the service ids the body names ("id" fields, or comma/line separated) for this client. */
	private void subscribe(HttpExchange ex, String clientId, byte[] body, Map<String, String> params) throws IOException {
		List<String> ids = new ArrayList<String>();
		String text = new String(body, "UTF-8");
		Matcher m = Pattern.compile("\"(?:id|serviceid|appid)\"\\s*:\\s*\"([^\"]*)\"").matcher(text);
		while (m.find()) {
			ids.add(m.group(1));
		}
		if (ids.isEmpty()) {
			for (String part : text.split("[,\\n\\u0000]")) {
				if (part.trim().length() > 0 && part.indexOf(':') < 0) {
					ids.add(part.trim());
				}
			}
		}
		subscriptions.put(clientId, ids);
		StringBuilder sb = new StringBuilder("{\"resultcode\":\"0\",\"clientid\":\"").append(json(clientId)).append("\",\"services\":[");
		for (int i = 0; i < ids.size(); i++) {
			sb.append(i > 0 ? "," : "").append('"').append(json(ids.get(i))).append('"');
		}
		sendJson(ex, sb.append("]}").toString());
	}

	/**
	 * Keeps a posted form for its app. A page's form (type 7) gets a page back that lists what was
	 * kept, which the client opens; script submits and uploads get JSON.
	 */
	private void storeForm(HttpExchange ex, String appId, Map<String, String> params, String session, boolean asPage) throws IOException {
		String key = appId == null ? "" : appId;
		int count;
		synchronized (forms) {
			List<Map<String, String>> list = forms.get(key);
			if (list == null) {
				list = new ArrayList<Map<String, String>>();
				forms.put(key, list);
			}
			list.add(new LinkedHashMap<String, String>(params));
			count = list.size();
		}
		if (asPage) {
			StringBuilder fields = new StringBuilder();
			appendJsonMap(fields, params);
			StringBuilder page = new StringBuilder("<html><head><title>stored</title><script>var stored=").append(count)
					.append(", fields=").append(fields.toString().replace("<", "\\u003c").replace("&", "\\u0026"))
					.append(";</script></head><body><div>stored ").append(count).append(" for ").append(esc(key)).append("</div>");
			for (Map.Entry<String, String> e : params.entrySet()) {
				page.append("<div>").append(esc(e.getKey())).append('=').append(esc(e.getValue())).append("</div>");
			}
			ex.getResponseHeaders().add("Content-Type", "text/html; charset=UTF-8");
			send(ex, 200, page.append("</body></html>").toString().getBytes("UTF-8"));
			return;
		}
		StringBuilder sb = new StringBuilder("{\"resultcode\":\"0\",\"appid\":\"").append(json(key))
				.append("\",\"stored\":").append(count).append(",\"user\":\"")
				.append(json(session == null ? "" : String.valueOf(sessions.get(session)))).append("\",\"fields\":");
		appendJsonMap(sb, params);
		sendJson(ex, sb.append('}').toString());
	}

	/** Ajax and any other command: sends back what came, as JSON. */
	private void echo(HttpExchange ex, String cmd, Map<String, String> params, Headers h, String session) throws IOException {
		StringBuilder sb = new StringBuilder("{\"resultcode\":\"0\",\"cmd\":\"").append(json(cmd)).append("\",\"method\":\"")
				.append(json(ex.getRequestMethod())).append("\",\"user\":\"")
				.append(json(session == null || sessions.get(session) == null ? "" : sessions.get(session))).append("\",\"params\":");
		appendJsonMap(sb, params);
		Map<String, String> hs = new LinkedHashMap<String, String>();
		for (String name : new String[] { "appid", "clientid", "esn", "clientversion", "platformid" }) {
			if (h.getFirst(name) != null) {
				hs.put(name, h.getFirst(name));
			}
		}
		sb.append(",\"headers\":");
		appendJsonMap(sb, hs);
		sendJson(ex, sb.append('}').toString());
	}

	// ---- /process/lbs/locate ----

	/**
	 * A location report as the client's location sender posts it: a JSON body (taskid, locatetype,
	 * points of lat/lon/accuracy/provider/time), gzipped when its "zt" header says "gzip", from the
	 * device named by the "x-location-key" header. Kept decoded; the answer tells how many points
	 * were taken.
	 */
	private void storeLocationReport(HttpExchange ex) throws IOException {
		byte[] body = readAll(ex.getRequestBody());
		if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("zt"))) {
			try {
				body = readAll(new java.util.zip.GZIPInputStream(new java.io.ByteArrayInputStream(body)));
			} catch (IOException e) {
				sendJson(ex, "{\"resultcode\":\"1\",\"msg\":\"body is not gzip\"}");
				return;
			}
		}
		String report = new String(body, "UTF-8");
		String key = ex.getRequestHeaders().getFirst("x-location-key");
		key = key != null ? key : "";
		synchronized (locationReports) {
			List<String> list = locationReports.get(key);
			if (list == null) {
				list = new ArrayList<String>();
				locationReports.put(key, list);
			}
			list.add(report);
		}
		int points = 0;
		for (Matcher m = Pattern.compile("\"lat\"\\s*:").matcher(report); m.find();) {
			points++;
		}
		sendJson(ex, "{\"resultcode\":\"0\",\"accepted\":" + points + ",\"msg\":\"\"}");
	}

	/** The decoded location reports a device (by its location key) posted, in arrival order. */
	public List<String> getLocationReports(String locationKey) {
		synchronized (locationReports) {
			List<String> list = locationReports.get(locationKey);
			return list != null ? new ArrayList<String>(list) : new ArrayList<String>();
		}
	}

	// ---- /process/w, /process/filepreview, /apps/ ----

	private void handleResource(HttpExchange ex) throws IOException {
		Map<String, String> params = new LinkedHashMap<String, String>();
		parseQuery(ex.getRequestURI().getRawQuery(), params);
		if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
			parseBody(readAll(ex.getRequestBody()), ex.getRequestHeaders().getFirst("Content-Type"), params);
		}
		String url = params.get("url");
		if (!serveUrl(ex, url, params.get("appid"))) {
			send(ex, 404, ("not found: " + url).getBytes("UTF-8"));
		}
	}

	private void handleStatic(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring("/apps/".length());
		File file = safeChild(appsDir(), path);
		if (file == null || !file.isFile()) {
			send(ex, 404, ("not found: " + path).getBytes("UTF-8"));
			return;
		}
		sendFile(ex, file);
	}

	/**
	 * Resolves a page url to a file under the apps folder: "res:x" and relative paths are taken in
	 * the app's folder, http urls by their path (leading "/apps/" or "/&lt;appid&gt;/" dropped).
	 */
	private boolean serveUrl(HttpExchange ex, String url, String appId) throws IOException {
		if (url == null || url.length() == 0) {
			return false;
		}
		String path = url;
		if (path.startsWith("res:")) {
			path = path.substring(4);
		} else if (path.startsWith("http://") || path.startsWith("https://")) {
			int slash = path.indexOf('/', path.indexOf("//") + 2);
			path = slash < 0 ? "" : path.substring(slash + 1);
		}
		int q = path.indexOf('?');
		if (q >= 0) {
			path = path.substring(0, q);
		}
		while (path.startsWith("/")) {
			path = path.substring(1);
		}
		if (path.startsWith("apps/")) {
			path = path.substring(5);
		} else if (appId != null && appId.length() > 0 && !path.startsWith(appId + "/")) {
			path = appId + "/" + path;
		}
		File file = safeChild(appsDir(), path);
		if (file == null || !file.isFile()) {
			return false;
		}
		ex.getResponseHeaders().add("pageid", path);
		sendFile(ex, file);
		return true;
	}

	// ---- helpers ----

	private File appsDir() {
		return new File(root, "apps");
	}

	/** The child path under dir, or null when it would leave dir. */
	private static File safeChild(File dir, String path) {
		try {
			File f = new File(dir, URLDecoder.decode(path, "UTF-8"));
			String base = dir.getCanonicalPath();
			String full = f.getCanonicalPath();
			if (full.equals(base) || full.startsWith(base + File.separator)) {
				return f;
			}
		} catch (IOException e) {
			return null;
		} catch (IllegalArgumentException e) {
			return null;
		}
		return null;
	}

	/** Text of &lt;name&gt; in the app's config.xml, or the fallback. */
	private static String configValue(File appDir, String name, String fallback) {
		File config = new File(appDir, "config.xml");
		if (!config.isFile()) {
			return fallback;
		}
		try {
			String xml = new String(readAll(new FileInputStream(config)), "UTF-8");
			Matcher m = Pattern.compile("<" + name + "(?:\\s[^>]*)?>\\s*(?:<!\\[CDATA\\[)?(.*?)(?:\\]\\]>)?\\s*</" + name + ">",
					Pattern.DOTALL).matcher(xml);
			if (m.find()) {
				return m.group(1).trim();
			}
		} catch (IOException e) {
			return fallback;
		}
		return fallback;
	}

	private static long folderSize(File dir) {
		long size = 0;
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				size += f.isDirectory() ? folderSize(f) : f.length();
			}
		}
		return size;
	}

	private static void zipFolder(ZipOutputStream zip, File dir, String prefix) throws IOException {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		Arrays.sort(files);
		for (File f : files) {
			String name = prefix + f.getName();
			if (f.isDirectory()) {
				zip.putNextEntry(new ZipEntry(name + "/"));
				zip.closeEntry();
				zipFolder(zip, f, name + "/");
			} else {
				zip.putNextEntry(new ZipEntry(name));
				InputStream in = new FileInputStream(f);
				try {
					byte[] buf = new byte[8192];
					int n;
					while ((n = in.read(buf)) > 0) {
						zip.write(buf, 0, n);
					}
				} finally {
					in.close();
				}
				zip.closeEntry();
			}
		}
	}

	/** Compares dotted versions numerically part by part ("1.10" &gt; "1.9"). */
	static int compareVersion(String a, String b) {
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			long x = i < pa.length ? number(pa[i]) : 0;
			long y = i < pb.length ? number(pb[i]) : 0;
			if (x != y) {
				return x > y ? 1 : -1;
			}
		}
		return 0;
	}

	private static long number(String s) {
		try {
			return Long.parseLong(s.replaceAll("[^0-9]", ""));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private String sessionOf(String cookie) {
		if (cookie == null) {
			return null;
		}
		for (String part : cookie.split(";")) {
			String p = part.trim();
			if (p.startsWith("JSESSIONID=")) {
				String id = p.substring("JSESSIONID=".length());
				return sessions.containsKey(id) ? id : null;
			}
		}
		return null;
	}

	/**
	 * Reads the client's body: "key:value\0" records (keys with '$' and ':' escaped as $dollar and
	 * $colon), or a urlencoded form.
	 */
	static void parseBody(byte[] body, String contentType, Map<String, String> params) throws IOException {
		if (body == null || body.length == 0) {
			return;
		}
		String text = new String(body, "UTF-8");
		if (text.indexOf('\0') >= 0 || (contentType != null && contentType.startsWith("multipart/form-data") && text.indexOf(':') > 0)) {
			for (String record : text.split("\u0000")) {
				int colon = record.indexOf(':');
				if (colon > 0) {
					String key = record.substring(0, colon).replace("$colon", ":").replace("$dollar", "$");
					// the client marks a form's text fields with '#' (files with '@')
					key = key.startsWith("#") ? key.substring(1) : key;
					params.put(key, record.substring(colon + 1));
				}
			}
		} else if (contentType == null || contentType.contains("x-www-form-urlencoded")) {
			parseQuery(text, params);
		} else {
			params.put("body", text);
		}
	}

	static void parseQuery(String query, Map<String, String> params) throws IOException {
		if (query == null || query.length() == 0) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			} else if (pair.length() > 0) {
				params.put(URLDecoder.decode(pair, "UTF-8"), "");
			}
		}
	}

	private static int indexOf(byte[] data, byte b) {
		for (int i = 0; i < data.length; i++) {
			if (data[i] == b) {
				return i;
			}
		}
		return -1;
	}

	private static String first(String... values) {
		for (String v : values) {
			if (v != null && v.length() > 0) {
				return v;
			}
		}
		return null;
	}

	private static String result(String code, String message) {
		return "<result code=\"" + code + "\" resultcode=\"" + code + "\" message=\"" + esc(message) + "\"/>";
	}

	private static void appendJsonMap(StringBuilder sb, Map<String, String> map) {
		sb.append('{');
		boolean firstEntry = true;
		for (Map.Entry<String, String> e : map.entrySet()) {
			if (!firstEntry) {
				sb.append(',');
			}
			firstEntry = false;
			sb.append('"').append(json(e.getKey())).append("\":\"").append(json(e.getValue())).append('"');
		}
		sb.append('}');
	}

	private static String json(String s) {
		if (s == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	private static String esc(String s) {
		if (s == null) {
			return "";
		}
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String digest(String s) {
		try {
			return hex(MessageDigest.getInstance("SHA-256").digest(s.getBytes("UTF-8")));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String hex(byte[] raw) {
		StringBuilder sb = new StringBuilder();
		for (byte b : raw) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	private static void sendFile(HttpExchange ex, File file) throws IOException {
		String name = file.getName().toLowerCase();
		String type = "application/octet-stream";
		if (name.endsWith(".xhtml") || name.endsWith(".html") || name.endsWith(".htm")) {
			type = "text/html; charset=UTF-8";
		} else if (name.endsWith(".xml")) {
			type = "text/xml; charset=UTF-8";
		} else if (name.endsWith(".js")) {
			type = "application/javascript; charset=UTF-8";
		} else if (name.endsWith(".css")) {
			type = "text/css; charset=UTF-8";
		} else if (name.endsWith(".png")) {
			type = "image/png";
		} else if (name.endsWith(".jpg") || name.endsWith(".jpeg")) {
			type = "image/jpeg";
		} else if (name.endsWith(".gif")) {
			type = "image/gif";
		}
		ex.getResponseHeaders().add("Content-Type", type);
		send(ex, 200, readAll(new FileInputStream(file)));
	}

	/** A refusal: the message goes in a &lt;fault&gt; body and in the "errormessage" header the client shows. */
	private static void fault(HttpExchange ex, int status, String message) throws IOException {
		ex.getResponseHeaders().add("errormessage", message);
		sendXml(ex, status, "<fault code=\"" + status + "\" message=\"" + esc(message) + "\"/>");
	}

	private static void sendXml(HttpExchange ex, int status, String xml) throws IOException {
		ex.getResponseHeaders().add("Content-Type", "text/xml; charset=UTF-8");
		send(ex, status, ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml).getBytes("UTF-8"));
	}

	private static void sendJson(HttpExchange ex, String text) throws IOException {
		ex.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
		send(ex, 200, text.getBytes("UTF-8"));
	}

	private static void send(HttpExchange ex, int status, byte[] data) throws IOException {
		ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		OutputStream out = ex.getResponseBody();
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}
}
