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
  public abstract IAgent initAndStart();

  public abstract IAgent restart();

  public abstract void start();

  public abstract void stop();

  public abstract boolean isStarted();

  public abstract boolean isInitAndStarted();

  public abstract String getAgentName();

  public abstract void setProperties(Properties paramProperties);

  public abstract Properties getProperties();

  public abstract String getProperty(String paramString);

  public abstract String getProperty(String paramString1, String paramString2);

  public abstract int getPropertyAsInt(String paramString, int paramInt);

  public abstract boolean useSSO();

  public abstract boolean idsServerSupportSameDomainSSO();

  public abstract boolean supportSameDomainSSO();

  public abstract void setSSOSwitch(boolean paramBoolean);

  public abstract LoginResult loginUserForSameDomainSSO(String paramString1, String paramString2, String paramString3, String paramString4, String paramString5, FormValues paramFormValues);

  public abstract LoginResult loginUserForSameDomainSSO(String paramString1, String paramString2, String paramString3, String paramString4, String paramString5);

  public abstract String buildParamsForSSOUrl(boolean paramBoolean, String paramString, HttpServletRequest paramHttpServletRequest);

  public abstract boolean continueLocalLoginIfUserNotFoundOnIDS();

  public abstract String getSDSSOCookieDomain();

  public abstract String getSDSSOCookiePath();

  public abstract String getSDSSOIDSCookiePath();

  public abstract String buildSSOUrlWithSign(String paramString1, String paramString2, String paramString3, String paramString4, String paramString5);

  public abstract String restoreOriginAccessUrl(HttpServletRequest paramHttpServletRequest);

  public abstract String getOriginalClientIPHttpHeader();

  public abstract String getOriginalHostHttpHeader();

  public abstract String getIgnoreUrlPrefixes()[];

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

  public abstract String getRequestServerName(HttpServletRequest paramHttpServletRequest);

  public abstract boolean isAllowAnonymous();

  public abstract int getAuthBy();

  public abstract int getMaxClients();

  public abstract IWebCoAppActor getWebAppActor();

  public abstract void asyncNotifyTimeout(String paramString);

  public abstract boolean notifyTimeout(String paramString);

  public abstract boolean addReminder(Map<String,Object> paramMap)
    throws IdMException;

  public abstract LoginResult loginUser(String paramString1, String paramString2, String paramString3, String paramString4, String paramString5);

  public abstract String loginUser(String paramString1, String paramString2, String paramString3)
    throws IdMException;

  public abstract LoginResult loginUser(String paramString1, String paramString2, String paramString3, String paramString4, String paramString5, String paramString6, FormValues paramFormValues);

  public abstract LoginResult loginUser(String paramString1, String paramString2, String paramString3, String paramString4, String paramString5, String paramString6);

  public abstract boolean logout(String paramString)
    throws IOException;

  public abstract boolean refresh(String paramString1, String paramString2, String paramString3)
    throws IdMException;

  public abstract String getAllowedCoApps(String paramString)
    throws IdMException;

  public abstract Properties findUserInSession(String paramString)
    throws IOException, IdMException;

  public abstract String findSSOID(String paramString)
    throws IOException, IdMException;

  public abstract SSOUser findSSOUser(String paramString1, String paramString2, String paramString3)
    throws IdMException, IOException;

  public abstract SSOUser findLoginSSOUser(String paramString1, String paramString2)
    throws IdMException, IOException;

  public abstract SSOUser findSSOUserFromNode(String paramString1, String paramString2)
    throws IdMException, IOException;

  public abstract SSOUser findSSOUserByLocalSessionId(String paramString)
    throws IOException, IdMException;

  public abstract VerifyResult verifyUser(String paramString1, String paramString2, String paramString3);

  public abstract VerifyResult verifyUser(VerifyReqInfo paramVerifyReqInfo);

  public abstract boolean exist(String paramString)
    throws IOException, IdMException;

  public abstract boolean isSSOServerAlive();

  public abstract String getCoAppInfo(String paramString1, String paramString2, int paramInt1, int paramInt2)
    throws IdMException;

  public abstract Properties getNewUser(String paramString);

  public abstract Properties getUpdateUser(String paramString);

  public abstract Properties getDelUser(String paramString);

  public abstract SSOUser getNewSSOUser(String paramString);

  public abstract SSOUser getUpdateSSOUser(String paramString);

  public abstract SSOUser getDelSSOUser(String paramString);

  public abstract SSOGroup getNewSSOGroup(String paramString);

  public abstract SSOGroup getUpdSSOGroup(String paramString);

  public abstract SSOGroup getDelSSOGroup(String paramString);

  public abstract IServletAppActorV2 getServletAppActorV2();

  public abstract SSOUser getNewSSOUser(String paramString1, String paramString2);

  public abstract SSOUser getUpdateSSOUser(String paramString1, String paramString2);

  public abstract SSOUser getDelSSOUser(String paramString1, String paramString2);

  public abstract SSOGroup getNewSSOGroup(String paramString1, String paramString2, String paramString3);

  public abstract SSOGroup getUpdSSOGroup(String paramString1, String paramString2, String paramString3);

  public abstract SSOGroup getDelSSOGroup(String paramString1, String paramString2, String paramString3);

  public abstract Properties findUserBySSOSessionId(String paramString1, String paramString2, String paramString3)
    throws IOException, IdMException;

  public abstract boolean federalLogin(String paramString1, String paramString2, String paramString3, String paramString4);

  public abstract String findProxyUserNameAndPwd(String paramString1, String paramString2, String paramString3)
    throws IOException, IdMException;

  public abstract IAgentPropertiesValidator getPropertiesValidator();

  public abstract boolean updateProperties(Map paramMap)
    throws IOException, IdMException;

  public abstract void setServerInfo(String paramString);

  public abstract String getIdmServerCharset();

  public abstract boolean isSocketAlive();

  public abstract String toString();
}
