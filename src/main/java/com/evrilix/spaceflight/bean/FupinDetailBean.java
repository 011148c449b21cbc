/*
 * Carries the detail of one document: plain content, HTML content, publication date, editor,
 * author, source name, profile and source URL. Each setter stores only its own field.
 */
package com.evrilix.spaceflight.bean;

import java.io.Serializable;

public class FupinDetailBean implements Serializable{
	
	private String docContent;
	private String pubDate;
	private String editor;
	private String srcname;
	private String author;
	/**
	 * Kept separately from docContent; setting one does not update the other, so callers must fill
	 * whichever form they later read.
	 */
	private String htmlDocContent;
	private String profile;
	private String pubUrl;//出处
	
	public String getPubUrl() {
		return pubUrl;
	}

	public void setPubUrl(String pubUrl) {
		this.pubUrl = pubUrl;
	}

	public String getProfile() {
		return profile;
	}

	public void setProfile(String profile) {
		this.profile = profile;
	}

	public String getHtmlDocContent() {
		return htmlDocContent;
	}

	public void setHtmlDocContent(String htmlDocContent) {
		this.htmlDocContent = htmlDocContent;
	}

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

	public String getEditor() {
		return editor;
	}

	public void setEditor(String editor) {
		this.editor = editor;
	}

	public String getPubDate() {
		return pubDate;
	}

	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}

	public FupinDetailBean() {
	}

	public String getDocContent() {
		return docContent;
	}

	public void setDocContent(String docContent) {
		this.docContent = docContent;
	}
	
	
}
