package com.pridavio.rrhl.http.data;

import java.io.File;

public class RegisterInfoParam extends BaseParam {

	private String token;
	private String nick_name;
	private File photo;
	private String sex;
	private String birthday;
	private String city_curr;
	private String manager;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getNick_name() {
		return nick_name;
	}

	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}

	public File getPhoto() {
		return photo;
	}

	public void setPhoto(File photo) {
		this.photo = photo;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getCity_curr() {
		return city_curr;
	}

	public void setCity_curr(String city_curr) {
		this.city_curr = city_curr;
	}

	public String getManager() {
		return manager;
	}

	public void setManager(String manager) {
		this.manager = manager;
	}
}
