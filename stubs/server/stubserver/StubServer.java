// Stand-in for the app's server, which cannot be had: a small working replacement that answers every
// /api/ path the app posts to (device and user sign-up, labels and keywords, feed, shuttle, snaps,
// comments, votes, collects, shares, reports, notifications, version) and serves its article, topic,
// feedback and notification pages and images, from state kept in memory, seeded from seed.json and
// the images beside it.
// It listens on 127.0.0.1:80 and :443 (TLS key made by keytool at build time, -Dkyl.keystore).
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
	private static HttpServer http;
	private static HttpsServer https;
	private static JSONObject state;
	private static int nextId;

	private StubServer() {
	}

	/** Starts both listeners once per JVM and loads the seed. */
	public static synchronized void start() throws Exception {
		// Binding runs only while http is null, so a second start() keeps the open listeners and
		// only reloads the seed through reset().
		if (http == null) {
			http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			http.createContext("/", StubServer::handle);
			http.setExecutor(Executors.newFixedThreadPool(4));
			http.start();
			char[] pw = "changeit".toCharArray();
			KeyStore ks = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(System.getProperty("kyl.keystore"))) {
				ks.load(in, pw);
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, pw);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			https.createContext("/", StubServer::handle);
			https.setExecutor(Executors.newFixedThreadPool(4));
			https.start();
		}
		reset();
	}

	/** Closes both listeners, as a server out of reach; start() opens them again. */
	public static synchronized void stop() {
		http.stop(0);
		https.stop(0);
		// Only http is set to null, and that is what start() tests, so the next start() binds and
		// replaces both listeners.
		http = null;
	}

	/** Back to the seed: the data file, with each snap's time set that many hours before now. */
	public static synchronized void reset() throws IOException {
		try (InputStream in = StubServer.class.getResourceAsStream("/stubserver/seed.json")) {
			state = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		for (String list : new String[] { "snaps", "notifications" }) {
			for (JSONObject o : list(list)) {
				// createTime is derived from hoursAgo. For example, hoursAgo 2 gives now minus
				// 7,200,000 ms, written as "yyyy-MM-dd HH:mm:ss". Notifications get the same
				// treatment as snaps.
				o.put("createTime", time(System.currentTimeMillis() - o.getIntValue("hoursAgo") * 3600000L));
			}
		}
		for (String list : new String[] { "users", "comments", "collects", "shares", "reports", "feedbacks", "opinions" }) {
			state.putIfAbsent(list, new JSONArray());
		}
		state.put("devices", new JSONObject());
		// Every id this server issues (users, comments, collects) comes from ++nextId, so the
		// first one after a reset is 1001.
		nextId = 1000;
	}

	/** A list of the state (users, devices' maps aside), for a test to read. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static synchronized List<Map<String, Object>> rows(String name) {
		return new ArrayList<Map<String, Object>>((List) list(name));
	}

	/** What the server keeps for one device: label, keywords, ids it has had from the feed or the shuttle. */
	public static synchronized Map<String, Object> device(String kylDsn) {
		return state.getJSONObject("devices").getJSONObject(kylDsn);
	}

	/** Adds a row to a list, as a test sets up data the server would have (e.g. a new version). */
	public static synchronized void put(String name, Map<String, Object> row) {
		list(name).add(new JSONObject(row));
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static List<JSONObject> list(String name) {
		JSONArray a = state.getJSONArray(name);
		for (int i = 0; i < a.size(); i++) {
			if (!(a.get(i) instanceof JSONObject)) {
				// Entries that are plain maps are replaced in place by JSONObject copies, so the
				// cast on return holds for every element.
				a.set(i, new JSONObject((Map) a.get(i)));
			}
		}
		return (List) a;
	}

	private static String time(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
	}

	private static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] out;
		String type = "application/json; charset=utf-8";
		int code = 200;
		try {
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			if (path.startsWith("/api/")) {
				JSONObject req = body.isEmpty() ? new JSONObject() : JSON.parseObject(body);
				// Fields sent under a "data" object are read from there. Otherwise the top-level
				// body itself is used.
				JSONObject d = req.get("data") instanceof JSONObject ? req.getJSONObject("data") : req;
				Object reply;
				// Every read and write of state happens under the class lock, although each
				// listener serves requests on four threads.
				synchronized (StubServer.class) {
					reply = api(path, d);
				}
				out = JSON.toJSONString(reply, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8);
			} else if (path.startsWith("/img/") || path.startsWith("/static/")) {
				InputStream in = StubServer.class.getResourceAsStream("/stubserver" + path);
				if (in == null) {
					code = 404;
					out = new byte[0];
				} else {
					long skip = range(ex);
					out = in.readAllBytes();
					if (skip > 0 && skip < out.length) {
						code = 206;
						out = java.util.Arrays.copyOfRange(out, (int) skip, out.length);
					} else if (skip >= out.length) {
						code = 416;
						out = new byte[0];
					}
					type = path.endsWith(".css") ? "text/css" : path.endsWith(".gif") ? "image/gif" : "image/png";
				}
			} else {
				String html;
				synchronized (StubServer.class) {
					html = page(path, body);
				}
				code = html == null ? 404 : 200;
				out = (html == null ? "" : html).getBytes(StandardCharsets.UTF_8);
				type = "text/html; charset=utf-8";
			}
		} catch (RuntimeException e) {
			// A RuntimeException is answered with a result-false JSON body but keeps status 200.
			out = JSON.toJSONString(fail("服务器错误：" + e)).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		// Passing -1 tells HttpExchange that no body follows.
		ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private static long range(HttpExchange ex) {
		String r = ex.getRequestHeaders().getFirst("Range");
		return r == null ? 0 : Long.parseLong(r.replaceAll("bytes=(\\d+)-.*", "$1"));
	}

	private static JSONObject ok(Object data) {
		JSONObject o = new JSONObject(true);
		o.put("result", true);
		o.put("message", "成功");
		o.put("data", data);
		return o;
	}

	private static JSONObject fail(String message) {
		JSONObject o = new JSONObject(true);
		o.put("result", false);
		o.put("message", message);
		return o;
	}

	private static JSONObject find(String list, String key, Object value) {
		for (JSONObject o : list(list)) {
			if (String.valueOf(o.get(key)).equals(String.valueOf(value))) {
				return o;
			}
		}
		return null;
	}

	private static JSONObject device(JSONObject d) {
		JSONObject devices = state.getJSONObject("devices");
		String dsn = d.getString("kylDsn");
		if (!devices.containsKey(dsn)) {
			JSONObject dev = new JSONObject();
			dev.put("delivered", new JSONArray());
			devices.put(dsn, dev);
		}
		return devices.getJSONObject(dsn);
	}

	/** The user or, when kylUid is 0, the device: whoever holds the label and keywords. */
	private static JSONObject reader(JSONObject d) {
		JSONObject user = find("users", "kylUid", d.getLongValue("kylUid"));
		return user != null ? user : device(d);
	}

	private static Object api(String path, JSONObject d) {
		switch (path) {
		case "/api/terminal/device_sign": {
			JSONObject o = new JSONObject();
			o.put("kylDsn", "dsn-" + UUID.randomUUID());
			return ok(o);
		}
		case "/api/terminal/user_login":
			return login(d);
		case "/api/terminal/check_unique":
			return ok(String.valueOf(find("users", d.getString("checkField"), d.getString("checkValue")) == null));
		case "/api/terminal/user_register": {
			if (find("users", "email", d.getString("email")) != null) {
				return fail("该邮箱已被注册");
			}
			JSONObject u = new JSONObject(true);
			u.put("kylUid", ++nextId);
			u.put("email", d.getString("email"));
			u.put("password", d.getString("password"));
			u.put("nickname", d.getString("nickname"));
			u.put("label", "普通");
			u.put("avatarUrl", "http://3web.example/img/avatar.png");
			list("users").add(u);
			return ok(u.getLong("kylUid"));
		}
		case "/api/terminal/query_keyword": {
			JSONObject o = new JSONObject(true);
			JSONArray labels = new JSONArray();
			for (JSONObject l : list("labels")) {
				JSONObject lab = new JSONObject(true);
				lab.put("label", l.getString("label"));
				JSONArray kws = new JSONArray();
				for (Object id : l.getJSONArray("defKeywords")) {
					kws.add(find("keywords", "id", id));
				}
				lab.put("defKeywords", kws);
				labels.add(lab);
			}
			o.put("labelKeywords", labels);
			JSONArray held = reader(d).getJSONArray("keywords");
			JSONArray all = new JSONArray();
			for (JSONObject k : list("keywords")) {
				JSONObject kw = (JSONObject) k.clone();
				kw.put("selected", held != null && held.contains(k.getString("id")));
				all.add(kw);
			}
			o.put("allKeywords", all);
			return ok(o);
		}
		case "/api/terminal/set_user_keyword":
		case "/api/terminal/set_device_keyword": {
			JSONObject who = path.endsWith("user_keyword") ? find("users", "kylUid", d.getLongValue("kylUid")) : device(d);
			if (who == null) {
				return fail("用户不存在");
			}
			who.put("label", d.getString("label"));
			who.put("keywords", d.getJSONArray("keywords"));
			return ok("true");
		}
		case "/api/terminal/news_list":
			return ok(state.getJSONArray("notifications"));
		case "/api/content/latest_snap_list":
			return feed(d);
		case "/api/content/shuttle_snap_list": {
			JSONArray delivered = device(d).getJSONArray("delivered");
			JSONArray page = new JSONArray();
			for (JSONObject s : list("snaps")) {
				// At most max(1, filterSize) snaps are returned. Ids this device already got from
				// the feed or the shuttle are skipped. Once every snap has been delivered, the
				// answer is a failure.
				if (page.size() < Math.max(1, d.getIntValue("filterSize")) && !delivered.contains(s.getInteger("id"))) {
					delivered.add(s.getInteger("id"));
					page.add(snap(s));
				}
			}
			return page.isEmpty() ? fail("没有更多内容了") : ok(page);
		}
		case "/api/content/snap_detail":
			return detail(d.getIntValue("snapId"));
		case "/api/content/latest_focus_list":
			return ok(state.getJSONArray("focus"));
		case "/api/content/get_comment_list": {
			JSONObject o = new JSONObject(true);
			String field = d.getString("dataField");
			if (field.contains("HOTTEST")) {
				o.put("hottestComments", hottest(d.getIntValue("dataId"), d.getString("dataType")));
			}
			if (field.contains("LATEST")) {
				List<JSONObject> all = comments(d.getIntValue("dataId"), d.getString("dataType"));
				int size = d.getIntValue("pageSize");
				// pageNumber counts from 1. For example, pageSize 10 and pageNumber 2 start at
				// index 10, and the start is clamped to the list size, which gives an empty page.
				int from = Math.min(all.size(), (d.getIntValue("pageNumber") - 1) * size);
				o.put("latestComments", all.subList(from, Math.min(all.size(), from + size)));
			}
			return ok(o);
		}
		case "/api/content/operate/comment":
			return comment(d);
		case "/api/content/operate/opinion":
			return opinion(d);
		case "/api/content/operate/like_comment": {
			JSONObject c = find("comments", "id", d.getIntValue("dataId"));
			if (c == null) {
				return fail("评论不存在");
			}
			c.put("likes", c.getIntValue("likes") + 1);
			return ok(c.getIntValue("likes"));
		}
		case "/api/content/operate/collect":
			return collect(d);
		case "/api/content/operate/share":
			return share(d);
		case "/api/content/operate/inform":
			list("reports").add(d);
			return ok("true");
		case "/api/personal/comments":
		case "/api/personal/collects":
			return personal(path.endsWith("comments") ? "comments" : "collects", d);
		case "/api/personal/remove_collect":
		case "/api/personal/remove_comment": {
			boolean collect = path.endsWith("collect");
			JSONObject o = find(collect ? "collects" : "comments", "id", d.getIntValue(collect ? "collectId" : "commentId"));
			if (o == null || o.getLongValue("kylUid") != d.getLongValue("kylUid")) {
				return fail("不存在");
			}
			list(collect ? "collects" : "comments").remove(o);
			return ok("true");
		}
		case "/api/version/client":
			// The newest version is taken to be the last entry in the versions list.
			return ok(state.getJSONArray("versions").getJSONObject(state.getJSONArray("versions").size() - 1));
		default:
			return fail("unknown path " + path);
		}
	}

	private static Object login(JSONObject d) {
		JSONObject u;
		if ("weibo".equals(d.getString("loginMode"))) {
			JSONObject wb = d.getJSONObject("weiboInfo");
			u = find("users", "openid", wb.getLong("openid"));
			if (u == null) {
				u = new JSONObject(true);
				u.put("kylUid", ++nextId);
				u.put("openid", wb.getLong("openid"));
				u.put("label", "普通");
				list("users").add(u);
			}
			u.put("nickname", wb.getString("screenName"));
			u.put("avatarUrl", wb.getString("profileImageUrl"));
		} else {
			JSONObject e = d.getJSONObject("emailInfo");
			u = find("users", "email", e.getString("email"));
			if (u == null) {
				return fail("用户不存在");
			}
			if (!u.getString("password").equals(e.getString("password"))) {
				return fail("密码错误");
			}
		}
		JSONObject o = new JSONObject(true);
		for (String k : new String[] { "kylUid", "label", "nickname", "avatarUrl" }) {
			o.put(k, u.get(k));
		}
		return ok(o);
	}

	/** A snap as DbMainContentResp: its own fields, without the infos. */
	private static JSONObject snap(JSONObject s) {
		JSONObject o = new JSONObject(true);
		for (Map.Entry<String, Object> e : s.entrySet()) {
			if (!e.getKey().equals("infos") && !e.getKey().equals("body") && !e.getKey().equals("hoursAgo")) {
				o.put(e.getKey(), e.getValue());
			}
		}
		return o;
	}

	private static Object feed(JSONObject d) {
		JSONArray keywords = reader(d).getJSONArray("keywords");
		String since = d.getString("lastUpdateTime");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject s : list("snaps")) {
			// A reader with no saved keywords gets every snap. Otherwise only snaps whose
			// keywordId is in its list are returned.
			boolean wanted = keywords == null || keywords.contains(s.getString("keywordId"));
			if (wanted && s.getIntValue("id") > d.getLongValue("lastSnapId")
					&& (since == null || s.getString("createTime").compareTo(since) >= 0)) {
				rows.add(snap(s));
			}
		}
		rows.sort(Comparator.comparing((JSONObject s) -> s.getString("createTime")).reversed());
		JSONArray delivered = device(d).getJSONArray("delivered");
		for (JSONObject s : rows) {
			if (!delivered.contains(s.getInteger("id"))) {
				delivered.add(s.getInteger("id"));
			}
		}
		return ok(rows);
	}

	private static Object detail(int snapId) {
		JSONObject s = find("snaps", "id", snapId);
		if (s == null) {
			return fail("内容不存在");
		}
		JSONObject o = new JSONObject(true);
		o.put("contentSnap", snap(s));
		JSONArray infos = s.getJSONArray("infos") == null ? new JSONArray() : s.getJSONArray("infos");
		o.put("contentInfos", infos);
		if (!infos.isEmpty()) {
			int first = infos.getJSONObject(0).getIntValue("id");
			List<JSONObject> hot = hottest(first, "INFO");
			o.put("hottestComments", hot.isEmpty() ? null : hot);
			o.put("latestComments", comments(first, "INFO"));
		}
		return ok(o);
	}

	private static List<JSONObject> comments(int dataId, String dataType) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject c : list("comments")) {
			if (c.getIntValue("dataId") == dataId && c.getString("dataType").equals(dataType)) {
				rows.add(c);
			}
		}
		// reversed() applies to the whole comparator, so the newest comes first and equal times
		// put the higher id first.
		rows.sort(Comparator.comparing((JSONObject c) -> c.getString("createTime")).thenComparing(c -> c.getIntValue("id")).reversed());
		return rows;
	}

	/** Up to three comments with at least three likes, most liked first. */
	private static List<JSONObject> hottest(int dataId, String dataType) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject c : comments(dataId, dataType)) {
			if (c.getIntValue("likes") >= 3) {
				rows.add(c);
			}
		}
		rows.sort(Comparator.comparing((JSONObject c) -> c.getIntValue("likes")).reversed());
		return rows.subList(0, Math.min(3, rows.size()));
	}

	private static Object comment(JSONObject d) {
		JSONObject user = find("users", "kylUid", d.getLongValue("kylUid"));
		if (user == null) {
			return fail("请先登录");
		}
		JSONObject c = new JSONObject(true);
		c.put("id", ++nextId);
		for (String k : new String[] { "dataId", "dataType", "content", "opinion", "snapId", "snapType", "replyCid",
				"replyUid", "replyAuthor", "kylUid", "kylDsn" }) {
			c.put(k, d.get(k));
		}
		c.put("author", user.getString("nickname"));
		c.put("avatarUrl", user.getString("avatarUrl"));
		c.put("likes", 0);
		c.put("createTime", time(System.currentTimeMillis()));
		list("comments").add(c);
		return ok(c.getIntValue("id"));
	}

	private static Object opinion(JSONObject d) {
		String field = "LIKE".equals(d.getString("opinion")) ? "likes" : "dislikes";
		// An article has no infos: its own snap id stands for its one info.
		JSONObject target = "TOPIC".equals(d.getString("dataType")) ? find("topics", "id", d.getIntValue("dataId"))
				: info(d.getIntValue("dataId")) != null ? info(d.getIntValue("dataId")) : find("snaps", "id", d.getIntValue("dataId"));
		if (target == null) {
			return fail("内容不存在");
		}
		target.put(field, target.getIntValue(field) + 1);
		list("opinions").add(d);
		return ok(target.getIntValue(field));
	}

	private static JSONObject info(int id) {
		for (JSONObject s : list("snaps")) {
			JSONArray infos = s.getJSONArray("infos");
			for (int i = 0; infos != null && i < infos.size(); i++) {
				if (infos.getJSONObject(i).getIntValue("id") == id) {
					return infos.getJSONObject(i);
				}
			}
		}
		return null;
	}

	/** SNAP or TOPIC, from a user, is a collect. */
	private static Object collect(JSONObject d) {
		String type = d.getString("dataType");
		long uid = d.getLongValue("kylUid");
		if ("SNAP".equals(type) || "TOPIC".equals(type)) {
			JSONObject item = "SNAP".equals(type) ? find("snaps", "id", d.getIntValue("dataId")) : find("topics", "id", d.getIntValue("dataId"));
			if (item == null || uid == 0) {
				return fail(item == null ? "内容不存在" : "请先登录");
			}
			String listed = "SNAP".equals(type) ? item.getString("contentType") : "TOPIC";
			for (JSONObject c : list("collects")) {
				if (c.getLongValue("kylUid") == uid && c.getIntValue("dataId") == item.getIntValue("id") && listed.equals(c.getString("dataType"))) {
					return ok(c.getIntValue("id"));
				}
			}
			JSONObject c = new JSONObject(true);
			c.put("id", ++nextId);
			c.put("kylUid", uid);
			c.put("dataId", item.getIntValue("id"));
			c.put("dataType", listed);
			c.put("dataTitle", item.getString("title"));
			c.put("dataCoverPicUrl", item.getString("coverPicUrl"));
			c.put("createTime", time(System.currentTimeMillis()));
			list("collects").add(c);
			return ok(c.getIntValue("id"));
		}
		return fail("内容不存在");
	}

	/** A share, with the raw type the app sends, counted on its snap. */
	private static Object share(JSONObject d) {
		list("shares").add(d);
		JSONObject s = find("snaps", "id", d.getIntValue("dataId"));
		if (s != null) {
			s.put("shares", s.getIntValue("shares") + 1);
		}
		return ok("true");
	}

	private static Object personal(String name, JSONObject d) {
		long uid = d.getLongValue("kylUid");
		List<JSONObject> mine = new ArrayList<JSONObject>();
		int likes = 0;
		for (JSONObject o : list(name)) {
			if (o.getLongValue("kylUid") == uid) {
				JSONObject row = new JSONObject(o);
				if (name.equals("comments")) {
					likes += o.getIntValue("likes");
					JSONObject s = "TOPIC".equals(o.getString("dataType")) ? find("topics", "id", o.getIntValue("dataId"))
							: find("snaps", "id", o.getIntValue("snapId"));
					row.put("dataTitle", s == null ? null : s.getString("title"));
					row.put("dataCoverPicUrl", s == null ? null : s.getString("coverPicUrl"));
					row.put("res1", String.valueOf(o.getIntValue("snapId")));
					row.put("res2", o.getString("snapType"));
				}
				mine.add(row);
			}
		}
		mine.sort(Comparator.comparing((JSONObject o) -> o.getString("createTime")).reversed());
		int size = Math.max(1, d.getIntValue("pageSize"));
		// pageNumber and pageSize are raised to at least 1. For example, 3 rows with pageSize 2
		// and pageNumber 2 give a page holding only the third row, while total stays 3.
		int from = Math.min(mine.size(), (Math.max(1, d.getIntValue("pageNumber")) - 1) * size);
		JSONObject o = new JSONObject(true);
		o.put("lists", mine.subList(from, Math.min(mine.size(), from + size)));
		o.put("total", mine.size());
		o.put("likes", likes);
		return ok(o);
	}

	private static String page(String path, String body) {
		String[] p = path.split("/");
		if (path.startsWith("/content/article_snap/")) {
			// Splitting "/content/article_snap/7" on "/" gives "", "content", "article_snap", "7",
			// so p[3] is the id.
			JSONObject s = find("snaps", "id", p[3]);
			if (s == null) {
				return null;
			}
			StringBuilder sb = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>").append(s.getString("title"))
					.append("</title><link rel=\"stylesheet\" href=\"http://3web.example/static/article.css\"></head><body><h1>")
					.append(s.getString("title")).append("</h1>");
			for (Object para : s.getJSONArray("body")) {
				String text = String.valueOf(para);
				sb.append(text.startsWith("http") ? "<p><img src=\"" + text + "\"></p>" : "<p>" + text + "</p>");
			}
			int info = s.getIntValue("id");
			sb.append("<button onclick=\"window.clickListener.like('").append(info).append("')\">赞</button>")
					.append("<button onclick=\"window.clickListener.dislike('").append(info).append("')\">踩</button>")
					.append("<button onclick=\"window.clickListener.comment('").append(info).append("')\">吐槽</button>")
					.append("<button onclick=\"window.clickListener.share()\">分享</button>");
			for (JSONObject c : comments(info, "INFO")) {
				sb.append("<p onclick=\"window.clickListener.tapComment(this.innerText)\">").append(c.getString("content"))
						.append("</p><button onclick=\"window.clickListener.likeComment('").append(c.getIntValue("id"))
						.append("')\">").append(c.getIntValue("likes")).append("</button>");
			}
			return sb.append("</body></html>").toString();
		}
		if (path.startsWith("/content/topic_snap/")) {
			JSONObject t = find("topics", "id", p[3]);
			if (t == null) {
				return null;
			}
			StringBuilder sb = new StringBuilder("<html><head><meta charset=\"utf-8\"><script>")
					.append("window.BarListener={agree:function(){document.getElementById('likes').innerText++;},")
					.append("oppose:function(){document.getElementById('dislikes').innerText++;}};")
					.append("function createLatestComment(c){var p=document.createElement('p');p.innerText=c.author+': '+c.content;")
					.append("document.getElementById('latest').insertBefore(p,document.getElementById('latest').firstChild);}")
					.append("</script></head><body><h1>").append(t.getString("title")).append("</h1><p>").append(t.getString("summary"))
					.append("</p><p>赞成 <span id=\"likes\">").append(t.getIntValue("likes")).append("</span> 反对 <span id=\"dislikes\">")
					.append(t.getIntValue("dislikes")).append("</span></p><div id=\"latest\">");
			for (JSONObject c : comments(t.getIntValue("id"), "TOPIC")) {
				sb.append("<p onclick=\"window.clickListener.tapComment(this.innerText)\">").append(c.getString("author"))
						.append(": ").append(c.getString("content")).append("</p>");
			}
			return sb.append("</div><button onclick=\"window.clickListener.comment('").append(t.getIntValue("id"))
					.append("')\">吐槽</button><button onclick=\"window.clickListener.share()\">分享</button></body></html>").toString();
		}
		if (path.equals("/feedback")) {
			if (body.isEmpty()) {
				return "<html><body><form method=\"post\" action=\"/feedback\"><textarea name=\"content\"></textarea>"
						+ "<input type=\"submit\" value=\"提交\"></form></body></html>";
			}
			list("feedbacks").add(new JSONObject(java.util.Collections.singletonMap("content", decode(body))));
			return "<html><body><p>谢谢您的反馈！</p></body></html>";
		}
		if (path.startsWith("/notification/")) {
			JSONObject n = find("notifications", "newsSn", p[2]);
			return n == null ? null : "<html><head><meta charset=\"utf-8\"></head><body><h1>" + n.getString("title")
					+ "</h1><p>" + n.getString("body") + "</p></body></html>";
		}
		return null;
	}

	private static String decode(String form) {
		try {
			return URLDecoder.decode(form.replaceFirst("^content=", ""), "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
