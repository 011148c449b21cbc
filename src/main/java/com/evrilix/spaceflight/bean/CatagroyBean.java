package com.evrilix.spaceflight.bean;

/**
 * One entry of the store's category grid; type is its position code 0..7.
 */
public class CatagroyBean {
	private String name;
	private int type;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
}
