/*
 * Parameters for the wallet query; only the token is sent.
 */
package com.pridavio.rrhl.http.data;

/**
 * 我的钱包
 */
public class GetGoldNumParam extends BaseParam {

	private String token;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
