/*
 * Bean for one party or event, shaped like Course plus date_bgn. Every date is kept as a string as
 * received, so sorting or comparing dates needs parsing by the caller. Status flags are ints where
 * 1 means yes.
 */
package com.pridavio.rrhl.data;

/**
 * 活动
 */
public class Party {

	private int id;
	private String title; // 标题
	private String theme; // 主题
	private String image; // 图片
	private String detail; // 详情
	private String ex_date; // 活动时间
	private String ex_sg_end; // 活动结束
	private String date_bgn; // 开始时间
	private String date_end; // 结束时间
	/**
	 * price and rmb are independent amounts, and nothing here says which one applies. An unset one
	 * reads as 0.
	 */
	private int price; // 报名所需金币
	private int rmb; // 报名所需人民币（详情页读取）
	/**
	 * The detail-page flags stay 0 until set, which reads as not ended, not full and not signed
	 * up.
	 */
	private int istimeout; // 报名是否结束，1为结束（详情页读取）
	private int isfull; // 名额是否已满，1为已满（详情页读取）
	private int issigned; // 是否已报名，1为已报名（详情页读取）

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTheme() {
		return theme;
	}

	public void setTheme(String theme) {
		this.theme = theme;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getEx_date() {
		return ex_date;
	}

	public void setEx_date(String ex_date) {
		this.ex_date = ex_date;
	}

	public String getEx_sg_end() {
		return ex_sg_end;
	}

	public void setEx_sg_end(String ex_sg_end) {
		this.ex_sg_end = ex_sg_end;
	}

	public String getDate_bgn() {
		return date_bgn;
	}

	public void setDate_bgn(String date_bgn) {
		this.date_bgn = date_bgn;
	}

	public String getDate_end() {
		return date_end;
	}

	public void setDate_end(String date_end) {
		this.date_end = date_end;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public int getRmb() {
		return rmb;
	}

	public void setRmb(int rmb) {
		this.rmb = rmb;
	}

	public int getIstimeout() {
		return istimeout;
	}

	public void setIstimeout(int istimeout) {
		this.istimeout = istimeout;
	}

	public int getIsfull() {
		return isfull;
	}

	public void setIsfull(int isfull) {
		this.isfull = isfull;
	}

	public int getIssigned() {
		return issigned;
	}

	public void setIssigned(int issigned) {
		this.issigned = issigned;
	}
}
