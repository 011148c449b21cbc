/*
 * Holds descriptive metadata for one language version of an item: author, area, issue, publication
 * description and date, publisher, a category number, keywords, director and actor. Most fields
 * start with a capital letter, so their setters can assign without this. because the lowercase
 * parameter is a different identifier. The language field is the exception. Setters store values
 * unchanged.
 */
package com.evrilix.spaceflight.bean;

import java.io.Serializable;

public class MultipleLanguageInfos implements Serializable{
	/**
	 * Fixed at 1L; changing it makes instances serialized earlier fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	
	private String Author;
	private String Area;
	private String Issue;
	private String PublicationDesc;
	private String PublishDate;
	private String Publisher;
	/**
	 * An int, so it reads 0 until setRMCategory is called, rather than null like the String
	 * fields.
	 */
	private int RMCategory;
	/**
	 * Named in lowercase unlike its neighbours, so setLanguage needs this.language. Without it,
	 * the parameter would be assigned to itself.
	 */
	private String language;
	private String Keywords;
	private String Director;
	private String Actor;
	
	
	public String getAuthor() {
		return Author;
	}
	public void setAuthor(String author) {
		// Works without this. because Java identifiers are case-sensitive: the field Author and
		// the parameter author are different names.
		Author = author;
	}
	public String getIssue() {
		return Issue;
	}
	public void setIssue(String issue) {
		Issue = issue;
	}
	public String getPublicationDesc() {
		return PublicationDesc;
	}
	public void setPublicationDesc(String publicationDesc) {
		PublicationDesc = publicationDesc;
	}
	public String getPublishDate() {
		return PublishDate;
	}
	public void setPublishDate(String publishDate) {
		PublishDate = publishDate;
	}
	public String getPublisher() {
		return Publisher;
	}
	public void setPublisher(String publisher) {
		Publisher = publisher;
	}
	public int getRMCategory() {
		return RMCategory;
	}
	public void setRMCategory(int rMCategory) {
		RMCategory = rMCategory;
	}
	public String getLanguage() {
		return language;
	}
	public void setLanguage(String language) {
		this.language = language;
	}
	public String getArea() {
		return Area;
	}
	public void setArea(String area) {
		Area = area;
	}
	public String getKeywords() {
		return Keywords;
	}
	public void setKeywords(String keywords) {
		Keywords = keywords;
	}
	
	public String getDirector() {
		return Director;
	}
	public void setDirector(String director) {
		Director = director;
	}
	public String getActor() {
		return Actor;
	}
	public void setActor(String actor) {
		Actor = actor;
	}
	/**
	 * Includes all eleven fields, with Area placed after language rather than in declaration
	 * order.
	 */
	@Override
	public String toString() {
		return "MultipleLanguageInfos [Author=" + Author + ", Issue=" + Issue
				+ ", PublicationDesc=" + PublicationDesc + ", PublishDate="
				+ PublishDate + ", Publisher=" + Publisher + ", RMCategory="
				+ RMCategory + ", language=" + language + ", Area=" + Area
				+ ", Keywords=" + Keywords + ", Director=" + Director
				+ ", Actor=" + Actor + "]";
	}
	
	
}
