package com.pridavio.rrhl.common;

/**
 * 验证码类型
 *
 */
public class VCodeType {

	/**注册*/
	public static final int VCODE_RIGISTER = 1;

	/**重置密码*/
	public static final int VCODE_REST_PWD = 2;

	/**重置绑定手机*/
	public static final int VCODE_RESET_PHONE = 3;

	/**重置交易密码*/
	public static final int VCODE_RESET_PAYPWD = 4;

	/**注册、登录*/
	public static final int VCODE_LOGIN = 5;

	/**忘记交易密码*/
	public static final int VCODE_FIND_PAYPWD = 6;

	/**提现*/
	public static final int VCODE_PAY = 7;
}
