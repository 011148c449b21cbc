package com.evrilix.spaceflight.data;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VipUserCacheTest {

	@Test
	public void savedAccountOutlivesTheInstanceUntilCleaned() {
		VipUserCache cache = new VipUserCache(RuntimeEnvironment.getApplication());
		cache.setUserId("u1");
		cache.setUserName("alice");

		VipUserCache again = new VipUserCache(RuntimeEnvironment.getApplication());
		assertEquals("u1", again.getUserId());
		assertEquals("alice", again.getUserName());

		again.clean();
		assertEquals("", new VipUserCache(RuntimeEnvironment.getApplication()).getUserId());
	}
}
