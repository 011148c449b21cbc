/*
 * Package-private contract for URL-decoding and URL-encoding a string with a named encoding.
 */
package com.calbedor.idm.util;

abstract class URLCoder {

	abstract String decode(String str, String strEncoding);

	abstract String encode(String str, String strEncoding);
}
