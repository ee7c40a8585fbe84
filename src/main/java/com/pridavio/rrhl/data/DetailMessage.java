/*
 * One chat message as a plain bean. Text and image sit side by side, and mtime is kept as a
 * string. The numeric mtype and opstatus codes are interpreted by callers, not here.
 */
package com.pridavio.rrhl.data;

/**
 * 聊天消息
 */
public class DetailMessage {

	private int id;
	private int uid_src; // 发送者id
	private int mtype; // 消息类型（60交换联系方式，70摇一摇邀请）
	private String mtext; // 文字
	private String image; // 图片
	private String mtime; // 时间
	/**
	 * 0 is also the int default, so a message built without this value reads as unhandled.
	 */
	private int opstatus; // 处理状态，0为未处理

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getUid_src() {
		return uid_src;
	}

	public void setUid_src(int uid_src) {
		this.uid_src = uid_src;
	}

	public int getMtype() {
		return mtype;
	}

	public void setMtype(int mtype) {
		this.mtype = mtype;
	}

	public String getMtext() {
		return mtext;
	}

	public void setMtext(String mtext) {
		this.mtext = mtext;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getMtime() {
		return mtime;
	}

	public void setMtime(String mtime) {
		this.mtime = mtime;
	}

	public int getOpstatus() {
		return opstatus;
	}

	public void setOpstatus(int opstatus) {
		this.opstatus = opstatus;
	}
}
