/*
 * Holds a user's full profile along with session and local-only state. Server fields (token,
 * profile text, int flags, partner criteria, broker data, album) sit beside sysGiveDate and
 * firstStart, which are set on the device. Nested classes model the nested parts: Clause for
 * partner criteria, Photo for album entries, BrokerInfo and Broker for broker details, and
 * Relation for the link to another user. Every member is a plain field with a getter and setter;
 * nothing validates or converts values, so format rules live with the callers.
 */
package com.pridavio.rrhl.data;

import java.util.List;

/**
 * 用户资料
 */
public class UserInfo {

	/**
	 * Stays 0 when never set, since int has no empty value.
	 */
	private int id; // 会员ID
	/**
	 * Session token. The request beans ApplyStarParam and BrokerCode each have their own token
	 * field of the same type.
	 */
	private String token;
	private String nick_name; // 昵称
	private String avatar; // 头像
	private String sex; // 性别
	private String birthday; // 生日
	private String birthtime; // 出生时间
	private String real_name; // 真实姓名
	private String mobile; // 手机
	private String email; // 邮箱
	private String city_curr; // 所在地
	private String ind_code; // 所属行业
	private String job_code; // 工作职位
	private String company; // 公司
	/**
	 * height, education, income and the other profile values are strings, while OptionSet offers
	 * height as an int range. Converting between the two is up to the caller.
	 */
	private String height; // 身高
	private String education; // 学历
	private String marriage; // 婚史
	private String children; // 有无子女
	private String year_income; // 税前年收入
	private String house; // 住房
	private String car; // 汽车
	/**
	 * All tags are in one comma-separated string, while Label holds a single tag. Turning this
	 * into Label items means splitting on commas, and saving them means joining with commas.
	 */
	private String label; // 标签，逗号分隔
	private String mood; // 心情
	/**
	 * isvip, isbroker, issecret and isaudited are ints here but strings in ListMessage. Here an
	 * unset flag is 0.
	 */
	private int isvip;
	private int isbroker;
	private int issecret;
	private int isaudited;
	/**
	 * Only the value 2 has a stated meaning; this class interprets no status code itself.
	 */
	private int status; // 状态，2为被关禁闭
	/**
	 * 0 means no broker, which is also the int default, so an unset value reads the same as no
	 * broker.
	 */
	private int broker_id; // 我的经纪人，0为未设置
	/**
	 * Null when the profile carries no partner criteria, so callers check before reading Clause
	 * fields.
	 */
	private Clause clause; // 择偶条件
	private BrokerInfo broker_info; // 经纪人资料
	private Broker broker; // 经纪人点评
	/**
	 * Photo here is the nested UserInfo.Photo (image and thumb), not the top-level data.Photo with
	 * width and height. A member class shadows a same-package class of the same name.
	 */
	private List<Photo> photos; // 相册
	/**
	 * Local only, and stored as a string, so its format is whatever the code that sets it writes.
	 */
	private String sysGiveDate; // 最近一次领取每日赠送金币的日期（本地）
	/**
	 * false unless set, including on any newly created object.
	 */
	private boolean firstStart; // 本地

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getNick_name() {
		return nick_name;
	}

	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getBirthtime() {
		return birthtime;
	}

	public void setBirthtime(String birthtime) {
		this.birthtime = birthtime;
	}

	public String getReal_name() {
		return real_name;
	}

