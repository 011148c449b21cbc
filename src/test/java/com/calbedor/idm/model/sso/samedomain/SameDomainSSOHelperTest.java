/*
 * Builds same-domain tokens as the sign-in id, '_' and the expiry time in milliseconds, then reads
 * them back. A token counts as valid only when it splits into exactly id and number and that time
 * is still in the future.
 */
package com.calbedor.idm.model.sso.samedomain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SameDomainSSOHelperTest {

	@Test
	public void tokenCarriesIdAndExpiry() {
		long until = System.currentTimeMillis() + 60000L;
		// For until = T the token is "abc123-node1_T".
		String token = SameDomainSSOHelper.generateSDToken("abc123-node1", until);

		assertEquals("abc123-node1_" + until, token);
		assertEquals("abc123-node1", SameDomainSSOHelper.getSSOIdFromSDToken(token));
		assertEquals(until, SameDomainSSOHelper.getValidTimeFromSDToken(token));
		assertTrue(SameDomainSSOHelper.isSDTokenValid(token));
	}

	@Test
	public void expiredOrMalformedTokensAreInvalid() {
		String expired = SameDomainSSOHelper.generateSDToken("abc", System.currentTimeMillis() - 1000L);
		assertFalse(SameDomainSSOHelper.isSDTokenValid(expired));

		// an id holding the separator cannot be read back
		String splitId = SameDomainSSOHelper.generateSDToken("a_b", System.currentTimeMillis() + 60000L);
		assertNull(SameDomainSSOHelper.getSSOIdFromSDToken(splitId));
		assertFalse(SameDomainSSOHelper.isSDTokenValid(splitId));

		// A non-numeric expiry reads as 0, which is always in the past.
		assertEquals(0L, SameDomainSSOHelper.getValidTimeFromSDToken("abc_tomorrow"));
		assertFalse(SameDomainSSOHelper.isSDTokenValid("abc_tomorrow"));
		assertFalse(SameDomainSSOHelper.isSDTokenValid(""));
		assertFalse(SameDomainSSOHelper.isSDTokenValid(null));
	}
}
