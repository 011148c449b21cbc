/*
 * Declares the operations an agent offers its callers: starting and stopping, reading its
 * Properties-based configuration, logging users in and out through single sign-on, looking up
 * users, sessions and co-applications, fetching added, updated and deleted users and groups, and
 * checking whether the server and socket are alive. Only signatures are fixed here, so each
 * implementation decides how the calls are carried out. Callers get results as LoginResult,
 * SSOUser, VerifyResult, Properties or plain strings. Several lookups declare IdMException and
 * IOException for failures.
 */
package com.calbedor.idm.interact.agent;

import com.calbedor.idm.client.IWebCoAppActor;
import com.calbedor.idm.client.actor.FormValues;
import com.calbedor.idm.client.actor.SSOGroup;
import com.calbedor.idm.client.actor.SSOUser;
import com.calbedor.idm.client.actor.v2.IServletAppActorV2;
import com.calbedor.idm.client.filter.VerifyReqInfo;
import com.calbedor.idm.client.filter.VerifyResult;
import com.calbedor.idm.exception.IdMException;
import com.calbedor.idm.interact.agent.validator.IAgentPropertiesValidator;

import java.io.IOException;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

public abstract interface IAgent
{
  /**
   * initAndStart and restart return IAgent, so the caller can keep working with the result. start
   * and stop return nothing, and isStarted and isInitAndStarted report the two states separately.
   */
  public abstract IAgent initAndStart();

  public abstract IAgent restart();

  public abstract void start();

  public abstract void stop();

  public abstract boolean isStarted();

  public abstract boolean isInitAndStarted();

  public abstract String getAgentName();

  public abstract void setProperties(Properties props);

  public abstract Properties getProperties();

  /**
   * Key lookups over the agent's Properties; the two overloads after this one also take a
   * caller-supplied fallback, one as a String and one as an int.
   */
  public abstract String getProperty(String key);

  public abstract String getProperty(String key, String defValue);

  public abstract int getPropertyAsInt(String key, int defValue);

  public abstract boolean useSSO();

  public abstract boolean idsServerSupportSameDomainSSO();

  public abstract boolean supportSameDomainSSO();

  public abstract void setSSOSwitch(boolean ssoSwitch);

  /**
   * The two same-domain SSO login overloads differ only in the trailing FormValues extraValues
   * argument.
   */
  public abstract LoginResult loginUserForSameDomainSSO(String userName, String password, String sourceName, String coSessionId, String clientIP, FormValues extraValues);

  public abstract LoginResult loginUserForSameDomainSSO(String userName, String password, String sourceName, String coSessionId, String clientIP);

  public abstract String buildParamsForSSOUrl(boolean useSSOPage, String coSessionId, HttpServletRequest req);

  public abstract boolean continueLocalLoginIfUserNotFoundOnIDS();

  public abstract String getSDSSOCookieDomain();

  public abstract String getSDSSOCookiePath();

  public abstract String getSDSSOIDSCookiePath();

  public abstract String buildSSOUrlWithSign(String coAppName, String coSessionId, String userName, String surl, String clientIP);

  public abstract String restoreOriginAccessUrl(HttpServletRequest req);

  public abstract String getOriginalClientIPHttpHeader();

  public abstract String getOriginalHostHttpHeader();

  public abstract String[] getIgnoreUrlPrefixes();

  public abstract String getCoAppActorClassName();

  public abstract String getCoAppSelfLoginPagePasswordField();

  public abstract String getCoAppSelfLoginUserNameField();

  public abstract String getCoAppSelfLoginActionURL();

  public abstract boolean needSavePostParamAndPostBack();

  public abstract String getCoSessionIdFlag();

  public abstract boolean isSocketCommunicationSessionSticky();

  public abstract String getLoginActionUri();

  public abstract String getLoginActionMethod();

  public abstract String[] getLoginActionURIs();

  public abstract String[] getLogoutURIs();

  public abstract String[] getRegUserURIs();

  public abstract String getAnonymousFlag();

  public abstract String getGlobalLoginUrl();

  public abstract String getProxyGlobalLoginUrl();

  public abstract String getIdsContextPath();

  public abstract String getRegUserFullUrl();

  public abstract String getAppCharset();

  public abstract String getRequestServerName(HttpServletRequest request);

  public abstract boolean isAllowAnonymous();

  public abstract int getAuthBy();

  public abstract int getMaxClients();

  public abstract IWebCoAppActor getWebAppActor();

  /**
   * Timeout notification comes in two forms: asyncNotifyTimeout returns nothing, while
   * notifyTimeout returns a boolean the caller can check.
   */
  public abstract void asyncNotifyTimeout(String sessId);

  public abstract boolean notifyTimeout(String sessId);

  public abstract boolean addReminder(Map<String,Object> reminderInfos)
    throws IdMException;

