package com.evrilix.spaceflight.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A category of the topic home grid; sonsCategory is null when it has no subcategories.
 */
public class FupinClassBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private List<YibaoChildClassBean> sonsCategory;

	public FupinClassBean(String id, String name) {
		this.id = id;
		this.name = name;
	}
	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public List<YibaoChildClassBean> getSonsCategory() {
		return sonsCategory;
	}
}
