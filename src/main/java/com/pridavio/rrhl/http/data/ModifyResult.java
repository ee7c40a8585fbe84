/*
 * Reply to a profile change, carrying the resulting UserInfo in data.
 */
package com.pridavio.rrhl.http.data;

import com.pridavio.rrhl.data.UserInfo;

public class ModifyResult extends BaseResult {

	private UserInfo data;

	public UserInfo getData() {
		return data;
	}

	public void setData(UserInfo data) {
		this.data = data;
	}
}
