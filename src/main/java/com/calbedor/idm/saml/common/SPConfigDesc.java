/*
 * Holds a Chinese description of a service provider configuration key.
 */
package com.calbedor.idm.saml.common;

/**
 * <p>Description: 单点登录服务提供者(SP)配置项的中文描述，所有属性均以static final方式定义</p>
 */
public class SPConfigDesc {

	public static final String BASIC_SSO_IDS_URL = "IDS的访问地址(包括应用上下文)，例如 http://127.0.0.1:8080/ids ，SP通过该地址向IDS发送单点登录请求。";

}
