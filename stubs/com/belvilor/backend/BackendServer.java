// Stand-in for the app's backend (videoapp.example, api.example, vendor.example, video.example, media.example, update.example,
// ads.provider.example, feedback.*.example, stat.videostats.example, image hosts ...): answers every remote call of the app,
// routed by path whatever the host, computed from backend-data.json plus per-sid state in memory, and serves the downloaded files.
package com.belvilor.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer implements HttpHandler {
	static final String DIR = "stubs/com/belvilor/backend/";
	static final String PASS = "backend";
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
	static final Pattern PROFILED = Pattern.compile("^(/v2(?:\\.1|_1)?/m/and(?:/[vc])?)(?:/([^/]*))?(/.+)$");
	static final String TOPIC_PATH = "/v2.1/m/and/c/{p}/";
	static final List<String> RECEIVED = Collections.synchronizedList(new ArrayList<String>());
	/** one image a colour; each image path gets one of these (mid-dark: the feed lays white text on them) */
	static final int[] IMAGE_COLOURS = {0x37474F, 0x5D4037, 0x1565C0, 0x2E7D32, 0x6A1B9A, 0xC62828, 0x00695C, 0xD84315};
	static final byte[][] pngs = new byte[IMAGE_COLOURS.length][];
	static volatile boolean unreachable;

	final JsonObject data;
	final List<String> profiles = new ArrayList<String>();
	final Map<String, JsonObject> topics = new LinkedHashMap<String, JsonObject>();
	final Map<String, JsonObject> videos = new LinkedHashMap<String, JsonObject>();
	final Map<String, JsonObject> playlists = new LinkedHashMap<String, JsonObject>();
	final Map<String, Long> files = new HashMap<String, Long>();
	final Map<String, State> states = new HashMap<String, State>();
	final Map<String, JsonObject> invites = new HashMap<String, JsonObject>();
	final Map<String, JsonObject> sessions = new HashMap<String, JsonObject>();
	final Map<String, JsonArray> messages = new HashMap<String, JsonArray>();
	long counter = 1000;

	static class State {
		final String sid;
		final Map<String, int[]> topics = new LinkedHashMap<String, int[]>();
		final Set<String> favs = new HashSet<String>(), disabled = new HashSet<String>(), scanned = new HashSet<String>();
		final Set<String> used = new HashSet<String>(), unread = new LinkedHashSet<String>();
		final List<JsonObject> sessions = new ArrayList<JsonObject>(), sent = new ArrayList<JsonObject>(), history = new ArrayList<JsonObject>();
		List<String> codes;
		JsonObject payInfo;
		String settings;
		int cash, usable, hit, instal;

		State(String sid) {
			this.sid = sid;
		}

		boolean liked(String cid) {
			int[] st = topics.get(cid);
			return st != null && st[0] == 1;
		}
	}

	static class Resp {
		int code;
		String type;
		byte[] body;
		boolean file;

		Resp(int code, String type, byte[] body) {
			this.code = code;
			this.type = type;
			this.body = body;
		}
	}

	BackendServer(JsonObject data) {
		this.data = data;
		for (JsonElement e : data.getAsJsonArray("profiles")) profiles.add(e.getAsString());
		for (JsonElement e : data.getAsJsonArray("topics")) topics.put(str(e.getAsJsonObject(), "cid"), e.getAsJsonObject());
		for (JsonElement e : data.getAsJsonArray("playlists")) playlists.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
		for (JsonElement e : data.getAsJsonArray("videos")) {
			JsonObject v = e.getAsJsonObject();
			videos.put(str(v, "wid"), v);
			files.put("/files/video/" + str(v, "wid") + ".mp4", num(v, "fileSize"));
			files.put("/files/preview/" + str(v, "wid") + ".mp4", num(v, "previewSize"));
		}
		for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("files").entrySet()) files.put(e.getKey(), e.getValue().getAsLong());
	}

	// ---- start ----

	public static List<String> received() {
		return RECEIVED;
	}

	/** While set, every connection is dropped unanswered, as if the servers could not be reached. */
	public static void setUnreachable(boolean on) {
		unreachable = on;
	}

	public static void startForTests() {
		synchronized (System.getProperties()) {
			if (System.getProperty("backend.started") != null) {
				return;
			}
			final Exception[] err = new Exception[1];
			Thread t = new Thread(new Runnable() {
				public void run() {
					try {
						BackendServer h = new BackendServer(JsonParser.parseReader(new InputStreamReader(open("backend.data", "backend-data.json"),
								StandardCharsets.UTF_8)).getAsJsonObject());
						ThreadFactory tf = new ThreadFactory() {
							public Thread newThread(Runnable r) {
								Thread th = new Thread(r, "backend-stand-in");
								th.setDaemon(true);
								return th;
							}
						};
						HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
						KeyStore ks = KeyStore.getInstance("PKCS12");
						ks.load(open("backend.keystore", "backend.p12"), PASS.toCharArray());
						KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
						kmf.init(ks, PASS.toCharArray());
						SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
						ctx.init(kmf.getKeyManagers(), null, null);
						HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
						https.setHttpsConfigurator(new HttpsConfigurator(ctx));
						HttpServer[] servers = {http, https};
						for (HttpServer s : servers) {
							s.createContext("/", h);
							s.setExecutor(Executors.newCachedThreadPool(tf));
							s.start();
						}
					} catch (Exception e) {
						err[0] = e;
					}
				}
			});
			t.setDaemon(true);
			t.start();
			try {
				t.join();
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			if (err[0] != null) {
				throw new IllegalStateException("backend stand-in did not start", err[0]);
			}
			System.setProperty("backend.started", "true");
		}
	}

	static InputStream open(String prop, String name) throws IOException {
		File f = new File(System.getProperty(prop, DIR + name));
		if (f.exists()) {
			return new FileInputStream(f);
		}
		InputStream in = BackendServer.class.getResourceAsStream(name);
		if (in == null) {
			throw new IOException("missing " + f.getAbsolutePath());
		}
		return in;
	}

	// ---- http ----

	public void handle(HttpExchange ex) throws IOException {
		if (unreachable) {
			ex.close();
			return;
		}
		try {
			String method = ex.getRequestMethod();
			String path = ex.getRequestURI().getPath();
			String query = ex.getRequestURI().getRawQuery();
			Map<String, String> q = new LinkedHashMap<String, String>();
			parse(query, q);
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			if (ct == null || !(ct.contains("multipart") || ct.contains("json"))) {
				parse(body, q);
			}
			Resp r;
			synchronized (this) {
				r = route(method, path, q);
			}
			if (r == null) {
				if ("/m/log".equals(path)) {
					RECEIVED.add(method + " " + (query == null ? "" : query) + " " + body);
					r = json(result(true));
				} else {
					String u = method + " " + ex.getRequestHeaders().getFirst("Host") + path + (query == null ? "" : "?" + query);
					System.err.println("[backend stand-in] unknown path: " + u);
					r = new Resp(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				}
			}
			send(ex, method, r);
		} catch (Exception e) {
			e.printStackTrace();
			ex.sendResponseHeaders(500, -1);
		} finally {
			ex.close();
		}
	}

	void send(HttpExchange ex, String method, Resp r) throws IOException {
		byte[] b = r.body;
		int from = 0, to = b.length - 1, code = r.code;
		String range = ex.getRequestHeaders().getFirst("Range");
		if (r.file) {
			ex.getResponseHeaders().set("Accept-Ranges", "bytes");
			if (range != null && range.startsWith("bytes=")) {
				String[] se = range.substring(6).split("-", -1);
				if (se[0].trim().isEmpty()) {
					from = Math.max(0, b.length - Integer.parseInt(se[1].trim()));
				} else {
					from = Integer.parseInt(se[0].trim());
					if (se.length > 1 && !se[1].trim().isEmpty()) {
						to = Math.min(to, Integer.parseInt(se[1].trim()));
					}
				}
				if (from > to) {
					ex.getResponseHeaders().set("Content-Range", "bytes */" + b.length);
					ex.sendResponseHeaders(416, -1);
					return;
				}
				code = 206;
				ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + b.length);
			}
		}
		ex.getResponseHeaders().set("Content-Type", r.type);
		int len = to - from + 1;
		boolean head = "HEAD".equals(method);
		if (head) ex.getResponseHeaders().set("Content-Length", String.valueOf(len));
		ex.sendResponseHeaders(code, head || len == 0 ? -1 : len);
		if (!head && len > 0) {
			ex.getResponseBody().write(b, from, len);
		}
	}

	static void parse(String s, Map<String, String> q) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0 && !q.containsKey(dec(kv.substring(0, i)))) {
				q.put(dec(kv.substring(0, i)), dec(kv.substring(i + 1)));
			}
		}
	}

	static String dec(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	// ---- routing ----

	Resp route(String m, String path, Map<String, String> q) {
		String key = path, p = "";
		Matcher mt = PROFILED.matcher(path);
		if (mt.matches()) {
			key = mt.group(1) + "/{p}" + mt.group(3);
			p = mt.group(2);
		}
		if (!profiles.contains(p)) {
			p = profiles.get(0);
		}
		State s = state(q.get("sid"));
		boolean post = "POST".equals(m);
		if (key.startsWith(TOPIC_PATH) && key.endsWith(".json") && key.indexOf('/', TOPIC_PATH.length()) < 0) {
			return json(topicVideos(key.substring(TOPIC_PATH.length(), key.length() - 5), q, s, p, "createTime"));
		}
		if (key.startsWith("/v2_1/m/and/v/{p}/") && key.endsWith("/disable.json")) {
			s.disabled.add(key.substring(18, key.length() - 13));
			return json(result(true));
		}
		switch (key) {
		case "/v2.1/m/and/v/{p}/pv.json":
			return json(pv(q, s, p));
		case "/v2.1/m/and/{p}/rankings.json":
			return json(topicVideos(q.get("cid"), q, s, p, "score"));
		case "/v2.1/m/and/{p}/headlineTopics.json":
			return json(headlineTopics());
		case "/v2.1/m/and/v/{p}/headline.json":
			return json(headline(q, s));
		case "/v2/m/and/{p}/vrv.json":
			return json(related(q, s));
		case "/v2_1/m/and/v/{p}/playlistvideos.json":
			return json(playlistVideos(q, s));
		case "/v2_1/m/and/v/{p}/relatedplaylist.json":
			return json(relatedPlaylists(q, s));
		case "/v2.1/m/and/v/{p}/td1.json":
			return json(offlineQueue(q, s, p));
		case "/v2.1/m/and/{p}/like.json":
			return json(like(q, s, p));
		case "/v2.1/m/and/{p}/synclike.json":
			return json(syncLike(q, s));
		case "/v2.1/m/and/{p}/recommTopics.json":
			return json(recommTopics(q, s, p));
		case "/v2.1/m/and/{p}/hotTopics1.json":
		case "/v2.1/m/and/{p}/st.json":
			return json(topicList(q, s, p, key.endsWith("st.json")));
		case "/v2_1/m/and/{p}/topicStart.json":
			return json(topicStart(s, p));
		case "/v2/m/and/{p}/hq.json":
			JsonObject hq = new JsonObject();
			hq.add("queryList", data.get("hotWords"));
			return json(hq);
		case "/v2/m/and/{p}/ss.json":
			return json(suggest(q, p));
		case "/v2/m/and/{p}/s.json":
			return json(search(q, s, p));
		case "/v2_1/m/and/{p}/favplaylist":
			if ("1".equals(q.get("flag"))) {
				s.favs.add(q.get("playlist"));
			} else {
				s.favs.remove(q.get("playlist"));
			}
			return json(result(true));
		case "/v2.1/m/and/v/{p}/ads.json":
			return json(ads(s));
		case "/m/and":
			return json(update(q));
		case "/v2/m/and/{p}/upref.json":
			if (post) {
				s.settings = q.get("content");
				return text("true");
			}
			return text("content=" + URLEncoder.encode(s.settings != null ? s.settings : str(data, "settings"), StandardCharsets.UTF_8));
		case "/v2/and/update":
			return json(data.get("forceApk"));
		case "/v2.1/m/and/{p}/uploadApps.json":
		case "/v2.1/m/and/{p}/uploadSongs.json":
			RECEIVED.add("POST " + path + " " + (q.containsKey("apps") ? q.get("apps") : q.get("songs")));
			return json(result(true));
		case "/2/users/show.json":
		case "/2/statuses/update.json":
		case "/user/get_user_info":
		case "/sns/oauth2/access_token":
		case "/sns/userinfo":
			return json(sns(key, q));
		case "/m/hwinfo/hw_acc_white_list":
			return text(str(data, "hwWhiteList"));
		case "/send.json":
			return json(sendFeedback(q, s));
		case "/fetch_new_count.json":
			return json(newCount(q, s));
		case "/lm.json":
			return json(paged(toArray(s.sessions)));
		case "/user_msg.json":
			JsonObject se = sessions.get(q.get("sessId"));
			if (se != null) {
				se.addProperty("newCount", 0);
			}
			return json(paged(se == null ? new JsonArray() : messages.get(q.get("sessId"))));
		default:
			String name = key.substring(key.lastIndexOf('/') + 1);
			boolean inv = key.equals("/v2_1/m/and/" + ("topicwithvideo.json".equals(name) ? "v/" : "") + "{p}/" + name);
			return inv ? invite(name, post, q, s, p) : file(path, q);
		}
	}

	State state(String sid) {
		String k = sid == null ? "" : sid;
		State s = states.get(k);
		if (s == null) {
			s = new State(k);
			states.put(k, s);
		}
		return s;
	}

	static Resp json(Object o) {
		return new Resp(200, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
	}

	static Resp text(String t) {
		return new Resp(200, "text/plain; charset=utf-8", t.getBytes(StandardCharsets.UTF_8));
	}

	static JsonObject result(boolean ok) {
		JsonObject o = new JsonObject();
		o.addProperty("result", ok);
		return o;
	}

	static String str(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	static long num(JsonObject o, String k) {
		JsonElement e = o.get(k);
		return e == null || e.isJsonNull() ? 0 : e.getAsLong();
	}

	static int intq(Map<String, String> q, String k, int def) {
		try {
			return Integer.parseInt(q.get(k));
		} catch (Exception e) {
			return def;
		}
	}

	static List<String> split(String s, String sep) {
		List<String> l = new ArrayList<String>();
		if (s != null) {
			for (String x : s.split(sep)) {
				if (!x.trim().isEmpty()) l.add(x.trim());
			}
		}
		return l;
	}

	static JsonArray toArray(List<JsonObject> l) {
		JsonArray a = new JsonArray();
		for (JsonObject o : l) a.add(o);
		return a;
	}

	static List<JsonObject> sort(List<JsonObject> l, final String key) {
		Collections.sort(l, new Comparator<JsonObject>() {
			public int compare(JsonObject a, JsonObject b) {
				return Long.compare(num(b, key), num(a, key));
			}
		});
		return l;
	}

	// ---- topics ----

	boolean inProfile(JsonObject t, String p) {
		return t != null && t.has("profiles") && t.getAsJsonArray("profiles").toString().contains("\"" + p + "\"");
	}

	boolean inTopic(JsonObject v, String cid) {
		return cid != null && (cid.equals(str(v, "cid")) || cid.equals(str(topics.get(str(v, "cid")), "parent")));
	}

	boolean likedVideo(State s, JsonObject v) {
		return s.liked(str(v, "cid")) || s.liked(str(topics.get(str(v, "cid")), "parent"));
	}

	int likes(JsonObject t) {
		int n = (int) num(t, "likeCount");
		for (State x : states.values()) {
			if (x.liked(str(t, "cid"))) n++;
		}
		return n;
	}

	JsonObject topic(JsonObject t, State s) {
		String cid = str(t, "cid");
		int count = 0, children = 0, total = 0;
		long last = 0;
		for (JsonObject v : videos.values()) {
			if (inTopic(v, cid)) {
				count++;
				last = Math.max(last, num(v, "createTime"));
			}
		}
		for (JsonObject c : topics.values()) {
			if (cid.equals(str(c, "parent"))) {
				children++;
				total += likes(c);
			}
		}
		int[] st = s.topics.get(cid);
		JsonObject o = new JsonObject();
		o.addProperty("cid", cid);
		o.addProperty("name", str(t, "name"));
		o.addProperty("lastUpdate", last);
		o.addProperty("videoCount", count);
		o.addProperty("likeCount", likes(t));
		o.addProperty("hasChildren", children > 0);
		o.addProperty("childrenCount", children);
		o.addProperty("totalLike", total);
		o.addProperty("liked", st != null && st[0] == 1);
		o.addProperty("status", st == null ? 0 : st[0]);
		o.addProperty("ver", st == null ? 0 : st[1]);
		o.addProperty("seq", st == null ? 0 : st[2]);
		o.addProperty("headline", false);
		o.addProperty("defaultLike", t.has("defaultLike") && t.get("defaultLike").getAsBoolean());
		return o;
	}

	JsonArray recomm(State s, String p, String cid, int start, int size) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		JsonObject t = cid == null ? null : topics.get(cid);
		if (t != null && t.has("related")) {
			for (JsonElement e : t.getAsJsonArray("related")) {
				JsonObject r = topics.get(e.getAsString());
				if (inProfile(r, p) && !s.liked(str(r, "cid"))) l.add(r);
			}
		}
		if (l.isEmpty()) {
			for (JsonObject r : topics.values()) {
				if (inProfile(r, p) && !s.liked(str(r, "cid")) && !str(r, "cid").equals(cid) && !hasChildren(r)) l.add(r);
			}
		}
		JsonArray a = new JsonArray();
		for (int i = 0; i < Math.min(size, l.size()); i++) a.add(topic(l.get((Math.max(0, start) + i) % l.size()), s));
		return a;
	}

	boolean hasChildren(JsonObject t) {
		for (JsonObject c : topics.values()) {
			if (str(t, "cid").equals(str(c, "parent"))) return true;
		}
		return false;
	}

	JsonObject topicContent(JsonArray datas, String lastPost) {
		JsonObject o = new JsonObject();
		o.add("datas", datas);
		o.addProperty("last_post", lastPost);
		return o;
	}

	JsonObject like(Map<String, String> q, State s, String p) {
		int action = intq(q, "action", 1), seq = 1;
		for (int[] st : s.topics.values()) {
			if (st[0] == 1) seq = Math.min(seq, st[2]);
		}
		String last = null;
		for (String cid : split(q.get("cid"), ",")) {
			if (!topics.containsKey(cid)) continue;
			int[] st = s.topics.get(cid);
			st = st == null ? new int[3] : st;
			st[0] = action;
			st[1]++;
			if (action == 1) st[2] = --seq;
			s.topics.put(cid, st);
			last = cid;
		}
		JsonObject o = result(last != null);
		int n = intq(q, "recommtopicsize", 0);
		o.add("topics", n > 0 ? recomm(s, p, last, 0, n) : new JsonArray());
		return o;
	}

	JsonObject syncLike(Map<String, String> q, State s) {
		for (String it : split(q.get("list"), ";")) {
			String[] f = it.split(":");
			if (f.length < 4 || !topics.containsKey(f[0])) continue;
			int[] cur = s.topics.get(f[0]);
			int ver = Integer.parseInt(f[2]);
			if (cur == null || ver >= cur[1]) s.topics.put(f[0], new int[] {Integer.parseInt(f[1]), ver, Integer.parseInt(f[3])});
		}
		JsonArray a = new JsonArray();
		for (String cid : s.topics.keySet()) a.add(topic(topics.get(cid), s));
		return topicContent(a, "");
	}

	JsonObject recommTopics(Map<String, String> q, State s, String p) {
		int start = intq(q, "start", 0), size = intq(q, "size", 6);
		return topicContent(recomm(s, p, q.get("cid"), start, size), String.valueOf(start + size));
	}

	JsonObject topicList(Map<String, String> q, State s, String p, boolean search) {
		JsonArray a = new JsonArray();
		String kw = q.get("q") == null ? "" : q.get("q").toLowerCase();
		for (JsonObject t : topics.values()) {
			if (!inProfile(t, p)) continue;
			if (search ? !kw.isEmpty() && str(t, "name").toLowerCase().contains(kw) : Objects.equals(q.get("parent"), str(t, "parent"))) {
				a.add(topic(t, s));
			}
		}
		return topicContent(a, String.valueOf(a.size()));
	}

	JsonArray topicStart(State s, String p) {
		Map<String, Map<String, JsonArray>> tabs = new LinkedHashMap<String, Map<String, JsonArray>>();
		for (JsonObject t : topics.values()) {
			if (!inProfile(t, p) || !t.has("startTab") || hasChildren(t)) continue;
			Map<String, JsonArray> cats = tabs.get(str(t, "startTab"));
			if (cats == null) tabs.put(str(t, "startTab"), cats = new LinkedHashMap<String, JsonArray>());
			JsonArray l = cats.get(str(t, "startCategory"));
			if (l == null) cats.put(str(t, "startCategory"), l = new JsonArray());
			l.add(topic(t, s));
		}
		JsonArray out = new JsonArray();
		for (Map.Entry<String, Map<String, JsonArray>> tab : tabs.entrySet()) {
			JsonArray cats = new JsonArray();
			for (Map.Entry<String, JsonArray> c : tab.getValue().entrySet()) {
				JsonObject o = new JsonObject();
				o.addProperty("name", c.getKey());
				o.add("topics", c.getValue());
				cats.add(o);
			}
			JsonObject o = new JsonObject();
			o.addProperty("tabname", tab.getKey());
			o.add("categories", cats);
			out.add(o);
		}
		return out;
	}

	JsonObject headlineTopics() {
		JsonArray a = new JsonArray();
		for (JsonElement e : data.getAsJsonArray("headlineTabs")) {
			JsonObject o = e.getAsJsonObject().deepCopy();
			int n = 0;
			for (JsonObject v : videos.values()) {
				if (str(o, "cid").equals(str(v, "headlineCid"))) n++;
			}
			o.addProperty("videoCount", n);
			o.addProperty("headline", true);
			a.add(o);
		}
		return topicContent(a, "");
	}

	// ---- videos ----

	JsonObject video(JsonObject v, State s) {
		JsonObject o = new JsonObject();
		String[] keys = {"wid", "title", "cid", "duration", "watchCount", "favCount", "sourceType", "playlist", "tags", "slow", "loop"};
		for (String k : keys) {
			if (v.has(k)) o.add(k, v.get(k));
		}
		String wid = str(v, "wid"), f = str(data, "fileHost"), img = str(data, "imgHost") + "/img/v/" + wid;
		o.addProperty("createTime", String.valueOf(num(v, "createTime")));
		o.addProperty("imgUrl", img + ".jpg");
		o.addProperty("bigImgUrl", img + "_b.jpg");
		o.addProperty("preview", f + "/files/preview/" + wid + ".mp4");
		o.addProperty("videoSize", v.has("videoSize") ? str(v, "videoSize") : "640*360");
		o.addProperty("ctag", "c" + str(v, "cid"));
		o.addProperty("url", f + "/v/" + wid + ".html");
		JsonObject u = new JsonObject();
		u.addProperty("url", f + "/files/video/" + wid + ".mp4");
		u.addProperty("type", 1);
		JsonArray us = new JsonArray();
		us.add(u);
		o.add("urls", us);
		JsonArray ts = new JsonArray();
		ts.add(topic(topics.get(str(v, "cid")), s));
		o.add("topics", ts);
		return o;
	}

	JsonObject page(List<JsonObject> l, int start, int size, State s) {
		JsonArray a = new JsonArray();
		int from = Math.max(0, start), end = Math.min(l.size(), from + size);
		for (int i = from; i < end; i++) a.add(video(l.get(i), s));
		JsonObject o = new JsonObject();
		o.add("datas", a);
		o.addProperty("last_post", String.valueOf(Math.max(from, end)));
		return o;
	}

	boolean visible(JsonObject v, String p) {
		return inProfile(topics.get(str(v, "cid")), p);
	}

	JsonObject pv(Map<String, String> q, State s, String p) {
		boolean first = !q.containsKey("start") && intq(q, "pos", 0) == 0;
		if (first) {
			s.scanned.clear();
			s.scanned.addAll(split(q.get("scanned"), "~"));
		}
		List<JsonObject> fresh = new ArrayList<JsonObject>(), seen = new ArrayList<JsonObject>();
		for (JsonObject v : videos.values()) {
			if (likedVideo(s, v) && visible(v, p)) (s.scanned.contains(str(v, "wid")) ? seen : fresh).add(v);
		}
		fresh = sort(fresh, "createTime");
		fresh.addAll(sort(seen, "createTime"));
		JsonObject o = page(fresh, intq(q, "start", 0), intq(q, "size", 5), s);
		if (first) o.add("recomm_topics", recomm(s, p, null, 0, 3));
		return o;
	}

	JsonObject topicVideos(String cid, Map<String, String> q, State s, String p, String order) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject v : videos.values()) {
			if (inTopic(v, cid)) l.add(v);
		}
		JsonObject o = page(sort(l, order), intq(q, "start", 0), intq(q, "size", 10), s);
		if (!q.containsKey("start") && intq(q, "pos", 0) == 0 && topics.containsKey(cid)) {
			o.add("recomm_topics", recomm(s, p, cid, 0, 3));
			o.add("topic", topic(topics.get(cid), s));
		}
		return o;
	}

	JsonObject headline(Map<String, String> q, State s) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject v : videos.values()) {
			String h = str(v, "headlineCid");
			if (h != null && (q.get("cid") == null || q.get("cid").equals(h))) l.add(v);
		}
		return page(sort(l, "createTime"), intq(q, "start", 0), intq(q, "size", 10), s);
	}

	JsonObject related(Map<String, String> q, State s) {
		JsonObject cur = videos.get(q.get("wid"));
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject v : videos.values()) {
			if (cur != null && v != cur && (str(v, "cid").equals(str(cur, "cid")) || (str(cur, "playlist") != null && str(cur, "playlist").equals(str(v, "playlist"))))) {
				l.add(v);
			}
		}
		return page(sort(l, "score"), 0, intq(q, "size", 10), s);
	}

	JsonObject offlineQueue(Map<String, String> q, State s, String p) {
		Set<String> have = new HashSet<String>(), done = new HashSet<String>();
		for (String it : split(q.get("list"), ",")) {
			String[] kv = it.split(":");
			have.add(kv[0]);
			if (kv.length > 1 && !"0".equals(kv[1])) done.add(kv[0]);
		}
		boolean full = "2".equals(q.get("status"));
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject v : videos.values()) {
			String wid = str(v, "wid");
			if (likedVideo(s, v) && visible(v, p) && !done.contains(wid) && (!full || have.contains(wid))) l.add(v);
		}
		JsonObject o = page(sort(l, "createTime"), 0, intq(q, "size", 50), s);
		o.remove("last_post");
		return o;
	}

	JsonObject playlist(JsonObject pl, State s, boolean withFirst) {
		String id = str(pl, "id");
		JsonArray w = pl.getAsJsonArray("wids");
		int fav = (int) num(pl, "favCount");
		for (State x : states.values()) {
			if (x.favs.contains(id)) fav++;
		}
		JsonObject o = new JsonObject();
		o.addProperty("id", id);
		o.addProperty("name", str(pl, "name"));
		o.addProperty("image", str(data, "imgHost") + "/img/pl/" + id + ".jpg");
		o.addProperty("total", w.size());
		o.addProperty("update", num(pl, "update"));
		o.addProperty("favCount", fav);
		if (withFirst) {
			JsonArray a = new JsonArray();
			a.add(video(videos.get(w.get(0).getAsString()), s));
			o.add("datas", a);
		}
		return o;
	}

	JsonObject playlistVideos(Map<String, String> q, State s) {
		JsonObject pl = playlists.get(q.get("playlist")), o = new JsonObject();
		JsonArray a = new JsonArray(), tabs = new JsonArray();
		int idx = -1, tab = intq(q, "tab", 0);
		if (pl != null) {
			JsonArray w = pl.getAsJsonArray("wids");
			for (int i = 0; i < w.size(); i++) {
				if (w.get(i).getAsString().equals(q.get("wid"))) idx = i;
			}
			tab = idx >= 0 ? idx / 50 : tab;
			for (int i = tab * 50; i < Math.min(w.size(), tab * 50 + Math.min(50, intq(q, "size", 50))); i++) {
				a.add(video(videos.get(w.get(i).getAsString()), s));
			}
			for (int i = 0; i < w.size(); i += 50) tabs.add((i + 1) + "-" + Math.min(w.size(), i + 50));
			o.add("playlist", playlist(pl, s, false));
		}
		o.addProperty("pos", idx + 1);
		o.addProperty("posOfTab", idx >= 0 ? idx % 50 : 0);
		o.addProperty("currentTab", tab);
		o.add("tabs", tabs);
		o.add("datas", a);
		return o;
	}

	JsonObject relatedPlaylists(Map<String, String> q, State s) {
		JsonArray a = new JsonArray();
		for (JsonObject pl : playlists.values()) {
			if (!str(pl, "id").equals(q.get("playlist"))) a.add(playlist(pl, s, true));
		}
		JsonObject o = new JsonObject();
		o.add("datas", a);
		return o;
	}

	boolean matches(JsonObject v, String kw) {
		JsonObject t = topics.get(str(v, "cid"));
		return !kw.isEmpty() && (str(v, "title").toLowerCase().contains(kw) || String.valueOf(str(v, "tags")).toLowerCase().contains(kw)
				|| str(t, "name").toLowerCase().contains(kw));
	}

	JsonObject search(Map<String, String> q, State s, String p) {
		String kw = q.get("q") == null ? "" : q.get("q").trim().toLowerCase(), cid = q.get("cid");
		Set<String> cids = new LinkedHashSet<String>();
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject v : sort(new ArrayList<JsonObject>(videos.values()), "score")) {
			if (!visible(v, p) || !matches(v, kw)) continue;
			cids.add(str(v, "cid"));
			if (cid == null || inTopic(v, cid)) l.add(v);
		}
		int start = intq(q, "start", 0);
		JsonObject o = page(l, start, intq(q, "size", 10), s);
		o.addProperty("last_pos", Long.parseLong(o.remove("last_post").getAsString()));
		JsonArray ts = new JsonArray(), ads = new JsonArray();
		for (String c : cids) ts.add(topic(topics.get(c), s));
		for (JsonElement e : data.getAsJsonArray("searchAds")) {
			if (start == 0 && l.size() > 0 && !s.disabled.contains(str(e.getAsJsonObject(), "adid"))) ads.add(e);
		}
		o.add("topics", ts);
		o.add("ads", ads);
		return o;
	}

	JsonObject suggest(Map<String, String> q, String p) {
		String kw = q.get("q") == null ? "" : q.get("q").trim().toLowerCase();
		Set<String> l = new LinkedHashSet<String>();
		for (JsonObject t : topics.values()) {
			if (!kw.isEmpty() && inProfile(t, p) && str(t, "name").toLowerCase().contains(kw)) l.add(str(t, "name"));
		}
		for (JsonObject v : videos.values()) {
			if (!kw.isEmpty() && visible(v, p) && str(v, "title").toLowerCase().contains(kw)) l.add(str(v, "title"));
		}
		JsonArray a = new JsonArray();
		for (String x : l) {
			if (a.size() < intq(q, "size", 10)) a.add(x);
		}
		JsonObject o = new JsonObject();
		o.add("suggestion", a);
		return o;
	}

	// ---- ads, update ----

	JsonObject ads(State s) {
		JsonArray ads = new JsonArray(), flow = new JsonArray();
		for (JsonElement e : data.getAsJsonArray("ads")) {
			JsonObject a = e.getAsJsonObject().deepCopy();
			if (s.disabled.contains(str(a, "adid"))) continue;
			("flow".equals(a.remove("kind").getAsString()) ? flow : ads).add(a);
		}
		JsonObject o = new JsonObject();
		o.add("ads", ads);
		o.add("flow", flow);
		return o;
	}

	JsonObject update(Map<String, String> q) {
		JsonObject u = data.getAsJsonObject("update"), soft = new JsonObject(), o = new JsonObject();
		soft.addProperty("url", str(u, "url"));
		soft.addProperty("version", num(u, "version"));
		soft.addProperty("min_version", num(u, "min_version"));
		soft.addProperty("description", str(u, "description"));
		soft.addProperty("must-update", intq(q, "versionCode", 0) < num(u, "min_version"));
		o.add("soft", soft);
		return o;
	}

	JsonObject sns(String key, Map<String, String> q) {
		JsonObject o = new JsonObject();
		String img = str(data, "imgHost") + "/img/u/";
		if (key.startsWith("/sns/")) {
			String code = q.get("code"), token = q.get("access_token");
			if (code != null) {
				o.addProperty("access_token", "wx" + code);
				o.addProperty("expires_in", 7200);
				o.addProperty("openid", "o" + code);
			} else if (token == null || !token.startsWith("wx")) {
				o.addProperty("errcode", 40001);
			} else {
				o.addProperty("openid", q.get("openid"));
				o.addProperty("nickname", "wx_" + q.get("openid"));
				o.addProperty("headimgurl", img + q.get("openid") + ".jpg");
			}
		} else if (key.startsWith("/user/")) {
			o.addProperty("ret", q.get("access_token") == null ? -1 : 0);
			o.addProperty("nickname", "qq_" + q.get("openid"));
			o.addProperty("figureurl_qq_2", img + q.get("openid") + ".jpg");
		} else if (q.get("access_token") == null) {
			o.addProperty("error_code", 21332);
		} else if (key.endsWith("update.json")) {
			o.addProperty("created_at", new java.text.SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", java.util.Locale.US).format(new java.util.Date()));
			o.addProperty("id", ++counter);
			o.addProperty("text", q.get("status"));
			RECEIVED.add("POST /2/statuses/update.json " + q.get("status"));
		} else {
			o.addProperty("idstr", q.get("uid"));
			o.addProperty("screen_name", "weibo_" + q.get("uid"));
			o.addProperty("profile_image_url", img + q.get("uid") + ".jpg");
		}
		return o;
	}

	// ---- feedback ----

	JsonObject sendFeedback(Map<String, String> q, State s) {
		JsonObject fb = data.getAsJsonObject("feedback"), o = new JsonObject();
		String info = q.get("info"), id = q.get("sessId");
		if (info == null || info.trim().isEmpty()) {
			o.addProperty("success", 1);
			return o;
		}
		long now = System.currentTimeMillis();
		JsonObject se = sessions.get(id);
		if (se == null) {
			id = "s" + (++counter);
			se = new JsonObject();
			se.addProperty("sessId", id);
			se.addProperty("messageId", ++counter);
			se.addProperty("title", str(fb, "title"));
			se.addProperty("type", q.containsKey("feedbackType") ? intq(q, "feedbackType", 0) : q.containsKey("wid") ? 1 : 0);
			se.addProperty("selectedPresets", q.containsKey("preInfoIds") ? q.get("preInfoIds") : "");
			se.addProperty("newCount", 0);
			sessions.put(id, se);
			messages.put(id, new JsonArray());
		}
		s.sessions.remove(se);
		s.sessions.add(0, se);
		String reply = String.format(str(fb, "reply"), info);
		messages.get(id).add(message(info, 1, now));
		messages.get(id).add(message(reply, 0, now));
		se.addProperty("message", reply);
		se.addProperty("createTime", now);
		se.addProperty("newCount", se.get("newCount").getAsInt() + 1);
		o.addProperty("success", 0);
		o.addProperty("sessId", id);
		return o;
	}

	JsonObject message(String text, int owner, long time) {
		JsonObject m = new JsonObject();
		m.addProperty("id", ++counter);
		m.addProperty("message", text);
		m.addProperty("title", str(data.getAsJsonObject("feedback"), "title"));
		m.addProperty("owner", owner);
		m.addProperty("createTime", time);
		return m;
	}

	JsonObject newCount(Map<String, String> q, State s) {
		int n = 0;
		for (JsonObject se : s.sessions) n += se.get("newCount").getAsInt();
		JsonObject o = new JsonObject();
		o.addProperty("count", n);
		if ("1".equals(q.get("fetchPreset"))) {
			o.add("appPreset", data.getAsJsonObject("feedback").get("appPreset"));
			o.add("videoPreset", data.getAsJsonObject("feedback").get("videoPreset"));
		}
		return o;
	}

	static JsonObject paged(JsonArray datas) {
		JsonObject o = new JsonObject();
		o.addProperty("hasMore", 0);
		o.addProperty("currentPage", 1);
		o.addProperty("totalPage", 1);
		o.add("datas", datas);
		return o;
	}

	// ---- invite ----

	List<String> codes(State s) {
		if (s.codes == null) {
			s.codes = new ArrayList<String>();
			for (int i = 0; i < num(data.getAsJsonObject("invite"), "codesPerUser"); i++) s.codes.add("IC" + (++counter));
		}
		return s.codes;
	}

	JsonObject inviteInfo(JsonObject inv) {
		JsonObject o = new JsonObject();
		String[] keys = {"body", "created", "rate", "recomNum", "integral", "acceptNum", "code"};
		for (String k : keys) o.add(k, inv.get(k));
		return o;
	}

	JsonObject datas(JsonArray a, Map<String, String> q) {
		JsonArray out = new JsonArray();
		int start = intq(q, "start", 0), size = intq(q, "size", 50);
		for (int i = Math.max(0, start); i < Math.min(a.size(), start + size); i++) out.add(a.get(i));
		JsonObject o = new JsonObject();
		o.add("datas", out);
		return o;
	}

	Resp invite(String name, boolean post, Map<String, String> q, State s, String p) {
		JsonObject cfg = data.getAsJsonObject("invite"), o = new JsonObject();
		String code = q.get("code");
		JsonObject inv = code == null ? null : invites.get(code);
		long now = System.currentTimeMillis();
		switch (name) {
		case "inviteCode.json":
			JsonArray c = new JsonArray();
			for (String x : codes(s)) c.add(x);
			o.add("code", c);
			return json(o);
		case "inviteInfo.json":
			JsonObject in = new JsonObject();
			in.addProperty("sid", s.sid);
			in.addProperty("cash", s.cash);
			in.addProperty("usable", s.usable);
			in.addProperty("hitIntegral", s.hit);
			in.addProperty("instalIntegral", s.instal);
			o.addProperty("invateCount", s.sent.size());
			o.addProperty("usableCount", codes(s).size());
			o.add("integral", in);
			return json(o);
		case "inviteHistory.json":
		case "unReadInfo.json":
			JsonArray h = new JsonArray();
			for (JsonObject x : s.sent) {
				if (name.startsWith("invite") || s.unread.contains(str(x, "code"))) h.add(inviteInfo(x));
			}
			return json(datas(h, q));
		case "integralHistory.json":
			return json(datas(toArray(s.history), q));
		case "topicwithvideo.json":
			if (post) {
				s.payInfo = new JsonObject();
				String[] keys = {"phone", "sid", "account", "uname"};
				for (String k : keys) s.payInfo.addProperty(k, q.get(k));
				s.payInfo.addProperty("type", q.get("payType"));
				return json(result(true));
			}
			JsonArray pi = new JsonArray();
			if (s.payInfo != null) pi.add(s.payInfo);
			o.add("datas", pi);
			return json(o);
		case "exIntegral.json":
			int n = intq(q, "integral", 0);
			if (n <= 0 || n > s.usable) return json(result(false));
			s.usable -= n;
			s.cash += n;
			int fromHit = Math.min(n, s.hit);
			s.hit -= fromHit;
			s.instal -= n - fromHit;
			s.history.add(0, integral("1", 0, n, s.sid, s.sid, now, 2));
			return json(result(true));
		case "topicCategory.json":
			JsonArray groups = new JsonArray();
			for (JsonElement e : data.getAsJsonArray("inviteCategories")) {
				JsonObject g = e.getAsJsonObject().deepCopy();
				JsonArray ts = new JsonArray();
				for (JsonObject t : topics.values()) {
					if (inProfile(t, p) && !hasChildren(t) && str(g, "category").equals(str(t, "inviteCategory"))) ts.add(topic(t, s));
				}
				g.add("topics", ts);
				groups.add(g);
			}
			return json(groups);
		case "sendInvite.json":
			if (code == null || !codes(s).remove(code)) return json(result(false));
			String topicsParam = q.get("topics") == null ? "" : q.get("topics");
			int colon = topicsParam.indexOf(':');
			JsonArray cids = new JsonArray();
			for (String x : split(topicsParam.substring(colon + 1), ",")) cids.add(x);
			inv = new JsonObject();
			inv.addProperty("code", code);
			inv.addProperty("owner", s.sid);
			inv.addProperty("typeName", colon > 0 ? topicsParam.substring(0, colon) : "");
			inv.add("cids", cids);
			inv.addProperty("body", "邀请好友关注" + str(inv, "typeName"));
			inv.addProperty("created", now);
			inv.addProperty("rate", "0");
			inv.addProperty("recomNum", String.valueOf(cids.size()));
			inv.addProperty("integral", 0);
			inv.addProperty("acceptNum", 0);
			invites.put(code, inv);
			s.sent.add(0, inv);
			return json(result(true));
		case "topsicsByCode.json":
			o.addProperty("isUsed", inv != null && s.used.contains(code));
			if (inv != null) {
				JsonObject g = new JsonObject();
				JsonArray ts = new JsonArray();
				for (JsonElement e : inv.getAsJsonArray("cids")) {
					if (topics.containsKey(e.getAsString())) ts.add(topic(topics.get(e.getAsString()), s));
				}
				g.addProperty("name", str(inv, "typeName"));
				g.addProperty("category", ts.size() > 0 ? str(topics.get(inv.getAsJsonArray("cids").get(0).getAsString()), "inviteCategory") : "");
				g.add("topics", ts);
				o.add("topiceCategory", g);
			}
			return json(o);
		case "acceptInvite.json":
			if (inv == null || !s.used.add(code)) return json(result(false));
			if ("1".equals(q.get("accept"))) {
				int matched = 0;
				for (String cid : split(q.get("topics"), ",")) {
					if (inv.getAsJsonArray("cids").toString().contains("\"" + cid + "\"")) matched++;
					if (topics.containsKey(cid)) s.topics.put(cid, new int[] {1, s.topics.containsKey(cid) ? s.topics.get(cid)[1] + 1 : 1, 0});
				}
				State owner = state(str(inv, "owner"));
				int hit = matched * (int) num(cfg, "integralPerTopic"), inst = (int) num(cfg, "installIntegral");
				String rate = String.valueOf(inv.getAsJsonArray("cids").size() == 0 ? 0f : (float) matched / inv.getAsJsonArray("cids").size());
				inv.addProperty("acceptNum", inv.get("acceptNum").getAsInt() + 1);
				inv.addProperty("integral", inv.get("integral").getAsInt() + hit + inst);
				inv.addProperty("rate", rate);
				owner.hit += hit;
				owner.instal += inst;
				owner.usable += hit + inst;
				owner.unread.add(code);
				owner.history.add(0, integral(rate, hit + inst, 0, s.sid, owner.sid, now, 1));
			}
			return json(result(true));
		case "unReadStauts.json":
			s.unread.removeAll(split(q.get("codes"), ","));
			return json(result(true));
		default:
			return null;
		}
	}

	JsonObject integral(String rate, int increase, int exchange, String from, String to, long created, int type) {
		JsonObject o = new JsonObject();
		o.addProperty("rate", rate);
		o.addProperty("increase", increase);
		o.addProperty("exchange", exchange);
		o.addProperty("fromsid", from);
		o.addProperty("tosid", to);
		o.addProperty("created", created);
		o.addProperty("type", type);
		return o;
	}

	// ---- files ----

	Resp file(String path, Map<String, String> q) {
		Long n = files.get(path);
		if (n != null) {
			byte[] b = new byte[n.intValue()];
			for (int i = 0; i < b.length; i++) b[i] = (byte) (i * 31 + i / 251);
			Resp r = new Resp(200, path.endsWith(".apk") ? "application/vnd.android.package-archive" : "video/mp4", b);
			r.file = true;
			return r;
		}
		if (path.matches(".*\\.(jpg|jpeg|png|gif)$") || path.startsWith("/is/img/")) {
			return new Resp(200, "image/png", png(Math.floorMod(path.hashCode(), IMAGE_COLOURS.length)));
		}
		if (path.endsWith(".html") || path.endsWith(".php")) {
			String wid = path.startsWith("/v/") ? path.substring(3, path.length() - 5) : q.get("wid");
			String title = videos.containsKey(wid) ? str(videos.get(wid), "title") : q.containsKey("appname") ? q.get("appname") : path;
			return new Resp(200, "text/html; charset=utf-8", ("<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
					+ title + "</h3></body></html>").getBytes(StandardCharsets.UTF_8));
		}
		return null;
	}

	static synchronized byte[] png(int colour) {
		if (pngs[colour] == null) {
			try {
				BufferedImage img = new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB);
				for (int i = 0; i < 64 * 36; i++) img.setRGB(i % 64, i / 64, IMAGE_COLOURS[colour]);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				ImageIO.write(img, "png", out);
				pngs[colour] = out.toByteArray();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return pngs[colour];
	}
}
