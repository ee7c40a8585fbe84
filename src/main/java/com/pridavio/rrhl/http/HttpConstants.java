/*
 * Collects the server endpoints as string constants, almost all built by appending a controller
 * and action path to BASE_URL, which is itself SEVER_HOST plus "/App". The share paths at the top
 * carry no host and end in a slash so that an id can be appended. Every field is a static final
 * value assembled only from literals and other such constants, so each is a compile-time constant
 * that the compiler copies into the classes using it. Changing a value therefore means recompiling
 * those callers too. RESPONSE_SUCCESS and PAGE_SIZE are the only members that are not URLs or
 * paths.
 */
package com.pridavio.rrhl.http;

public class HttpConstants {

	/**
	 * Relative paths with no host and a trailing slash, so the id is appended directly:
	 * SHARE_MEMBER_URL + 42 gives "/home/app2/userDetail/uid/42". The party, course and teacher
	 * paths below follow the same form.
	 */
	public static final String SHARE_MEMBER_URL = "/home/app2/userDetail/uid/";
	public static final String SHARE_PARTY_URL = "/home/app2/partyDetail/id/";
	public static final String SHARE_COURSE_URL = "/home/app2/courseDetail/id/";
	public static final String SHARE_TEACHER_URL = "/home/app2/teacherDetail/id/";
	
	/**
	 * Scheme, host and port with no trailing slash; every absolute address below derives from it,
	 * so this is the one value to change to target another server.
	 */
	public static final String SEVER_HOST = "http://203.0.113.10:42802";
	/**
	 * Adds the "/App" prefix shared by the API endpoints, so USER_LOGIN_URL expands to SEVER_HOST
	 * + "/App/User/login".
	 */
	public static final String BASE_URL = SEVER_HOST + "/App";
	/**
	 * Built on SEVER_HOST, not BASE_URL, so it lacks the "/App" segment and points somewhere other
	 * than PUB_JOBS_URL despite the same "/Sys/pub_jobs" tail.
	 */
	public static final String MOBILE_WEB_INDEX = SEVER_HOST+"/Sys/pub_jobs";
	/**
	 * Each constant already holds a full absolute URL, so no host or path needs joining to use it.
	 */
	public static final String USER_LOGIN_URL = BASE_URL + "/User/login";
	public static final String USER_BASE_INFO_URL = BASE_URL + "/User/set_base_info"; 
	public static final String PUB_JOBS_URL = BASE_URL + "/Sys/pub_jobs";
	public static final String PUB_MOOD_URL = BASE_URL + "/Sys/pub_mood";
	public static final String SYS_VERSION_URL = BASE_URL + "/Sys/pub_version";
	public static final String PUB_APP_VERSION_URL = BASE_URL + "/Sys/pub_app_version";
	public static final String SYS_AD_URL = BASE_URL + "/Sys/pub_adinfo";
	public static final String SYS_DATA_URL = BASE_URL + "/Sys/pub_data";
	public static final String SYS_LABEL_URL = BASE_URL + "/Sys/pub_label";
	public static final String SYS_HORO_URL = BASE_URL + "/Sys/pub_horo";
	public static final String USER_SET_AVATAR_URL = BASE_URL + "/User/set_avatar";
	public static final String USER_SET_INFO_URL = BASE_URL + "/User/set_user_info";
	public static final String USER_ADD_PHOTO_URL = BASE_URL + "/User/add_photo";
	public static final String USER_DEL_PHOTO_URL = BASE_URL + "/User/del_photo";
	/**
	 * The action segment is used exactly as written and must match the server route character for
	 * character.
	 */
	public static final String UPDATE_PHONE_NUMBER_URL = BASE_URL + "/User/chagne_mobile";
	
	
	/**
	 * 短信服务
	 */
	public static final String USER_REGISTER_URL = BASE_URL + "/User/regist";
	public static final String USER_SEND_VCODE_URL = BASE_URL + "/User/send_vcode";
	public static final String USER_RESET_PWD_URL = BASE_URL + "/User/reset_pswd";
	
