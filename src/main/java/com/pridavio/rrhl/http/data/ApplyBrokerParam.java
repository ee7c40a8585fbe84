/*
 * Parameters for applying to be a broker; the token is the only field.
 */
package com.pridavio.rrhl.http.data;

/**
 * 申请成为经纪人
 */
public class ApplyBrokerParam extends BaseParam {

	private String token;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
