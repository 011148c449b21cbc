/*
 * A recommended item's id, type code, title and cover as plain fields.
 */
package com.evrilix.spaceflight.bean;

/**
 * A recommended item on the book detail; type 1 book, 2 magazine.
 */
public class TuijianBean {
	private String id;
	/**
	 * Unset reads 0, which is neither book nor magazine, so a switch on 1 and 2 needs a default
	 * branch.
	 */
	private int type;
	private String title;
	private String coverImage;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getCoverImage() {
		return coverImage;
	}
	public void setCoverImage(String coverImage) {
		this.coverImage = coverImage;
	}
}
