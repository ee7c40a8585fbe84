/*
 * Part of the stand-in backend (see StandInServer): the URLs of dating invitations and restaurants.
 * Invitations (dating.json, then the published ones) keep the poster's id, the restaurant's business_id, the
 * members signed up and the photos; the restaurants stand in for the review service (one city's list).
 */
package com.pridavio.rrhl.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import javax.imageio.ImageIO;

final class DatingApi {
	private static final int RESTAURANT_PAGE = 5;
	private static final String[] REQUIRED = {"city", "location", "date", "time", "sex", "bill", "goto"};
	private static final Map<StandInServer, DatingApi> APIS = new WeakHashMap<StandInServer, DatingApi>();

	private final StandInServer server;
	private final JsonArray restaurants;
	/** the invitations, oldest first; dt_status 1 is revoked */
	final List<JsonObject> datings = new ArrayList<JsonObject>();
	private int photoIds;

	private DatingApi(StandInServer server) {
		this.server = server;
		JsonObject seed = Store.load("dating.json").getAsJsonObject();
		restaurants = seed.getAsJsonArray("restaurants");
		for (JsonElement dating : seed.getAsJsonArray("datings")) {
			add(dating.getAsJsonObject().deepCopy(), dating.getAsJsonObject().get("up_time").getAsString());
		}
	}

	static void register(StandInServer server) {
		DatingApi api = new DatingApi(server);
		APIS.put(server, api);
		server.onUser("/App/Dating/main_list", api::list);
		server.onUser("/App/Dating/main_detail", (user, request) -> api.withDating(user, request, (me, dating) -> Replies.ok(api.view(dating, me, request))));
		server.onUser("/App/Dating/revoke", (user, request) -> api.withDating(user, request, api::revoke));
		server.onUser("/App/Dating/sign_out", (user, request) -> api.withDating(user, request, api::signOut));
		server.onUser("/App/Dating/add_photo", api::addPhoto);
		server.onUser("/App/Dating/publish", api::publish);
		server.on("/App/Dianping/category_list", api::categories);
		server.onUser("/App/Dianping/business_list", api::businesses);
	}

	/** The server's invitations area (what tests read). */
	static DatingApi of(StandInServer server) {
		return APIS.get(server);
	}

	private interface DatingAction {
		Object answer(JsonObject user, JsonObject dating);
	}

	/** Numbers the invitation and its photos and keeps it. */
	private void add(JsonObject dating, String time) {
		dating.addProperty("id", datings.size() + 1);
		dating.addProperty("dt_status", 0);
		dating.addProperty("up_time", time);
		for (JsonElement photo : dating.getAsJsonArray("photos")) {
			photo.getAsJsonObject().addProperty("id", ++photoIds);
			photo.getAsJsonObject().addProperty("dt_id", datings.size() + 1);
			photo.getAsJsonObject().addProperty("dt_uid", dating.get("dt_uid").getAsInt());
			photo.getAsJsonObject().addProperty("up_time", time);
		}
		datings.add(dating);
	}

	private Object withDating(JsonObject user, StandInServer.Request request, DatingAction action) {
		int id = request.integer("datingId", 0);
		if (id < 1 || id > datings.size() || datings.get(id - 1).get("dt_status").getAsInt() != 0) {
			return Replies.error("200001", "该邀请不存在或已撤销");
		}
		return action.answer(user, datings.get(id - 1));
	}

	/** The open invitations, newest first, a page of "size" (page counts from 0). */
	private Object list(JsonObject user, StandInServer.Request request) {
		int size = request.integer("size", 10);
		int skip = request.integer("page", 0) * size;
		JsonArray page = new JsonArray();
		for (int i = datings.size() - 1; i >= 0 && page.size() < size; i--) {
			if (datings.get(i).get("dt_status").getAsInt() == 0 && skip-- <= 0) {
				page.add(view(datings.get(i), user, request));
			}
		}
		return Replies.ok(page);
	}

