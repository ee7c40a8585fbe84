/*
 * Data holder for one posted date invitation in a list. It carries the poster's avatar, name and
 * status flags, the date's place, coordinates, time, mood and status, and the attached photos as
 * instances of the inner photo class. Every member is a plain getter and setter with no checks, so
 * unset numbers read 0 and unset strings and the photo list read null.
 */
package com.pridavio.rrhl.data;

import java.util.List;

public class ListLaunch {
	private String avatar;
	private String nick_name;
	private String birthday;
	/**
	 * dt_sex is an int while sex further down is a String; the two are separate fields and neither
	 * is derived from the other.
	 */
	private int dt_sex;
	/**
	 * vip and isvip are separate fields, as are audited and isaudited; setting one leaves the
	 * other untouched.
	 */
	private int vip;
	private int id;
	private int audited;
	private String up_time;
	private int dt_bill;
	private int signup_status;
	private String sex;
	/**
	 * The poster's id is a String here but an int in the photo class's dt_uid, so comparing them
	 * needs a conversion.
	 */
	private String dt_uid;
	private int dt_status;
	private int dt_goto;
	private String dt_loc;
	private String dt_date;
	private String dt_city;
	private int isvip;
	private int issecret;
	private int isbroker;
	private int isaudited;
	/**
	 * Distance is stored as text, so any sorting or arithmetic must parse it first.
	 */
	private String distance;

	private String dp_bs_name;// 约会地点名称
	private String dp_bs_addr;// 约会地点地址
	private String dp_bs_id;// 约会地点ID
	private String dt_desc;// 心情
	/**
	 * Coordinates are held as one string, not as separate numbers.
	 */
	private String dp_bs_coor;//约会地点坐标
	private String dt_time;	//发约时间

	/**
	 * Stays null until set; callers that loop over it must handle null.
	 */
	private List<photo> photos; //用户发约的照片

	public int getAudited() {
		return audited;
	}
	
	public String getDistance() {
		return distance;
	}
	
	public void setDistance(String distance) {
		this.distance = distance;
	}
	
	public void setAudited(int audited) {
		this.audited = audited;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getDp_bs_addr() {
		return dp_bs_addr;
	}

	public void setDp_bs_addr(String dp_bs_addr) {
		this.dp_bs_addr = dp_bs_addr;
	}

	public String getDp_bs_coor() {
		return dp_bs_coor;
	}

	public void setDp_bs_coor(String dp_bs_coor) {
		this.dp_bs_coor = dp_bs_coor;
	}

	public String getDp_bs_id() {
		return dp_bs_id;
	}

	public void setDp_bs_id(String dp_bs_id) {
		this.dp_bs_id = dp_bs_id;
	}

	public String getDp_bs_name() {
		return dp_bs_name;
	}

	public void setDp_bs_name(String dp_bs_name) {
		this.dp_bs_name = dp_bs_name;
	}

	public int getDt_bill() {
		return dt_bill;
	}

	public void setDt_bill(int dt_bill) {
		this.dt_bill = dt_bill;
	}

	public String getDt_city() {
		return dt_city;
	}

	public void setDt_city(String dt_city) {
		this.dt_city = dt_city;
	}

	public String getDt_date() {
		return dt_date;
	}

	public void setDt_date(String dt_date) {
		this.dt_date = dt_date;
	}

	public String getDt_desc() {
		return dt_desc;
	}

	public void setDt_desc(String dt_desc) {
		this.dt_desc = dt_desc;
	}

	public int getDt_goto() {
		return dt_goto;
	}

	public void setDt_goto(int dt_goto) {
		this.dt_goto = dt_goto;
	}

	public String getDt_loc() {
		return dt_loc;
	}

	public void setDt_loc(String dt_loc) {
		this.dt_loc = dt_loc;
	}

	public int getDt_sex() {
		return dt_sex;
	}

	public void setDt_sex(int dt_sex) {
		this.dt_sex = dt_sex;
	}

	public int getDt_status() {
		return dt_status;
	}

	public void setDt_status(int dt_status) {
		this.dt_status = dt_status;
	}

	public String getDt_time() {
		return dt_time;
	}

	public void setDt_time(String dt_time) {
		this.dt_time = dt_time;
	}

	public String getDt_uid() {
		return dt_uid;
	}

	public void setDt_uid(String dt_uid) {
		this.dt_uid = dt_uid;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getIsaudited() {
		return isaudited;
	}

	public void setIsaudited(int isaudited) {
		this.isaudited = isaudited;
	}

	public int getIsbroker() {
		return isbroker;
	}

	public void setIsbroker(int isbroker) {
		this.isbroker = isbroker;
	}

	public int getIssecret() {
		return issecret;
	}

	public void setIssecret(int issecret) {
		this.issecret = issecret;
	}

	public int getIsvip() {
		return isvip;
	}

	public void setIsvip(int isvip) {
		this.isvip = isvip;
	}

	public String getNick_name() {
		return nick_name;
	}

	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}

	/**
	 * Returns the stored list itself, so changes through it change this object.
	 */
	public List<photo> getPhotos() {
		return photos;
	}

	public void setPhotos(List<photo> photos) {
		this.photos = photos;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public int getSignup_status() {
		return signup_status;
	}

	public void setSignup_status(int signup_status) {
		this.signup_status = signup_status;
	}

	public String getUp_time() {
		return up_time;
	}

	public void setUp_time(String up_time) {
		this.up_time = up_time;
	}

	public int getVip() {
		return vip;
	}

	public void setVip(int vip) {
		this.vip = vip;
	}

	/**
	 * A non-static inner class, so each photo needs an enclosing ListLaunch instance, e.g.
	 * launch.new photo().
	 */
	public class photo {
		private int id;
		private int dt_uid;
		private int dt_id;
		private String dt_img;
		/**
		 * Height and width are plain ints with no unit stated here.
		 */
		private int dt_img_h;
		private int dt_img_w;
		private String up_time;

		public int getDt_id() {
			return dt_id;
		}

		public void setDt_id(int dt_id) {
			this.dt_id = dt_id;
		}

		public String getDt_img() {
			return dt_img;
		}

		public void setDt_img(String dt_img) {
			this.dt_img = dt_img;
		}

		public int getDt_img_h() {
			return dt_img_h;
		}

		public void setDt_img_h(int dt_img_h) {
			this.dt_img_h = dt_img_h;
		}

		public int getDt_img_w() {
			return dt_img_w;
		}

		public void setDt_img_w(int dt_img_w) {
			this.dt_img_w = dt_img_w;
		}

		public int getDt_uid() {
			return dt_uid;
		}

		public void setDt_uid(int dt_uid) {
			this.dt_uid = dt_uid;
		}

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getUp_time() {
			return up_time;
		}
		
		public void setUp_time(String up_time) {
			this.up_time = up_time;
		}
	}
}
