/*
 * Parameters for paging through the invitation list, with an optional position.
 */
package com.pridavio.rrhl.http.data;

/**
 * 邀约列表
 */
public class LaunchParam extends BaseParam {

	private String token;
	/**
	 * page and size are ints and default to 0 when unset.
	 */
	private int page;
	private int size;
	/**
	 * The coordinates are boxed Double, so they stay null without a position instead of reading as
	 * 0.0.
	 */
	private Double lat; // 纬度
	private Double lon; // 经度

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public Double getLat() {
		return lat;
	}

	public void setLat(Double lat) {
		this.lat = lat;
	}

	public Double getLon() {
		return lon;
	}

	public void setLon(Double lon) {
		this.lon = lon;
	}
}
