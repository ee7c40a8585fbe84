/*
 * Stand-in for the app's backend, for tests and the start command: an HTTP server on a loopback port
 * (the JDK's com.sun.net.httpserver) that reads the app's requests (form field "data", or multipart with
 * "data" and the file "photo"), decrypts them with the app's cipher, computes each answer from the request and
 * its in-memory Store, and answers the encrypted JSON that the app's *Result classes read. The URLs of each
 * area of the app stand in a class of their own (AccountApi, MeetApi, ...), which registers them with on(...).
 * A GET of a stored file (an upload, a seeded picture, the newest app) answers its bytes.
 */
package com.pridavio.rrhl.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pridavio.rrhl.util.FileUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class StandInServer {

	/** One URL of the backend: answers the request's decrypted JSON with a reply object (a String goes out as plain text). */
	interface Endpoint {
		Object answer(Request request);
	}

	/** One URL that only a signed-in user may call: answers the request of the user whose token it carries. */
	interface UserEndpoint {
		Object answer(JsonObject user, Request request);
	}

	/** What the app sent: the decrypted "data" JSON and, for an upload, the "photo" file. */
	static class Request {
		final JsonObject param;
		final byte[] photo;

		Request(JsonObject param, byte[] photo) {
			this.param = param;
			this.photo = photo;
		}

		String string(String name) {
			return param.has(name) && !param.get(name).isJsonNull() ? param.get(name).getAsString() : null;
		}

		int integer(String name, int otherwise) {
			String value = string(name);
			return value == null || value.isEmpty() ? otherwise : Integer.parseInt(value);
		}
	}

	public final Store store = new Store();
	private final Map<String, Endpoint> endpoints = new HashMap<String, Endpoint>();
	private final HttpServer server;

	private StandInServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		on("/App/Sys/pub_data", request -> Replies.ok(store.publicData()));
		on("/App/User/login", this::login);
		on("/App/User/set_user_info", this::setUserInfo);
		on("/App/User/send_vcode", this::sendCode);
		// one URL, two jobs: the member page asks for an exchange, the chat answers one (with the message's id)
		onUser("/App/Relation/exchange", (user, request) -> request.string("msgId") == null
				? MemberApi.requestExchange(store, user, request) : MessageApi.answerExchange(store, user, request));
		// type 4 is a broker's members (the member page), the others the interactions' lists
		onUser("/App/Relation/relation_users", (user, request) -> request.integer("type", 0) == 4
				? MemberApi.brokerMembers(store, request) : MessageApi.relationUsers(store, user, request));
		AccountApi.register(this);
		MeetApi.register(this);
		MemberApi.register(this);
		MessageApi.register(this);
		PartyApi.register(this);
		ShakeApi.register(this);
		DatingApi.register(this);
		ProfileApi.register(this);
		WalletApi.register(this);
	}

	/** Answers the URL path with the endpoint. */
	void on(String path, Endpoint endpoint) {
		endpoints.put(path, endpoint);
	}

	/** Answers the URL path with the endpoint for the request's user; a request with no known token is refused. */
	void onUser(String path, UserEndpoint endpoint) {
		on(path, request -> {
			JsonObject user = user(request);
			return user == null ? Replies.notLoggedIn() : endpoint.answer(user, request);
		});
	}

	/** The user whose token the request carries, or null. */
	JsonObject user(Request request) {
		return store.userByToken(request.string("token"));
	}

	/** Starts a server on a free loopback port. */
	public static StandInServer start() throws IOException {
		StandInServer standIn = new StandInServer();
		standIn.server.start();
		return standIn;
	}

	/** The origin to give the app as its "rrhl.server" setting. */
	public String origin() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private Object login(Request request) {
		JsonObject user = store.userByMobile(request.string("account"));
		if (user == null || !store.passwordMatches(user, request.string("password"))) {
			return Replies.error("100001", "手机号或密码错误");
		}
		return Replies.ok(store.newSession(user));
	}

	/** vtype 1 (register) and 3 (new phone) only for a phone not registered yet, 2 (reset password) only for one that is. */
	private Object sendCode(Request request) {
		String mobile = request.string("mobile");
		int vtype = request.integer("vtype", 0);
		boolean registered = store.userByMobile(mobile) != null;
		if (mobile == null || mobile.isEmpty()) {
			return Replies.error("100003", "请输入手机号");
		} else if (registered && vtype != 2) {
			return Replies.error("100004", "该手机号已注册");
		} else if (!registered && vtype == 2) {
			return Replies.error("100005", "该手机号未注册");
		}
		store.sendCode(mobile);
		return Replies.ok(null);
	}

	private Object setUserInfo(Request request) {
		JsonObject user = user(request);
		if (user == null) {
			return Replies.notLoggedIn();
		}
		store.setField(user, request.string("tb_name"), request.string("tb_field"), request.string("tb_value"));
		return Replies.ok(user);
	}

	private void handle(HttpExchange exchange) throws IOException {
		Endpoint endpoint = endpoints.get(exchange.getRequestURI().getPath());
		byte[] reply;
		int status = 200;
		byte[] file = store.files.get(exchange.getRequestURI().getPath().substring(1));
		if (endpoint == null && file != null) {
			reply = file;
		} else if (endpoint == null) {
			status = 404;
			reply = new byte[0];
		} else {
			Request request = read(exchange);
			Object answer;
			synchronized (store) {
				answer = endpoint.answer(request);
			}
			System.out.println("[stand-in server] " + exchange.getRequestURI().getPath() + " " + request.param);
			String text = answer instanceof String ? (String) answer : Cipher.encrypt(new Gson().toJson(answer));
			reply = text.getBytes(StandardCharsets.UTF_8);
		}
		exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(reply);
		}
	}

	private static Request read(HttpExchange exchange) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		FileUtils.copyStream(exchange.getRequestBody(), bytes);
		byte[] body = bytes.toByteArray();
		String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		String data = null;
		byte[] photo = null;
		if (contentType != null && contentType.startsWith("multipart/form-data")) {
			Map<String, byte[]> parts = Multipart.parse(body, contentType.substring(contentType.indexOf("boundary=") + 9));
			data = parts.containsKey("data") ? new String(parts.get("data"), StandardCharsets.UTF_8) : null;
			photo = parts.get("photo");
		} else {
			for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0 && "data".equals(pair.substring(0, eq))) {
					data = URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
				}
			}
		}
		JsonObject param = data == null ? new JsonObject() : JsonParser.parseString(Cipher.decrypt(data)).getAsJsonObject();
		return new Request(param, photo);
	}
}
