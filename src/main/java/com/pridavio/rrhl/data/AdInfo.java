/*
 * Plain data holder for one advertisement: its id, type, image, text, detail, status and time.
 * Each field has a getter and setter with no checks, so fields read 0 or null until set.
 */
package com.pridavio.rrhl.data;

public class AdInfo {
	/**广告id*/
	private int id;
	/**广告类型*/
	private int ad_type;
	/**广告图片*/
	private String ad_image;
	/**广告描述*/
	private String ad_text;
	/**广告详情*/
	private String ad_detail;
	/**广告状态*/
	private int ad_status;
	/**广告时间*/
	private String ad_time;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getAd_type() {
		return ad_type;
	}
	public void setAd_type(int ad_type) {
		this.ad_type = ad_type;
	}
	public String getAd_image() {
		return ad_image;
	}
	public void setAd_image(String ad_image) {
		this.ad_image = ad_image;
	}
	public String getAd_text() {
		return ad_text;
	}
	public void setAd_text(String ad_text) {
		this.ad_text = ad_text;
	}
	public String getAd_detail() {
		return ad_detail;
	}
	public void setAd_detail(String ad_detail) {
		this.ad_detail = ad_detail;
	}
	public int getAd_status() {
		return ad_status;
	}
	public void setAd_status(int ad_status) {
		this.ad_status = ad_status;
	}
	/**
	 * The time is kept as the raw string it was given; nothing here parses it.
	 */
	public String getAd_time() {
		return ad_time;
	}
	public void setAd_time(String ad_time) {
		this.ad_time = ad_time;
	}
	
	
}