  /**
   * loginUser has four overloads. Three return LoginResult and take global and co-session ids with
   * credentials, the longer ones adding sourceName and FormValues. The token-based one at the next
   * declaration returns a String and is the only one that declares IdMException.
   */
  public abstract LoginResult loginUser(String gSessId, String coSessId, String userName, String passwd, String clientIP);

  public abstract String loginUser(String ssoToken, String coSessionId, String clientIp)
    throws IdMException;

  public abstract LoginResult loginUser(String gSessId, String coSessId, String userName, String passwd, String sourceName, String clientIP, FormValues extraValues);

  public abstract LoginResult loginUser(String gSessId, String coSessId, String userName, String passwd, String sourceName, String clientIP);

  public abstract boolean logout(String sessId)
    throws IOException;

  public abstract boolean refresh(String ssoToken, String coSessionId, String clientIp)
    throws IdMException;

  public abstract String getAllowedCoApps(String sessionId)
    throws IdMException;

  public abstract Properties findUserInSession(String sessionId)
    throws IOException, IdMException;

  public abstract String findSSOID(String sessionId)
    throws IOException, IdMException;

  /**
   * These are four SSOUser lookups keyed differently: by SSO session, co-session and client IP; by
   * SSO and co-session ids alone (two variants); and by local session id. Each declares both
   * IdMException and IOException.
   */
  public abstract SSOUser findSSOUser(String ssoSessId, String coSessId, String clientIp)
    throws IdMException, IOException;

  public abstract SSOUser findLoginSSOUser(String ssoSessionId, String coSessionId)
    throws IdMException, IOException;

  public abstract SSOUser findSSOUserFromNode(String ssoSessionId, String coSessionId)
    throws IdMException, IOException;

  public abstract SSOUser findSSOUserByLocalSessionId(String sessionId)
    throws IOException, IdMException;

  /**
   * verifyUser accepts either loose credentials with a client IP or a VerifyReqInfo bundle. Both
   * return VerifyResult and declare no checked exception, so a caller sees failures only through
   * the returned value or an unchecked exception.
   */
  public abstract VerifyResult verifyUser(String userName, String passwd, String clientIP);

  public abstract VerifyResult verifyUser(VerifyReqInfo vrInfo);

  public abstract boolean exist(String coAppName)
    throws IOException, IdMException;

  public abstract boolean isSSOServerAlive();

  public abstract String getCoAppInfo(String sessionId, String appName, int startPos, int maxResult)
    throws IdMException;

  /**
   * Change lookups by name come in three result types, Properties, SSOUser and SSOGroup, each with
   * new, update and delete variants. The overloads further down add sourceName, and groupDN for
   * groups.
   */
  public abstract Properties getNewUser(String userName);

  public abstract Properties getUpdateUser(String userName);

  public abstract Properties getDelUser(String userName);

  public abstract SSOUser getNewSSOUser(String userName);

  public abstract SSOUser getUpdateSSOUser(String userName);

  public abstract SSOUser getDelSSOUser(String userName);

  public abstract SSOGroup getNewSSOGroup(String groupName);

  public abstract SSOGroup getUpdSSOGroup(String groupName);

  public abstract SSOGroup getDelSSOGroup(String groupName);

  public abstract IServletAppActorV2 getServletAppActorV2();

  public abstract SSOUser getNewSSOUser(String userName, String sourceName);

  public abstract SSOUser getUpdateSSOUser(String userName, String sourceName);

  public abstract SSOUser getDelSSOUser(String userName, String sourceName);

  public abstract SSOGroup getNewSSOGroup(String groupName, String sourceName, String groupDN);

  public abstract SSOGroup getUpdSSOGroup(String groupName, String sourceName, String groupDN);

  public abstract SSOGroup getDelSSOGroup(String groupName, String sourceName, String groupDN);

  public abstract Properties findUserBySSOSessionId(String ssoSessId, String coSessId, String clientIP)
    throws IOException, IdMException;

  public abstract boolean federalLogin(String gSessId, String coSessId, String userName, String clientIP);

  public abstract String findProxyUserNameAndPwd(String agentName, String userName, String sourceName)
    throws IOException, IdMException;

  public abstract IAgentPropertiesValidator getPropertiesValidator();

  /**
   * Takes a raw Map, unlike setProperties which takes Properties, and returns a boolean while also
   * declaring IOException and IdMException.
   */
  public abstract boolean updateProperties(Map properties)
    throws IOException, IdMException;

  public abstract void setServerInfo(String serverInfo);

  public abstract String getIdmServerCharset();

  public abstract boolean isSocketAlive();

  /**
   * Redeclaring toString adds no obligation, since every implementing class already inherits one
   * from Object.
   */
  public abstract String toString();
}
