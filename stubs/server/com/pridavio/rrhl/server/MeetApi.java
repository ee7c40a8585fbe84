/*
 * Part of the stand-in backend (see StandInServer): the URLs of Meet tab, member search and filter, and the
 * daily log-in gold and locked check that the Meet tab asks for. Seed data: meet.json (the brokers' comments
 * on their members, the greeting text).
 */
package com.pridavio.rrhl.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

final class MeetApi {
	private static final int PAGE_SIZE = 10;
	private static final String GIFT_NOTE = "每日登录赠送";

	private final Store store;
	private final JsonObject seed = Store.load("meet.json").getAsJsonObject();
	private final List<String> edu = new ArrayList<String>();

	private MeetApi(StandInServer server) {
		this.store = server.store;
		for (JsonElement level : store.seed("D_OPT_SET").getAsJsonObject().getAsJsonArray("edu")) {
			edu.add(level.getAsString());
		}
	}

	static void register(StandInServer server) {
		MeetApi api = new MeetApi(server);
		server.onUser("/App/Meet/meet_list", api::meetList);
		server.onUser("/App/Meet/today_star", (me, request) -> api.members(me, user -> text(user, "isvip").equals("1")));
		server.onUser("/App/Meet/meet_advises", api::advises);
		server.onUser("/App/Meet/meet_advises_msg", api::greet);
		server.onUser("/App/Meet/user_search", api::search);
		server.onUser("/App/Meet/user_filter", api::filter);
		server.onUser("/App/Wallet/sys_give", api::sysGive);
		server.onUser("/App/User/user_status", (me, request) -> Replies.ok(object("status", number(text(me, "status"), 0))));
	}

	/** The members of the other sex, newest first, a page at a time (page 0 first). */
	private Object meetList(JsonObject me, StandInServer.Request request) {
		JsonArray all = others(me, user -> !text(user, "sex").equals(text(me, "sex")));
		JsonArray page = new JsonArray();
		int from = request.integer("page", 0) * PAGE_SIZE;
		for (int i = from; i < all.size() && i < from + PAGE_SIZE; i++) {
			page.add(all.get(i));
		}
		return Replies.ok(page);
	}

	/** The members of the other sex that also satisfy the test. */
	private Object members(JsonObject me, Predicate<JsonObject> test) {
		return Replies.ok(others(me, user -> !text(user, "sex").equals(text(me, "sex")) && test.test(user)));
	}

	/** Recommended: the members of the other sex that meet the user's own requirements (clause). */
	private Object advises(JsonObject me, StandInServer.Request request) {
		JsonObject clause = me.has("clause") ? me.getAsJsonObject("clause") : new JsonObject();
		return members(me, user -> satisfiesAll(user, clause));
	}

	/** Sends the greeting to each member of the list: a message from the user and a "hello" relation. */
	private Object greet(JsonObject me, StandInServer.Request request) {
		String list = request.string("idlist");
		if (list == null || list.trim().isEmpty()) {
			return Replies.error("300001", "请选择要打招呼的会员");
		}
		int from = me.get("id").getAsInt();
		for (String id : list.split(",")) {
			JsonObject to = store.user(Integer.parseInt(id.trim()));
			if (to != null) {
				store.addMessage(from, to.get("id").getAsInt(), 1, seed.get("greeting").getAsString());
				store.addRelation("hello", from, to.get("id").getAsInt());
			}
		}
		return Replies.ok(null);
	}

	/** Members whose nickname holds the keyword, or whose id is the keyword. */
	private Object search(JsonObject me, StandInServer.Request request) {
		String keyword = request.string("keyword") == null ? "" : request.string("keyword").trim();
		return Replies.ok(others(me, user -> !keyword.isEmpty()
				&& (text(user, "nick_name").contains(keyword) || text(user, "id").equals(keyword))));
	}

	/** Members that satisfy every set field of the filter (Base64 of its JSON; "不限" sets nothing). */
	private Object filter(JsonObject me, StandInServer.Request request) {
		String encoded = request.string("filter");
		JsonObject filter = encoded == null ? new JsonObject() : JsonParser.parseString(
				new String(Base64.getMimeDecoder().decode(encoded), StandardCharsets.UTF_8)).getAsJsonObject();
		return Replies.ok(others(me, user -> satisfiesAll(user, filter)));
	}

