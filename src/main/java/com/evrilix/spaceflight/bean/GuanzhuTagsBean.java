package com.evrilix.spaceflight.bean;

import java.util.List;

/**
 * A tag category the user follows, with the followed tags in it.
 */
public class GuanzhuTagsBean {
	private int tagTypeId;
	private List<GuanzhuTagsChildBean> tags;
	public int getTagTypeId() {
		return tagTypeId;
	}
	public void setTagTypeId(int tagTypeId) {
		this.tagTypeId = tagTypeId;
	}
	public List<GuanzhuTagsChildBean> getTags() {
		return tags;
	}
	public void setTags(List<GuanzhuTagsChildBean> tags) {
		this.tags = tags;
	}
}
