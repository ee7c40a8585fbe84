/*
 * One node of a two-level place tree. A province lists its cities in cities, and each city uses
 * the same class.
 */
package com.pridavio.rrhl.data;

import java.util.List;

/**
 * 省/市（省下面的cities为市）
 */
public class City {

	private String name;
	private List<City> cities; // 省下面的市

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<City> getCities() {
		return cities;
	}

	public void setCities(List<City> cities) {
		this.cities = cities;
	}
}