	public void setReal_name(String real_name) {
		this.real_name = real_name;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getCity_curr() {
		return city_curr;
	}

	public void setCity_curr(String city_curr) {
		this.city_curr = city_curr;
	}

	public String getInd_code() {
		return ind_code;
	}

	public void setInd_code(String ind_code) {
		this.ind_code = ind_code;
	}

	public String getJob_code() {
		return job_code;
	}

	public void setJob_code(String job_code) {
		this.job_code = job_code;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getEducation() {
		return education;
	}

	public void setEducation(String education) {
		this.education = education;
	}

	public String getMarriage() {
		return marriage;
	}

	public void setMarriage(String marriage) {
		this.marriage = marriage;
	}

	public String getChildren() {
		return children;
	}

	public void setChildren(String children) {
		this.children = children;
	}

	public String getYear_income() {
		return year_income;
	}

	public void setYear_income(String year_income) {
		this.year_income = year_income;
	}

	public String getHouse() {
		return house;
	}

	public void setHouse(String house) {
		this.house = house;
	}

	public String getCar() {
		return car;
	}

	public void setCar(String car) {
		this.car = car;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getMood() {
		return mood;
	}

	public void setMood(String mood) {
		this.mood = mood;
	}

	public int getIsvip() {
		return isvip;
	}

	public void setIsvip(int isvip) {
		this.isvip = isvip;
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

	public int getIsaudited() {
		return isaudited;
	}

	public void setIsaudited(int isaudited) {
		this.isaudited = isaudited;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getBroker_id() {
		return broker_id;
	}

	public void setBroker_id(int broker_id) {
		this.broker_id = broker_id;
	}

	public Clause getClause() {
		return clause;
	}

	public void setClause(Clause clause) {
		this.clause = clause;
	}

	public BrokerInfo getBroker_info() {
		return broker_info;
	}

	public void setBroker_info(BrokerInfo broker_info) {
		this.broker_info = broker_info;
	}

	public Broker getBroker() {
		return broker;
	}

	public void setBroker(Broker broker) {
		this.broker = broker;
	}

	public List<Photo> getPhotos() {
		return photos;
	}

	public void setPhotos(List<Photo> photos) {
		this.photos = photos;
	}

	public String getSysGiveDate() {
		return sysGiveDate;
	}

	public void setSysGiveDate(String sysGiveDate) {
		this.sysGiveDate = sysGiveDate;
	}

	public boolean isFirstStart() {
		return firstStart;
	}

	public void setFirstStart(boolean firstStart) {
		this.firstStart = firstStart;
	}

	/**
	 * 择偶条件
	 */
	public static class Clause {

		/**
		 * Each criterion is one string, including age and height, unlike OptionSel where these are
		 * numeric ranges. The text format of a range is not fixed by this class.
		 */
		private String age;
		private String height;
		private String edu;
		private String marry;
		private String income;

		public String getAge() {
			return age;
		}

		public void setAge(String age) {
			this.age = age;
		}

		public String getHeight() {
			return height;
		}

		public void setHeight(String height) {
			this.height = height;
		}

		public String getEdu() {
			return edu;
		}

		public void setEdu(String edu) {
			this.edu = edu;
		}

		public String getMarry() {
			return marry;
		}

		public void setMarry(String marry) {
			this.marry = marry;
		}

		public String getIncome() {
			return income;
		}

		public void setIncome(String income) {
			this.income = income;
		}
	}

	/**
	 * 相册照片
	 */
	public static class Photo {

		private String image; // 原图
		/**
		 * Both are plain strings. Which one is loaded, thumbnail or full image, is decided by the
		 * caller.
		 */
		private String thumb; // 缩略图

		public String getImage() {
			return image;
		}

		public void setImage(String image) {
			this.image = image;
		}

		public String getThumb() {
			return thumb;
		}

		public void setThumb(String thumb) {
			this.thumb = thumb;
		}
	}

	/**
	 * 与对方的关系
	 */
	public static class Relation {

		/**
		 * Ints rather than booleans. exchanged is described as a status, so it can hold more than
		 * two values, and callers must know the codes.
		 */
		private int hearted; // 是否已心动
		private int exchanged; // 联系方式交换状态

		public int getHearted() {
			return hearted;
		}

		public void setHearted(int hearted) {
			this.hearted = hearted;
		}

		public int getExchanged() {
			return exchanged;
		}

		public void setExchanged(int exchanged) {
			this.exchanged = exchanged;
		}
	}

	/**
	 * 经纪人资料
	 */
	public static class BrokerInfo {

		/**
		 * All strings, including jobdate and the bank card number, which are stored exactly as
		 * given with no formatting.
		 */
		private String company;
		private String telephone;
		private String jobtitle;
		private String jobdate;
		private String taobao;
		private String yh_card; // 银行卡号
		private String yh_bank; // 开户银行

		public String getCompany() {
			return company;
		}

		public void setCompany(String company) {
			this.company = company;
		}

		public String getTelephone() {
			return telephone;
		}

		public void setTelephone(String telephone) {
			this.telephone = telephone;
		}

		public String getJobtitle() {
			return jobtitle;
		}

		public void setJobtitle(String jobtitle) {
			this.jobtitle = jobtitle;
		}

		public String getJobdate() {
			return jobdate;
		}

		public void setJobdate(String jobdate) {
			this.jobdate = jobdate;
		}

		public String getTaobao() {
			return taobao;
		}

		public void setTaobao(String taobao) {
			this.taobao = taobao;
		}

		public String getYh_card() {
			return yh_card;
		}

		public void setYh_card(String yh_card) {
			this.yh_card = yh_card;
		}

		public String getYh_bank() {
			return yh_bank;
		}

		public void setYh_bank(String yh_bank) {
			this.yh_bank = yh_bank;
		}
	}

	/**
	 * 经纪人点评
	 */
	public static class Broker {

		/**
		 * A single review: a nickname and the review text. It is separate from BrokerInfo, which
		 * describes the broker's own details.
		 */
		private String nick_name;
		private String content;

		public String getNick_name() {
			return nick_name;
		}

		public void setNick_name(String nick_name) {
			this.nick_name = nick_name;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}
	}
}
