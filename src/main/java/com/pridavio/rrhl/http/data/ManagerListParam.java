/*
 * Parameters holding only the token for the manager list request.
 */
package com.pridavio.rrhl.http.data;

public class ManagerListParam extends BaseParam {

	private String token;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
