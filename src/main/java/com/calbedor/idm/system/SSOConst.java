/*
 * Holds the string keys for single sign-on: cookie names, request and session attribute names, and
 * dotted setting names under "sys.sdsso". Every member is a static field and no constructor is
 * declared, so Java supplies a public default one. CK_SSOID repeats ClientConst.CK_SSOID, and
 * POST_PARAMS_FLAG repeats ClientConst.AUTOSUBMIT_PRAMA_POSTPARAMS, so either class yields the
 * same key.
 */
package com.calbedor.idm.system;

public class SSOConst {
	
	/**
	 * Holds the same value as ClientConst.CK_SSOID; changing only one of them splits it into two
	 * different keys.
	 */
	public static final String CK_SSOID = "com.calbedor.idm.gSessionId";
	public static final String IDS_COOKIE_NAME = "trsidsssosessionid";
	public static final String SDSSO_COOKIE_NAME = "trsidssdssotoken";
	public static final String INFO_FLG = "ids.login.info";
	public static final String CLIENTIP_FLAG = "clientIP";
	public static final String IDPServer = "idsIDPServer";
	public static final String DEBUG_FLAG = "isDebug";
	public static final String COSESSIONID_FLAG = "coSessionId";
	public static final String COOKIENNAME_SIMPLE_TOKEN = "idsSimpleToken";
	public static final String COAPPNAME_FLAG = "coAppName";
	public static final String LOGIN_FLG = "ids.login.flag";
	public static final String TARGETURL_FLAG = "targetURL";
	public static final String ISSUER_FLAG = "issuer";
	public static final String TOKEN_FLAG = "com.calbedor.idm.token";

	/**
	 * Shares the "com.calbedor.idm." prefix with CK_SSOID and TOKEN_FLAG; keep new keys under it
	 * unique.
	 */
	public static final String CK_COSESSIONID = "com.calbedor.idm.coSessionId";
	public static final String POST_PARAMS_FLAG = "postParameters";
	/**
	 * The "Original" suffix keeps this key distinct from POST_PARAMS_FLAG, so the two hold
	 * separate entries.
	 */
	public static final String POST_PARAMS_FLAG_ORIGINAL = "postParametersOriginal";
	public static final String SSOSESIONID_FLAG = "idsSSOSessionId";
	
	/**
	 * The FLAG, FIRST and SECOND keys are three distinct strings that share the prefix
	 * "si.simple.check.ssoLogin.".
	 */
	public static final String SP_SIMPLE_CHECKSSOLOGIN_STATUS_FLAG = "si.simple.check.ssoLogin.flag";

	public static final String SP_SIMPLE_CHECKSSOLOGIN_STATUS_FIRST = "si.simple.check.ssoLogin.first";
	
	public static final String SP_SIMPLE_CHECKSSOLOGIN_STATUS_SECOND = "si.simple.check.ssoLogin.second";

	public static final String SP_SIMPLE_COOKIENAME_NOT_FIRST_TIME_CHECKSSOLOGIN = "sp.simple.not.first.time.checkssologin";

	public static final String SP_SIMPLE_SELF_LOGIN_FAIL_MESSAGE = "sp.simple.login.fail.message";
	public static final String SP_SIMPLE_USE_HTTPSESSION = "sp.simple.sso.useStandardHttpSession";
	public static final String SERVICE_PROVIDER = "idsServiceProvider";
	
	public static final String IDS_APP_CURRENT_LOGINED_SSO_ID = "trsidsAppCurrentLoginedSSOSessionId";
	
	/**
	 * SDSSO参数
	 */
	public static final String SYS_SDSSO = "sys.sdsso";
	/**
	 * Each of the three cookie keys extends SYS_SDSSO with a dot, so every SDSSO setting starts
	 * with "sys.sdsso.".
	 */
	public static final String SYS_SDSSO_COOKIE_DOMAIN = "sys.sdsso.cookie.domain";
	public static final String SYS_SDSSO_COOKIE_PATH = "sys.sdsso.cookie.path";
	public static final String SYS_SDSSO_IDS_COOKIE_PATH = "sys.sdsso.ids.cookie.path";

	/** 从用户表登陆时,预留的“用户名”内部配置属性名称 */
	public static String USERPROPS_USERNAME = "userName";

}
