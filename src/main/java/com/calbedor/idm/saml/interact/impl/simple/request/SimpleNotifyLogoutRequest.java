/*
 * Handles a logout notification by dropping the session's "ids.login.flag" user. When the provider
 * uses an actor and is a SimpleServiceProvider, it also runs the provider's local logout. It
 * always returns null.
 */
package com.calbedor.idm.saml.interact.impl.simple.request;

import com.calbedor.idm.exception.ServiceProviderException;
import com.calbedor.idm.saml.interact.IResponse;
import com.calbedor.idm.saml.interact.RequestBase;
import com.calbedor.idm.saml.sp.core.IServiceProvider;
import com.calbedor.idm.saml.sp.core.SimpleServiceProvider;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

public class SimpleNotifyLogoutRequest extends RequestBase {

    private static final Logger LOG = Logger.getLogger(SimpleNotifyLogoutRequest.class);

    public SimpleNotifyLogoutRequest(IServiceProvider sp, HttpServletRequest request) {
	super();
	this.requestType = "SimpleNotifyLogoutRequest";
	this.serviceProvider = sp;
    }

    @Override
    public boolean validate() {
	return true;
    }

    @Override
    public IResponse doRequest(HttpServletRequest request, HttpServletResponse response) throws ServiceProviderException {
	// getSession creates a session if none exists, so a logout with no session still leaves an
	// empty new one.
	HttpSession session = request.getSession();
	LOG.info("remove IDSUser from HttpSession: " + session.getId());
	session.removeAttribute("ids.login.flag");

	// The session attribute is removed before the actor runs, and for other provider types that
	// removal is the only effect.
	if (serviceProvider.useActor()) {
	    LOG.info("use actor to doLocalLogout");
	    if (serviceProvider instanceof SimpleServiceProvider) {
		((SimpleServiceProvider) this.serviceProvider).doLocalLogout(request, response);
	    }
	}

	return null;
    }

    @Override
    public IServiceProvider getServiceProvider() {
	return this.serviceProvider;
    }

}
