package com.pridavio.rrhl.http.data;

import java.io.File;

public class SetAvatarParam extends BaseParam {

	private String token;
	private File photo;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public File getPhoto() {
		return photo;
	}

	public void setPhoto(File photo) {
		this.photo = photo;
	}
}
