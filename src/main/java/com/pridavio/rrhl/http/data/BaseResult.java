/*
 * Common reply fields that every result class here extends. rcode is held as a String, so a code's
 * leading zeros are kept.
 */
package com.pridavio.rrhl.http.data;

/**
 * 接口返回，rcode为"000000"表示成功
 */
public class BaseResult {

	private String rcode; // 返回码
	private String rdesc; // 返回描述

	public String getRcode() {
		return rcode;
	}

	public void setRcode(String rcode) {
		this.rcode = rcode;
	}

	public String getRdesc() {
		return rdesc;
	}

	public void setRdesc(String rdesc) {
		this.rdesc = rdesc;
	}
}
