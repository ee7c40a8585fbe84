/*
 * String names for tables and fields. Each FIELD_ constant gives the stored name of one user
 * profile item, and its meaning is in the comment beside it.
 */
package com.pridavio.rrhl.common;

public class TableField {

	/**
	 * Several pairs look alike but are separate names that must not be swapped: income and
	 * year_income, education and edu, marry and marriage.
	 */
	public static final String TABLE_USER = "user";
	public static final String TABLE_VALUE = "value";
	public static final String TABLE_CLAUSE = "clause";
	
	
	/**账号 昵称*/
	public static final String FIELD_NICKNAME = "nick_name";
	/**真实姓名*/
	public static final String FIELD_REALNAME = "real_name";
	/**邮箱*/
	public static final String FIELD_EMAIL = "email";
	/**手机号码*/
	public static final String FIELD_MOBILE = "mobile";
	/**生日*/
	public static final String FIELD_BIRTHDAY = "birthday";
	/**男女*/
	public static final String FIELD_SEX = "sex";
	/**出生时间*/
	public static final String FIELD_BIRTHTIME = "birthtime";
	/**教育程度*/
	public static final String FIELD_EDUCATION = "education";
	/**头像*/
	public static final String FIELD_AVATAR = "avatar";
	/**收入*/
	public static final String FIELD_INCOME = "income";
	/**身高*/
	public static final String FIELD_HEIGHT = "height";
	/**人生标签*/
	public static final String FIELD_LABEL = "label";
	/**年收入*/
	public static final String FIELD_INCOME_YEAR = "year_income";
	/**当前城市*/
	public static final String FIELD_CITY = "city_curr";
	/**独生子女*/
	public static final String FIELD_CHILDREN = "children";
	/**购房*/
	public static final String FIELD_HOUSE = "house";
	/**购车*/
	public static final String FIELD_CAR = "car";
	/**结婚*/
	public static final String FIELD_MARRY = "marry";
	/**公司*/
	public static final String FIELD_COMPANY = "company";
	/**年龄*/
	public static final String FIELD_AGE = "age";
	/**婚姻状况*/
	public static final String FIELD_MARRIAGE = "marriage";
	/**学历*/
	public static final String FIELD_EDU = "edu";
	
	/**行业*/
	public static final String FIELD_INDUSTRY = "ind_code";
	/**职业*/
	public static final String FIELD_JOB = "job_code";
}
