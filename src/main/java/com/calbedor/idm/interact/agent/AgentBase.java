/*
 * Base class for the client side of a single sign-on agent: it reads the agent properties, checks
 * them, and turns host and port settings into server addresses. It then offers many operations
 * that each send a command byte plus a list of string fields to the server and read back a
 * ResponsePacket. Each operation funnels through getResponseResult, which calls the subclass
 * doTransfer (optionally pinned to a node key) and parses the reply; callers then map the error
 * code and numbered data items to results, nulls or exceptions. start runs validation,
 * parseConfigFromFile, the onStart hook, and then launches the timeout notifier and status watcher
 * threads; stop interrupts both and calls onStop. Shared state includes props, agentName, the
 * lazily filled globalLoginUrl, idmServerCharset and appAuthBy caches, and the serverNodes set
 * used for node failover.
 */
package com.calbedor.idm.interact.agent;

import com.calbedor.idm.client.IWebCoAppActor;
import com.calbedor.idm.client.actor.FormValues;
import com.calbedor.idm.client.actor.IServletAppActor;
import com.calbedor.idm.client.actor.LegacyActorAdapter;
import com.calbedor.idm.client.actor.SSOGroup;
import com.calbedor.idm.client.actor.SSOUser;
import com.calbedor.idm.client.actor.v2.IServletAppActorV2;
import com.calbedor.idm.client.actor.v2.LegacyActorAdapterV2;
import com.calbedor.idm.client.actor.v2.ServletAppActorV2Wrapper;
import com.calbedor.idm.client.filter.GeneralSSOFilter;
import com.calbedor.idm.client.filter.VerifyReqInfo;
import com.calbedor.idm.client.filter.VerifyResult;
import com.calbedor.idm.exception.ClientTransferException;
import com.calbedor.idm.exception.ErrCode;
import com.calbedor.idm.exception.FileReadException;
import com.calbedor.idm.exception.IdMException;
import com.calbedor.idm.exception.NoSuchFileException;
import com.calbedor.idm.exception.NoSuchSSOIDException;
import com.calbedor.idm.interact.agent.validator.FilterAgentPropertiesValidator;
import com.calbedor.idm.interact.agent.validator.IAgentPropertiesValidator;
import com.calbedor.idm.interact.agent.watcher.ServerStatusWatcher;
import com.calbedor.idm.interact.protocol.PacketUtil;
import com.calbedor.idm.interact.protocol.ProtocolConst;
import com.calbedor.idm.interact.protocol.ProtocolPacket;
import com.calbedor.idm.interact.protocol.RequestPacket;
import com.calbedor.idm.interact.protocol.ResponsePacket;
import com.calbedor.idm.model.sso.samedomain.SameDomainSSOHelper;
import com.calbedor.idm.security.DataSecurityFactory;
import com.calbedor.idm.util.Base64Util;
import com.calbedor.idm.util.ConfigFileModifier;
import com.calbedor.idm.util.JSONUtil;
import com.calbedor.idm.util.PropertyUtil;
import com.calbedor.idm.util.RequestUtil;
import com.calbedor.idm.util.ResourceUtil;
import com.calbedor.idm.util.StringHelper;
import com.calbedor.idm.util.UrlUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * 协作应用在使用TRS IDS时使用的客户端程序(不一定要用于综合系统)<BR>
 * <UL>
 * 封装了与服务端的通信交互类.
 * </UL>
 * 
 * 
 */
public abstract class AgentBase implements IAgent {
    // 日志组件
    private static final Logger LOG = Logger.getLogger(AgentBase.class);

    private static final String  DUMMY_SSL              = "dummySSL";
	                                                                  
	private static final int     EOF_CHAR               = 0x19 ;
	
	
	private static final String PLAIN_SOCKET = "plain";

    // 协作应用名
    protected String             agentName;

    // 加密后的协作应用名
    protected String             encryptAgentName;

    // 服务器名
    protected String             host;

    // 服务器端口
    protected int                port;

    // 服务器IP
    protected String[]           hostIPs;

    // 服务器端程式设置
    protected String             serverInfo;

    // 配置文件
    private String               configFile;

    // IDM服务器地址, host:port
    protected SocketAddr[]       socketAddrs            = new SocketAddr[] {};

    // Socket连接数
    protected int                nSocket;

    // 所有节点列表
    private Set                  serverNodes            = new HashSet(3);

    // 异步通知服务
    protected AsyncTimeoutNotifier asyncNotifier;

    /**
     * Runs asyncNotifier; it is created in start after onStart and interrupted in stop, so it
     * exists only once start has got past config parsing.
     */
    private Thread               notifyThread;

    // Agent Properties
    protected Properties         props;

    // 协作应用与用户的绑定类名
    protected String             coAppActorClassName;

    // 实例化的协作应用与用户绑定
    protected IServletAppActorV2          actorV2;

    /**
     * Returned as is by getWebAppActor; createServletAppActorV2 fills actorV2 and does not touch
     * this field.
     */
    protected IWebCoAppActor     appActor;

    // IDS登录地址
    protected String             globalLoginUrl;

    /**
     * Read from "ssoUrl.proxy"; when non-empty, buildParamsForSSOUrl uses it as the redirect base
     * in place of globalLoginUrl.
     */
    protected String             proxyGlobalLoginUrl;

    /**
     * Set through setSSOSwitch and reported by useSSO; initAndStart takes it from "sso.on", which
     * defaults to true when the key is missing.
     */
    protected boolean            switchOn;

    /**
     * True only when "allow.anonymous" is exactly "y" after trimming; "Y" or "yes" give false.
     */
    protected boolean            allowAnonymous;

	/**
	 * The value -1, the default when "coApp.auth.by" is missing, marks it unknown so getAuthBy
	 * asks the server; any other value is returned directly.
	 */
	private int appAuthBy;

    // Agent是否已启动
    protected boolean            started;

    // squid地址
    protected String             squidUrl;

    // 匿名用户token
    String                       anonymousFlag;

    // 当用户不在IDS Server上时, 是否继续进行协作应用自身的登录逻辑
    boolean                      continueLocalLoginIfUserNotFoundOnIDS;

    /**
     * From "sso.selfLoginPage.userName.field", default "userName"; the password field below
     * defaults to "password" the same way.
     */
    String                       selfLoginPageUserNameField;

    String                       selfLoginPagePasswordField;

    /**
     * Empty string when "sso.ifUserNotExistOnIDS.selfLoginPage.action.url" is not configured.
     */
    String                       coAppSelfLoginActionURL;

    /**
     * getLoginActionMethod reads "loginAction.method" straight from props rather than from this
     * field.
     */
    String                       loginActionMethod;

    /**
     * From "afterLoginOk.needPostBack", default false.
     */
    boolean                      needSavePostParamAndPostBack;

    /** 为便于判断 SSOServer是否还能正常联系上,由一个线程定时去与SSOServer通信 */
    ServerStatusWatcher          serverStatusWatcher;

    /**
     * Created afresh by each start call and returned by getPropertiesValidator; it stays null
     * until start runs.
     */
    private IAgentPropertiesValidator agentPropertiesValidator;
    
    /**
     * From "socket.sessionSticky", default true; loginUser pins a request to the node named in the
     * session id only while this is true.
     */
    private boolean				 socketCommunicationSessionSticky;

    //原始请求发起者的IP封装在Http Headers中的头部鉴别标示
    private String				 originalClientIPHttpHeaderToken;

    //原始请求Host,默认不配置; 如果有多级反向代理、防火墙等设备, 结合上面的originalClientIPHttpHeaderToken
    //用于判断是否为反向代理请求
    private String				 originalHostHttpHeader;

    //标识是否已从本地配置文件读取过同域配置,用于跳过后续向IDSServer的重复查询
    private boolean				 readSameDomainConfigFromLocal;
    
    //下面5个参数用于同域单点相关的配置项
	private boolean				 appSupportSDSSO;					//当前业务系统是否支持同域单点
	/**
	 * These same-domain fields are set either from local properties in loadProperties or from the
	 * server reply in getSameDomainSSOInfoFromIDS, never both in one run.
	 */
	private boolean				 idsSupportSDSSO;					//IDS服务器是否支持同域单点
	private String				 sdSSOCommonCookieDomain;			//两个系统共享的cookie域
	private String				 sdSSOCommonCookiePath;				//两个系统共享的cookie路径
	private String				 sdSSOIDSCookiePath;				//IDS服务器共享cookie路径	
	
	//首次重定向到认证中心时返回地址的前缀(协议、IP及端口)
	String				 appFirstRedirectToIDSReturnUrlPrefix;
    
	/**
	 * These four strings come from the "coApp.*" keys, default null, and are sent by
	 * notifyIdsToAddCoApp; notifyUrl and coAppType also go into both synchronization setup
	 * requests.
	 */
	protected String coAppVersion;
	protected String coAppType;
    /**
     * Gate for notifyIdsToAddCoApp; after a successful notify the key is written back as false and
     * the config is reloaded, so the flag then reads false.
     */
    private boolean agentFirstStart;
    protected String coAppRootUrl;
    protected String notifyUrl;
    /**
     * groupSynchronize must be true for notifyIdsToConfigGroupSync to send anything; both flags
     * default to false.
     */
    private boolean groupSynchronize;
    private boolean userSynchronize;
    /**
     * Cache for getIdmServerCharset; empty or null means not yet fetched.
     */
    private String idmServerCharset;
    /**
     * Returned by getAppCharset; loadProperties does not set it.
     */
    private String appCharset;
    
	/**
	 * Only records the classpath resource path; nothing is loaded or checked until
	 * parseConfigFromFile runs from start.
	 */
	public AgentBase(String cfgFile) throws IdMException {
        this.configFile = cfgFile;
    }

    /**
     * Subclass hook called from loadProperties once agentName, host, port and nSocket are set,
     * before the remaining keys are read.
     */
    protected abstract void onLoadProperties();

    /**
     * Called by start after config parsing; an exception from it is logged and start still goes on
     * to launch the threads.
     */
    protected abstract void onStart();

    /**
     * Called last by stop, after both background threads have been interrupted.
     */
    protected abstract void onStop();

    /**
     * Sends one encoded request and returns the reply bytes together with the node key of the node
     * that served it.
     */
    protected abstract TransferResult doTransfer(byte[] req) throws IOException,
                                                            ClientTransferException;

    /**
     * nodeKey may be null, which is what getResponsePacket passes when no particular node is asked
     * for.
     */
    protected abstract TransferResult doTransfer(byte[] req, String nodeKey)
                                                                            throws IOException,
                                                                            ClientTransferException;
    
    /**
     * Set by parseConfigFromFile from "protocol.http", which counts as on only when it equals
     * "true" ignoring case.
     */
    public boolean isHTTPSocket() {
		return isHTTPSocket;
	}

	/** 是否使用普通HTTP方式与服务端Socket通信 */
	protected boolean isHTTPSocket;

	/**
	 * Validates and stores name, host and port through init, which throws RuntimeException on bad
	 * values; configFile stays null with this constructor.
	 */
	AgentBase(String coAppName, String host, int port) {
        init(coAppName, host, port);
    }

    // get TRS IDS Agent
    // 根据当前系统配置来获得和设置认证代理
    // 获得某些协作应用的共同配置
    @Override
    public IAgent initAndStart() {
        // A second call returns this without reloading once inited is set. The agent used is
        // whatever AgentFactory.getInstance returns: setSSOSwitch, setProperties and start are
        // called on that object, while host, port, agentName and inited are written to this one.
        if (inited) {
            return this;
        }

        //为log4j追加log4j_idsagent.properties日志配置
        appendAgentLog4JConfig(AgentBase.LOG4J_CFG_FILE);
        
        if (LOG.isInfoEnabled()) {
            LOG.info("begin to init and start agent with inited status[" + inited + "]");
        }

        Properties props = null;
        boolean switchOn = false;
        try {
            // Loaded relative to GeneralSSOFilter's class; a missing or unreadable file is only
            // logged and props stays null.
            String cfgFileName = "/trsids-agent.properties";
            props = PropertyUtil.assertAndLoadFromResource(GeneralSSOFilter.class, cfgFileName);
        } catch (NoSuchFileException e) {
            LOG.error(e.getMessage(), e);
        } catch (FileReadException e) {
            LOG.error(e.getMessage(), e);
        }

        // With props null, switchOn stays false, so the branch below hands the agent null
        // properties and turns SSO off.
        if (props != null) {
            switchOn = PropertyUtil.getPropertyAsBool(props, "sso.on", true);
            if (LOG.isDebugEnabled()) LOG.debug("sso.on: " + switchOn);
        }

        IAgent agent = null;
        try {
            agent = AgentFactory.getInstance();
            if (LOG.isInfoEnabled()) LOG.info("TRSIDS Agent: " + agent);
        } catch (Exception e) {
            LOG.error("get TRSIDS Agent fail!", e);
        }
        if (agent == null) {
            LOG.warn("agent is null!");
        } else {
            // SSO off: the agent keeps the properties but is not started and inited stays false,
            // so the next call repeats all of this work.
            if (!switchOn) {
                agent.setProperties(props);
                agent.setSSOSwitch(switchOn);
                return agent;
            } else {
                agent.setSSOSwitch(switchOn);
                // port falls back to 2005 when "idm.server.port" is missing.
                host = props.getProperty("idm.server.host");
                port = PropertyUtil.getPropertyAsInt(props, "idm.server.port", 2005);
                agentName = props.getProperty("agent.name");
                agent.start();
                inited = true;
                if (LOG.isInfoEnabled())
                    LOG.info("init and start agent[" + agent + "] successfully, with inited status[" + inited + "]");
            }
        }
        return agent;
    }
    
    // 重新启动
    @Override
    public IAgent restart() {
        // Cleared first so initAndStart does not return early; stop is a no-op when the agent was
        // never started.
        inited = false;
        stop();
        LOG.debug("init and restart agent!");
        return initAndStart();
    }    

    /**
     * Returns at once if already started. A failed validator check or config parse leaves started
     * false and no threads running; a failing onStart does not, since both threads still start and
     * started becomes true.
     */
    @Override
    public final void start() {
        if (started) return;

        this.agentPropertiesValidator = new FilterAgentPropertiesValidator();
        if (!agentPropertiesValidator.check()) {
            LOG.error("IDS Agent properties is not correct, Agent start failed !!!!!!!");
            started = false;
            return;
        }
        
        try {
            // Fills props, agentName, host, port, actorV2, hostIPs and socketAddrs; everything
            // after this relies on those fields.
            parseConfigFromFile();
        } catch (IdMException e) {
            LOG.error("parse trsids-agent.properties error, IDS Agent start failed!!!!!!", e);
            return;
        }

        if (LOG.isInfoEnabled()) {
            LOG.info("TRS IDS Agent starting, connecting IDS Server: " + host + ":" + port
                     + ", nSocket=" + nSocket);
        }

        try {
            onStart();
        } catch (Exception e) {
            LOG.error("onStart() fail! Maybe IDS Server not start yet!", e);
        }

        // Built only here, so until start reaches this point asyncNotifyTimeout silently drops
        // requests.
        this.asyncNotifier = new AsyncTimeoutNotifier(this);
        this.notifyThread = new Thread(asyncNotifier);
        this.notifyThread.setName("TRSIDSAgent.AsyncTimeoutNotifier." + agentName);
        notifyThread.start();
        if (LOG.isDebugEnabled()) LOG.debug("start coApp[" + agentName + "] notifyThread["
                                            + notifyThread + "]");

        // 启动一个线程定时去ping服务器
        serverStatusWatcher = new ServerStatusWatcher(this);
        // isSSOServerAlive reads this watcher, so it needs start to have reached this line.
        serverStatusWatcher.start();
        started = true;
    }

    /**
     * Order matters: loadProperties must run before createServletAppActorV2, because the actor
     * class name and host come from it. A missing or unreadable file throws before any field
     * changes.
     */
    void parseConfigFromFile() throws IdMException {
        try {
            this.props = PropertyUtil.assertAndLoadFromResource(AgentBase.class, configFile);
        } catch (NoSuchFileException e) {
            throw e;
        } catch (FileReadException e) {
            throw e;
        }
        
        loadProperties(props);
        actorV2 = createServletAppActorV2();
        LOG.info("Create IServletApppActorV2 instance: "+actorV2);

        // Hosts are split on whitespace: "h1 h2" with port 2005 gives hostIPs {h1, h2} and two
        // SocketAddr entries sharing port 2005.
        StringTokenizer hosts = new StringTokenizer(host);
        this.hostIPs = new String[hosts.countTokens()];
        int i = 0;
        while (hosts.hasMoreTokens()) {
            hostIPs[i] = hosts.nextToken();
            i++;
        }
        this.socketAddrs = new SocketAddr[this.hostIPs.length];
        for (i = 0; i < this.hostIPs.length; i++) {
            socketAddrs[i] = new SocketAddr(hostIPs[i], port);
        }

        // 判断是否为普通HTTP socket通信方式
        this.isHTTPSocket = "true".equals(this.props.getProperty("protocol.http", "false")
                .toLowerCase());
    }

