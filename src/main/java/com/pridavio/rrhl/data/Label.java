/*
 * A personal tag with a name and a selection flag. choosed starts false and is set locally, as its
 * note says.
 */
package com.pridavio.rrhl.data;

/**
 * 个人标签
 */
public class Label {

	private String name;
	private boolean choosed; // 是否选中（本地）

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isChoosed() {
		return choosed;
	}

	public void setChoosed(boolean choosed) {
		this.choosed = choosed;
	}
}
