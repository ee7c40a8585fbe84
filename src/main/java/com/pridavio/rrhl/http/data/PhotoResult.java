/*
 * Returns a list of UserInfo.Photo entries as data, starting with an empty list instead of null.
 */
package com.pridavio.rrhl.http.data;

import com.pridavio.rrhl.data.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class PhotoResult extends BaseResult {
	private List<UserInfo.Photo> data = new ArrayList<UserInfo.Photo>();

	public List<UserInfo.Photo> getData() {
		return data;
	}

	public void setData(List<UserInfo.Photo> data) {
		this.data = data;
	}
}
