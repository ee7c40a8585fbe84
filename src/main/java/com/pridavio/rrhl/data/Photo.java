/*
 * An uploaded date photo: the image string plus its width and height as ints, which stay 0 when
 * not supplied.
 */
package com.pridavio.rrhl.data;

/**
 * 上传的约会照片
 */
public class Photo {

	private String image;
	private int imgWidth;
	private int imgHeight;

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public int getImgWidth() {
		return imgWidth;
	}

	public void setImgWidth(int imgWidth) {
		this.imgWidth = imgWidth;
	}

	public int getImgHeight() {
		return imgHeight;
	}

	public void setImgHeight(int imgHeight) {
		this.imgHeight = imgHeight;
	}
}
