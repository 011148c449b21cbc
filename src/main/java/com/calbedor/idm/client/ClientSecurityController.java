/*
 * Protects messages exchanged with the identity server, using keys and algorithms read from
 * properties. load, or start, which reads the classpath resource, builds a signer over the client
 * private key, a verifier over the server public key and a symmetric encrypter. beforeSend
 * encrypts plain text, Base64-encodes the cipher and signs that Base64 text. beforeAccept decodes
 * the Base64 cipher and signature, verifies the signature over the raw cipher bytes and decrypts
 * them. load must run before either exchange method, and stop releases the encrypter.
 */
package com.calbedor.idm.client;

import com.calbedor.idm.exception.IdMException;
import com.calbedor.idm.security.DefaultDataSignaturer;
import com.calbedor.idm.security.IDataEncrypter;
import com.calbedor.idm.security.IDataSignaturer;
import com.calbedor.idm.security.SymmetricEncrypter;
import com.calbedor.idm.util.Base64Util;
import com.calbedor.idm.util.PropertyUtil;
import com.calbedor.idm.util.StringHelper;

import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * 客户端安全控制器 裁决器将根据配置文件 进行相应的 签名算法 和 加密算法选择。
 */
public class ClientSecurityController {
	private static final Logger LOG = Logger.getLogger(ClientSecurityController.class);
	/**
	 * Symmetric cipher used in both directions; it stays null until load succeeds.
	 */
	private IDataEncrypter encrypter;
	/**
	 * Verifies data from the server and holds only the server's public key.
	 */
	private IDataSignaturer serverSignaturer;
	/**
	 * Signs outgoing data with the client private key only.
	 */
	private IDataSignaturer clientSignaturer;
	private String clientName;

	/**
	 * 校验请求来源，machineIP为空时抛出异常.
	 * 
	 * @param machineIP
	 * @throws IdMException
	 */
	public void beforeAccept(String machineIP) throws IdMException {
		if (machineIP == null) {
			throw new IdMException("applicatioName == null || machineIP == null");
		}
	}

	/**
	 * 本方法的职责为根据密文和签名产生明文。
	 * 
	 * @param machineIP
	 * @param data
	 * @param signature
	 * @throws IdMException
	 */
	public String beforeAccept(String machineIP, String data, String signature) throws IdMException {
		// The single-argument check runs first, so a null IP fails before any decoding.
		beforeAccept(machineIP);
		byte[] byteData = Base64Util.decodeBytes(data);
		byte[] byteSignature = Base64Util.decodeBytes(signature);
		if (LOG.isDebugEnabled()) {
			LOG.debug("byteData:" + StringHelper.toString(byteData));
			LOG.debug("byteSignature:" + StringHelper.toString(byteSignature));
		}
		// Data whose signature does not match is rejected before decryption is attempted.
		if (!serverSignaturer.verifySign(byteData, byteSignature)) {
			throw new IdMException("Verification failed,Maybe data(" + StringHelper.toString(byteData)
					+ ") isn't signed with this signature(" + StringHelper.toString(byteSignature) + ")!");
		}
		// The plain bytes become a String with the platform default charset, the same charset
		// beforeSend uses to turn text into bytes.
		return new String(encrypter.decrypt(byteData));
	}

	/**
	 * 根据明文信息产生密文和签名.
	 * 
	 * @param data
	 * @return 0:cipher-base64 1:signture-base64
	 * @throws IdMException
	 */
	public String[] beforeSend(String data) throws IdMException {
		String[] sendData = new String[2];
		// Before load has run there is no encrypter, and both entries of the returned array stay null.
		if (encrypter != null) {
			byte[] byteData = encrypter.encrypt(data.getBytes());
			sendData[0] = Base64Util.encode(byteData);
			// The signature covers the bytes of the Base64 text in sendData[0], not the raw cipher
			// bytes.
			sendData[1] = Base64Util.encode(clientSignaturer.sign(sendData[0].getBytes()));
		}
		return sendData;
	}

	public void start() {
		// The resource path is absolute, so it is looked up at the classpath root.
		load(PropertyUtil.loadFromResource(ClientSecurityController.class, "/trsids-security.properties"));
	}

	public void load(Properties properties) {

		String serverPublicKey = properties.getProperty("serverKey");
		String clientPrivateKey = properties.getProperty("clientKey");
		String signatureAlgorithm = properties.getProperty("signatureAlgorithm");
		// The client signer takes its algorithm from "signatureAlgorithm" and is given only a
		// private key.
		clientSignaturer = new DefaultDataSignaturer(signatureAlgorithm, clientPrivateKey, null);
		// Server verification always uses DSA, whatever "signatureAlgorithm" says.
		serverSignaturer = new DefaultDataSignaturer("DSA", null, serverPublicKey);

		String keyAlgorithm = properties.getProperty("keyAlgorithm");
		String keyData = properties.getProperty("keyData");
		String cipherAlgorithm = properties.getProperty("cipherAlgorithm");
		try {
			// When construction throws IdMException, loading fails with an unchecked exception.
			encrypter = new SymmetricEncrypter(keyAlgorithm, keyData, cipherAlgorithm);
		} catch (IdMException e) {
			LOG.error("failed to build symmetric encrypter", e);
			throw new IllegalStateException("failed to build symmetric encrypter", e);
		}
		// clientName is set only after the encrypter is built, so a failed load leaves it
		// unchanged.
		clientName = properties.getProperty("clientName");
	}

	public void stop() {
		// Before load there is no encrypter, so stop then does nothing.
		if (encrypter != null) {
			encrypter.close();
		}
	}

	public String getClientName() {
		return clientName;
	}
}
