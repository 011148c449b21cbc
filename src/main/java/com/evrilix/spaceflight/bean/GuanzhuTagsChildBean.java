package com.evrilix.spaceflight.bean;

/**
 * One followed tag; tagId is compared with == against AllTagsChildBean.tagId.
 */
public class GuanzhuTagsChildBean {
	private int tagId;
	public int getTagId() {
		return tagId;
	}
	public void setTagId(int tagId) {
		this.tagId = tagId;
	}
}
