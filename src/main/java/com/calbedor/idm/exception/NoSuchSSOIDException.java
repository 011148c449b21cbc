package com.calbedor.idm.exception;

/**
 * The IDS knows no SSO session with the given id.
 */
public class NoSuchSSOIDException extends IdMException {

	private static final long serialVersionUID = 1L;

	private String ssoSessionId;

	public NoSuchSSOIDException(String ssoSessionId) {
		super("no such SSO session: " + ssoSessionId);
		this.ssoSessionId = ssoSessionId;
	}

	public String getSSOSessionId() {
		return ssoSessionId;
	}
}
