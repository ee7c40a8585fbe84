/*
 * Parameters pairing the token with the int id of the user whose mate selection conditions are
 * requested.
 */
package com.pridavio.rrhl.http.data;

public class MateSelectionParam extends BaseParam {

	private String token;
	private int userId;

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
}
