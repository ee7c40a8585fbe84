/*
 * Reply for the daily login gift. data nests a SysGive whose give_num is an int, so a missing
 * count reads as 0.
 */
package com.pridavio.rrhl.http.data;

/**
 * 每日登录赠送金币
 */
public class GetSysGiveResult extends BaseResult {

	private SysGive data;

	public SysGive getData() {
		return data;
	}

	public void setData(SysGive data) {
		this.data = data;
	}

	public static class SysGive {

		private int give_num; // 赠送金币数

		public int getGive_num() {
			return give_num;
		}

		public void setGive_num(int give_num) {
			this.give_num = give_num;
		}
	}
}
