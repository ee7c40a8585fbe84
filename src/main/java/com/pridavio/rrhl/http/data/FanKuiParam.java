/*
 * Parameters for sending feedback: the token and the feedback text, both plain strings with no
 * length or null checks.
 */
package com.pridavio.rrhl.http.data;

/**
 * 意见反馈
 */
public class FanKuiParam extends BaseParam {

	private String token;
	private String content; // 反馈内容

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
