/*
 * Base for responses: plain holders for type, body and code that subclasses fill in, plus a map of
 * extra name-value pairs in which a repeated name overwrites the earlier value.
 */
package com.calbedor.idm.saml.interact;

import java.util.HashMap;
import java.util.Map;

public abstract class ResponseBase implements IResponse {
	protected String responseType;
	protected String responseBody;
	protected String responseCode;
	protected Map nameValuePairs = new HashMap();

    @Override
    public void setResponseCode(String responseCode) {
	this.responseCode = responseCode;
    }

    @Override
    public String getResponseCode() {
	return this.responseCode;
    }

    @Override
	public String getResponseType() {
		return this.responseType;
	}

	@Override
	public void setResponseBody(String responseString) {
		this.responseBody = responseString;
	}

	@Override
	public String getResponseBody() {
		return this.responseBody;
	}

	/**
	 * These pair methods are not part of the response interface, so they are reached through this
	 * class or its subclasses.
	 */
	public void addNameValue(String name, Object value) {
		this.nameValuePairs.put(name, value);

	}

	public Object getNameValue(String name) {
		return this.nameValuePairs.get(name);
	}

	
	
}
