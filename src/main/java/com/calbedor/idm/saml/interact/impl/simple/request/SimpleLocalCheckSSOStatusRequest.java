/*
 * Checks the local session for a logged-in user. A user stored under "ids.login.flag" is wrapped
 * in a status response, and null is returned when none is stored. validate is inherited and
 * returns false.
 */
package com.calbedor.idm.saml.interact.impl.simple.request;

import com.calbedor.idm.exception.ServiceProviderException;
import com.calbedor.idm.saml.common.IDSUser;
import com.calbedor.idm.saml.interact.IResponse;
import com.calbedor.idm.saml.interact.RequestBase;
import com.calbedor.idm.saml.interact.impl.simple.response.SimpleLocalCheckSSOStatusResponse;
import com.calbedor.idm.saml.sp.core.IServiceProvider;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class SimpleLocalCheckSSOStatusRequest extends RequestBase {

    private static final Logger LOG = Logger.getLogger(SimpleLocalCheckSSOStatusRequest.class);

    public SimpleLocalCheckSSOStatusRequest(IServiceProvider sp, HttpServletRequest request) {
	super();
	this.requestType = "SimpleLocalCheckSSOStatusRequest";
	this.serviceProvider = sp;
	LOG.info("create SimpleLocalCheckSSOStatusRequest");
    }

    @Override
    public IResponse doRequest(HttpServletRequest request, HttpServletResponse response) throws ServiceProviderException {

	IResponse iResponse = null;

	// getSession creates a session if needed; "ids.login.flag" is the same key that the logout
	// notification removes.
	IDSUser ids = (IDSUser) request.getSession().getAttribute("ids.login.flag");
	LOG.debug("IDSUser in HttpSession[" + request.getSession().getId() + "] is: " + ids);

	// Callers must treat a null result as not logged in locally.
	if (ids == null) {
	    LOG.info("can not find IDSUser in HttpSession[" + request.getSession().getId() + "], SimpleLocalCheckSSOStatusRequest doRequest return null");
	} else {
	    iResponse = new SimpleLocalCheckSSOStatusResponse(ids);
	}

	return iResponse;
    }

    @Override
    public IServiceProvider getServiceProvider() {
	return this.serviceProvider;
    }

}
