package com.pridavio.rrhl.http.data;

import java.util.List;

/**
 * 职位（热门/全部）
 */
public class JobResult extends BaseResult {

	private Job data;

	public Job getData() {
		return data;
	}

	public void setData(Job data) {
		this.data = data;
	}

	public static class Job {

		private List<JobInfo> list_hot; // 热门
		private List<JobInfo> list_normal; // 全部

		public List<JobInfo> getList_hot() {
			return list_hot;
		}

		public void setList_hot(List<JobInfo> list_hot) {
			this.list_hot = list_hot;
		}

		public List<JobInfo> getList_normal() {
			return list_normal;
		}

		public void setList_normal(List<JobInfo> list_normal) {
			this.list_normal = list_normal;
		}
	}

	public static class JobInfo {

		private String code;
		private String name;
		private String is_end; // "0"为还有下级

		public String getCode() {
			return code;
		}

		public void setCode(String code) {
			this.code = code;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getIs_end() {
			return is_end;
		}

		public void setIs_end(String is_end) {
			this.is_end = is_end;
		}
	}
}
