/*
 * Runs single HTTP GET or POST exchanges with Commons HttpClient and returns every outcome as a
 * Response instead of throwing. Both entry points build the method and pass it to execute, which
 * sets the headers, applies browser-compatible cookie handling, runs the request with an optional
 * HttpState and reads the body as a string. Unless a client is passed to the POST overload, each
 * call makes a new client with 30-second connect and read timeouts.
 */
package com.calbedor.idm.http;

import java.util.Iterator;
import java.util.Map;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.cookie.CookiePolicy;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.log4j.Logger;

/**
 * Plain HTTP GET/POST with given headers, cookies (HttpState) and form fields. Failures do not
 * throw: they come back in the {@link Response}.
 */
public class PureClient {

	private static final Logger LOG = Logger.getLogger(PureClient.class);

	/** connect and read timeout, ms */
	private static final int TIMEOUT_MILLIS = 30000;

	public static Response getHttpResponse(String url, Map headers, HttpState state) {
		GetMethod method;
		try {
			// A malformed URL makes the constructor throw; that failure comes back as an error
			// Response.
			method = new GetMethod(url);
		} catch (RuntimeException e) {
			return new Response(url, e);
		}
		return execute(newClient(), url, method, headers, state);
	}

	public static Response postHttpRequest(String url, Map headers, HttpState state, NameValuePair[] params) {
		return postHttpRequest(newClient(), url, headers, state, params);
	}

	public static Response postHttpRequest(HttpClient client, String url, Map headers, HttpState state,
			NameValuePair[] params) {
		PostMethod method;
		try {
			method = new PostMethod(url);
		} catch (RuntimeException e) {
			return new Response(url, e);
		}
		if (params != null) {
			for (int i = 0; i < params.length; i++) {
				// Null entries and nameless fields are skipped; a null value is sent as an empty
				// string, so name "a" with value null posts a=.
				if (params[i] != null && params[i].getName() != null) {
					method.addParameter(params[i].getName(), params[i].getValue() == null ? "" : params[i].getValue());
				}
			}
		}
		// A null client falls back to a new one with the default timeouts.
		return execute(client == null ? newClient() : client, url, method, headers, state);
	}

	private static HttpClient newClient() {
		HttpClient client = new HttpClient();
		client.getHttpConnectionManager().getParams().setConnectionTimeout(TIMEOUT_MILLIS);
		client.getHttpConnectionManager().getParams().setSoTimeout(TIMEOUT_MILLIS);
		return client;
	}

	private static Response execute(HttpClient client, String url, HttpMethodBase method, Map headers, HttpState state) {
		if (headers != null) {
			for (Iterator it = headers.entrySet().iterator(); it.hasNext();) {
				Map.Entry entry = (Map.Entry) it.next();
				// Entries with a null key or value are dropped; the others are sent as their
				// string form.
				if (entry.getKey() != null && entry.getValue() != null) {
					method.setRequestHeader(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
				}
			}
		}
		method.getParams().setCookiePolicy(CookiePolicy.BROWSER_COMPATIBILITY);
		try {
			// With a state, its cookies are sent and updated by the exchange; a null host
			// configuration lets the method's URL choose the target.
			int status = state == null ? client.executeMethod(method) : client.executeMethod(null, method, state);
			String body = method.getResponseBodyAsString();
			Response response = new Response(url, status, body);
			if (LOG.isDebugEnabled()) {
				LOG.debug(method.getName() + " " + url + " -> " + response);
			}
			return response;
		} catch (Exception e) {
			LOG.warn(method.getName() + " " + url + " failed: " + e);
			return new Response(url, e);
		} finally {
			// Runs after the body has been read, on success and failure alike, so the connection
			// is released on every path.
			method.releaseConnection();
		}
	}
}
