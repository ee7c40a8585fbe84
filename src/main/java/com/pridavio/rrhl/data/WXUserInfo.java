/*
 * Holds a WeChat user's profile so it can pass between Android components as a Parcelable.
 * writeToParcel and CREATOR.createFromParcel must handle the six fields in the same order, because
 * a Parcel is read back by position. The getters and setters are plain field access with no
 * checks.
 */
package com.pridavio.rrhl.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 微信用户资料
 */
public class WXUserInfo implements Parcelable {

	private String nickname;
	private int sex; // 1为男
	private String province;
	private String city;
	private String headimgurl; // 头像
	private String openid; // 微信用户标识

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getHeadimgurl() {
		return headimgurl;
	}

	public void setHeadimgurl(String headimgurl) {
		this.headimgurl = headimgurl;
	}

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	/**
	 * Returns 0 because the parcel carries no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes nickname, sex, province, city, headimgurl and openid in that order and ignores flags.
	 * A new field must go in here and in createFromParcel at the same position.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(nickname);
		dest.writeInt(sex);
		dest.writeString(province);
		dest.writeString(city);
		dest.writeString(headimgurl);
		dest.writeString(openid);
	}

	/**
	 * Rebuilds an instance by reading the fields back in writeToParcel's order. newArray only
	 * allocates an array of nulls.
	 */
	public static final Parcelable.Creator<WXUserInfo> CREATOR = new Parcelable.Creator<WXUserInfo>() {

		@Override
		public WXUserInfo createFromParcel(Parcel source) {
			WXUserInfo info = new WXUserInfo();
			info.nickname = source.readString();
			info.sex = source.readInt();
			info.province = source.readString();
			info.city = source.readString();
			info.headimgurl = source.readString();
			info.openid = source.readString();
			return info;
		}

		@Override
		public WXUserInfo[] newArray(int size) {
			return new WXUserInfo[size];
		}
	};
}
