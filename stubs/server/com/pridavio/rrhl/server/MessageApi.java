/*
 * Part of the stand-in backend (see StandInServer): the URLs of messages, chat, the paid channel, interactions.
 * Conversations are built from store.messages (this area's seed in message.json and the messages other
 * requests add); an open chat channel is a "channel" relation between the two users, either way.
 */
package com.pridavio.rrhl.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class MessageApi {
	private static final int LIST_PAGE = 5;
	private static final int CHAT_PAGE = 10;
	/** relation_users type -> relation kind; types 1, 2, 3, 8 list the user's own side, 5, 6, 7, 9 the others' */
	private static final String[] KINDS = {null, "see", "heart", "exchange", null, "see", "heart", "exchange", "hello", "hello"};
	private static final Comparator<JsonObject> BY_TIME = Comparator.<JsonObject, String>comparing(m -> m.get("mtime").getAsString())
			.thenComparingInt(m -> m.get("id").getAsInt());

	private interface Job {
		Object answer(Store store, int uid, StandInServer.Request request);
	}

	private MessageApi() {
	}

	static void register(StandInServer server) {
		JsonObject seed = Store.load("message.json").getAsJsonObject();
		for (JsonElement element : seed.getAsJsonArray("messages")) {
			JsonArray m = element.getAsJsonArray();
			server.store.addMessage(m.get(0).getAsInt(), m.get(1).getAsInt(), m.get(2).getAsInt(), m.get(3).getAsString())
					.addProperty("mtime", m.get(4).getAsString());
		}
		for (JsonElement element : seed.getAsJsonArray("relations")) {
			JsonArray r = element.getAsJsonArray();
			server.store.addRelation(r.get(0).getAsString(), r.get(1).getAsInt(), r.get(2).getAsInt());
		}
		on(server, "/App/Message/main_list", MessageApi::conversations);
		on(server, "/App/Message/src_list", MessageApi::history);
		on(server, "/App/Message/send_text", MessageApi::sendText);
		on(server, "/App/Message/send_image", MessageApi::sendImage);
		on(server, "/App/Message/msg_channel_status", MessageApi::channelStatus);
		on(server, "/App/Message/msg_channel_create", MessageApi::openChannel);
		on(server, "/App/Relation/shake", (store, uid, request) -> answer(store, uid, request, 70));
	}

	static Object answerExchange(Store store, JsonObject user, StandInServer.Request request) {
		return answer(store, user.get("id").getAsInt(), request, 60);
	}

	static Object relationUsers(Store store, JsonObject user, StandInServer.Request request) {
		return relationUsers(store, user.get("id").getAsInt(), request);
	}

	private static void on(StandInServer server, String path, Job job) {
		server.onUser(path, (user, request) -> job.answer(server.store, user.get("id").getAsInt(), request));
	}

	/** One row a member the user exchanged messages with, the newest conversation first; keyword matches the nickname. */
	private static Object conversations(Store store, int uid, StandInServer.Request request) {
		Map<Integer, JsonObject> last = new LinkedHashMap<Integer, JsonObject>();
		for (JsonObject m : store.messages) {
			int other = other(m, uid);
			if (other > 0 && store.user(other) != null && (!last.containsKey(other) || BY_TIME.compare(m, last.get(other)) > 0)) {
				last.put(other, m);
			}
		}
		List<JsonObject> newest = new ArrayList<JsonObject>(last.values());
		newest.sort(BY_TIME.reversed());
		String keyword = request.string("keyword");
		JsonArray rows = new JsonArray();
		for (JsonObject m : newest) {
			JsonObject member = store.user(other(m, uid));
			if (keyword != null && !text(member, "nick_name").contains(keyword)) {
				continue;
			}
			JsonObject row = new JsonObject();
			row.addProperty("id", member.get("id").getAsInt());
			for (String key : new String[] {"avatar", "nick_name", "sex", "isvip", "issecret", "isbroker"}) {
				row.addProperty(key, text(member, key));
			}
			row.addProperty("mtext", text(m, "mtext").isEmpty() && !text(m, "image").isEmpty() ? "[图片]" : text(m, "mtext"));
			row.addProperty("mtime", text(m, "mtime"));
			rows.add(row);
		}
		return Replies.ok(page(rows, request.integer("page", 0), LIST_PAGE));
	}

	/** The messages between the user and the member, oldest first, a page at a time. */
	private static Object history(Store store, int uid, StandInServer.Request request) {
		int member = request.integer("userId", 0);
		if (store.user(member) == null) {
			return Replies.error("300001", "该会员不存在");
		}
		List<JsonObject> chat = new ArrayList<JsonObject>();
		for (JsonObject m : store.messages) {
			if (other(m, uid) == member) {
				chat.add(m);
			}
		}
		chat.sort(BY_TIME);
		JsonArray all = new JsonArray();
		chat.forEach(m -> all.add(m.deepCopy()));
		return Replies.ok(page(all, request.integer("page", 0), CHAT_PAGE));
	}

	private static Object sendText(Store store, int uid, StandInServer.Request request) {
		String text = request.string("text");
		Object refusal = refuseSending(store, uid, request.integer("userId", 0));
		if (refusal != null) {
			return refusal;
		} else if (text == null || text.trim().isEmpty()) {
			return Replies.error("300002", "请输入内容");
		}
		return Replies.ok(store.addMessage(uid, request.integer("userId", 0), 1, text).deepCopy());
	}

	/** Keeps the picture as a served file; the message carries its path. */
	private static Object sendImage(Store store, int uid, StandInServer.Request request) {
		Object refusal = refuseSending(store, uid, request.integer("userId", 0));
		if (refusal != null) {
			return refusal;
		} else if (request.photo == null || request.photo.length == 0) {
			return Replies.error("300003", "请选择图片");
		}
		JsonObject message = store.addMessage(uid, request.integer("userId", 0), 2, "");
		message.addProperty("image", store.saveFile("message", request.photo));
		return Replies.ok(message.deepCopy());
	}

	private static Object refuseSending(Store store, int uid, int member) {
		if (store.user(member) == null || member == uid) {
			return Replies.error("300001", "该会员不存在");
		}
		return channelOpen(store, uid, member) ? null : Replies.error("300004", "请先开通聊天通道");
	}

	private static Object channelStatus(Store store, int uid, StandInServer.Request request) {
		JsonObject member = store.user(request.integer("userId", 0));
		if (member == null) {
			return Replies.error("300001", "该会员不存在");
		}
		JsonObject status = new JsonObject();
		status.addProperty("ischanneled", channelOpen(store, uid, member.get("id").getAsInt()) ? "1" : "0");
		status.addProperty("isvip", text(member, "isvip"));
		status.addProperty("isbroker", text(member, "isbroker"));
		return Replies.ok(status);
	}

	/** Opens the channel for the seeded price (a broker's or a member's) in gold; 800001 when the wallet holds too little. */
	private static Object openChannel(Store store, int uid, StandInServer.Request request) {
		JsonObject member = store.user(request.integer("userId", 0));
		if (member == null || member.get("id").getAsInt() == uid) {
			return Replies.error("300001", "该会员不存在");
		} else if (channelOpen(store, uid, member.get("id").getAsInt())) {
			return Replies.ok(null);
		}
		String price = "1".equals(text(member, "isbroker")) ? "price_talk_broker" : "price_talk_user";
		if (!store.spend(uid, store.seed("D_SYS_OPTION").getAsJsonObject().get(price).getAsInt(), "聊天通道：" + text(member, "nick_name"))) {
			return Replies.error("800001", "金币不足");
		}
		store.addRelation("channel", uid, member.get("id").getAsInt());
		return Replies.ok(null);
	}

	/**
	 * Answers an exchange request (60) or a shake invitation (70) sent to the user: optype 2 accepts, 3 refuses.
	 * The request keeps the answer as its opstatus (an exchange also on its relation, as the "status" that the member page reads), and the
	 * answer goes back as a message; an accepted exchange's message carries both contacts.
	 */
	private static Object answer(Store store, int uid, StandInServer.Request request, int mtype) {
		JsonObject asked = null;
		for (JsonObject m : store.messages) {
			if (m.get("id").getAsString().equals(request.string("msgId"))) {
				asked = m;
			}
		}
		int optype = request.integer("optype", 0);
		if (asked == null || asked.get("mtype").getAsInt() != mtype || asked.get("uid_dst").getAsInt() != uid) {
			return Replies.error("300005", "该消息不存在");
		} else if (asked.get("opstatus").getAsInt() != 0) {
			return Replies.error("300006", "已经处理过了");
		} else if (optype != 2 && optype != 3) {
			return Replies.error("300007", "操作无效");
		}
		asked.addProperty("opstatus", optype);
		int from = asked.get("uid_src").getAsInt();
		String text = (optype == 2 ? "已同意" : "已拒绝") + (mtype == 60 ? "交换资料" : "摇一摇邀请");
		if (mtype == 60) {
			JsonObject relation = store.relation("exchange", from, uid);
			(relation == null ? store.addRelation("exchange", from, uid) : relation).addProperty("status", optype);
			if (optype == 2) {
				text += "。" + contact(store.user(uid)) + "；" + contact(store.user(from));
			}
		}
		return Replies.ok(store.addMessage(uid, from, 1, text).deepCopy());
	}

	/** The users on one side of a relation: the user's own (types 1, 2, 3, 8) or the others' (5, 6, 7, 9), newest first. */
	private static Object relationUsers(Store store, int uid, StandInServer.Request request) {
		int type = request.integer("type", 0);
		if (type < 1 || type >= KINDS.length || KINDS[type] == null) {
			return Replies.error("300008", "类型无效");
		}
		boolean mine = type < 4 || type == 8;
		Map<Integer, JsonObject> users = new LinkedHashMap<Integer, JsonObject>();
		for (int i = store.relations.size() - 1; i >= 0; i--) {
			JsonObject relation = store.relations.get(i);
			int other = relation.get(mine ? "uid_dst" : "uid_src").getAsInt();
			if (relation.get("kind").getAsString().equals(KINDS[type]) && relation.get(mine ? "uid_src" : "uid_dst").getAsInt() == uid
					&& store.user(other) != null && !users.containsKey(other)) {
				JsonObject user = store.user(other).deepCopy();
				user.remove("mobile");
				users.put(other, user);
			}
		}
		JsonArray list = new JsonArray();
		users.values().forEach(list::add);
		return Replies.ok(list);
	}

	private static boolean channelOpen(Store store, int uid, int member) {
		return store.relation("channel", uid, member) != null || store.relation("channel", member, uid) != null;
	}

	/** The other user of a message of the user's, or 0 for a message of others. */
	private static int other(JsonObject m, int uid) {
		int src = m.get("uid_src").getAsInt();
		int dst = m.get("uid_dst").getAsInt();
		return src == uid ? dst : dst == uid ? src : 0;
	}

	private static String contact(JsonObject user) {
		return text(user, "nick_name") + "：" + text(user, "mobile");
	}

	private static String text(JsonObject object, String key) {
		return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : key.startsWith("is") ? "0" : "";
	}

	private static JsonArray page(JsonArray all, int page, int size) {
		JsonArray part = new JsonArray();
		for (int i = page * size; i >= 0 && i < Math.min(all.size(), (page + 1) * size); i++) {
			part.add(all.get(i));
		}
		return part;
	}
}
