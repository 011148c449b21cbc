package com.calbedor.idm.util;

import java.util.Properties;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.Session;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.ServletException;

import org.apache.log4j.Logger;

/**
 * Builds a JMS message consumer on a queue found through JNDI.
 */
public class JMSConsumerProvider {

	private static final Logger LOG = Logger.getLogger(JMSConsumerProvider.class);

	private Connection connection;

	private Session session;

	/**
	 * Looks up the connection factory and the queue, opens and starts a connection and returns a
	 * consumer (auto-acknowledge) on the queue.
	 * 
	 * @param factoryJndiName JNDI name of the connection factory
	 * @param contextFactoryClass class of the JNDI initial context factory
	 * @param providerUrl JNDI provider URL
	 * @param queueName JNDI name of the queue
	 * @throws ServletException the lookup or the JMS set-up fails
	 */
	public MessageConsumer createConsumer(String factoryJndiName, String contextFactoryClass, String providerUrl,
			String queueName) throws ServletException {
		Context ctx = null;
		try {
			Properties env = new Properties();
			env.setProperty(Context.INITIAL_CONTEXT_FACTORY, contextFactoryClass);
			if (providerUrl != null) {
				env.setProperty(Context.PROVIDER_URL, providerUrl);
			}
			ctx = new InitialContext(env);
			ConnectionFactory factory = (ConnectionFactory) ctx.lookup(factoryJndiName);
			Destination queue = (Destination) ctx.lookup(queueName);
			connection = factory.createConnection();
			session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
			MessageConsumer consumer = session.createConsumer(queue);
			connection.start();
			LOG.info("JMS consumer on [" + queueName + "] started by factory [" + factoryJndiName + "]");
			return consumer;
		} catch (NamingException e) {
			close();
			throw new ServletException("JNDI lookup of [" + factoryJndiName + "] or [" + queueName + "] failed", e);
		} catch (JMSException e) {
			close();
			throw new ServletException("fail to create JMS consumer on [" + queueName + "]", e);
		} finally {
			if (ctx != null) {
				try {
					ctx.close();
				} catch (NamingException e) {
					LOG.warn("fail to close JNDI context", e);
				}
			}
		}
	}

	/**
	 * Closes the connection opened by {@link #createConsumer}.
	 */
	public void close() {
		if (connection != null) {
			try {
				connection.close();
			} catch (JMSException e) {
				LOG.warn("fail to close JMS connection", e);
			}
			connection = null;
			session = null;
		}
	}
}
