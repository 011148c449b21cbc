/*
 * Wraps another IServletAppActorV2 and forwards every call to it, adding a null check, log lines
 * before and after, and exception handling around the delegated call. The only state is the
 * delegate, which the constructor sets and every method reads. When the delegate is null or throws
 * an Exception, each method logs the problem and returns a default instead: false for boolean
 * methods, null for value methods, and nothing for void methods. start and stop differ: they catch
 * only AbstractMethodError, so other failures there still reach the caller. loadLoginUser also
 * calls this wrapper's own checkLocalLogin before and after the delegate call to log whether a
 * local login was established.
 */
package com.calbedor.idm.client.actor.v2;

import com.calbedor.idm.client.actor.ActorException;
import com.calbedor.idm.client.actor.FormValues;
import com.calbedor.idm.client.actor.SSOGroup;
import com.calbedor.idm.client.actor.SSOUser;
import com.calbedor.idm.interact.agent.AgentBase;
import com.calbedor.idm.interact.agent.IAgent;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class ServletAppActorV2Wrapper implements IServletAppActorV2 {
	/**
	 * Log output goes to the AgentBase category rather than this class's category, so filtering by
	 * this class name will not find these lines.
	 */
	private static final Logger logger = Logger.getLogger(AgentBase.class);

	/**
	 * The wrapped actor that receives every call. It is set only in the constructor and never
	 * reassigned, so a null passed in stays null and every method falls back to its default.
	 */
	private IServletAppActorV2 servletAppActorv2;

	/**
	 * The agent parameter appears only in the creation log message and is not stored. A null actor
	 * is logged but not rejected, so construction always succeeds.
	 */
	public ServletAppActorV2Wrapper(IServletAppActorV2 servletAppActorv2, IAgent agent) {
		this.servletAppActorv2 = servletAppActorv2;
		if (null == this.servletAppActorv2)
			logger.error("ServletAppActorv2 in wrapper is null!", new Throwable());
		logger.info("Create ServletAppActorV2Wrapper by Actor[" + servletAppActorv2 + "] and Agent[" + agent + "]");
	}

	public boolean addGroup(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse,
			SSOGroup group) {
		// This null guard repeats in every method: log with a stack trace, then return that
		// method's default without touching the request or response.
		if (null == servletAppActorv2) {
			logger.error("ServletAppActorv2 in wrapper is null!", new Throwable());
			return false;
		}
		logger.info("Excute addGroup method in Actor[" + servletAppActorv2 + "] Ready");
		logger.info("SSOGroup: " + group);
		boolean result = false;
		// Any Exception from the delegate is logged and swallowed, leaving result at false. The
		// caller therefore cannot tell a thrown failure from a plain false return. Errors are not
		// caught and still propagate.
		try {
			result = this.servletAppActorv2.addGroup(httpServletRequest, httpServletResponse, group);
		} catch (Exception e) {
			logger.error("Excute addGroup method in Actor[" + servletAppActorv2 + "] error", e);
		}
		// The boolean is shown as "Success" for true and "Fail" for false. The same mapping is
		// used in every boolean method below.
		logger.info("Excute addGroup method in Actor[" + servletAppActorv2 + "] Finished, Result: " + (result? "Success" : "Fail"));
		return result;
	}

	public boolean addUser(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse, SSOUser ssoUser)
			throws ActorException {
		if (null == servletAppActorv2) {
			logger.error("ServletAppActorv2 in wrapper is null!", new Throwable());
			return false;
		}
		// Only addUser measures elapsed time. The cost is endTime minus beginTime in milliseconds;
		// for example, begin 1000 and end 1250 logs 250. Because endTime is read after the catch,
		// the time is logged even when the delegate throws.
		long beginTime = System.currentTimeMillis();
		logger.info("Excute addUser method in Actor[" + servletAppActorv2 + "] Ready, begin time[" + beginTime + "]");
		logger.info("SSOUser: " + ssoUser);
		boolean result = false;
		try {
			result = this.servletAppActorv2.addUser(httpServletRequest, httpServletResponse, ssoUser);
		} catch (Exception e) {
			logger.error("Excute addUser method in Actor[" + servletAppActorv2 + "] error", e);
		}
		long endTime = System.currentTimeMillis();
		logger.info("Excute addUser method in Actor[" + servletAppActorv2 + "] Finished, Result: " + (result? "Success" : "Fail") + ", synchronize to add user cost time[" + (endTime-beginTime) + "] millisecond!");
		return result;
	}

	/**
	 * Logs at debug level rather than info, so these lines appear only when debug is enabled.
	 * loadLoginUser calls this method twice, so its guard and catch apply there too.
	 */
	public boolean checkLocalLogin(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws ActorException {
		if (null == servletAppActorv2) {
			logger.error("ServletAppActorv2 in wrapper is null!", new Throwable());
			return false;
		}
		logger.debug("Excute checkLocalLogin method in Actor[" + servletAppActorv2 + "] Ready");
		boolean result = false;
		try {
			// An exception here is reported the same way as "not logged in": result stays false.
			result = this.servletAppActorv2.checkLocalLogin(httpServletRequest, httpServletResponse);
		} catch (Exception e) {
			logger.error("Excute checkLocalLogin method in Actor[" + servletAppActorv2 + "] error", e);
		}
		logger.debug("Excute checkLocalLogin method in Actor[" + servletAppActorv2 + "] Finished, Result: " + (result? "Success" : "Fail"));
		return result;
	}

	public boolean delGroup(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse,
			SSOGroup group) {
		if (null == servletAppActorv2) {
			logger.error("ServletAppActorv2 in wrapper is null!", new Throwable());
			return false;
		}
		// Same flow as addGroup. A false result may mean the delegate refused, threw, or is
		// missing.
		logger.info("Excute delGroup method in Actor[" + servletAppActorv2 + "] Ready");
		logger.info("SSOGroup: " + group);
		boolean result = false;
		try {
			result = this.servletAppActorv2.delGroup(httpServletRequest, httpServletResponse, group);
		} catch (Exception e) {
			logger.error("Excute delGroup method in Actor[" + servletAppActorv2 + "] error", e);
		}
		logger.info("Excute delGroup method in Actor[" + servletAppActorv2 + "] Finished, Result: " + (result? "Success" : "Fail"));
		return result;
	}

	/**
	 * Follows the same pattern as addUser, without the timing.
	 */
	public boolean disableUser(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse, SSOUser ssoUser)
			throws ActorException {
		if (null == servletAppActorv2) {
			logger.error("ServletAppActorv2 in wrapper is null!", new Throwable());
			return false;
		}
		logger.info("Excute disableUser method in Actor[" + servletAppActorv2 + "] Ready");
		logger.info("SSOUser: " + ssoUser);
		boolean result = false;
		try {
			result = this.servletAppActorv2.disableUser(httpServletRequest, httpServletResponse, ssoUser);
		} catch (Exception e) {
			logger.error("Excute disableUser method in Actor[" + servletAppActorv2 + "] error", e);
		}
		logger.info("Excute disableUser method in Actor[" + servletAppActorv2 + "] Finished, Result: " + (result? "Success" : "Fail"));
		return result;
	}

	public boolean enableUser(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse, SSOUser ssoUser)
			throws ActorException {
		if (null == servletAppActorv2) {
			logger.error("ServletAppActorv2 in wrapper is null!", new Throwable());
			return false;
		}
		logger.info("Excute enableUser method in Actor[" + servletAppActorv2 + "] Ready");
		logger.info("SSOUser: " + ssoUser);
		boolean result = false;
		try {
			result = this.servletAppActorv2.enableUser(httpServletRequest, httpServletResponse, ssoUser);
		} catch (Exception e) {
			logger.error("Excute enableUser method in Actor[" + servletAppActorv2 + "] error", e);
		}
		logger.info("Excute enableUser method in Actor[" + servletAppActorv2 + "] Finished, Result: " + (result? "Success" : "Fail"));
		return result;
	}

	/**
	 * Returns null both when the delegate is missing and when it throws, so callers must handle
	 * null FormValues.
	 */
	public FormValues extractExtraInput(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse)
			throws ActorException {
		if (null == servletAppActorv2) {
			logger.error("ServletAppActorv2 in wrapper is null!", new Throwable());
			return null;
		}
		logger.info("Excute extractExtraInput method in Actor[" + servletAppActorv2 + "] Ready");
		FormValues formValues = null;
		try {
			formValues = this.servletAppActorv2.extractExtraInput(httpServletRequest, httpServletResponse);
		} catch (Exception e) {
			logger.error("Excute extractExtraInput method in Actor[" + servletAppActorv2 + "] error", e);
		}
		// The FormValues object is written to the log through its own toString.
		logger.info("Excute extractExtraInput method in Actor[" + servletAppActorv2 + "] Finished, FormValues: " + formValues);
		return formValues;
	}

	/**
	 * Same as extractExtraInput but for the user name, which is logged in plain form after the
	 * call.
	 */
	public String extractUserName(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse)
			throws ActorException {
		if (null == servletAppActorv2) {
			logger.error("ServletAppActorv2 in wrapper is null!", new Throwable());
			return null;
		}
		logger.info("Excute extractUserName method in Actor[" + servletAppActorv2 + "] Ready");
		String userName = null;
		try {
			userName = this.servletAppActorv2.extractUserName(httpServletRequest, httpServletResponse);
		} catch (Exception e) {
			logger.error("Excute extractUserName method in Actor[" + servletAppActorv2 + "] error", e);
		}
		logger.info("Excute extractUserName method in Actor[" + servletAppActorv2 + "] Finished, userName: " + userName);
		return userName;
	}

	/**
	 * Unlike extractUserName, the completion log here omits the returned value, so the password
	 * string never reaches the log.
	 */
	public String extractUserPwd(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse)
			throws ActorException {
		if (null == servletAppActorv2) {
			logger.error("ServletAppActorv2 in wrapper is null!", new Throwable());
			return null;
		}
		logger.info("Excute extractUserPwd method in Actor[" + servletAppActorv2 + "] Ready");
		String userPwd = null;
		try {
			userPwd = this.servletAppActorv2.extractUserPwd(httpServletRequest, httpServletResponse);
		} catch (Exception e) {
			logger.error("Excute extractUserPwd method in Actor[" + servletAppActorv2 + "] error", e);
		}
		logger.info("Excute extractUserPwd method in Actor[" + servletAppActorv2 + "] Finished");
		return userPwd;
	}

	/**
	 * The create flag is passed to the delegate unchanged; this wrapper adds no session logic.
	 * Returns null on a missing delegate or an exception, and logs at debug like checkLocalLogin.
	 */
	public String getSessionId(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse,
			boolean create) throws ActorException {
		if (null == servletAppActorv2) {
			logger.error("ServletAppActorv2 in wrapper is null!", new Throwable());
			return null;
		}
		logger.debug("Excute getSessionId method in Actor[" + servletAppActorv2 + "] Ready");
		String coSessionId = null;
		try {
			coSessionId = this.servletAppActorv2.getSessionId(httpServletRequest, httpServletResponse, create);
		} catch (Exception e) {
			logger.error("Excute getSessionId method in Actor[" + servletAppActorv2 + "] error", e);
		}
		logger.debug("Excute getSessionId method in Actor[" + servletAppActorv2 + "] Finished, coSessionId: " + coSessionId);
		return coSessionId;
	}

	/**
	 * For void methods, a missing delegate or an exception gives the caller no signal; the outcome
	 * is only in the log.
	 */
	public void loadAnonymous(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse)
			throws ActorException {
		if (null == servletAppActorv2) {
			logger.error("ServletAppActorv2 in wrapper is null!", new Throwable());
			return;
		}
		logger.info("Excute loadAnonymous method in Actor[" + servletAppActorv2 + "] Ready");
		try {
			this.servletAppActorv2.loadAnonymous(httpServletRequest, httpServletResponse);
		} catch (Exception e) {
			logger.error("Excute loadAnonymous method in Actor[" + servletAppActorv2 + "] error", e);
		}
		logger.info("Excute loadAnonymous method in Actor[" + servletAppActorv2 + "] Finished");
	}

	public void loadLoginUser(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse, SSOUser ssoUser)
			throws ActorException {
		if (null == servletAppActorv2) {
			logger.error("ServletAppActorv2 in wrapper is null!", new Throwable());
			return;
		}
		// Goes through this wrapper's checkLocalLogin rather than the delegate directly, so a
		// failure in that check counts as false instead of aborting the login.
		boolean localLoginStatusBefore = this.checkLocalLogin(httpServletRequest,httpServletResponse);
		boolean localLoginStatusAfter = false;
		logger.info("Excute loadLoginUser method in Actor[" + servletAppActorv2 + "] Ready");
		logger.info("SSOUser: " + ssoUser);
		logger.info("Before loadLoginUser , local login status is: " + localLoginStatusBefore);
		// An existing local login only triggers a warning; the delegate's loadLoginUser is still
		// called.
		if(localLoginStatusBefore){
			logger.warn("Before excute loadLoginUser method by  Actor[" + servletAppActorv2 + "] ,is already localLogin");
		}
		try {
			this.servletAppActorv2.loadLoginUser(httpServletRequest, httpServletResponse, ssoUser);
			// The second check runs only if loadLoginUser returned normally. If the delegate
			// threw, localLoginStatusAfter stays false and the "still not local login" error below
			// is also logged.
			localLoginStatusAfter = this.checkLocalLogin(httpServletRequest, httpServletResponse);
		} catch (Exception e) {
			logger.error("Excute loadLoginUser method in Actor[" + servletAppActorv2 + "] error", e);
		}
		logger.info("After loadLoginUser , local login status is: " + localLoginStatusAfter);
		// The outcome is reported only in the log. Nothing is returned or thrown, so callers
		// cannot see that the login failed.
		if(!localLoginStatusAfter){
			logger.error("After excute loadLoginUser method by  Actor[" + servletAppActorv2 + "] , still not local login");
		}
		logger.info("Excute loadLoginUser method in Actor[" + servletAppActorv2 + "] Finished");
	}

	/**
	 * Same void pattern as loadAnonymous: exceptions from the delegate's logout are logged and not
	 * passed on.
	 */
	public void logout(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse)
			throws ActorException {
		if (null == servletAppActorv2) {
			logger.error("ServletAppActorv2 in wrapper is null!", new Throwable());
			return;
		}
		logger.info("Excute logout method in Actor[" + servletAppActorv2 + "] Ready");
		try {
			this.servletAppActorv2.logout(httpServletRequest, httpServletResponse);
		} catch (Exception e) {
			logger.error("Excute logout method in Actor[" + servletAppActorv2 + "] error", e);
		}
		logger.info("Excute logout method in Actor[" + servletAppActorv2 + "] Finished");
	}

	/**
	 * Logs both the user and the target group before the call. The delegate decides what moving
	 * means; this method only relays the arguments and the result.
	 */
	public boolean moveToGroup(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse, SSOUser ssoUser, SSOGroup newGroup) throws ActorException {
		if (null == servletAppActorv2) {
			logger.error("ServletAppActorv2 in wrapper is null!", new Throwable());
			return false;
		}
		logger.info("Excute moveToGroup method in Actor[" + servletAppActorv2 + "] Ready");
		logger.info("SSOUser: " + ssoUser);
		logger.info("SSOGroup: " + newGroup);
		boolean result = false;
		try {
			result = this.servletAppActorv2.moveToGroup( httpServletRequest,  httpServletResponse,  ssoUser,  newGroup);
		} catch (Exception e) {
			logger.error("Excute moveToGroup method in Actor[" + servletAppActorv2 + "] error", e);
		}
		logger.info("Excute moveToGroup method in Actor[" + servletAppActorv2 + "] Finished, Result: " + (result? "Success" : "Fail"));
		return result;
	}

	/**
	 * Same flow as moveToGroup, passing the group the user is leaving.
	 */
	public boolean removeFromGroup(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse, SSOUser ssoUser, SSOGroup oldGroup) throws ActorException {
		if (null == servletAppActorv2) {
			logger.error("ServletAppActorv2 in wrapper is null!", new Throwable());
			return false;
		}
		logger.info("Excute removeFromGroup method in Actor[" + servletAppActorv2 + "] Ready");
		logger.info("SSOUser: " + ssoUser);
		logger.info("SSOGroup: " + oldGroup);
		boolean result = false;
		try {
			result = this.servletAppActorv2.removeFromGroup( httpServletRequest,  httpServletResponse,  ssoUser,  oldGroup);
		} catch (Exception e) {
			logger.error("Excute removeFromGroup method in Actor[" + servletAppActorv2 + "] error", e);
		}
		logger.info("Excute removeFromGroup method in Actor[" + servletAppActorv2 + "] Finished, Result: " + (result? "Success" : "Fail"));
		return result;
	}

	/**
	 * Standard boolean pattern: logs the user, calls the delegate, and maps any exception to
	 * false.
	 */
	public boolean removeUser(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse, SSOUser ssoUser)
			throws ActorException {
		if (null == servletAppActorv2) {
			logger.error("ServletAppActorv2 in wrapper is null!", new Throwable());
			return false;
		}
		logger.info("Excute removeUser method in Actor[" + servletAppActorv2 + "] Ready");
		logger.info("SSOUser: " + ssoUser);
		boolean result = false;
		try {
			result = this.servletAppActorv2.removeUser(httpServletRequest, httpServletResponse, ssoUser);
		} catch (Exception e) {
			logger.error("Excute removeUser method in Actor[" + servletAppActorv2 + "] error", e);
		}
		logger.info("Excute removeUser method in Actor[" + servletAppActorv2 + "] Finished, Result: " + (result? "Success" : "Fail"));
		return result;
	}

	/**
	 * Only AbstractMethodError is caught. The JVM throws it when the delegate's class was compiled
	 * against an interface that lacked start(ServletContext). Any other exception or error from
	 * start propagates to the caller.
	 */
	public void start(ServletContext servletContext) {
		if (null == servletAppActorv2) {
			logger.error("ServletAppActorv2 in wrapper is null!", new Throwable());
			return;
		}
		logger.info("Excute start method in Actor[" + servletAppActorv2 + "] Ready");
		try {
			this.servletAppActorv2.start(servletContext);
		} catch (java.lang.AbstractMethodError e) {
			// This case is logged at error level here, while stop logs the same case at warn.
			logger.error("Excute start method in Actor[" + servletAppActorv2 + "] warn", e);
		}
		logger.info("Excute start method in Actor[" + servletAppActorv2 + "] Finished");
	}

	/**
	 * Mirrors start: a delegate without a stop implementation is logged and skipped, and any other
	 * failure propagates.
	 */
	public void stop() {
		if (null == servletAppActorv2) {
			logger.error("ServletAppActorv2 in wrapper is null!", new Throwable());
			return;
		}
		logger.info("Excute stop method in Actor[" + servletAppActorv2 + "] Ready");
		try {
			this.servletAppActorv2.stop();
		} catch (AbstractMethodError e) {
			logger.warn("Excute stop method in Actor[" + servletAppActorv2 + "] warn", e);
		}
		logger.info("Excute stop method in Actor[" + servletAppActorv2 + "] Finished");
	}

	/**
	 * Standard boolean pattern, with false on a missing delegate or an exception.
	 */
	public boolean unremoveUser(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse, SSOUser ssoUser) throws ActorException {
		if (null == servletAppActorv2) {
			logger.error("ServletAppActorv2 in wrapper is null!", new Throwable());
			return false;
		}
		logger.info("Excute unremoveUser method in Actor[" + servletAppActorv2 + "] Ready");
		logger.info("SSOUser: " + ssoUser);
		boolean result = false;
		try {
			result = this.servletAppActorv2.unremoveUser( httpServletRequest,  httpServletResponse,  ssoUser);
		} catch (Exception e) {
			logger.error("Excute unremoveUser method in Actor[" + servletAppActorv2 + "] error", e);
		}
		logger.info("Excute unremoveUser method in Actor[" + servletAppActorv2 + "] Finished, Result: " + (result? "Success" : "Fail"));
		return result;
	}

	/**
	 * Standard boolean pattern for group updates. It declares no ActorException, but any Exception
	 * from the delegate is swallowed anyway.
	 */
	public boolean updateGroup(HttpServletRequest httpservletrequest, HttpServletResponse httpservletresponse,
			SSOGroup ssogroup) {
		if (null == servletAppActorv2) {
			logger.error("ServletAppActorv2 in wrapper is null!", new Throwable());
			return false;
		}
		logger.info("Excute updateGroup method in Actor[" + servletAppActorv2 + "] Ready");
		logger.info("SSOGroup: " + ssogroup);
		boolean result = false;
		try {
			result = this.servletAppActorv2.updateGroup(httpservletrequest, httpservletresponse, ssogroup);
		} catch (Exception e) {
			logger.error("Excute updateGroup method in Actor[" + servletAppActorv2 + "] error", e);
		}
		logger.info("Excute updateGroup method in Actor[" + servletAppActorv2 + "] Finished, Result: " + (result? "Success" : "Fail"));
		return result;
	}

	/**
	 * Standard boolean pattern, with false on a missing delegate or an exception.
	 */
	public boolean updateUser(HttpServletRequest httpservletrequest, HttpServletResponse httpservletresponse, SSOUser ssouser)
			throws ActorException {
		if (null == servletAppActorv2) {
			logger.error("ServletAppActorv2 in wrapper is null!", new Throwable());
			return false;
		}
		logger.info("Excute updateUser method in Actor[" + servletAppActorv2 + "] Ready");
		logger.info("SSOUser: " + ssouser);
		boolean result = false;
		try {
			result = this.servletAppActorv2.updateUser(httpservletrequest, httpservletresponse, ssouser);
		} catch (Exception e) {
			logger.error("Excute updateUser method in Actor[" + servletAppActorv2 + "] error", e);
		}
		logger.info("Excute updateUser method in Actor[" + servletAppActorv2 + "] Finished, Result: " + (result? "Success" : "Fail"));
		return result;
	}

	/**
	 * Takes no request. Returns false when the delegate is missing or throws, and logs at debug
	 * without the result.
	 */
	public boolean useStandardHttpSession() {
		if (null == servletAppActorv2) {
			logger.error("ServletAppActorv2 in wrapper is null!", new Throwable());
			return false;
		}
		logger.debug("Excute useStandardHttpSession method in Actor[" + servletAppActorv2 + "] Ready");
		boolean result = false;
		try{
			result = this.servletAppActorv2.useStandardHttpSession();
		} catch (Exception e) {
			logger.error("Excute useStandardHttpSession method in Actor[" + servletAppActorv2 + "] error", e);
		}
		logger.debug("Excute useStandardHttpSession method in Actor[" + servletAppActorv2 + "] Finished");
		return result;
	}

	/**
	 * Here "Success" in the log means the delegate reported that the user exists, and "Fail" means
	 * it did not or an exception occurred.
	 */
	public boolean userExist(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse,
			SSOUser ssoUser) throws ActorException {
		if (null == servletAppActorv2) {
			logger.error("ServletAppActorv2 in wrapper is null!", new Throwable());
			return false;
		}
		logger.info("Excute userExist method in Actor[" + servletAppActorv2 + "] Ready");
		logger.info("SSOUser: " + ssoUser);
		boolean result = false;
		try {
			result = this.servletAppActorv2.userExist( httpServletRequest,  httpServletResponse,  ssoUser);
		} catch (Exception e) {
			logger.error("Excute userExist method in Actor[" + servletAppActorv2 + "] error", e);
		}
		logger.info("Excute userExist method in Actor[" + servletAppActorv2 + "] Finished, Result: " + (result? "Success" : "Fail"));
		return result;
	}
	
    /**
     * Appends the delegate's own string form, so printing the wrapper also shows which actor it
     * holds, or "null" if none.
     */
    public String toString()
    {
        return super.toString() + ", wrapped class:  " + servletAppActorv2;
    }	
}
