/*
 * Part of the stand-in backend (see StandInServer): the URLs of the Shake tab. Each user has the day's shakes
 * (D_SYS_OPTION's max_shake_num_one_day, plus those bought at price_shake gold each); every second shake of the day
 * wins gold_per_win gold (shake.json), the others win nothing.
 */
package com.pridavio.rrhl.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ShakeApi {
	private final Store store;
	private final int goldPerWin;
	/** user id -> the day's shakes: [used, bought] */
	private final Map<Integer, int[]> days = new HashMap<Integer, int[]>();
	/** user id -> the last day the user shook, in shaking order */
	private final Map<Integer, LocalDate> shakers = new LinkedHashMap<Integer, LocalDate>();
	private LocalDate today = LocalDate.now();

	private ShakeApi(StandInServer server) {
		this.store = server.store;
		JsonObject seed = Store.load("shake.json").getAsJsonObject();
		goldPerWin = seed.get("gold_per_win").getAsInt();
		for (JsonElement id : seed.getAsJsonArray("shook_today")) {
			shakers.put(id.getAsInt(), today);
		}
	}

	static void register(StandInServer server) {
		ShakeApi api = new ShakeApi(server);
		server.onUser("/App/Play/shake_count", api::count);
		server.onUser("/App/Play/send_shake", api::shake);
		server.onUser("/App/Play/pay_shake_num", api::buy);
		server.onUser("/App/Play/shake_user_list", api::shakers);
		server.onUser("/App/Play/invite_shake", api::invite);
	}

	private int option(String name) {
		return store.seed("D_SYS_OPTION").getAsJsonObject().get(name).getAsInt();
	}

	/** The user's shakes of today: [used, bought]; a new day starts from none. */
	private int[] day(JsonObject user) {
		if (!today.equals(LocalDate.now())) {
			today = LocalDate.now();
			days.clear();
		}
		return days.computeIfAbsent(user.get("id").getAsInt(), id -> new int[2]);
	}

	private int remaining(JsonObject user) {
		int[] day = day(user);
		return option("max_shake_num_one_day") + day[1] - day[0];
	}

	private JsonObject remainCount(JsonObject user) {
		JsonObject data = new JsonObject();
		data.addProperty("remain_count", remaining(user));
		return data;
	}

	private Object count(JsonObject user, StandInServer.Request request) {
		return Replies.ok(remainCount(user));
	}

	private Object shake(JsonObject user, StandInServer.Request request) {
		if (remaining(user) <= 0) {
			return Replies.error("700001", "您今天的摇一摇次数已经用完");
		}
		int id = user.get("id").getAsInt();
		int shakes = ++day(user)[0];
		int gold = shakes % 2 == 0 ? goldPerWin : 0;
		if (gold > 0) {
			store.earn(id, gold, "摇一摇");
		}
		shakers.remove(id);
		shakers.put(id, today);
		JsonObject data = new JsonObject();
		data.addProperty("gold_num", gold);
		data.addProperty("remain_num", remaining(user));
		return Replies.ok(data);
	}

	private Object buy(JsonObject user, StandInServer.Request request) {
		int count = request.integer("count", 0);
		if (count <= 0) {
			return Replies.error("700002", "请输入要购买的数量");
		}
		if (!store.spend(user.get("id").getAsInt(), count * option("price_shake"), "购买摇一摇次数")) {
			return Replies.error("800001", "金币不足，请先充值");
		}
		day(user)[1] += count;
		return Replies.ok(remainCount(user));
	}

	/** The other members who shook today, the latest first. */
	private Object shakers(JsonObject user, StandInServer.Request request) {
		List<Integer> ids = new ArrayList<Integer>(shakers.keySet());
		Collections.reverse(ids);
		JsonArray list = new JsonArray();
		for (int id : ids) {
			if (shakers.get(id).equals(LocalDate.now()) && id != user.get("id").getAsInt()) {
				list.add(store.user(id));
			}
		}
		return Replies.ok(list);
	}

	/** id_list: Base64 of the JSON list of ids; each invited one gets a shake invitation (mtype 70) from the user. */
	private Object invite(JsonObject user, StandInServer.Request request) {
		String ids = new String(Base64.getMimeDecoder().decode(request.string("id_list")), StandardCharsets.UTF_8);
		JsonArray list = JsonParser.parseString(ids).getAsJsonArray();
		if (list.size() == 0) {
			return Replies.error("700003", "请选择要邀请的会员");
		}
		for (JsonElement id : list) {
			store.addMessage(user.get("id").getAsInt(), id.getAsInt(), 70, user.get("nick_name").getAsString() + "邀请您一起摇一摇");
		}
		return Replies.ok(null);
	}
}
