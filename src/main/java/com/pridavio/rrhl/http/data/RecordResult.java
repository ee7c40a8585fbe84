package com.pridavio.rrhl.http.data;

import java.util.List;

public class RecordResult extends BaseResult {

	private List<Record> data;

	public List<Record> getData() {
		return data;
	}

	public void setData(List<Record> data) {
		this.data = data;
	}

	public static class Record {
		private String text;
		private String up_date;

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

		public String getUp_date() {
			return up_date;
		}

		public void setUp_date(String up_date) {
			this.up_date = up_date;
		}
	}
}
