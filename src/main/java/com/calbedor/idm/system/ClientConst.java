/*
 * Defines the identity client's shared constants: cookie names, servlet paths that begin with "/",
 * JSP locations under "/WEB-INF/", request and configuration keys, and property names for users
 * and groups. The class has no behaviour. Every member is a public static final String, char or
 * int, apart from the private constructor, so callers read each value directly as
 * ClientConst.NAME. Several keys share one string value, so a lookup by value cannot tell those
 * names apart.
 */
package com.calbedor.idm.system;

public class ClientConst {
	
	/**
	 * 应用系统中，统一定义IDS的“客户端产品名称”的数据字典的翻译
	 */
	public static final String PRODUCT_ENG_NAME = "TRS Identity Server";
	
	/**
	 * This is the default session cookie name of Java Servlet containers, kept apart from the
	 * identity-specific cookie names declared around it.
	 */
	public static final String STD_SESSION_COOKIE = "JSESSIONID";
	
	public static final String SD_SSO_COOKIENAME = "idsSDToken";
	
	public static final String CK_SSOID_STANDARD = "trsidsGSessionId";
	
	/**
	 * SSO respond servlet name. 
	 */
	public static final String SSO_ENTRY = "/LoginServlet";

	public static final String AGENT_SERVICE_FLAG = "serviceName";
	
	/**
	 * Holds the same value as SSOConst.CK_SSOID; changing only one of them makes the two classes
	 * name different keys.
	 */
	public static final String CK_SSOID = "com.calbedor.idm.gSessionId";
	
	public static final String SSO_GLOBAL_ENTRY = "/gLogin4CoApp";

	public static final String SSO_GLOBAL_SERVICE_ENTRY = "/gService4CoApp";

	/**
	 * This path and IdS_GET_LONGURL_SERVLET both start with the same text as IDSAGENT_URI_PREFIX
	 * ("/idsAgents/") but spell it out, so changing that prefix alone leaves these two paths
	 * unchanged.
	 */
	public static final String IdS_COAPP_USERREG_SERVLET = "/idsAgents/CoAppUserRegServlet";
	
	public static final String IdS_GET_LONGURL_SERVLET = "/idsAgents/GetLongUrlServlet";

	public static final String IDS_USER_REG_FLAG = "regFlg";

	public static final String IDS_USER_REG_PAGE = "/select_regType.jsp";

	public static final int SOCKET_TIMEOUT_DEF = 150000;// 较长时间超时，150秒

	public static final String SOCKET_TYPE = "socketType";
	
	/**
	 * 用于认证的用户名
	 */
	public final static String SYS_USER_PROXY_APP_BINDING_USERNAME = "_userName";
	
	public final static String IdS_GET_LONG_URL = "tmpAppUrl";
	
	/**
	 * 用于认证的密码。
	 */
	public final static String SYS_USER_PROXY_APP_BINDING_PASSWORD = "_password";

	/**
	 * 认证方式：用户名密码、CA、CA或用户名密码。
	 */
	public static final int AUTH_USERPWD = 0;

	public static final int AUTH_CA = 1;

	public static final int AUTH_CA_OR_USERPWD = 2;
	
	public static final String COAPP_SSO_SWITCH = "sso.on";

	/**
	 * cookie 指定的域名。
	 */
	public static final String COOKIE_DOMAIN = "cookie.Domain";
	
	/**
	 * SSO proxy servlet name.
	 */
	public static final String SSO_PROXY_SERVLET = "/TRSIdSSSOProxyServlet";

	/**
	 * Holds a complete name=value pair, including the value 1, unlike the other keys here, which
	 * are bare names.
	 */
	public static final String GUESTAPP_USESSOPAGE_URLFLAG = "xinhua.sso.page=1";

	/**
	 * Pages under /WEB-INF/ cannot be requested directly by a browser under the Servlet
	 * specification; they are reached only through a server-side forward or include.
	 */
	public static final String IDSAGENT_JSP_PREFIX = "/WEB-INF/idsAgentPages/";
	
	public static final String IDSAGENT_URI_PREFIX = "/idsAgents/";
	
	/**
	 * Sits directly under /WEB-INF/ rather than under IDSAGENT_JSP_PREFIX, so it lies outside the
	 * agent page folder.
	 */
	public static final String DEF_AGENT_ERR_PAGE = "/WEB-INF/idsHalt.jsp";

	/**
	 * Equals IDSAGENT_JSP_PREFIX + "autoSubmit.jsp" written out in full, so moving that folder
	 * means editing both constants.
	 */
	public static final String DEF_AGENT_AUTOSUBMIT_PAGE = "/WEB-INF/idsAgentPages/autoSubmit.jsp";

