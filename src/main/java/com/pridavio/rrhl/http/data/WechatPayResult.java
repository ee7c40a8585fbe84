package com.pridavio.rrhl.http.data;

public class WechatPayResult extends BaseResult {

	private PayInfo data;

	public PayInfo getData() {
		return data;
	}

	public void setData(PayInfo data) {
		this.data = data;
	}

	public static class PayInfo {
		private ReqParam req_param;
		private ReqInfo req_info;

		public ReqParam getReq_param() {
			return req_param;
		}

		public void setReq_param(ReqParam req_param) {
			this.req_param = req_param;
		}

		public ReqInfo getReq_info() {
			return req_info;
		}

		public void setReq_info(ReqInfo req_info) {
			this.req_info = req_info;
		}
	}

	public static class ReqParam {
		private String appid;
		private String partnerid;
		private String prepayid;
		private String package_ex;
		private String noncestr;
		private String timestamp;
		private String sign;

		public String getAppid() {
			return appid;
		}

		public void setAppid(String appid) {
			this.appid = appid;
		}

		public String getPartnerid() {
			return partnerid;
		}

		public void setPartnerid(String partnerid) {
			this.partnerid = partnerid;
		}

		public String getPrepayid() {
			return prepayid;
		}

		public void setPrepayid(String prepayid) {
			this.prepayid = prepayid;
		}

		public String getPackage_ex() {
			return package_ex;
		}

		public void setPackage_ex(String package_ex) {
			this.package_ex = package_ex;
		}

		public String getNoncestr() {
			return noncestr;
		}

		public void setNoncestr(String noncestr) {
			this.noncestr = noncestr;
		}

		public String getTimestamp() {
			return timestamp;
		}

		public void setTimestamp(String timestamp) {
			this.timestamp = timestamp;
		}

		public String getSign() {
			return sign;
		}

		public void setSign(String sign) {
			this.sign = sign;
		}
	}

	public static class ReqInfo {
		private String count;
		private String price;
		private String amount;

		public String getCount() {
			return count;
		}

		public void setCount(String count) {
			this.count = count;
		}

		public String getPrice() {
			return price;
		}

		public void setPrice(String price) {
			this.price = price;
		}

		public String getAmount() {
			return amount;
		}

		public void setAmount(String amount) {
			this.amount = amount;
		}
	}
}
