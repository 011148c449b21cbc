/*
 * Creates a client socket to a host and port, using either the JVM's default SSL socket factory,
 * pointed at a trust store resolved from the /idscacerts resource, or DummySSLSocketFactory. A
 * static initializer logs the javax.net system properties at class load, so they can be compared
 * with those logged after the trust store is set.
 */
package com.calbedor.idm.interact.agent;

import com.calbedor.idm.util.EnvUtil;
import com.calbedor.idm.util.PropertyUtil;
import com.calbedor.idm.util.ResourceUtil;

import java.io.IOException;
import java.net.Socket;

import javax.net.SocketFactory;
import javax.net.ssl.SSLSocketFactory;

import org.apache.log4j.Logger;

public class IDSSocketFactory
{
  private static final String JSSE_CERTS = "/idscacerts";
  private static final Logger LOG = Logger.getLogger(IDSSocketFactory.class);

  public static Socket createSSLSocket(String host, int port, boolean dummy)
    throws IOException
  {
    String sslCertFile = ResourceUtil.getFullPath(IDSSocketFactory.class, "/idscacerts");

    LOG.info("JSSE_CERTS=/idscacerts, sslCertFile=" + sslCertFile);
    SocketFactory socketFactory;
    // The default SSL path needs all three conditions: the resource resolves, dummy is false, and
    // EnvUtil.isIBMJDK() is false. Any other case uses DummySSLSocketFactory.
    if ((sslCertFile != null) && (!dummy) && (!EnvUtil.isIBMJDK()))
    {
      // This system property is JVM-wide, so it is seen by every later SSL setup in the process,
      // not only this socket.
      System.setProperty("javax.net.ssl.trustStore", sslCertFile);

      LOG.info("JSSE props: " + PropertyUtil.toString(System.getProperties(), "javax.net"));
      socketFactory = SSLSocketFactory.getDefault();
    }
    else
    {
      socketFactory = DummySSLSocketFactory.getDefault();
    }
    LOG.info("socketFactory=" + socketFactory);
    // A null factory is turned into an IOException, so callers only handle one failure type.
    if (socketFactory == null) {
      throw new IOException("socketFactory=null!");
    }
    try
    {
      return socketFactory.createSocket(host, port);
    }
    catch (IOException e)
    {
      LOG.error("fail! factory=" + socketFactory);
      throw e;
    }
  }

  static
  {
    LOG.info("default JSSE props: " + PropertyUtil.toString(System.getProperties(), "javax.net"));
  }

  IDSSocketFactory()
  {
  }
}
