/*
 * A course search row. course_id and course_title are public, and course_id has no accessor, so it
 * is read directly.
 */
package com.evrilix.spaceflight.bean;

/**
 * One course of the search results; create_date is the time in milliseconds.
 */
public class SearchResultKejianBean {
	public String course_id;
	public String course_title;
	private String course_introduction;
	/**
	 * A long, because millisecond times pass the int range after about 24.8 days.
	 */
	private long create_date;

	public String getCourse_title() {
		return course_title;
	}
	public void setCourse_title(String course_title) {
		this.course_title = course_title;
	}
	public String getCourse_introduction() {
		return course_introduction;
	}
	public void setCourse_introduction(String course_introduction) {
		this.course_introduction = course_introduction;
	}
	public long getCreate_date() {
		return create_date;
	}
	public void setCreate_date(long create_date) {
		this.create_date = create_date;
	}
}
