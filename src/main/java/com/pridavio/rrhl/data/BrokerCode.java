/*
 * Request parameters for setting the user's broker: the session token and the broker number, added
 * to the BaseParam fields.
 */
package com.pridavio.rrhl.data;

import com.pridavio.rrhl.http.data.BaseParam;

/**
 * 设置我的经纪人（经纪人编号）
 */
public class BrokerCode extends BaseParam {

	private String token;
	private String broker_no; // 经纪人编号

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getBroker_no() {
		return broker_no;
	}

	public void setBroker_no(String broker_no) {
		this.broker_no = broker_no;
	}
}
