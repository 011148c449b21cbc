/*
 * Holds string constants: the property keys an agent uses to reach IDS and to configure single
 * sign-on, plus the names of the agent and log4j property files. It has no methods or state; other
 * classes pass these names where a key or file is needed, as AgentFactory does with CFG_FILE.
 */
package com.calbedor.idm.interact.agent;

/**
 * <p>Title: 协助应用连接IDS配置属性</p>
 * <p>Description: </p>
 */
public class AgentConfig {

	/**
	 * 协助应用的版本
	 */
	public static final String COAPP_VERSION = "coApp.version";
	/**
	 * 协助应用的类型:WEB代理,应用服务器,CAS单点登录
	 */
	public static final String COAPP_TYPE = "coApp.type";
	/**
	 * 协助应用的名称-英文,同IDS后台注册一致
	 */
	public static final String NAME = "agent.name";
	/**
	 * 实现AppActor的子类,用于同IDS交互的协作应用主要处理类
	 */
	public static final String ACTOR_CLASS = "coAppActor.className";
	/**
	 * IDS SERVER IP 地址
	 */
	public static final String IDS_HOST = "idm.server.host";
	/**
	 * IDS SERVER 端口
	 */
	public static final String IDS_PORT = "idm.server.port";
	/**
	 * sockets数量
	 */
	public static final String SOCKETS_AMOUNT = "idm.sockets.amount";
	/**
	 * session clustered
	 */
	public static final String SOCKET_SESSIONSTICKY = "socket.sessionSticky";
	/**
	 * 系统缺省使用的属性配置文件
	 */
	public static final String CFG_FILE = "/trsids-agent.properties";
	/**
	 * 配置文件名称
	 */
	public static final String CFG_FILE_NAME = "trsids-agent.properties";
	/**
	 * 日志配置文件
	 */
	public static final String LOG4J_CFG_FILE = "/log4j_idsagent.properties";
	/**
	 * 末用户注册的相关信息
	 */
	/**
	 * 注册页地址
	 */
	public static final String REGUSER_URI = "regUser.uri";
	/**
	 * 登录表单提交地址
	 */
	public static final String LOGINACTION_URI = "loginAction.uri";
	/**
	 * 登录表单提交方式
	 */
	public static final String LOGINACTION_METHOD = "loginAction.method";
	/**
	 * 登出用户对应的页
	 */
	public static final String LOGOUT_URI = "logout.uri";
	/**
	 * 单点集成方式(ssoUrl或agent)
	 */
	public static final String SSOURL = "ssoUrl";
	/**
	 * 单点url代理(相对地址)
	 */
	public static final String SSOURL_PROXY = "ssoUrl.proxy";
	/**
	 * 系统通知URL(处理IDS主动推送请求,此项非单点登录相关)
	 */
	public static final String COAPP_NOTIFY_URL = "coApp.notifyUrl";
	/**
	 * 分组同步
	 */
	public static final String COAPP_GROUP_SYNCHRONIZE = "coApp.group.synchronization";
	/**
	 * 用户同步
	 */
	public static final String COAPP_USER_SYNCHRONIZE = "coApp.user.synchronization";
	/**
	 * 系统请求根路径
	 */
	public static final String COAPP_ROOTURL = "coApp.rootUrl";
	/**
	 * 系统是否首次启动
	 */
	public static final String FIRST_START = "agent.first.start";
	/**
	 * 系统不能连接IDS时,各个URL的缺省处理
	 */
	public static final String COAPP_DEFAULT_URL_WHILE_CAN_NOT_CONNECT_IDS = "coApp.url.not_connect_ids";
	/**
	 * These two keys carry no description; as with the other constants, only the literal key
	 * string matters, so changing it changes which property is read.
	 */
	public static final String SSO_NEED_SAVE_POST_PARAM_AND_POST_BACK = "afterLoginOk.needPostBack";
	public static final String SSO_ON = "sso.on";
	/**
	 * 允许匿名访问 
	 */
	public static final String ALLOW_ANONYMOUS = "allow.anonymous";
	/**
	 * 用户没有在IDS上注册的情况下在Agent端继续登录
	 */
	public static final String IF_USER_NOT_FOUND_ON_IDS_CONTINUE_LOGIN_ON_COAPP = "sso.ifUserNotExistOnIDS.useLocalLoginLogic";
	/**
	 * 如果允许用户在协作应用上本地登录,即该配置项被设置为"true",则此配置项用来配置用户在协作应用上本地登录的请求URL(Action)
	 */
	public static final String IF_USER_NOT_FOUND_ON_IDS_SELFLOGINPAGE_ACTION_URL = "sso.ifUserNotExistOnIDS.selfLoginPage.action.url";
	/**
	 * 如果允许用户在协作应用上本地登录,即该配置项被设置为"true",则此配置项用来配置用户在协作应用上本地登录的"用户名"字段
	 */
	public static final String COAPP_SELFLOGINPAGE_USERNAME_FIELD = "sso.selfLoginPage.userName.field";
	/**
	 * 如果允许用户在协作应用上本地登录,即该配置项被设置为"true",则此配置项用来配置用户在协作应用上本地登录的"密码"字段
	 */
	public static final String COAPP_SELFLOGINPAGE_PASSWORD_FIELD = "sso.selfLoginPage.password.field";
	/**
	 * 协作应用认证是否通过
	 */
	public static final String COAPP_AUTH_BY = "coApp.auth.by";
	/**
	 * 前缀用于过滤不需要认证的URI
	 */
	public static final String PREFIX_OF_IGNORE_URI = "ignoreUrl.prefix";
	/**
	 * loganout的url写在Agent的配置文件里
	 */
	public static final String SQUID_BASE_URL = "squid.baseUrl";
	/**
	 * HttpServletProxy should fill headerOriginalHost by the value of this property, 
	 * if this property not set, use Cookie "_tdomain" as headerOriginalHost
	 */
	public static final String HTTP_HEADERS_ORIGINAL_HOST = "http.headers.originalHost";
	/**
	 * HttpServletProxy should fill headerOriginalClientAddr by the value of this property, 
	 * if this property not set, use originalClientRemoteAddr of the client request
	 */
	public static final String HTTP_HEADERS_ORIGINAL_CLIENTADDR = "http.headers.originalClientAddr";

