/*
 * Serializable id and name pair for one subcategory, as held in a parent category's sonsCategory
 * list; the id is a primitive long, so it reads 0 until set.
 */
package com.evrilix.spaceflight.bean;

import java.io.Serializable;

/**
 * A subcategory of a topic category.
 */
public class YibaoChildClassBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private long id;
	private String name;
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
