package com.pridavio.rrhl.http.data;

import java.util.List;

public class ReportTypeResult extends BaseResult {

	private List<Type> data;

	public List<Type> getData() {
		return data;
	}

	public void setData(List<Type> data) {
		this.data = data;
	}

	public static class Type {
		private String id;
		private String title;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}
	}
}
