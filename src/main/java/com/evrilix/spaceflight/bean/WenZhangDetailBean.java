/*
 * Plain holder for one article's title, author and HTML body, set and read only through its
 * getters and setters; nothing is checked, so any field may be null.
 */
package com.evrilix.spaceflight.bean;

/**
 * An article's detail; content is HTML.
 */
public class WenZhangDetailBean {
	private String title;
	private String author;
	private String content;
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getAuthor() {
		return author;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
}
