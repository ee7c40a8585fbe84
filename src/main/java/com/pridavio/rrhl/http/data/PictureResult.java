/*
 * Holds one data-package Photo, preset to a new instance; this is a different type from the
 * UserInfo.Photo used by PhotoResult.
 */
package com.pridavio.rrhl.http.data;

import com.pridavio.rrhl.data.Photo;

public class PictureResult extends BaseResult {
	private Photo data = new Photo();

	public Photo getData() {
		return data;
	}

	public void setData(Photo data) {
		this.data = data;
	}
}
