/*
 * Reply to a password request, with a token nested in TokenInfo under data; data stays null until
 * set.
 */
package com.pridavio.rrhl.http.data;

public class PasswordResult extends BaseResult {

	private TokenInfo data;

	public TokenInfo getData() {
		return data;
	}

	public void setData(TokenInfo data) {
		this.data = data;
	}

	public static class TokenInfo {
		private String token;

		public String getToken() {
			return token;
		}

		public void setToken(String token) {
			this.token = token;
		}
	}
}
