package com.pridavio.rrhl.data;

import java.util.List;

/**
 * 行业（sublist为行业下的职业）
 */
public class Industry {

	private String name;
	private List<Industry> sublist;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<Industry> getSublist() {
		return sublist;
	}

	public void setSublist(List<Industry> sublist) {
		this.sublist = sublist;
	}
}
