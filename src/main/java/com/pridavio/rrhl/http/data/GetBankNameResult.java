/*
 * Reply to the bank lookup. data nests a BankName whose bank_name is the issuing bank, and data is
 * null until set.
 */
package com.pridavio.rrhl.http.data;

public class GetBankNameResult extends BaseResult {

	private BankName data;

	public BankName getData() {
		return data;
	}

	public void setData(BankName data) {
		this.data = data;
	}

	public static class BankName {

		private String bank_name; // 开户银行

		public String getBank_name() {
			return bank_name;
		}

		public void setBank_name(String bank_name) {
			this.bank_name = bank_name;
		}
	}
}
