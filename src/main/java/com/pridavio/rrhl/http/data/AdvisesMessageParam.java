/*
 * Parameters for greeting recommended users: a token, and the ids packed into one comma-separated
 * string rather than a list.
 */
package com.pridavio.rrhl.http.data;

/**
 * 给推荐用户打招呼
 */
public class AdvisesMessageParam extends BaseParam {

	private String token;
	private String idlist; // 推荐用户id，逗号分隔

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getIdlist() {
		return idlist;
	}

	public void setIdlist(String idlist) {
		this.idlist = idlist;
	}
}
