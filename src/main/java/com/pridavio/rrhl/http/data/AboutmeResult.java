/*
 * Reply carrying one HTML text in data, besides BaseResult's code and description.
 */
package com.pridavio.rrhl.http.data;

/**
 * 关于我们/常见问题（html）
 */
public class AboutmeResult extends BaseResult {

	private String data;

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
