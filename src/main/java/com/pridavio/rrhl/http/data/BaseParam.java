/*
 * Supplies the fixed app_version and os_version values inherited by every Param class and by
 * YuYueRequest.
 */
package com.pridavio.rrhl.http.data;

public class BaseParam {

	private String app_version = "V1.0.0";
	private String os_version = "2";

	public String getApp_version() {
		return app_version;
	}
	public String getOs_version() {
		return os_version;
	}

}
