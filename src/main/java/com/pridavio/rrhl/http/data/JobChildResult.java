/*
 * Reply listing the child positions under a job code. Each JobInfo gives a code, a name and
 * is_end, which tells whether the entry has children of its own; JobResult reuses JobInfo.
 */
package com.pridavio.rrhl.http.data;

import java.util.List;

/**
 * 下级职位
 */
public class JobChildResult extends BaseResult {

	private List<JobInfo> data;

	public List<JobInfo> getData() {
		return data;
	}

	public void setData(List<JobInfo> data) {
		this.data = data;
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
