/*
 * A broker entry in a list: id, avatar, nickname, sex and member count. The id is a String, unlike
 * the int ids in most other beans here, so code holding an int id must convert it.
 */
package com.pridavio.rrhl.data;

/**
 * 经纪人
 */
public class Manager {

	private String id;
	private String avatar;
	private String nick_name;
	private String sex;
	private int count; // 会员数

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getNick_name() {
		return nick_name;
	}

	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
