/*
 * Holds one DetailMessage as data, left null by default, unlike the pre-built instance in
 * MessageResult.
 */
package com.pridavio.rrhl.http.data;

import com.pridavio.rrhl.data.DetailMessage;

public class SendMessageResult extends BaseResult {
	private DetailMessage data;

	public DetailMessage getData() {
		return data;
	}

	public void setData(DetailMessage data) {
		this.data = data;
	}
}
