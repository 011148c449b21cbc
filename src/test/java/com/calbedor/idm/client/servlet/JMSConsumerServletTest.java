/*
 * Starts the web app with JMS sync turned on against an in-VM ActiveMQ broker and the SyncActor
 * below, then plays the server's part. It sends eight JSON change messages one at a time to
 * ids.sync and waits for each reply on ids.sync.reply. The test checks the order of the actor's
 * calls and the Result of every reply, including the false that delGroup returns. BROKER serves as
 * both the app's JNDI provider URL and the test's own connection URL, so both sides reach the same
 * broker.
 */
package com.calbedor.idm.client.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.calbedor.idm.client.WebAppRun;
import com.calbedor.idm.client.actor.ActorException;
import com.calbedor.idm.client.actor.DemoAppActor;
import com.calbedor.idm.client.actor.SSOGroup;
import com.calbedor.idm.client.actor.SSOUser;
import com.calbedor.idm.util.JSONUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.jms.Connection;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.servlet.http.HttpServletRequest;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * User and group changes sent as JMS messages to an embedded ActiveMQ broker reach the
 * actor of the web app in Jetty through JMSConsumerServlet, and each result comes back on the reply
 * queue.
 */
public class JMSConsumerServletTest {

	private static final String BROKER = "vm://idsSyncTest?broker.persistent=false&broker.useJmx=false";

	/** Test support: the demo actor, noting each change ("addUser bob", "delGroup g7"). */
	public static class SyncActor extends DemoAppActor {
		/**
		 * Read by the test thread while the message consumer adds to it, hence
		 * CopyOnWriteArrayList.
		 */
		static final List<String> CHANGES = new CopyOnWriteArrayList<String>();

		@Override
		public boolean addUser(SSOUser user, HttpServletRequest request) throws ActorException {
			// Skips the superclass and returns List.add, which is true for this list, so every
			// handler except delGroup answers true.
			return CHANGES.add("addUser " + user.getUserName());
		}

		@Override
		public boolean updateUser(SSOUser user, HttpServletRequest request) throws ActorException {
			return CHANGES.add("updateUser " + user.getUserName());
		}

		@Override
		public boolean removeUser(SSOUser user, HttpServletRequest request) throws ActorException {
			return CHANGES.add("removeUser " + user.getUserName());
		}

		@Override
		public boolean enableUser(SSOUser user) throws ActorException {
			return CHANGES.add("enableUser " + user.getUserName());
		}

		@Override
		public boolean disableUser(SSOUser user) throws ActorException {
			return CHANGES.add("disableUser " + user.getUserName());
		}

		@Override
		public boolean addGroup(SSOGroup group, HttpServletRequest req) {
			return CHANGES.add("addGroup " + group.getGroupId());
		}

		@Override
		public boolean updateGroup(SSOGroup group, HttpServletRequest req) {
			return CHANGES.add("updateGroup " + group.getGroupId());
		}

		@Override
		public boolean delGroup(SSOGroup group, HttpServletRequest req) {
			// Records the call, then returns false, so one reply carries the actor's refusal back.
			CHANGES.add("delGroup " + group.getGroupId());
			return false;
		}
	}

	/**
	 * Shared by the test; stop() resets each jms setting to its plain value.
	 */
	private static WebAppRun run;

	@BeforeClass
	public static void start() throws Exception {
		Map<String, String> jms = new HashMap<String, String>();
		// The actor class, then sync with replies turned on, and ActiveMQ's JNDI factory with
		// BROKER as the provider URL.
		jms.put("coAppActor.className", SyncActor.class.getName());
		jms.put("jms.sync", "true");
		jms.put("jms.sync.reply", "true");
		jms.put("jms.class", "org.apache.activemq.jndi.ActiveMQInitialContextFactory");
		jms.put("jms.url", BROKER);
		jms.put("jms.factory", "ConnectionFactory");
		// The dynamicQueues/ prefix lets ActiveMQ's JNDI context create each queue on lookup; the
		// queue names are the ones the test's producer and consumer open directly.
		jms.put("jms.queuename", "dynamicQueues/ids.sync");
		jms.put("jms.replyname", "dynamicQueues/ids.sync.reply");
		run = WebAppRun.start(jms);
	}

	@AfterClass
	public static void stop() throws Exception {
		if (run != null) {
			run.stop();
		}
	}

	@Test(timeout = 90000)
	public void messagesReachTheActorAndAreAnswered() throws Exception {
		// ObjType is spelled both "Group" and "group", and the expected list shows both reach the
		// group handlers. insert, update, disable, enable and delete map to add, update, disable,
		// enable and remove.
		String[] messages = {
				"{\"ObjType\":\"user\",\"Command\":\"insert\",\"User\":{\"userName\":\"bob\"}}",
				"{\"ObjType\":\"user\",\"Command\":\"update\",\"User\":{\"userName\":\"bob\"}}",
				"{\"ObjType\":\"user\",\"Command\":\"disable\",\"User\":{\"userName\":\"bob\"}}",
				"{\"ObjType\":\"user\",\"Command\":\"enable\",\"User\":{\"userName\":\"bob\"}}",
				"{\"ObjType\":\"user\",\"Command\":\"delete\",\"User\":{\"userName\":\"bob\"}}",
				"{\"ObjType\":\"Group\",\"Command\":\"insert\",\"Group\":{\"groupId\":\"g7\"}}",
				"{\"ObjType\":\"group\",\"Command\":\"update\",\"Group\":{\"groupId\":\"g7\"}}",
				"{\"ObjType\":\"group\",\"Command\":\"delete\",\"Group\":{\"groupId\":\"g7\"}}" };
		// The list is static, so it is cleared before this run is counted.
		SyncActor.CHANGES.clear();
		List<String> results = new ArrayList<String>();
		Connection c = new ActiveMQConnectionFactory(BROKER).createConnection();
		try {
			// Messages are delivered only on a started connection; without start() each receive
			// would just time out.
			c.start();
			Session s = c.createSession(false, Session.AUTO_ACKNOWLEDGE);
			MessageProducer producer = s.createProducer(s.createQueue("ids.sync"));
			MessageConsumer replies = s.createConsumer(s.createQueue("ids.sync.reply"));
			for (String m : messages) {
				producer.send(s.createTextMessage(m));
				// Waits up to 20 seconds for each reply. Sending one message and waiting for its
				// answer keeps replies matched to messages in order; null means no reply came.
				TextMessage reply = (TextMessage) replies.receive(20000);
				assertNotNull("no reply to " + m, reply);
				// Reads the reply's "Result" field as a string, "true" or "false".
				results.add(JSONUtil.getValue(reply.getText(), "Result"));
			}
		} finally {
			// Closing the connection also closes its session, producer and consumer.
			c.close();
		}
		// The order follows the messages because each message was answered before the next was
		// sent.
		assertEquals(Arrays.asList("addUser bob", "updateUser bob", "disableUser bob", "enableUser bob", "removeUser bob",
				"addGroup g7", "updateGroup g7", "delGroup g7"), SyncActor.CHANGES);
		// the actor's answer comes back: it refused to delete the group
		assertEquals(Arrays.asList("true", "true", "true", "true", "true", "true", "true", "false"), results);
	}
}
