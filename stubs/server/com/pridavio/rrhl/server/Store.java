/*
 * Part of the stand-in backend (see StandInServer): the in-memory store, filled from its own seed data
 * (seed.json beside this file) and changed by the app's requests.
 */
package com.pridavio.rrhl.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Store {
	private static final String[] PUBLIC_DATA = {"D_CITY", "D_OPT_SET", "D_OPT_SEL", "D_SYS_OPTION", "D_INDUSTRY"};

	private final JsonObject seed;
	/** user id -> the user as the app reads it (UserInfo's JSON keys) */
	private final Map<Integer, JsonObject> users = new HashMap<Integer, JsonObject>();
	private final Map<Integer, String> passwords = new HashMap<Integer, String>();
	/** token -> user id */
	private final Map<String, Integer> tokens = new HashMap<String, Integer>();

	Store() {
		seed = JsonParser.parseReader(new InputStreamReader(Store.class.getResourceAsStream("seed.json"),
				StandardCharsets.UTF_8)).getAsJsonObject();
		for (JsonElement element : seed.getAsJsonArray("users")) {
			JsonObject user = element.getAsJsonObject().deepCopy();
			passwords.put(user.get("id").getAsInt(), user.remove("password").getAsString());
			users.put(user.get("id").getAsInt(), user);
		}
	}

	JsonObject publicData() {
		JsonObject data = new JsonObject();
		for (String name : PUBLIC_DATA) {
			data.add(name, seed.get(name).deepCopy());
		}
		return data;
	}

	JsonObject userByMobile(String mobile) {
		for (JsonObject user : users.values()) {
			if (user.get("mobile").getAsString().equals(mobile)) {
				return user;
			}
		}
		return null;
	}

	boolean passwordMatches(JsonObject user, String password) {
		return passwords.get(user.get("id").getAsInt()).equals(password);
	}

	/** Opens a session for the user: a fresh token, answered with the user. */
	JsonObject newSession(JsonObject user) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, user.get("id").getAsInt());
		JsonObject answer = user.deepCopy();
		answer.addProperty("token", token);
		return answer;
	}

	/** The user that a token belongs to, or null. */
	public JsonObject userByToken(String token) {
		Integer id = tokens.get(token);
		return id == null ? null : users.get(id);
	}
}