	/**
	 * 在同域的情况下,IDS单点登录协助应用与IDS SVR的通信方式。true表示使用http方式，false表示使用socket方式。
	 */
	public static final String SSO_SAMEDOMAIN_IDS_SUPPORTED = "sso.samedomain.ids_supported";
	/**
	 * 是否本地单点登录协助应用, true=是, false=否
	 */
	public static final String SSO_SAMEDOMAIN_AGENT_SUPPORTED = "sso.samedomain.agent_supported";
	/**
	 * 此配置项设置SSO服务器写入cookie的cookiPath值
	 */
	public static final String SSO_SAMEDOMAIN_IDS_COOKIE_PATH = "sso.samedomain.ids_cookie_path";
	/**
	 * Distinct from SSO_SAMEDOMAIN_IDS_COOKIE_PATH above: these keys lack its ids_ segment, so
	 * each names a separate property.
	 */
	public static final String SSO_SAMEDOMAIN_COOKIE_DOMAIN = "sso.samedomain.cookie_domain";
	public static final String SSO_SAMEDOMAIN_COOKIE_PATH = "sso.samedomain.cookie_path";
	/**
	 * 用户第一次请求时,URL中必须包含的参数名, eg:sso.crossdomain.first_redirect_surl_prefix="com.calbedor.firstEnter"(注意大小写),则第一个url类似于http://localhost:8401/index.jsp?com.calbedor.firstEnter="null",   
	 */
	public static final String SSO_CROSSDOMAIN_FIRST_TIME_REDIRECT_SURL_PREFIX = "sso.crossdomain.first_redirect_surl_prefix";
}
