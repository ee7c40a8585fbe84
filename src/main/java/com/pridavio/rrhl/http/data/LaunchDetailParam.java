/*
 * Parameters shared by the invitation detail, withdraw and sign-up cancel calls: the token, the
 * invitation id and the caller's position.
 */
package com.pridavio.rrhl.http.data;

/**
 * 邀约详情/撤销/取消报名
 */
public class LaunchDetailParam extends BaseParam {

	private String token;
	private String datingId; // 邀约id
	/**
	 * lat and lon are boxed Double, so they can stay null when no position is known instead of
	 * reading as 0.0.
	 */
	private Double lat; // 纬度
	private Double lon; // 经度

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getDatingId() {
		return datingId;
	}

	public void setDatingId(String datingId) {
		this.datingId = datingId;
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
