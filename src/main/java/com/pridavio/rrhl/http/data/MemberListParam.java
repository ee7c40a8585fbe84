/*
 * Parameters for a member list request: the token, an int type and an int user id. Both ints
 * default to 0 when not set.
 */
package com.pridavio.rrhl.http.data;

public class MemberListParam extends BaseParam {

	private String token;
	private int type;
	private int userId;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}
}
