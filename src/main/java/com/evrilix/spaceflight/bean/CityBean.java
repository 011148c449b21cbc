package com.evrilix.spaceflight.bean;

/**
 * A province, city or county of the address picker.
 */
public class CityBean {
	private String id;
	private String name;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
