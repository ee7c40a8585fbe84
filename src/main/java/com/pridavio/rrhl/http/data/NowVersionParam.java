/*
 * Parameters for the current version check, with one int type that defaults to 0.
 */
package com.pridavio.rrhl.http.data;

public class NowVersionParam extends BaseParam {

	private int type;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
