package com.calbedor.idm.client;

import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * 第三方WEB应用接入,. 
 * 
 */
public  interface IWebCoAppActor {
	/**
	 * 判断本地是否已登录
	 * 
	 * @param session httpsession
	 * @return true:已登录；false:未登录
	 */
	public abstract boolean checkLocalLogin(HttpSession session);

	/*********************第三方需要实现的方法，以适应第三方自己判断*****************************/

	/**
	 * 获取登录用户名.
	 * 
	 * @param req httpSevletRequest
	 * @return 用户名
	 */
	public abstract String extractUserName(HttpServletRequest req);

	/**
	 * 取登录密码.
	 * 
	 * @param req httpSevletRequest
	 * @return 登录密码
	 */
	public abstract String extractUserPwd(HttpServletRequest req);
	
	/**
	 * 此用户是否能登录本地.
	 * 
	 * @param req httpSevletRequest
	 * @return true:允许登录
	 */
	public abstract boolean canPass(HttpServletRequest req);
	

	/**
	 * 把登录成功后的用户信息加载到httpsession里.
	 * 
	 * @param userProps 返回的登录用户信息集合
	 * @param session httpsession
	 */
	public abstract void loadUserInfoToSession(Properties userProps, HttpSession session, HttpServletRequest req);

	/**
	 * 用户注销.
	 */
	public abstract void logout(HttpSession session);

	/**
	 * 加载匿名用户信息，即系统允许匿名登录，应用直接给匿名用户赋予固定的权限.
	 * 
	 * @param req 
	 */
	public abstract void loadAnonymous(HttpServletRequest req);

	/**
	 * 第三方可重载的增加用户的处理.
	 */
	public abstract boolean addUser(String userName, Properties userProps, HttpServletRequest req);

	/**
	 * 第三方可重载的更新用户的处理.
	 */
	public abstract boolean updateUser(String userName, Properties userProps, HttpServletRequest req);

	/**
	 * 第三方可实现的该方法，当IDS删除用户成功后调用.
	 */
	public abstract boolean removeUser(String userName, HttpServletRequest req);

}
