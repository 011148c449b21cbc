/*
 * Servlet that at start-up subscribes to a JMS queue and applies user and group change messages
 * through the agent's servlet application actor. Unless "jms.sync" is "false", init does four
 * things in order: it looks up the connection factory and reply destination via JNDI, opens a
 * connection, opens a non-transacted reply session, and registers a listener on a consumer from
 * JMSConsumerProvider. Each text message becomes an add, delete, update, disable or enable call.
 * When "jms.sync.reply" is "true", the boolean result is sent back as JSON to the reply
 * destination. destroy closes the provider and the connection.
 */
package com.calbedor.idm.client.servlet;

import com.calbedor.idm.client.actor.SSOGroup;
import com.calbedor.idm.client.actor.SSOUser;
import com.calbedor.idm.client.actor.v2.IServletAppActorV2;
import com.calbedor.idm.interact.agent.AgentFactory;
import com.calbedor.idm.interact.agent.IAgent;
import com.calbedor.idm.util.JMSConsumerProvider;
import com.calbedor.idm.util.JSONUtil;
import com.calbedor.idm.util.StringHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.DeliveryMode;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import org.apache.log4j.Logger;

public class JMSConsumerServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger.getLogger(JMSConsumerServlet.class);
	private IServletAppActorV2 actor;
	private IAgent agent;
	private JMSConsumerProvider jmsConsumerProvider;
	/**
	 * Set only when sync is on; the listener replies only when it equals exactly "true".
	 */
	private String jmsReplyOpen;
	/**
	 * These three fields are set in init, used by the listener on the JMS delivery thread, and
	 * released in destroy.
	 */
	Connection connection = null;
	Destination replyDes = null;
	Session replySession = null;

	@Override
	public void init() throws ServletException {
		this.agent = AgentFactory.getInstance().initAndStart();
		this.jmsConsumerProvider = new JMSConsumerProvider();
		// Only the exact string "false" disables sync, and it is the default when the property is
		// absent; any other value, for example "FALSE", goes on to set up JMS.
		String jmsOpen = this.agent.getProperty("jms.sync", "false");
		if("false".equals(jmsOpen)){
			return;
		}
		final String factory = this.agent.getProperty("jms.factory");
		String key = "jms.sync.reply";
		this.jmsReplyOpen = this.agent.getProperty(key);
		String className = this.agent.getProperty("jms.class", "tongtech.jms.jndi.JmsContextFactory");
		String url = this.agent.getProperty("jms.url");
		String queueName = this.agent.getProperty("jms.queuename");

		String replyName = this.agent.getProperty("jms.replyname");

		this.actor = this.agent.getServletAppActorV2();
		ConnectionFactory connectionFactory;
		Context initCtx = null;
		// Both lookups share one context, and a failure in either one is logged with the factory
		// message and ends init before any connection exists.
		try {
			final Properties pro = new Properties();
			pro.setProperty(Context.INITIAL_CONTEXT_FACTORY, className);
			pro.setProperty(Context.PROVIDER_URL, url);
			initCtx = new InitialContext(pro);

			connectionFactory = (ConnectionFactory) initCtx.lookup(factory);
			replyDes = (Destination) initCtx.lookup(replyName);
		} catch (NamingException e) {
			logger.error("failed to find connectionFactory by factoryName [" + factory + "].", e);
			return;
		} finally {
			// The context is closed whether or not the lookups succeeded.
			if (initCtx != null) {
				try {
					initCtx.close();
				} catch (NamingException e) {
					logger.warn("failed to close JNDI context.", e);
				}
			}
		}
		try {
			// connectionFactory is always assigned here, because the catch above returns.
			connection = connectionFactory.createConnection();
		} catch (JMSException e) {
			logger.error("failed to createConnection from connectionFactory [" + connectionFactory + "].", e);
			return;
		}
		try {
			// The reply session is created from this connection, so it must be open and started
			// before any reply is sent.
			connection.start();
			// Not transacted: each reply is delivered when it is sent.
			replySession = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
			System.out.println("succeed to start connection [" + connection + "].");
			logger.debug("succeed to start connection [" + connection + "].");
		} catch (JMSException e) {
			logger.error("failed to start connection [" + connection + "]", e);
			return;
		}
					// The consumer comes from the provider, built from the same factory, context
					// class, URL and queue name rather than from the connection opened above.
					MessageConsumer consumer = this.jmsConsumerProvider.createConsumer(factory, className, url, queueName);

			try {
				consumer.setMessageListener(new MessageListener() {
					// result starts false, so a failed message, such as a non-text message caught
					// as Throwable, still sends a false reply when replies are on.
					public void onMessage(Message m) {
						
						boolean result=false;
						try {
							System.out.println("Get Message: " + ((TextMessage) m).getText());
							logger.debug("Get Message: " + ((TextMessage) m).getText());
							String msg = ((TextMessage) m).getText();
							logger.debug("begin to execute command from IDS by msg [" + msg + "].");
							long beginTime = System.currentTimeMillis();
							result= doCommand(msg);
							long endTime = System.currentTimeMillis();
							logger.debug("succed to execute command from IDS , result is [" + result
									+ "]. cost time :" + (endTime - beginTime));
						} catch (JMSException e) {
							logger.error("failed to get message by jms, message [" + m + "]", e);
						} catch (Throwable t) {
							logger.error("failed to get message by jms, message [" + m + "]", t);
						}
						// The reply is sent after every message, whether or not processing
						// succeeded.
						if ("true".equals(jmsReplyOpen)) {
							try {
								logger.debug("begin to send result[" + result + "] back to IDS.");
								long beginTime = System.currentTimeMillis();
								sendResult(result);
								long endTime = System.currentTimeMillis();
								logger.debug("succed to send result[" + result + "] back to IDS. cost time :" + (endTime - beginTime));
							} catch (Throwable e) {
								logger.error("failed to send result ["+ result + "] to replyDestination [" + replyDes + "] by replySession [" + replySession + "].", e);
							}
						}

					}

					private boolean doCommand(String msg) {
						String objType = JSONUtil.getValue(msg, "ObjType");
						String command = JSONUtil.getValue(msg, "Command");
						// A group message carries only groupId. A group command containing none of
						// insert, delete or update falls through to the user branch below and
						// reads "User" instead.
						if ("group".equals(objType.toLowerCase())) {
							String groupId = JSONUtil.getValue(JSONUtil.getValue(msg, "Group"), "groupId");
							Properties groupProps = new Properties();
							groupProps.put("groupId", groupId);
							SSOGroup ssoGroup = new SSOGroup(groupProps);
							if (isInsert(command)) {
								return actor.addGroup(null, null, ssoGroup);
							} else if (isDelete(command)) {
								return actor.delGroup(null, null, ssoGroup);
							} else if (isUpdate(command)) {
								return actor.updateGroup(null, null, ssoGroup);
							}
						}
						String userName = JSONUtil.getValue(JSONUtil.getValue(msg, "User"), "userName");
						Properties properties = new Properties();
						properties.put("userName", userName);
						SSOUser ssoUser = new SSOUser(properties);
						// The tests are substring matches checked in order, and the first match
						// wins: "insertOrUpdate" calls addUser. Anything unmatched, including an
						// empty command, calls enableUser. Request and response are null because
						// no HTTP exchange exists here.
						return isInsert(command) ? actor.addUser(null, null, ssoUser)
								: isDelete(command) ? actor.removeUser(null, null, ssoUser)
										: isUpdate(command) ? actor.updateUser(null, null, ssoUser)
									    : isDisable(command) ? actor.disableUser(null, null, ssoUser)
												: actor.enableUser(null, null, ssoUser);
					}

					private boolean isDisable(String command) {
						// A null or empty command gives false; contains is case-sensitive, so
						// "Disable" does not match.
						return (StringHelper.isEmpty(command) ? false : command.contains("disable"));
					}

					private boolean isUpdate(String command) {
						return (StringHelper.isEmpty(command) ? false : command.contains("update"));
					}
					
					private boolean isDelete(String command) {
						return (StringHelper.isEmpty(command) ? false : command.contains("delete"));
					}

					private boolean isInsert(String command) {
						return (StringHelper.isEmpty(command) ? false : command.contains("insert"));
					}
					
					// A new producer is made for each reply and closed in finally even if the send
					// fails.
					private void sendResult(boolean result) throws JMSException {
						Map<String,String> map  = new HashMap<String,String>();

						MessageProducer producer = replySession.createProducer(replyDes);
						try {
						// NON_PERSISTENT代表非持久消息
						// PERSISTENT代表持久 Message
						producer.setDeliveryMode(DeliveryMode.PERSISTENT);

						// SynchronizeID, TargetCoApp and ErrorMsg are the same fixed strings in
						// every reply; only Result varies.
						map.put("SynchronizeID", "abc");
						map.put("TargetCoApp", "3333");
						map.put("Result", String.valueOf(result));
						map.put("ErrorMsg","No such user and group");
						String returnMsg = JSONUtil.toJSON((Object) map);
						producer.send(replySession.createTextMessage(returnMsg));
						logger.debug("succeed to send message back to IDS. msg :[" + returnMsg + "]");
						} finally {
							producer.close();
						}
					}

				});
			} catch (JMSException e) {
				// If the listener cannot be set, init still finishes and the connection stays open
				// until destroy.
				logger.error("failed to set message listener for consumer [" + consumer + "]", e);
			}
	}

	public void destroy() {
		// jmsConsumerProvider is created before the sync check, so it exists here even when sync
		// is off.
		this.jmsConsumerProvider.close();
		try {
			// Closing the connection also closes replySession, which was created from it.
			if (connection != null) connection.close();
		} catch (JMSException e) {
			logger.warn("failed to close connection [" + connection + "]", e);
		}
		connection = null;
		replyDes = null;
		logger.debug("release all the connection to JMS successfully.");
	}

}
