/*
 * Checks UrlUtil's host and encoding helpers by expected outputs alone, in three groups: cutting a
 * URL's host down to its last labels, the same for a bare server name, and percent-encoding and
 * decoding.
 */
package com.calbedor.idm.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UrlUtilTest {

	@Test
	public void domainByLevelFromUrl() {
		// Level 2 keeps the host's last two labels, and the port and path are dropped:
		// sso.a.example.com:8080 gives example.com.
		assertEquals("example.com", UrlUtil.getDomainByLevelFromUrl("http://sso.a.example.com:8080/app/x.jsp", 2));
		assertEquals("a.example.com", UrlUtil.getDomainByLevelFromUrl("https://sso.a.example.com", 3));
		// an IP address is returned whole, whatever the level
		assertEquals("192.0.2.10", UrlUtil.getDomainByLevelFromUrl("http://192.0.2.10:2005/ids", 2));
		// more levels than the host has: the whole host
		assertEquals("example.com", UrlUtil.getDomainByLevelFromUrl("http://example.com/", 5));
		// Level 0 yields an empty string, as does a URL without a scheme on the next line.
		assertEquals("", UrlUtil.getDomainByLevelFromUrl("http://example.com/", 0));
		assertEquals("", UrlUtil.getDomainByLevelFromUrl("no-scheme.example.com", 2));
	}

	@Test
	public void domainByLevelOfServerName() {
		// Unlike the URL form, this one prefixes a dot to the result.
		assertEquals(".example.com", UrlUtil.getDomainByLevel("www.example.com", 2));
		assertEquals("", UrlUtil.getDomainByLevel("intranet", 2));
		// A dotted name with a number out of range for an IPv4 part still yields an empty string.
		assertEquals("", UrlUtil.getDomainByLevel("300.1.1.1", 2));
	}

	@Test
	public void encodeDecodeUtf8AndGbk() {
		// Encoding is UTF-8, with a space as '+', so 中 becomes its three bytes E4 B8 AD.
		assertEquals("a%3Db%26c+%E4%B8%AD", UrlUtil.encode("a=b&c 中"));
		assertEquals("a=b&c 中", UrlUtil.decode("a%3Db%26c+%E4%B8%AD"));
		// urlEncode gives the two-byte GBK form of the same character.
		assertEquals("%D6%D0", UrlUtil.urlEncode("中"));
	}
}
