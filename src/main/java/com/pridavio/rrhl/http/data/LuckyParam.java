/*
 * Parameters for today's fortune; only the token is carried.
 */
package com.pridavio.rrhl.http.data;

/**
 * 今日运势
 */
public class LuckyParam extends BaseParam {

	private String token;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
