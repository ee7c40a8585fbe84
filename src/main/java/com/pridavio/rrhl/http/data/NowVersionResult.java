/*
 * Reply for the version check: data nests a VersionInfo with the version code, its name and an app
 * download address.
 */
package com.pridavio.rrhl.http.data;

public class NowVersionResult extends BaseResult {

	private VersionInfo data;

	public VersionInfo getData() {
		return data;
	}

	public void setData(VersionInfo data) {
		this.data = data;
	}

	public static class VersionInfo {
		/**
		 * version_code is a String, so comparing it with an installed version needs parsing first;
		 * as text, "10" sorts before "9".
		 */
		private String version_code;
		private String version_name;
		private String app_url;

		public String getVersion_code() {
			return version_code;
		}

		public void setVersion_code(String version_code) {
			this.version_code = version_code;
		}

		public String getVersion_name() {
			return version_name;
		}

		public void setVersion_name(String version_name) {
			this.version_name = version_name;
		}

		public String getApp_url() {
			return app_url;
		}

		public void setApp_url(String app_url) {
			this.app_url = app_url;
		}
	}
}
