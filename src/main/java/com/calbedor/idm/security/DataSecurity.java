package com.calbedor.idm.security;

import com.calbedor.idm.exception.IdMException;
import com.calbedor.idm.util.StringHelper;

import java.io.UnsupportedEncodingException;

/**
 * Signs texts the agent sends to the IDS in URLs, with the application's private key.
 */
public class DataSecurity {

	private final IDataSignaturer signaturer;

	public DataSecurity(IDataSignaturer signaturer) {
		this.signaturer = signaturer;
	}

	/**
	 * The signature of the UTF-8 bytes of the text, as hex (safe in a URL as it is).
	 * 
	 * @throws IllegalStateException no usable signing key is configured
	 */
	public String sign(String data) {
		try {
			return StringHelper.toString(signaturer.sign(data.getBytes("UTF-8")));
		} catch (IdMException e) {
			throw new IllegalStateException("fail to sign: " + e.getMessage(), e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
