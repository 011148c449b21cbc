package com.calbedor.idm.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class LoginEncoderTest {

	@Test
	public void twoFieldFormRoundTripsUserAndPassword() {
		String alInfo = LoginEncoder.encodeInfo("张三", "p@ss w=rd");

		assertEquals("张三", LoginEncoder.decodeUser(alInfo));
		assertEquals("p@ss w=rd", LoginEncoder.decodePwd(alInfo));
		// the two-field form carries no login type or key
		assertNull(LoginEncoder.decodeLoginType(alInfo));
		assertNull(LoginEncoder.decodeLoginKey(alInfo));
		assertEquals(UrlUtil.encode("张三"), LoginEncoder.getURLSafeUser(alInfo));
	}

	@Test
	public void fourFieldFormKeepsEachFieldInItsPlace() {
		String alInfo = LoginEncoder.encodeInfo("", "", "sms", "13800000000");

		// an empty user falls back to the login key; the empty password stays an empty field
		assertEquals("13800000000", LoginEncoder.decodeUser(alInfo));
		assertNull(LoginEncoder.decodePwd(alInfo));
		assertEquals("sms", LoginEncoder.decodeLoginType(alInfo));
		assertEquals("13800000000", LoginEncoder.decodeLoginKey(alInfo));
	}

	@Test
	public void fieldThatIsNotBase64GivesNull() {
		assertNull(LoginEncoder.decodePwd(Base64Util.encode("u") + "_not*base64"));
		assertNull(LoginEncoder.decodeUser("no-separator"));
		assertNull(LoginEncoder.encodeInfo(" ", "x"));
	}
}
