/*
 * Packs login fields into one underscore-separated string of Base64Util-encoded parts and reads
 * them back: user_pwd, or user_pwd_loginType_loginKey when a login type is given. The encodeInfo
 * methods build the string. Each decode method takes one field back by position and returns null
 * when the input is empty, has no underscore or has too few parts. getURLSafeUser decodes the user
 * part and URL-encodes it.
 */
package com.calbedor.idm.util;

import org.apache.log4j.Logger;

/**
 * 
 * 功能描述：用户的登录名会经过登录框加密后传到后台，存在user, pwd, loginType, loginKey 用4个变量 <br>
 * 而TRSLight需要对会对登录信息进行重新加密，因此所有用户信息与Light的业务代码是不兼容的；因此加这个类来单独处理<br>
 * <br>
 */
public class LoginEncoder {
	private static Logger logger = Logger.getLogger(LoginEncoder.class);

	/**
	 * 方法描述:得到Url安全的未加密用户名，以防页面解密失败 input: 加过密的用户名和密码 output: URL中安全的原始用户民，以便跳转时用
	 * 
	 * @param alInfo
	 * @return
	 */
	public static String getURLSafeUser(String alInfo) {
		return UrlUtil.encode(decodeUser(alInfo));
	}

	public static String decodePwd(String alInfo) {
		String result = null;

		if (!StringHelper.isEmpty(alInfo) && (alInfo.indexOf('_') >= 0)) {
			String[] alInfoArray = StringHelper.split(alInfo, "_");
			if ((alInfoArray != null) && (alInfoArray.length >= 2)) {
				// The password is the second part; it is decoded only when
				// Base64Util.isBase64Encoded accepts it, else null is returned.
				String b64Pwd = alInfoArray[1];
				if (!StringHelper.isEmpty(b64Pwd) && Base64Util.isBase64Encoded(b64Pwd)) {
					result = Base64Util.decode(b64Pwd);
				}
			}
		}

		return result;
	}

	public static String decodeUser(String alInfo) {
		String result = null;

		if (!StringHelper.isEmpty(alInfo) && (alInfo.indexOf('_') >= 0)) {
			// The user is everything before the first underscore, decoded without an
			// isBase64Encoded check.
			String b64User = alInfo.substring(0, alInfo.indexOf('_'));
			result = Base64Util.decode(b64User);
		}

		return result;
	}

	public static String decodeLoginType(String alInfo) {
		String result = null;

		if (!StringHelper.isEmpty(alInfo) && (alInfo.indexOf('_') >= 0)) {
			String[] alInfoArray = StringHelper.split(alInfo, "_");
			// All four parts are required even though only the third is read, so a two-part string
			// gives null.
			if ((alInfoArray != null) && (alInfoArray.length >= 4)) {
				String b64LoginType = alInfoArray[2];
				if (!StringHelper.isEmpty(b64LoginType) && Base64Util.isBase64Encoded(b64LoginType)) {
					result = Base64Util.decode(b64LoginType);
				}
			}
		}

		return result;
	}

	public static String decodeLoginKey(String alInfo) {
		String result = null;

		if (!StringHelper.isEmpty(alInfo) && (alInfo.indexOf('_') >= 0)) {
			String[] alInfoArray = StringHelper.split(alInfo, "_");
			if ((alInfoArray != null) && (alInfoArray.length >= 4)) {
				String b64LoginKey = alInfoArray[3];
				if (!StringHelper.isEmpty(b64LoginKey) && Base64Util.isBase64Encoded(b64LoginKey)) {
					result = Base64Util.decode(b64LoginKey);
				}
			}
		}

		return result;
	}

	/**
	 * 方法描述：用Base64加密用户用户登录名和密码
	 * 
	 * @param user
	 * @param pwd
	 * @return
	 */
	public static String encodeInfo(String user, String pwd) {
		return ((user == null) || (user.trim().length() == 0)) ? null : Base64Util.encode(user) + "_"
				+ Base64Util.encode(pwd);
	}

	public static String encodeInfo(String user, String pwd, String loginType, String loginKey) {
		if (StringHelper.isEmpty(user)) {
			// An empty user falls back to loginKey; if that is also empty the result is null.
			user = loginKey;
		}

		if (StringHelper.isEmpty(user)) {
			return null;
		} else {
			// With an empty loginType the two-part form is built and loginKey is left out.
			return StringHelper.isEmpty(loginType) ? Base64Util.encode(user) + "_" + Base64Util.encode(pwd)
					: Base64Util.encode(user) + "_" + Base64Util.encode(pwd) + "_" + Base64Util.encode(loginType) + "_"
							+ Base64Util.encode(loginKey);
		}
	}

	/**
	 * Base64加密
	 * 
	 * @param value
	 * @return
	 */
	public static String encode(String value) {
		return value == null ? null : Base64Util.encode(value);
	}

	/**
	 * Base64解密
	 * 
	 * @param value
	 * @return
	 */
	public static String decode(String value) {
		return value == null ? null : Base64Util.decode(value);
	}
}
