/*
 * Plain holder for a health-insurance article's author, source name and HTML body; each setter
 * stores whatever it is given, and each field stays null until its setter runs.
 */
package com.evrilix.spaceflight.bean;

/**
 * A health-insurance article's detail; htmlDocContent is HTML.
 */
public class YiBaoDetailBean {
	private String author;
	private String srcname;
	private String htmlDocContent;
	public String getAuthor() {
		return author;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	public String getSrcname() {
		return srcname;
	}
	public void setSrcname(String srcname) {
		this.srcname = srcname;
	}
	public String getHtmlDocContent() {
		return htmlDocContent;
	}
	public void setHtmlDocContent(String htmlDocContent) {
		this.htmlDocContent = htmlDocContent;
	}
}
