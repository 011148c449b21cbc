/*
 * Serializable holder for a category's id, name and list of subcategories, set and read through
 * plain getters and setters.
 */
package com.evrilix.spaceflight.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A health-insurance topic category; sonsCategory is null when it has none.
 */
public class YibaoClassBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private long id;
	private String name;
	/**
	 * The list is stored and returned as given, not copied, so a caller's later changes to it show
	 * through getSonsCategory; code that walks it must handle null.
	 */
	private List<YibaoChildClassBean> sonsCategory;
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
	public List<YibaoChildClassBean> getSonsCategory() {
		return sonsCategory;
	}
	public void setSonsCategory(List<YibaoChildClassBean> sonsCategory) {
		this.sonsCategory = sonsCategory;
	}
}
