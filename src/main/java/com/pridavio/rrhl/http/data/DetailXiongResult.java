/*
 * Holds a single Teacher as data, starting null with no default object.
 */
package com.pridavio.rrhl.http.data;

import com.pridavio.rrhl.data.Teacher;

public class DetailXiongResult extends BaseResult {
	private Teacher data;

	public Teacher getData() {
		return data;
	}

	public void setData(Teacher data) {
		this.data = data;
	}
}
