/*
 * Implements URLCoder with the one-argument URLDecoder and URLEncoder calls, so strEncoding is
 * ignored and the platform default encoding applies; a null string returns null.
 */
package com.calbedor.idm.util;

import java.net.URLDecoder;
import java.net.URLEncoder;

class JDK13URLCoder extends URLCoder {

	/* (non-Javadoc)
	 * @see com.calbedor.idm.util.URLCoder#decode(java.lang.String, java.lang.String)
	 */
	String decode(String str, String strEncoding) {
		return (str == null) ? null : URLDecoder.decode(str);
	}

	/* (non-Javadoc)
	 * @see com.calbedor.idm.util.URLCoder#encode(java.lang.String, java.lang.String)
	 */
	String encode(String str, String strEncoding) {
		return (str == null) ? null : URLEncoder.encode(str);
	}

}
