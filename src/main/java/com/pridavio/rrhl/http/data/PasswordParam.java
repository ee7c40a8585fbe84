/*
 * Parameters for a password request: the account, the password, a verification code, and vtype, an
 * int that defaults to 0 when not set.
 */
package com.pridavio.rrhl.http.data;

public class PasswordParam extends BaseParam {

	private String account;
	private String password;
	private String vcode;
	private int vtype;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getVcode() {
		return vcode;
	}

	public void setVcode(String vcode) {
		this.vcode = vcode;
	}

	public int getVtype() {
		return vtype;
	}

	public void setVtype(int vtype) {
		this.vtype = vtype;
	}
}
