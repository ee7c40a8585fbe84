/*
 * Pairs one photo File with the token; return_info is fixed at 1 and has no setter, as in
 * DeletePhotoParam.
 */
package com.pridavio.rrhl.http.data;

import java.io.File;

public class UploadPhotoParam extends BaseParam {
	private int return_info = 1;
	private String token;
	private File photo;
	
	public int getReturn_info() {
		return return_info;
	}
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
