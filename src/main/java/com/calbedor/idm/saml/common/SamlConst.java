/*
 * Gathers the string and number constants used across the SAML 2.0 and simple-token flows:
 * property keys, request parameter names, template file names and placeholders, binding type
 * names, request and response type tags, response codes, user attribute names and the element and
 * attribute names of the token response XML. Values, not constant names, are what other code
 * compares, so several names share one value and must stay in step.
 */
package com.calbedor.idm.saml.common;

/**
 * 用于存放SAML2.0所用到的静态变量
 * TODO:需要梳理，删除用不到的常量
 */
public class SamlConst {

	public final static int LASTTIME_DEFAULT = 8;
	
	//IDP配置文件中的变量名称
	public final static String IDP_PROPERTIES_ISSUER = "idp.issuer";
	
	/**
	 * Keys read from the identity provider configuration, alongside the issuer key above.
	 */
	public final static String IDP_PROPERTIES_PAGE_AUTO = "idp.page.autoSubmit";
	public final static String IDP_PROPERTIES_PAGE_LOGIN = "idp.page.login";

	public final static int  SAML_ID_LENGTH = 32;
	
	/**
	 * Parameter names used by the standard SAML HTTP bindings for requests, responses and
	 * artifacts.
	 */
	public final static String SAML_FLAG_REQUEST = "SAMLRequest";
	public final static String SAML_FLAG_RESPONSE = "SAMLResponse";
	public final static String SAML_FLAG_ART = "SAMLart";
	public final static String SAML_FLAG_REQUEST_ID = "SAMLRequestId";
	public final static String SAML_FLAG_RESPONSE_ID = "SAMLResponseId";

	public final static String SP_TEMPLATE_PATH = "/templates";
	public final static String SP_TEMPLATE_SAMLAUTHNREQUEST = "AuthnRequestTemplate.xml";
	/**
	 * Placeholders in the authentication request template that get replaced with the request id,
	 * issue time and issuer.
	 */
	public final static String SP_TEMPLATE_SAMLAUTHNREQUEST_ID = "$id$";
	public final static String SP_TEMPLATE_SAMLAUTHNREQUEST_ISSUEINSTANT = "$issueInstant$";
	public final static String SP_TEMPLATE_SAMLAUTHNREQUEST_ISSUSER = "$issuer$";
	
	/**
	 * Binding type names used to choose how a SAML message is transported.
	 */
	public final static String SP_BINDINGS_TYPE_POST = "HTTPPost";
	public final static String SP_BINDINGS_TYPE_Redirect = "HTTPRedirect";
	public final static String SP_BINDINGS_TYPE_SOAP11 = "SOAP11";
	public final static String SP_BINDINGS_TYPE_HTTPCLIENT = "HTTPClient";
	//request_type 
	public final static String QUREYSTRING_FLAG="queryString";
	/**
	 * Same value as SAML_FLAG_REQUEST, so both names address one request parameter.
	 */
	public final static String REQUEST_BODY_FLAG="SAMLRequest";
	/**
	 * Standard SAML parameter that carries state back to the caller unchanged.
	 */
	public final static String RELAYSTATE_FLAG="RelayState";
	/**
	 * Key under which a request's type tag is stored; the constants that follow are the tags it
	 * can hold.
	 */
	public final static String REQUEST_TYPE_FLAG = "request_type";
	public final static String REQUEST_TYPE_SAML_AUTHNREQUEST = "SamlAuthnRequest";
	public final static String REQUEST_TYPE_SAML_USERLOGIN = "SamlUserLogin";
	public final static String REQUEST_TYPE_SAML_ARC_RESOLVE_REQUEST_SOAP11 = "SamlArcResolveSoap11Request";
	public final static String REQUEST_TYPE_SAML_ARC_RESOLVE_REQUEST_HTTPPOST = "SamlArcResolveHttpPostRequest";
	public final static String REQUEST_TYPE_SAML_ARC_RESOLVE_REQUEST_HTTPRedirect = "SamlArcResolveHttpRedirectRequest";
	public final static String REQUEST_TYPE_SAML_ARC_RESOLVE_REQUEST_HTTPClient = "SamlArcResolveHttpClientRequest";
	public final static String REQUEST_TYPE_SAML_ARC_RESOLVE_RESPONSE_HTTPClient = "SamlArcResolveHttpClientResponse";
	public final static String REQUEST_TYPE_SAML_ARC_RESOLVE_RESPONSE_SOAP11 = "SamlArcResolveSOAP11Response";
	public final static String REQUEST_TYPE_SIMPLE_AUTHNREQUEST ="SimpleAuthnRequest";
	public final static String REQUEST_TYPE_SIMPLE_CHECKSSOSTATUS_LOCAL = "SimpleLocalCheckSSOStatusRequest";
	public final static String REQUEST_TYPE_SIMPLE_CHECKSSOSTATUS_REDIRECT = "SimpleRedirectCheckSSOStatusRequest";
	public final static String REQUEST_TYPE_SIMPLE_SELF_LOGINPAGE_LOGINREQUEST_REDIRECT  = "SimpleSelfPageLoginRedirectRequest";
	public final static String REQUEST_TYPE_SIMPLE_SELF_LOGINPAGE_LOGINREQUEST_HTTPPOST  = "SimpleSelfPageLoginHttpPostRequest";
	public final static String REQUEST_TYPE_SIMPLE_TOKEN_RESOLVE  = "SimpleTokenResolveRequest";
	public final static String REQUEST_TYPE_SIMPLE_NOTIFYLOGOUT = "SimpleNotifyLogoutRequest";
	public final static String REQUEST_TYPE_SIMPLE_RedirectRemoveSSOId_LOCAL = "SimpleLocalRedirectRemoveSSOIdRequest.java";
	public final static String REQUEST_TYPE_SIMPLE_NOTIFYLOGIN = "SimpleNotifyLoginRequest";
	public final static String REQUEST_TYPE_SIMPLE_SSOLOGOUT_REDIRECT = "SimpleSSOLogoutRedirectRequest";
	public final static String REQUEST_TYPE_SIMPLE_SSOLOGOUT_HTTPPOST = "SimpleSSOLogoutHttpPostRequest";
	
	
	
