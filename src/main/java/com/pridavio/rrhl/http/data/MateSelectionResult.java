/*
 * Reply listing mate selection conditions as title and value string pairs, in the order the list
 * holds them.
 */
package com.pridavio.rrhl.http.data;

import java.util.List;

public class MateSelectionResult extends BaseResult {

	private List<Condition> data;

	public List<Condition> getData() {
		return data;
	}

	public void setData(List<Condition> data) {
		this.data = data;
	}

	/**
	 * Both parts are free strings, with no type attached to a condition.
	 */
	public static class Condition {
		private String title;
		private String value;

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}
	}
}
