/*
 * A favourite row: record id, item id, title, type code, cover, author and time text, all plain
 * fields.
 */
package com.evrilix.spaceflight.bean;

/**
 * One favourite. objType: 1 book, 3 statute, 4 magazine, 6 article, 7 regulation;
 * id is the favourite record's own id, objId the favoured item's.
 */
public class ShoucangBookBean {
	/**
	 * Use objId to refer to the item itself and id to refer to this favourite record; mixing them
	 * up targets the wrong thing.
	 */
	private String id;
	private String objId;
	private String objTitle;
	/**
	 * Unset reads 0, which matches none of the listed types.
	 */
	private int objType;
	private String coverImage;
	private String author;
	private String time;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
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
	public int getObjType() {
		return objType;
	}
	public void setObjType(int objType) {
		this.objType = objType;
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
