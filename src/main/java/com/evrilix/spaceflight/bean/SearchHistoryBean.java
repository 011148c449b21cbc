package com.evrilix.spaceflight.bean;

/**
 * One search-history entry: the search type and the keyword. Kept as JSON in the preferences.
 */
public class SearchHistoryBean {
	private String type;
	private String key;

	public SearchHistoryBean() {
	}
	public SearchHistoryBean(String type, String key) {
		this.type = type;
		this.key = key;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
}
