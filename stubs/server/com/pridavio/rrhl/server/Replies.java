/*
 * Part of the stand-in backend (see StandInServer): the reply shapes that the app's BaseResult and *Result
 * classes read — rcode "000000" with data on success, another rcode with rdesc on failure.
 */
package com.pridavio.rrhl.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class Replies {

	private Replies() {
	}

	static JsonObject ok(JsonElement data) {
		JsonObject reply = new JsonObject();
		reply.addProperty("rcode", "000000");
		reply.addProperty("rdesc", "成功");
		if (data != null) {
			reply.add("data", data);
		}
		return reply;
	}

	/** The answer to a request whose token belongs to no user. */
	static JsonObject notLoggedIn() {
		return error("100002", "请先登录");
	}

	static JsonObject error(String rcode, String rdesc) {
		JsonObject reply = new JsonObject();
		reply.addProperty("rcode", rcode);
		reply.addProperty("rdesc", rdesc);
		return reply;
	}
}
