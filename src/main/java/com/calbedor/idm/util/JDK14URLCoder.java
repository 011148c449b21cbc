/*
 * Implements URLCoder with the URLDecoder and URLEncoder calls that take a named character
 * encoding. A null string returns null. If the encoding is not supported, the error is logged with
 * the encoding and input, and the input string is returned unchanged.
 */
package com.calbedor.idm.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.apache.log4j.Logger;

class JDK14URLCoder extends URLCoder {
	private static final Logger LOG = Logger.getLogger(JDK14URLCoder.class);	

	/* (non-Javadoc)
	 * @see com.calbedor.idm.util.URLCoder#decode(java.lang.String, java.lang.String)
	 */
	String decode(String str, String strEncoding) {
		if (str == null) {
			str = null;
		} else {
			try {
				str = URLDecoder.decode(str, strEncoding);
			} catch (UnsupportedEncodingException e) {
				LOG.error("fail to decode! (encoding, str)="+strEncoding+", "+str, e);
			}
		}
		return str;
	}

	/* (non-Javadoc)
	 * @see com.calbedor.idm.util.URLCoder#encode(java.lang.String, java.lang.String)
	 */
	String encode(String str, String strEncoding) {
		if (str == null) {
			str = null;
		} else {
			try {
				str = URLEncoder.encode(str, strEncoding);
			} catch (UnsupportedEncodingException e) {
				LOG.error("fail to encode! (encoding, str)="+strEncoding+", "+str, e);
			}
		}
		return str;
	}
}
