/*
 * Reply with positions in two lists, the hot ones and the full list. Both use
 * JobChildResult.JobInfo, so the same code, name and is_end rules apply.
 */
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

		/**
		 * Either list is null if it was never set.
		 */
		private List<JobChildResult.JobInfo> list_hot; // 热门
		private List<JobChildResult.JobInfo> list_normal; // 全部

		public List<JobChildResult.JobInfo> getList_hot() {
			return list_hot;
		}

		public void setList_hot(List<JobChildResult.JobInfo> list_hot) {
			this.list_hot = list_hot;
		}

		public List<JobChildResult.JobInfo> getList_normal() {
			return list_normal;
		}

		public void setList_normal(List<JobChildResult.JobInfo> list_normal) {
			this.list_normal = list_normal;
		}
	}
}
