package com.evrilix.spaceflight.bean;

/**
 * One record of the user's reading history.
 */
public class YueduBean {
	private String objId;
	public String getObjId() {
		return objId;
	}
	public void setObjId(String objId) {
		this.objId = objId;
	}
}
