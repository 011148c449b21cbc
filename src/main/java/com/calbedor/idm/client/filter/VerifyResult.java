package com.calbedor.idm.client.filter;

/**
 * 用来存放用户登录后的校验结果
 */
public class VerifyResult {
	/**
	 * 校验不通过的原因
	 */
	private String failInfo;
	/**
	 * 是否校验通过
	 */
	private boolean legal;
	/**
	 * 用户邮箱
	 */
	private String userEmail;
	/**
	 * 用户名
	 */
	private String userName;
	/**
	 * 用户昵称
	 */
	private String userNickName;
	/**
	 * @return the failInfo
	 */
	public String getFailInfo() {
		return failInfo;
	}
	/**
	 * @param failInfo the failInfo to set
	 */
	public void setFailInfo(String failInfo) {
		this.failInfo = failInfo;
	}
	/**
	 * @return the legal
	 */
	public boolean isLegal() {
		return legal;
	}
	/**
	 * @param legal the legal to set
	 */
	public void setLegal(boolean legal) {
		this.legal = legal;
	}
	public String toString() {
		 StringBuffer sb = new StringBuffer(64);
		 if (this.legal) {
			 sb.append("usr=").append(this.userName);
			 sb.append("; nick=").append(this.userNickName);
			 sb.append("; mail=").append(this.userEmail);
		 }
		 else {
			 sb.append("failInfo=").append(this.failInfo);
		 }
		 sb.append(". ").append(super.toString());
		 return sb.toString();
	}
	/**
	 * @return the userEmail
	 */
	public String getUserEmail() {
		return userEmail;
	}
	/**
	 * @param userEmail the userEmail to set
	 */
	public void setUserEmail(String userEmail) {
		this.userEmail = userEmail;
	}
	/**
	 * @return the userName
	 */
	public String getUserName() {
		return userName;
	}
	/**
	 * @param userName the userName to set
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}
	/**
	 * @return the userNickName
	 */
	public String getUserNickName() {
		return userNickName;
	}
	/**
	 * @param userNickName the userNickName to set
	 */
	public void setUserNickName(String userNickName) {
		this.userNickName = userNickName;
	}	
}
