/*
 * Parameters for the mood request; only the token is carried.
 */
package com.pridavio.rrhl.http.data;

public class MoodParam extends BaseParam {

	private String token;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
