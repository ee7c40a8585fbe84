/*
 * Shared constants: share text, title, link and image, help messages pointing to external setup
 * pages, password length limits, sex labels, preference file and key names, and intent extra keys.
 */
package com.pridavio.rrhl.common;

/**
 * 常量统一入口。
 * 
 */
public class Constants {

	public static final String DESCRIPTOR = "com.umeng.share";

	/** 文本分享类容 */
	public static final String SOCIAL_CONTENT = "友盟社会化组件（SDK）让移动应用快速整合社交分享功能，我们简化了社交平台的接入，为开发者提供坚实的基础服务："
			+ "（一）支持各大主流社交平台，（二）支持图片、文字、gif动图、音频、视频；@好友，关注官方微博等功能"
			+ "（三）提供详尽的后台用户社交行为分析。http://www.umeng.com/social";

	/** Qzone显示地址 */
	public static final String SOCIAL_LINK = "http://www.umeng.com/social";
	/** Qzone显示标题 */
	public static final String SOCIAL_TITLE = "友盟社会化组件帮助应用快速整合分享功能";
	/** 内置分享图标地址 */
	public static final String SOCIAL_IMAGE = "http://www.umeng.com/images/pic/banner_module_social.png";

	/**
	 * Each of these two messages starts with the wording held in TIPS and ends with the wording in
	 * END_TIPS, with a page reference in between.
	 */
	public static final String TENCENT_OPEN_URL = "请移步官方网站 http://wiki.connect.qq.com/android_sdk使用说明, 查看相关说明.";

	public static final String PERMISSION_URL = "请移步官方网站 http://wiki.connect.qq.com/openapi权限申请, 查看相关说明.";

	/**
	 * The opening and closing wording of the help messages above, kept as separate pieces.
	 */
	private static final String TIPS = "请移步官方网站 ";
	private static final String END_TIPS = ", 查看相关说明.";

	/**
	 * Lower and upper password length limits, 6 and 20.
	 */
	public static final int PWD_MIN_LEN = 6;
	public static final int PWD_MAX_LEN = 20;

	//男
	public static final String AVATER_MALE = "男";
	//女
	public static final String AVATER_FAMALE = "女";
	
	/** SharepreferenceName */
	public static final String PREFS_NAME = "PrefsFile";
	/** SharepreferenceValue */
	public static final String PREFS_USER = "PREFS_USER";
	
	/**表名*/
	public static final String INTENT_TABLE_NAME ="INTENT_TABLE_NAME";
	/**字段名（table中）*/
	public static final String INTENT_TABLE_FIELD ="INTENT_TABLE_FIELD";
	/**字段值（属于字段的值）*/
	public static final String INTENT_FIELD_VALUE ="INTENT_FIELD_VALUE";
	/**字段名*/
	public static final String INTENT_FIELD_NAME ="INTENT_FIELD_NAME";
	
	/**
	 * Key for passing a user id, in the same INTENT_ style as the table and field keys above.
	 */
	public static final String INTENT_USERID = "INTENT_USERID";
	
}
