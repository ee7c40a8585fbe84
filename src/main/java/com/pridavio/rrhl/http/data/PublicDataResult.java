/*
 * Bundles reference data into one PublicData object: a city list plus the OptionSet, OptionSel and
 * OptionSystem groups. These are held under the upper-case fields D_CITY, D_OPT_SET, D_OPT_SEL and
 * D_SYS_OPTION.
 */
package com.pridavio.rrhl.http.data;

import com.pridavio.rrhl.data.City;
import com.pridavio.rrhl.data.OptionSel;
import com.pridavio.rrhl.data.OptionSet;
import com.pridavio.rrhl.data.OptionSystem;

import java.util.ArrayList;
import java.util.List;

public class PublicDataResult extends BaseResult {
	private PublicData data;

	public PublicData getData() {
		return data;
	}

	public void setData(PublicData data) {
		this.data = data;
	}

	/**
	 * Only D_CITY starts non-null, as an empty list; the three option fields stay null until they
	 * are set.
	 */
	public class PublicData {
		private OptionSet D_OPT_SET;

		private List<City> D_CITY = new ArrayList<City>();

		public List<City> getD_CITY() {
			return D_CITY;
		}

		/**
		 * Assigns without "this." because the parameter's lower-case d keeps d_CITY distinct from
		 * the field D_CITY.
		 */
		public void setD_CITY(List<City> d_CITY) {
			D_CITY = d_CITY;
		}

		public OptionSet getD_OPT_SET() {
			return D_OPT_SET;
		}

		public void setD_OPT_SET(OptionSet d_OPT_SET) {
			this.D_OPT_SET = d_OPT_SET;
		}

		private OptionSel D_OPT_SEL;

		public OptionSel getD_OPT_SEL() {
			return D_OPT_SEL;
		}

		public void setD_OPT_SEL(OptionSel d_OPT_SEL) {
			this.D_OPT_SEL = d_OPT_SEL;
		}

		private OptionSystem D_SYS_OPTION;

		public OptionSystem getD_SYS_OPTION() {
			return D_SYS_OPTION;
		}

		public void setD_SYS_OPTION(OptionSystem d_SYS_OPTION) {
			this.D_SYS_OPTION = d_SYS_OPTION;
		}
	}

}
