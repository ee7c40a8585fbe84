/*
 * Holds a MsgChannelStatus whose three flags, ischanneled, isvip and isbroker, are all kept as
 * strings rather than booleans.
 */
package com.pridavio.rrhl.http.data;

public class MsgChannelStatusResult extends BaseResult {
	
	private MsgChannelStatus data;

	public MsgChannelStatus getData() {
		return data;
	}

	public void setData(MsgChannelStatus data) {
		this.data = data;
	}

	/**
	 * Non-static inner class, so building one outside MsgChannelStatusResult needs an enclosing
	 * instance; callers must compare its flag values as strings.
	 */
	public class MsgChannelStatus {
		private String ischanneled;
		private String isvip;
		private String isbroker;
		public String getIschanneled() {
			return ischanneled;
		}
		public void setIschanneled(String ischanneled) {
			this.ischanneled = ischanneled;
		}
		public String getIsvip() {
			return isvip;
		}
		public void setIsvip(String isvip) {
			this.isvip = isvip;
		}
		public String getIsbroker() {
			return isbroker;
		}
		public void setIsbroker(String isbroker) {
			this.isbroker = isbroker;
		}
		
		
	}

}
