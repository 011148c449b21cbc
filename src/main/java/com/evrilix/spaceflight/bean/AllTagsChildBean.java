package com.evrilix.spaceflight.bean;

/**
 * One tag inside an AllTagsBean; select marks a tag the user already follows.
 */
public class AllTagsChildBean {
	private int tagId;
	private String tagName;
	private boolean select;
	public int getTagId() {
		return tagId;
	}
	public void setTagId(int tagId) {
		this.tagId = tagId;
	}
	public String getTagName() {
		return tagName;
	}
	public void setTagName(String tagName) {
		this.tagName = tagName;
	}
	public boolean isSelect() {
		return select;
	}
	public void setSelect(boolean select) {
		this.select = select;
	}
}
