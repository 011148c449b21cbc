/*
 * Builds a login result from the reply to a self-page login post. Only a "200" reply body is
 * decoded from Base64 and split into token fields. Those fields, not the user object, decide
 * whether validate accepts: it needs a non-empty token, all fields set, a matching session id, and
 * an age under two hours.
 */
package com.calbedor.idm.saml.interact.impl.simple.response;

import com.calbedor.idm.saml.common.IDSUser;
import com.calbedor.idm.saml.interact.ResponseBase;
import com.calbedor.idm.util.Base64Util;
import com.calbedor.idm.util.StringHelper;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class SimpleSelfPageLoginHttpPostResponse extends ResponseBase {

	private static final Logger LOG = Logger.getLogger(SimpleSelfPageLoginHttpPostResponse.class);
	
	private String allowedCoAppName;
	private String allowedCosessionId;
	private long createTime;
	private int period;
	
	private String tokenType;	
	private String userName;
	private String encry_token;
	private String decry_token;
	private IDSUser idsUser;
	
	/**
	 * For any code other than "200" the token fields stay null or zero, so getIDSUser returns null
	 * and validate fails at its first branch.
	 */
	public SimpleSelfPageLoginHttpPostResponse(final String responseCode, final String responseContent) {
		responseType = "SimpleSelfPageLoginHttpPostResponse";
		this.responseCode = responseCode;
		this.responseBody = responseContent;
		
		if("200".equals(responseCode)) {
			this.encry_token = responseContent;
			decry_token = Base64Util.decode(this.encry_token);
			this.idsUser = resolveToken(decry_token);
		}
	}

	@Override
	public boolean validate(HttpServletRequest request, HttpServletResponse response) {
		// Checks run in order and stop at the first failure; only the last branch sets the result
		// to true.
		boolean isValid = false;
		if(!"200".equals(responseCode)) {
			// 如果调用登陆接口后,返回的是非"200"响应码，就不算登录成功了
			LOG.error("this is not sucess resposne!");
		} else if(StringHelper.isEmpty(encry_token)) {
			LOG.warn("validate fail! encry_token is null");
		} else if(userName == null || allowedCoAppName == null || allowedCosessionId == null || period == 0 || createTime == 0) {
			LOG.warn("validate fail! userName[" + userName
					+ "], coAppName[" + allowedCoAppName
					+ "], period[" + period
					+ "],createTime[" + createTime
					+ "]");
		} else if(!allowedCosessionId.equals(request.getSession().getId())) {
			LOG.warn("validate fail! allowedCosessionId[" + allowedCosessionId + 
					"] is not equals with current coSessionId: " + request.getSession().getId());
		} else if(System.currentTimeMillis() - createTime > 2 * 60 * 60 * 1000 /*两小时*/) {
			LOG.info("validate fail! token time out!");
		} else {
			isValid = true;
		}
		return isValid; 
	}
	
	/**
	 * Splits the decoded token on "_" and stores its first six parts in fields in the order type,
	 * user name, app name, session id, period, create time. For example, "T_user1_app1_S1_60_1000"
	 * gives period 60 and createTime 1000. With fewer than six parts, or non-numeric parts 4 or 5,
	 * the exception is caught, the user stays null and the fields validate checks are cleared.
	 */
	private IDSUser resolveToken(final String decry_token) {
		String[] tokenArray = StringHelper.split(decry_token, "_");
		IDSUser user = null;
		try {
		  for(int i = 0; i < tokenArray.length; i++) {
		  	tokenType = tokenArray[0];
		    userName = tokenArray[1];
		    allowedCoAppName = tokenArray[2];
		    allowedCosessionId = tokenArray[3];
		    period = new Integer(tokenArray[4]);
		    createTime = new Long(tokenArray[5]).longValue();
		  }
		  // A user is only created once all six fields parsed, and it carries only the user name.
		  user = new IDSUser();
		  user.setUserName(userName);
		} catch(Exception e) {
			LOG.warn("resovle token error, token is: [" + decry_token + "," + decry_token + "]", e);
			userName = null;
			allowedCoAppName = null;
		  period = 0;
		  createTime = 0;
		}
		LOG.debug("resolveToken: " + decry_token + ", user=" + user +
		    ", tokenType=" + tokenType +	"; period=" + period + ";createTime=" + createTime);
		return user;
	}

	@Override
	public IDSUser getIDSUser() {
		return idsUser;
	}
}
