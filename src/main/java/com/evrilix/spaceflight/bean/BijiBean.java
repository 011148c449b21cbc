/*
 * Holds a note's title (objTitle) and content as two plain strings. Neither is checked, so either
 * may be null.
 */
package com.evrilix.spaceflight.bean;

import java.io.Serializable;

/**
 * One of the user's reading notes.
 */
public class BijiBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String objTitle;
	private String content;
	public String getObjTitle() {
		return objTitle;
	}
	public void setObjTitle(String objTitle) {
		this.objTitle = objTitle;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
}
