/*
 * Holder for system-wide settings: the daily shake limit, gold prices for a shake, for talking to
 * a broker or a user and for inviting a user, a gold amount, and the gold given for daily sign-in
 * and sharing. All eight fields are ints with plain accessors and no range checks, so a value that
 * was never set reads 0.
 */
package com.pridavio.rrhl.data;

/**
 * 系统设置类
 *
 */
public class OptionSystem {

	/**每日摇一摇*/
	private int max_shake_num_one_day;
	/**金币数量*/
	private int price_rmb_gold;
	/**邀请好友获取金币*/
	private int price_invite_user;
	/**摇一摇一次价格*/
	private int price_shake;
	/**与经纪人沟通*/
	private int price_talk_broker;
	/**与用户沟通*/
	private int price_talk_user;
	/**签到获取金币*/
	private int give_num_one_day_login;
	/**分享获取金币*/
	private int give_num_one_day_share;

	
	/**
	 * The accessors run in reverse of the field order, from the share bonus first to the sign-in
	 * bonus last.
	 */
	public int getGive_num_one_day_share() {
		return give_num_one_day_share;
	}

	public void setGive_num_one_day_share(int give_num_one_day_share) {
		this.give_num_one_day_share = give_num_one_day_share;
	}

	public int getPrice_talk_user() {
		return price_talk_user;
	}

	public void setPrice_talk_user(int price_talk_user) {
		this.price_talk_user = price_talk_user;
	}

	public int getPrice_talk_broker() {
		return price_talk_broker;
	}

	public void setPrice_talk_broker(int price_talk_broker) {
		this.price_talk_broker = price_talk_broker;
	}

	public int getPrice_shake() {
		return price_shake;
	}

	public void setPrice_shake(int price_shake) {
		this.price_shake = price_shake;
	}

	public int getPrice_invite_user() {
		return price_invite_user;
	}

	public void setPrice_invite_user(int price_invite_user) {
		this.price_invite_user = price_invite_user;
	}

	/**
	 * price_rmb_gold is described in its field comment only as a gold amount; nothing here
	 * converts between it and any other price.
	 */
	public int getPrice_rmb_gold() {
		return price_rmb_gold;
	}

	public void setPrice_rmb_gold(int price_rmb_gold) {
		this.price_rmb_gold = price_rmb_gold;
	}

	/**
	 * The daily shake cap is a plain int; nothing here stops it from being zero or negative.
	 */
	public int getMax_shake_num_one_day() {
		return max_shake_num_one_day;
	}

	public void setMax_shake_num_one_day(int max_shake_num_one_day) {
		this.max_shake_num_one_day = max_shake_num_one_day;
	}

	public int getGive_num_one_day_login() {
		return give_num_one_day_login;
	}

	public void setGive_num_one_day_login(int give_num_one_day_login) {
		this.give_num_one_day_login = give_num_one_day_login;
	}
}
