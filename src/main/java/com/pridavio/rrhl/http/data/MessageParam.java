/*
 * Message parameters combining the token, an int userId, a page, a search keyword, a text and a
 * photo File.
 */
package com.pridavio.rrhl.http.data;

import java.io.File;

public class MessageParam extends BaseParam {

	private String token;
	private int userId;
	private int page;
	private String keyword;
	private String text;
	/**
	 * photo holds a File rather than text. JSONStrAccessor sends a multipart body whenever the
	 * request it is given returns a non-null photo.
	 */
	private File photo;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public File getPhoto() {
		return photo;
	}

	public void setPhoto(File photo) {
		this.photo = photo;
	}
}
