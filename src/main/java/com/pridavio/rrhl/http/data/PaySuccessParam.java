/*
 * Parameters reporting a completed payment: the token, the int user_id, count, price and amount as
 * strings, and the WechatPayResult.ReqInfo request details.
 */
package com.pridavio.rrhl.http.data;

public class PaySuccessParam extends BaseParam {

	private String token;
	private int user_id;
	/**
	 * count, price and amount are strings, so nothing here checks that amount equals count times
	 * price.
	 */
	private String count;
	private String price;
	private String amount;
	/**
	 * req_info reuses the nested type from WechatPayResult rather than copying its fields.
	 */
	private WechatPayResult.ReqInfo req_info;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public int getUser_id() {
		return user_id;
	}

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public WechatPayResult.ReqInfo getReq_info() {
		return req_info;
	}

	public void setReq_info(WechatPayResult.ReqInfo req_info) {
		this.req_info = req_info;
	}
}
