/*
 * One topic article's id and title as plain strings. It is Serializable, so it can be put into an
 * Intent or object stream.
 */
package com.evrilix.spaceflight.bean;

import java.io.Serializable;

/**
 * One article of the topic lists.
 */
public class FupinListBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String title;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
}
