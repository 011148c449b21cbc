/*
 * Holds the int error codes and the String error keys used across the exceptions. IdMException and
 * ServiceProviderException both start errCode at UNKNOWN (1000), and ServiceProviderException
 * keeps a passed code only when it is above 1000 and at most MAX, so a new int code must stay in
 * that band to survive there. The int values are not unique: 1010, 1011, 1022 and 9999 each belong
 * to two constants. Comparing getErrCode() cannot tell such a pair apart, and both members of a
 * pair cannot be case labels in one switch, since that will not compile.
 */
package com.calbedor.idm.exception;

/**
 * 系统异常代码.
 */
public class ErrCode {
	/**
	 * Upper bound checked by ServiceProviderException: a code of 9999 is kept, while 10000 falls
	 * back to UNKNOWN.
	 */
	public final static int MAX = 9999;

	/**
	 * 其它未知错误，一般错误，连接异常等.
	 */
	public static final int UNKNOWN = 1000;

	/**
	 * Same value as MAX, so it is the highest code ServiceProviderException still accepts.
	 */
	public static final int ENV_ERROR = 9999;

	/* USER */

	/**
	 * 用户密码错误.
	 */
	public static final int USER_PASS_FAIL = 1020;
	
	/**
	 * 验证码错误
	 */
	public static final int VERIFY_CODE_ERROR = 1024;

	/**
	 * 用户被禁止登录.
	 */
	public static final int USER_DENIED_BY_APP = 1021;

	/**
	 * 限制用户只能在一个地点登录.
	 */
	public static final int LIMIT_ONELOGINSESSION_BY_APP = 1022;

	/**
	 * Package-private, so only classes in com.calbedor.idm.exception can refer to it.
	 */
	static final int USER_DENIED_BY_ONLYONCE = 1022;

	/**
	 * 限制登陆指定IP，非法IP将拒绝服务
	 */
	public static final int LOGIN_IP_DENIES_BY_APP = 1023;

	/**
	 * Socket无效.
	 */
	public static final int SOCKET_UNALIVE = 1001;

	/**
	 * 注入Bean类的方法实例化失败.
	 */
	public static final int INJECT_INSTANCE_ERR = 1003;

	/**
	 * 初始化Socket错误
	 */
	public static final int START_SOCKET_ERR = 1004;

	/**
	 * 初始化DBAccessor错误
	 */
	public static final int START_DBACCESSOR_ERR = 1005;

	/**
	 * 用户未审核.
	 */
	public static final int USER_NOT_AUDIT = 1006;

	/**
	 * 用户未激活.
	 */
	public static final int USER_NOT_ACTIVE = 1007;

	/**
	 * 保存到LDAP失败.
	 */
	public static final int SAVETO_LDAP_ERR = 1002;

	/**
	 * 注册用户信息失败.
	 */
	public static final int USER_REG_FAIL = 1008;

	/**
	 * 注册用户成功
	 */
	public static final int USER_REG_OK = 1009;

	/**
	 * 初始化IDSContext错误
	 */
	public static final int START_IDSCONTEXT_INIT_ERR = 1010;
	
	/**
	 * 启动服务失败
	 */
	public static final int START_IDSCONTEXT_START_ERR = 1011;

	/**
	 * Shares 1011 with START_IDSCONTEXT_START_ERR, so a check on getErrCode() sees the same number
	 * for both.
	 */
	public static final int ENTRY_NOT_EXIST = 1011;

	/**
	 * 保存实体Bean到数据库时失败
	 */
	public static final int SAVENEW_TO_DB_ERR = 1012;

	/**
	 * 注销时的dump数据操作失败
	 */
	public static final int ENTRY_DUMP = 1013;

	/**
	 * The 9000-series licence codes lie inside the 1001–9999 band, so ServiceProviderException
	 * keeps them as given.
	 */
	public static final int SYS_LICENSE_ERROR = 9000;

	public static final int SYS_LICENSE_EXPIRED = 9001;

	public static final int SYS_LICENSE_ILLEGAL = 9002;

	/**
	 * 连接数据库异常，或者数据库连接串参数设置错误.
	 */
	public static final int CONNECT_DB_FAIL = 1010;
	
