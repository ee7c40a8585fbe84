/*
 * One row of the conversation list: the other user's id and profile details, plus the last message
 * text and time. Unlike UserInfo, isvip, issecret and isbroker are strings here. A missing value
 * is null rather than 0, and comparing with UserInfo's int flags needs a conversion.
 */
package com.pridavio.rrhl.data;

/**
 * 消息列表项
 */
public class ListMessage {

	private int id; // 对方用户id
	private String avatar;
	private String nick_name;
	private String sex;
	private String mtext; // 最后一条消息
	private String mtime; // 时间
	private String isvip;
	private String issecret;
	private String isbroker;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getNick_name() {
		return nick_name;
	}

	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getMtext() {
		return mtext;
	}

	public void setMtext(String mtext) {
		this.mtext = mtext;
	}

	public String getMtime() {
		return mtime;
	}

	public void setMtime(String mtime) {
		this.mtime = mtime;
	}

	public String getIsvip() {
		return isvip;
	}

	public void setIsvip(String isvip) {
		this.isvip = isvip;
	}

	public String getIssecret() {
		return issecret;
	}

	public void setIssecret(String issecret) {
		this.issecret = issecret;
	}

	public String getIsbroker() {
		return isbroker;
	}

	public void setIsbroker(String isbroker) {
		this.isbroker = isbroker;
	}
}
