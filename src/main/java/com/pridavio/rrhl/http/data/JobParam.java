/*
 * Parameters naming the parent position code whose child positions are requested.
 */
package com.pridavio.rrhl.http.data;

/**
 * 职位
 */
public class JobParam extends BaseParam {

	private String code; // 上级职位代码，""为第一级

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