	public static final String LOGOUT_RETURL = "targeturl";

	/**
	 * ORIGIN_URL and POST_PARAM use long dotted names, which keeps them distinct from short keys
	 * such as "postParameters" in AUTOSUBMIT_PRAMA_POSTPARAMS.
	 */
	public static final String ORIGIN_URL="com.calbedor.app.originUrl";

	public static final String POST_PARAM="com.calbedor.app.postParamters";

	/**
	 * The three action values "open", "add" and "auditing" are all different, so a single string
	 * identifies one outcome.
	 */
	public static final String LOGIN_RESULT_ACTION_OPENAPP = "open";
	
	public static final String LOGIN_RESULT_ACTION_ADDAPP = "add";
	
	public static final String LOGIN_RESULT_ACTION_APP_IN_AUDITING = "auditing";

	public static final String LOGINPROPS_MANNER = "ssoLoginType";
	
    /**
     * 存放当前来自IDS的异常对象。
     */
	public static final String AGENT_EXCEPTION_OBJ_IN_REQ = "com.calbedor.ids.agent.exception";

    /**
     * 存放自动提交页面必要参数的对象名。
     */
	public static final String AUTOSUBMIT_PRAMA_POSTPARAMS="postParameters";

	public static final String AUTOSUBMIT_PRAMA_MESSAGE="message";
	
	public static final String AUTOSUBMIT_PRAMA_TARGET_URL="targetUrl";
	
	public static final String AUTOSUBMIT_FIElD_USERNAME="selfLoginPageUserNameField";
	
	public static final String AUTOSUBMIT_FIElD_PASSWORD="selfLoginPagePasswordField";
	
    /**
     * Comparisons against this key see the literal exactly as spelled here.
     */
    public static final String Agent_INFO_UNKOWN="unkown";
    
    
	/**
	 * Declared as a char rather than a String, unlike most constants here. Its value ':' is
	 * distinct from MULTIVALUE_DELIM (';').
	 */
	public static final char KEYVALUE_DELIM = ':';
	
	/**
	 * 组属性名常数。
	 */
	public static final String GROUPPROPS_GROUPCODE = "groupCode";
	public static final String GROUPPROPS_GROUPNAME = "groupName";
	/**
	 * Holds the same string "groupName" as GROUPPROPS_GROUPNAME, so both constants address one and
	 * the same property.
	 */
	public static final String GROUPPROPS_GROUPKEY = "groupName";
	public static final String GROUPPROPS_GROUPDISPLAYNAME = "groupDisplayName";
	public static final String GROUPPROPS_GROUPDN = "groupDN";
	/**
	 * "displayOrder" is also the value of USERPROPS_DISPLAYORDER, so the group key and the user
	 * key share one name.
	 */
	public static final String GROUPPROPS_DISPLAYORDER = "displayOrder";
	public static final String GROUPPROPS_GROUPTEL = "groupTel";
	public static final String GROUPPROPS_GROUPDESC = "groupDesc";
	public static final String GROUPPROPS_GROUPMAIL = "groupMail";
	public static final String GROUPPROPS_GROUPID = "groupId";
	public static final String GROUPPROPS_GROUPFULLPATH = "groupFullPath";
	public static final String GROUPPROPS_PARENTID = "parentId";

	/**
	 * UserProperties属性名常数。
	 */
	public static final String USERPROPS_USERID = "userId";
	/**
	 * Java string comparison is case-sensitive, so "userid" and USERPROPS_USERID ("userId") are
	 * two separate keys.
	 */
	public static final String USERPROPS_USERID_lower = "userid";
	public static final String USERPROPS_USERDN = "userDN";
	
	public static final String USERPROPS_USERNAME = "userName";
	public static final String USERPROPS_CONVERT_USER_NAME = "convertUserName";
	public static final String USERPROPS_TRUENAME = "trueName";
	
	public static final String USERPROPS_NOT_ALLOW_LOGIN_BY_CA = "notAllowLoginByCA";
	public static final String USERPROPS_NOT_ALLOW_LOGIN_BY_USER_PWD = "notAllowLoginByUserPwd";
	
	/** 扩展用户属性 */
	public static final String USERPROPS_IDS_USERNAME = "idsUName";
	public static final String  USER_ATTR_PWDTIPQUE = "pwdTipQue";
	public static final String  USER_ATTR_PWDTIPANS = "pwdTipAns";
	// ---------------------------------
	public static final String USERPROPS_LOGINTIMES = "loginTimes";
	public static final String USERPROPS_STATUS = "status";
	public static final String USERPROPS_REAL_NAME_STATUS="realNameStatus";