	/** The invitation as ListLaunch reads it: with the poster, the restaurant, the user's sign-up and the distance. */
	private JsonObject view(JsonObject dating, JsonObject user, StandInServer.Request request) {
		JsonObject view = dating.deepCopy();
		JsonArray signups = (JsonArray) view.remove("signups");
		JsonObject poster = server.store.user(dating.get("dt_uid").getAsInt());
		for (String key : new String[] {"avatar", "nick_name", "birthday", "sex", "isvip", "isbroker", "issecret", "isaudited"}) {
			view.add(key, poster.get(key));
		}
		JsonObject restaurant = restaurant(dating.get("business_id").getAsString());
		if (!view.has("dt_city")) {
			view.add("dt_city", restaurant.get("city"));
		}
		view.add("dt_loc", restaurant.get("address"));
		view.add("dp_bs_id", restaurant.get("business_id"));
		view.add("dp_bs_name", restaurant.get("name"));
		view.add("dp_bs_addr", restaurant.get("address"));
		view.add("dp_bs_coor", restaurant.get("coor"));
		view.addProperty("signup_status", signups.contains(user.get("id")) ? 1 : 0);
		String distance = distance(request, restaurant);
		view.addProperty("distance", distance == null ? "未知" : distance);
		return view;
	}

	private Object revoke(JsonObject user, JsonObject dating) {
		if (!dating.get("dt_uid").getAsString().equals(user.get("id").getAsString())) {
			return Replies.error("200002", "只能撤销自己发布的邀请");
		}
		dating.addProperty("dt_status", 1);
		return Replies.ok(null);
	}

	private Object signOut(JsonObject user, JsonObject dating) {
		if (!dating.getAsJsonArray("signups").remove(user.get("id"))) {
			return Replies.error("200003", "您没有报名该邀请");
		}
		return Replies.ok(null);
	}

	/** Keeps the uploaded picture and answers it as data.Photo (path and size). */
	private Object addPhoto(JsonObject user, StandInServer.Request request) {
		BufferedImage image = null;
		try {
			image = request.photo == null ? null : ImageIO.read(new ByteArrayInputStream(request.photo));
		} catch (java.io.IOException e) {
			// not a picture: refused below
		}
		if (image == null) {
			return Replies.error("200004", "请上传图片");
		}
		JsonObject photo = new JsonObject();
		photo.addProperty("image", server.store.saveFile("dating", request.photo));
		photo.addProperty("imgWidth", image.getWidth());
		photo.addProperty("imgHeight", image.getHeight());
		return Replies.ok(photo);
	}

	/**
	 * A new invitation at the restaurant whose address is the location; the photos come as Base64 of their
	 * JSON text (image, imgWidth, imgHeight), each an uploaded picture.
	 */
	private Object publish(JsonObject user, StandInServer.Request request) {
		for (String name : REQUIRED) {
			if (request.string(name) == null || request.string(name).isEmpty()) {
				return Replies.error("200005", "邀请信息不完整");
			}
		}
		JsonObject restaurant = null;
		for (JsonElement element : restaurants) {
			if (element.getAsJsonObject().get("address").getAsString().equals(request.string("location"))) {
				restaurant = element.getAsJsonObject();
			}
		}
		if (restaurant == null) {
			return Replies.error("200006", "请选择餐厅");
		}
		String text = request.string("photos") == null ? "" : new String(Base64.getMimeDecoder().decode(request.string("photos")), StandardCharsets.UTF_8);
		JsonArray photos = new JsonArray();
		for (JsonElement element : text.isEmpty() ? new JsonArray() : JsonParser.parseString(text).getAsJsonArray()) {
			JsonObject sent = element.getAsJsonObject();
			if (!server.store.files.containsKey(sent.get("image").getAsString())) {
				return Replies.error("200007", "照片未上传");
			}
			JsonObject photo = new JsonObject();
			photo.add("dt_img", sent.get("image"));
			photo.add("dt_img_w", sent.get("imgWidth"));
			photo.add("dt_img_h", sent.get("imgHeight"));
			photos.add(photo);
		}
		JsonObject dating = new JsonObject();
		dating.addProperty("dt_uid", user.get("id").getAsString());
		dating.addProperty("dt_city", request.string("city"));
		dating.add("business_id", restaurant.get("business_id"));
		dating.addProperty("dt_date", request.string("date"));
		dating.addProperty("dt_time", request.string("time"));
		dating.addProperty("dt_sex", request.integer("sex", 2));
		dating.addProperty("dt_bill", request.integer("bill", 2));
		dating.addProperty("dt_goto", request.integer("goto", 2));
		dating.addProperty("dt_desc", request.string("desc"));
		dating.add("signups", new JsonArray());
		dating.add("photos", photos);
		add(dating, Store.now());
		return Replies.ok(null);
	}

