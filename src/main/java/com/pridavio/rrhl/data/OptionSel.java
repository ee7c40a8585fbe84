/*
 * Choices offered for search filters. Age and height are min–max ranges; education, income and
 * marriage are lists of label strings. Range is also used by OptionSet for height. Nothing checks
 * that min ≤ max, and both bounds are 0 until set.
 */
package com.pridavio.rrhl.data;

import java.util.List;

/**
 * 筛选条件选项
 */
public class OptionSel {

	private Range age; // 年龄
	private Range height; // 身高
	private List<String> edu; // 学历
	private List<String> income; // 收入
	private List<String> marry; // 婚史

	public Range getAge() {
		return age;
	}

	public void setAge(Range age) {
		this.age = age;
	}

	public Range getHeight() {
		return height;
	}

	public void setHeight(Range height) {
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

	public List<String> getMarry() {
		return marry;
	}

	public void setMarry(List<String> marry) {
		this.marry = marry;
	}

	/**
	 * 取值范围
	 */
	public static class Range {

		private int min;
		private int max;

		public int getMin() {
			return min;
		}

		public void setMin(int min) {
			this.min = min;
		}

		public int getMax() {
			return max;
		}

		public void setMax(int max) {
			this.max = max;
		}
	}
}
