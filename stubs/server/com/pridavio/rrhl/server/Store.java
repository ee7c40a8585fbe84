/*
 * Part of the stand-in backend (see StandInServer): the in-memory store, filled from its own seed data
 * (seed.json and the area files beside this file) and changed by the app's requests.
 */
package com.pridavio.rrhl.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class Store {
	private static final String[] PUBLIC_DATA = {"D_CITY", "D_OPT_SET", "D_OPT_SEL", "D_SYS_OPTION", "D_INDUSTRY"};
	/** the seed files that name pictures: avatars and photos, parties, courses and teachers, invitations */
	private static final String[] PICTURE_SEEDS = {"seed.json", "party.json", "dating.json"};

	private final JsonObject seed;
	/** user id -> the user as the app reads it (UserInfo's JSON keys) */
	private final Map<Integer, JsonObject> users = new TreeMap<Integer, JsonObject>();
	private final Map<Integer, String> passwords = new HashMap<Integer, String>();
	/** token -> user id */
	private final Map<String, Integer> tokens = new HashMap<String, Integer>();
	/** user id -> gold in the wallet */
	private final Map<Integer, Integer> wallets = new HashMap<Integer, Integer>();
	private final SecureRandom random = new SecureRandom();
	/** mobile -> the last verification code "sent" to it (the stand-in's SMS log) */
	public final Map<String, String> codes = new HashMap<String, String>();
	/** every move of gold: uid, amount (spent is negative), note, time */
	public final List<JsonObject> goldMoves = new ArrayList<JsonObject>();
	/** messages as the chat reads them (DetailMessage's keys) plus uid_dst */
	public final List<JsonObject> messages = new ArrayList<JsonObject>();
	/** relations between users: kind (see, heart, exchange, hello, ...), uid_src, uid_dst, time */
	public final List<JsonObject> relations = new ArrayList<JsonObject>();
	/** uploaded and served files: path on the server's origin (no leading slash) -> bytes */
	public final Map<String, byte[]> files = new HashMap<String, byte[]>();

	Store() {
		seed = load("seed.json").getAsJsonObject();
		for (JsonElement element : seed.getAsJsonArray("users")) {
			JsonObject user = element.getAsJsonObject().deepCopy();
			int id = user.get("id").getAsInt();
			passwords.put(id, user.remove("password").getAsString());
			wallets.put(id, user.has("gold") ? user.remove("gold").getAsInt() : 0);
			users.put(id, user);
		}
		byte[] png = Base64.getDecoder().decode(seed.get("picture_png").getAsString());
		for (String name : PICTURE_SEEDS) {
			servePictures(load(name), png);
		}
	}

	/** Serves the placeholder picture under each picture path ("Uploads/...") that the seed data names. */
	private void servePictures(JsonElement element, byte[] png) {
		if (element.isJsonArray()) {
			element.getAsJsonArray().forEach(item -> servePictures(item, png));
		} else if (element.isJsonObject()) {
			element.getAsJsonObject().entrySet().forEach(entry -> servePictures(entry.getValue(), png));
		} else if (element.isJsonPrimitive() && element.getAsString().startsWith("Uploads/")) {
			files.put(element.getAsString(), png);
		}
	}

	/** Reads a JSON file that stands beside this class (seed data of an area). */
	static JsonElement load(String name) {
		return JsonParser.parseReader(new InputStreamReader(Store.class.getResourceAsStream(name),
				java.nio.charset.StandardCharsets.UTF_8));
	}

	/** The current time as the app shows it. */
	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	JsonObject publicData() {
		JsonObject data = new JsonObject();
		for (String name : PUBLIC_DATA) {
			data.add(name, seed.get(name).deepCopy());
		}
		return data;
	}

	/** An option list of the seed (D_OPT_SET and the rest), as stored. */
	JsonElement seed(String name) {
		return seed.get(name);
	}

	public JsonObject user(int id) {
		return users.get(id);
	}

	public Collection<JsonObject> users() {
		return users.values();
	}

	public JsonObject userByMobile(String mobile) {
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

	void setPassword(JsonObject user, String password) {
		passwords.put(user.get("id").getAsInt(), password);
	}

	/** A new user with this mobile and password, and nothing else set yet. */
	JsonObject addUser(String mobile, String password) {
		int id = users.isEmpty() ? 1 : ((TreeMap<Integer, JsonObject>) users).lastKey() + 1;
		JsonObject user = new JsonObject();
		user.addProperty("id", id);
		user.addProperty("mobile", mobile);
		user.addProperty("reg_time", now());
		// the backend answers a text field that is not set as an empty string: the app reads these two without a null check
		user.addProperty("label", "");
		user.addProperty("mood", "");
		users.put(id, user);
		passwords.put(id, password);
		wallets.put(id, 0);
		return user;
	}

	/** Opens a session for the user: a fresh token, answered with the user. */
	public JsonObject newSession(JsonObject user) {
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

	/** Makes a verification code for the mobile and "sends" it: writes it to the log and keeps it in codes. */
	String sendCode(String mobile) {
		String code = String.format("%04d", random.nextInt(10000));
		codes.put(mobile, code);
		System.out.println("[stand-in server] SMS to " + mobile + ": code " + code);
		return code;
	}

	/** Whether the code is the one sent to the mobile; a matching code is used up. */
	boolean takeCode(String mobile, String code) {
		if (code == null || !code.equals(codes.get(mobile))) {
			return false;
		}
		codes.remove(mobile);
		return true;
	}

	public int gold(int uid) {
		Integer gold = wallets.get(uid);
		return gold == null ? 0 : gold;
	}

	/** Credits the wallet and records the move. */
	void earn(int uid, int amount, String note) {
		move(uid, amount, note);
	}

	/** Takes the gold from the wallet and records the move; false, and nothing taken, when too little is there. */
	boolean spend(int uid, int amount, String note) {
		if (gold(uid) < amount) {
			return false;
		}
		move(uid, -amount, note);
		return true;
	}

	private void move(int uid, int amount, String note) {
		wallets.put(uid, gold(uid) + amount);
		JsonObject record = new JsonObject();
		record.addProperty("uid", uid);
		record.addProperty("amount", amount);
		record.addProperty("note", note);
		record.addProperty("time", now());
		goldMoves.add(record);
	}

	/** Records a message from one user to another, with the keys the chat reads (DetailMessage). */
	JsonObject addMessage(int from, int to, int mtype, String mtext) {
		JsonObject message = new JsonObject();
		message.addProperty("id", messages.size() + 1);
		message.addProperty("uid_src", from);
		message.addProperty("uid_dst", to);
		message.addProperty("mtype", mtype);
		message.addProperty("mtext", mtext);
		message.addProperty("image", "");
		message.addProperty("mtime", now());
		message.addProperty("opstatus", 0);
		messages.add(message);
		return message;
	}

	/** Records a relation of a kind (see, heart, exchange, hello, ...) from one user to another. */
	JsonObject addRelation(String kind, int from, int to) {
		JsonObject relation = new JsonObject();
		relation.addProperty("kind", kind);
		relation.addProperty("uid_src", from);
		relation.addProperty("uid_dst", to);
		relation.addProperty("time", now());
		relations.add(relation);
		return relation;
	}

	/** The relation of that kind from one user to another, or null. */
	JsonObject relation(String kind, int from, int to) {
		for (JsonObject relation : relations) {
			if (relation.get("kind").getAsString().equals(kind) && relation.get("uid_src").getAsInt() == from
					&& relation.get("uid_dst").getAsInt() == to) {
				return relation;
			}
		}
		return null;
	}

	/** Keeps an uploaded file under a new path in the folder and answers that path. */
	String saveFile(String folder, byte[] data) {
		String path = "Uploads/" + folder + "/" + (files.size() + 1) + ".png";
		files.put(path, data);
		return path;
	}

	/**
	 * Changes one field, as set_user_info does: table "user" is the user's own field ("secret" is the user's
	 * issecret flag), another table ("clause", "broker_info") a field of that part of the user.
	 */
	void setField(JsonObject user, String table, String field, String value) {
		if ("user".equals(table)) {
			if ("secret".equals(field)) {
				user.addProperty("issecret", Integer.parseInt(value));
			} else {
				user.addProperty(field, value);
			}
			return;
		}
		if (!user.has(table) || !user.get(table).isJsonObject()) {
			user.add(table, new JsonObject());
		}
		user.getAsJsonObject(table).addProperty(field, value);
	}

	/** invitations sent by SMS to phones not registered yet: mobile, time */
	public final List<JsonObject> invitations = new ArrayList<JsonObject>();
}