	/** The kinds (cx) and areas (sq) of the restaurants held, in rows of "col". */
	private Object categories(StandInServer.Request request) {
		Set<String> kinds = new LinkedHashSet<String>();
		Set<String> areas = new LinkedHashSet<String>();
		for (JsonElement element : restaurants) {
			kinds.add(element.getAsJsonObject().get("category").getAsString());
			areas.add(element.getAsJsonObject().get("region").getAsString());
		}
		JsonObject data = new JsonObject();
		data.add("cx", rows(kinds, request.integer("col", 3)));
		data.add("sq", rows(areas, request.integer("col", 3)));
		return Replies.ok(data);
	}

	private static JsonArray rows(Set<String> names, int col) {
		JsonArray rows = new JsonArray();
		for (String name : names) {
			if (rows.size() == 0 || rows.get(rows.size() - 1).getAsJsonArray().size() == col) {
				rows.add(new JsonArray());
			}
			rows.get(rows.size() - 1).getAsJsonArray().add(name);
		}
		return rows;
	}

	/** The city's restaurants of the kind or area asked, a page (from 1) at a time, with the distance when lat/lon came. */
	private Object businesses(JsonObject user, StandInServer.Request request) {
		JsonArray page = new JsonArray();
		int skip = (request.integer("page", 1) - 1) * RESTAURANT_PAGE;
		for (JsonElement element : restaurants) {
			JsonObject restaurant = element.getAsJsonObject();
			if (matches(request, "city", restaurant) && matches(request, "category", restaurant) && matches(request, "region", restaurant)
					&& skip-- <= 0 && page.size() < RESTAURANT_PAGE) {
				JsonObject business = restaurant.deepCopy();
				business.addProperty("distance", distance(request, restaurant));
				page.add(business);
			}
		}
		JsonObject data = new JsonObject();
		data.addProperty("count", page.size());
		data.add("businesses", page);
		return Replies.ok(data);
	}

	private static boolean matches(StandInServer.Request request, String name, JsonObject restaurant) {
		return request.string(name) == null || request.string(name).equals(restaurant.get(name).getAsString());
	}

	private JsonObject restaurant(String id) {
		for (JsonElement element : restaurants) {
			if (element.getAsJsonObject().get("business_id").getAsString().equals(id)) {
				return element.getAsJsonObject();
			}
		}
		return null;
	}

	/** The great-circle distance from the request's lat/lon to the restaurant's "lng,lat", as "1.23km"; null without lat/lon. */
	private static String distance(StandInServer.Request request, JsonObject restaurant) {
		if (request.string("lat") == null || request.string("lon") == null) {
			return null;
		}
		String[] coor = restaurant.get("coor").getAsString().split(",");
		double lat1 = Math.toRadians(Double.parseDouble(request.string("lat")));
		double lat2 = Math.toRadians(Double.parseDouble(coor[1]));
		double dLon = Math.toRadians(Double.parseDouble(coor[0]) - Double.parseDouble(request.string("lon")));
		double a = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
		return new DecimalFormat("0.##").format(6371.0 * 2 * Math.asin(Math.sqrt(a))) + "km";
	}
}
