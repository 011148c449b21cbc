/*
 * Tests ClientSecurityController from both ends of the exchange: it must decrypt data the server
 * encrypted and signed and reject other signatures, and what beforeSend produces must decrypt with
 * the shared secret key and verify with the client's public key. The first test configures it from
 * Properties with freshly generated keys. The second starts it on its settings and checks it
 * against the keys IdsDirectory holds, and the third shows that loading fails without the secret
 * key.
 */
package com.calbedor.idm.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.calbedor.idm.exception.IdMException;
import com.calbedor.idm.util.Base64Util;
import com.calbedor.idm.util.PropertyUtil;
import com.calbedor.idm.util.StringHelper;

import idsstandin.IdsDirectory;
import idsstandin.IdsStandIn;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class ClientSecurityControllerTest {

	@Test
	public void acceptsDataTheServerEncryptedAndSignedAndRejectsOtherSignatures() throws Exception {
		// Sixteen single-byte characters, so a 128-bit AES key.
		byte[] aesKey = "0123456789abcdef".getBytes("ISO-8859-1");
		KeyPairGenerator dsa = KeyPairGenerator.getInstance("DSA");
		// the server's signatures are always checked as "DSA" (SHA-1), which takes 1024-bit keys
		dsa.initialize(1024);
		KeyPair server = dsa.generateKeyPair();
		// The client signs with the signatureAlgorithm setting (SHA256withDSA, as the check below
		// shows), which accepts this 2048-bit key.
		dsa.initialize(2048);
		KeyPair client = dsa.generateKeyPair();

		Properties props = new Properties();
		// serverKey holds the public key beforeAccept checks against, and clientKey holds the
		// private key beforeSend signs with; both are Base64 of their encoded forms.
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

		// The arguments are the sender's address, the Base64 cipher text and the Base64 signature;
		// the result is the decrypted plain text.
		assertEquals("userName=zs", controller.beforeAccept("192.0.2.1", Base64Util.encode(cipherText), signature));

		// what the client sends: the server can decrypt it and check it with the client's public key
		String[] sent = controller.beforeSend("hello");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"));
		assertEquals("hello", new String(cipher.doFinal(Base64Util.decodeBytes(sent[0]))));
		Signature verifier = Signature.getInstance("SHA256withDSA");
		verifier.initVerify(client.getPublic());
		// The client's signature covers the Base64 text of the cipher text, whereas the server's
		// signature above covers the raw cipher bytes.
		verifier.update(sent[0].getBytes());
		assertEquals(true, verifier.verify(Base64Util.decodeBytes(sent[1])));

		try {
			// Its own output is signed with the client key, which the serverKey setting cannot
			// verify, so this must throw IdMException.
			controller.beforeAccept("192.0.2.1", sent[0], sent[1]);
			fail("data signed by the client is not the server's");
		} catch (IdMException expected) {
		}
	}

	/** Started on its settings (/trsids-security.properties), it talks with the server (the stand-in's keys). */
	@Test
	public void startedOnItsSettingsItTalksWithTheServer() throws Exception {
		IdsDirectory server = IdsDirectory.load(IdsStandIn.DEFAULT_DATA);
		SecretKeySpec key = new SecretKeySpec(Base64Util.decodeBytes(server.setting("ids.security.keyData", null)), "AES");
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		ClientSecurityController controller = new ClientSecurityController();
		// start, unlike load, takes no Properties and reads the controller's own settings.
		controller.start();
		try {
			assertEquals("demo", controller.getClientName());

			// sent: encrypted (the vector in front) and signed with the application's key
			String[] sent = controller.beforeSend("userName=alice");
			byte[] c = Base64Util.decodeBytes(sent[0]);
			// In CBC mode the first 16 bytes, one AES block, are the vector, and the rest is the
			// cipher text.
			cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(c, 0, 16));
			assertEquals("userName=alice", new String(cipher.doFinal(c, 16, c.length - 16), "UTF-8"));
			assertTrue(server.signatureValid("demo", sent[0], StringHelper.toString(Base64Util.decodeBytes(sent[1]))));

			// received: the server's signature is checked, then the data decrypted; a changed signature is refused
			cipher.init(Cipher.ENCRYPT_MODE, key);
			byte[] iv = cipher.getIV();
			byte[] enc = cipher.doFinal("roles=admin".getBytes("UTF-8"));
			byte[] data = new byte[iv.length + enc.length];
			System.arraycopy(iv, 0, data, 0, iv.length);
			System.arraycopy(enc, 0, data, iv.length, enc.length);
			Signature dsa = Signature.getInstance("DSA");
			dsa.initSign(KeyFactory.getInstance("DSA").generatePrivate(
					new PKCS8EncodedKeySpec(Base64Util.decodeBytes(server.setting("ids.security.privateKey", null)))));
			dsa.update(data);
			byte[] sig = dsa.sign();
			assertEquals("roles=admin", controller.beforeAccept("127.0.0.1", Base64Util.encode(data), Base64Util.encode(sig)));
			// Flipping the lowest bit of the last byte leaves the data intact but breaks the
			// signature.
			sig[sig.length - 1] ^= 1;
			try {
				controller.beforeAccept("127.0.0.1", Base64Util.encode(data), Base64Util.encode(sig));
				fail("a changed signature");
			} catch (IdMException expected) {
			}
		} finally {
			// Stopped in finally, so the controller is stopped even when an assertion fails.
			controller.stop();
		}
	}

	/** Settings without the secret key do not load, so nothing is sent without cipher and signature. */
	@Test
	public void settingsWithoutTheSecretKeyDoNotLoad() throws Exception {
		Properties props = PropertyUtil.loadFromResource(ClientSecurityController.class, "/trsids-security.properties");
		// With keyData gone, load must throw IllegalStateException; the fail message reports what
		// beforeSend would have produced.
		props.remove("keyData");
		ClientSecurityController controller = new ClientSecurityController();
		try {
			controller.load(props);
			fail("loaded without a secret key, sends " + Arrays.toString(controller.beforeSend("userName=alice")));
		} catch (IllegalStateException expected) {
		}
	}
}
