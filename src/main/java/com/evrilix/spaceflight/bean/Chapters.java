/*
 * Carries one chapter's ids, name, play URL, order, course id and download state and progress as
 * plain fields. It is Serializable, so it can be put into an Intent or written to an object stream
 * whole.
 */
package com.evrilix.spaceflight.bean;

import java.io.Serializable;

/**
 * One chapter (video) of a course. state follows the download states of Book
 * (0 downloading, 1 finished, -1 deleted, -2 paused); downLoadProgress runs 0..1.
 */
public class Chapters implements Serializable {
	/**
	 * Fixed, so chapters serialized earlier still read back. Changing it makes reading those older
	 * streams fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	private int order;
	private String chapter_id;
	private String chapter_name;
	private String play_url;
	private String resource_id;
	/**
	 * An int left unset reads 0, which is the downloading state, so a fresh bean looks as if its
	 * download is under way.
	 */
	private int state;
	/**
	 * A fraction, not a percent: 0.5 means half the file. A bean never given a progress holds 0.0.
	 */
	private double downLoadProgress;
	private String courseid;
	public int getOrder() {
		return order;
	}
	public void setOrder(int order) {
		this.order = order;
	}
	public String getChapter_id() {
		return chapter_id;
	}
	public void setChapter_id(String chapter_id) {
		this.chapter_id = chapter_id;
	}
	public String getChapter_name() {
		return chapter_name;
	}
	public void setChapter_name(String chapter_name) {
		this.chapter_name = chapter_name;
	}
	public String getPlay_url() {
		return play_url;
	}
	public void setPlay_url(String play_url) {
		this.play_url = play_url;
	}
	public String getResource_id() {
		return resource_id;
	}
	public void setResource_id(String resource_id) {
		this.resource_id = resource_id;
	}
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	public double getDownLoadProgress() {
		return downLoadProgress;
	}
	public void setDownLoadProgress(double downLoadProgress) {
		this.downLoadProgress = downLoadProgress;
	}
	public String getCourseid() {
		return courseid;
	}
	public void setCourseid(String courseid) {
		this.courseid = courseid;
	}
	@Override
	public String toString() {
		// Lists all eight fields. Unset strings print as "null", since Java string concatenation
		// converts null that way.
		return "Chapters [order=" + order + ", chapter_id=" + chapter_id
				+ ", chapter_name=" + chapter_name + ", play_url=" + play_url
				+ ", resource_id=" + resource_id + ", state=" + state
				+ ", downLoadProgress=" + downLoadProgress + ", courseid=" + courseid + "]";
	}
}
