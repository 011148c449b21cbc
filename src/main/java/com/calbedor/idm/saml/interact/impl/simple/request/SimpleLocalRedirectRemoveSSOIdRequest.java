/*
 * Sends the browser back through the auto-submit page to this application's context path, carrying
 * the original GET and POST parameters with the com.calbedor.idm.gSessionId parameter removed.
 * Both are Base64-encoded into request attributes. The forwarded page renders the response, so
 * doRequest returns null.
 */
package com.calbedor.idm.saml.interact.impl.simple.request;

import com.calbedor.idm.exception.ServiceProviderException;
import com.calbedor.idm.saml.interact.IResponse;
import com.calbedor.idm.saml.interact.RequestBase;
import com.calbedor.idm.saml.sp.core.IServiceProvider;
import com.calbedor.idm.util.Base64Util;
import com.calbedor.idm.util.RequestUtil;
import com.calbedor.idm.util.StringHelper;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class SimpleLocalRedirectRemoveSSOIdRequest extends RequestBase {

    private static final Logger LOG = Logger.getLogger(SimpleLocalRedirectRemoveSSOIdRequest.class);

    public SimpleLocalRedirectRemoveSSOIdRequest(IServiceProvider sp, HttpServletRequest request) {
	super();
	this.requestType = "SimpleLocalRedirectRemoveSSOIdRequest.java";
	this.serviceProvider = sp;
	LOG.info("create SimpleLocalRedirectRemoveSSOIdRequest");
    }

  @Override
  public IResponse doRequest(HttpServletRequest request, HttpServletResponse response) throws ServiceProviderException {
      LOG.info("is about to forward to: " + serviceProvider.getAutoSubmitPage() + " for check sso Status");
      request.setAttribute("request_type", requestType);

      // The target starts at the context path only, not at the path of the current request; the
      // filtered GET parameters are appended in the form RequestUtil returns them.
      String fullPath = request.getContextPath();
      String getQueryString = RequestUtil.getGetParametersAsString(request);
      if (!StringHelper.isEmpty(getQueryString)) {
	  getQueryString = StringHelper.excludeParamInQueryString(getQueryString, "com.calbedor.idm.gSessionId");
	  // If removing the parameter leaves nothing, the context path is sent alone.
	  if (!StringHelper.isEmpty(getQueryString)) {
	      fullPath += getQueryString;
	  }

      }
      request.setAttribute("targetURL", Base64Util.encode(fullPath));

      String postQueryString = RequestUtil.getPostParametersAsString(request);
      if(!StringHelper.isEmpty(postQueryString)){
	  postQueryString = StringHelper.excludeParamInQueryString(postQueryString, "com.calbedor.idm.gSessionId");
	  // The postParameters attribute is set only when parameters remain after the removal, so the
	  // page may receive none.
	  if(!StringHelper.isEmpty(postQueryString)){
	      request.setAttribute("postParameters", Base64Util.encode(postQueryString));
	  }
      }

      // Forward failures are logged and rethrown as ServiceProviderException naming the page.
      try {
	  request.getRequestDispatcher(serviceProvider.getAutoSubmitPage()).forward(request, response);
	  return null;
      } catch (ServletException e) {
	  LOG.error("error while redicect to autoSubmit page", e);
	  throw new ServiceProviderException("重定向到" + serviceProvider.getAutoSubmitPage() + "时发生异常，请确认路径是否正确!", e);
      } catch (IOException e) {
	  LOG.error("error while redicect to autoSubmit page", e);
	  throw new ServiceProviderException("重定向到" + serviceProvider.getAutoSubmitPage() + "时发生异常，请确认路径是否正确!", e);
      }

  }

    @Override
    public IServiceProvider getServiceProvider() {
	return this.serviceProvider;
    }
}
