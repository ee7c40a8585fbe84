/*
 * Bean for an emotional-counselling tutor, reusing the Course/Party field names. title holds the
 * tutor's name rather than a heading; theme, image and detail hold the topic, picture and
 * description.
 */
package com.pridavio.rrhl.data;

/**
 * 情感导师
 */
public class Teacher {

	private int id;
	private String title; // 姓名
	private String theme; // 主题
	private String image; // 图片
	private String detail; // 详情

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
}
