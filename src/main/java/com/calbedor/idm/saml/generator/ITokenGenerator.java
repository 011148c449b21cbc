/*
 * Supplies new tokens, an encoded form of a given token, and random flag strings.
 */
package com.calbedor.idm.saml.generator;

public interface ITokenGenerator {

	String generateToken();

	String generateEncryToken(String orginToken);
	
	/**
	 * 
	 * @param length 生成随机数的长度
	 */
	String generateRandomFlag(int length);
}
