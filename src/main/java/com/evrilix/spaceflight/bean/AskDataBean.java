/*
 * Carries one record's text fields, counters and a list of strings, each reached through a plain
 * getter and setter pair with no checks or conversion. It implements Serializable, so a whole
 * instance can be passed or stored through Java serialization as one object, and it is nested
 * inside AskDetailBean.
 */
package com.evrilix.spaceflight.bean;

import java.io.Serializable;
import java.util.List;

public class AskDataBean implements Serializable {
	/**
	 * String fields stay null until set, and times are kept as text exactly as given, with no
	 * parsing or format check.
	 */
	private String updateTime;//修改时间
	private String userId;
	private String askTitle;
	private String askUserID;
	private String askLable;
	private String name_state;
	private String ex_id;
	private String askId;
	private String recentlyTime;
	private String firstTime;
	private String user_name;
	private String state;
	private String startTime;
	/**
	 * Int fields default to 0 when never set.
	 */
	private int selection_state;
	private int askCount;//被查看数
	private int clickcount;
	/**
	 * Serialization writes this list too, so it must be a serializable list type whenever it is
	 * non-null.
	 */
	private List<String> ans;

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getAskLable() {
		return askLable;
	}

	public void setAskLable(String askLable) {
		this.askLable = askLable;
	}

	public int getAskCount() {
		return askCount;
	}

	public void setAskCount(int askCount) {
		this.askCount = askCount;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getAskTitle() {
		return askTitle;
	}

	public void setAskTitle(String askTitle) {
		this.askTitle = askTitle;
	}

	public String getName_state() {
		return name_state;
	}

	public void setName_state(String name_state) {
		this.name_state = name_state;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getRecentlyTime() {
		return recentlyTime;
	}

	public void setRecentlyTime(String recentlyTime) {
		this.recentlyTime = recentlyTime;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getAskUserID() {
		return askUserID;
	}

	public void setAskUserID(String askUserID) {
		this.askUserID = askUserID;
	}

	public String getFirstTime() {
		return firstTime;
	}

	public void setFirstTime(String firstTime) {
		this.firstTime = firstTime;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public int getClickcount() {
		return clickcount;
	}

	public void setClickcount(int clickcount) {
		this.clickcount = clickcount;
	}

	public int getSelection_state() {
		return selection_state;
	}

	public void setSelection_state(int selection_state) {
		this.selection_state = selection_state;
	}

	public String getAskId() {
		return askId;
	}

	public void setAskId(String askId) {
		this.askId = askId;
	}

	public String getEx_id() {
		return ex_id;
	}

	public void setEx_id(String ex_id) {
		this.ex_id = ex_id;
	}

	public List<String> getAns() {
		return ans;
	}

	/**
	 * The caller's list is stored as is, so later changes to it show through getAns.
	 */
	public void setAns(List<String> ans) {
		this.ans = ans;
	}

}
