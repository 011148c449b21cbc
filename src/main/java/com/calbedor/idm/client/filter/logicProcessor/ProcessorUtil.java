/*
 * Static helpers shared by the command processors for reading Base64-encoded request values. Each
 * header getter reads one named header, decodes it with the charset named in the "encoding"
 * header, and returns that result. Each also logs the raw value next to its UTF-8 and GBK
 * decodings to help diagnose charset mismatches. getParameter instead reads a request parameter,
 * restores "+" characters lost to form decoding, and decodes it as UTF-8.
 */
package com.calbedor.idm.client.filter.logicProcessor;

import com.calbedor.idm.util.Base64Util;
import com.calbedor.idm.util.StringHelper;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

public class ProcessorUtil {
	private final static Logger LOG = Logger.getLogger(ProcessorUtil.class);
	
	/**
	 * 从request headers中获取用户名
	 * 
	 * @param req
	 * @return
	 */
	public static String getUserNameFromRequestHeader(HttpServletRequest req) {
		String userNameBase64 = req.getHeader("userName");
		String encoding = req.getHeader("encoding");
		// getHeader yields null for an absent header, and that null reaches Base64Util.decode as
		// is, for both the value and the charset.
		String userName = Base64Util.decode(userNameBase64, encoding);
		// The UTF-8 and GBK decodings are made only for this log line.
		LOG.info("get user sync http request, userNameBase64:" + userNameBase64 + ", decode userName by headerEncoding:" + userName
				+ ", decode userName by UTF-8:" + Base64Util.decode(userNameBase64, "UTF-8")
				+ ", decode username by GBK:" + Base64Util.decode(userNameBase64, "GBK"));
		return userName;
	}
	
	/**
	 * 从request headers中获取组名
	 * 
	 * @param req
	 * @return
	 */
	public static String getGroupNameFromRequestHeader(HttpServletRequest req) {
		String groupNameBase64 = req.getHeader("groupName");
		String encoding = req.getHeader("encoding");
		// The same "encoding" header serves every getter, so one request uses one charset for all
		// its names.
		String groupName = Base64Util.decode(groupNameBase64, encoding);
		LOG.info("get group sync http request, groupNameBase64:" + groupNameBase64 + ", decode groupName by headerEncoding:" + groupName
				+ ", decode groupName by UTF-8:" + Base64Util.decode(groupNameBase64, "UTF-8")
				+ ", decode groupName by GBK:" + Base64Util.decode(groupNameBase64, "GBK"));
		return groupName;
	}
	
	/**
	 * 从request parameter中获取参数值,并按UTF-8进行Base64解码
	 * 
	 * @param request
	 * @param name
	 * @return
	 */
	public static String getParameter(HttpServletRequest request, String name) {
		// A missing parameter returns null without any decoding. A present but empty one still
		// goes through the replace-and-decode steps.
		if (request.getParameterMap().containsKey(name) == false) {
			return null;
		} else {
			String parameterValue = request.getParameter(name);
			if (LOG.isDebugEnabled()) {
				LOG.debug("original userxml in requset:" + parameterValue);
			}
			// Form decoding turns an unescaped "+" into a space, and Base64 uses "+". The inner
			// call replaces "%2B" and the outer call replaces spaces, both with "+". For example,
			// "ab c%2B" becomes "ab+c+".
			parameterValue = StringHelper.replaceStr(
					StringHelper.replaceStr(parameterValue, "%2B", "+"), " ",
					"+");
			String decodeParameterValueUTF8 = Base64Util.decode(parameterValue,
					"UTF-8");
			// The GBK result is computed even when debug is off but is only logged. The UTF-8
			// result is the one returned.
			String decodeParameterValueGBK = Base64Util.decode(parameterValue,
					"GBK");
			if (LOG.isDebugEnabled()) {
				LOG.debug("utf-8 value:" + decodeParameterValueUTF8
						+ "----------, gbk value:" + decodeParameterValueGBK);
			}
			return decodeParameterValueUTF8;
		}
	}
	
	/**
	 * 获取sourceName参数
	 * 
	 * @param req
	 * @return
	 */
	public static String getSourceNameFromRequestHeader(HttpServletRequest req) {
		String sourceNameBase64 = req.getHeader("sourceName");
		String encoding = req.getHeader("encoding");
		// Same pattern as the user name, for the "sourceName" header.
		String sourceName = Base64Util.decode(sourceNameBase64, encoding);
		LOG.info("get sync http request, sourceNameBase64:" + sourceNameBase64 + ", decode sourceName by headerEncoding:" + sourceName
				+ ", decode sourceName by UTF-8:" + Base64Util.decode(sourceNameBase64, "UTF-8")
				+ ", decode sourceName by GBK:" + Base64Util.decode(sourceNameBase64, "GBK"));
		return sourceName;
	}
	
	/**
	 * 获取groupDN参数
	 * @param req
	 * @return
	 */
	public static String getGroupDnFromRequestHeader(HttpServletRequest req) {
		String groupDnBase64 = req.getHeader("groupDN");
		String encoding = req.getHeader("encoding");
		// Same pattern again, for the "groupDN" header.
		String groupDN = Base64Util.decode(groupDnBase64, encoding);
		LOG.info("get sync http request, groupDnBase64:" + groupDnBase64 + ", decode groupDN by headerEncoding:" + groupDN
				+ ", decode groupDN by UTF-8:" + Base64Util.decode(groupDnBase64, "UTF-8")
				+ ", decode groupDN by GBK:" + Base64Util.decode(groupDnBase64, "GBK"));
		return groupDN;
	}
}
