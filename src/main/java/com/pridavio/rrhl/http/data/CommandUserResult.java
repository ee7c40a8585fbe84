/*
 * Wraps a list of CommandUser as data; the list starts empty, so getData returns null only after
 * setData(null).
 */
package com.pridavio.rrhl.http.data;

import com.pridavio.rrhl.data.CommandUser;

import java.util.ArrayList;
import java.util.List;

public class CommandUserResult extends BaseResult {
	List<CommandUser> data = new ArrayList<CommandUser>();

	public List<CommandUser> getData() {
		return data;
	}

	public void setData(List<CommandUser> data) {
		this.data = data;
	}
}
