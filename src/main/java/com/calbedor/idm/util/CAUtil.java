package com.calbedor.idm.util;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * X.509 certificate helpers.
 */
public class CAUtil {

	/**
	 * Reads an X.509 certificate from PEM text ("-----BEGIN CERTIFICATE-----" ... "-----END
	 * CERTIFICATE-----"; bare Base64 is accepted too).
	 * 
	 * @throws CertificateException the text holds no valid certificate
	 */
	public static X509Certificate generateCertificate(String pem) throws CertificateException {
		if (StringHelper.isEmpty(pem)) {
			throw new CertificateException("empty certificate text");
		}
		String body = pem;
		int begin = body.indexOf("-----BEGIN");
		if (begin >= 0) {
			int afterHeader = body.indexOf("-----", begin + 10);
			int end = body.indexOf("-----END", afterHeader + 5);
			if (afterHeader < 0 || end < 0) {
				throw new CertificateException("malformed PEM text");
			}
			body = body.substring(afterHeader + 5, end);
		}
		byte[] der = Base64Util.decodeBytes(body);
		if (der == null || der.length == 0) {
			throw new CertificateException("certificate text is not Base64");
		}
		CertificateFactory factory = CertificateFactory.getInstance("X.509");
		return (X509Certificate) factory.generateCertificate(new ByteArrayInputStream(der));
	}
}
