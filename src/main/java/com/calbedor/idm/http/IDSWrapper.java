/*
 * Builds requests to a remote endpoint by assembling a header map, plus a cookie state or a form
 * body in some variants, then hands everything to PureClient's GET or POST helpers and returns
 * their Response. Every request carries a trs-ids-cmd header naming the command and a fixed
 * user-agent. GET variants also add the JVM's file.encoding. The sync variants Base64-encode names
 * before putting them in headers. Cookie-bearing variants parse the URL first, so a malformed URL
 * comes back as a Response wrapping the exception instead of being thrown. The class keeps no
 * state beyond its logger.
 */
package com.calbedor.idm.http;

import com.calbedor.idm.util.Base64Util;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.log4j.Logger;

public class IDSWrapper {
	private static final Logger LOG=Logger.getLogger(IDSWrapper.class);
	
	/**
	 * Sends a GET with one cookie scoped to the URL's host, with path "/", no expiry and no secure
	 * flag. clientIP becomes the clientip-idsknown header only when it is non-null.
	 */
	public static Response httpGet(String url,String cookieName,String cookieValue,String idsCmd,String clientIP){
		URL urlAccess;
		try {
			urlAccess =new URL(url);
		} catch (MalformedURLException e) {
			return new Response(url, e);
		}		
		String hostOrDomain=urlAccess.getHost();
		// The cookie value is replaced by *** so the debug line does not print it.
		if(LOG.isDebugEnabled())LOG.debug("url="+url+", [cookie]Name="+cookieName+", value=***"+", idsCmd="+idsCmd);
		HttpState initialState=new HttpState();
		initialState.addCookie(new Cookie(hostOrDomain,cookieName,cookieValue,"/",null,false));
		Map headers = new HashMap();
		headers.put("trs-ids-cmd", idsCmd);
		headers.put("user-agent", "TRS Identity Server");
		// The encoding header reports this JVM's file.encoding system property, so its value
		// depends on how each server's JVM was started.
		headers.put("encoding", System.getProperty("file.encoding"));
		if(clientIP != null)headers.put("clientip-idsknown",clientIP);
		
		return PureClient.getHttpResponse(url, headers, initialState);
	}
	/**
	 * Uses the same cookie and header setup as the cookie GET but sends no encoding header, and
	 * posts the given pairs as the body.
	 */
	public static Response httpPost(String url,String cookieName,String cookieValue,String idsCmd,String clientIP,NameValuePair[] pairs){
		URL urlAccess;
		try {
			urlAccess =new URL(url);
		} catch (MalformedURLException e) {
			return new Response(url, e);
		}
		if(LOG.isDebugEnabled())LOG.debug("url="+url+", "+cookieName+"=***"+", idsCmd="+idsCmd);
		String hostOrDomain=urlAccess.getHost();
		HttpState initialState=new HttpState();
		initialState.addCookie(new Cookie(hostOrDomain,cookieName,cookieValue,"/",null,false));
		Map headers = new HashMap();
		headers.put("trs-ids-cmd", idsCmd);
		headers.put("user-agent", "TRS Identity Server");
		if(clientIP != null)headers.put("clientip-idsknown",clientIP);
		return PureClient.postHttpRequest(url, headers, initialState,pairs);
	}	
	/**
	 * 通知app来调用这个接口
	 */
	public static Response postNotifyAppLogin(String url,String cookieName,String cookieValue,String ssoSessionId,String clientIP,NameValuePair[] pairs){
		URL urlAccess;
		try {
			urlAccess =new URL(url);
		} catch (MalformedURLException e) {
			return new Response(url, e);
		}
		if(LOG.isDebugEnabled())LOG.debug("url="+url+", "+cookieName+"=***"+", ssoSessionId=***");
		String hostOrDomain=urlAccess.getHost();
		HttpState initialState=new HttpState();
		initialState.addCookie(new Cookie(hostOrDomain,cookieName,cookieValue,"/",null,false));
		Map headers = new HashMap();
		// The command is fixed to login here, and the SSO session id travels as its own header
		// rather than inside the cookie.
		headers.put("trs-ids-cmd", "login");
		headers.put("ssoSessionId", ssoSessionId);
		headers.put("user-agent", "TRS Identity Server");
		if(clientIP != null)headers.put("clientip-idsknown",clientIP);
		return PureClient.postHttpRequest(url, headers, initialState,pairs);
	}
	
	public static Response httpPost(String url, String idsCmd) {
		Map headers = new HashMap();
		headers.put("trs-ids-cmd", idsCmd);
		headers.put("user-agent", "TRS Identity Server");
		return PureClient.postHttpRequest(url, headers, null, null);
	}