	/**
	 * 限制用户只能按照策略登陆.
	 */
	public static final int LIMIT_ONELOGINSESSION_BY_USER = 1029;
	
	/**
	 * 限制用户只能按照策略登陆.
	 */
	public static final int LIMIT_ONELOGINSESSION_BY_SYS = 1030;
	
	/**
	 * 获取第三方用户失败.
	 */
	public static final int GET_3RDUSER_FAIL = 2000;

	/**
	 * 限制用户登陆的最大会话数
	 */
	public static final int LIMIT_MAX_LOGIN_SESSION_NUM = 1047;
	
	/**
	 * <br>Comment:在检查登陆次数次数的时候调用<br>
	 */
	public static final int LIMIT_MAX_RETRY_PASSWORD_TIMES_BY_USER  =1028;
	/**
	 * <br>Comment:在检查登陆次数次数的时候调用<br>
	 */
	public static final int USER_PASS_FAIL_AND_LIMIT_MAX_RETRY_PASSWORD_TIMES_BY_USER  =1027;
	
	
	/**
	 * From here on the constants are Strings, not ints, so they cannot be passed as an errCode.
	 * They match by type the exceptionKey parameter of IdMException's key constructors, and
	 * getMessageKey() then returns them. Their values are lowercase, underscore-joined text close
	 * to the constant names.
	 */
	public static final String CALL_KAI_XIN4J_REQUEST_TOKEN_METHOD_ERROR = "call_kaixin4j_request_token_method_error";
	public static final String CALL_KAI_XIN4J_GET_MY_INFO_METHOD_ERROR = "call_kaixin4j_get_my_info_method_error";

	//第三方oauth登录 错误
	public static final String GET_REQUEST_TOKEN_IS_NULL =  "get_request_token_is_null" ;
	/**
	 * Key for the user backing out of an OAuth login; unlike the site-specific keys further down,
	 * it names no provider.
	 */
	public static final String CANCEL_OAUTH_LOGIN = "cancel_oauth_login";
	
	
	
