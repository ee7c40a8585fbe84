/*
 * Parameters holding a city and a col string; no token is carried.
 */
package com.pridavio.rrhl.http.data;

public class MerchanGoryParam extends BaseParam {

	private String city;
	private String col;

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCol() {
		return col;
	}

	public void setCol(String col) {
		this.col = col;
	}
}
