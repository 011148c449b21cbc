/*
 * Turns an XML reply from the identity server into an IResponse object. resolve encodes the string
 * as UTF-8 bytes through getResponseAsStream and parses it with a SAXReader. It then reads the
 * type attribute of idsTokenResponse and the texts of responseCode and responseContent. The type
 * picks which response class is built, and blank input, a parse error or an unknown type all give
 * null.
 */
package com.calbedor.idm.saml.protocol.resolver.response.impl;

import com.calbedor.idm.saml.interact.IResponse;
import com.calbedor.idm.saml.interact.impl.simple.response.SimpleSelfPageLoginHttpPostResponse;
import com.calbedor.idm.saml.interact.impl.simple.response.SimpleTokenResolveResponse;
import com.calbedor.idm.saml.protocol.resolver.response.IResponseResolver;
import com.calbedor.idm.saml.sp.core.IServiceProvider;
import com.calbedor.idm.util.StringHelper;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.io.SAXReader;

/**
 * 简易票据方式解释从IDS获得的回包
 * 
 */
public class SimpleTokenResponseResolver implements IResponseResolver {
	protected static final Logger LOG = Logger
			.getLogger(SimpleTokenResponseResolver.class);

	private IServiceProvider sp;

	public SimpleTokenResponseResolver(IServiceProvider sp) {
		this.sp = sp;
		if (LOG.isDebugEnabled())
			LOG.debug("sp:" + this.sp);
	}

	public IResponse resolve(String responseXML) {
		IResponse response = null;

		LOG.debug("responseXML: " + responseXML);

		// Blank input skips parsing entirely and reaches the final return with response still
		// null.
		if (StringHelper.isEmpty(responseXML)) {
			LOG.info("responseXML is null,return null");
		} else {
			String responsType = null;
			String responseCode = null;
			String responseContent = null;
			// 解析xml
			try {
				// 禁止解析外部实体
				SAXReader reader = new SAXReader();
				// Both features are turned off before read, so outside entities named in a DOCTYPE
				// are neither fetched nor expanded during parsing.
				reader.setFeature(
						"http://xml.org/sax/features/external-general-entities",
						false);
				reader.setFeature(
						"http://xml.org/sax/features/external-parameter-entities",
						false);
				// 读取input流，获取文档对象
				Document document = reader
						.read(getResponseAsStream(responseXML));
				// If any of the three nodes is missing, selectSingleNode gives null and the
				// NullPointerException lands in the catch below, which returns null.
				responsType = document.selectSingleNode("//idsTokenResponse")
						.valueOf("@type");
				// The XPath expressions start with //, so each node is found at any depth, and the
				// first match in document order is taken when a name repeats.
				responseCode = document.selectSingleNode("//responseCode")
						.getText();
				responseContent = document.selectSingleNode(
						"//responseContent").getText();

			} catch (Exception e) {
				LOG.error("error while parsing responseXML:  " + responseXML, e);
				return null;
			}

			LOG
					.info("responsType: " + responsType + ";responseCode: "
							+ responseCode + "; responseContent: "
							+ responseContent);

			// Any other type leaves response null, so callers must handle a null return.
			if ("SimpleTokenResolveResponse".equals(responsType)) {
				LOG.info("this is a response of SimpleTokenResolveResponse");
				// Only the content goes into this constructor, and the code is attached afterwards
				// through setResponseCode.
				response = new SimpleTokenResolveResponse(responseContent);
				response.setResponseCode(responseCode);
			} else if ("SimpleSelfPageLoginHttpPostResponse"
					.equals(responsType)) {
				LOG
						.info("this is a response of SimpleSelfPageLoginHttpPostResponse");
				response = new SimpleSelfPageLoginHttpPostResponse(
						responseCode, responseContent);
				response.setResponseCode(responseCode);
			}
		}

		return response;
	}

	private InputStream getResponseAsStream(String responseXML) {
		ByteArrayInputStream stream = null;
		try {
			// UTF-8 is a charset every Java platform must support, so the branch that would leave
			// the stream null is not expected to run.
			stream = new ByteArrayInputStream(responseXML.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			LOG.error("error while change responseXML into InputStream", e);
		}
		return stream;
	}

}
