package com.evrilix.spaceflight.bean;

/**
 * One answer of a question's detail; filled by fastjson from the answer list
 * (selectByAnswer.do): who answered, when, and the answer (the "content" ReplyQueActivity sends).
 */
public class QueAnsBean {
	private String userName;
	private String startTime;
	private String content;
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
}
