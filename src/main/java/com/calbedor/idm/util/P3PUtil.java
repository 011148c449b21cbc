package com.calbedor.idm.util;

import javax.servlet.http.HttpServletResponse;

/**
 * P3P compact policy header, so that browsers which check it (Internet Explorer) accept this
 * application's cookies when it is framed by or redirected through another site.
 */
public class P3PUtil {

	public static final String P3P_COMPACT_POLICY = "CP=\"CURa ADMa DEVa PSAo PSDo OUR BUS UNI PUR INT DEM STA PRE COM NAV OTC NOI DSP COR\"";

	public static void accept3rdPartyCookie(HttpServletResponse resp) {
		resp.setHeader("P3P", P3P_COMPACT_POLICY);
	}
}
