package com.evrilix.spaceflight.bean;

import java.util.List;

/**
 * One tag category of the follow page with its tags; id is compared with ==
 * against GuanzhuTagsBean.tagTypeId, so it stays a primitive.
 */
public class AllTagsBean {
	private int id;
	private String name;
	private List<AllTagsChildBean> tags;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public List<AllTagsChildBean> getTags() {
		return tags;
	}
	public void setTags(List<AllTagsChildBean> tags) {
		this.tags = tags;
	}
}
