/*
 * Plain holder for a recommended user's id, avatar, sex and birthday. There is no logic; birthday
 * stays a string exactly as supplied.
 */
package com.pridavio.rrhl.data;

/**
 * 推荐用户
 */
public class CommandUser {

	private int id;
	private String avatar;
	private String sex;
	private String birthday;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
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
}
