/*
 * Part of the stand-in backend (see StandInServer): the URLs of my profile, partner requirements, the Mine tab, mood:
 * avatar and photo uploads, a new phone number, and the jobs, labels and moods of profile.json.
 */
package com.pridavio.rrhl.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class ProfileApi {
	private final StandInServer server;
	private final JsonObject seed = Store.load("profile.json").getAsJsonObject();

	private ProfileApi(StandInServer server) {
		this.server = server;
	}

	static void register(StandInServer server) {
		ProfileApi api = new ProfileApi(server);
		server.onUser("/App/User/set_avatar", api::setAvatar);
		server.onUser("/App/User/add_photo", api::addPhoto);
		server.onUser("/App/User/chagne_mobile", api::changeMobile);
		server.on("/App/Sys/pub_jobs", api::jobs);
		server.on("/App/Sys/pub_label", request -> Replies.ok(api.labels()));
		server.on("/App/Sys/pub_mood", request -> Replies.ok(api.seed.get("moods").deepCopy()));
	}

	/** Stores the uploaded avatar and answers the user with its path. */
	private Object setAvatar(JsonObject user, StandInServer.Request request) {
		if (request.photo == null || request.photo.length == 0) {
			return Replies.error("100010", "请选择图片");
		}
		user.addProperty("avatar", server.store.saveFile("avatar", request.photo));
		return Replies.ok(user);
	}

	/** Adds the uploaded picture to the user's photos and answers them all. */
	private Object addPhoto(JsonObject user, StandInServer.Request request) {
		if (request.photo == null || request.photo.length == 0) {
			return Replies.error("100010", "请选择图片");
		}
		if (!user.has("photos")) {
			user.add("photos", new JsonArray());
		}
		String path = server.store.saveFile("photo", request.photo);
		JsonObject photo = new JsonObject();
		photo.addProperty("image", path);
		photo.addProperty("thumb", path);
		user.getAsJsonArray("photos").add(photo);
		return Replies.ok(user.get("photos"));
	}

	/** The new phone must be free and carry the code sent to it (send_vcode vtype 3). */
	private Object changeMobile(JsonObject user, StandInServer.Request request) {
		String mobile = request.string("mobile");
		if (server.store.userByMobile(mobile) != null) {
			return Replies.error("100004", "该手机号已注册");
		} else if (!server.store.takeCode(mobile, request.string("vcode"))) {
			return Replies.error("100006", "验证码错误");
		}
		user.addProperty("mobile", mobile);
		return Replies.ok(null);
	}

	/** No code: the top jobs, hot and the rest; a code: that job's sub-jobs. */
	private Object jobs(StandInServer.Request request) {
		String code = request.string("code");
		JsonArray top = seed.getAsJsonArray("jobs");
		if (code == null || code.isEmpty()) {
			JsonObject data = new JsonObject();
			data.add("list_hot", new JsonArray());
			data.add("list_normal", new JsonArray());
			for (JsonElement job : top) {
				data.getAsJsonArray(job.getAsJsonObject().has("hot") ? "list_hot" : "list_normal").add(info(job));
			}
			return Replies.ok(data);
		}
		JsonObject job = find(top, code);
		if (job == null) {
			return Replies.error("100011", "职位不存在");
		}
		JsonArray subs = new JsonArray();
		for (JsonElement sub : job.getAsJsonArray("sub")) {
			subs.add(info(sub));
		}
		return Replies.ok(subs);
	}

	private static JsonObject info(JsonElement job) {
		JsonObject info = new JsonObject();
		info.addProperty("code", job.getAsJsonObject().get("code").getAsString());
		info.addProperty("name", job.getAsJsonObject().get("name").getAsString());
		info.addProperty("is_end", job.getAsJsonObject().has("sub") ? "0" : "1");
		return info;
	}

	private static JsonObject find(JsonArray jobs, String code) {
		for (JsonElement element : jobs) {
			JsonObject job = element.getAsJsonObject();
			JsonObject found = !job.has("sub") ? null
					: code.equals(job.get("code").getAsString()) ? job : find(job.getAsJsonArray("sub"), code);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private JsonArray labels() {
		JsonArray labels = new JsonArray();
		for (JsonElement name : seed.getAsJsonArray("labels")) {
			JsonObject label = new JsonObject();
			label.add("name", name);
			labels.add(label);
		}
		return labels;
	}
}
