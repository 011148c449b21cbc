/*
 * Plain holder for one expert question: its id, title, tag list, asker's name and two counters.
 */
package com.evrilix.spaceflight.bean;

import java.util.List;

/**
 * A question of the experts' list; li holds its tag names.
 */
public class ZhuanjiaQueBean {
	private String askId;
	private String askTitle;
	/**
	 * The tag list is stored and returned as given, not copied, and stays null until setLi runs.
	 */
	private List<String> li;
	private String userName;
	/**
	 * Both counters are primitive ints and read 0 until set.
	 */
	private int clickcount;
	private int askCount;
	public String getAskId() {
		return askId;
	}
	public void setAskId(String askId) {
		this.askId = askId;
	}
	public String getAskTitle() {
		return askTitle;
	}
	public void setAskTitle(String askTitle) {
		this.askTitle = askTitle;
	}
	public List<String> getLi() {
		return li;
	}
	public void setLi(List<String> li) {
		this.li = li;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public int getClickcount() {
		return clickcount;
	}
	public void setClickcount(int clickcount) {
		this.clickcount = clickcount;
	}
	public int getAskCount() {
		return askCount;
	}
	public void setAskCount(int askCount) {
		this.askCount = askCount;
	}
}
