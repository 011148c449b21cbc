package com.calbedor.idm.security;

import com.calbedor.idm.exception.IdMException;

/**
 * Encrypts and decrypts data with one key.
 */
public interface IDataEncrypter {

	public byte[] encrypt(byte[] data) throws IdMException;

	public byte[] decrypt(byte[] data) throws IdMException;

	/**
	 * Drops the key; the encrypter cannot be used afterwards.
	 */
	public void close();
}
