/*
 * Recommendation parameters: the token, an int userId, and id_list, several ids held in one string
 * like idlist in AdvisesMessageParam.
 */
package com.pridavio.rrhl.http.data;

public class RecommendParam extends BaseParam {

	private String token;
	private int userId;
	private String id_list;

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

	public String getId_list() {
		return id_list;
	}

	public void setId_list(String id_list) {
		this.id_list = id_list;
	}
}
