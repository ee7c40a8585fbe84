package com.pridavio.rrhl.http.data;

import com.pridavio.rrhl.data.UserInfo;
import java.util.List;

public class UserDetailResult extends BaseResult {

	private UserDetail data;

	public UserDetail getData() {
		return data;
	}

	public void setData(UserDetail data) {
		this.data = data;
	}

	public static class UserDetail {
		private UserInfo user;
		private List<UserInfo.Photo> photos;
		private UserInfo.Relation relation;

		public UserInfo getUser() {
			return user;
		}

		public void setUser(UserInfo user) {
			this.user = user;
		}

		public List<UserInfo.Photo> getPhotos() {
			return photos;
		}

		public void setPhotos(List<UserInfo.Photo> photos) {
			this.photos = photos;
		}

		public UserInfo.Relation getRelation() {
			return relation;
		}

		public void setRelation(UserInfo.Relation relation) {
			this.relation = relation;
		}
	}
}