	/**
	 * Generic OAuth keys, one for each item that could not be obtained: nick name, request token,
	 * token secret, auth code, access token, user id, user info, open auth site, verifier and
	 * handler. The site-specific keys follow.
	 */
	public static final String CAN_NOT_GET_OAUTH_INFO = "can_not_get_oauth_info";
	public static final String CAN_NOT_GET_OAUTH_USER_NICK_NAME =  "can_not_get_oauth_user_nick_name";
	public static final String CAN_NOT_GET_OAUTH_REQUEST_TOKEN =  "can_not_get_oauth_request_token";
	public static final String CAN_NOT_GET_OAUTH_REQUEST_TOKEN_SECRET = "can_not_get_oauth_request_token_secret";
	public static final String CAN_NOT_GET_AUTH_CODE = "can_not_get_auth_code";
	public static final String CAN_NOT_GET_OAUTH_ACCESS_TOKEN = "can_not_get_oauth_access_token";
	public static final String CAN_NOT_GET_OAUTH_USERID = "can_not_get_oauth_userid";	
	public static final String CAN_NOT_GET_OAUTH_USER_INFO = "can_not_get_oauth_user_info";
	public static final String CAN_NOT_GET_OPEN_AUTH_SITE =  "can_not_get_open_auth_site";
	public static final String CAN_NOT_GET_OAUTH_VERIFIER = "can_not_get_oauth_verifier";
	public static final String CAN_NOT_GET_OAUTH_HANDLER = "can_not_get_oauth_handler";
	//renren
	public static final String USER_NAME_NOT_EXIST = "user_name_not_exist";
	/**
	 * Sits under the renren heading, but its value names no site.
	 */
	public static final String OAUTH_SITE_IS_NOT_ENABLED =  "oauth_site_is_not_enabled";
	public static final String CALL_REN_REN_GET_LOGGED_IN_USER_METHOD_ERROR =  "call_renren_get_logged_in_user_method_error";
	public static final String CALL_REN_REN_GET_USER_INFO_METHOD_ERROR =  "call_renren_get_user_info_method_error";	
	public static final String SEND_TO_AUTHORIZATION_URL_ERROR =  "send_to_authorization_url_error";
	public static final String CALL_RENREN_DO_POST_METHOD_GET_ACCESS_TOKEN_ERROR = "call_renren_do_post_method_get_access_token_error";
	public static final String CAN_NOT_GET_AUTH_CODE_FROM_RENREN = "can_not_get_auth_code_from_renren";
	public static final String PARSE_ACCESS_TOKEN_RESULT_ERROR =  "parse_access_token_result_error";
	public static final String PARSE_RENREN_USER_INFO_ERROR =  "parse_renren_user_info_error";
	//douban
	public static final String CALL_DOUBAN_GET_ACCESS_TOKEN_METHOD_ERROR =  "call_douban_get_access_token_method_error";
	/**
	 * Douban key; the Kaixin access-token key on the next line also sits under this heading.
	 */
	public static final String CALL_DOUBAN_GET_AUTHORIZED_USER_METHOD_ERROR =  "call_douban_get_authorized_user_method_error";
	public static final String CALL_KAIXIN_REQUEST_ACCESS_TOKEN_METHOD_ERROR =  "call_kaixin_request_access_token_method_error";
	//weibo
	public static final String USER_NAME_EXIST_IN_PASSED_USER =  "user_name_exist_in_passsed_user";
	public static final String USER_NAME_EXIST_IN_NOT_AUDITED_USER = "user_name_exist_in_not_audited_user";
	public static final String USER_NAME_EXIST_IN_NOT_ACTIVED_USER =  "user_name_exist_in_not_actived_user";
	/**
	 * Sina and Tencent weibo keys come first, then the weibo4j ones on the lines that follow.
	 */
	public static final String CALL_SINA_WEIBO4J_REQUEST_ACCESS_TOKEN_METHOD_ERROR =  "call_sina_weibo4j_access_token_method_error";
	public static final String CALL_SINA_WEIBO4J_GET_USERID_METHOD_ERROR =  "call_sina_weibo4j_get_userid_method_error";
	public static final String CALL_TENCENT_WEIBO_ACCESS_TOKEN_METHOD_ERROR =  "call_tencent_weibo_access_token_method_error";
	public static final String CALL_TENCENT_WEIBO_GET_ACCOUNT_METHOD_ERROR =  "call_tencent_weibo_get_account_method_error";
	public static final String CALL_WEIBO4J_REQUEST_TOKEN_METHOD_ERROR =  "call_weibo4j_request_token_method_error";
	public static final String CALL_WEIBO4J_SHOW_USER_METHOD_ERROR =  "call_weibo4j_show_user_methor_error";
	public static final String CAN_NOT_GET_AUTH_CODE_FROM_WEIBO4J =  "can_not_get_auth_code_from_weibo4j";
	
		
	/**
	 * <br>Comment: 用户密码策略错误提示<br>
	 */
	public static final int  USER_PWD_WEAK_WARN = 1051;
	
	/**
	 * <br>Comment: 用户密码锁定<br>
	 */
	public static final int  USER_PWD_WEAK_LOCK = 1052;
	
	/**
	 * 用户登录不允许跨域，换域登陆
	 */
	public static final int  NOT_ALLOW_LOGIN_CROSS_DOMAIN = 1053;
	
	/**
	 * Part of the 1049–1056 login-policy block, next to NOT_ALLOW_LOGIN_CROSS_DOMAIN at 1053.
	 */
	public static final int  LOGIN_CROSS_DOMAIN_MANUAL = 1054;
	
	public static final int  LOGIN_2FACODE_ERROR = 1055;
	
	/**
	 * <br>Comment:  密码过期验证<br>
	 */
	public static final int  USER_PWD_EXPIRE = 1056;

	/**
	 * <br>Comment:用户名登陆:不允许用户名登陆<br>
	 */
	public static final int  NOT_ALLOW_LOGIIN_BY_USER_PWD = 1049;

	/**
	 * <br>Comment:用户名登陆:不允许CA登陆<br>
	 */
	public static final int  NOT_ALLOW_LOGIIN_BY_CA = 1050;

	
	/**
	 * <br>Comment:用户状态禁用、未验证、未审核<br>
	 */
	public static final int  USER_NOT_ACTIVE_ATTRIBUTE = 1048;
	
	
	/**
	 * <br>Comment:用户IP地址不允许登陆<br>
	 */
	public static final int  USER_DENIED_BY_IP_NOT_ALLOW = 1041;
	
	
	/**
	 * <br>Comment:当前不允许登陆的时间<br>
	 */
	public static final int  USER_DENIED_BY_TIME_NOT_ALLOW = 1040;
	
