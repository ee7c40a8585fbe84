/*
 * Reply whose data is a plain list of mood strings, null until set.
 */
package com.pridavio.rrhl.http.data;

import java.util.List;

public class MoodResult extends BaseResult {

	private List<String> data;

	public List<String> getData() {
		return data;
	}

	public void setData(List<String> data) {
		this.data = data;
	}
}
