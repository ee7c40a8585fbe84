/*
 * Names the photo to remove by photo_id together with the token; return_info is fixed at 1 and has
 * no setter.
 */
package com.pridavio.rrhl.http.data;

public class DeletePhotoParam extends BaseParam {
	private int return_info =1;
	private String token;
	private int photo_id;
	public int getReturn_info() {
		return return_info;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public int getPhoto_id() {
		return photo_id;
	}
	public void setPhoto_id(int photo_id) {
		this.photo_id = photo_id;
	}
	
}