	//response_type
	public final static String TRANSPORT_REDIRECT_URL = "redirectUrl";
	public final static String RESPONSE_BODY_FLAG = "response_body";
	/**
	 * Key for the response type tag, paired with RESPONSE_BODY_FLAG for the body; the constants
	 * that follow are its possible tags.
	 */
	public final static String RESPONSE_TYPE_FLAG = "response_type";
	public final static String RESPONSE_TYPE_SAML_AUTHNRESPONSE = "SamlAuthnResponse";
	public final static String RESPONSE_TYPE_SIMPLE_AUTHNRESPONSE ="SimpleAuthnResponse";
	public final static String RESPONSE_TYPE_SIMPLE_CHECKSSOSTATUS_LOCAL ="SimpleLocalCheckSSOStatusResponse";
	public final static String RESPONSE_TYPE_SIMPLE_SELF_PAGE_LOGIN_HTTPPOST  = "SimpleSelfPageLoginHttpPostResponse";
	public final static String RESPONSE_TYPE_SIMPLE_TOKEN_RESOLVE = "SimpleTokenResolveResponse";
	public final static String RESPONSE_TYPE_SIMPLE_NOTIFYLOGOUT = "SimpleNotifyLogoutResponse" ;
	public final static String RESPONSE_TYPE_SIMPLE_NOTIFYLOGIN = "SimpleNotifyLoginResponse" ;
	public final static String RESPONSE_TYPE_SIMPLE_SSOLOGOUT = "SimpleSSOLogutResponse" ;
	
	/**
	 * Codes are strings whose values match the HTTP status codes for success, server error and
	 * unauthorized.
	 */
	public final static String RESPONSE_CODE_SUCCESS = "200";
	public final static String RESPONSE_CODE_FAIL = "500";
	public final static String RESPONSE_CODE_TOKEN_NOTFOUND = "401" ;
	
	
	//userInfo Const
	public final static String ATTRIBUTE_EMAIL="email";
	public final static String ATTRIBUTE_TEL="tel";
	public final static String ATTRIBUTE_FAX="fax";
	public final static String ATTRIBUTE_MOBILE="mobile";
	public final static String ATTRIBUTE_GROUPNAME="groupName";
	public final static String ATTRIBUTE_TRUENAME="trueName";
	public final static String ATTRIBUTE_NICKNAME="nickName";
	public final static String ATTRIBUTE_USERNAME="userName";
	public final static String ATTRIBUTE_CORPNAME="corpName";
	public final static String ATTRIBUTE_IDSUSER="idsUser";//约定的internalUserId 字符串
	public final static String ATTRIBUTE_ISACTIVE="isActive";//约定的isActive 字符串
	
	public final static String ATTRIBUTE_RELPERSON="relPerson";
	public final static String ATTRIBUTE_CASTR="caStr";
	public final static String ATTRIBUTE_CREDITID="creditID";
	public final static String ATTRIBUTE_DESC="desc";
	
	public final static String ATTRIBUTE_TYPE_STRING="xs:String";
	/**
	 * Separator between an attribute name and its value.
	 */
	public final static String ATTRIBUTE_TOKEN = "=";
	
	public final static String RESPONSEXML_VERSION = "1.0";
	/**
	 * Element names of the token response XML: a root holding a head with sequence, timestamp and
	 * token type, and a body with code and content.
	 */
	public final static String RESPONSEXML_ROOT_NAME = "idsTokenResponse";
	public final static String RESPONSEXML_CODE_NAME = "responseCode";
	public final static String RESPONSEXML_BODY_NAME = "responseBody";
	public final static String RESPONSEXML_HEAD_NAME = "responseHead";
	public final static String RESPONSEXML_BODY_CONTENT = "responseContent";
	
	public final static String RESPONSEXML_ROOT_TYPE = "type";
	public final static String RESPONSEXML_ROOT_VERSION="version";
	/**
	 * Same value as RESPONSEXML_VERSION; one is the document version, the other the root version
	 * attribute.
	 */
	public final static String RESPONSEXML_ROOT_VERVALUE = "1.0";
	public final static String RESPONSEXML_ROOT_SCHEMA = "schema";
	public final static String RESPONSEXML_HEAD_SEQUENCE = "sequence";
	public final static String RESPONSEXML_HEAD_TIMESTAMP = "timestamp";
	public final static String RESPONSEXML_HEAD_TOKEN_TYPE = "idsTokenType";
	
	
}