	/**
	 * Copies the map into a NameValuePair array in the map's iteration order, so {a=1, b=2}
	 * becomes two pairs. Every key and value must be a String or the casts throw
	 * ClassCastException. A null map sends no body, while an empty map sends a zero-length array.
	 */
	public static Response HttpPost(String url, String idsCmd, Map postParam) {
		Map headers = new HashMap();
		headers.put("trs-ids-cmd", idsCmd);
		headers.put("user-agent", "TRS Identity Server");
		NameValuePair[] parametersBody=null;
		if (postParam != null) {
			int size = postParam.size();
			parametersBody = new NameValuePair[size];
			int i = 0;
			for (Iterator iter = postParam.keySet().iterator(); iter.hasNext();) {
				String name = (String) iter.next();
				String value = (String) postParam.get(name);
				NameValuePair valuePair = new NameValuePair();
				parametersBody[i] = valuePair;
				parametersBody[i].setName(name);
				parametersBody[i].setValue(value);
				i++;
			}
		}

		return PureClient.postHttpRequest(url, headers, null, parametersBody);
	}
	
	public static Response httpGet(String url, String idsCmd) {
		Map headers = new HashMap();
		headers.put("trs-ids-cmd", idsCmd);
		headers.put("user-agent", "TRS Identity Server");
		headers.put("encoding", System.getProperty("file.encoding"));
		return PureClient.getHttpResponse(url, headers, null);
	}

	public static Response httpGet(String url, String idsCmd, String userName,
			String groupName) {
		Map headers = new HashMap();
		headers.put("trs-ids-cmd", idsCmd);
		// userName and groupName pass through Base64Util.encode before becoming header values,
		// while idsCmd is sent unchanged.
		headers.put("userName", Base64Util.encode(userName));
		headers.put("user-agent", "TRS Identity Server");
		headers.put("encoding", System.getProperty("file.encoding"));
		headers.put("groupName", Base64Util.encode(groupName));
		return PureClient.getHttpResponse(url, headers, null);
	}

	public static Response httpGetSyncUser(String url, String idsCmd, String userName,
			String groupName,String sourceName) {
		Map headers = new HashMap();
		headers.put("trs-ids-cmd", idsCmd);
		headers.put("userName", Base64Util.encode(userName));
		headers.put("user-agent", "TRS Identity Server");
		headers.put("encoding", System.getProperty("file.encoding"));
		headers.put("groupName", Base64Util.encode(groupName));
		headers.put("sourceName", Base64Util.encode(sourceName));
		return PureClient.getHttpResponse(url, headers, null);
	}
	public static Response httpGetSyncGroup(String url, String idsCmd, String groupName) {
		Map headers = new HashMap();
		headers.put("trs-ids-cmd", idsCmd);
		headers.put("groupName", Base64Util.encode(groupName));
		headers.put("user-agent", "TRS Identity Server");
		headers.put("encoding", System.getProperty("file.encoding"));
		return PureClient.getHttpResponse(url, headers, null);
	}

	public static Response httpGetSyncGroup(String url, String idsCmd, String groupName,
			String sourceName,String groupDN) {
		Map headers = new HashMap();
		headers.put("trs-ids-cmd", idsCmd);
		headers.put("groupName", Base64Util.encode(groupName));
		headers.put("user-agent", "TRS Identity Server");
		headers.put("encoding", System.getProperty("file.encoding"));
		headers.put("sourceName", Base64Util.encode(sourceName));
		headers.put("groupDN", Base64Util.encode(groupDN));
		// The logged header map holds the encoded names, so the raw sourceName and groupDN are
		// appended alongside them for reading.
		LOG.debug("httpGetSyncGroup set headers: "+headers+", sourceName: "+sourceName+", groupDN: "+groupDN);
		return PureClient.getHttpResponse(url, headers, null);
	}
	
	/**
	 * Sends the updSSOUrl command with the new URL as the plain, unencoded newSSOUrl header; no
	 * cookie or body is sent.
	 */
	public static Response httpNotifyToUpdateSSOURL(String url,String ssoUrl){
		LOG.info("to Notify"+url+" Update SSOURL: "+ssoUrl);
		Map headers = new HashMap();
		headers.put("trs-ids-cmd", "updSSOUrl");
		headers.put("user-agent", "TRS Identity Server");
		headers.put("newSSOUrl", ssoUrl);
		return PureClient.getHttpResponse(url, headers, null);
	}

    /**
     * Unlike the other variants, this reuses the caller's HttpClient and HttpState, so any cookies
     * already held in that state go along with the request. No body is posted.
     */
    public static Response httpPost(HttpClient httpClient, String url, String idsCmd, HttpState httpState){
        Map headers=new HashMap();
        headers.put("trs-ids-cmd",idsCmd);
        headers.put("user-agent","TRS Identity Server");
        return PureClient.postHttpRequest(httpClient,url,headers,httpState,null);
    }
}
