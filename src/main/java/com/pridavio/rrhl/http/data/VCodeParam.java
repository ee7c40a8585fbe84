/*
 * Carries a mobile number and an int vtype; vtype stays 0 until setVtype is called.
 */
package com.pridavio.rrhl.http.data;

public class VCodeParam extends BaseParam {
	private String mobile;
	private int vtype;
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public int getVtype() {
		return vtype;
	}
	public void setVtype(int vtype) {
		this.vtype = vtype;
	}
	
}
