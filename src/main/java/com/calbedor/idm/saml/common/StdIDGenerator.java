package com.calbedor.idm.saml.common;

/**
 * Id generator handed out by the client protocol manager.
 */
public class StdIDGenerator {

	public StdIDGenerator() {
	}
}
