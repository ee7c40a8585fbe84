/*
 * Request parameters for applying for today's star: the session token, added to the BaseParam
 * fields.
 */
package com.pridavio.rrhl.data;

import com.pridavio.rrhl.http.data.BaseParam;

/**
 * 申请今日之星
 */
public class ApplyStarParam extends BaseParam {

	private String token;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