	/** The daily log-in gold: the seeded amount once a day, 0 again the same day. */
	private Object sysGive(JsonObject me, StandInServer.Request request) {
		int uid = me.get("id").getAsInt();
		String today = Store.now().substring(0, 10);
		int amount = store.seed("D_SYS_OPTION").getAsJsonObject().get("give_num_one_day_login").getAsInt();
		for (JsonObject move : store.goldMoves) {
			if (move.get("uid").getAsInt() == uid && GIFT_NOTE.equals(move.get("note").getAsString())
					&& move.get("time").getAsString().startsWith(today)) {
				amount = 0;
			}
		}
		if (amount > 0) {
			store.earn(uid, amount, GIFT_NOTE);
		}
		return Replies.ok(object("give_num", amount));
	}

	/** The users but me that pass the test, newest first, each with their broker's comment when there is one. */
	private JsonArray others(JsonObject me, Predicate<JsonObject> test) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject user : store.users()) {
			if (user != me && test.test(user)) {
				found.add(user);
			}
		}
		found.sort((a, b) -> text(b, "reg_time").compareTo(text(a, "reg_time")));
		JsonArray answer = new JsonArray();
		for (JsonObject user : found) {
			JsonObject shown = user.deepCopy();
			JsonObject broker = store.user(user.has("broker_id") ? user.get("broker_id").getAsInt() : 0);
			JsonElement comment = seed.getAsJsonObject("comments").get(text(user, "id"));
			if (broker != null && comment != null) {
				JsonObject said = object("content", comment.getAsString());
				said.addProperty("nick_name", text(broker, "nick_name"));
				shown.add("broker", said);
			}
			answer.add(shown);
		}
		return answer;
	}

	private boolean satisfiesAll(JsonObject user, JsonObject conditions) {
		for (Map.Entry<String, JsonElement> condition : conditions.entrySet()) {
			String value = condition.getValue().isJsonNull() ? "" : condition.getValue().getAsString();
			if (!value.isEmpty() && !value.equals("不限") && !satisfies(user, condition.getKey(), value)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * One condition, as the filter ("25岁~35岁", "160cm~不限", "本科以上", "是"/"否" for house, car, children,
	 * marriage history) or the user's clause ("25-35", "本科以上", "5000以上", "未婚") writes it.
	 */
	private boolean satisfies(JsonObject user, String field, String value) {
		String key = seed.getAsJsonObject("keys").has(field) ? seed.getAsJsonObject("keys").get(field).getAsString() : field;
		String actual = text(user, key);
		if (field.equals("age") || field.equals("height")) {
			String[] range = value.split("[~-]");
			int n = field.equals("age") ? age(text(user, "birthday")) : number(actual, -1);
			return n >= 0 && n >= number(range[0], 0) && n <= number(range[range.length - 1], Integer.MAX_VALUE);
		} else if (value.endsWith("以上")) {
			String floor = value.substring(0, value.length() - 2);
			return edu.contains(floor) ? edu.indexOf(actual) >= edu.indexOf(floor)
					: number(actual.endsWith("以下") ? "0" : actual, -1) >= number(floor, 0);
		} else if (value.equals("是") || value.equals("否")) {
			JsonElement none = seed.getAsJsonObject("none").get(field);
			return !actual.isEmpty() && none != null && value.equals("是") != actual.equals(none.getAsString());
		}
		return value.equals(actual);
	}

	private static int age(String birthday) {
		try {
			return Period.between(LocalDate.parse(birthday), LocalDate.now()).getYears();
		} catch (RuntimeException e) {
			return -1;
		}
	}

	/** The leading number of a text ("160cm" is 160), or otherwise when it has none. */
	private static int number(String text, int otherwise) {
		String digits = text.replaceAll("^(\\d*).*$", "$1");
		return digits.isEmpty() ? otherwise : Integer.parseInt(digits);
	}

	private static String text(JsonObject user, String key) {
		return user.has(key) && !user.get(key).isJsonNull() ? user.get(key).getAsString() : "";
	}

	private static JsonObject object(String key, Number value) {
		JsonObject object = new JsonObject();
		object.addProperty(key, value);
		return object;
	}

	private static JsonObject object(String key, String value) {
		JsonObject object = new JsonObject();
		object.addProperty(key, value);
		return object;
	}
}
