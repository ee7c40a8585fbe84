/*
 * Parameters for looking up the bank behind a card number. card_no is a String, so leading zeros
 * and long numbers are kept intact.
 */
package com.pridavio.rrhl.http.data;

/**
 * 按卡号查询开户银行
 */
public class GetBankNameParam extends BaseParam {

	private String token;
	private String card_no; // 银行卡号

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getCard_no() {
		return card_no;
	}

	public void setCard_no(String card_no) {
		this.card_no = card_no;
	}
}
