/*
 * Part of the stand-in backend (see StandInServer): the URLs of Account: register, WeChat sign-in, reset password, settings, feedback, about us.
 */
package com.pridavio.rrhl.server;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

public final class AccountApi {
	private static final Map<StandInServer, AccountApi> APIS = new WeakHashMap<StandInServer, AccountApi>();
	private static final String[] BASE_INFO = {"nick_name", "sex", "birthday", "city_curr"};

	private final StandInServer server;
	private final JsonObject seed = Store.load("account.json").getAsJsonObject();
	/** feedback the users sent: uid, content, time */
	private final List<JsonObject> feedback = new ArrayList<JsonObject>();

	private AccountApi(StandInServer server) {
		this.server = server;
	}

	static void register(StandInServer server) {
		AccountApi api = new AccountApi(server);
		APIS.put(server, api);
		JsonObject version = api.seed.getAsJsonObject("version");
		server.store.files.put(version.get("file").getAsString(), version.get("bytes").getAsString().getBytes(StandardCharsets.UTF_8));
		server.on("/App/User/regist", api::regist);
		server.on("/App/User/reset_pswd", api::resetPassword);
		server.onUser("/App/User/set_base_info", api::setBaseInfo);
		server.on("/App/Sns/login", api::snsLogin);
		server.on("/App/Sys/pub_app_version", api::appVersion);
		server.onUser("/App/Settings/feedback", api::feedback);
		server.on("/App/Sys/pub_aboutme", request -> Replies.ok(api.seed.get("aboutme")));
		server.on("/App/Sys/pub_qa", request -> api.seed.get("qa").getAsString());
	}

	/** The feedback that this server's users sent (uid, content, time). */
	public static List<JsonObject> feedback(StandInServer server) {
		return APIS.get(server).feedback;
	}

	private Object regist(StandInServer.Request request) {
		String mobile = request.string("account");
		if (mobile == null || server.store.userByMobile(mobile) != null) {
			return Replies.error("100004", "该手机号已注册");
		} else if (!server.store.takeCode(mobile, request.string("vcode"))) {
			return Replies.error("100006", "验证码错误");
		}
		return Replies.ok(server.store.newSession(server.store.addUser(mobile, request.string("password"))));
	}

	private Object resetPassword(StandInServer.Request request) {
		JsonObject user = server.store.userByMobile(request.string("account"));
		if (user == null) {
			return Replies.error("100005", "该手机号未注册");
		} else if (!server.store.takeCode(user.get("mobile").getAsString(), request.string("vcode"))) {
			return Replies.error("100006", "验证码错误");
		}
		server.store.setPassword(user, request.string("password"));
		return Replies.ok(null);
	}

	/** Nickname, gender, birthday and city are required; the photo becomes the avatar; manager is a broker's id. */
	private Object setBaseInfo(JsonObject user, StandInServer.Request request) {
		for (String field : BASE_INFO) {
			String value = request.string(field);
			if (value == null || value.trim().isEmpty()) {
				return Replies.error("100007", "请完善昵称、性别、城市和生日");
			}
		}
		String manager = request.string("manager");
		JsonObject broker = null;
		if (manager != null && !manager.isEmpty()) {
			broker = manager.matches("\\d{1,9}") ? server.store.user(Integer.parseInt(manager)) : null;
			if (broker == null || !broker.has("isbroker") || broker.get("isbroker").getAsInt() != 1) {
				return Replies.error("100008", "经纪人编号不存在");
			}
		}
		for (String field : BASE_INFO) {
			user.addProperty(field, request.string(field).trim());
		}
		if (broker != null) {
			user.addProperty("broker_id", broker.get("id").getAsInt());
		}
		if (request.photo != null) {
			user.addProperty("avatar", server.store.saveFile("avatar", request.photo));
		}
		return Replies.ok(user);
	}

	/** Finds the user of the WeChat openid, or registers one (base info not set yet), and opens a session. */
	private Object snsLogin(StandInServer.Request request) {
		String openid = request.string("openid");
		if (openid == null || openid.isEmpty()) {
			return Replies.error("100009", "微信授权失败");
		}
		for (JsonObject user : server.store.users()) {
			if (user.has("openid") && user.get("openid").getAsString().equals(openid)) {
				return Replies.ok(server.store.newSession(user));
			}
		}
		JsonObject user = server.store.addUser("", UUID.randomUUID().toString());
		user.addProperty("openid", openid);
		return Replies.ok(server.store.newSession(user));
	}

	private Object appVersion(StandInServer.Request request) {
		JsonObject version = seed.getAsJsonObject("version");
		JsonObject data = new JsonObject();
		data.add("version_code", version.get("version_code"));
		data.add("version_name", version.get("version_name"));
		data.addProperty("app_url", server.origin() + "/" + version.get("file").getAsString());
		return Replies.ok(data);
	}

	private Object feedback(JsonObject user, StandInServer.Request request) {
		String content = request.string("content");
		if (content == null || content.trim().isEmpty()) {
			return Replies.error("100010", "请输入反馈内容");
		}
		JsonObject entry = new JsonObject();
		entry.add("uid", user.get("id"));
		entry.addProperty("content", content);
		entry.addProperty("time", Store.now());
		feedback.add(entry);
		return Replies.ok(null);
	}
}
