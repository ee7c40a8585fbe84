/*
 * Carries one ListLaunch as data, null by default, whereas LaunchResult carries a list.
 */
package com.pridavio.rrhl.http.data;

import com.pridavio.rrhl.data.ListLaunch;

public class LaunchDetailResult extends BaseResult {
	private ListLaunch data;

	public ListLaunch getData() {
		return data;
	}

	public void setData(ListLaunch data) {
		this.data = data;
	}
}
