/*
 * Reply for the course list. data holds a CourseData with list1, the header pages that each pair a
 * Course with its Teacher, and list2, the plain course list.
 */
package com.pridavio.rrhl.http.data;

import com.pridavio.rrhl.data.Course;
import com.pridavio.rrhl.data.Teacher;
import java.util.List;

/**
 * 课程列表
 */
public class CourseResult extends BaseResult {

	private CourseData data;

	public CourseData getData() {
		return data;
	}

	public void setData(CourseData data) {
		this.data = data;
	}

	/**
	 * Either list stays null if it was never set; nothing here substitutes an empty list.
	 */
	public static class CourseData {

		private List<HeaderCourse> list1; // 顶部翻页
		private List<Course> list2; // 课程列表

		public List<HeaderCourse> getList1() {
			return list1;
		}

		public void setList1(List<HeaderCourse> list1) {
			this.list1 = list1;
		}

		public List<Course> getList2() {
			return list2;
		}

		public void setList2(List<Course> list2) {
			this.list2 = list2;
		}
	}

	/**
	 * 顶部一页：课程和导师
	 */
	public static class HeaderCourse {

		private Course course;
		private Teacher teacher;

		public Course getCourse() {
			return course;
		}

		public void setCourse(Course course) {
			this.course = course;
		}

		public Teacher getTeacher() {
			return teacher;
		}

		public void setTeacher(Teacher teacher) {
			this.teacher = teacher;
		}
	}
}
