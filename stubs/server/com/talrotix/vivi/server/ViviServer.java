/*
 * ViviServer: the small working replacement of the app's backend, which can't be had.
 * It answers the calls of the server contract under /lmk_hk3b1kskn/ whatever the
 * host, keeps its state in memory (loaded from seed.json beside it, afresh for every instance) and
 * serves the update file, the apk, crash reports and small placeholder images. This file: core,
 * routing, helpers, access grants and the catalogue (courses, videos, news, lives, micro classes).
 */
package com.talrotix.vivi.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import javax.imageio.ImageIO;

public class ViviServer {
	interface Api {
		JsonElement call(JsonObject p);
	}

	/** A refusal: answered as code 1 with its message. */
	static class Refusal extends RuntimeException {
		Refusal(String msg) {
			super(msg);
		}
	}

	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static volatile int updateVersion = 1;
	private static volatile boolean billingPaid;

	final JsonObject db;
	final Map<String, JsonObject> chapters = new HashMap<>();
	final Map<String, JsonObject> questions = new HashMap<>();
	private final Map<String, Api> api = new HashMap<>();
	private final List<JsonObject> crashReports = new CopyOnWriteArrayList<>();
	private HttpServer http;
	private int seq = 1000;

	/** The version served in /app/updates/info.txt (default 1: not newer than versionCode 1). */
	public static void setUpdateVersion(int version) {
		updateVersion = version;
	}

	/** The billing stand-in answers unpaid unless a test sets it paid. */
	public static void setBillingPaid(boolean paid) {
		billingPaid = paid;
	}

	static boolean isBillingPaid() {
		return billingPaid;
	}

	/** Starts a server with fresh seed data on 127.0.0.1; port 0 picks a free port. */
	public static ViviServer start(int port) throws IOException {
		ViviServer s = new ViviServer();
		s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		s.http.createContext("/", ex -> {
			try {
				s.handle(ex);
			} finally {
				ex.close();
			}
		});
		s.http.start();
		return s;
	}

