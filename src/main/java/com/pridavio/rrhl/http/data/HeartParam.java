/*
 * Parameters for marking or unmarking interest in a user: the token, the target user's int id and
 * the hearted flag.
 */
package com.pridavio.rrhl.http.data;

/**
 * 心动
 */
public class HeartParam extends BaseParam {

	private String token;
	private int userId; // 对方用户id
	private int hearted; // 1心动，0取消

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getHearted() {
		return hearted;
	}

	public void setHearted(int hearted) {
		this.hearted = hearted;
	}
}
