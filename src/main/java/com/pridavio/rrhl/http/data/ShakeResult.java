package com.pridavio.rrhl.http.data;

public class ShakeResult extends BaseResult {

	private ShakeInfo data;

	public ShakeInfo getData() {
		return data;
	}

	public void setData(ShakeInfo data) {
		this.data = data;
	}

	public static class ShakeInfo {
		private int gold_num;
		private int remain_num;

		public int getGold_num() {
			return gold_num;
		}

		public void setGold_num(int gold_num) {
			this.gold_num = gold_num;
		}

		public int getRemain_num() {
			return remain_num;
		}

		public void setRemain_num(int remain_num) {
			this.remain_num = remain_num;
		}
	}
}
