/*
 * Wraps an already-known user as the result of a local SSO status check. The user passed to the
 * constructor is kept and handed back unchanged, and validation always accepts, so callers can use
 * the user straight away.
 */
package com.calbedor.idm.saml.interact.impl.simple.response;

import com.calbedor.idm.saml.common.IDSUser;
import com.calbedor.idm.saml.interact.ResponseBase;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class SimpleLocalCheckSSOStatusResponse extends ResponseBase {

	private static final Logger LOG = Logger.getLogger(SimpleLocalCheckSSOStatusResponse.class);
	private IDSUser idsUser;
	
	public SimpleLocalCheckSSOStatusResponse(IDSUser idsUser) {
		this.idsUser = idsUser;
		if(LOG.isDebugEnabled()) {
			LOG.debug("idsUser:" + idsUser);
		}
	}

	/**
	 * Returns whatever user the constructor received, including null.
	 */
	@Override
	public IDSUser getIDSUser() {
		return idsUser;
	}

	/**
	 * No checks are made on the request or session; the response is always treated as valid.
	 */
	@Override
  public boolean validate(HttpServletRequest request, HttpServletResponse response) {
	  return true;
  }
}
