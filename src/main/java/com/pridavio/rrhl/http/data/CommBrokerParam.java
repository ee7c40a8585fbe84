/*
 * Parameters for rating a broker: the token, the broker id, a message text and three separate star
 * scores.
 */
package com.pridavio.rrhl.http.data;

/**
 * 评价经纪人
 */
public class CommBrokerParam extends BaseParam {

	private String token;
	/**
	 * brokerId is an int, so an unset id is 0, not null.
	 */
	private int brokerId; // 经纪人id
	private String text; // 留言
	/**
	 * The three star ratings are independent ints with no range check, and any left unset stay 0.
	 */
	private int star1; // 热情
	private int star2; // 耐心
	private int star3; // 细致

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public int getBrokerId() {
		return brokerId;
	}

	public void setBrokerId(int brokerId) {
		this.brokerId = brokerId;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getStar1() {
		return star1;
	}

	public void setStar1(int star1) {
		this.star1 = star1;
	}

	public int getStar2() {
		return star2;
	}

	public void setStar2(int star2) {
		this.star2 = star2;
	}

	public int getStar3() {
		return star3;
	}

	public void setStar3(int star3) {
		this.star3 = star3;
	}
}
