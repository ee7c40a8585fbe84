/*
 * Two-level reply. data holds D_INDUSTRY, a list of industries; each D_Industry carries a name and
 * a sublist of occupations, and each Sublist has only a name.
 */
package com.pridavio.rrhl.http.data;

import java.util.List;

/**
 * 行业/职业
 */
public class DIndustryResult extends BaseResult {

	private IndustryData data;

	public IndustryData getData() {
		return data;
	}

	public void setData(IndustryData data) {
		this.data = data;
	}

	public static class IndustryData {

		/**
		 * The field keeps its upper-case name, and the accessors getD_INDUSTRY and setD_INDUSTRY
		 * follow it.
		 */
		private List<D_Industry> D_INDUSTRY;

		public List<D_Industry> getD_INDUSTRY() {
			return D_INDUSTRY;
		}

		public void setD_INDUSTRY(List<D_Industry> D_INDUSTRY) {
			this.D_INDUSTRY = D_INDUSTRY;
		}
	}

	/**
	 * 行业
	 */
	public static class D_Industry {

		private String name;
		private List<Sublist> sublist; // 职业

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public List<Sublist> getSublist() {
			return sublist;
		}

		public void setSublist(List<Sublist> sublist) {
			this.sublist = sublist;
		}
	}

	/**
	 * 职业
	 */
	public static class Sublist {

		private String name;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}
}
