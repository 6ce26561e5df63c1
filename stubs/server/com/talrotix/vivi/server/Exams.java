/*
 * Part of ViviServer, the small working replacement of the app's backend, which can't be had.
 * Papers (taking, scoring, transcripts), favourite questions and free practice (self_test).
 * A user's paper record (user_resource_papers_id) is made when an order grants the paper.
 */
package com.talrotix.vivi.server;

import static com.talrotix.vivi.server.ViviServer.list;
import static com.talrotix.vivi.server.ViviServer.n;
import static com.talrotix.vivi.server.ViviServer.obj;
import static com.talrotix.vivi.server.ViviServer.page;
import static com.talrotix.vivi.server.ViviServer.s;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Exams {
	private static final String[] TYPES = {"", "单选题", "多选题", "判断题", "案例分析题"};

	private final ViviServer sv;

	Exams(ViviServer sv) {
		this.sv = sv;
	}

	/** Questions to answer: a case text (no options) is not counted. */
	static int questionNumber(JsonObject paper) {
		int c = 0;
		for (JsonObject g : list(paper.getAsJsonArray("question_groups"))) {
			for (JsonObject q : list(g.getAsJsonArray("questions"))) {
				c += q.getAsJsonArray("options").size() > 0 ? 1 : 0;
			}
		}
		return c;
	}

	static JsonObject paper(JsonObject p) {
		JsonObject r = ViviServer.pick(p, "id", "name", "price", "type_name", "specialty_id");
		r.addProperty("question_number", questionNumber(p));
		return r;
	}

	/** The user's latest record of a paper (only unfinished ones if asked), or null. */
	static JsonObject record(ViviServer sv, String uid, String paperId, boolean unfinished) {
		JsonObject r = null;
		for (JsonObject o : sv.all("records")) {
			if (s(o, "uid").equals(uid) && s(o, "papers_id").equals(paperId) && !(unfinished && o.get("done").getAsBoolean())) {
				r = o;
			}
		}
		return r;
	}

	private boolean canTake(JsonObject rec) {
		return !rec.get("done").getAsBoolean() && sv.valid(s(rec, "uid"), "papers", s(rec, "papers_id"));
	}

	private JsonObject exam(JsonObject rec) {
		JsonObject r = paper(sv.find("papers", s(rec, "papers_id")));
		r.addProperty("user_resource_papers_id", s(rec, "id"));
		r.addProperty("can_take", canTake(rec));
		if (rec.get("done").getAsBoolean()) {
			r.addProperty("user_score", s(rec, "score"));
		}
		return r;
	}

	private JsonObject myRecord(JsonObject p) {
		JsonObject rec = sv.find("records", s(p, "user_resource_papers_id"));
		if (rec == null || !s(rec, "uid").equals(s(sv.user(p), "id"))) {
			throw new ViviServer.Refusal("试卷不存在");
		}
		return rec;
	}

	private static Number num(double d) {
		return d == Math.rint(d) ? (Number) (long) d : (Number) d;
	}

	private static double score(JsonObject q, JsonObject g) {
		return (q.has("score") ? q : g).get("score").getAsDouble();
	}

	private String favoriteId(String uid, String questionId) {
		for (JsonObject f : sv.all("favorites")) {
			if (s(f, "uid").equals(uid) && s(f, "question_id").equals(questionId)) {
				return s(f, "id");
			}
		}
		return "";
	}

	/** Question groups as the app reads them, with the user's choices and favourite ids. */
	private JsonArray groups(List<JsonObject> groups, JsonObject choices, String uid) {
		JsonArray out = new JsonArray();
		int serial = 0;
		for (JsonObject g : groups) {
			JsonArray qs = new JsonArray();
			int number = 0;
			for (JsonObject q : list(g.getAsJsonArray("questions"))) {
				boolean text = q.getAsJsonArray("options").size() == 0;
				number += text ? 0 : 1;
				String id = s(q, "id");
				qs.add(obj("id", id, "serial", text ? serial + 1 : ++serial, "score", num(text ? 0 : score(q, g)),
						"question", s(q, "question"), "options", q.get("options"), "right_answer", q.get("right_answer"),
						"user_choice", choices.has(id) ? choices.get(id) : new JsonArray(), "remark", s(q, "remark"),
						"polyv_id", s(q, "polyv_id"), "collection_id", favoriteId(uid, id)));
			}
			out.add(obj("name", s(g, "name"), "number", number, "score", num(score(g, g)), "type", n(g, "type"), "questions", qs));
		}
		return out;
	}

	/** A practice exam: one group of the given type, no scores. */
	private JsonObject practice(String id, String name, int type, List<JsonObject> qs, String uid) {
		if (qs.isEmpty()) {
			throw new ViviServer.Refusal("暂无此类试题");
		}
		JsonObject g = obj("name", TYPES[type], "type", type, "score", 0, "questions", ViviServer.arr(qs));
		JsonArray groups = groups(List.of(g), new JsonObject(), uid);
		return obj("id", id, "name", name, "question_number", groups.get(0).getAsJsonObject().get("number"), "can_take", true,
				"question_groups", groups);
	}

	/** Every object with "id" and "user_choice" in the content, whatever its nesting. */
	private static void collect(JsonElement e, JsonObject out) {
		if (e.isJsonArray()) {
			e.getAsJsonArray().forEach(x -> collect(x, out));
		} else if (e.isJsonObject()) {
			JsonObject o = e.getAsJsonObject();
			if (o.has("id") && o.has("user_choice")) {
				JsonElement c = o.get("user_choice");
				if (c.isJsonPrimitive() && c.getAsString().trim().startsWith("[")) {
					c = JsonParser.parseString(c.getAsString());
				}
				out.add(s(o, "id"), c.isJsonArray() ? c : new JsonArray());
			}
			for (Map.Entry<String, JsonElement> k : o.entrySet()) {
				collect(k.getValue(), out);
			}
		}
	}

	private static Set<String> set(JsonElement a) {
		Set<String> r = new HashSet<>();
		if (a != null && a.isJsonArray()) {
			a.getAsJsonArray().forEach(x -> r.add(x.getAsString()));
		}
		return r;
	}

	void routes() {
		sv.on("Papers/view", p -> paper(sv.need("papers", s(p, "papers_id"), "试卷不存在")));
		sv.on("Papers/index", p -> {
			String uid = s(p, "uid");
			List<JsonObject> r = new ArrayList<>();
			for (JsonObject pp : sv.where("papers", o -> s(p, "specialty_id").isEmpty() || s(o, "specialty_id").equals(s(p, "specialty_id")))) {
				JsonObject rec = record(sv, uid, s(pp, "id"), false);
				r.add(rec != null ? exam(rec) : paper(pp));
				if (rec == null) {
					r.get(r.size() - 1).addProperty("can_take", false);
				}
			}
			return page(p, r);
		});
		sv.on("Papers/myPapersList", p -> {
			String uid = s(sv.user(p), "id");
			List<JsonObject> r = new ArrayList<>();
			sv.where("records", o -> s(o, "uid").equals(uid)).forEach(o -> r.add(exam(o)));
			return page(p, ViviServer.newestFirst(r));
		});
		sv.on("Papers/startExam", p -> {
			JsonObject rec = myRecord(p);
			JsonObject r = exam(rec);
			JsonObject choices = rec.has("choices") ? rec.getAsJsonObject("choices") : new JsonObject();
			r.add("question_groups", groups(list(sv.find("papers", s(rec, "papers_id")).getAsJsonArray("question_groups")),
					choices, s(rec, "uid")));
			return r;
		});
		sv.on("Papers/completeExam", p -> {
			JsonObject rec = myRecord(p);
			if (!canTake(rec)) {
				throw new ViviServer.Refusal(rec.get("done").getAsBoolean() ? "该试卷已交卷，不能重复考试" : "您还未购买该试卷或已过期");
			}
			JsonElement c = p.get("content");
			if (c == null) {
				throw new ViviServer.Refusal("答卷内容为空");
			}
			JsonObject choices = new JsonObject();
			collect(c.isJsonPrimitive() ? JsonParser.parseString(c.getAsString()) : c, choices);
			double total = 0;
			for (JsonObject g : list(sv.find("papers", s(rec, "papers_id")).getAsJsonArray("question_groups"))) {
				for (JsonObject q : list(g.getAsJsonArray("questions"))) {
					Set<String> right = set(q.get("right_answer"));
					if (!right.isEmpty() && right.equals(set(choices.get(s(q, "id"))))) {
						total += score(q, g);
					}
				}
			}
			String score = BigDecimal.valueOf(total).stripTrailingZeros().toPlainString();
			rec.addProperty("done", true);
			rec.addProperty("score", score);
			rec.add("choices", choices);
			return obj("total_score", score, "user_resource_papers_id", s(rec, "id"));
		});

		sv.on("question_favorites/create", p -> {
			String uid = s(sv.user(p), "id"), qid = s(p, "question_id");
			if (!sv.questions.containsKey(qid)) {
				throw new ViviServer.Refusal("试题不存在");
			}
			String id = favoriteId(uid, qid);
			if (id.isEmpty()) {
				id = sv.nextId();
				sv.db.getAsJsonArray("favorites").add(obj("id", id, "uid", uid, "question_id", qid, "create_time", ViviServer.now()));
			}
			return obj("id", id);
		});
		sv.on("question_favorites/remove", p -> {
			JsonObject f = sv.find("favorites", s(p, "id"));
			if (f == null || !s(f, "uid").equals(s(sv.user(p), "id"))) {
				throw new ViviServer.Refusal("收藏不存在");
			}
			sv.db.getAsJsonArray("favorites").remove(f);
			return null;
		});
		sv.on("question_favorites/index", p -> {
			String uid = s(sv.user(p), "id");
			JsonArray out = new JsonArray();
			for (JsonObject sp : sv.all("specialty")) {
				JsonArray inner = new JsonArray();
				for (int t = 1; t <= 4; t++) {
					JsonArray courses = new JsonArray();
					int num = 0;
					for (JsonElement cid : sp.getAsJsonArray("courses")) {
						int c = favorites(uid, cid.getAsString(), t).size();
						num += c;
						if (c > 0) {
							courses.add(obj("course_id", cid.getAsString(), "course_name",
									s(sv.find("course", cid.getAsString()), "name"), "question_num", c));
						}
					}
					inner.add(obj("num", num, "title", s(sp, "name") + " " + TYPES[t], "specialty_id", s(sp, "id"),
							"question_type_id", t, "course_list", courses));
				}
				out.add(inner);
			}
			return obj("list", out);
		});
		sv.on("question_favorites/start", p -> {
			String uid = s(sv.user(p), "id");
			int t = n(p, "question_type_id");
			return practice("", "我的收藏", t >= 1 && t <= 4 ? t : 1, favorites(uid, s(p, "course_id"), t), uid);
		});

		sv.on("self_test/get_specialty_list", p -> {
			List<JsonObject> r = new ArrayList<>();
			sv.all("specialty").forEach(o -> r.add(ViviServer.pick(o, "id", "name")));
			return page(p, r);
		});
		sv.on("self_test/get_course_list", p -> {
			JsonObject m = sv.find("specialty", s(p, "specialty_id"));
			m = m != null ? m : sv.need("goods", s(p, "specialty_id"), "专业不存在");
			List<JsonObject> r = new ArrayList<>();
			m.getAsJsonArray("courses").forEach(c -> r.add(ViviServer.pick(sv.find("course", c.getAsString()), "id", "name")));
			return page(p, r);
		});
		sv.on("self_test/get_chapter_list", p -> {
			List<JsonObject> r = new ArrayList<>();
			list(sv.need("course", s(p, "course_id"), "课程不存在").getAsJsonArray("chapters"))
					.forEach(c -> r.add(ViviServer.pick(c, "id", "name")));
			return page(p, r);
		});
		sv.on("self_test/create_self_test", p -> {
			String uid = s(sv.user(p), "id");
			JsonObject ch = sv.chapters.get(s(p, "chapter_id"));
			int t = n(p, "type_id"), max = n(p, "selected_question_num") > 0 ? n(p, "selected_question_num") : 5;
			if (ch == null || t < 1 || t > 4) {
				throw new ViviServer.Refusal("请选择章节和试题类型");
			}
			List<JsonObject> qs = new ArrayList<>();
			for (JsonObject q : list(ch.getAsJsonArray("questions"))) {
				if (n(q, "type") == t && qs.size() < max) {
					qs.add(q);
				}
			}
			return practice(s(ch, "id"), "免费练习", t, qs, uid);
		});
	}

	/** The user's favourite questions of a course and type, oldest first. */
	private List<JsonObject> favorites(String uid, String courseId, int type) {
		List<JsonObject> r = new ArrayList<>();
		for (JsonObject f : sv.all("favorites")) {
			JsonObject q = sv.questions.get(s(f, "question_id"));
			if (s(f, "uid").equals(uid) && s(q, "course_id").equals(courseId) && n(q, "type") == type) {
				r.add(q);
			}
		}
		return r;
	}
}
