/*
 * Part of the stand-in backend (see StandInServer): the URLs of Discovery: parties, courses, sign-up, teachers, horoscope.
 * Seed data in party.json. A sign-up is the relation "party" or "course" from the user to the item's id, a booking
 * the relation "teacher" to the teacher's id. goto_pay_amt carries no token, so a WeChat order is kept by title and
 * amount; a sign-up to an item priced in money takes one such order.
 */
package com.pridavio.rrhl.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

final class PartyApi {
	private static final String[] KINDS = {"", "party", "course"};
	private static final String STEMS = "甲乙丙丁戊己庚辛壬癸", BRANCHES = "子丑寅卯辰巳午未申酉戌亥",
			ANIMALS = "鼠牛虎兔龙蛇马羊猴鸡狗猪", STEM_ELEMENTS = "木木火火土土金金水水", BRANCH_ELEMENTS = "水土木木土火火土金金土水";

	private final Store store;
	private final JsonObject seed = Store.load("party.json").getAsJsonObject();
	/** WeChat orders placed and not used yet: title and amount */
	private final List<String> orders = new ArrayList<String>();

	private PartyApi(Store store) {
		this.store = store;
		for (int type = 1; type <= 2; type++) {
			for (JsonElement item : items(type)) {
				if (item.getAsJsonObject().has("signed")) {
					for (JsonElement uid : item.getAsJsonObject().getAsJsonArray("signed")) {
						store.addRelation(KINDS[type], uid.getAsInt(), item.getAsJsonObject().get("id").getAsInt());
					}
				}
			}
		}
	}

	static void register(StandInServer server) {
		PartyApi api = new PartyApi(server.store);
		server.on("/App/Party/party_list", request -> Replies.ok(api.list(1, server.user(request))));
		server.on("/App/Party/course_list_android", request -> api.courses(server.user(request)));
		server.on("/App/Party/sign_up", request -> api.signUp(server.user(request), request));
		server.on("/App/PayWx/goto_pay_amt", api::gotoPayAmt);
		server.on("/App/Party/consulting_detail", request -> Replies.ok(api.consulting(request.integer("teacher_id", 0))));
		server.on("/App/Party/sign_up_teacher", request -> api.bookTeacher(server.user(request), request));
		server.on("/App/Party/detail_xiong", request -> Replies.ok(api.teacher(api.seed.get("horo_teacher").getAsInt())));
		server.on("/App/Sys/pub_horo", request -> api.horoscope(server.user(request)));
	}

	private JsonArray items(int type) {
		return seed.getAsJsonArray(type == 1 ? "parties" : "courses");
	}

	private JsonObject find(JsonArray list, int id) {
		for (JsonElement item : list) {
			if (item.getAsJsonObject().get("id").getAsInt() == id) {
				return item.getAsJsonObject();
			}
		}
		return null;
	}

	private int signedCount(int type, int id) {
		int count = 0;
		for (JsonObject relation : store.relations) {
			count += relation.get("kind").getAsString().equals(KINDS[type]) && relation.get("uid_dst").getAsInt() == id ? 1 : 0;
		}
		return count;
	}

	private boolean ended(JsonObject item) {
		return item.get("ex_sg_end").getAsString().compareTo(Store.now()) < 0;
	}

	private boolean full(int type, JsonObject item) {
		int quota = item.get("quota").getAsInt();
		return quota > 0 && signedCount(type, item.get("id").getAsInt()) >= quota;
	}

	/** An item as the app reads it (Party, Course), with its state now and for the user, if the request names one. */
	private JsonObject shown(int type, JsonObject item, JsonObject user) {
		JsonObject shown = item.deepCopy();
		shown.remove("quota");
		shown.remove("signed");
		shown.addProperty("istimeout", ended(item) ? 1 : 0);
		shown.addProperty("isfull", full(type, item) ? 1 : 0);
		shown.addProperty("issigned", user != null && store.relation(KINDS[type], user.get("id").getAsInt(),
				item.get("id").getAsInt()) != null ? 1 : 0);
		return shown;
	}

	private JsonArray list(int type, JsonObject user) {
		JsonArray list = new JsonArray();
		for (JsonElement item : items(type)) {
			list.add(shown(type, item.getAsJsonObject(), user));
		}
		return list;
	}

	private JsonObject teacher(int id) {
		JsonObject teacher = find(seed.getAsJsonArray("teachers"), id).deepCopy();
		teacher.remove("consulting");
		return teacher;
	}

	/** list1: the header pages, a course and a teacher each; list2: all the courses. */
	private JsonObject courses(JsonObject user) {
		JsonArray headers = new JsonArray();
		for (JsonElement element : seed.getAsJsonArray("headers")) {
			JsonObject header = new JsonObject();
			header.add("course", shown(2, find(items(2), element.getAsJsonObject().get("course").getAsInt()), user));
			header.add("teacher", teacher(element.getAsJsonObject().get("teacher").getAsInt()));
			headers.add(header);
		}
		JsonObject data = new JsonObject();
		data.add("list1", headers);
		data.add("list2", list(2, user));
		return Replies.ok(data);
	}

	private Object signUp(JsonObject user, StandInServer.Request request) {
		int type = request.integer("type", 0);
		JsonObject item = type == 1 || type == 2 ? find(items(type), request.integer("yw_id", 0)) : null;
		if (user == null) {
			return Replies.notLoggedIn();
		} else if (item == null) {
			return Replies.error("800004", "活动不存在");
		}
		int uid = user.get("id").getAsInt(), id = item.get("id").getAsInt();
		int gold = item.get("price").getAsInt(), rmb = item.get("rmb").getAsInt();
		String order = item.get("title").getAsString() + "|" + rmb;
		if (store.relation(KINDS[type], uid, id) != null) {
			return Replies.error("800002", "您已经报过名了!");
		} else if (ended(item)) {
			return Replies.error("800003", "报名已经结束!");
		} else if (full(type, item)) {
			return Replies.error("800005", "名额已报满!");
		} else if (rmb > 0 && !orders.remove(order)) {
			return Replies.error("800006", "请先支付报名费");
		} else if (gold > 0 && !store.spend(uid, gold, "报名：" + item.get("title").getAsString())) {
			return Replies.error("800001", "金币不足");
		}
		store.addRelation(KINDS[type], uid, id);
		return Replies.ok(null);
	}

