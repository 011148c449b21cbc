/*
 * A tag's id and name plus a selected flag. It is Serializable, so a picked list can be put in an
 * Intent.
 */
package com.evrilix.spaceflight.bean;

import java.io.Serializable;

/**
 * A question tag; selected is the pick state on the tags screen.
 */
public class LabelBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String labelName;
	/**
	 * Defaults to false, so new tags start unpicked.
	 */
	private boolean selected;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getLabelName() {
		return labelName;
	}
	public void setLabelName(String labelName) {
		this.labelName = labelName;
	}
	public boolean isSelected() {
		return selected;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
