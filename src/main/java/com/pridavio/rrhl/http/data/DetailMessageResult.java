/*
 * Holds a list of DetailMessage as data, initialised empty, so getData returns null only after
 * setData(null).
 */
package com.pridavio.rrhl.http.data;

import com.pridavio.rrhl.data.DetailMessage;

import java.util.ArrayList;
import java.util.List;

public class DetailMessageResult extends BaseResult {
	private List<DetailMessage> data = new ArrayList<DetailMessage>();

	public List<DetailMessage> getData() {
		return data;
	}

	public void setData(List<DetailMessage> data) {
		this.data = data;
	}
}
