package com.pridavio.rrhl.http.data;

import com.pridavio.rrhl.data.UserInfo;
import java.util.List;

public class UserResult extends BaseResult {

	private List<UserInfo> data;

	public List<UserInfo> getData() {
		return data;
	}

	public void setData(List<UserInfo> data) {
		this.data = data;
	}
}
