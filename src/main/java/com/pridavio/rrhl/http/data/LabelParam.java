/*
 * Parameters for fetching personal tags; the token is the only field.
 */
package com.pridavio.rrhl.http.data;

/**
 * 个人标签
 */
public class LabelParam extends BaseParam {

	private String token;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
