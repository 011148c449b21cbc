/*
 * Starts one IdsStandIn server for the class and has each test restart AgentFactory's single agent
 * with its own settings. Settings travel through /trsids-agent.properties on the classpath, so
 * @After writes the plain settings back after every test and the next restart does not inherit a
 * first-start flag or a removed key. The tests check a normal start (connections, MBean, named
 * background threads) and that stop ends them, that a missing required key leaves the agent
 * stopped with an error item, and that a first start registers the app and turns its one-time
 * flags off.
 */
package com.calbedor.idm.interact.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calbedor.idm.interact.agent.service.AgentFacade;
import com.calbedor.idm.interact.agent.validator.AgentConfigItem;
import com.calbedor.idm.interact.agent.watcher.ServerStatusWatcher;

import idsstandin.IdsStandIn;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Agent start against the identity-server stand-in, a wrong setting, first-start registration. */
public class AgentStartTest {

	/**
	 * Shared by all tests; the agent itself is the factory's single instance.
	 */
	private static IdsStandIn ids;

	@BeforeClass
	public static void startStandIn() throws Exception {
		ids = IdsStandInAgent.startStandIn();
	}

	@AfterClass
	public static void stopStandIn() {
		// Stops the factory's agent even when a test left it running, then the server.
		AgentFactory.getInstance().stop();
		ids.stop();
	}

	@After
	public void plainSettings() throws Exception {
		// Only rewrites the file; the next test's restart is what reads it.
		AgentFactory.getInstance().updateProperties(IdsStandInAgent.settings(ids.getPort()));
	}

	@Test(timeout = 60000)
	public void startConnectsAndRunsTheAgent() throws Exception {
		AgentBase agent = IdsStandInAgent.restartAgent(ids.getPort(), null);

		assertTrue(agent.isStarted());
		assertFalse(agent.getPropertiesValidator().hasErrorItem());
		assertTrue(agent.isSocketAlive());
		assertTrue(new AgentFacade().isConnectionAlive());
		assertTrue(AgentFacade.getInstance().useSSO());
		// connections of an earlier agent may still be closing
		await(() -> ids.openConnections() == 2);
		assertEquals(2, ids.openConnections());
		assertEquals("UTF-8", agent.getIdmServerCharset());
		assertEquals(ids.getLoginUrl(), agent.getGlobalLoginUrl());
		assertEquals(0, agent.getAuthBy());
		await(agent::isSSOServerAlive);
		assertTrue(agent.isSSOServerAlive());
		assertTrue(agent.exist("demo"));
		assertFalse(agent.exist("nosuchapp"));

		// A null agent id makes findMBeanServer return every server, and the first one found is
		// checked.
		MBeanServer server = MBeanServerFactory.findMBeanServer(null).get(0);
		assertTrue(server.isRegistered(new ObjectName("com.calbedor.idm.mbeans:type=ClientTransferManager")));
		// The thread names end in the agent name "demo".
		assertTrue(thread("TRSIDSAgent.AsyncTimeoutNotifier.demo").isAlive());
		assertTrue(thread("TRSIDSAgent.IdleQueueBackground.demo").isAlive());

		// stop closes the connections and ends the background threads
		agent.stop();
		assertFalse(agent.isStarted());
		await(() -> ids.openConnections() == 0 && agentThreads() == 0);
		assertEquals(0, ids.openConnections());
		assertEquals(0, agentThreads());
	}

	/**
	 * Polls up to 100 times, 50 ms apart (about 5 s), and returns quietly on timeout, so the
	 * assertion after each call reports the failure.
	 */
	private static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
	}

	/**
	 * Counts live threads that are either ServerStatusWatcher instances or named with the
	 * "TRSIDSAgent." prefix.
	 */
	private static int agentThreads() {
		int n = 0;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.isAlive() && (t instanceof ServerStatusWatcher || t.getName().startsWith("TRSIDSAgent."))) {
				n++;
			}
		}
		return n;
	}

	@Test(timeout = 60000)
	public void missingRequiredSettingGivesItsErrorItem() throws Exception {
		// Turning the resource URL into a File needs the properties to be a plain file on disk,
		// not an entry inside a jar.
		File file = new File(AgentFactory.getInstance().getClass().getResource("/trsids-agent.properties").toURI());
		// The raw bytes are kept so the finally block restores the file exactly, comments and key
		// order included.
		byte[] saved = Files.readAllBytes(file.toPath());
		try {
			Properties p = new Properties();
			try (InputStream in = new FileInputStream(file)) {
				p.load(in);
			}
			p.remove("coAppActor.className");
			try (java.io.OutputStream out = new java.io.FileOutputStream(file)) {
				p.store(out, null);
			}
			AgentBase agent = AgentFactory.getInstance();
			// The restart reads the rewritten file, finds the key gone and leaves the agent
			// stopped.
			agent.restart();

			assertFalse(agent.isStarted());
			boolean found = false;
			for (Object o : agent.getPropertiesValidator().listAllErrorItem()) {
				AgentConfigItem item = (AgentConfigItem) o;
				// The or-assignment keeps found true once any item names the key with its error
				// set.
				found |= "coAppActor.className".equals(item.getName()) && item.isError();
			}
			assertTrue(found);
		} finally {
			// Runs even when an assertion fails, so later tests still find the key.
			Files.write(file.toPath(), saved);
		}
	}

	@Test(timeout = 60000)
	public void firstStartRegistersTheAppAndTurnsTheFlagsOff() throws Exception {
		// These entries override the plain settings through putAll in restartAgent.
		Map<String, String> first = new HashMap<String, String>();
		first.put("agent.name", "portal1");
		first.put("agent.first.start", "true");
		first.put("coApp.type", "portal");
		first.put("coApp.version", "7.0");
		first.put("coApp.rootUrl", "http://127.0.0.1:8080/portal");
		first.put("coApp.notifyUrl", "http://127.0.0.1:8080/portal/");
		first.put("coApp.group.synchronization", "true");
		first.put("coApp.user.synchronization", "true");
		AgentBase agent = IdsStandInAgent.restartAgent(ids.getPort(), first);

		assertTrue(agent.isStarted());
		assertTrue(agent.exist("portal1"));
		assertTrue(ids.getDirectory().app("portal1").groupSync);
		assertTrue(ids.getDirectory().app("portal1").userSync);
		Properties onDisk = new Properties();
		// Reads the file back from the classpath to see what the agent wrote to disk.
		try (InputStream in = agent.getClass().getResourceAsStream("/trsids-agent.properties")) {
			onDisk.load(in);
		}
		assertEquals("false", onDisk.getProperty("agent.first.start"));
		assertEquals("false", onDisk.getProperty("coApp.group.synchronization"));
		assertEquals("false", onDisk.getProperty("coApp.user.synchronization"));
		// The flag is off both on disk and in the running agent's settings.
		assertEquals("false", agent.getProperty("agent.first.start"));
	}

	/**
	 * Throws AssertionError rather than returning null, so a missing thread fails the test with
	 * its name.
	 */
	private static Thread thread(String name) {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (name.equals(t.getName()) && t.isAlive()) {
				return t;
			}
		}
		throw new AssertionError("no thread " + name);
	}
}
