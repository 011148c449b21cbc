/*
 * Holds the property key names a service provider reads from its configuration, grouped by the
 * simple-token login flow and the basic and SAML2 SSO settings, plus default values for the
 * self-login form field names and the two accepted binding type values. Nothing here is computed;
 * other code looks these keys up.
 */
package com.calbedor.idm.saml.common;

/**
 * SAML	Service Provider Configuration Property (sp)
 */
public class SPConfig {

	/**SSO token with simple assertion token
	 * 
	 */
	public static final String SSO_SIMPLETOKEN_SELFLOGINPAGE_USERNAME_VALUE ="sp.simple.selfLoginPage.userName.vale";
	/**
	 * Key spelled "password.value" while its username counterpart above ends in "vale", so lookups
	 * must use the exact strings.
	 */
	public static final String SSO_SIMPLETOKEN_SELFLOGINPAGE_PASSWORD_VALUE ="sp.simple.selfLoginPage.password.value";
	/**
	 * Holds the same key text as SSO_SIMPLETOKEN_SELFLOGINPAGE_LOGOUT_OK_URL, so both constants
	 * read one property.
	 */
	public final static String SSO_SIMPLETOKEN_AFTERLOGOUTOK_URI ="afterLogoutOK.gotoUrl"; 
	
	/**
	 * Value of this property is matched against the two constants that follow.
	 */
	public static final String SSO_SIMPLETOKEN_BINDING_TYPE = "sp.simple.sso.bindings.type";
	public static final String SSO_SIMPLETOKEN_BINDING_TYPE_HTTPPOST = "httpPost";
	public static final String SSO_SIMPLETOKEN_BINDING_TYPE_REDIRECT = "redirect";
	
	// self login page Post Username Field
	public static final String SSO_SIMPLETOKEN_SELFLOGINPAGE_USERNAME_FIELD = "sso.selfLoginPage.userName.field" ;
	/**
	 * Used when the username field property is not configured.
	 */
	public static final String SSO_SIMPLETOKEN_SELFLOGINPAGE_USERNAME_FIELD_DEFAULT = "userName" ;
	
	// self login page Post password Field
	public static final String SSO_SIMPLETOKEN_SELFLOGINPAGE_PASSWORD_FIELD = "sso.selfLoginPage.password.field" ;
	public static final String SSO_SIMPLETOKEN_SELFLOGINPAGE_PASSWORD_FIELD_DEFAULT = "password" ;
	
	// login success go url
	public static final String SSO_SIMPLETOKEN_SELFLOGINPAGE_LOGIN_OK_URL = "afterLoginOK.gotoUrl" ;
	public static final String SSO_SIMPLETOKEN_SELFLOGINPAGE_LOGOUT_OK_URL = "afterLogoutOK.gotoUrl" ;
	
	// login fail go url
	public static final String SSO_SIMPLETOKEN_SELFLOGINPAGE_LOGIN_FAIL_URL = "afterLoginFail.gotoUrl" ;
	
	
	
	
	
	/**
	 * These keys are public but not final, so any code can reassign them at run time.
	 */
	public static String BASIC_SSO_TYPE = "sso.basic.type";
	public static String BASIC_SSO_IDS_URL = "sso.basic.ids.url";
	public static String BASIC_RESOURCE_PROTECTED = "sso.basic.resource.protected";
	public static String BASIC_PAGE_AUTOSUBMIT = "sso.basic.page.autoSubmit";
	
	public static String SSO_SIMPLETOKEN_SERCURITYMODE ="sso.simpleToken.sercurityMode";
	public static String SSO_SAML2_CONFIG_ISSUER ="sso.saml2.config.issuer";
	public static String SSO_SAML2_CONFIG_BINDINGS_TYPE ="sso.saml2.config.bindings.type";
	
}
