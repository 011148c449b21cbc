/*
 * Default base for IWebCoAppActor that web applications extend: it reads the login name and
 * password from request parameters and ends a login by invalidating the HTTP session. Every
 * user-sync callback and canPass answer false, and loadAnonymous does nothing. checkLocalLogin and
 * loadUserInfoToSession are left to subclasses. The protected helpers re-decode a request
 * parameter from one charset into another, which extractUserName uses to read GBK names.
 */
package com.calbedor.idm.client;

import java.io.UnsupportedEncodingException;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * 第三方应用接口实现，.
 * 
 */
public abstract class AbstractWebCoAppActor implements IWebCoAppActor {
	/**
	 * Shared static logger, also used by the static getParamByEncoding.
	 */
	private static final Logger logger = Logger.getLogger(AbstractWebCoAppActor.class);

	protected AbstractWebCoAppActor() {
	}

	/**
	 * 取登录用户名，缺省GBK编码
	 * 
	 * @param req httpservlet request
	 * @return 登录用户名
	 */
	public String extractUserName(HttpServletRequest req) {
		// The parameter name is fixed as "userName"; a missing parameter yields an empty string,
		// not null.
		return getParamValueAsGBK(req, "userName");
	}

	/**
	 * 取登录密码
	 */
	public String extractUserPwd(HttpServletRequest req) {
		//从request里取密码
		String result = req.getParameter("password");
		// A missing "password" parameter becomes "" so callers never get null; unlike the user
		// name, the value is not re-decoded.
		if (result == null)
			result = "";
		return result;
	}

	/**
	 * 退出登录
	 * 要清除当前httpsession的所有本地登录标志.
	 */
	public void logout(HttpSession session) {
		// A null session is treated as already logged out.
		if (session == null)
			return;
		if (logger.isDebugEnabled())
			logger.debug("sessionId=" + session.getId());
		try {
			// Invalidating drops every attribute at once, so subclasses need not know which login
			// flags were set.
			session.invalidate();
		} catch (IllegalStateException e) {
			// A second logout of the same session lands here; it is logged as a warning and not
			// rethrown.
			logger.warn(session.getId() + " already invalidated!", e);
		}
	}

	/**
	 * 缺省不加载匿名用户信息.
	 */
	public void loadAnonymous(HttpServletRequest req) {

	}

	/**
	 * 添加用户，缺省不做任何操作.
	 * @param userName 用户名
	 * @param userProps 用户属性，或权限参数，由第三方应用自己定义.
	 */
	public boolean addUser(String userName, Properties userProps, HttpServletRequest req) {
		if (logger.isDebugEnabled())
			logger.debug(userName + ", props=" + userProps + ", req=" + (req == null ? "null" : req.getRequestURI()));
		// Returning false reports the add as not handled; subclasses override this to sync users.
		return false;
	}

	/**
	 * 更新用的时候调用，缺省不做任何操作,如果需要实现用户属性修改时用户自定义属性信息也需要更新的功能，请重写此方法
	 */
	public boolean updateUser(String userName, Properties userProps, HttpServletRequest req) {
		if (logger.isDebugEnabled())
			logger.debug(userName + ", props=" + userProps + ", req=" + (req == null ? "null" : req.getRequestURI()));
		return false;
	}

	/**
	 * 删除用户，缺省不做任何操作.
	 */
	public boolean removeUser(String userName, HttpServletRequest req) {
		if (logger.isDebugEnabled())
			logger.debug("user: " + userName + ", req=" + (req == null ? "null" : req.getRequestURI()));
		return false;
	}
	
	/**
	 * 此用户是否能登录到本地.
	 * @param req httpservlet request
	 * @return 缺省为false
	 */
	public boolean canPass(HttpServletRequest req) {
		// Local login is denied unless a subclass overrides this.
		return false;

	}

	//------ 内部实现

	protected final String getParamValueAsGBK(HttpServletRequest req, String paramName) {
		// Undoes a container decoding GBK bytes as ISO-8859-1: a two-byte GBK character arrives as
		// two Latin-1 characters, getBytes("ISO-8859-1") restores the two bytes, and decoding them
		// as GBK yields the one character.
		return getParamByEncoding(req, paramName, "ISO-8859-1", "GBK");
	}

	protected static final String getParamByEncoding(HttpServletRequest req, String param, String originEncoding,
			String toEncoding) {
		// "" is the result for a null parameter name, a missing parameter or an unsupported
		// charset.
		String value = "";
		if (param == null)
			return value;
		String result = req.getParameter(param);
		try {
			value = (result == null ? "" : new String(result.getBytes(originEncoding), toEncoding));
		} catch (UnsupportedEncodingException e) {
			// An unsupported charset name is only logged, and value keeps "".
			logger.error("", e);
		}
		return value;
	}

}