    /**
     * started is cleared before the interrupts, so a repeated stop returns at the first check.
     * Interrupting is the only signal; the threads are not joined, so they may still be running
     * when onStop is called.
     */
    @Override
    public final void stop() {
        if (!started) {
            LOG.info("coApp[" + agentName + "] is not started, so need not to stop");
            return;
        }
        started = false;

        if (LOG.isDebugEnabled()) LOG.debug("interrupt coApp[" + agentName + "] notifyThread["
                                            + notifyThread + "]");
        notifyThread.interrupt();
        serverStatusWatcher.interrupt();
        onStop();
    }

    /**
     * Sends only agentName when userName is empty, otherwise agentName and userName. On success
     * item 0 must echo agentName and the user attributes come from item 1 onward as "key:value"
     * pairs. Any other response code, a mismatched echo, a null packet or an exception gives null.
     */
    @Override
    public Properties getUpdateUser(String userName) {
        Properties userInfo = null;
        ResponsePacket resp = null;
        try {
            if (StringHelper.isEmpty(userName)) {
                resp = getResponsePacket(ProtocolConst.CMD_SYNC_UPDUSER,
                                         new String[] { agentName });
            } else {
                resp = getResponsePacket(ProtocolConst.CMD_SYNC_UPDUSER, new String[] {
                        agentName, userName });
            }
            if (resp == null) {
                return null;
            }
            if (resp.getErrCode() == ProtocolConst.RS_SUCCESS) {
                String revCoAppName = resp.getData((byte) 0);
                if (!agentName.equals(revCoAppName)) {
                    LOG.warn("expect coAppName=" + agentName + ", but recevd=" + revCoAppName);
                    return null;
                }
                userInfo = getResponseProperties(resp);
                if (LOG.isDebugEnabled()) LOG.debug("get update user info: " + userInfo);
                return userInfo;
            }
        } catch (Exception e) {
            LOG.error("auto sync_add user fail!", e);
        }
        return null;
    }

    /**
     * A null result from getUpdateUser passes through props2SSOUser as null.
     */
    @Override
    public SSOUser getUpdateSSOUser(String userName) {
        Properties userProps = this.getUpdateUser(userName);
        return props2SSOUser(userProps);
    }
    
    @Override
    public SSOUser getUpdateSSOUser(String userName, String sourceName) {
        Properties userProps = this.getUpdateUser(userName, sourceName);
        return props2SSOUser(userProps);
    }
    
    /**
     * Same flow as getUpdateUser(String) but with sourceName as a third field; when userName is
     * empty, sourceName is not sent at all.
     */
    private Properties getUpdateUser(String userName, String sourceName) {
        Properties userInfo = null;
        ResponsePacket resp = null;
        try {
            if (StringHelper.isEmpty(userName)) {
                resp = getResponsePacket(ProtocolConst.CMD_SYNC_UPDUSER,
                                         new String[] { agentName });
            } else {
                resp = getResponsePacket(ProtocolConst.CMD_SYNC_UPDUSER, new String[] {
                        agentName, userName,sourceName});
            }
            if (resp == null) {
                return null;
            }
            if (resp.getErrCode() == ProtocolConst.RS_SUCCESS) {
                String revCoAppName = resp.getData((byte) 0);
                if (!agentName.equals(revCoAppName)) {
                    LOG.warn("expect coAppName=" + agentName + ", but recevd=" + revCoAppName);
                    return null;
                }
                userInfo = getResponseProperties(resp);
                if (LOG.isDebugEnabled()) LOG.debug("get update user info: " + userInfo);
                return userInfo;
            }
        } catch (Exception e) {
            LOG.error("auto sync_add user fail!", e);
        }
        return null;
    }
    
    /**
     * Follows the getUpdateUser pattern with the add command. An echo mismatch is logged with a
     * new Exception so the log shows the caller's stack.
     */
    @Override
    public Properties getNewUser(String userName) {
        Properties userInfo = null;
        ResponsePacket resp = null;
        try {
            if (StringHelper.isEmpty(userName)) {
                resp = getResponsePacket(ProtocolConst.CMD_SYNC_ADDUSER, new String[] { agentName });
            } else {
                resp = getResponsePacket(ProtocolConst.CMD_SYNC_ADDUSER, new String[] { agentName,
                        userName });
            }
            if (resp == null) {
                LOG.warn("resp=null! skip.");
                return null;
            }
            if (resp.getErrCode() == ProtocolConst.RS_SUCCESS) {
                String revCoAppName = resp.getData((byte) 0);
                if (!agentName.equals(revCoAppName)) {
                    // The exception here is created only for its stack trace in the log; it is not
                    // thrown.
                    LOG.warn("expect coAppName=" + agentName + ", but recevd=" + revCoAppName,
                    		new Exception());
                    return null;
                }
                userInfo = getResponseProperties(resp);
                if (LOG.isDebugEnabled()) LOG.info("new user info: " + userInfo);
                return userInfo;
            }
        } catch (Exception e) {
            LOG.error("auto sync_add user fail!", e);
        }
        return null;
    }
    
    @Override
    public SSOUser getNewSSOUser(String userName) {
        Properties user = this.getNewUser(userName);
        return props2SSOUser(user);
    }
    
    @Override
    public SSOUser getNewSSOUser(String userName, String sourceName) {
        Properties user = this.getNewUser(userName, sourceName);
        return props2SSOUser(user);
    }

    /**
     * Add-user request with sourceName as a third field; with an empty userName only agentName is
     * sent.
     */
    private Properties getNewUser(String userName, String sourceName) {
        Properties userInfo = null;
        ResponsePacket resp = null;
        try {
            if (StringHelper.isEmpty(userName)) {
                resp = getResponsePacket(ProtocolConst.CMD_SYNC_ADDUSER, new String[] { agentName });
            } else {
                resp = getResponsePacket(ProtocolConst.CMD_SYNC_ADDUSER, new String[] { agentName,
                        userName,sourceName });
            }
            if (resp == null) {
                LOG.warn("resp=null! skip.");
                return null;
            }
            if (resp.getErrCode() == ProtocolConst.RS_SUCCESS) {
                String revCoAppName = resp.getData((byte) 0);
                if (!agentName.equals(revCoAppName)) {
                    LOG.warn("expect coAppName=" + agentName + ", but recevd=" + revCoAppName, new Exception());
                    return null;
                }
                userInfo = getResponseProperties(resp);
                if (LOG.isDebugEnabled()) LOG.info("new user info: " + userInfo);
                return userInfo;
            }
        } catch (Exception e) {
            LOG.error("auto sync_add user fail!", e);
        }
        return null;
    }
    
    /**
     * null maps to null; any non-null set, even an empty one, yields an SSOUser built from it.
     */
    private SSOUser props2SSOUser(Properties props) {
        SSOUser user = null;
        if (props == null) {
            user = null;
        } else {
            user = new SSOUser(props);
            LOG.debug("SSOUser: " + user);
        }
        return user;
    }
    
    /**
     * Same null rule as props2SSOUser, for groups.
     */
    private SSOGroup props2SSOGroup(Properties props) {
        SSOGroup group = null;
        if (props == null) {
            group = null;
        } else {
            group = new SSOGroup(props);
        }
        return group;
    }
    
    /**
     * Same request and echo checks as getUpdateUser, but the reply is parsed by
     * getResponsePropertiesByDelUser, which treats a single-field reply specially.
     */
    @Override
    public Properties getDelUser(String userName) {
        Properties userInfo = null;
        ResponsePacket resp = null;
        try {
            if (StringHelper.isEmpty(userName)) {
                resp = getResponsePacket(ProtocolConst.CMD_SYNC_DELUSER, new String[] { agentName });
            } else {
                resp = getResponsePacket(ProtocolConst.CMD_SYNC_DELUSER, new String[] { agentName,
                        userName });
            }
            if (resp == null) {
                return null;
            }
            if (resp.getErrCode() == ProtocolConst.RS_SUCCESS) {
                String revCoAppName = resp.getData((byte) 0);
                if (!agentName.equals(revCoAppName)) {
                    LOG.warn("expect coAppName=" + agentName + ", but recevd=" + revCoAppName);
                    return null;
                }
                userInfo = getResponsePropertiesByDelUser(resp);
                if (LOG.isDebugEnabled()) LOG.debug("del user info: " + userInfo);
                return userInfo;
            }
        } catch (Exception e) {
            LOG.error("auto sync_del user fail!", e);
        }
        return null;
    }
    
    /**
     * Item 0 is the echoed agent name and is skipped.
     */
    private Properties getResponsePropertiesByDelUser(ResponsePacket resp){
        Properties props = new Properties();
        int dataCount = resp.getDataCountAsInt();
        for (int i = 1; i < dataCount; i++) {
            // With exactly two items, item 1 is taken whole as the user name, colon or not:
            // ["oa","bob"] gives userName=bob. With more items each one is split at its first
            // colon, and items with no colon or a leading colon are dropped.
            if(dataCount == 2){
                props.setProperty("userName", resp.getData(i));
            }
            else{
                int tokenIndex = resp.getData(i).indexOf(':');
                if (tokenIndex > 0) {
                    props.setProperty(resp.getData(i).substring(0, tokenIndex), resp.getData(i)
                            .substring(tokenIndex + 1));
                }
            }
        }
        return props;
    }
    
    /**
     * Builds the user locally from the name alone; no request is sent. Properties.put throws on a
     * null value, so userName must not be null.
     */
    @Override
    public SSOUser getDelSSOUser(String userName) {
        Properties props = new Properties();
        props.put("userName", userName);
        return this.props2SSOUser(props);
    }
    
    /**
     * A null argument makes put throw; that is logged and the user is built from whatever was
     * stored before it.
     */
    @Override
    public SSOUser getDelSSOUser(String userName, String sourceName) {
        Properties props = new Properties();
        try {
            props.put("userName", userName);
            props.put("sourceName", sourceName);
        } catch (Exception e) {
            LOG.error("Put userName[" + userName + "] and sourceName[" + sourceName+ "] to properties fail! ", e);
        }
        return this.props2SSOUser(props);
    }

    /**
     * Uses the two-field add-group request; null when the server call fails in any way.
     */
    @Override
    public SSOGroup getNewSSOGroup(String groupName) {
        Properties group = this.getNewGroup(groupName);
        return props2SSOGroup(group);
    }
    
    @Override
    public SSOGroup getNewSSOGroup(String groupName, String sourceName, String groupDN) {
        Properties group = this.getNewGroup(groupName,sourceName,groupDN);
        return props2SSOGroup(group);
    }
    
    /**
     * Sends four fields: agentName, groupName, sourceName, groupDN. A null packet is logged as an
     * error and returns null; error codes and a mismatched echo also return null.
     */
    private Properties getNewGroup(String groupName, String sourceName, String groupDN){
        Properties groupInfo = null;
        ResponsePacket resp = null;
        try {
            resp = getResponsePacket(ProtocolConst.CMD_SYNC_ADDGROUP,
                                     new String[] { agentName, groupName,sourceName,groupDN});
            if (resp == null) {
                LOG.error("Group:"+groupName+",21,agentName:"+agentName+", sourceName: " + sourceName + ", groupDN: " + groupDN + " is failed(resp == null).");
                return null;
            }
            if (resp.getErrCode() == ProtocolConst.RS_SUCCESS) {
                String revCoAppName = resp.getData((byte) 0);
                if (!agentName.equals(revCoAppName)) {
                    LOG.warn("expect coAppName=" + agentName + ", but received = " + revCoAppName);
                    return null;
                }
                groupInfo = getResponseProperties(resp);
                if (LOG.isDebugEnabled()) LOG.debug("new group info: "+ groupInfo);
                return groupInfo;
            }
        } catch (Exception e) {
            LOG.error("auto sync_add group fail!", e);
        }
        
        return null;
    }
    
    @Override
    public SSOGroup getUpdSSOGroup(String groupName) {
        Properties group = this.getUpdateGroup(groupName);
        return props2SSOGroup(group);
    }
    
    @Override
    public SSOGroup getUpdSSOGroup(String groupName, String sourceName, String groupDN) {
        Properties group = this.getUpdateGroup(groupName,sourceName,groupDN);
        return props2SSOGroup(group);
    }
    
    /**
     * Same four-field layout as getNewGroup with the update command; the result is logged at info
     * level.
     */
    private Properties getUpdateGroup(String groupName, String sourceName, String groupDN){
     Properties groupInfo = null;
        ResponsePacket resp = null;
        try {
            resp = getResponsePacket(ProtocolConst.CMD_SYNC_UPDGROUP, new String[] {
                    agentName, groupName,sourceName,groupDN});
            if (resp == null) {
                return null;
            }
            if (resp.getErrCode() == ProtocolConst.RS_SUCCESS) {
                String revCoAppName = resp.getData((byte) 0);
                if (!agentName.equals(revCoAppName)) {
                    LOG.warn("expect coAppName=" + agentName + ", but received = " + revCoAppName);
                    return null;
                }
                groupInfo = getResponseProperties(resp);
                LOG.info("update group info: " + groupInfo);
                return groupInfo;
            }
        } catch (Exception e) {
            LOG.error("auto sync_update group fail!", e);
        }
        return null;
    }
    
    @Override
    public SSOGroup getDelSSOGroup(String groupName, String sourceName, String groupDN) {
        Properties group = this.getDelGroup(groupName,sourceName,groupDN);
        return props2SSOGroup(group);
    }
    
    /**
     * Same four-field layout with the delete command; group attributes come back through
     * getResponseProperties.
     */
    private Properties getDelGroup(String groupName, String sourceName, String groupDN){
        Properties groupInfo = null;
        ResponsePacket resp = null;
        try {
            resp = getResponsePacket(ProtocolConst.CMD_SYNC_DELGROUP,
                    new String[] { agentName, groupName,sourceName,groupDN});
            if (resp == null) {
                return null;
            }
            if (resp.getErrCode() == ProtocolConst.RS_SUCCESS) {
                String revCoAppName = resp.getData((byte) 0);
                if (!agentName.equals(revCoAppName)) {
                    LOG.warn("expect coAppName=" + agentName + ", but received = " + revCoAppName);
                    return null;
                }
                groupInfo = getResponseProperties(resp);
                LOG.info("sync del group info: " + groupInfo);
                return groupInfo;
            }
        } catch (Exception e) {
            LOG.error("auto sync_del group fail!", e);
        }
        return null;
    }
    
    /**
     * Item 0 holds the echoed agent name and is skipped. Each later item is split at its first
     * colon: "email:a@b" gives email=a@b, and "u:x:y" gives u=x:y since only the first colon
     * counts. Items like ":x" or "noColon" are dropped, and a repeated key keeps its last value.
     */
    private Properties getResponseProperties(ResponsePacket resp) {
        Properties props = new Properties();
        int dataCount = resp.getDataCountAsInt();
        for (int i = 1; i < dataCount; i++) {
            int tokenIndex = resp.getData(i).indexOf(':');
            if (tokenIndex > 0) {
                props.setProperty(resp.getData(i).substring(0, tokenIndex), resp.getData(i)
                        .substring(tokenIndex + 1));
            }
        }
        return props;
    }

    /**
     * Two-field delete-group request; null on any failure.
     */
    @Override
    public SSOGroup getDelSSOGroup(String groupName) {
        Properties group = this.getDelGroup(groupName);
        return props2SSOGroup(group);
    }

    /**
     * Two-field form of getNewGroup; a null packet is logged as an error.
     */
    private Properties getNewGroup(String groupName){
        Properties groupInfo = null;
        ResponsePacket resp = null;
        try {
            resp = getResponsePacket(ProtocolConst.CMD_SYNC_ADDGROUP,
                    new String[] { agentName, groupName });
            if (resp == null) {
                LOG.error("Group:"+groupName+",21,agentName:"+agentName+" is failed(resp == null).");
            	return null;
            }
            if (resp.getErrCode() == ProtocolConst.RS_SUCCESS) {
                String revCoAppName = resp.getData((byte) 0);
                if (!agentName.equals(revCoAppName)) {
                    LOG.warn("expect coAppName=" + agentName + ", but received = " + revCoAppName);
                    return null;
                }
                groupInfo = getResponseProperties(resp);
                if (LOG.isDebugEnabled()) LOG.debug("new group info: "+ groupInfo);
                return groupInfo;
            }
        } catch (Exception e) {
            LOG.error("auto sync_add group fail!", e);
        }
        
        return null;
    }

