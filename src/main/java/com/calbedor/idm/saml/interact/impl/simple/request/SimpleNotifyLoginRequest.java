/*
 * Handles a login notification from the identity server. A username parameter sent from the host
 * of the configured IDS URL becomes an IDSUser wrapped in a login response. When the provider uses
 * an actor and is a SimpleServiceProvider, the local login is also performed before the response
 * is built.
 */
package com.calbedor.idm.saml.interact.impl.simple.request;

import com.calbedor.idm.exception.ServiceProviderException;
import com.calbedor.idm.saml.common.IDSUser;
import com.calbedor.idm.saml.interact.IResponse;
import com.calbedor.idm.saml.interact.RequestBase;
import com.calbedor.idm.saml.interact.impl.simple.response.SimpleNotifyLoginResponse;
import com.calbedor.idm.saml.sp.core.IServiceProvider;
import com.calbedor.idm.saml.sp.core.SimpleServiceProvider;
import com.calbedor.idm.system.SSOConst;
import com.calbedor.idm.util.RequestUtil;
import com.calbedor.idm.util.UrlUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class SimpleNotifyLoginRequest extends RequestBase {

	private static final Logger LOG = Logger.getLogger(SimpleNotifyLoginRequest.class);
	
	public SimpleNotifyLoginRequest(IServiceProvider sp, HttpServletRequest request) {
		super();
		this.requestType = "SimpleNotifyLoginRequest";
		this.serviceProvider = sp;
	}
	
	@Override
	public boolean validate() {
		return true;
	}

	@Override
    public IResponse doRequest(HttpServletRequest request, HttpServletResponse response) throws ServiceProviderException {

	String loginUserName = RequestUtil.getParameterAndTrim(request, SSOConst.USERPROPS_USERNAME);
	LOG.debug("loginUserName from request is: " + loginUserName);

	IResponse iResponse = null;
	// 只接受来自IDS服务器（IDS地址的主机）的登录通知
	String idsHost = UrlUtil.getIPAddr(serviceProvider.getIDSUrl());
	if (loginUserName != null && RequestUtil.isAddressOfHost(request.getRemoteAddr(), idsHost)) {
	    IDSUser ids = new IDSUser();
	    ids.setUserName(loginUserName);

	    if (serviceProvider.useActor()) {
		LOG.info("use actor to do localLogin");
		// Providers of another type skip the local login but still get a response.
		if (serviceProvider instanceof SimpleServiceProvider) {
		    SimpleServiceProvider concreteSP = (SimpleServiceProvider) this.serviceProvider;
		    concreteSP.doLocalLogin(request, response, ids);
		}
	    }
	    iResponse = new SimpleNotifyLoginResponse(ids);
	}
	return iResponse;
    }

    @Override
    public IServiceProvider getServiceProvider() {
	return this.serviceProvider;
    }

}