	/** A WeChat order for an amount in yuan: what the pay SDK needs, and the order's count, price and amount. */
	private Object gotoPayAmt(StandInServer.Request request) {
		int amount = request.integer("amt", 0);
		if (amount <= 0) {
			return Replies.error("900001", "金额不正确");
		}
		orders.add(request.string("title") + "|" + amount);
		String prepay = UUID.randomUUID().toString().replace("-", "");
		JsonObject param = new JsonObject();
		param.addProperty("appid", "wx-stand-in");
		param.addProperty("partnerid", "1000000001");
		param.addProperty("prepayid", prepay);
		param.addProperty("package_ex", "Sign=WXPay");
		param.addProperty("noncestr", prepay.substring(0, 16));
		param.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		// The sign is cut from the random prepay id, not computed over the other fields with a
		// merchant key as WeChat Pay requires of an app payment request, and appid and partnerid
		// above are fixed values.
		param.addProperty("sign", prepay.substring(16).toUpperCase());
		JsonObject info = new JsonObject();
		info.addProperty("count", "1");
		info.addProperty("price", String.valueOf(amount));
		info.addProperty("amount", String.valueOf(amount));
		JsonObject data = new JsonObject();
		data.add("req_param", param);
		data.add("req_info", info);
		return Replies.ok(data);
	}

	/** The teacher's consulting prices (YuYueMoneyInfo), none chosen. */
	private JsonArray consulting(int teacherId) {
		JsonObject teacher = find(seed.getAsJsonArray("teachers"), teacherId);
		JsonArray list = new JsonArray();
		for (JsonElement element : teacher == null ? new JsonArray() : teacher.getAsJsonArray("consulting")) {
			JsonObject option = element.getAsJsonObject().deepCopy();
			option.addProperty("teacher_id", teacherId);
			option.addProperty("isselect", false);
			list.add(option);
		}
		return list;
	}

	/** Books the teacher: consulting_id is the chosen price's order_no, paid in gold; a teacher without prices is free. */
	private Object bookTeacher(JsonObject user, StandInServer.Request request) {
		int teacherId = request.integer("teacher_id", 0), orderNo = request.integer("consulting_id", 0);
		JsonArray options = consulting(teacherId);
		JsonObject chosen = null;
		for (JsonElement option : options) {
			chosen = option.getAsJsonObject().get("order_no").getAsInt() == orderNo ? option.getAsJsonObject() : chosen;
		}
		if (user == null) {
			return Replies.notLoggedIn();
		} else if (find(seed.getAsJsonArray("teachers"), teacherId) == null) {
			return Replies.error("800007", "导师不存在");
		} else if (chosen == null && options.size() > 0) {
			return Replies.error("800008", "请选择咨询项目");
		} else if (request.string("name") == null || request.string("name").isEmpty()
				|| request.string("mobile") == null || request.string("mobile").isEmpty()) {
			return Replies.error("800009", "请填写姓名和联系电话");
		} else if (chosen != null && !store.spend(user.get("id").getAsInt(), chosen.get("price").getAsInt(),
				"预约咨询：" + chosen.get("desc").getAsString())) {
			return Replies.error("800001", "金币不足");
		}
		store.addRelation("teacher", user.get("id").getAsInt(), teacherId).addProperty("consulting",
				chosen == null ? "" : chosen.get("desc").getAsString() + "，" + request.string("name") + " " + request.string("mobile"));
		return Replies.ok(null);
	}

	/** The five-elements page from the user's birthday and birth time: the year's stem and the hour's branch. */
	private Object horoscope(JsonObject user) {
		if (user == null) {
			return Replies.notLoggedIn();
		}
		String birthday = user.has("birthday") ? user.get("birthday").getAsString() : "";
		String birthtime = user.has("birthtime") ? user.get("birthtime").getAsString() : "";
		if (!birthday.matches("\\d{4}-.*") || !birthtime.matches("\\d{1,2}:.*")) {
			return Replies.error("800010", "请先设置出生日期及出生时间");
		}
		int year = Integer.parseInt(birthday.substring(0, 4)), stem = (year - 4) % 10, animal = (year - 4) % 12;
		int hour = (Integer.parseInt(birthtime.split(":")[0]) + 1) / 2 % 12;
		String yearElement = STEM_ELEMENTS.substring(stem, stem + 1), hourElement = BRANCH_ELEMENTS.substring(hour, hour + 1);
		JsonObject texts = seed.getAsJsonObject("elements");
		String html = "<h3>" + (user.has("nick_name") ? user.get("nick_name").getAsString() : "") + "的五行运程</h3><p>出生：" + birthday + " " + birthtime
				+ "，" + STEMS.charAt(stem) + BRANCHES.charAt(animal) + "年（属" + ANIMALS.charAt(animal) + "），"
				+ BRANCHES.charAt(hour) + "时</p><p>年柱五行：" + yearElement + "。" + texts.get(yearElement).getAsString()
				+ "</p><p>时柱五行：" + hourElement + "。" + texts.get(hourElement).getAsString() + "</p>";
		JsonObject reply = Replies.ok(null);
		reply.addProperty("data", html);
		return reply;
	}
}
