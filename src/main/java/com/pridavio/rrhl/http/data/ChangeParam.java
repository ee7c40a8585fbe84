/*
 * Parameters for answering a contact-exchange or shake invitation: the token, the other user's id,
 * the message id and the operation type, all strings.
 */
package com.pridavio.rrhl.http.data;

/**
 * 交换联系方式/摇一摇邀请的处理
 */
public class ChangeParam extends BaseParam {

	private String token;
	/**
	 * userId is a String here, unlike the int userId in HeartParam and MessageParam.
	 */
	private String userId; // 对方用户id
	private String msgId; // 消息id
	private String optype; // 2同意，3拒绝

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getOptype() {
		return optype;
	}

	public void setOptype(String optype) {
		this.optype = optype;
	}
}
