/*
 * Carries a list of ListLaunch as data, created empty so getData yields a list until setData
 * replaces it.
 */
package com.pridavio.rrhl.http.data;

import com.pridavio.rrhl.data.ListLaunch;

import java.util.ArrayList;
import java.util.List;

public class LaunchResult extends BaseResult {
	private List<ListLaunch> data = new ArrayList<ListLaunch>();

	public List<ListLaunch> getData() {
		return data;
	}

	public void setData(List<ListLaunch> data) {
		this.data = data;
	}
}
