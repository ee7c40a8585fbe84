/*
 * Part of the stand-in backend (see StandInServer): the URLs of the member page: like, exchange, report, recommend, broker, invite.
 * Views, likes, exchange requests, reports ("complain") and broker ratings ("comment") are Store relations; an exchange
 * request keeps its state in "status" (1 asked, 2 exchanged, 3 refused) and its message's id in "msgId".
 */
package com.pridavio.rrhl.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class MemberApi {
	private final StandInServer server;
	private final Store store;
	private final JsonObject seed = Store.load("member.json").getAsJsonObject();

	private MemberApi(StandInServer server) {
		this.server = server;
		this.store = server.store;
	}

	static void register(StandInServer server) {
		MemberApi api = new MemberApi(server);
		api.onMember("/App/Meet/meet_detail", api::detail);
		api.onMember("/App/Meet/meet_zoyq", (me, member, request) -> api.criteria(member));
		api.onMember("/App/Relation/heart", api::heart);
		server.onUser("/App/Settings/complain_type", (me, request) -> Replies.ok(api.seed.get("complain_types")));
		api.onMember("/App/Settings/complain", api::complain);
		server.onUser("/App/User/broker_user_list", (me, request) -> Replies.ok(membersOf(api.store, id(me))));
		api.onMember("/App/Message/send_recommend", api::recommend);
		server.onUser("/App/User/comm_broker", api::rateBroker);
		server.onUser("/App/Meet/brocker_ranking", (me, request) -> api.ranking());
		server.on("/App/User/invite_person_check", request -> api.invite(request, false));
		server.on("/App/User/invite_person", request -> api.invite(request, true));
	}

	/** One URL about a member (userId) for the signed-in user. */
	private interface MemberEndpoint {
		Object answer(JsonObject me, JsonObject member, StandInServer.Request request);
	}

	private void onMember(String path, MemberEndpoint endpoint) {
		server.onUser(path, (me, request) -> {
			JsonObject member = store.user(request.integer("userId", 0));
			return member == null ? noMember() : endpoint.answer(me, member, request);
		});
	}

	/** An exchange request from the member page: type 1 asks (a pending request and a message to the member), 0 takes it back. */
	static Object requestExchange(Store store, JsonObject me, StandInServer.Request request) {
		JsonObject member = store.user(request.integer("userId", 0));
		if (member == null) {
			return noMember();
		}
		int from = id(me), to = id(member);
		JsonObject exchange = store.relation("exchange", from, to);
		if (request.integer("type", 0) == 1) {
			if (exchange != null) {
				return Replies.error("300004", status(exchange) == 2 ? "你们已经交换过资料" : "您已向TA申请过交换资料");
			}
			JsonObject message = store.addMessage(from, to, 60, me.get("nick_name").getAsString() + "请求与您交换资料");
			exchange = store.addRelation("exchange", from, to);
			exchange.addProperty("status", 1);
			exchange.addProperty("msgId", message.get("id").getAsInt());
		} else if (exchange == null || status(exchange) != 1) {
			return Replies.error("300005", "没有可以取消的交换申请");
		} else {
			store.relations.remove(exchange);
		}
		return Replies.ok(null);
	}

	/** The members whose broker the member (userId) is. */
	static Object brokerMembers(Store store, StandInServer.Request request) {
		JsonObject broker = store.user(request.integer("userId", 0));
		return broker == null ? noMember() : Replies.ok(membersOf(store, id(broker)));
	}

	private Object detail(JsonObject me, JsonObject member, StandInServer.Request request) {
		int from = id(me), to = id(member);
		JsonObject seen = store.relation("see", from, to);
		if (seen != null) {
			seen.addProperty("time", Store.now());
		} else if (from != to) {
			store.addRelation("see", from, to);
		}
		JsonObject exchange = store.relation("exchange", from, to);
		JsonObject relation = new JsonObject();
		relation.addProperty("hearted", store.relation("heart", from, to) == null ? 0 : 1);
		relation.addProperty("exchanged", exchange == null ? 0 : status(exchange));
		JsonObject user = member.deepCopy();
		if (from != to && relation.get("exchanged").getAsInt() != 2) {
			user.remove("mobile");
		}
		JsonObject data = new JsonObject();
		data.add("user", user);
		data.add("photos", user.has("photos") ? user.get("photos") : new JsonArray());
		data.add("relation", relation);
		return Replies.ok(data);
	}

	/** The member's partner criteria (clause) as title/value rows. */
	private Object criteria(JsonObject member) {
		JsonObject clause = member.has("clause") ? member.getAsJsonObject("clause") : new JsonObject();
		JsonArray rows = new JsonArray();
		for (JsonElement criterion : seed.getAsJsonArray("criteria")) {
			String key = criterion.getAsJsonArray().get(0).getAsString();
			JsonObject row = new JsonObject();
			row.addProperty("title", criterion.getAsJsonArray().get(1).getAsString());
			row.addProperty("value", clause.has(key) ? clause.get(key).getAsString() : "");
			rows.add(row);
		}
		return Replies.ok(rows);
	}

	/** hearted 1 likes the member (once), 0 takes the like back. */
	private Object heart(JsonObject me, JsonObject member, StandInServer.Request request) {
		JsonObject heart = store.relation("heart", id(me), id(member));
		if (request.integer("hearted", 0) == 1) {
			if (heart != null) {
				return Replies.error("300002", "您已经对TA心动过了");
			}
			store.addRelation("heart", id(me), id(member));
		} else if (heart == null) {
			return Replies.error("300003", "您还没有对TA心动");
		} else {
			store.relations.remove(heart);
		}
		return Replies.ok(null);
	}

	/** Stores a report of the member: a "complain" relation with its type and text. */
	private Object complain(JsonObject me, JsonObject member, StandInServer.Request request) {
		String type = null;
		for (JsonElement element : seed.getAsJsonArray("complain_types")) {
			if (element.getAsJsonObject().get("id").getAsInt() == request.integer("type", 0)) {
				type = element.getAsJsonObject().get("title").getAsString();
			}
		}
		String text = request.string("text");
		if (type == null || text == null || text.trim().isEmpty()) {
			return Replies.error("300006", type == null ? "请选择举报类型" : "请输入举报内容");
		}
		JsonObject report = store.addRelation("complain", id(me), id(member));
		report.addProperty("type", request.integer("type", 0));
		report.addProperty("title", type);
		report.addProperty("text", text);
		return Replies.ok(null);
	}

	/** Recommends some of the broker's own members (id_list, itself encrypted) to the member: a message to the member. */
	private Object recommend(JsonObject me, JsonObject member, StandInServer.Request request) {
		JsonArray ids = JsonParser.parseString(Cipher.decrypt(request.string("id_list"))).getAsJsonArray();
		if (ids.size() == 0) {
			return Replies.error("300007", "请选择要推荐的会员");
		}
		StringBuilder text = new StringBuilder("向您推荐会员：");
		for (int i = 0; i < ids.size(); i++) {
			JsonObject user = store.user(ids.get(i).getAsInt());
			if (user == null || user.get("broker_id").getAsInt() != id(me)) {
				return Replies.error("300008", "只能推荐您旗下的会员");
			}
			text.append(i == 0 ? "" : "、").append(user.get("nick_name").getAsString()).append("(ID:").append(id(user)).append(")");
		}
		store.addMessage(id(me), id(member), 1, text.toString());
		return Replies.ok(null);
	}

	/** Stores a rating of a broker: a "comment" relation with the text and the three stars. */
	private Object rateBroker(JsonObject me, StandInServer.Request request) {
		JsonObject broker = store.user(request.integer("brokerId", 0));
		String text = request.string("text");
		if (broker == null || broker.get("isbroker").getAsInt() != 1) {
			return Replies.error("300009", "TA不是经纪人");
		} else if (text == null || text.trim().isEmpty()) {
			return Replies.error("300010", "请输入您评价的内容");
		}
		JsonObject comment = store.addRelation("comment", id(me), id(broker));
		comment.addProperty("text", text);
		for (String star : new String[] {"star1", "star2", "star3"}) {
			comment.addProperty(star, request.integer(star, 0));
		}
		return Replies.ok(null);
	}

	/** The brokers, most members first. */
	private Object ranking() {
		List<JsonObject> managers = new ArrayList<JsonObject>();
		for (JsonObject user : store.users()) {
			if (user.get("isbroker").getAsInt() == 1) {
				JsonObject manager = new JsonObject();
				for (String key : new String[] {"id", "avatar", "nick_name", "sex"}) {
					manager.add(key, user.get(key));
				}
				manager.addProperty("count", membersOf(store, id(user)).size());
				managers.add(manager);
			}
		}
		managers.sort(Comparator.comparingInt((JsonObject manager) -> -manager.get("count").getAsInt()));
		JsonArray data = new JsonArray();
		managers.forEach(data::add);
		return Replies.ok(data);
	}

	/** Checks (and with record, records) an invitation by SMS of a phone that is not registered yet. */
	private Object invite(StandInServer.Request request, boolean record) {
		String mobile = request.string("mobile");
		if (mobile == null || !mobile.matches("1\\d{10}")) {
			return Replies.error("300011", "手机号码不正确");
		} else if (store.userByMobile(mobile) != null) {
			return Replies.error("300012", "该手机号已注册人人婚猎，无需邀请");
		}
		if (record) {
			JsonObject invitation = new JsonObject();
			invitation.addProperty("mobile", mobile);
			invitation.addProperty("time", Store.now());
			store.invitations.add(invitation);
		}
		return Replies.ok(null);
	}

	private static JsonArray membersOf(Store store, int brokerId) {
		JsonArray members = new JsonArray();
		for (JsonObject user : store.users()) {
			if (user.has("broker_id") && user.get("broker_id").getAsInt() == brokerId) {
				members.add(user);
			}
		}
		return members;
	}

	/** An exchange's state; one recorded without a status counts as exchanged. */
	private static int status(JsonObject exchange) {
		return exchange.has("status") ? exchange.get("status").getAsInt() : 2;
	}

	private static int id(JsonObject user) {
		return user.get("id").getAsInt();
	}

	private static Object noMember() {
		return Replies.error("300001", "该会员不存在");
	}
}
