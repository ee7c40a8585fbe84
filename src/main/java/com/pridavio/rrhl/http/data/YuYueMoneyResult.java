/*
 * Wraps a list of YuYueMoneyInfo that starts empty, and prints it through toString.
 */
package com.pridavio.rrhl.http.data;

import java.util.ArrayList;
import java.util.List;

public class YuYueMoneyResult extends BaseResult {
	private List<YuYueMoneyInfo> data = new ArrayList<YuYueMoneyInfo>();

	public List<YuYueMoneyInfo> getData() {
		return data;
	}

	public void setData(List<YuYueMoneyInfo> data) {
		this.data = data;
	}

	/**
	 * The list renders its items in brackets, so an empty result prints "YuYueMoneyResult
	 * [data=[]]".
	 */
	@Override
	public String toString() {
		return "YuYueMoneyResult [data=" + data + "]";
	}
}
