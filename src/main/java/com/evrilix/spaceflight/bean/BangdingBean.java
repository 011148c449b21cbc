package com.evrilix.spaceflight.bean;

import java.io.Serializable;

/**
 * A third-party sign-in (QQ or WeChat) waiting to be linked to an account; passed
 * between the binding screens in an Intent.
 */
public class BangdingBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String openid;
	private String token;
	private String type;
	private String userName;
	private String avatarUrl;
	public String getOpenid() {
		return openid;
	}
	public void setOpenid(String openid) {
		this.openid = openid;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getAvatarUrl() {
		return avatarUrl;
	}
	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}
}
