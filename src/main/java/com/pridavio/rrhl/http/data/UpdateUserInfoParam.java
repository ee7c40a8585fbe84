/*
 * Carries the same token, tb_name, tb_field and tb_value as ModifyParam, but here return_info has
 * a setter.
 */
package com.pridavio.rrhl.http.data;

public class UpdateUserInfoParam extends BaseParam {
	/**
	 * Stays at the int default 0 unless setReturn_info is called, whereas ModifyParam hard-codes
	 * 1.
	 */
	private int return_info;
	private String token;

	private String tb_name;

	private String tb_field;
	private String tb_value;

	public int getReturn_info() {
		return return_info;
	}

	public void setReturn_info(int return_info) {
		this.return_info = return_info;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getTb_name() {
		return tb_name;
	}

	public void setTb_name(String tb_name) {
		this.tb_name = tb_name;
	}

	public String getTb_field() {
		return tb_field;
	}

	public void setTb_field(String tb_field) {
		this.tb_field = tb_field;
	}

	public String getTb_value() {
		return tb_value;
	}

	public void setTb_value(String tb_value) {
		this.tb_value = tb_value;
	}

}
