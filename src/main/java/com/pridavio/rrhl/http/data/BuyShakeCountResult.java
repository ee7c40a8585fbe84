/*
 * Reply to buying shake counts, with the remaining count nested in a ShakeCount object under data.
 */
package com.pridavio.rrhl.http.data;

public class BuyShakeCountResult extends BaseResult {

	private ShakeCount data;

	public ShakeCount getData() {
		return data;
	}

	public void setData(ShakeCount data) {
		this.data = data;
	}

	/**
	 * remain_count is a primitive int, so a missing value reads as 0.
	 */
	public static class ShakeCount {

		private int remain_count; // 剩余次数

		public int getRemain_count() {
			return remain_count;
		}

		public void setRemain_count(int remain_count) {
			this.remain_count = remain_count;
		}
	}
}
