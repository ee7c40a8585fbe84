/*
 * Part of the stand-in backend (see StandInServer): the URLs of wallet, VIP, broker, today's star.
 * A payment is an order kept here from goto_pay / goto_pay_vip until its success call takes it (once; a new
 * order of the same kind replaces the user's unpaid one);
 * the records are the store's gold moves; applications land in store.relations ("broker_apply", "star_apply").
 */
package com.pridavio.rrhl.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class WalletApi {
	private static final int PAGE_SIZE = 10;

	private final Store store;
	private final JsonObject seed = Store.load("wallet.json").getAsJsonObject();
	/** prepay id -> the order waiting for its payment: uid, kind (gold, vip), count, price, amount */
	private final Map<String, JsonObject> orders = new HashMap<String, JsonObject>();

	private WalletApi(StandInServer server) {
		this.store = server.store;
	}

	static void register(StandInServer server) {
		WalletApi api = new WalletApi(server);
		server.onUser("/App/Wallet/user_gold_num", (user, request) -> api.goldNum(user));
		server.onUser("/App/Wallet/in_list", (user, request) -> api.records(user, request, true));
		server.onUser("/App/Wallet/out_list", (user, request) -> api.records(user, request, false));
		server.onUser("/App/PayWx/goto_pay", api::gotoPay);
		server.onUser("/App/PayWx/pay_success", api::paySuccess);
		server.onUser("/App/PayWx/goto_pay_vip", api::gotoPayVip);
		server.onUser("/App/Buy/buy_vip_success", api::vipSuccess);
		server.onUser("/App/User/set_user_broker", api::setBroker);
		server.onUser("/App/Sys/pub_bank_name", (user, request) -> api.bankName(request));
		server.onUser("/App/User/broker_apply", (user, request) -> api.brokerApply(user));
		server.onUser("/App/User/today_star_apply", (user, request) -> api.starApply(user));
	}

	private static int id(JsonObject user) {
		return user.get("id").getAsInt();
	}

	private static String text(JsonObject object, String key) {
		return object != null && object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : "";
	}

	/** Gold per yuan, from the public system options. */
	private int goldPerYuan() {
		return store.seed("D_SYS_OPTION").getAsJsonObject().get("price_rmb_gold").getAsInt();
	}

	private Object goldNum(JsonObject user) {
		JsonObject data = new JsonObject();
		int gold = store.gold(id(user));
		data.addProperty("gold", String.valueOf(gold));
		data.addProperty("rmb", String.format("%.2f", gold / (double) goldPerYuan()));
		return Replies.ok(data);
	}

	/** The user's gold moves in (income) or out (spending), newest first, one page of PAGE_SIZE. */
	private Object records(JsonObject user, StandInServer.Request request, boolean income) {
		List<JsonObject> moves = new ArrayList<JsonObject>();
		for (JsonObject move : store.goldMoves) {
			int amount = move.get("amount").getAsInt();
			if (move.get("uid").getAsInt() == id(user) && (income ? amount > 0 : amount < 0)) {
				moves.add(0, move);
			}
		}
		JsonArray page = new JsonArray();
		int from = request.integer("page", 0) * PAGE_SIZE;
		for (int i = from; i < Math.min(from + PAGE_SIZE, moves.size()); i++) {
			JsonObject move = moves.get(i);
			int amount = move.get("amount").getAsInt();
			JsonObject record = new JsonObject();
			record.addProperty("text", text(move, "note") + " " + (amount > 0 ? "+" : "") + amount + "金币");
			record.addProperty("up_date", text(move, "time"));
			page.add(record);
		}
		return Replies.ok(page);
	}

	/** Keeps the order (in place of the user's unpaid one of that kind) and answers what the app hands to WeChat pay (req_param) and back to the server (req_info). */
	private Object order(JsonObject user, String kind, int count, String price, String amount) {
		String prepayId = "wx" + UUID.randomUUID().toString().replace("-", "");
		JsonObject info = new JsonObject();
		info.addProperty("count", String.valueOf(count));
		info.addProperty("price", price);
		info.addProperty("amount", amount);
		JsonObject order = info.deepCopy();
		order.addProperty("uid", id(user));
		order.addProperty("kind", kind);
		orders.values().removeIf(unpaid -> unpaid.get("uid").getAsInt() == id(user) && text(unpaid, "kind").equals(kind));
		orders.put(prepayId, order);
		JsonObject param = new JsonObject();
		param.addProperty("appid", "wx-stand-in");
		param.addProperty("partnerid", "stand-in");
		param.addProperty("prepayid", prepayId);
		param.addProperty("package_ex", "Sign=WXPay");
		param.addProperty("noncestr", UUID.randomUUID().toString().replace("-", ""));
		param.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		param.addProperty("sign", Integer.toHexString((prepayId + amount).hashCode()));
		JsonObject data = new JsonObject();
		data.add("req_param", param);
		data.add("req_info", info);
		return Replies.ok(data);
	}

	/** Takes (once) the user's unpaid order of the kind whose req_info the app sends back. */
	private JsonObject takeOrder(JsonObject user, String kind, StandInServer.Request request) {
		JsonObject info = request.param.has("req_info") ? request.param.getAsJsonObject("req_info") : null;
		for (Map.Entry<String, JsonObject> entry : orders.entrySet()) {
			JsonObject order = entry.getValue();
			if (order.get("uid").getAsInt() == id(user) && text(order, "kind").equals(kind)
					&& text(order, "count").equals(text(info, "count")) && text(order, "price").equals(text(info, "price"))
					&& text(order, "amount").equals(text(info, "amount"))) {
				orders.remove(entry.getKey());
				return order;
			}
		}
		return null;
	}

	private Object gotoPay(JsonObject user, StandInServer.Request request) {
		int count = request.integer("count", 0);
		if (count <= 0) {
			return Replies.error("300001", "请输入要购买的金币数");
		}
		return order(user, "gold", count, String.format("%.2f", 1.0 / goldPerYuan()), String.format("%.2f", count / (double) goldPerYuan()));
	}

	private Object paySuccess(JsonObject user, StandInServer.Request request) {
		JsonObject order = takeOrder(user, "gold", request);
		if (order == null) {
			return Replies.error("300002", "订单不存在或已支付");
		}
		int count = order.get("count").getAsInt();
		store.earn(id(user), count, "购买金币");
		return Replies.ok(null);
	}

	private Object gotoPayVip(JsonObject user, StandInServer.Request request) {
		String price = String.valueOf(request.integer("price", 0));
		JsonElement months = seed.getAsJsonObject("vip_plans").get(price);
		if (months == null) {
			return Replies.error("300003", "请选择VIP套餐");
		}
		return order(user, "vip", months.getAsInt(), price, price + ".00");
	}

	/** The paid VIP order makes the user VIP, until the plan's months past today (or past the VIP end). */
	private Object vipSuccess(JsonObject user, StandInServer.Request request) {
		JsonObject order = takeOrder(user, "vip", request);
		if (order == null) {
			return Replies.error("300002", "订单不存在或已支付");
		}
		String end = text(user, "vip_end");
		Calendar calendar = Calendar.getInstance();
		if (end.compareTo(Store.now()) > 0) {
			calendar.set(Integer.parseInt(end.substring(0, 4)), Integer.parseInt(end.substring(5, 7)) - 1,
					Integer.parseInt(end.substring(8, 10)));
		}
		calendar.add(Calendar.MONTH, order.get("count").getAsInt());
		user.addProperty("isvip", 1);
		user.addProperty("vip_end", String.format("%tF", calendar));
		return Replies.ok(null);
	}

	/** The broker's number is the broker's member id; only a broker's is taken. */
	private Object setBroker(JsonObject user, StandInServer.Request request) {
		String number = request.string("broker_no");
		JsonObject broker = number != null && number.matches("\\d{1,9}") ? store.user(Integer.parseInt(number)) : null;
		if (broker == null || !text(broker, "isbroker").equals("1")) {
			return Replies.error("300004", "经纪人编号不存在");
		}
		user.addProperty("broker_id", id(broker));
		return Replies.ok(null);
	}

	private Object bankName(StandInServer.Request request) {
		String card = request.string("card_no");
		for (Map.Entry<String, JsonElement> bank : seed.getAsJsonObject("banks").entrySet()) {
			if (card != null && card.startsWith(bank.getKey())) {
				JsonObject data = new JsonObject();
				data.addProperty("bank_name", bank.getValue().getAsString());
				return Replies.ok(data);
			}
		}
		return Replies.error("300005", "无法识别该银行卡号");
	}

	/** Stores the application with the broker information the user has saved (real name, company, landline at least). */
	private Object brokerApply(JsonObject user) {
		JsonObject info = user.has("broker_info") ? user.getAsJsonObject("broker_info") : null;
		if (text(user, "isbroker").equals("1")) {
			return Replies.error("300006", "您已经是经纪人");
		} else if (store.relation("broker_apply", id(user), 0) != null) {
			return Replies.error("300007", "您的申请正在审核中");
		} else if (text(user, "real_name").isEmpty() || text(info, "company").isEmpty() || text(info, "telephone").isEmpty()) {
			return Replies.error("300008", "请先填写真实姓名、所在公司和公司电话");
		}
		JsonObject application = store.addRelation("broker_apply", id(user), 0);
		application.addProperty("real_name", text(user, "real_name"));
		application.add("broker_info", info.deepCopy());
		return done("申请已提交，请等待审核");
	}

	/** One application a day. */
	private Object starApply(JsonObject user) {
		for (JsonObject application : store.relations) {
			if (text(application, "kind").equals("star_apply") && application.get("uid_src").getAsInt() == id(user)
					&& text(application, "time").startsWith(Store.now().substring(0, 10))) {
				return Replies.error("300009", "您今天已经申请过了");
			}
		}
		store.addRelation("star_apply", id(user), 0);
		return done("申请成功，请等待审核");
	}

	private static Object done(String rdesc) {
		JsonObject reply = Replies.ok(null);
		reply.addProperty("rdesc", rdesc);
		return reply;
	}
}