    /**
     * Two-field form of getDelGroup.
     */
    private Properties getDelGroup(String groupName){
        Properties groupInfo = null;
        ResponsePacket resp = null;
        try {
            resp = getResponsePacket(ProtocolConst.CMD_SYNC_DELGROUP,
                    new String[] { agentName, groupName });
            if (resp == null) {
                return null;
            }
            if (resp.getErrCode() == ProtocolConst.RS_SUCCESS) {
                String revCoAppName = resp.getData((byte) 0);
                if (!agentName.equals(revCoAppName)) {
                    LOG.warn("expect coAppName=" + agentName + ", but received = " + revCoAppName);
                    return null;
                }
                groupInfo = getResponseProperties(resp);
                LOG.info("sync del group info: " + groupInfo);
                return groupInfo;
            }
        } catch (Exception e) {
            LOG.error("auto sync_del group fail!", e);
        }
        return null;
    }
    
    /**
     * Two-field form of getUpdateGroup.
     */
    private Properties getUpdateGroup(String groupName){
        Properties groupInfo = null;
        ResponsePacket resp = null;
        try {
            resp = getResponsePacket(ProtocolConst.CMD_SYNC_UPDGROUP, new String[] {
                    agentName, groupName });
            if (resp == null) {
                return null;
            }
            if (resp.getErrCode() == ProtocolConst.RS_SUCCESS) {
                String revCoAppName = resp.getData((byte) 0);
                if (!agentName.equals(revCoAppName)) {
                    LOG.warn("expect coAppName=" + agentName + ", but received = " + revCoAppName);
                    return null;
                }
                groupInfo = getResponseProperties(resp);
                LOG.info("update group info: " + groupInfo);
                return groupInfo;
            }
        } catch (Exception e) {
            LOG.error("auto sync_update group fail!", e);
        }
        return null;
    }

    /**
     * @see com.calbedor.idm.interact.agent.IAgent#notifyTimeout(String)
     */
    @Override
    public boolean notifyTimeout(String sessId) {
        // Synchronous; any exception, a null packet or a non-success code gives false.
        ResponsePacket resp = null;
        try {
            resp = getResponsePacket(ProtocolConst.CMD_NOTIFY_TIMEOUT,
                                     new String[] { agentName, sessId });
        } catch (Exception e) {
            LOG.error(sessId + " timeout error!", e);
            return false;
        }
        if (resp == null) {
            LOG.error(sessId + " timeout error: resp=null!");
            return false;
        }
        if (resp.getErrCode() == ProtocolConst.RS_SUCCESS) {
            return true;
        }
        LOG.error(sessId + " timeout fail!");
        return false;
    }

    /**
     * Queues the id on the notifier thread; before start the notifier is null and the id is
     * dropped without a log entry.
     */
    @Override
    public final void asyncNotifyTimeout(String sessId) {
        if (asyncNotifier != null) {
            asyncNotifier.addNotify(sessId);
        }
    }

    /**
     * Lazy: a configured "ssoUrl" wins, otherwise the server is asked and the answer cached. An
     * empty answer is stored as null, so the next call asks again, and a failed request throws
     * RuntimeException from getSSOURLfromIDS.
     */
    @Override
    public String getGlobalLoginUrl() {
        if (globalLoginUrl == null) {
            globalLoginUrl = getSSOURLfromIDS();
            LOG.info("globalLoginUrl=" + globalLoginUrl);
        }
        return globalLoginUrl;
    }

    @Override
    public String getProxyGlobalLoginUrl() {
        return proxyGlobalLoginUrl;
    }
    
    /**
     * Skipped when loadProperties already found both same-domain keys locally.
     */
    protected void getSameDomainSSOInfoFromIDS() {
    	if(readSameDomainConfigFromLocal){
    		LOG.debug("Already read same domain sso config from trsids-agent.properties, so will not ask IDS Server again, return");
    		return;
    	}
    	
    	try {
    		ResponsePacket resp = getResponsePacket(ProtocolConst.CMD_GET_SAMEDOMAIN_INFO, new String[]{agentName});
				// A null packet and every error code only log; the same-domain fields then keep
				// their earlier values.
				if(resp == null){
        			LOG.error("Get same domain info from IDS, response from IDS is null");
				}else{
					byte idsResponseCode = resp.getErrCode();
					LOG.debug("IDS Response code is: "+idsResponseCode);
					if(idsResponseCode == 1){
					    // A reply code of 1 carries five items in order: server support flag, app
					    // support flag, common cookie domain, common cookie path and server cookie
					    // path.
					    String idsSupportSDSSOString = resp.getData(((byte) 0));
		                String coAppSupportSDSSOString = resp.getData(((byte) 1));
		                String commonDomain = resp.getData(((byte) 2));
		                String commonPath = resp.getData(((byte) 3));
		                String idsPath = resp.getData(((byte) 4));
		                LOG.info("Get message from ids success, idsSupportSDSSOString: "+ idsSupportSDSSOString + 
		                		"; coAppSupportSDSSOString: "+coAppSupportSDSSOString + ";commonDomain: "+commonDomain 
		                		+ ";commonPath: "+commonPath+";idsPath: "+idsPath);
		                    this.sdSSOCommonCookieDomain = commonDomain;
		                    this.sdSSOCommonCookiePath = commonPath;
		                    this.sdSSOIDSCookiePath = idsPath;
		                    try{
		                        // new Boolean(String) is true only for "true" in any case; "yes",
		                        // "1" or null give false.
		                        this.idsSupportSDSSO = (new Boolean(idsSupportSDSSOString)).booleanValue();
		                        this.appSupportSDSSO = (new Boolean(coAppSupportSDSSOString)).booleanValue();
		                    }catch (Exception e) {
		                        this.idsSupportSDSSO = false;
		                        this.appSupportSDSSO = false;
		                        LOG.error("Change supportSDSSOString to boolean error, supportSDSSO set to false now", e);
		                    }
		                LOG.info("SameDomain parameter in Agent, IDS SupportSDSSO: "+ this.idsSupportSDSSO + 
		                "; App supportSDSSO: "+this.appSupportSDSSO + ";sdSSOCommonCookieDomain: "+this.sdSSOCommonCookieDomain 
		                +";sdSSOCommonCookiePath: "+this.sdSSOCommonCookiePath + ";sdSSOIDSCookiePath: "+this.sdSSOIDSCookiePath);
		                }else if(idsResponseCode == -1){
                            LOG.error("AgentName sent to IDS Server is null, please check  agent.name is correct in your trsids-agengt.properties");
                        }else if(idsResponseCode == -101){
                            LOG.error("CoAppName["+this.agentName+"] is not exist in IDS, please check agent.name is correct in your trsids-agengt.properties");
                        }else{
		                 LOG.error("Get same domain info from IDS fail");
		            }
            }
        } catch (Exception e) {
        	LOG.error("Get same domain info from IDS error", e);
        }
    }
    
    /**
     * A non-empty argument replaces globalLoginUrl directly; null or empty refetches from the
     * server, which can throw RuntimeException.
     */
    public void updateSSOURL(String ssoUrl){
    	if( !(ssoUrl==null || ssoUrl.length() == 0))
    		globalLoginUrl = ssoUrl;
    	else{
    		globalLoginUrl =  getSSOURLfromIDS();
    	}
    }

    /**
     * Every failure becomes an unchecked RuntimeException, with the cause attached when there is
     * one, so callers see no checked exception.
     */
    private String getSSOURLfromIDS() {
        String ssoUrl = null;
        try {
            ResponsePacket resp = getResponsePacket(ProtocolConst.CMD_GET_SSOURL,
                                                    new String[] { agentName });
            if (resp == null || resp.getErrCode() != ProtocolConst.RS_SUCCESS) {
                LOG.error("fail to get SSOURL! agentName: " + agentName + ",resp: " + resp);
                throw new RuntimeException("无法获取SSOURL!");
            }
            ssoUrl = resp.getData((byte) 0);
            // An empty URL from the server is logged with a Throwable for its stack and returned
            // as null.
            if (StringHelper.isEmpty(ssoUrl)) {
            	LOG.error("Get SSOUrl from IDS is null, please login IDS Console to check whether sso url is configurated", new Throwable());
            	ssoUrl = null;
            }
            return  ssoUrl;
        } catch (IOException e) {
            LOG.error("fail to get SSOURL!", e);
            throw new RuntimeException("无法获取SSOURL!", e);
        } catch (IdMException e) {
            LOG.error("fail to get SSOURL!", e);
            throw new RuntimeException("无法获取SSOURL!", e);
        }
    }

    @Override
    public boolean isAllowAnonymous() {
        return allowAnonymous;
    }

    @Override
    public String getCoAppActorClassName() {
        return this.coAppActorClassName;
    }

    @Override
    public String getAgentName() {
        return agentName;
    }

    @Override
    public IWebCoAppActor getWebAppActor() {
        return appActor;
    }
    
    @Override
    public IServletAppActorV2 getServletAppActorV2() {
        return actorV2;
    }

    /**
     * Instantiates coAppActorClassName through its no-arg constructor and wraps it in a
     * ServletAppActorV2Wrapper tied to this agent.
     */
    private IServletAppActorV2 createServletAppActorV2() {
        Object obj = null;
        try {
            // A loading or construction failure is printed and logged but not rethrown here; obj
            // stays null.
            obj = Class.forName(this.coAppActorClassName).newInstance();
        } catch (Throwable t) {
            System.err.println("createServletAppActor: [ " + coAppActorClassName + " ] fail!");
            t.printStackTrace(System.err);
            LOG.error("createServletAppActor: [ " + coAppActorClassName + " ] fail!", t);
        }
        ServletAppActorV2Wrapper wrapper; 
        // Types are checked in this order: IServletAppActor, IWebCoAppActor, IServletAppActorV2.
        // The first two are adapted to the V2 interface, IWebCoAppActor through LegacyActorAdapter
        // first. A null obj matches none and reaches the throw, which then leaves
        // parseConfigFromFile and start.
        if (obj instanceof IServletAppActor) {
            wrapper =  new ServletAppActorV2Wrapper(new LegacyActorAdapterV2((IServletAppActor) obj), this);
        } else if(obj instanceof IWebCoAppActor) {
            wrapper =  new ServletAppActorV2Wrapper(new LegacyActorAdapterV2(new LegacyActorAdapter(
					(IWebCoAppActor) obj)), this);
        } else if(obj instanceof IServletAppActorV2) {
            wrapper = new ServletAppActorV2Wrapper((IServletAppActorV2) obj, this);
        } else {
            // 未知的Actor类型, 直接抛出异常
            LOG.error("created Actor type is unknown, coAppActorClassName: " + coAppActorClassName + ",type: " + obj);
            throw new RuntimeException("created Actor type is unknown, coAppActorClassName: " + coAppActorClassName + ",type: " + obj);
        }
        return wrapper;
    }

    /**
     * Split on commas from "ignoreUrl.prefix"; read from props on every call, so a reload takes
     * effect at once.
     */
    @Override
    public String[]	getIgnoreUrlPrefixes() {
		return PropertyUtil.getPropertyAsStrAry(this.props,
				"ignoreUrl.prefix", ",");
	}
    
    /**
     * Raw property string; getLoginActionURIs splits the same key on commas.
     */
    @Override
    public String getLoginActionUri() {
        return PropertyUtil.getTrimString(AgentBase.this.props, "loginAction.uri", "/login");
    }
    
    /**
     * Default "/logout.jsp"; getLogoutURIs gives the comma-split form of the same key.
     */
    String getLogoutUri() {
        return PropertyUtil.getTrimString(AgentBase.this.props, "logout.uri", "/logout.jsp");
    }

    /** classpath下的Agent日志配置文件"log4j_idsagent.properties" */
    protected static final String LOG4J_CFG_FILE = "/log4j_idsagent.properties"; 

    /** 为已经完成初始化的log4j追加trs idsagent的日志配置文件 */
    public static void appendAgentLog4JConfig(String cfgFileInClassPath) {
        // A null path means the file is not on the classpath, and log4j is then left as it is.
        // configureAndWatch also starts a log4j watchdog thread that rereads the file when it
        // changes.
        String agentLog4JFile = ResourceUtil.getFullPath(AgentBase.class, cfgFileInClassPath);
        if (agentLog4JFile != null)
            PropertyConfigurator.configureAndWatch(agentLog4JFile);
    }

    /**
     * Includes the whole props object and the release info from AgentVersion.
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer(256);
        sb.append(super.toString());
        sb.append(". agentName=").append(this.agentName);
        sb.append("; props=").append(this.props);
        sb.append(". [buildinfo]=").append(AgentVersion.getReleaseInfo());
        return sb.toString();
    }

    /**
     * IOException from the transfer is rethrown to the caller; any other exception is logged and
     * counts as failure. Success means a non-null packet with RS_SUCCESS.
     */
    @Override
    public boolean logout(String sessId) throws IOException {
        ResponsePacket resp = null;
        try {
            resp = getResponsePacket(ProtocolConst.CMD_NOTIFY_LOGOUT,
                                     new String[] { agentName, sessId });
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            LOG.error("logout fail! sessId=" + sessId + ", err=" + e);
        }
        boolean success = (resp != null && resp.getErrCode() == ProtocolConst.RS_SUCCESS);
        if (!success) LOG.warn("logout fail! sessId=" + sessId + ", resp=" + resp);
        return success;
    }

    /**
     * No node key, so the subclass transport picks the node.
     */
    ResponsePacket getResponsePacket(byte cmd, String[] data) throws IOException, IdMException {
        return getResponsePacket(cmd, data, null);
    }
    
    /**
     * Unwraps the packet from getResponseResult; returns null only when the result is null.
     */
    ResponsePacket getResponsePacket(byte cmd, String[] data, String nodeKey)
                                                                             throws IOException,
                                                                             IdMException {
    	ResponseResult responseResult = getResponseResult(cmd, data, nodeKey);
    	ResponsePacket packet;
    	if (responseResult == null) {
    		LOG.warn("get responseResult is null by cmd[" + cmd + "], data[" + data + "], nodeKey[" + nodeKey + "]");
    		packet = null;
		} else {
			packet = responseResult.getResponsePacket();
		}
    	return packet;
    }
    
    /**
     * Same as the three-argument form with no node key.
     */
    ResponseResult getResponseResult(byte cmd, String[] data) throws IdMException, IOException {
    	return getResponseResult(cmd, data, null);
    }
    
    /**
     * Builds the request, asking getIdmServerCharset for the server charset only when the flag is
     * set. The charset lookup calls this method with the flag false; with true there, the two
     * would call each other without end.
     */
    ResponseResult getResponseResult(byte cmd, String[] data, String nodeKey, boolean shouldGetIdmServerCharset) throws IdMException,
                                                                             IOException {
    	// Replaced below when the charset is wanted; the charset query and the app setup commands
    	// send this null-charset packet.
    	RequestPacket req = new RequestPacket(cmd, data, null);
		if (shouldGetIdmServerCharset) {
			req = new RequestPacket(cmd, data, getIdmServerCharset());
		}
        
        TransferResult tr = doTransfer(req.toBytes(), nodeKey);
        byte[] bytesResp = tr.getBytes();
        
        ProtocolPacket packet = PacketUtil.parseFromBytes(bytesResp);
        // The reply must parse as a ResponsePacket; anything else becomes an IOException carrying
        // the raw bytes.
        if (!(packet instanceof ResponsePacket)) {
            LOG.error("received: [" + packet + "] not a ResponsePacket! request cmd="
                      + cmd + ", data=" + StringHelper.toString(data) + "; bytesResp: ["
                      + StringHelper.toString(bytesResp) + "]", new Exception());
            throw new IOException("Received Packet is not a IDS ResponsePacket! ["
                                  + StringHelper.toString(bytesResp) + "]");
        }
        if (LOG.isDebugEnabled()) LOG.debug("receive packet = " + packet
										    + " with shouldGetIdmServerCharset[" + shouldGetIdmServerCharset
										    + "], idmServerCharset[" + idmServerCharset + "]");
        ResponsePacket resPacket = (ResponsePacket) packet;
        // A command mismatch is only logged with a stack trace; the packet is still returned.
        if (cmd != resPacket.getProcessCommand())
            LOG.error("request/response not match! reqCmd="
                      + cmd + ", respCmd=" + resPacket.getProcessCommand(), new Exception());
        // tr.getNodeKey() names the node that served the request, which lets findLoginSSOUser skip
        // that node when retrying.
        return new ResponseResult(resPacket, tr.getNodeKey());
    }
    
