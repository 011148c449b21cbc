package com.calbedor.idm.saml.common;

import java.io.Serializable;

/**
 * The user the IDS reports as signed in; kept in the HttpSession (attribute "ids.login.flag").
 */
public class IDSUser implements Serializable {

	private static final long serialVersionUID = 1L;

	private String userName;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	@Override
	public String toString() {
		return "IDSUser[userName=" + userName + "]";
	}
}