	public static final String USERPROPS_CREDITID="creditID";
	public static final String USERPROPS_NICKNAME="nickName";
	/**
	 * Holds the same value "realNameStatus" as USERPROPS_REAL_NAME_STATUS, so either constant
	 * reads the same entry.
	 */
	public static final String USERPROPS_REALNAMESTATUS="realNameStatus";
	// ---------------------------------
	
	public static final String USERPROPS_CAN_APPLY_COAPP = "canApplyCoApp";
	
	public static final String USERPROPS_GROUP="grp";
	public static final String USERPROPS_CA_PEM="caPem";
	public static final String USERPROPS_CA_OBJ="x509ca";
	public static final String USERPROPS_PWD_STATUS="pwdStatus";
	public static final String USERPROPS_RESET_PWD_TIMES_TODAY = "resetPwdTimesToday";
	public static final String USERPROPS_RESET_PWD_FIRST_TIME_TODAY = "resetPwdFirstTimeToday";

	public static final String USERPROPS_DESC="desc";
	public static final String USERPROPS_TEL="tel";
	public static final String USERPROPS_EMAIL="email";
	public static final String USERPROPS_FAX="fax";
	public static final String USERPROPS_POST_CODE="postCode";
	public static final String USERPROPS_CORPNAME="corpName";
	public static final String USERPROPS_REL_PERSON="relPerson";
	public static final String USERPROPS_CITY="city";
	public static final String USERPROPS_CREATED_DATE = "createdDateAsLong";
	public static final String USERPROPS_ENCRYPTEDUSERPWD = "encryptedUserPwd";
	public static final String USERPROPS_PLAINUSERPWD="plainUserPwd";
    public static final String USERPROPS_REVERSIBLE_PASSWORD = "reversiblePasswd";
    public static final String USERPROPS_ERROR_PWD_COUNTER = "errorPasswordCounter";
    public static final String USERPROPS_SALT = "salt";
	public static final String USERPROPS_LAST_ERROR_PWD_DATE = "lastErrorPasswordDate";
	public static final String USERPROPS_UNTIL_THIS_TIME = "lockUntilThisTime";
	public static final String USERPROPS_VALID_END_TIME = "validEndTime";
	//最多登录会话数常量定义
	public static final String USERPROPS_MAX_LOGIN_SESSION_NUM="maxLoginSessionNum";
	//登录次数统计
	public static final String USERPROPS_DAY_LOGIN_TIMES="dayLoginTimes";

	/**
	 * Written in upper case as "LOGINS", unlike the camel-case keys around it; case-sensitive
	 * comparison treats it as distinct from any lower-case spelling.
	 */
	public static final String USER_EXT_ATTR_LOGINS = "LOGINS";

	/**
	 * 用户属性名称
	 */
	public static final String USER_ATTR_REGDATE = "regDate";

	/**
	 * "desc" is also the value of USERPROPS_DESC. Likewise USER_ATTR_CITY and USER_ATTR_CORPNAME
	 * repeat USERPROPS_CITY and USERPROPS_CORPNAME, so each pair names one key.
	 */
	public static final String USER_ATTR_DESC = "desc";
	
	public static final String USER_ATTR_COUNTRY = "country";
	
	public static final String USER_ATTR_JOBTYPE = "jobType";
	
	public static final String USER_ATTR_ADDRESS = "address";
	
	public static final String USER_ATTR_JOBPOSITION = "jobPosition";
	
	public static final String USER_ATTR_NATIVEPLACE = "nativePlace";
	
	public static final String USER_ATTR_CUSTOMISEDID = "customisedID";
	
	/**
	 * "postcode" is all lower case, while USERPROPS_POST_CODE is "postCode", so the two are
	 * different keys.
	 */
	public static final String USER_ATTR_POSTCODE = "postcode";
	
	public static final String USER_ATTR_CITY ="city";
	
	public static final String USER_ATTR_DEPARTMENT="department";
	
	public static final String USER_ATTR_CREDENTIALNUM="credentialNum";
	
	public static final String USER_ATTR_CREDENTIALTYPE="credentialType";
	
	public static final String USER_ATTR_CORPNAME="corpName";

	/**
	 * 预留的属性名称提供给各项目定制使用
	 */
	public static final String USER_ATTR_RESERVED1="reserved1";
	
	public static final String USER_ATTR_RESERVED2="reserved2";

	public static final String USER_ATTR_RESERVED3="reserved3";
	
	public static final String USER_ATTR_RESERVED4="reserved4";
	
	public static final String USER_ATTR_RESERVED5="reserved5";

	public static final String USER_ATTR_RESERVED6="reserved6";
	
	public static final String USER_ATTR_RESERVED7="reserved7";

	public static final String USER_ATTR_RESERVED8="reserved8";
	