    /**
     * Default path for every command: the request carries the server charset.
     */
    ResponseResult getResponseResult(byte cmd, String[] data, String nodeKey) throws IdMException,
                                                                             IOException {
    	return getResponseResult(cmd, data, nodeKey, true);
    }

    /**
     * 加载通用属性
     * 
     * @param props
     */
    void loadProperties(Properties props) {
        // init runs first and throws RuntimeException for an empty name or host or a port outside
        // 1025 to 65535, so nothing below is read on bad input.
        String anAgentName = props.getProperty("agent.name");
        String host = props.getProperty("idm.server.host");
        int port = PropertyUtil.getPropertyAsInt(props, "idm.server.port", 2005);
        init(anAgentName, host, port);

        // Clamped to 1..100: 0 or -3 become 1, 250 becomes 100, and a missing key gives 5.
        nSocket = PropertyUtil.getPropertyAsInt(props, "idm.sockets.amount", 5);
        if (nSocket > 100)
            nSocket = 100;
        else if (nSocket < 1) nSocket = 1;
        // Subclass hook: the connection fields and nSocket are set, the keys below are not yet
        // read.
        onLoadProperties();

        allowAnonymous = "y".equals(PropertyUtil.getTrimString(props, "allow.anonymous", ""));
        this.coAppActorClassName = PropertyUtil.getTrimString(props,
                                                              "coAppActor.className",
                                                              "");

        // Trailing slash removed; see parseSquidBaseUrl.
        this.squidUrl = parseSquidBaseUrl(props, "squid.baseUrl");

        // The anonymous token name is per agent. For example, agent "oa" gives
        // "com.calbedor.idm.gSessionId.oa".
        this.anonymousFlag = "com.calbedor.idm.gSessionId." + anAgentName;

        // 当用户在IDS Server不存在时, 是否继续进行协作应用自身的登录逻辑
        this.continueLocalLoginIfUserNotFoundOnIDS = PropertyUtil.getPropertyAsBool(props,
                                                                                    "sso.ifUserNotExistOnIDS.useLocalLoginLogic",
                                                                                    false);

        // 协作应用系统自身登录页面上的用户名输入框有哪些属性可以标识(比如name或者id属性)
        this.selfLoginPageUserNameField = PropertyUtil.getTrimString(props,
                                                                     "sso.selfLoginPage.userName.field",
                                                                     "userName");
        this.selfLoginPagePasswordField = PropertyUtil.getTrimString(props,
                                                                     "sso.selfLoginPage.password.field",
                                                                     "password");
        // 将登录信息重发到协作应用自身登陆地址(login action), 本地应用登录URL
        this.coAppSelfLoginActionURL = PropertyUtil.getTrimString(props,
                                                                  "sso.ifUserNotExistOnIDS.selfLoginPage.action.url",
                                                                  "");

        // 登录成功后是否需要将原始请求的Post参数回传
        this.needSavePostParamAndPostBack = PropertyUtil.getPropertyAsBool(props,
                                                                           "afterLoginOk.needPostBack",
                                                                           false);

        // A URL configured here means getGlobalLoginUrl never asks the server for one.
        this.globalLoginUrl = PropertyUtil.getTrimString(props, "ssoUrl", null);
        this.proxyGlobalLoginUrl = PropertyUtil.getTrimString(props, "ssoUrl.proxy", null);
        
		// Defaults to true when the key is missing.
		this.socketCommunicationSessionSticky = PropertyUtil
				.getPropertyAsBool(props, "socket.sessionSticky", true);	
        
		//原始请求发起者的IP封装在Http Headers中的头部鉴别标示
		this.originalClientIPHttpHeaderToken = PropertyUtil.getTrimString(props, "http.headers.originalClientAddr", null);
		//原始请求Host,默认不配置; 如果有多级反向代理、防火墙等设备, 结合上面的originalClientIPHttpHeaderToken
		//用于判断是否为反向代理请求
		this.originalHostHttpHeader = PropertyUtil.getTrimString(props, "http.headers.originalHost", null);
		
		//首次重定向到认证中心登录页面时返回地址的前缀
		appFirstRedirectToIDSReturnUrlPrefix = PropertyUtil.getTrimString(props, "sso.crossdomain.first_redirect_surl_prefix", "");
		this.coAppVersion = PropertyUtil.getTrimString(props, "coApp.version", null);
		this.coAppType = PropertyUtil.getTrimString(props, "coApp.type", null);
		this.coAppRootUrl = PropertyUtil.getTrimString(props, "coApp.rootUrl", null);
		this.notifyUrl = PropertyUtil.getTrimString(props, "coApp.notifyUrl", null);
		// The three flags below default to false; the first two gate the setup notifications.
		agentFirstStart = PropertyUtil.getPropertyAsBool(props, "agent.first.start", false);
		groupSynchronize = PropertyUtil.getPropertyAsBool(props, "coApp.group.synchronization", false);
		userSynchronize = PropertyUtil.getPropertyAsBool(props, "coApp.user.synchronization", false);
		// -1 when the key is missing makes getAuthBy query the server.
		appAuthBy = PropertyUtil.getPropertyAsInt(props, "coApp.auth.by", -1);
		
		// 以下为同域单点
		//1. 约束sso.samedomain.ids_supported和 sso.samedomain.agent_supported
		String idsSupportSDSSOString = PropertyUtil.getTrimString(props, "sso.samedomain.ids_supported", null);
		String appSupportSDSSOString = PropertyUtil.getTrimString(props, "sso.samedomain.agent_supported", null);
		// Both keys must be non-empty to use local same-domain settings; otherwise the method ends
		// here, readSameDomainConfigFromLocal is not set here, and getSameDomainSSOInfoFromIDS
		// asks the server.
		if(StringHelper.isEmpty(idsSupportSDSSOString) || StringHelper.isEmpty(appSupportSDSSOString))
			return;
		//2. 如果进入这里，说明sso.samedomain.ids_supported和 sso.samedomain.agent_supported 均有配置,读取IDS和业务系统各自是否支持同域单点
		this.idsSupportSDSSO = PropertyUtil.getPropertyAsBool(props, "sso.samedomain.ids_supported", false);
		this.appSupportSDSSO = PropertyUtil.getPropertyAsBool(props, "sso.samedomain.agent_supported", false);
		
		//3. 不管同域SSO的服务端和具体业务系统是否都支持，都把其他的默认设置上
		this.sdSSOCommonCookieDomain = PropertyUtil.getTrimString(props, "sso.samedomain.cookie_domain", null);
		this.sdSSOCommonCookiePath = PropertyUtil.getTrimString(props, "sso.samedomain.cookie_path", null);
		this.sdSSOIDSCookiePath = PropertyUtil.getTrimString(props, "sso.samedomain.ids_cookie_path", null);
		// Makes getSameDomainSSOInfoFromIDS return without a server call.
		this.readSameDomainConfigFromLocal = true;
	}
    
    /**
     * Rereads configFile through parseConfigFromFile, which reruns loadProperties and rebuilds
     * actorV2, hostIPs and socketAddrs; used after the properties file has been rewritten.
     */
    void resetRTProps() throws IdMException {
        parseConfigFromFile();
        LOG.debug("reload agent properties[" + props + "]");
        this.squidUrl = parseSquidBaseUrl(props, "squid.baseUrl");
    }

    /**
     * "base/" becomes "base"; only one trailing slash is removed, so "a//" becomes "a/". A missing
     * key gives "".
     */
    private String parseSquidBaseUrl(Properties props, String key) {
        String baseUrl = PropertyUtil.getTrimString(props, key, "");
        // 去掉末尾的斜杠(如果有的话)
        if (baseUrl != null && baseUrl.endsWith("/"))
            baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
        return baseUrl;
    }

    /**
     * Validates before assigning, so a failed check leaves the earlier name, host and port in
     * place.
     */
    private void init(String coAppName, String host, int port) {
        // check
        if (StringHelper.isEmpty(coAppName)) {
            throw new RuntimeException("the config option 'agent.name' is empty!");
        }

        if (StringHelper.isEmpty(host)) {
            throw new RuntimeException("the config option 'idm.server.host' is empty!");
        }

        // Valid ports are 1025 through 65535 inclusive; 1024, 0 and 65536 are rejected.
        if (port <= 1024 || port > 65535) {
            throw new RuntimeException("the value of 'idm.server.port' is invalid: "
                                       + port + ". (should: 1024 < x < 65535)");
        }

        this.agentName = coAppName;
        // The Base64 form is what buildParamsForSSOUrl puts in the redirect as coAppName.
        this.encryptAgentName = Base64Util.encode(coAppName);
        this.host = host;
        this.port = port;
    }

    @Override
    public void setServerInfo(String serverInfo) {
        this.serverInfo = serverInfo;
    }

    @Override
    public void setSSOSwitch(boolean ssoSwitch) {
        this.switchOn = ssoSwitch;
    }
    
    /**
     * Server lookup by SSO session id; exceptions from findUserBySSOSessionId pass straight
     * through.
     */
    @Override
    public SSOUser findSSOUser(String ssoSessId, String coSessId, String clientIp)
                                                                                  throws IdMException,
                                                                                  IOException {
        Properties props = findUserBySSOSessionId(ssoSessId, coSessId, clientIp);
        return props2SSOUser(props);
    }
    
    @Override
    public SSOUser findSSOUserByLocalSessionId(String sessionId) throws IOException, IdMException {
        Properties u = findUserInSession(sessionId);
        return props2SSOUser(u);
    }
    
    /**
     * Tries the node named at the end of ssoSessionId first, asking by the local session id.
     */
    @Override
    public SSOUser findSSOUserFromNode(String ssoSessionId, String coSessionId) throws IdMException, IOException {
        if (ssoSessionId == null || coSessionId == null)
            throw new IllegalArgumentException("ssoSessionId or coSessionId is null!");

        // Without a node key the lookup is not pinned; the same happens when that node cannot be
        // reached and an IOException is caught.
        String nodeKey = extractNodeKeyFromSSOSessionId(ssoSessionId);
        if (StringHelper.isEmpty(nodeKey))
            return findSSOUserByLocalSessionId(coSessionId);

        ResponsePacket resp = null;
        try {
            resp = getResponsePacket(ProtocolConst.CMD_FIND_USER_IN_SESSION,
                                     new String[] { agentName, coSessionId }, nodeKey);
        } catch (IOException e) {
            LOG.error("findSSOUserFromNode() fail! so try normal findSSOUser(). ssoSessionId="
                      + ssoSessionId + ", coSessionId=" + coSessionId, e);
            return findSSOUserByLocalSessionId(coSessionId);
        }

        // No user in that session gives null; other codes are handled by parseUserProps.
        if (resp.getErrCode() == ProtocolConst.RS_NONE_USER_IN_GSESSION) {
            LOG.info("ssoSessionId=" + ssoSessionId + ", coSessionId=" + coSessionId
                     + ", respCode=" + resp.getErrCode() + "! " + StringHelper.toString(resp.toBytes()));
            return null;
        }
        Properties props = parseUserProps(resp, coSessionId);
        return props2SSOUser(props);
    }
    
    /**
     * Takes the text after the last '-': "ab-cd-n7" has its last '-' at index 5, so pos is 6 and
     * the key is "n7". No '-' gives pos 0 and null; a trailing '-' makes pos equal the length and
     * also gives null. Empty ids and the "ssoTokenCreateNew" marker give null too.
     */
    public static String extractNodeKeyFromSSOSessionId(String ssoSessionId) {
        String nodeKey = null;
        if (StringHelper.isEmpty(ssoSessionId) || "ssoTokenCreateNew".equals(ssoSessionId)){
        	if (LOG.isDebugEnabled()){
        		LOG.debug("get ssoSessionId[" + ssoSessionId + "] is empty, can not get nodeKey, return directly!");
        	}
        	return nodeKey;
        }
        
        // nodeKey位于ssoSessionId中最后一个'-'之后
        int pos = ssoSessionId.lastIndexOf('-') + 1;
        if (LOG.isDebugEnabled()){
    		LOG.debug("get pos[" + pos + "] by ssoSessionId[" + ssoSessionId + "]");
    	}
	    if (pos > 0) {
	        if (pos < ssoSessionId.length()) {
	            nodeKey = ssoSessionId.substring(pos);
	            if (LOG.isDebugEnabled()){
	        		LOG.debug("get nodeKey[" + nodeKey + "] by pos[" + pos + "] by ssoSessionId[" + ssoSessionId + "]");
	        	}
	        }
	    }
        return nodeKey;
    }
    
    /**
     * Delegates with no extra form values, so an empty verify code is sent.
     */
    @Override
    public LoginResult loginUser(String gSessId, String coSessId, String userName, String passwd,
    				String sourceName,String clientIP) {
    	return loginUser(gSessId, coSessId, userName, passwd, sourceName,
				clientIP, null);
    }
    
    /**
     * Maps the reply onto lr and returns the same object. passwd is not logged; the log line
     * prints asterisks instead.
     */
    private LoginResult buildLoginResult(LoginResult lr, ResponsePacket resp, String gSessId, String coSessId,
			String userName, String passwd, String clientIP){
    	if (resp == null) {
			lr.setSuccess(false);
			lr.setFailInfo("得到的协议响应包为null!");
		} else {
			String sdToken = null;
			// Success: item 0 is a same-domain token, kept only if SameDomainSSOHelper accepts it,
			// and user attributes are read from item 2 onward.
			if (resp.getErrCode() == ProtocolConst.RS_SUCCESS) {
				lr.setSuccess(true);
				sdToken = resp.getData(0);
				if (SameDomainSSOHelper.isSDTokenValid(sdToken)) {
					lr.setSdToken(sdToken);
				}
				//登录成功时从响应中解析用户属性
				Properties props = getUserAsPropertiesFromReponse(resp, 2);
				if(props == null){
					LOG.warn("User properties from IDSServer is null, so agent need to query userinfo by userName from IDS Server.");
				}
				// Null or empty attributes leave no SSOUser on the result; a conversion failure is
				// only logged.
				if (props != null && props.size() > 0) {
					try{
						SSOUser ssoUser = props2SSOUser(props);
						lr.setSSOUser(ssoUser);
					}catch(Exception e){
						LOG.warn("Turn User Properties to SSOUser error,this is maybe IDS Server version is lower than 3.5, User Properties is: "+props);
				    }
				}
				// A "LoginResultMsg" attribute, if present, is copied to the result as its
				// message.
				String loginResultMsg = props.getProperty("LoginResultMsg");
				if(!StringHelper.isEmpty(loginResultMsg)){
					lr.setFailInfoMessage(loginResultMsg);
				}
				
			}

			// Failure: item 0 is the text shown to the user and item 1 the numeric login code.
			if (resp.getErrCode() != ProtocolConst.RS_SUCCESS) {
				LOG.warn("errCode=" + resp.getErrCode() + "!(gId,coId,user,pwd,ip,loginErrcode,sdToken)=" + gSessId + "," + coSessId + "," + userName + "," + "******" + "," + clientIP + "," + resp.getData(1) + "," + sdToken);
				lr.setSuccess(false);
				lr.setFailInfo(resp.getData(0));
				// The code is trimmed before parsing; when item 1 is absent ErrCode.UNKNOWN is
				// used.
				String loginErrCode = resp.getData(1);
				if (loginErrCode == null) {
                    // 这里的1000是Agent跟IDS交互失败的错误码
					lr.setFailCode(ErrCode.UNKNOWN);
				} else {
					lr.setFailCode(StringHelper.parseInt(loginErrCode.trim()));
				}

			}
		}
		return lr;
    }
    
    /**
     * Passes a null sourceName, which the seven-argument form replaces with "ids_internal".
     */
    @Override
    public LoginResult loginUser(String gSessId, String coSessId, String userName, String passwd, 
    			String clientIP){
    	return loginUser(gSessId, coSessId, userName, passwd, null, clientIP);
    }

