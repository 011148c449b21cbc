package com.calbedor.idm.security;

import com.calbedor.idm.exception.IdMException;

/**
 * Signs data with a private key and checks signatures with a public key.
 */
public interface IDataSignaturer {

	/**
	 * @throws IdMException no private key, or signing fails
	 */
	public byte[] sign(byte[] data) throws IdMException;

	/**
	 * @return whether the signature is the signature of the data
	 * @throws IdMException no public key, or checking fails
	 */
	public boolean verifySign(byte[] data, byte[] signature) throws IdMException;
}
