package com.pridavio.rrhl.http.data;

public class RelationParam extends BaseParam {

	private String token;
	private int type;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
