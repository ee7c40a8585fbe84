package com.pridavio.rrhl.http.data;

public class SignUpParam extends BaseParam {

	private String token;
	private int type;
	private int yw_id;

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

	public int getYw_id() {
		return yw_id;
	}

	public void setYw_id(int yw_id) {
		this.yw_id = yw_id;
	}
}
