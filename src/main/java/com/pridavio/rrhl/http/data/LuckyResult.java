/*
 * Reply whose data is the fortune as one HTML text.
 */
package com.pridavio.rrhl.http.data;

/**
 * 今日运势（html）
 */
public class LuckyResult extends BaseResult {

	private String data;

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
