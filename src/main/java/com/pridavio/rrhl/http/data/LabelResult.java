/*
 * Reply whose data is the list of personal tags as Label objects, null until set.
 */
package com.pridavio.rrhl.http.data;

import com.pridavio.rrhl.data.Label;
import java.util.List;

/**
 * 个人标签
 */
public class LabelResult extends BaseResult {

	private List<Label> data;

	public List<Label> getData() {
		return data;
	}

	public void setData(List<Label> data) {
		this.data = data;
	}
}
