/*
 * Reply whose data is a list of Manager objects, null until set; BaseResult supplies the code and
 * description.
 */
package com.pridavio.rrhl.http.data;

import com.pridavio.rrhl.data.Manager;
import java.util.List;

public class ManagerListResult extends BaseResult {

	private List<Manager> data;

	public List<Manager> getData() {
		return data;
	}

	public void setData(List<Manager> data) {
		this.data = data;
	}
}
