/*
 * Parameters for buying shake counts: the token and an int count, which stays 0 if setCount is
 * never called.
 */
package com.pridavio.rrhl.http.data;

/**
 * 购买摇一摇次数
 */
public class BuyShakeCountParam extends BaseParam {

	private String token;
	private int count; // 购买次数

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
