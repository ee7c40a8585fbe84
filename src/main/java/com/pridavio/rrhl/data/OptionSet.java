/*
 * Choices for editing one's own profile: a height range of type OptionSel.Range plus education and
 * income label lists. These are a subset of the filter choices in OptionSel.
 */
package com.pridavio.rrhl.data;

import java.util.List;

/**
 * 个人资料选项
 */
public class OptionSet {

	private OptionSel.Range height; // 身高
	private List<String> edu; // 学历
	private List<String> income; // 收入

	public OptionSel.Range getHeight() {
		return height;
	}

	public void setHeight(OptionSel.Range height) {
		this.height = height;
	}

	public List<String> getEdu() {
		return edu;
	}

	public void setEdu(List<String> edu) {
		this.edu = edu;
	}

	public List<String> getIncome() {
		return income;
	}

	public void setIncome(List<String> income) {
		this.income = income;
	}
}
