/*
 * Part of ViviServer, the small working replacement of the app's backend, which can't be had.
 * Users, orders paid from the balance, the balance log (vib_log) and the billing stand-in
 * (recharge/create answers unpaid unless a test called ViviServer.setBillingPaid(true)).
 */
package com.talrotix.vivi.server;

import static com.talrotix.vivi.server.ViviServer.n;
import static com.talrotix.vivi.server.ViviServer.obj;
import static com.talrotix.vivi.server.ViviServer.page;
import static com.talrotix.vivi.server.ViviServer.s;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class Shop {
	private static final String[] KINDS = {"specialty", "goods", "course", "video", "papers", "crowdfunding",
		"live_brodcast", "class_room", "package"};

	private final ViviServer sv;

	Shop(ViviServer sv) {
		this.sv = sv;
	}

	static JsonObject userView(JsonObject u) {
		return ViviServer.pick(u, "id", "real_name", "img", "vib");
	}

	/** Moves the balance and writes a ChargeRecord; type 1 recharge, 2 payment. */
	private void charge(JsonObject u, int vib, String orderId) {
		int old = n(u, "vib");
		u.addProperty("vib", old + vib);
		boolean in = vib > 0 || orderId.isEmpty();
		sv.db.getAsJsonArray("vib_log").add(obj("id", sv.nextId(), "uid", s(u, "id"), "type", in ? "1" : "2",
				"type_name", in ? "充值" : "订单支付", "order_id", orderId, "old_balance", old, "vib", vib,
				"new_balance", old + vib, "create_time", ViviServer.now()));
	}

	private JsonObject order(JsonObject p, JsonObject u) {
		JsonObject o = sv.find("orders", s(p, "order_id"));
		if (o == null || !s(o, "uid").equals(s(u, "id"))) {
			throw new ViviServer.Refusal("订单不存在");
		}
		return o;
	}

	void routes() {
		sv.on("User/login", p -> {
			if (s(p, "account").isEmpty() || s(p, "password").isEmpty()) {
				throw new ViviServer.Refusal("请输入账号和密码");
			}
			for (JsonObject u : sv.all("users")) {
				if (s(u, "account").equals(s(p, "account")) && s(u, "password").equals(s(p, "password"))) {
					return userView(u);
				}
			}
			throw new ViviServer.Refusal("账号或密码错误");
		});
		sv.on("User/view", p -> userView(sv.user(p)));
		sv.on("User/changePwd", p -> {
			JsonObject u = sv.user(p);
			if (!s(u, "password").equals(s(p, "old_password"))) {
				throw new ViviServer.Refusal("原密码错误");
			}
			if (s(p, "new_password").trim().isEmpty()) {
				throw new ViviServer.Refusal("新密码不能为空");
			}
			u.addProperty("password", s(p, "new_password"));
			return null;
		});
		sv.on("User/update", p -> {
			JsonObject u = sv.user(p);
			if (s(p, "real_name").trim().isEmpty()) {
				throw new ViviServer.Refusal("姓名不能为空");
			}
			u.addProperty("real_name", s(p, "real_name").trim());
			return userView(u);
		});
		sv.on("vib_log/index", p -> {
			String uid = s(sv.user(p), "id");
			return page(p, ViviServer.newestFirst(sv.where("vib_log", r -> s(r, "uid").equals(uid))));
		});
		sv.on("recharge/create", p -> {
			JsonObject u = sv.user(p);
			if (n(p, "amount") <= 0) {
				throw new ViviServer.Refusal("充值金额无效");
			}
			if (!ViviServer.isBillingPaid()) {
				throw new ViviServer.Refusal("支付未完成，余额未变");
			}
			charge(u, n(p, "amount"), "");
			return userView(u);
		});
		sv.on("Orders/step1", p -> {
			JsonObject u = sv.user(p);
			JsonElement e = p.get("order");
			JsonObject want = e == null ? new JsonObject()
					: e.isJsonPrimitive() ? JsonParser.parseString(e.getAsString()).getAsJsonObject() : e.getAsJsonObject();
			JsonObject items = new JsonObject();
			int total = 0;
			for (Map.Entry<String, JsonElement> k : want.entrySet()) {
				if (!List.of(KINDS).contains(k.getKey())) {
					throw new ViviServer.Refusal("不支持的商品类型: " + k.getKey());
				}
				JsonArray ids = new JsonArray();
				for (JsonElement id : k.getValue().isJsonArray() ? k.getValue().getAsJsonArray() : List.of(k.getValue())) {
					JsonObject item = sv.need(k.getKey(), id.getAsString(), "商品不存在或已下架");
					total += ViviServer.price(k.getKey(), item);
					ids.add(s(item, "id"));
				}
				if (ids.size() > 0) {
					items.add(k.getKey(), ids);
				}
			}
			if (items.size() == 0) {
				throw new ViviServer.Refusal("请选择要购买的商品");
			}
			String id = sv.nextId();
			sv.db.getAsJsonArray("orders").add(obj("id", id, "uid", s(u, "id"), "create_time", ViviServer.now(),
					"status", 0, "price", total, "items", items));
			return obj("order_id", id, "total_price", total, "user_vib", n(u, "vib"));
		});
		sv.on("Orders/step2", p -> {
			JsonObject u = sv.user(p);
			JsonObject o = order(p, u);
			int price = n(o, "price");
			if (n(o, "status") == 1) {
				throw new ViviServer.Refusal("订单已支付");
			}
			if (!s(u, "password").equals(s(p, "password"))) {
				throw new ViviServer.Refusal("密码错误");
			}
			if (n(p, "total_price") != price) {
				throw new ViviServer.Refusal("订单金额不符，请重新提交订单");
			}
			if (n(u, "vib") < price) {
				throw new ViviServer.Refusal("余额不足，请先充值");
			}
			charge(u, -price, s(o, "id"));
			o.addProperty("status", 1);
			for (Map.Entry<String, JsonElement> k : o.getAsJsonObject("items").entrySet()) {
				for (JsonElement id : k.getValue().getAsJsonArray()) {
					sv.give(s(u, "id"), k.getKey(), id.getAsString(), s(o, "id"));
				}
			}
			return obj("order_id", s(o, "id"), "user_vib", n(u, "vib"));
		});
		sv.on("Orders/index", p -> {
			String uid = s(sv.user(p), "id");
			List<JsonObject> r = new ArrayList<>();
			for (JsonObject o : sv.where("orders", o -> s(o, "uid").equals(uid))) {
				r.add(ViviServer.pick(o, "id", "create_time", "status", "price"));
			}
			return page(p, ViviServer.newestFirst(r));
		});
		sv.on("Orders/view", p -> {
			JsonObject u = sv.user(p);
			JsonObject o = order(p, u);
			JsonObject r = ViviServer.pick(o, "id", "create_time", "status", "price");
			JsonObject content = new JsonObject();
			for (Map.Entry<String, JsonElement> k : o.getAsJsonObject("items").entrySet()) {
				JsonArray views = new JsonArray();
				for (JsonElement id : k.getValue().getAsJsonArray()) {
					views.add(view(k.getKey(), sv.find(k.getKey(), id.getAsString()), s(u, "id")));
				}
				content.add(k.getKey(), views);
			}
			r.add("content", content);
			return r;
		});
	}

	/** An order line as ShopCarUtil.parseOrder reads it for its kind. */
	private JsonObject view(String kind, JsonObject item, String uid) {
		switch (kind) {
			case "specialty":
			case "goods":
				return sv.major(item, false);
			case "course":
				return sv.course(item);
			case "video":
				return sv.video(item, uid);
			case "papers":
				return Exams.paper(item);
			default:
				return sv.bought(kind, item, uid);
		}
	}
}
