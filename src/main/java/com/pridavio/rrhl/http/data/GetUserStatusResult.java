/*
 * Reply carrying the user's status code in a nested UserStatus. status is an int and reads 0 when
 * absent.
 */
package com.pridavio.rrhl.http.data;

public class GetUserStatusResult extends BaseResult {

	private UserStatus data;

	public UserStatus getData() {
		return data;
	}

	public void setData(UserStatus data) {
		this.data = data;
	}

	public static class UserStatus {

		private int status; // 2为被关禁闭

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}
	}
}