	public void stop() {
		http.stop(0);
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	/** The crash reports posted to /uploaderr, oldest first. */
	public List<JsonObject> getCrashReports() {
		return crashReports;
	}

	public static void main(String[] args) throws Exception {
		ViviServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
		System.out.println("ViviServer listening at " + s.getBaseUrl());
		Thread.currentThread().join();
	}

	ViviServer() {
		db = JsonParser.parseReader(new InputStreamReader(
				ViviServer.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
		for (String k : new String[] {"orders", "vib_log", "favorites", "records"}) {
			db.add(k, new JsonArray());
		}
		JsonArray videos = new JsonArray();
		for (JsonObject c : all("course")) {
			for (JsonObject ch : list(c.getAsJsonArray("chapters"))) {
				ch.addProperty("course_id", s(c, "id"));
				chapters.put(s(ch, "id"), ch);
				for (JsonObject v : list(ch.getAsJsonArray("videos"))) {
					v.addProperty("course_id", s(c, "id"));
					v.addProperty("course_name", s(c, "name"));
					videos.add(v);
				}
				if (ch.has("questions")) {
					for (JsonObject q : list(ch.getAsJsonArray("questions"))) {
						q.addProperty("course_id", s(c, "id"));
						normalize(q, n(q, "type"));
						questions.put(s(q, "id"), q);
					}
				}
			}
		}
		db.add("video", videos);
		for (JsonObject p : all("papers")) {
			for (JsonObject g : list(p.getAsJsonArray("question_groups"))) {
				for (JsonObject q : list(g.getAsJsonArray("questions"))) {
					normalize(q, n(g, "type"));
				}
			}
		}
		routes();
		new Shop(this).routes();
		new Exams(this).routes();
	}

	/** Options become [{id, answer}]: ids a, b, c... ; true/false gets 1 正确 / 0 错误; case text none. */
	private static void normalize(JsonObject q, int type) {
		JsonArray opts = new JsonArray();
		if (type == 3) {
			opts.add(obj("id", "1", "answer", "正确"));
			opts.add(obj("id", "0", "answer", "错误"));
		} else if (q.has("options")) {
			JsonArray src = q.getAsJsonArray("options");
			for (int i = 0; i < src.size(); i++) {
				opts.add(obj("id", String.valueOf((char) ('a' + i)), "answer", src.get(i).getAsString()));
			}
		}
		q.add("options", opts);
		q.addProperty("type", type);
		if (!q.has("right_answer")) {
			q.add("right_answer", new JsonArray());
		}
	}

	// ---- HTTP ----

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String host = ex.getRequestHeaders().getFirst("Host");
		String base = host == null ? getBaseUrl() : "http://" + host;
		byte[] in = ex.getRequestBody().readAllBytes();
		int i = path.indexOf("/lmk_hk3b1kskn/");
		if (i >= 0) {
			String out = call(path.substring(i + 15).replaceAll("^/+", ""), new String(in, StandardCharsets.UTF_8));
			send(ex, 200, "application/json;charset=utf-8",
					out.replaceAll("\"/(img|page)/", "\"" + base + "/$1/").getBytes(StandardCharsets.UTF_8));
		} else if (path.endsWith("/uploaderr")) {
			crashReports.add(JsonParser.parseString(new String(in, StandardCharsets.UTF_8)).getAsJsonObject());
			send(ex, 200, "application/json;charset=utf-8", "{\"code\":0,\"msg\":\"\"}".getBytes(StandardCharsets.UTF_8));
		} else if (path.endsWith("/app/updates/info.txt")) {
			String info = "android.version=" + updateVersion + "\nandroid.description=修复了若干问题\nandroid.path="
					+ base + "/app/updates/vivi.apk\n";
			send(ex, 200, "text/plain;charset=utf-8", info.getBytes(StandardCharsets.UTF_8));
		} else if (path.startsWith("/app/updates/")) {
			send(ex, 200, "application/vnd.android.package-archive", "VIVI-APK".getBytes(StandardCharsets.UTF_8));
		} else if (path.startsWith("/img/")) {
			send(ex, 200, "image/png", png(path));
		} else if (path.startsWith("/page/")) {
			send(ex, 200, "text/html;charset=utf-8",
					("<html><body><p>" + path.substring(6) + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
		} else {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().add("Content-Type", type);
		ex.sendResponseHeaders(status, b.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(b);
		}
	}

	/** A small solid-colour PNG, the colour taken from the name. */
	private static byte[] png(String name) throws IOException {
		BufferedImage im = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.45f, 0.85f);
		for (int y = 0; y < 48; y++) {
			for (int x = 0; x < 64; x++) {
				im.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ImageIO.write(im, "png", bos);
		return bos.toByteArray();
	}

	private synchronized String call(String name, String request) {
		JsonObject resp = new JsonObject();
		try {
			Api a = api.get(name);
			if (a == null) {
				throw new Refusal("接口不存在: " + name);
			}
			JsonObject req = request.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(request).getAsJsonObject();
			JsonObject p = req.has("body") && req.get("body").isJsonObject() ? req.getAsJsonObject("body") : req;
			JsonElement body = a.call(p);
			resp.addProperty("code", 0);
			resp.addProperty("msg", "");
			resp.add("body", body == null ? new JsonObject() : body);
		} catch (Refusal r) {
			resp.addProperty("code", 1);
			resp.addProperty("msg", r.getMessage());
		} catch (RuntimeException e) {
			resp.addProperty("code", 2);
			resp.addProperty("msg", "服务器错误: " + e);
		}
		return GSON.toJson(resp);
	}

	void on(String name, Api a) {
		api.put(name, a);
	}

	// ---- helpers ----

	static String s(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		if (e == null || e.isJsonNull()) {
			return "";
		}
		return e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	static int n(JsonObject o, String k) {
		String v = s(o, k).trim();
		try {
			return v.isEmpty() ? 0 : (int) Double.parseDouble(v);
		} catch (NumberFormatException e) {
			throw new Refusal("参数错误: " + k);
		}
	}

	static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			Object v = kv[i + 1];
			o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v
					: v instanceof Number ? new JsonPrimitive((Number) v)
					: v instanceof Boolean ? new JsonPrimitive((Boolean) v) : new JsonPrimitive(String.valueOf(v)));
		}
		return o;
	}

	/** A new object with the given keys of o (those present). */
	static JsonObject pick(JsonObject o, String... keys) {
		JsonObject r = new JsonObject();
		for (String k : keys) {
			if (o.has(k)) {
				r.add(k, o.get(k));
			}
		}
		return r;
	}

	static List<JsonObject> list(JsonArray a) {
		List<JsonObject> r = new ArrayList<>();
		if (a != null) {
			for (JsonElement e : a) {
				r.add(e.getAsJsonObject());
			}
		}
		return r;
	}

	static JsonArray arr(List<? extends JsonElement> l) {
		JsonArray a = new JsonArray();
		l.forEach(a::add);
		return a;
	}

	List<JsonObject> all(String coll) {
		return list(db.getAsJsonArray(coll));
	}

	List<JsonObject> where(String coll, Predicate<JsonObject> f) {
		List<JsonObject> r = new ArrayList<>();
		for (JsonObject o : all(coll)) {
			if (f.test(o)) {
				r.add(o);
			}
		}
		return r;
	}

	/** The item of a kind (collection) by id, or null; goods "-1" is the one named 公共基础课. */
	JsonObject find(String coll, String id) {
		for (JsonObject o : all(coll)) {
			if (s(o, "id").equals(id) || "goods".equals(coll) && "-1".equals(id) && s(o, "name").equals("公共基础课")) {
				return o;
			}
		}
		return null;
	}

	JsonObject need(String coll, String id, String msg) {
		JsonObject o = find(coll, id);
		if (o == null) {
			throw new Refusal(msg);
		}
		return o;
	}

	/** The logged-in user named by uid. */
	JsonObject user(JsonObject p) {
		return need("users", s(p, "uid"), "请先登录");
	}

	/** pageNum (1-based), pageSize -> {contents, total}. */
	static JsonObject page(JsonObject p, List<? extends JsonElement> items) {
		int size = n(p, "pageSize") > 0 ? n(p, "pageSize") : 10;
		int from = Math.min(items.size(), (Math.max(n(p, "pageNum"), 1) - 1) * size);
		return obj("contents", arr(items.subList(from, Math.min(items.size(), from + size))), "total", items.size());
	}

	String nextId() {
		return String.valueOf(++seq);
	}

	static String now() {
		return LocalDateTime.now().format(TIME);
	}

	static String daysLater(int days) {
		return LocalDateTime.now().plusDays(days).format(TIME);
	}

	static <T> List<T> newestFirst(List<T> l) {
		Collections.reverse(l);
		return l;
	}

	// ---- access ----

	/** The user's latest grant of an item (any end date), or null. */
	JsonObject grant(String uid, String kind, String id) {
		JsonObject g = null;
		for (JsonObject o : all("grants")) {
			if (s(o, "uid").equals(uid) && s(o, "kind").equals(kind) && s(o, "id").equals(id)
					&& (g == null || s(o, "end_time").compareTo(s(g, "end_time")) >= 0)) {
				g = o;
			}
		}
		return g;
	}

	boolean valid(String uid, String kind, String id) {
		JsonObject g = grant(uid, kind, id);
		return g != null && s(g, "end_time").compareTo(now()) > 0;
	}

	/** Grants a paid item for a year; a course brings its videos and paper, a major its courses. */
	void give(String uid, String kind, String id, String orderId) {
		JsonObject item = find(kind, id);
		id = s(item, "id");
		db.getAsJsonArray("grants").add(obj("uid", uid, "kind", kind, "id", id, "order_id", orderId,
				"start_time", now(), "end_time", daysLater(365)));
		if (kind.equals("course")) {
			for (JsonObject v : where("video", v -> s(v, "course_id").equals(s(item, "id")))) {
				give(uid, "video", s(v, "id"), orderId);
			}
			if (item.has("papers_id")) {
				give(uid, "papers", s(item, "papers_id"), orderId);
			}
		} else if (kind.equals("specialty") || kind.equals("goods")) {
			for (JsonElement c : item.getAsJsonArray("courses")) {
				give(uid, "course", c.getAsString(), orderId);
			}
		} else if (kind.equals("papers") && Exams.record(this, uid, id, true) == null) {
			db.getAsJsonArray("records").add(obj("id", nextId(), "uid", uid, "papers_id", id, "done", false,
					"create_time", now()));
		}
	}

	/** The price charged for an item, in cents, as SubmitOrderActivity sums it. */
	static int price(String kind, JsonObject o) {
		switch (kind) {
			case "crowdfunding":
				return n(o, s(o, "deposit").isEmpty() ? "price" : "deposit");
			case "live_brodcast":
				return n(o, s(o, "status").equals("wait") || s(o, "status").equals("live") ? "watch_price" : "reminisce_price");
			case "class_room":
				return n(o, "now_price");
			default:
				return n(o, "price");
		}
	}

	// ---- catalogue views ----

	JsonObject video(JsonObject v, String uid) {
		JsonObject r = pick(v, "id", "name", "img", "price", "course_id", "course_name", "duration", "poly_id");
		r.addProperty("is_live", false);
		r.addProperty("can_watch", n(v, "price") == 0 || valid(uid, "video", s(v, "id")));
		return r;
	}

	JsonObject course(JsonObject c) {
		JsonObject r = pick(c, "id", "name", "price", "orriginal_price", "img", "sales", "content", "papers_id", "teacher_name");
		JsonObject paper = find("papers", s(c, "papers_id"));
		if (paper != null) {
			r.addProperty("question_number", Exams.questionNumber(paper));
		}
		return r;
	}

	JsonObject courseDetail(JsonObject p, boolean withUser) {
		JsonObject c = need("course", s(p, "cid"), "课程不存在");
		String uid = withUser ? s(user(p), "id") : "";
		JsonObject r = course(c);
		JsonArray info = new JsonArray();
		for (JsonObject ch : list(c.getAsJsonArray("chapters"))) {
			List<JsonObject> vs = new ArrayList<>();
			list(ch.getAsJsonArray("videos")).forEach(v -> vs.add(video(v, uid)));
			info.add(obj("id", s(ch, "id"), "name", s(ch, "name"), "videos", arr(vs)));
		}
		r.add("chapter_info", info);
		JsonObject rec = withUser ? Exams.record(this, uid, s(c, "papers_id"), false) : null;
		if (rec != null) {
			r.addProperty("user_resource_papers_id", s(rec, "id"));
		}
		return r;
	}

	JsonObject major(JsonObject m, boolean withCourses) {
		JsonObject r = pick(m, "id", "name", "price");
		if (withCourses) {
			List<JsonObject> cs = new ArrayList<>();
			for (JsonElement id : m.getAsJsonArray("courses")) {
				cs.add(course(find("course", id.getAsString())));
			}
			r.add("course_list", arr(cs));
		}
		return r;
	}

	/** A live broadcast, micro class or crowdfunding with the user's purchase state. */
	JsonObject bought(String kind, JsonObject o, String uid) {
		JsonObject r = o.deepCopy();
		JsonObject g = grant(uid, kind, s(o, "id"));
		r.addProperty("purchased", g != null ? "Y" : "N");
		r.addProperty("is_enable", g != null ? "1" : "0");
		if (g != null) {
			r.addProperty("create_time", s(g, "start_time"));
			r.addProperty("end_time", s(g, "end_time"));
		}
		return r;
	}

	private JsonObject boughtList(JsonObject p, String kind, boolean mine) {
		String uid = mine ? s(user(p), "id") : s(p, "uid");
		List<JsonObject> r = new ArrayList<>();
		for (JsonObject o : all(kind)) {
			if (!mine || grant(uid, kind, s(o, "id")) != null) {
				r.add(bought(kind, o, uid));
			}
		}
		return page(p, r);
	}

	/** Refused unless the user holds the item and the access has not ended. */
	private JsonObject exceed(JsonObject p, String kind, String id) {
		JsonObject g = grant(s(user(p), "id"), kind, id);
		if (g == null) {
			throw new Refusal("您还未购买该课程");
		}
		if (s(g, "end_time").compareTo(now()) <= 0) {
			throw new Refusal("观看期限已于" + s(g, "end_time") + "到期");
		}
		return obj("code", 0, "end_time", s(g, "end_time"));
	}

	private void routes() {
		on("Carousel/index", p -> page(p, all("ads")));
		on("News/index", p -> {
			List<JsonObject> r = new ArrayList<>();
			for (JsonObject o : where("news", o -> s(p, "category_id").isEmpty() || s(o, "category_id").equals(s(p, "category_id")))) {
				r.add(obj("id", s(o, "id"), "title", s(o, "title"), "url", "/page/news" + s(o, "id") + ".html"));
			}
			return page(p, r);
		});
		on("Teacher/index", p -> page(p, all("teachers")));
		on("Course/index", p -> {
			String best = s(p, "is_best_selling"), free = s(p, "is_free");
			List<JsonObject> r = new ArrayList<>();
			for (JsonObject c : all("course")) {
				int price = n(c, "price");
				if ((!best.equals("1") || n(c, "best") == 1) && (!free.equals("1") || price == 0)
						&& (!free.equals("-1") || price > 0)) {
					r.add(course(c));
				}
			}
			return page(p, r);
		});
		on("Course/view", p -> courseDetail(p, false));
		on("Course/superView", p -> courseDetail(p, true));
		on("Video/index", p -> {
			List<JsonObject> r = new ArrayList<>();
			for (JsonObject v : all("video")) {
				if ((!s(p, "is_hot").equals("1") || n(v, "hot") == 1) && (!s(p, "is_good").equals("1") || n(v, "good") == 1)
						&& s(v, "name").contains(s(p, "keyword").trim())) {
					r.add(video(v, s(p, "uid")));
				}
			}
			return page(p, r);
		});
		on("Video/view", p -> video(need("video", s(p, "video_id"), "视频不存在"), s(p, "uid")));
		on("Video/myVideoList", p -> {
			String uid = s(user(p), "id");
			List<JsonObject> r = new ArrayList<>();
			for (JsonObject g : where("grants", g -> s(g, "uid").equals(uid) && s(g, "kind").equals("video"))) {
				JsonObject v = find("video", s(g, "id"));
				JsonObject c = find("course", s(v, "course_id"));
				r.add(obj("id", s(g, "order_id"), "video_id", s(v, "id"), "start_time", s(g, "start_time"),
						"actual_close_time", s(g, "end_time"), "now_position", "0", "name", s(v, "name"),
						"img_1", s(v, "img"), "teacher_name", s(c, "teacher_name"), "qq", s(c, "qq")));
			}
			return page(p, newestFirst(r));
		});
		for (String kind : new String[] {"specialty", "goods"}) {
			String prefix = kind.equals("goods") ? "Goods/" : "Specialty/";
			on(prefix + "index", p -> {
				List<JsonObject> r = new ArrayList<>();
				all(kind).forEach(m -> r.add(major(m, false)));
				return page(p, r);
			});
			on(prefix + "view", p -> major(need(kind, s(p, kind + "_id"), "专业不存在"), true));
		}
		on("live_brodcast/index", p -> boughtList(p, "live_brodcast", false));
		on("live_brodcast/my_live_brodcast", p -> boughtList(p, "live_brodcast", true));
		on("live_brodcast/view", p -> bought("live_brodcast", need("live_brodcast", s(p, "id"), "直播不存在"), s(p, "uid")));
		on("live_brodcast/is_exceed_date", p -> exceed(p, "live_brodcast", s(p, "live_brodcast_id")));
		on("class_room/index", p -> boughtList(p, "class_room", false));
		on("class_room/my_class_room", p -> boughtList(p, "class_room", true));
		on("class_room/is_exceed_date", p -> exceed(p, "class_room", s(p, "id")));
		on("crowdfunding/index", p -> boughtList(p, "crowdfunding", false));
		on("crowdfunding/my_crowdfunding", p -> boughtList(p, "crowdfunding", true));
	}
}