	/**
	 * 牵线相关协议
	 */
	public static final String MEET_LAUNCH_URL = BASE_URL + "/Dating/main_list";
	/**
	 * The two Dianping lookups sit under their own "/Dianping" controller, while the rest of this
	 * group uses "/Dating" or "/Meet".
	 */
	public static final String MAIN_LAUNCH_BUSINESS_URL = BASE_URL + "/Dianping/business_list";
	public static final String MAIN_LAUNCH_CATEGORY_URL = BASE_URL + "/Dianping/category_list";
	public static final String MAIN_LAUNCH_PUBLISH_URL = BASE_URL + "/Dating/publish";
	public static final String MAIN_LAUNCH_DETAIL_URL = BASE_URL + "/Dating/main_detail";
	public static final String MAIN_LAUNCH_ADDPHOTO_URL = BASE_URL + "/Dating/add_photo";
	public static final String MAIN_LAUNCH_SIGNUP_URL = BASE_URL + "/Dating/sign_up";
	public static final String MAIN_LAUNCH_SIGNOUT_URL = BASE_URL + "/Dating/sign_out";
	public static final String MAIN_LAUNCH_REVOKE_URL = BASE_URL + "/Dating/revoke";
	public static final String MEET_COMMAND_URL = BASE_URL + "/Meet/meet_advises";
	public static final String MEET_MANAGER_URL = BASE_URL + "/Meet/brocker_ranking";
	public static final String MEET_SEARCH_URL = BASE_URL + "/Meet/user_search";
	public static final String MEET_FILTER_URL = BASE_URL + "/Meet/user_filter";
	public static final String MEET_LIST_URL = BASE_URL + "/Meet/meet_list";
	
	public static final String MEET_USERDETAIL_URL = BASE_URL + "/Meet/meet_detail";
	public static final String MEET_ZOYQ_URL = BASE_URL + "/Meet/meet_zoyq";
	public static final String MEET_STARS_URL = BASE_URL + "/Meet/today_star";
	public static final String COMM_BROKER_URL = BASE_URL + "/User/comm_broker";
	/**
	 * 申请成为今日之星
	 */
	public static final String USER_STAR_APPLY_URL = BASE_URL + "/User/today_star_apply";
	/**
	 * 申请成为牵线人
	 */
	public static final String USER_BROKER_APPLY_URL = BASE_URL + "/User/broker_apply";
	/**
	 * 申请牵线人
	 */
	public static final String USER_APPLY_BROKER = BASE_URL + "/User/set_user_broker";
	
	
	
	/**
	 * message service
	 */
	
	public static final String MESSAGE_LIST_URL = BASE_URL + "/Message/main_list";
	/**
	 * The message list and message detail are separate actions, "main_list" and "src_list", of the
	 * same "/Message" controller.
	 */
	public static final String MESSAGE_DETAIL_URL = BASE_URL + "/Message/src_list";
	public static final String MESSAGE_SEND_TEXT_URL = BASE_URL + "/Message/send_text";
	public static final String MESSAGE_SEND_IMAGE_URL = BASE_URL + "/Message/send_image";
	public static final String HEART_URL = BASE_URL + "/Relation/heart";
	public static final String SEND_RECOMMEND_URL = BASE_URL + "/Message/send_recommend";
	/**
	 * 获取活动列表
	 */
	public static final String PARTY_PARTY_LIST_URL = BASE_URL + "/Party/party_list";
	/**
	 * 获取专家列表
	 */
	public static final String PARTY_COURSE_LIST_URL = BASE_URL + "/Party/course_list_android";
	/**
	 * 报名活动 
	 */
	public static final String PARTY_SIGN_UP_URL = BASE_URL + "/Party/sign_up";
	/**
	 * 报名大咖 
	 */
	public static final String SIGN_UP_TEACHER = BASE_URL + "/Party/sign_up_teacher";
	public static final String PRICING_LIST_URL = BASE_URL + "/Party/consulting_detail";
	/**
	 * 注册微信支付
	 */
	public static final String PAY_GOTO_PAY_URL = BASE_URL + "/PayWx/goto_pay";
	/**
	 * 预约专家注册微信支付
	 */
	public static final String PAY_GOTO_PAY_AMT_URL = BASE_URL + "/PayWx/goto_pay_amt";
	/**
	 * 微信支付成功
	 */
	public static final String PAY_SUCCESS_URL = BASE_URL + "/PayWx/pay_success";
	/**
	 * 详情界面
	 */
	public static final String PARTY_DETAIL_XIONG_URL = BASE_URL + "/Party/detail_xiong";
	
	/**
	 * 用户排行榜
	 */
	public static final String USER_BROKER_LIST_URL = BASE_URL + "/User/broker_user_list";
	
	/**
	 * 购买vip支付
	 */
	public static final String PAY_GOTO_PAY_VIP_URL = BASE_URL + "/PayWx/goto_pay_vip";
	
