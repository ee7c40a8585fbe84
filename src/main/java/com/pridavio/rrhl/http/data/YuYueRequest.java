/*
 * Builds a booking request from a teacher_id, name, mobile and token, with an optional
 * consulting_id. There is no no-argument constructor, so every instance starts with those four
 * values set, and BaseParam supplies the version fields.
 */
package com.pridavio.rrhl.http.data;

public class YuYueRequest extends BaseParam {

	private int teacher_id;
	private int consulting_id;
	private String name;
	private String mobile;
	private String token;

	/**
	 * Leaves consulting_id at 0, so a request built this way carries 0 unless setConsulting_id is
	 * called later.
	 */
	public YuYueRequest(int teacher_id, String name, String mobile, String token) {
		super();
		this.teacher_id = teacher_id;
		this.name = name;
		this.mobile = mobile;
		this.token = token;
	}

	/**
	 * Same as the four-argument form, but also fills consulting_id so the request names a specific
	 * consulting entry in one step.
	 */
	public YuYueRequest(int teacher_id, int consulting_id, String name,
			String mobile, String token) {
		super();
		this.teacher_id = teacher_id;
		this.consulting_id = consulting_id;
		this.name = name;
		this.mobile = mobile;
		this.token = token;
	}

	public int getTeacher_id() {
		return teacher_id;
	}

	public void setTeacher_id(int teacher_id) {
		this.teacher_id = teacher_id;
	}

	public int getConsulting_id() {
		return consulting_id;
	}

	public void setConsulting_id(int consulting_id) {
		this.consulting_id = consulting_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