	/**
	 * 1057 is kept apart from the time rule (1040) and the IP rule (1041), for when both refuse
	 * the user at once.
	 */
	public static final int  USER_DENIED_BY_IP_AND_TIME_NOT_ALLOW = 1057;
	
	/**
	 * 用户角色等级小于等于操作用户角色等级
	 */
	public static final int  USER_ROLE_LEVEL_NOT_GREATER_THAN_OPERATION_USER = 1058;
	
	/**
	 * Comment:  客户端获取不到图形锁证书<br>
	 */
	public static final int  GET_MACHINE_CODE_EXCEPTION = 1064;
	
	
	public static final int  COAPP_STATUS_NOT_PASSED_AUDIT = 1065;
	public static final int  COAPP_STATUS_INVALID = 1066;
	
	public static final int  SETUP_PARAMETERS_ERROR = 1067;
	/**
	 * 1068 is the highest code in the 1000s block. Below it, 1014–1019, 1025, 1026, 1039, 1042 and
	 * 1059 are still unused.
	 */
	public static final int   SETUP_DATABASE_PARAMETERS_ERROR = 1068;
	
	/**
	 * <br>Comment:  该版本的IDS未曾启动过-数据库升级时异常检测错误码<br>
	 */
	public static final int START_CURRENT_VERSION_IS_NOT_STARTED_BEFORE = 1035;
	
	/**
	 * <br>Comment:数据库升级中断，请重新执行升级<br>
	 */
	public static final int UPGRADE_INTERRUPTED = 1036;
	
	/**
	 * <br>Comment:构建符合升级指南的脚本对象SQLScriptObject的ID失败<br>
	 */
	public static final int UPGRADE_SHOULD_RUN_UPGRADE_GUIDE = 1037;
	
	
	/**
	 * <br>Comment:持久化对象冲突<br>
	 */
	public static final int OBJECT_NOT_UNIQUE = 1038;
	
	
	/**
	 * 管理员角色用户密码弱，并锁定
	 */
	public static final int USER_ADMIN_ROLE_PWD_WEAK_LOCK = 1045;
	
	/**
	 * 管理员角色用户密码弱，并警告
	 */
	public static final int USER_ADMIN_ROLE_PWD_WEAK_WARN = 1044;
	
	/**
	 * 用户密码弱，因个人用户，不允许登陆
	 */
	public static final int USER_PWD_WEAK_FORBIDDEN_LOCK = 1043;
	
	/**
	 * 是否需要要CA验证码登陆
	 */
	public static final int USER_AUTH_NEED_CA = 1046;
	
	
	/**
	 * 监控用户名、IP的访问
	 */
	public static final int MONITOR_ACCESS_BLOCKED_USERNAME=1031;
	/**
	 * The blocked and watched codes pair up by subject: 1031 and 1033 are for usernames, 1032 and
	 * 1034 for IPs.
	 */
	public static final int MONITOR_ACCESS_BLOCKED_IP=1032;
	public static final int MONITOR_ACCESS_WATCHED_USERNAME=1033;
	/**
	 * 监控IP
	 */
	public static final int MONITOR_ACCESS_WATCHED_IP=1034;
	
	

	/**
	 * <br>Comment: start.sh时该产品已经初始化过了，不用再初始化<br>
	 */
	public static final int START_ALREADY_INITED = 1061;

	/**
	 * <br>Comment: 执行start.sh时初始化读取配置文件出错<br>
	 */
	public static final int START_INIT_CONFIG_FILE_ERROR = 1062;
	/**
	 * <br>Comment: 执行setup.sh时该产品已经配置过了，再执行应该报错<br>
	 */
	public static final int START_ALREADY_SETUPED = 1063;
	
	/**
	 * <br>Comment: 执行start.sh时，找不到初始化类<br>
	 */
	public static final int START_NO_INIT_EXCEPTION = 1060;	
	
}
