/*
 * A login reply holding the token string and a static nested UserBean with id, user name and
 * nickname. Neither class is Serializable.
 */
package com.evrilix.spaceflight.bean;

/**
 * The login reply: the session token ("<ssoSessionId>_<rest>") and the user.
 */
public class User {
	/**
	 * Stored whole, as set; this class does not split it into its parts.
	 */
	private String sdToken;
	private UserBean user;
	public String getSdToken() {
		return sdToken;
	}
	public void setSdToken(String sdToken) {
		this.sdToken = sdToken;
	}
	public UserBean getUser() {
		return user;
	}
	public void setUser(UserBean user) {
		this.user = user;
	}

	/**
	 * Static, so it can be built without a User instance.
	 */
	public static class UserBean {
		private String userId;
		private String userName;
		private String nickName;
		public String getUserId() {
			return userId;
		}
		public void setUserId(String userId) {
			this.userId = userId;
		}
		public String getUserName() {
			return userName;
		}
		public void setUserName(String userName) {
			this.userName = userName;
		}
		public String getNickName() {
			return nickName;
		}
		public void setNickName(String nickName) {
			this.nickName = nickName;
		}
	}
}
