/*
 * Declares a request/response channel to a host and port: init and initCoAppConfig prepare it,
 * getResponse exchanges raw byte arrays, close releases it, and liveness and node-key queries
 * report on it.
 */
package com.calbedor.idm.interact.agent;

import java.io.IOException;

public abstract interface IClientTransfer
{
  public abstract void init()
    throws IOException;

  public abstract String getHost();

  public abstract int getPort();

  public abstract void close();

  public abstract String getNodeKeyOfIDSServer();

  public abstract byte[] getResponse(byte[] request)
    throws IOException;

  public abstract boolean isSocketAlive();

  public abstract void initCoAppConfig()
    throws IOException;
}
