/*
 * Holds one DetailMessage as data, pre-filled with a new instance rather than null.
 */
package com.pridavio.rrhl.http.data;

import com.pridavio.rrhl.data.DetailMessage;

public class MessageResult extends BaseResult {
	private DetailMessage data = new DetailMessage();

	public DetailMessage getData() {
		return data;
	}

	public void setData(DetailMessage data) {
		this.data = data;
	}
}
