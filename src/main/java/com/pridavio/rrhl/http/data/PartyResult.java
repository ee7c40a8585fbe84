package com.pridavio.rrhl.http.data;

import com.pridavio.rrhl.data.Party;
import java.util.List;

public class PartyResult extends BaseResult {

	private List<Party> data;

	public List<Party> getData() {
		return data;
	}

	public void setData(List<Party> data) {
		this.data = data;
	}
}