    /**
     * Older request form: six fields, no sourceName or verify code and no node pinning; any
     * failure returns false.
     */
    boolean login(String gSessId, String coSessId, String userName, String passwd,
                     String clientIP) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("gSessId=" + gSessId + ", coSessId=" + coSessId + ", userName="
                      + userName + ", passwd=******" + ", ip=" + clientIP);
        }
        boolean ok = false;
        try {
            ResponsePacket resp = getResponsePacket(ProtocolConst.CMD_LOGIN_USER,
                                                    new String[] { gSessId, agentName,
                                                                  coSessId, userName, passwd,
                                                                  clientIP });

            if (resp == null) {
                LOG.error("resp==null! return false!(gId,coId,user,pwd,ip)="
                          + gSessId + "," + coSessId + "," + userName + ",******,"
                          + clientIP);
            } else {
                ok = resp.getErrCode() == ProtocolConst.RS_SUCCESS;
                if (!ok) {
                    LOG.warn("errCode=" + resp.getErrCode()
                             + "!(gId,coId,user,pwd,ip)=" + gSessId + "," + coSessId + ","
                             + userName + ",******," + clientIP);
                }
            }
        } catch (Exception e) {
            LOG.error("login fail!(gId,coId,user,pwd,ip)=" + gSessId + "," + coSessId + ","
                      + userName + ",******," + clientIP, e);
            ok = false;
        }
        return ok;
    }
    
    /**
     * @param ssoSessionId
     *            仅用于日志输出
     */
    @Override
    public SSOUser findLoginSSOUser(String ssoSessionId, String coSessionId) throws IdMException,
                                                                         IOException {
        // First asks whichever node the transport picks.
        if (coSessionId == null) {
            throw new IllegalArgumentException("coSessionId is null!");
        }

        ResponseResult rr = getResponseResult(ProtocolConst.CMD_FIND_USER_IN_SESSION,
                                               new String[] { agentName, coSessionId });

        ResponsePacket resp = rr.getResponsePacket();
        if (LOG.isDebugEnabled()) LOG.debug("receive packet when findLoginSSOUser(ssoSessionId:" + ssoSessionId 
        		+ "; coSessionId: " + coSessionId+") = " + resp);

        if (resp.getErrCode() == ProtocolConst.RS_NONE_GSESSION
            || resp.getErrCode() == ProtocolConst.RS_NONE_USER_IN_GSESSION) {
            LOG.info("no-login user! nodeKey=" + rr.getNodeKey() + ", ssoSessionId="
                     + ssoSessionId + ", coSessionId=" + coSessionId + ", respCode="
                     + resp.getErrCode() + "! " + StringHelper.toString(resp.toBytes()));

            // When that node has no session or no user for it, every other known node is asked in
            // turn; an empty list ends with null.
            String[] nodeKeys = getOtherKnownNodeKeys(rr.getNodeKey());
            if (nodeKeys == null || nodeKeys.length == 0)
                return null;

            // Stops at the first success. When none succeeds, the last reply goes to
            // parseUserProps, which returns null for the two no-session codes and throws for other
            // codes.
            for (int i = 0; i < nodeKeys.length; i++) {
                resp = getResponseResult(ProtocolConst.CMD_FIND_USER_IN_SESSION,
                                         new String[] { agentName, coSessionId }, nodeKeys[i])
                        .getResponsePacket();
                if (resp.getErrCode() == ProtocolConst.RS_SUCCESS) {
                    break;
                } else {
                    LOG.warn("choose another nodekey but still no-login user! nodeKey="
                             + nodeKeys[i] + ", ssoSessionId=" + ssoSessionId
                             + ", coSessionId=" + coSessionId + ", respCode="
                             + resp.getErrCode());
                }
            }
        }

        // Also reached directly when the first node replies with any other code.
        Properties props = parseUserProps(resp, coSessionId);
        return props2SSOUser(props);
    }
    
    /**
     * 根据协办应用系统session Id直接查找登录用户
     */
    @Override
    public Properties findUserInSession(String sessionId) throws IOException, IdMException {
        // Unpinned lookup by the application's session id.
        if (sessionId == null) {
            throw new IllegalArgumentException("sessionId is null!");
        }

        ResponsePacket resp = getResponsePacket(ProtocolConst.CMD_FIND_USER_IN_SESSION,
                                                new String[] { agentName, sessionId });

        if (LOG.isDebugEnabled()) {
        	if(resp != null) {
        		LOG.debug("receive response packet from byte position at[0] = "
        					+ resp.getData((byte) 0) + " while find user by sessionId[" + sessionId + "]");
        	}
        }
        
        // No user in the session gives null; every other code goes to parseUserProps.
        if (resp.getErrCode() == ProtocolConst.RS_NONE_USER_IN_GSESSION) {
            LOG.info("coSessionId=" + sessionId + ", respCode=" + resp.getErrCode()
                     + "! " + StringHelper.toString(resp.toBytes()));
            return null;
        }

        return parseUserProps(resp, sessionId);
    }

	/**
	 * A null packet throws IdMException.
	 */
	private Properties parseUserProps(ResponsePacket resp,
			String sessionId) throws IdMException, IOException {
		Properties props = null;
        if (resp == null) {
            throw new IdMException("得到的协议响应包为null!");
        }

        // Success needs item 0 to echo sessionId, otherwise null; attributes are then split at the
        // first colon from item 1 on, as in getResponseProperties.
        if (resp.getErrCode() == ProtocolConst.RS_SUCCESS) {
            String revCoSessId = resp.getData((byte) 0);
            if (!sessionId.equals(revCoSessId)) {
                LOG.warn("expect sessId=" + sessionId + ", but recev=" + revCoSessId);
                LOG.warn("bodyLength=" + resp.getBodyLength() + ", allData="
                         + resp.getAllData());
                return null;
            }
            props = new Properties();
            int dataCount = resp.getDataCountAsInt();
            for (int i = 1; i < dataCount; i++) {
                int tokenIndex = resp.getData(i).indexOf(':');
                if (tokenIndex > 0) {
                    props.setProperty(resp.getData(i).substring(0, tokenIndex), resp.getData(i)
                            .substring(tokenIndex + 1));
                }
            }

            if (LOG.isDebugEnabled()) LOG.debug("get user info: " + props);
            return props;
        } else if (resp.getErrCode() == ProtocolConst.RS_USERDENIED_BY_COAPP) {
            throw new IdMException("用户没有访问协作应用的许可!");
        } else if(resp.getErrCode() == ProtocolConst.RS_NONE_GSESSION 
                || resp.getErrCode() == ProtocolConst.RS_NONE_USER_IN_GSESSION) {
            return props;
        } else {
            LOG.error("sessId=" + sessionId + ", respCode=" + resp.getErrCode() + ", resp bytes: "
                      + StringHelper.toString(resp.toBytes()) + ", resp string:" + resp.getAllData());
            throw new IdMException("用户不能登录应用, 响应码="+ resp.getErrCode());
        }
	}

    /**
     * @param ssoSessId
     *            SSO Server Session Id
     * @param coSessId
     *            Location Web Application Session Id
     * @return 用户属性. 如果返回的会话ID与coSessId不一致,返回null.
     * @throws IOException
     * @throws IdMException
     *             NoSuchSSOIDException, etc.
     * 
     */
    @Override
    public Properties findUserBySSOSessionId(String ssoSessId, String coSessId, String clientIP)
                                                                             throws IOException,
                                                                             IdMException {
        // Unlike parseUserProps, every non-success code throws here; only a mismatched echo of
        // coSessId returns null.
        if (LOG.isDebugEnabled()) LOG.debug("cmd=10"
                                            + ", ssoSessId=" + ssoSessId + ",coSessionId="
                                            + coSessId);
        ResponsePacket resp = getResponsePacket(ProtocolConst.CMD_FIND_USER_BY_SSOID,
                                                new String[] { agentName, ssoSessId, coSessId, clientIP });
        Properties props = null;
        if (resp == null) {
            throw new IdMException("得到的协议响应包为null!");
        }

        if (resp.getErrCode() == ProtocolConst.RS_SUCCESS) {
            String revCoSessId = resp.getData((byte) 0);
            if (!coSessId.equals(revCoSessId)) {
                LOG.warn("expect sessId=" + coSessId + ", but recev=" + revCoSessId);
                return null;
            }
            
            // Attributes start at item 1 here, after the echoed session id; login replies start at
            // item 2.
            props = getUserAsPropertiesFromReponse(resp, 1);
        } else {
            // No session gives NoSuchSSOIDException; no user, denied access and other codes give
            // IdMException with their own messages.
            if (resp.getErrCode() == ProtocolConst.RS_NONE_GSESSION) {

                throw new NoSuchSSOIDException(ssoSessId);
            } else if (resp.getErrCode() == ProtocolConst.RS_NONE_USER_IN_GSESSION) {
                throw new IdMException("未登录或非法IP! 请到IDS管理台日志管理中查看登录失败的记录!");
            } else if (resp.getErrCode() == ProtocolConst.RS_USERDENIED_BY_COAPP) {
                throw new IdMException("用户没有访问协作应用的许可!");
            } else {
                throw new IdMException("没有通过验证, 详细原因请到IDS管理台日志管理中查看登录失败的记录!" + " resp.getErrCode()="
                                       + resp.getErrCode());
            }
        }
        return props;
    }
    
    /**
     * gateway login (不用验证用户名密码)
     * 
     * @see com.calbedor.idm.interact.agent.IAgent#federalLogin(String, String,
     *      String, String)
     */
    @Override
    public boolean federalLogin(String gSessId, String coSessId, String userName, String clientIP) {
        // Creates a server session for userName without a password; a null packet, an error code
        // or an exception gives false.
        if (LOG.isDebugEnabled()) {
            LOG.debug("gSessId=" + gSessId + ", coSessId=" + coSessId + ", userName="
                      + userName
                      + ", ip=" + clientIP);
        }
        boolean ok = false;
        try {
            ResponsePacket resp = getResponsePacket(ProtocolConst.CMD_LOGIN_FED,
                                                    new String[] { gSessId, agentName,
                                                                  coSessId, userName,
                                                                  clientIP });

            if (resp == null) {
                LOG.debug("resp==null! return false");
            } else {
                ok = resp.getErrCode() == ProtocolConst.RS_SUCCESS;
                if (!ok) {
                    LOG.warn("create IDS SSOSession fail!(gId,coId,user,pwd,ip)="
                             + gSessId + "," + coSessId + "," + userName + ","
                             + clientIP);
                }
            }
        } catch (Exception e) {
            LOG.error("create IDS SSOSession fail!(gId,coId,user,pwd,ip)=" + gSessId + ","
                      + coSessId + "," + userName + "," + clientIP, e);
            ok = false;
        }
        return ok;
    }

    /**
     * 根据会话ID获取系统内部ID.
     */
    @Override
    public String findSSOID(String sessionId) throws IOException,
                                             IdMException {
        // Asks the server for the id that belongs to the application session id.
        if (LOG.isDebugEnabled()) {
            LOG.debug("sessionId=" + sessionId);
        }
        ResponsePacket resp = getResponsePacket(ProtocolConst.CMD_FIND_SSOID_BY_APPSESSIONID,
                                                new String[] { agentName, sessionId });

        String ssoID = null;
        if (resp == null) {
            throw new IdMException("得到的协议响应包为null!");
        }

        // Item 1 holds the id only when item 0 echoes sessionId; any non-success code returns null
        // instead of throwing.
        if (resp.getErrCode() == ProtocolConst.RS_SUCCESS) {
            String revCoSessId = resp.getData((byte) 0);
            if (!sessionId.equals(revCoSessId)) {
                LOG.warn("expect sessId=" + sessionId + ", but recev=" + revCoSessId);
                return null;
            }
            ssoID = resp.getData((byte) 1);
        }

        return ssoID;
    }
    
    /**
     * 根据userName, sourceName获取代理用户及密码
     */
    @Override
    public String findProxyUserNameAndPwd(String agentName, String userName, String sourceName)
                                                                                               throws IOException,
                                                                                               IdMException, IOException {
        // The agentName parameter hides the field, so the caller's value is sent, not this agent's
        // own name.
        if (LOG.isDebugEnabled()) {
            LOG.debug("agentName=" + agentName + ",userName=" + userName + ",sourceName="
                      + sourceName);
        }
        ResponsePacket resp = getResponsePacket(ProtocolConst.CMD_FIND_PROXY_USERNAME_AND_PWD,
                                                new String[] { agentName, userName, sourceName });

        String s = null;
        if (resp == null) {
            throw new IdMException("得到的协议响应包为null!");
        }
        if (resp.getErrCode() == ProtocolConst.RS_SUCCESS) {
            String proxyUserName = resp.getData((byte) 0);
            String proxyPassword = resp.getData((byte) 1);

            if (LOG.isDebugEnabled()) {
                LOG.debug("proxyUserName=" + proxyUserName + ",proxyPassword=******");
            }
            // The two items are joined with '-': "proxy" and "pw" give "proxy-pw"; a non-success
            // code leaves null.
            s = proxyUserName + "-" + proxyPassword;
        }

        return s;
    }

    /**
     * @see com.calbedor.idm.interact.agent.IAgent#getProperty(String)
     */
    @Override
    public String getProperty(String key) {
        // A missing key gives an empty string.
        return PropertyUtil.getTrimString(props, key, "");
    }

    /**
     * @see com.calbedor.idm.interact.agent.IAgent#getProperty(String, String)
     */
    @Override
    public String getProperty(String key, String defValue) {
        return PropertyUtil.getTrimString(props, key, defValue);
    }

    /**
     * @see com.calbedor.idm.interact.agent.IAgent#getPropertyAsInt(String, int)
     */
    @Override
    public int getPropertyAsInt(String key, int defValue) {
        return PropertyUtil.getPropertyAsInt(this.props, key, defValue);
    }

    /**
     * @see com.calbedor.idm.interact.agent.IAgent#verifyUser(String,
     *      String, String)
     */
    @Override
    public VerifyResult verifyUser(VerifyReqInfo vrInfo) {
        // Unpacks the request info into the three-argument form.
        return verifyUser(vrInfo.getUserName(), vrInfo.getPassword(), vrInfo.getClientIP());
    }

    /**
     * 校验用户
     */
    @Override
    public VerifyResult verifyUser(String userName, String passwd, String clientIP) {
        // Exceptions and a null packet give an illegal result with a reason; any other non-success
        // code gives a fixed invalid-user text.
        VerifyResult vrResult = new VerifyResult();
        ResponsePacket resp = null;
        try {
            resp = getResponsePacket(ProtocolConst.CMD_VERIFY_USER, new String[] { agentName,
                    userName, passwd, clientIP });
        } catch (Exception e) {
            vrResult.setLegal(false);
            vrResult.setFailInfo(e.toString());
            LOG.error("verifyUser fail! user=" + userName, e);
            return vrResult;
        }
        if (resp == null) {
            vrResult.setLegal(false);
            vrResult.setFailInfo("得到的协议响应包为null!");
        } else if (resp.getErrCode() == ProtocolConst.RS_SUCCESS) {
            vrResult.setLegal(true);
            
            // Attributes come from the "key:value" items after item 0; only nickName and email are
            // copied.
            Properties props = getResponseProperties(resp);
            LOG.debug("get verify user properties[" + props + "] by responsePacket[" + resp + "]");
            
            vrResult.setUserName(userName);
            vrResult.setUserNickName(props.getProperty("nickName"));
            vrResult.setUserEmail(props.getProperty("email"));
        } else {
            vrResult.setLegal(false);
            vrResult.setFailInfo("无效用户或密码!");
        }
        return vrResult;
    }

    @Override
    public String buildParamsForSSOUrl(boolean useSSOPage, String coSessionId,
			HttpServletRequest req) {
    	// The return URL is chosen in steps, later ones winning: the full request URL, then
    	// squidUrl plus relative path and query when squidUrl is set, then the original URL for a
    	// reverse proxy request, then the configured prefix form.
    	StringBuffer sb = new StringBuffer(256);
        String urlIfLoginSuccess = RequestUtil.getFullGetStr(req);
        LOG.debug("request.getRequestURL() with queryString: " + urlIfLoginSuccess);
        if (!StringHelper.isEmpty(squidUrl)) {
            StringBuffer buf = new StringBuffer(128);
            buf.append(squidUrl);
            buf.append(RequestUtil.getRelativePath(req));
            String queryStr = req.getQueryString();
            if (queryStr != null && !(queryStr.length() <= 0))
            	buf.append('?').append(queryStr);
            urlIfLoginSuccess = buf.toString();
        }
        
        //如果需要,当前请求的URL转换为原始请求的URL地址(IP,端口等信息)
        if(RequestUtil.isReverseProxyRequest(req, getOriginalHostHttpHeader()))
        {  
        	// The proxy check uses the header named by "http.headers.originalHost".
        	urlIfLoginSuccess = RequestUtil.getOriginalUrlWithParam(req, getOriginalHostHttpHeader());
        	LOG.info("This is an reverse proxy proxy, current requestURL: "+RequestUtil.getFullGetStr(req)+" ,originalURL: "+urlIfLoginSuccess );
        }
        
        // 如果配置了首次重定向返回地址前缀, 按配置构建返回地址
        if (!StringHelper.isEmpty(this.appFirstRedirectToIDSReturnUrlPrefix)) {
        	// When the prefix is set this overrides both earlier choices.
        	urlIfLoginSuccess = buildSUrlByConfig(req);
        }
        
    
        // globalLoginUrl is read from the field here, not through getGlobalLoginUrl, so a URL not
        // yet fetched is appended as "null".
        if (!StringHelper.isEmpty(proxyGlobalLoginUrl)) {
            sb.append(proxyGlobalLoginUrl).append('?');
        } else {
            sb.append(globalLoginUrl).append('?');
        }
        // Agent name and local session id are both sent Base64-encoded.
        sb.append("coAppName=").append(encryptAgentName);
        sb.append("&coSessionId=").append(Base64Util.encode(coSessionId));

        String surl = null;
        // Appends the page flag with '&' when the URL has a '?' after position 0, else with '?':
        // "/a?x=1" gets '&', "/a" gets '?'.
        if (useSSOPage)
            surl = new StringBuffer(160).append(urlIfLoginSuccess)
                    .append(urlIfLoginSuccess.indexOf('?') > 0 ? "&" : "?")
                    .append("xinhua.sso.page=1").toString();
        else
            surl = urlIfLoginSuccess;

        String b64SUrl = Base64Util.encode(surl);

		// The threshold is 1024 - 64 = 960 characters for the prefix built so far plus the Base64
		// return URL. Above it, the full return URL is kept in the session under "tmpAppUrl", the
		// server is sent GetLongUrlServlet's URL instead, and getSession creates a session if none
		// exists.
		if (sb.length() + b64SUrl.length() > 1024 - 64) {
			// Example: a 120-character prefix and a 675-character return URL, whose Base64 form is
			// 900 characters, total 1020, over 960, so this branch runs.
			surl = getTemporalSurl(req);
			b64SUrl = Base64Util.encode(surl);
			// The original URL is stored, not the flagged one built above for useSSOPage.
			req.getSession().setAttribute("tmpAppUrl", urlIfLoginSuccess);
			if (LOG.isDebugEnabled())
				LOG.debug("the URL larger than 1024 byte, the originalUrl = "
						+ urlIfLoginSuccess + ", the redirect url = " + surl);
		}
        
		sb.append("&surl=").append(b64SUrl);
		 if (LOG.isDebugEnabled())
		        LOG.debug("The final page to return back: " + surl);

		String finalUrlToRedirect = sb.toString();
		LOG.debug("The final url about to redirect: " + (finalUrlToRedirect));
		return finalUrlToRedirect;
	}
    
    /**
     * Example: prefix "P", URI "/oa/index.jsp" and query "a=1" give "P/oa/index.jsp?a=1"; the
     * request's own scheme, host and port are not used.
     */
    private String buildSUrlByConfig(HttpServletRequest req) {
    	StringBuffer strBuffer = new StringBuffer();
    	// 根据配置项返回URL前缀
    	strBuffer.append(appFirstRedirectToIDSReturnUrlPrefix);
    	
    	// URI
    	strBuffer.append(req.getRequestURI());
    	// 拼上查询参数
    	String queryString = req.getQueryString();
    	if (!StringHelper.isEmpty(queryString)) {
			strBuffer.append("?");
			strBuffer.append(queryString);
		}
    	return strBuffer.toString();
	}

	/**
	 * Context root plus a fixed servlet path; buildParamsForSSOUrl keeps the long URL in the
	 * session.
	 */
	private String getTemporalSurl(HttpServletRequest req) {
		return RequestUtil.getContextRoot(req) + "/idsAgents/GetLongUrlServlet";
	}
	
    @Override
    public String[] getLogoutURIs() {
        // Comma-split: "/logout.jsp,/exit" gives two entries.
        return StringHelper.split(PropertyUtil.getTrimString(this.props, "logout.uri",
                                                             "/logout.jsp"), ",");
    }

    @Override
    public String[] getLoginActionURIs() {
        return StringHelper.split(PropertyUtil.getTrimString(this.props, "loginAction.uri",
                                                             "/login"), ",");
    }

    @Override
    public String[] getRegUserURIs() {
    	return StringHelper.split(PropertyUtil.getTrimString(this.props, "regUser.uri",
                "/regUser.jsp"), ",");
    }

    /**
     * 
     * 如果是跳转到认证中心那边去注册,则返回一个全路径URL.
     * 如http://localhost/ids/admin/userhome/select_regType.jsp?regFlg=SG9tZXBhZ2U=
     * 
     * @return
     */
    @Override
    public String getRegUserFullUrl() {
        // May ask the server for the login URL through getGlobalLoginUrl.
        StringBuffer regUserFullUrl = new StringBuffer();
    	String globalLoginUrl = getGlobalLoginUrl();
    	// Cuts at the last '/': "H/ids/LoginServlet" gives "H/ids", and the result is
    	// "H/ids/admin/userhome/select_regType.jsp?regFlg=" followed by the Base64 agent name.
    	String idsContextUrl = globalLoginUrl.substring(0, globalLoginUrl.lastIndexOf('/') );
    	return regUserFullUrl.append(idsContextUrl).append("/admin/userhome").append("/select_regType.jsp")
    		.append("?").append("regFlg").append("=" + Base64Util.encode(getAgentName())).toString();
    }

    /**
     * 返回认证中心IDS的上下文路径,如 http://localhost/idsserver
     * @return
     */
    @Override
    public String getIdsContextPath() {
    	// Reads the field directly, so it throws unless globalLoginUrl was set by config,
    	// updateSSOURL or an earlier getGlobalLoginUrl call.
    	if (globalLoginUrl == null) {
    		LOG.error("Agent cannot get IDS Context path");
    		throw new RuntimeException("Agent cannot get IDS Context path");
    	}
    	
		// "H/ids/LoginServlet" gives "H/ids".
		return StringHelper.replaceStr(globalLoginUrl, "/LoginServlet", "").trim();
	}
    
    /**
     * 完成各业务系统跳转到认证中心去时各参数拼接
     */
	@Override
	public String buildSSOUrlWithSign(String coAppName, String coSessionId,
			String userName, String surl, String clientIP) {
		// All four checked values must be non-empty, whatever the message says.
		StringBuffer sf = new StringBuffer(256);
		if (StringHelper.isEmpty(coAppName) || StringHelper.isEmpty(coSessionId)
				|| StringHelper.isEmpty(userName) || StringHelper.isEmpty(clientIP))
			throw new RuntimeException("coSessionId not allow null");

		// The timestamp is in milliseconds and is not part of the signed data.
		String timeStamp = String.valueOf(System.currentTimeMillis());
		//三字段做签名数据
		String data = coSessionId + userName + clientIP;
		String signs = "";
		// The signed data is the plain concatenation: "s1", "bob" and "ip1" sign "s1bobip1".
		signs = DataSecurityFactory.getDefaultDataSecurity().sign(data);

		sf.append(getIdsContextPath()).append("/gLogin4CoApp");
		sf.append("?coAppName=").append(Base64Util.encode(coAppName));
		sf.append("&coSessionId=").append(Base64Util.encode(coSessionId));
		sf.append("&userName=").append(Base64Util.encode(userName));
		sf.append("&surl=").append(Base64Util.encode(surl));
		// coAppName, coSessionId, userName and surl are Base64-encoded; clientIP, sign and
		// timeStamp are appended as they are.
		sf.append("&clientIP=").append(clientIP);
		sf.append("&sign=").append(signs);
		sf.append("&timeStamp=").append(timeStamp);

		return sf.toString();
	}
	/**
     * 完成各业务系统跳转到认证中心去时各参数拼接
     */
    public String buildSSOUrlWithSignV2(String method, String coAppName, String coSessionId,
            String userName, String surl, String clientIP) {
        // Same layout as buildSSOUrlWithSign with a leading plain method parameter and a different
        // endpoint; a signing failure becomes RuntimeException.
        StringBuffer sf = new StringBuffer(256);
        if (StringHelper.isEmpty(method) || StringHelper.isEmpty(coAppName) || StringHelper.isEmpty(coSessionId)
                || StringHelper.isEmpty(userName) || StringHelper.isEmpty(clientIP))
            throw new RuntimeException("param not allow null");

        String timeStamp = String.valueOf(System.currentTimeMillis());
        //三字段做签名数据
        String data = coSessionId + userName + clientIP;
        String signs = "";
        try {
            signs = DataSecurityFactory.getDefaultDataSecurity().sign(data);
        } catch (Exception e) {
            LOG.warn("create singns error" + e.getMessage());
            throw new RuntimeException("create signs error", e);
        }

        sf.append(getIdsContextPath()).append("/gService4CoApp");
        sf.append("?method=").append(method);
        sf.append("&coAppName=").append(Base64Util.encode(coAppName));
        sf.append("&coSessionId=").append(Base64Util.encode(coSessionId));
        sf.append("&userName=").append(Base64Util.encode(userName));
        sf.append("&surl=").append(Base64Util.encode(surl));
        sf.append("&clientIP=").append(clientIP);
        sf.append("&sign=").append(signs);
        sf.append("&timeStamp=").append(timeStamp);

        return sf.toString();
    }

    @Override
    public int getMaxClients() {
        // Already clamped to 1..100 by loadProperties.
        return this.nSocket;
    }

    public void addServerNodeKey(String nodeKey) {
        // Null and empty keys are ignored; serverNodes is a set, so a repeated key is stored once.
        if (nodeKey != null && nodeKey.length() != 0)
            this.serverNodes.add(nodeKey);
    }

    public String[] getAllKnownNodeKeys() {
        // A snapshot array; later additions do not show in it.
        return (String[]) serverNodes.toArray(new String[] {});
    }
    
    String[] getOtherKnownNodeKeys(String nodeKey) {
        // Example: known {n1,n2,n3} and nodeKey n2 give n1 and n3 in set order.
        String[] allNodes = (String[]) this.serverNodes.toArray(new String[] {});
        // A null nodeKey gives every known key.
        if (nodeKey != null) {
            ArrayList list = new ArrayList(2);
            for (int i = 0; i < allNodes.length; i++) {
                if (!nodeKey.equals(allNodes[i]))
                    list.add(allNodes[i]);
            }
            allNodes = (String[]) list.toArray(new String[] {});
            return allNodes;
        } else {
            return allNodes;
        }
    }

    @Override
    public String getAnonymousFlag() {
        return this.anonymousFlag;
    }

    public String[] getHosts() {
        return this.hostIPs;

    }

    public int getPort() {
        return this.port;
    }

    /**
     * 是否已完成initAndStart
     */
    private boolean inited;

    @Override
    public boolean continueLocalLoginIfUserNotFoundOnIDS() {
        return this.continueLocalLoginIfUserNotFoundOnIDS;
    }

    @Override
    public String getCoAppSelfLoginActionURL() {
        return this.coAppSelfLoginActionURL;
    }

    @Override
    public String getCoAppSelfLoginUserNameField() {
        return this.selfLoginPageUserNameField;
    }

    @Override
    public String getCoAppSelfLoginPagePasswordField() {
        return this.selfLoginPagePasswordField;
    }

    @Override
    public boolean needSavePostParamAndPostBack() {
        return this.needSavePostParamAndPostBack;
    }

    @Override
    public boolean isSSOServerAlive() {
        // Reads the watcher created by start, so start must have run.
        return this.serverStatusWatcher.isSSOServerAlive();
    }
    @Override
    public boolean isStarted(){
    	return this.started;
    }
    
	@Override
	public IAgentPropertiesValidator getPropertiesValidator() {
		return this.agentPropertiesValidator;
	}
	
	@Override
	public String getCoSessionIdFlag() {
		// Fixed key, independent of the agent name, unlike anonymousFlag.
		return "com.calbedor.idm.coSessionId";
	}

	@Override
	public boolean useSSO() {
		return switchOn;
	}

	@Override
	public boolean supportSameDomainSSO() {
		return this.appSupportSDSSO;
	}

	@Override
	public String getSDSSOCookieDomain() {
		return this.sdSSOCommonCookieDomain;
	}

	@Override
	public String getSDSSOCookiePath() {
		return this.sdSSOCommonCookiePath;
	}

	@Override
	public String getSDSSOIDSCookiePath() {
		return this.sdSSOIDSCookiePath;
	}

	@Override
	public LoginResult loginUserForSameDomainSSO(String userName,
			String password, String sourceName, String coSessionId,
			String clientIP) {
		return loginUserForSameDomainSSO(userName, password, sourceName, coSessionId, clientIP, null);
	}

	/**
	 * 从响应包的startPos位置起解析"key:value"形式的用户属性
	 */
	private Properties getUserAsPropertiesFromReponse(ResponsePacket resp, int startPos) {
		// startPos is 2 for login replies and 1 for lookups by SSO id; null only for a null
		// packet, never for an empty reply.
		if (resp == null) {
			LOG.warn("Response is null , can not get User properties, so return null");
			return null;
		}
		Properties props = new Properties();
		int dataCount = resp.getDataCountAsInt();
		// Same first-colon split as getResponseProperties; items without a key are dropped.
		for (int i = startPos; i < dataCount; i++) {
			int tokenIndex = resp.getData(i).indexOf(':');
			if (tokenIndex > 0) {
				props.setProperty(resp.getData(i).substring(0, tokenIndex), resp.getData(i)
						.substring(tokenIndex + 1));
			}
		}
		if (LOG.isDebugEnabled()) LOG.debug("get user info: " + props);
		return props;
	}

	@Override
	public boolean idsServerSupportSameDomainSSO() {
		return this.idsSupportSDSSO;
	}

	@Override
	public boolean isSocketCommunicationSessionSticky() {
		return this.socketCommunicationSessionSticky;
	}

	public SocketAddr[] getIDSConnectAddrs() {
		return this.socketAddrs;
	}

	@Override
	public void setProperties(Properties props) {
		this.props = props;
	}

	/**
	 * Defaults are filled before validation so the server always gets a source and a session
	 * token.
	 */
	@Override
	public LoginResult loginUser(String gSessId, String coSessId,
			String userName, String passwd, String sourceName,
			String clientIP, FormValues extraValues) {
		if (LOG.isDebugEnabled())
			LOG.debug("user login, userName=" + userName + ",sourceName="
					+ sourceName + ",gSessionId=" + gSessId + ",coSessionId="
					+ coSessId + ",clientIP=" + clientIP);
		LoginResult lr = new LoginResult();

		// 如果是SessionId参数为空的情况，需要跟IDS申请
		// 同域应用，第一次的时候ssoTokenId 会是空的试图创建新的SessionId
		if (StringHelper.isEmpty(sourceName)) {
			// An empty sourceName becomes "ids_internal"; an empty gSessId becomes the
			// "ssoTokenCreateNew" marker, which asks the server for a new session.
			sourceName = "ids_internal";
		}
		if (StringHelper.isEmpty(gSessId)) {
			gSessId = "ssoTokenCreateNew";
			if (LOG.isDebugEnabled()) LOG.debug("agent can not get ssoToken, so ask idmServer to create new with token["
                        + gSessId + "]");
		} 
         
        // Empty userName or password fails without contacting the server, name checked first.
        if(StringHelper.isEmpty(userName)){
            lr.setSuccess(false);
            lr.setFailInfo("您的用户名不能为空");
            return lr;
        }
        if(StringHelper.isEmpty(passwd)){
            lr.setSuccess(false);
            lr.setFailInfo("您的密码不能为空");
            return lr;
        }
        // The verify code comes from extraValues, or stays empty when none are given.
        String verifyCode = "";
        if (extraValues != null) {
        	verifyCode = extraValues
				.getParamValue("TRSIDSVerifyCode");
		}
          
          ResponsePacket resp = null;
        try {
            // 从ssoSessionId中解析节点key, 尽可能保证同一会话的请求到达同一IDS节点
        	String nodeKey = extractNodeKeyFromSSOSessionId(gSessId);
        	
        	// Pinned only when the session id names a node and stickiness is on; the create-new
        	// marker never names a node.
        	if(!StringHelper.isEmpty(nodeKey) && isSocketCommunicationSessionSticky()) {
        		resp = getResponsePacket(ProtocolConst.CMD_LOGIN_USER, new String[] {
                         gSessId, agentName, coSessId, userName,
                         passwd, clientIP, sourceName, verifyCode}, nodeKey);
			} else {
				resp = getResponsePacket(ProtocolConst.CMD_LOGIN_USER, new String[] {
			               gSessId, agentName, coSessId, userName,
			               passwd, clientIP, sourceName, verifyCode}); 
			}
        } catch (Exception e) {
            LOG.error("login fail!(gId,coId,user,pwd,ip)=" + gSessId + "," + coSessId
                      + "," + userName + ",******," + clientIP, e);
            lr.setSuccess(false);
            lr.setFailInfo(e.toString());
            return lr;
        }
		// Exceptions were turned into a failed result above; buildLoginResult handles a null
		// packet.
		lr = buildLoginResult(lr, resp, gSessId, coSessId, userName, passwd, clientIP);
		return lr;
	}

	/**
	 * Seven fields with agentName first and no SSO session id; buildLoginResult gets null for it.
	 */
	@Override
	public LoginResult loginUserForSameDomainSSO(String userName,
			String password, String sourceName, String coSessionId,
			String clientIP, FormValues extraValues) {
		if(LOG.isInfoEnabled()) LOG.info("About to login in IDS, CMD=ProtocolConst.CMD_LOGIN_USER_FOR_SAMEDOMAIN_SSO , userName: " 
				+ userName + "; sourceName:" + sourceName + "; coSessionId: " 
				+ coSessionId + "; clientIP: " + clientIP);

        LoginResult lr = new LoginResult();
		// Empty name or password fails without a request; exceptions give a failed result with the
		// exception text.
		if(!StringHelper.isEmpty(userName) && !StringHelper.isEmpty(password)){
	        if(StringHelper.isEmpty(sourceName)) {
	            sourceName = "ids_internal";
	        }
	       
	        String verifyCode = "";
	        if (extraValues != null) {
				verifyCode = extraValues.getParamValue("TRSIDSVerifyCode");
			}
	          
	        ResponsePacket resp = null;
	        try {
	            resp =
	                    getResponsePacket(ProtocolConst.CMD_LOGIN_USER_FOR_SAMEDOMAIN_SSO,
	                                      new String[] { agentName, userName,
	                                                    password, sourceName, coSessionId,
	                                                    clientIP, verifyCode });
	        } catch (Exception e) {
				LOG.error("login for same domain sso fail!appName[" + agentName + "]" + ",userName[" + userName + "]"
							+ ",sourceName[" + sourceName + "]" + ",coSessionId[" + coSessionId + "]" + ",clientIP["
							+ clientIP + "]");
	            lr.setSuccess(false);
	            lr.setFailInfo(e.toString());
	            LOG.info("LoginResult is: "+lr);
	            return lr;
	        }
		    lr = buildLoginResult(lr, resp, null, coSessionId, userName, password, clientIP);
		    
		}else{
			if(LOG.isDebugEnabled()) LOG.debug("userName =" + userName + ", userName or password can not be null");
			lr.setSuccess(false);
            lr.setFailInfo("您的用户名或密码不能为空");
		}
		return lr;
	}
	
    @Override
    public String getAppCharset() {
        if (LOG.isDebugEnabled()) {
            LOG.debug("get agent charset[" + appCharset + "]");
        }
        return appCharset;
    }

    /**
     * Returns the cached value when set; otherwise asks the server with the charset flag off so
     * getResponseResult does not call back here.
     */
    @Override
    public String getIdmServerCharset() {
        String idmServerCharset;
        if (!StringHelper.isEmpty(this.idmServerCharset)) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("get idmServerCharset[" + this.idmServerCharset + "], so return directly!");
            }
            idmServerCharset = this.idmServerCharset;
        } else {
            ResponseResult respResult = null;
            
            try {
                // Errors from the request are logged and leave respResult null.
                respResult = getResponseResult(ProtocolConst.CMD_GET_IDM_SERVER_CHARSET, new String[] { agentName }, null, false);
            } catch (IdMException e) {
                LOG.error("Error with command[105]:" + e.getMessage(), e);
            } catch (IOException e) {
                LOG.error("Error with command[105]:" + e.getMessage(), e);
            }
            
            // A failed request returns "GBK" without caching it, so the next call asks again.
            if (respResult == null) {
                LOG.error("can not get idmServerCharset from IDS Server, return GBK directly!");
                idmServerCharset = "GBK";
            }else{
            	ResponsePacket resp = respResult.getResponsePacket();
                if (resp == null) {
                    LOG.error("can not get idmServerCharset from IDS Server, return GBK directly!");
                    idmServerCharset = "GBK";
                }else{
	                // Any reply is cached: item 0 on success, "GBK" for every error code.
	                if (resp.getErrCode() == ProtocolConst.RS_SUCCESS) {
	                    LOG.info("get idmServerCharset from IDS Server, respData: " + resp.getData(0));
	                    this.idmServerCharset = resp.getData(0);
	                } else if (resp.getErrCode() == -1) {
	                    LOG.error("error while get idmServerCharset from IDS Server, errCode["
	                            + resp.getErrCode() + "], so use GBK direcly!");
	                    this.idmServerCharset = "GBK";
	                } else if (resp.getErrCode() == ProtocolConst.RS_EXCETION_COAPPNAME_NOT_EXIST) {
	                    LOG.error("error while get idmServerCharset from IDS Server, errCode["
	                            + resp.getErrCode() + "], so use GBK direcly!");
	                    this.idmServerCharset = "GBK";
	                } else {
	                    LOG.error("can not get idmServerCharset from IDS Server with errCode["
	                            + resp.getErrCode() + "], so use GBK direcly!");
	                    this.idmServerCharset = "GBK";
	                }
	                idmServerCharset = this.idmServerCharset;
                }
            }
        }
        return idmServerCharset;
    }
    

    /**
     * An empty token throws IdMException 1011; IOException is wrapped with ErrCode.UNKNOWN.
     */
    @Override
    public boolean refresh(String ssoToken, String coSessionId, String clientIp) throws IdMException  {
        if (LOG.isDebugEnabled()) {
            LOG.debug("get coApp[" + agentName + "] ssoToken[" + ssoToken + "] with coSessionId[" + coSessionId + "], clientIp[" + clientIp + "] to refresh");
        }
        if (StringHelper.isEmpty(ssoToken)) {
            throw new IdMException(1011, "ssoToken can not be empty!");
        }
        ResponsePacket resp = null;
		try {
			resp = getResponsePacket(ProtocolConst.CMD_REFRESH_TOKEN, new String[] {agentName, ssoToken,coSessionId, clientIp });
		} catch (IOException e) {
			throw new IdMException(ErrCode.UNKNOWN,e.getMessage());
		}
        if (resp == null) {
            throw new IdMException(ErrCode.UNKNOWN, "得到的协议响应包为null!");
        }
        // Item 0 is read before the code check and is only logged.
        String respSsoToken = resp.getData(0);
        if (LOG.isDebugEnabled()) {
            LOG.debug("get respSsoToken[" + respSsoToken + "] with code[1]");
        }
        // A non-success reply throws with the server's code and item 1 as message; success returns
        // true and the method never returns false.
        if (resp.getErrCode() != ProtocolConst.RS_SUCCESS) {
        	String refreshErrMsg= resp.getData(1);
        	int errCode = resp.getErrCode();
            LOG.info("refresh respSsoToken[" + respSsoToken + "] failed, errCode[" + errCode + "], refreshErrMsg[" + refreshErrMsg + "]");
            throw new IdMException(errCode,refreshErrMsg);
        }
        return true;
    }

	/**
	 * Verifies the token and logs the application session in, returning the LoginResult as JSON.
	 */
	@Override
	public String loginUser(String ssoToken, String coSessionId, String clientIp)
			throws IdMException {
		if (LOG.isDebugEnabled()) {
            LOG.debug("get coApp[" + agentName + "] ssoToken[" + ssoToken + "] with coSessionId[" + coSessionId + "], clientIp[" + clientIp + "] to refresh");
        }
        // Rejects an empty token, the create-new marker and an empty coSessionId before any
        // request.
        if ( StringHelper.isEmpty(ssoToken) || "ssoTokenCreateNew".equals(ssoToken)) {
            throw new IdMException(10, "ssoToken["+ssoToken+"] is not correct!");
        }
        if (StringHelper.isEmpty(coSessionId)) {
            throw new IdMException(1011, "coSessionId can not be empty!");
        }
        ResponsePacket resp = null;
		try {
			resp = getResponsePacket(ProtocolConst.CMD_VERIFY_AND_COLOGIN, new String[] {agentName, ssoToken,coSessionId, clientIp });
		} catch (IOException e) {
			throw new IdMException(ErrCode.UNKNOWN,e.getMessage());
		}
        if (resp == null) {
            throw new IdMException(ErrCode.UNKNOWN, "得到的协议响应包为null!");
        }
        
        LoginResult lr = new LoginResult();
        // On success the reply goes through buildLoginResult with no user name or password.
        if (resp.getErrCode() == ProtocolConst.RS_SUCCESS) {
	        String respSsoToken = resp.getData(0);
	        if (LOG.isDebugEnabled()) {
	            LOG.debug("get respSsoToken[" + respSsoToken + "] with code[" + resp.getErrCode() + "]");
	        }
	        lr = buildLoginResult(lr, resp, ssoToken, coSessionId, null, null, clientIp);
	        if (lr == null) {
	            throw new IdMException(ErrCode.UNKNOWN, "得到的协议响应包为null!");
	        }
	        return JSONUtil.toJSON(lr);
        }else{
        	// On failure the message is item 2, unlike refresh, which uses item 1.
        	String refreshErrMsg= resp.getData(2);
        	if(LOG.isDebugEnabled()) LOG.debug("error while loginuser by ssoToken [" + ssoToken + "], coSessionId [" + coSessionId + "], clientIp [" + clientIp + "],response ["+ refreshErrMsg+"], code [" +resp.getErrCode()+"].");
        	throw new IdMException(resp.getErrCode(),refreshErrMsg);
        }
	}
	
	/**
	 * Field order: sessionId first, then agentName. Empty sessionId throws 1011.
	 */
	@Override
	public String getAllowedCoApps(String sessionId) throws IdMException {
	    if (LOG.isDebugEnabled()) {
	        LOG.debug("get coApp["+ agentName +"] sessionId[" + sessionId +"]  to get allowed coApps");
	    }
	    if (StringHelper.isEmpty(sessionId)) {
	        throw new IdMException(1011, "sessionId is empty");
	    }
	    ResponsePacket resp = null;
	    try {
			// IOException is wrapped with ErrCode.UNKNOWN; a null packet throws too.
			resp = getResponsePacket(ProtocolConst.CMD_GET_ALLOWED_COAPPS,
                                        new String[] {sessionId, agentName});
		} catch (IOException e) {
			throw new IdMException(ErrCode.UNKNOWN, e.getMessage());
		}
		if (resp == null) {
			throw new IdMException(ErrCode.UNKNOWN, "响应信息为空");
		} else if (resp.getErrCode() != ProtocolConst.RS_SUCCESS) {
            String errMessage = resp.getData(0);
            throw new IdMException(resp.getErrCode(), errMessage);
        } else {
            String result = resp.getData(0);
            if (LOG.isDebugEnabled()) {
                LOG.debug("get result["+ result +"] respCode is [" + resp.getErrCode() + "]");
            }
            return result;
        }
	}

	/**
	 * Same error handling as getAllowedCoApps, with five fields sent.
	 */
	@Override
	public String getCoAppInfo(String sessionId, String appName, int startPos,
			int maxResult) throws IdMException {
	    if (LOG.isDebugEnabled()) {
	        LOG.debug("get coApp [" + appName + "] from sessionId [" + sessionId +"]");
	    }
	    if (StringHelper.isEmpty(sessionId)) {
            throw new IdMException(1011, "sessionId is empty");
        }
	    if (StringHelper.isEmpty(agentName)) {
            throw new IdMException(1011, "appName is empty");
        }
	    // An empty appName is sent as "N/A".
	    if (StringHelper.isEmpty(appName)) {
	        appName = "N/A";
	    }
	    // Sent as decimal strings: 0 and 20 become "0" and "20".
	    String startPosStr = Integer.toString(startPos);
	    String maxResultStr = Integer.toString(maxResult);
        ResponsePacket resp = null;
        try {
            resp = getResponsePacket(ProtocolConst.CMD_GET_COAPP_INFO,
                    new String[] { sessionId, agentName, appName, startPosStr, maxResultStr });
        } catch (IOException e) {
            throw new IdMException(ErrCode.UNKNOWN, e.getMessage());
        }
        if (resp == null) {
            throw new IdMException(ErrCode.UNKNOWN, "响应信息为空");
        } else if (resp.getErrCode() != ProtocolConst.RS_SUCCESS) {
            String errMessage = resp.getData(0);
            throw new IdMException(resp.getErrCode(), errMessage);
        } else {
            String result = resp.getData(0);
            if (LOG.isDebugEnabled()) {
                LOG.debug("get result["+ result +"] respCode is [" + resp.getErrCode() + "]");
            }
            return result;
        }
	}
	
    public String[] getHostIPs() {
        return hostIPs;
    }
    
    public String getServerInfo() {
        return serverInfo;
    }
    
    /**
     * A null or empty map throws IdMException -1.
     */
    @Override
    public boolean addReminder(Map<String, Object> reminderInfos) throws IdMException {
        if (reminderInfos == null || reminderInfos.size() == 0) {
            throw new IdMException(-1, "待办事项信息为空!");
        }
        // Flattened with the helper rebuildQueryString uses for query strings, with "|" and "~" in
        // the roles of "&" and "=".
        String infos = StringHelper.Map2String(reminderInfos, "|", "~");
        if (LOG.isDebugEnabled()) {
            LOG.debug("reminder infos  to json [" + infos + "]");
        }
        ResponsePacket resp = null;
        try {
            resp = getResponsePacket(ProtocolConst.CMD_ADD_REMINDER,
                    new String[] { agentName, infos });
        } catch (IOException e) {
            throw new IdMException(ErrCode.UNKNOWN, e.getMessage());
        }
        if (resp == null) {
            throw new IdMException(ErrCode.UNKNOWN, "响应信息为空!");
        }
        if (resp.getErrCode() != ProtocolConst.RS_SUCCESS) {
            String errMessage = resp.getData(0);
            throw new IdMException(resp.getErrCode(), errMessage);
        }
        String result = resp.getData(0);
        if (LOG.isDebugEnabled()) {
            LOG.debug("get result[" + result + "] respCode is [" + resp.getErrCode() + "]");
        }
        // Item 0 decides: "true" in any case gives true, anything else false.
        return new Boolean(result);
    }
    
    /**
     * Runs only while agentFirstStart is set; sends five fields without the charset.
     */
    protected boolean notifyIdsToAddCoApp() {
        boolean result = false;
        if (!agentFirstStart) {
            LOG.error("get agentFirstStart[" + agentFirstStart + "] is false, can not notify ids to add coApp and admin user, so return false directly!");
            return result;
        }
        try {
            /* 通知服务端IDS新增协作系统 */
            ResponseResult responseResult = getResponseResult(ProtocolConst.CMD_ADD_COAPP_AND_ADMIN_USER, 
                    		new String[] {agentName, coAppType, coAppVersion, coAppRootUrl, notifyUrl}, null, false);
            if (responseResult == null) {
                LOG.error("fail to notify IDS Server to add coApp and adminUser, get responseResult is null");
                return result;
            }
            
            ResponsePacket resp = responseResult.getResponsePacket();
            if (resp == null) {
                LOG.error("fail to notify IDS Server to add coApp and adminUser, get response is null");
                return result;
            }
            
            // Only a success reply whose item 0 reads "true" counts.
            if (resp.getErrCode() == ProtocolConst.RS_SUCCESS) {
				String respData = resp.getData(0);
				result = Boolean.parseBoolean(respData);
				LOG.info("notify ids to add coApp and admin user success, respData: "
						+ respData + ", result:" + result + "by agentName["
						+ agentName + "], coAppType[" + coAppType
						+ "], coAppVersion[" + coAppVersion + "], notifyUrl["
						+ notifyUrl + "], coAppRootUrl[" + coAppRootUrl + "]");
				
			} else {
				LOG.error("notify ids to add coApp and adminuser failed, resp:" + resp);
			}
        } catch (Exception e) {
            LOG.error("notify ids to add coApp and admin user failed!", e);
        }
        
        // Success rewrites "agent.first.start" to false in the file and reloads config; every
        // other outcome leaves the flag and returns false.
        if (result) {
            closeAgentSynchronizeConfig("agent.first.start");
            LOG.info("notify ids to add coApp[" + agentName + "] and adminUser successfully, so config agent.first.start as false!");
        }
        if (!result) {
            LOG.error("fail to notify IDS Server to add coApp and adminUser by agentName[" + agentName + "], coAppType[" + coAppType + "], coAppVersion[" + coAppVersion + "], notifyUrl[" + notifyUrl + "], coAppRootUrl[" + coAppRootUrl + "]");
        }
        return result;
    }

    /**
     * True only on first start for an app whose type isPortalApp accepts.
     */
    protected boolean shouldNotifyIdsToAddCoApp() {
        boolean result;
        if (agentFirstStart && isPortalApp()){
            result = true;
            LOG.info("should notify ids to add coApp by agentFirstStart[" + agentFirstStart + "], isPortalApp[" + isPortalApp() + "], appType[" + coAppType + "]");
        }else{
            result = false;
            if (LOG.isDebugEnabled()) {
                LOG.debug("should not notify ids to add coApp by agentFirstStart[" + agentFirstStart + "], isPortalApp[" + isPortalApp() + "], appType[" + coAppType + "]");
            }
        }
        return result;
    }

    /**
     * One of the three listed types, compared ignoring case; null gives false.
     */
    private boolean isPortalApp() {
        return "portal".equalsIgnoreCase(coAppType)
                || "portalpub".equalsIgnoreCase(coAppType)
                || "wcm".equalsIgnoreCase(coAppType);
    }
    
    /**
     * Does nothing unless groupSynchronize is set; sends three fields without the charset.
     */
    protected boolean notifyIdsToConfigGroupSync() {
        boolean result;
        if (!groupSynchronize) {
            LOG.error("get userSynchronize[" + userSynchronize + "] is false, can not notify ids to config group synchronization, so return false directly!");
            result = false;
            return result;
        }
        ResponsePacket resp = null;
        try {
            /* 通知服务端IDS修改组同步配置项 */
            ResponseResult responseResult = getResponseResult(ProtocolConst.CMD_CONFIG_GROUP_SYNCHRONIZE, new String[] {
                    agentName, notifyUrl, coAppType }, null, false);
            if (responseResult == null) {
                LOG.error("notify ids to config group synchronization fail, responseResult is null!");
                result = false;
                return result;
            }
            
            resp = responseResult.getResponsePacket();
            if (resp == null) {
                LOG.error("notify ids to config group synchronization fail, resp is null!");
                result = false;
                return result;
            }
            
            // The config key is switched off only when item 0 of a success reply reads "true".
            if (resp.getErrCode() == ProtocolConst.RS_SUCCESS) {
                String respData = resp.getData(0);
                result = Boolean.parseBoolean(respData);
                if (result) {
                    closeAgentSynchronizeConfig("coApp.group.synchronization");
                }
                LOG.info("notify ids to config group synchronize, respData: " + respData + ", result:" + result);
            } else {
                LOG.error("notify ids to config group synchronize fail, detailInfo:" + resp);
                result = false;
            }
        } catch (Exception e) {
            LOG.error("notify ids to config group synchronization fail, resp:" + resp, e);
            LOG.error("notify ids to config group synchronize fail!");
            result = false;
        }
        return result;
    }
    
    /**
     * Has no flag check and always sends the request.
     */
    protected boolean notifyIdsToConfigUserSync() {
        boolean result;
        try {
            /* 通知服务端IDS修改用户同步配置项 */
            ResponseResult responseResult = getResponseResult(ProtocolConst.CMD_CONFIG_USER_SYNCHRONIZE, 
                            new String[] { agentName, notifyUrl, coAppType }, null, false);
            if (responseResult == null) {
                LOG.error("notify ids to config group synchronization fail, responseResult is null!");
                result = false;
                return result;
            }
            
            ResponsePacket resp = responseResult.getResponsePacket();
            if (resp == null) {
                LOG.error("notify ids to config group synchronization fail, response is null!");
                result = false;
                return result;
            }
            
            // Any success reply switches "coApp.user.synchronization" off, even when item 0 is not
            // "true"; the returned value still follows item 0.
            if (resp.getErrCode() == ProtocolConst.RS_SUCCESS) {
				String respData = resp.getData(0);
				result = Boolean.parseBoolean(respData);
				closeAgentSynchronizeConfig("coApp.user.synchronization");
				LOG.info("notify ids to config user synchronize, respDataBoolean["+result+"], respData[" + respData + "], agentName[" + agentName + "], notifyUrl[" + notifyUrl + "], coAppType[" + coAppType + "]");
			} else {
				LOG.error("notify ids to config user synchronize fail, detailInfo:" + resp);
				result = false;
			}
        } catch (Exception e) {
            LOG.error("notify ids to config user synchronize failed by agentName[" + agentName + "], notifyUrl[" + notifyUrl + "], coAppType[" + coAppType + "]", e);
            LOG.error("notify ids to config user synchronize failed by agentName[" + agentName + "], notifyUrl[" + notifyUrl + "], coAppType[" + coAppType + "]");
            result = false;
        }
        return result;
    }

    /**
     * Writes the key as false into the properties resource, then reloads through resetRTProps so
     * fields such as agentFirstStart follow the file.
     */
    private void closeAgentSynchronizeConfig(String configKey) {
        // The leading '/' makes the lookup absolute on the classpath, whatever the concrete
        // subclass's package.
        ConfigFileModifier fileModifier = new ConfigFileModifier(getClass().getResource("/trsids-agent.properties"));
		fileModifier.modifyProperty(configKey,false);
		
		// Each step's failure is only logged; the reload runs even if saving failed.
		try {
			fileModifier.saveModifies();
		} catch (IOException e) {
			LOG.error("Save agent properties failed:" + e.getMessage(), e);
		} // 更新agent配置文件
		// Reloading reruns parseConfigFromFile, which rebuilds actorV2 and the address list.
		try {
			resetRTProps();
		} catch (IdMException e) {
			LOG.error("Reset agent properties failed:" + e.getMessage(), e);
		}// 重新加载agent配置
    }

	/**
	 * Without an origin URL, the URL is rebuilt from the request and stripped of the two
	 * parameters the server adds.
	 */
	@Override
	public String restoreOriginAccessUrl(HttpServletRequest req) {
		// An explicit origin URL takes precedence. It is URL-decoded, XSS-filtered and returned
		// without any query cleanup.
		String originalUrl = RequestUtil.getParameterIndirect(req, "com.calbedor.app.originUrl");
		if (LOG.isDebugEnabled())
			LOG.debug("get originalUrl[" + originalUrl + "]");
		
		String requestUrl = null;
		// The explicit origin URL is returned even when it is long or carries a query.
		if (!StringHelper.isEmpty(originalUrl)) {
			originalUrl = StringHelper.filterXSSMoreStrict(UrlUtil.decode(originalUrl));
			if (LOG.isDebugEnabled()) {
				LOG.debug("get Xss filter originalUrl[" + originalUrl + "]");
			}
			requestUrl = originalUrl;
		} else {
			String qryStr = req.getQueryString();
			
			if (StringHelper.isEmpty(qryStr)) {
				requestUrl = req.getRequestURI();
			} else {
				requestUrl = req.getRequestURI() + "?" + qryStr;
			}
			
			if (LOG.isDebugEnabled())
				LOG.debug("get requestUrl[" + requestUrl + "] by requestURI[" + req.getRequestURI() + "], qryStr[" + qryStr + "]");

			// For a reverse proxy request the original URL replaces the local one.
			boolean isReverseProxyRequest = RequestUtil
					.isReverseProxyRequest(req, this
							.getOriginalHostHttpHeader()); // 是否为反向代理请求
			// 如果是反向代理请求
			if (isReverseProxyRequest) {
				requestUrl = RequestUtil.getOriginalUrlWithParam(req, this
						.getOriginalHostHttpHeader());
				LOG.info("This is an reverse proxy proxy, get originalURL[" + requestUrl + "] by current requestURL: " + RequestUtil.getFullGetStr(req));
			}
			
			// Any query part is cut off here and rebuilt below from req.getQueryString(), even for
			// a proxied URL.
			if (StringHelper.isNotEmpty(requestUrl) && requestUrl.contains("?")) {
				requestUrl = StringHelper.substringByFirstOccurance(requestUrl,
						"", "?");
			}
			
			// With no query, a trailing '?' is also trimmed.
			if (StringHelper.isEmpty(qryStr)) {
				if (LOG.isDebugEnabled())
					LOG.debug("queryString [" + qryStr + "] is empty, so return requestUrl [" + requestUrl + "].");
				if (StringHelper.isNotEmpty(requestUrl) && requestUrl.endsWith("?")) {
					requestUrl = requestUrl.substring(0, requestUrl.length() - 1);
				}
			} else {
				// Example: "agMode=1&x=2&com.calbedor.idm.gSessionId=abc" becomes "x=2". If nothing is
				// left, no '?' is appended.
				String newQryStr = rebuildQueryString(qryStr);

				if (LOG.isDebugEnabled())
					LOG.debug("after rebuild queryString by IDS params, queryString [" + newQryStr + "], old [" + qryStr + "], requestUrl [" + requestUrl + "]");
				
				// Drops one trailing '&'.
				if (StringHelper.isNotEmpty(newQryStr) && newQryStr.endsWith("&")) {
					newQryStr = newQryStr.substring(0, newQryStr.length() - 1);
				}
				
				// An empty remainder leaves the URL with no '?'.
				if (!StringHelper.isEmpty(newQryStr)) {
					requestUrl = requestUrl + "?" + newQryStr;
				}
			}
			
		}
		return requestUrl;
	}

	/**
	 * 过滤掉IDS产生的一些请求参数
	 * 
	 * @param queryString
	 * @return
	 */
	private String rebuildQueryString(String queryString) {
		// Removes the "agMode" and session-id parameters; an empty input is returned unchanged.
		if(!StringHelper.isEmpty(queryString)){
			String idsAppended1 = "agMode";
			String idsAppended2 = "com.calbedor.idm.gSessionId";
			// returnMap below is a HashMap, so surviving parameters come back in hash order, not
			// request order.
			Map queryMap = StringHelper.String2Map(queryString, "&", "=");
			Map returnMap = new HashMap();
			for (Iterator i = queryMap.keySet().iterator(); i.hasNext();) {
				String key = (String) i.next();
				Object valueObj = queryMap.get(key);
				if (!idsAppended1.equals(key) && !idsAppended2.equals(key)) {
					returnMap.put(key, valueObj);
				}
			}

			// Rejoins with '&' between entries and '=' between key and value.
			queryString = StringHelper.Map2String(returnMap, "&", "=");
			return queryString;
		}
		return queryString;
	}

    /**
     * From "http.headers.originalClientAddr"; null when not configured.
     */
    @Override
    public String getOriginalClientIPHttpHeader() {
    	if (LOG.isDebugEnabled()) {
    		LOG.debug("get originalClientIPHttpHeaderToken: " + originalClientIPHttpHeaderToken);
    	}
		return this.originalClientIPHttpHeaderToken;
	}

	/**
	 * From "http.headers.originalHost"; null when not configured.
	 */
	@Override
	public String getOriginalHostHttpHeader() {
		LOG.debug("Get original request host  http header: " + this.originalHostHttpHeader);
		return this.originalHostHttpHeader;
	}
	
	/**
	 * 获得配置中可能存在的登录方法字段
	 */
	@Override
	public String getLoginActionMethod() {
		
		// Missing key gives "".
		return PropertyUtil.getTrimString(props, "loginAction.method","");
	}

	/**
	 * 获取协作应用的认证方式, 未配置时向IDS查询, 查询失败时使用默认值0
	 */
	@Override
	public int getAuthBy() {
		// -1 means not configured; any other value is returned without a request.
		if (appAuthBy != -1) {
			LOG.debug("get appAuthBy[" + appAuthBy + "] from coApp[" + agentName + "]");
			return appAuthBy;
		}
		try {
			ResponsePacket resp = getResponsePacket(ProtocolConst.CMD_GET_COAPP_AUTH_BY, new String[] { agentName });
			// A null packet returns 0 without caching, so the next call asks again.
			if (resp == null) {
				LOG.error("Get coApp authBy info from IDS, response from IDS is null");
				return 0;
			}
			if (resp.getErrCode() == ProtocolConst.RS_SUCCESS) {
				String respData = resp.getData((byte) 0);
				// A number format error lands in the catch below and caches 0.
				appAuthBy = Integer.parseInt(respData);
				LOG.debug("get coApp authBy message from ids, respData: " + respData);
				return appAuthBy;
			} else if (resp.getErrCode() == -1) {
				LOG.error("AgentName sent to IDS Server is null or can not get response from IDS Server, please check IDS Server and make sure  agent.name is correct in your trsids-agent.properties");
			} else if (resp.getErrCode() == ProtocolConst.RS_EXCETION_COAPPNAME_NOT_EXIST) {
				LOG.error("CoAppName[" + agentName + "] is not exist in IDS, please check agent.name is correct in your trsids-agent.properties");
			} else {
				LOG.error("Get coapp authBy type info from IDS fail");
			}
			// Error codes and exceptions cache 0 via getDefaultAppAuthBy, so the server is not
			// asked again.
			return getDefaultAppAuthBy();
		} catch (Exception e) {
			LOG.error("error while get coapp authBy type info from IDS", e);
			return getDefaultAppAuthBy();
		}
	}

	/**
	 * Caches 0 as the fallback auth type.
	 */
	private int getDefaultAppAuthBy() {
		this.appAuthBy = 0;
		return this.appAuthBy;
	}

	/**
	 * Set only by initAndStart on this object.
	 */
	@Override
	public boolean isInitAndStarted() {
		return inited;
	}

	@Override
	public Properties getProperties() {
		return this.props;
	}

	@Override
	public boolean updateProperties(Map properties) throws IOException, IdMException {
		// Writes all given keys, then reloads; a save failure throws IOException before any
		// reload, and a reload failure throws IdMException.
		ConfigFileModifier fileModifier = new ConfigFileModifier(getClass().getResource("/trsids-agent.properties"));
		fileModifier.modifyProperties(properties);
		try {
			fileModifier.saveModifies();
		} catch (IOException e) {
			LOG.error("get error while update agent properties file by properties[" + properties + "]", e);
			throw new IOException("更新Agent配置文件失败!");
		}
		try {
			resetRTProps();
		} catch (IdMException e) {
			LOG.error("get error while reset agent properties[" + properties + "]", e);
			throw new IdMException("更新Agent配置失败!", e);
		}
		return true;
	}

	@Override
	public boolean exist(String coAppName) throws IOException, IdMException {
		// An empty name checks this agent's own name.
		if (StringHelper.isEmpty(coAppName)) {
			LOG.info("get coAppName[" + coAppName + "] is empty, so use agentName[" + agentName + "] instead");
			coAppName = agentName;
		}
		ResponsePacket resp = null;
		try {
			// Exceptions, a null packet and error codes give false; success returns item 0 parsed
			// as a boolean.
			resp = getResponsePacket(ProtocolConst.CMD_QUERY_COAPPNAME_EXIST, new String[] { coAppName });
		} catch (Exception e) {
			LOG.error("auto sync_add user fail!", e);
			return false;
		}
		if (resp == null) {
			return false;
		}
		if (resp.getErrCode() == ProtocolConst.RS_SUCCESS) {
			String respData = resp.getData((byte) 0);
			LOG.debug("notify ids to config user synchronize, respData: " + respData);
			return Boolean.parseBoolean(respData);
		} else if (resp.getErrCode() == -1) {
			LOG.error("AgentName[" + coAppName + "] sent to IDS Server is null or can not get response from IDS Server, please check IDS Server and make sure agent.name is correct in your trsids-agent.properties");
		} else {
			LOG.error("notify ids to config user synchronize fail, detailInfo:" + resp);
		}
		return false;
	}

	/**
	 * 获取agent请求server 服务器名字
	 */
	@Override
	public String getRequestServerName(HttpServletRequest request) {
		// A null request gives ""; a direct request gives getServerName(); a proxied request gives
		// the original host from the configured header, or getServerName() when that is empty.
		String serverNameByProxy;
		if (request == null) {
			LOG.info("request is null ,return empty string.");
			serverNameByProxy = "";
		} else if (!RequestUtil.isReverseProxyRequest(request, this.originalHostHttpHeader)) {
			if (LOG.isDebugEnabled()) {
				LOG.debug("Not reverseProxyRequest, return default ["
						+ request.getServerName() + "], originalHostHttpHeader ["
						+ originalHostHttpHeader + "].");
			}
			serverNameByProxy = request.getServerName();
		} else {
			serverNameByProxy = RequestUtil.getOriginalHost(request,this.originalHostHttpHeader);
			if (StringHelper.isEmpty(serverNameByProxy)) {
				serverNameByProxy = request.getServerName();
			}
			if (LOG.isDebugEnabled())
				LOG.debug("return [" + serverNameByProxy + "] as serverName .");
		}
		return serverNameByProxy;
	}

}
