package com.calbedor.idm.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.calbedor.idm.exception.IdMException;
import com.calbedor.idm.util.Base64Util;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class ClientSecurityControllerTest {

	@Test
	public void acceptsDataTheServerEncryptedAndSignedAndRejectsOtherSignatures() throws Exception {
		byte[] aesKey = "0123456789abcdef".getBytes("ISO-8859-1");
		KeyPairGenerator dsa = KeyPairGenerator.getInstance("DSA");
		// the server's signatures are always checked as "DSA" (SHA-1), which takes 1024-bit keys
		dsa.initialize(1024);
		KeyPair server = dsa.generateKeyPair();
		dsa.initialize(2048);
		KeyPair client = dsa.generateKeyPair();

		Properties props = new Properties();
		props.setProperty("serverKey", Base64Util.encode(server.getPublic().getEncoded()));
		props.setProperty("clientKey", Base64Util.encode(client.getPrivate().getEncoded()));
		props.setProperty("signatureAlgorithm", "SHA256withDSA");
		props.setProperty("keyAlgorithm", "AES");
		props.setProperty("keyData", Base64Util.encode(aesKey));
		props.setProperty("cipherAlgorithm", "AES/ECB/PKCS5Padding");
		props.setProperty("clientName", "demoApp");
		ClientSecurityController controller = new ClientSecurityController();
		controller.load(props);

		// what the server sends: cipher text signed (DSA) with its private key
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey, "AES"));
		byte[] cipherText = cipher.doFinal("userName=zs".getBytes());
		Signature signer = Signature.getInstance("DSA");
		signer.initSign(server.getPrivate());
		signer.update(cipherText);
		String signature = Base64Util.encode(signer.sign());

		assertEquals("userName=zs", controller.beforeAccept("192.0.2.1", Base64Util.encode(cipherText), signature));

		// what the client sends: the server can decrypt it and check it with the client's public key
		String[] sent = controller.beforeSend("hello");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"));
		assertEquals("hello", new String(cipher.doFinal(Base64Util.decodeBytes(sent[0]))));
		Signature verifier = Signature.getInstance("SHA256withDSA");
		verifier.initVerify(client.getPublic());
		verifier.update(sent[0].getBytes());
		assertEquals(true, verifier.verify(Base64Util.decodeBytes(sent[1])));

		try {
			controller.beforeAccept("192.0.2.1", sent[0], sent[1]);
			fail("data signed by the client is not the server's");
		} catch (IdMException expected) {
		}
	}
}
