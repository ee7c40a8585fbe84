/*
 * Request parameters that add a teacher id, held as a string, to what BaseParam already carries.
 */
package com.pridavio.rrhl.data;

import com.pridavio.rrhl.http.data.BaseParam;

/**
 * 预约单
 * 
 */
public class AppointmentParam extends BaseParam {

	private String teacher_id; //家教ID

	
	
	public String getTeacher_id() {
		return teacher_id;
	}

	public void setTeacher_id(String teacher_id) {
		this.teacher_id = teacher_id;
	}

	
}
