/*
 * Produces UUID tokens, Base64-encoded tokens and random hex flags. For a flag, bytes from a
 * lazily seeded random source are hashed by the shared digest, and the digest bytes are
 * hex-encoded, repeating until enough bytes are used. The random source and the digest are built
 * on first use and kept in fields. Flag generation holds this object's lock while it uses them.
 */
package com.calbedor.idm.saml.generator.impl;

import com.calbedor.idm.saml.generator.ITokenGenerator;
import com.calbedor.idm.util.Base64Util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;
import java.util.UUID;

import org.apache.log4j.Logger;

public class SimpleGenerator implements ITokenGenerator {
	private static final String DEFAULT_ALGORITHM = "MD5";
	private static final Logger LOG = Logger.getLogger(SimpleGenerator.class);
	private int defaultFlagLength = 8;
	private Random random = null;
	/** Session用户的额外标识信息 */
	private String entropy = null;
	/** 随机数生成器的类名 */
	private String randomClass = "java.security.SecureRandom";
	/** 生成SessionID的MD5生成器 */
	private MessageDigest digest = null;
	private String algorithm = DEFAULT_ALGORITHM;
	
	@Override
	public String generateToken() {
		return UUID.randomUUID().toString();
	}

	@Override
	public String generateEncryToken(String orginToken) {
		return Base64Util.encode(orginToken);
	}

	@Override
	public String generateRandomFlag(int flagLength) {
		// A length of 0 means the default of 8; each byte becomes two hex characters, so 8 gives
		// 16 characters.
		flagLength = flagLength==0 ? this.defaultFlagLength : flagLength;
		byte random[] = new byte[flagLength];
		StringBuffer result = new StringBuffer();
		int resultLenBytes = 0;

		synchronized (this) {
			// The buffer is replaced by the digest, so later passes work at the digest's length.
			// With MD5's 16 bytes and flagLength 20, pass one encodes 16 bytes and pass two
			// encodes 4, giving 40 characters.
			while (resultLenBytes < flagLength) {
				// Get a random number
				getRandomBytes(random);
				// Compute the digest
				random = getDigest().digest(random);
				// Hex-encode the digest bytes
				for (int j = 0; j < random.length && resultLenBytes < flagLength; j++, resultLenBytes++) {
					// The high nibble is written before the low one, in uppercase hex, so 0x3C
					// becomes "3C".
					byte b1 = (byte) ((random[j] & 0xf0) >> 4);
					byte b2 = (byte) (random[j] & 0x0f);
					if (b1 < 10)
						result.append((char) ('0' + b1));
					else
						result.append((char) ('A' + (b1 - 10)));
					if (b2 < 10)
						result.append((char) ('0' + b2));
					else
						result.append((char) ('A' + (b2 - 10)));
				}
			}
		}

		return (result.toString());

	}

	private void getRandomBytes(byte[] bytes) {
		this.getRandom();
		getRandom().nextBytes(bytes);
	}

	private Random getRandom() {
		synchronized (this) {
			if (this.random == null) {
				synchronized (this) {
					if (this.random == null) {
						// 初始化SessionID的随机数生成器
						// 初始化随机数种子
						long seed = System.currentTimeMillis();
						long t1 = seed;
						// The seed is the current time XORed with each entropy character, cut to a
						// byte and shifted by an amount set by its index.
						char entropy[] = getEntropy().toCharArray();
						for (int i = 0; i < entropy.length; i++) {
							long update = ((byte) entropy[i]) << ((i % 8) * 8);
							seed ^= update;
						}
						try {
							Class clazz = Class.forName(randomClass);
							this.random = (Random) clazz.newInstance();
							// Drawing a value before setSeed has SecureRandom seed itself, so the
							// time-based seed supplements that state.
							this.random.nextInt();
							this.random.setSeed(seed);
						} catch (Exception e) {
							LOG.error("SSOSessionManager.random: " + randomClass, e);
							// Any failure to load or create the configured class falls back to
							// java.util.Random with the same seed.
							this.random = new java.util.Random();
							this.random.setSeed(seed);
						}
						long t2 = System.currentTimeMillis();
						if ((t2 - t1) > 100)
							LOG.debug("SSOSessionIdGen.seeding time high! " + randomClass + " " + (t2 - t1));
					}
				}
			}
			return (this.random);
		}
	}

	private synchronized MessageDigest getDigest() {
		if (digest == null) {
			long t1 = System.currentTimeMillis();
			try {
				// The digest is created once and reused; an unknown configured algorithm falls
				// back to MD5.
				digest = MessageDigest.getInstance(algorithm);
			} catch (NoSuchAlgorithmException e) {
				LOG.error("SSOSessionManager.digest:     " + algorithm + "   " + e);
				try {
					digest = MessageDigest.getInstance(DEFAULT_ALGORITHM);
				} catch (NoSuchAlgorithmException f) {
					LOG.error("SSOSessionManager.digest:   " + DEFAULT_ALGORITHM + "   " + e);
					digest = null;
				}
			}
			long t2 = System.currentTimeMillis();
			if (LOG.isDebugEnabled()) {
				LOG.debug("getDigest(): " + (t2 - t1));
			}
		}
		return this.digest;
	}

	private String getEntropy() {
		if (this.entropy == null) {
			// When no entropy has been set, this object's default toString text is used.
			setEntropy(toString());
		}
		return (this.entropy);
	}

	private void setEntropy(String entropy) {
		this.entropy = entropy;
	}
}
