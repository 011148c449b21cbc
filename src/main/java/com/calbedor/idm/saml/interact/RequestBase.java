/*
 * Base for requests: it holds the type, the body, the owning service provider and the extra
 * name-value pairs that subclasses fill in their constructors. The helper methods read the
 * provider's configuration, so serviceProvider must be set before they are called.
 */
package com.calbedor.idm.saml.interact;

import com.calbedor.idm.exception.ServiceProviderException;
import com.calbedor.idm.saml.common.SPConfig;
import com.calbedor.idm.saml.sp.core.IServiceProvider;
import com.calbedor.idm.util.Base64Util;
import com.calbedor.idm.util.StringHelper;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public abstract class RequestBase implements IRequest {
	private static final Logger LOG = Logger.getLogger(RequestBase.class);
	protected String requestType; //the type of request
	protected String requestCode;
	protected String requestBody;
	protected String base64RequestBody;
	protected IServiceProvider serviceProvider;
	/**
	 * Extra pairs; adding the same name again overwrites its value.
	 */
	protected Map nameValuePairs = new HashMap();
	protected boolean isDebug;
	
	@Override
	public String getRequestType() {
		return requestType;
	}
	
	@Override
	public boolean validate() {
		// Rejects by default; subclasses that accept requests override this.
		return false;
	}
	
	@Override
	public void addNameValue(String name, Object value) {
		this.nameValuePairs.put(name, value);
	}
	
	@Override
	public String getRequestBody() {
		return this.requestBody;
	}
	
	@Override
	public Object getNameValue(String name) {
		return this.nameValuePairs.get(name);
	}
	
	@Override
	public String getBase64RequestBody() {
		// Encoded from requestBody on each call.
		return Base64Util.encode(requestBody);
	}
	
	public String getIssuser(){
		return this.serviceProvider.getConfig().getConfig(SPConfig.SSO_SAML2_CONFIG_ISSUER, "Issuer is not configured!");
	}
	
	@Override
	public abstract IResponse doRequest(HttpServletRequest request, HttpServletResponse response) throws ServiceProviderException;
	
	@Override
	public Map getOriginalParamAsMap(HttpServletRequest request) {
		// Returns an empty new map unless a subclass overrides this.
		return new HashMap();
	}
	
	protected String getAferLoginOkUrl(HttpServletRequest request){
		String afterLoginOKUrl = this.serviceProvider.getConfig().getConfig("afterLoginOK.gotoUrl");
		LOG.debug("afterLoginOKUrl in config: "+afterLoginOKUrl);
		// An empty setting falls back to index.jsp; the failure URL below does the same.
		if(StringHelper.isEmpty(afterLoginOKUrl)){
			LOG.info("has not config afterLoginOk.goToUrl, return index.jsp");
			afterLoginOKUrl = "index.jsp";
		}

		return afterLoginOKUrl;

	}
	
	protected String getAferLoginFailUrl(HttpServletRequest request){
		String afterLoginFailUrl = this.serviceProvider.getConfig().getConfig("afterLoginFail.gotoUrl");
		LOG.debug("afterLoginFailUrl in config: "+afterLoginFailUrl);
		if(StringHelper.isEmpty(afterLoginFailUrl)){
			LOG.info("has not config afterLoginOk.goToUrl, return null");
			afterLoginFailUrl = "index.jsp";
		}

		return afterLoginFailUrl;
	}
	
	
}
