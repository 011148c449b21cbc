package com.evrilix.spaceflight.bean;

/**
 * One record of the user's reading history (getStatRead's "content", shaped like a favourite:
 * objId, objTitle, coverImage, author, time).
 */
public class YueduBean {
	private String objId;
	private String objTitle;
	private String coverImage;
	private String author;
	private String time;
	public String getObjId() {
		return objId;
	}
	public void setObjId(String objId) {
		this.objId = objId;
	}
	public String getObjTitle() {
		return objTitle;
	}
	public void setObjTitle(String objTitle) {
		this.objTitle = objTitle;
	}
	public String getCoverImage() {
		return coverImage;
	}
	public void setCoverImage(String coverImage) {
		this.coverImage = coverImage;
	}
	public String getAuthor() {
		return author;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
}
