/*
 * Wraps a list of ListMessage items as data, starting from an empty ArrayList rather than null.
 */
package com.pridavio.rrhl.http.data;

import com.pridavio.rrhl.data.ListMessage;

import java.util.ArrayList;
import java.util.List;

public class ListMessageResult extends BaseResult {
	private List<ListMessage> data = new ArrayList<ListMessage>();

	public List<ListMessage> getData() {
		return data;
	}

	public void setData(List<ListMessage> data) {
		this.data = data;
	}
}