	/**
	 * Pairs with PAY_GOTO_PAY_VIP_URL, but lives under "/Buy" rather than "/PayWx".
	 */
	public static final String PAY_VIP_SUCCESS_URL = BASE_URL + "/Buy/buy_vip_success";
	
	//分享今日是否第一次奖励
	public static final String URL_FIRST_SHARED_TODAY = BASE_URL + "/Wallet/first_shared_today";
	
	//系统赠送金币
	public static final String URL_SYS_GIVE = BASE_URL + "/Wallet/sys_give";
	
	public static final String URL_USER_STATUS = BASE_URL + "/User/user_status";
	/**
	 * 牵线点数互换
	 */
	public static final String MAIN_RELATION_EXCHANGE_URL = BASE_URL + "/Relation/exchange";
	/**
	 * 牵线摇一摇
	 */
	public static final String URL_RELATION_SHAKE = BASE_URL + "/Relation/shake";
	/**
	 * 验证邀请人
	 */
	public static final String INVITE_PERSON_CHECK_URL = BASE_URL+"/User/invite_person_check";
	/**
	 * 邀请人结果提交
	 */
	public static final String INVITE_PERSON_URL = BASE_URL+"/User/invite_person";
	/**
	 * 增加feedback
	 */
	public static final String FANKUI_URL = BASE_URL+"/Settings/feedback";

	/**
	 * 获取举报类别
	 */
	public static final String REPORT_TYPE_URL = BASE_URL+"/Settings/complain_type";

	/**
	 * 增加举报
	 */
	public static final String REPORT_URL = BASE_URL+"/Settings/complain";
	/**
	 * 在线客服状态
	 */
	public static final String MSG_CHANNEL_STATUS_URL = BASE_URL+"/Message/msg_channel_status";
	/**
	 * 在线客服创建
	 */
	public static final String MSG_CHANNEL_CREATE_URL = BASE_URL+"/Message/msg_channel_create";

	public static final String MEET_ADVISES_MSG_URL = BASE_URL+"/Meet/meet_advises_msg";

	/**
	 * 微信登录接口
	 */
	public static final String SNS_LOGIN_URL = BASE_URL + "/Sns/login";
	
	/**
	 * Resolves to the same address as HEART_URL, BASE_URL + "/Relation/heart", so the two names
	 * are interchangeable.
	 */
	public static final String MAIN_RELATION_HEART_URL = BASE_URL+"/Relation/heart";
	public static final String INVITE_SHAKE_URL = BASE_URL+"/Play/invite_shake";
	/**
	 * 获取牵线用户列表
	 */
	public static final String RELATION_USER_URL = BASE_URL+"/Relation/relation_users";
	public static final String PLAY_USER_LIST_URL = BASE_URL+"/Play/shake_user_list";
	/**
	 * 获取购买次数
	 */
	public static final String PLAY_BUY_COUNT_URL = BASE_URL+"/Play/pay_shake_num";
	/**
	 * 发送牵线点数
	 */
	public static final String PLAY_SEND_SHAKE_URL = BASE_URL+"/Play/send_shake";
	/**
	 * 获取牵线点数
	 */
	public static final String PLAY_SHAKE_COUNT_URL = BASE_URL+"/Play/shake_count";

	

	/**
	 * Taken from the "/Sys" controller even though it is grouped with the wallet endpoints.
	 */
	public static final String GET_BANK_URL = BASE_URL + "/Sys/pub_bank_name";
	public static final String WALLET_IN_LIST_URL = BASE_URL+"/Wallet/in_list";
	public static final String WALLET_OUT_LIST_URL = BASE_URL+"/Wallet/out_list";
	/**
	 * 获取点数
	 */
	public static final String WALLET_GOLD_NUM_URL = BASE_URL + "/Wallet/user_gold_num";
	
	/**
	 * Not an address but a String code, so any match is textual: a value must equal all six
	 * characters, and neither "0" nor the int 0 ever equals it.
	 */
	public static final String RESPONSE_SUCCESS = "000000";
	
	public static final String GET_QA = BASE_URL + "/Sys/pub_qa";
	
	public static final String GET_ABOUTME = BASE_URL + "/Sys/pub_aboutme";
	
	/**
	 * An int item count, unlike the String constants around it; as a compile-time constant it is
	 * copied into callers, which must be recompiled when it changes.
	 */
	public static final int PAGE_SIZE = 10;
}
