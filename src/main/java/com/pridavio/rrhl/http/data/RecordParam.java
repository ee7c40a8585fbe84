package com.pridavio.rrhl.http.data;

public class RecordParam extends BaseParam {

	private String token;
	private int page;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}
}
