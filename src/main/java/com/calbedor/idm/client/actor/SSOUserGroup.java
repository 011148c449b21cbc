package com.calbedor.idm.client.actor;

/**
 * One user's membership in one group, as built by StdHttpSessionBasedActor.listUserGroupInfo from
 * one entry of "userGroupInfos".
 */
public class SSOUserGroup {
	private  String groupDN;
	private String userName;
	/**
	 * This is the user's position within the group. It stays 0 until set.
	 */
	private int userOrderInGroup;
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
	 * @return the groupDN
	 */
	public String getGroupDN() {
		return groupDN;
	}
	/**
	 * @param groupDN the groupDN to set
	 */
	public void setGroupDN(String groupDN) {
		this.groupDN = groupDN;
	}
	/**
	 * @return the userOrderInGroup
	 */
	public int getUserOrderInGroup() {
		return userOrderInGroup;
	}
	/**
	 * @param userOrderInGroup the userOrderInGroup to set
	 */
	public void setUserOrderInGroup(int userOrderInGroup) {
		this.userOrderInGroup = userOrderInGroup;
	}
	
	@Override
	public String toString() {
		return "SSOUserGroup [userName=" + userName + ", groupDN=" + groupDN
				+ ", userOrderInGroup=" + userOrderInGroup + "]";
	}
	
	
}