	public static final String USER_ATTR_RESERVED9="reserved9";

	public static final String USER_ATTR_RESERVED10="reserved10";
	
	/**
	 * 显示对象名称
	 */
	
	public static final String USER_ATTR_BIRTHDAY="birthday";
	
	public static final String USER_ATTR_SEX="sex";
	
	public static final String USER_ATTR_HEIGHT="height";
	
	public static final String USER_ATTR_WEIGHT="weight";
	
	/**
	 * Continues the reserved numbering from 11 through 16; a further reserved key would need 17 to
	 * stay distinct from all earlier ones.
	 */
	public static final String USER_EXT_ATTR_RESERVED11 = "reserved11";
	public static final String USER_EXT_ATTR_RESERVED12 = "reserved12";
	public static final String USER_EXT_ATTR_RESERVED13 = "reserved13";
	public static final String USER_EXT_ATTR_RESERVED14 = "reserved14";
	public static final String USER_EXT_ATTR_RESERVED15 = "reserved15";
	public static final String USER_EXT_ATTR_RESERVED16 = "reserved16";
	
	/**
	 * 多值分隔符号。
	 */
	public static final char MULTIVALUE_DELIM = ';';
	
	/////////////////////////////////////////////
	// 组／系统属性配置
	//
	
	/**
	 * 组属性：所有组全路径，采用MULTIVALUE分隔。
	 */
	public static final String GROUPPROPS_ALLGROUPFULLPATHS = "allGroupFullPaths";
	
	/**
	 * 组属性：组的对象DN。
	 */
	public static final String GROUPPROPS_OBJECTDN = "objectDN";

	/**
	 * 组属性：上级组名。
	 */
	public static final String GROUPPROPS_PARENTGROUPNAME = "parentGroupName";

	/**
	 * 组属性：组管理员名。
	 */
	public static final String GROUPPROPS_GROUP_ADMIN_NAME = "groupAdminName";
	
	/**
	 * 用户属性：活动状态的key（属性名称）。
	 */
	public static final String USERPROPS_ACTIVATE_STATUS = "activateStatus";
	
	/**
	 * 相关的源属性名称
	 */
	public static final String PPROPS_SOURCEFROM="sourceFrom";

	public static final String PPROPS_SOURCEBASEDN="sourceBaseDN";
	
	
	/**
	 * 用户属性：用户加入组列表。
	 */
	public static final String USERPROPS_USERGROUPINFOS = "userGroupInfos";

	////////////////////////////////////
	// Login user info.
	// 登录用户基本属性集合设定。
	
	// 用户注册来源
	public static final String USERPROPS_REG_FROM = "regFrom";
	// 用户注册IP
	public static final String USERPROPS_REG_IP = "regIP";
	// 用户最后一次登录IP
	public static final String USERPROPS_LAST_LOGIN_IP = "lastLoginIP";
	// 用户最后一次登录时间
	public static final String USERPROPS_LAST_LOGIN_DATE = "lastLoginDate";
	// 用户最后一次登出时间
	public static final String USERPROPS_LAST_LOGOUT_DATE = "lastLogoutDate";
	
	// 用户扩展属性设定区域<DisplayProperties>
	// province
	public static final String USERPROPS_PROVINCE = "province";
	// Source Name
	public static final String USERPROPS_SOURCENAME = "sourceName";
	// 性别
	public static final String USERPROPS_GENDER = "gender";
	// 生日
	public static final String USERPROPS_BIRTHDAY = "birthday";
	// 分级
	public static final String USERPROPS_LEVEL = "level";
	// 消费积分
	public static final String USERPROPS_EXPENDSCORE = "expendScore";
	// 认证状态
	public static final String USERPROPS_ACTIVED = "actived";
	// 显示顺序
	public static final String USERPROPS_DISPLAYORDER = "displayOrder";
	
	// 积分
	public static final String USERPROPS_SCORE = "score";
	// 教育背景
	public static final String USERPROPS_EDUCATION = "education";
	// 民族
	public static final String USERPROPS_NATION = "nation";
	
	/** 协同应用属性:默认 */
	public static final String USERPROPS_ADDRESS = "address";
	// 手机
	public static final String USERPROPS_MOBILE = "mobile";
	// 真实姓
	public static final String USERPROPS_LASTNAME = "lastName";
	// 真实名
	public static final String USERPROPS_FIRSTNAME = "firstName";
	// 婚姻情况
	public static final String USERPROPS_MARRIAGE = "marriage";

	/**
	 * Being private, the constructor cannot be called from outside the class, and no code inside
	 * creates an instance, so the class acts only as a holder of static values.
	 */
	private ClientConst() {
	}

}
