/*
 * Wallet reply: data nests a GoldNum holding the gold coin count and the cash balance.
 */
package com.pridavio.rrhl.http.data;

public class GetGoldNumResult extends BaseResult {

	private GoldNum data;

	public GoldNum getData() {
		return data;
	}

	public void setData(GoldNum data) {
		this.data = data;
	}

	public static class GoldNum {

		/**
		 * Both amounts are strings, so any number parsing or formatting is left to the reader.
		 */
		private String gold; // 金币
		private String rmb; // 余额

		public String getGold() {
			return gold;
		}

		public void setGold(String gold) {
			this.gold = gold;
		}

		public String getRmb() {
			return rmb;
		}

		public void setRmb(String rmb) {
			this.rmb = rmb;
		}
	}
}
