/*
 * Request parameters for publishing a dating invitation: the token plus string fields for place,
 * date and time, who is invited, payment, pickup, mood and photos. It extends BaseParam and has
 * only plain accessors.
 */
package com.pridavio.rrhl.http.data;

import com.google.gson.annotations.SerializedName;

/**
 * 发布约会邀请
 */
public class AddLaunch extends BaseParam {

	private String token;
	private String city; // 城市
	private String location; // 约会地点
	private String date; // 日期
	private String time; // 时间
	private String sex; // 邀约对象性别
	private String bill; // 买单方式
	/**
	 * goto is a reserved word in Java, so the field is named go_to. Gson's SerializedName maps it
	 * to the key goto, and the accessors are named getGoto and setGoto.
	 */
	@SerializedName("goto")
	private String go_to; // 接送方式
	private String desc; // 心情
	private String photos; // 照片（json文本）

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getBill() {
		return bill;
	}

	public void setBill(String bill) {
		this.bill = bill;
	}

	public String getGoto() {
		return go_to;
	}

	public void setGoto(String go_to) {
		this.go_to = go_to;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getPhotos() {
		return photos;
	}

	public void setPhotos(String photos) {
		this.photos = photos;
	}
}
