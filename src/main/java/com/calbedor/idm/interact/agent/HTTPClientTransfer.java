/*
 * Carries the same request packets as the socket transfer, but as HTTP POSTs to the URL in the
 * protocol.http.url property. Each request is Base64-encoded into an idsRequest form field, and
 * the reply body is URL-decoded and Base64-decoded back into packet bytes. There is no connection
 * to hold, so close does nothing and isSocketAlive always reports true. init sends a CMD_PING
 * packet only to prove the URL answers. initCoAppConfig sends the agent's settings as
 * CMD_HTTP_INIT_CONFIG and keeps the node key from a successful reply.
 */
package com.calbedor.idm.interact.agent;

import com.calbedor.idm.exception.IdMException;
import com.calbedor.idm.http.PureClient;
import com.calbedor.idm.http.Response;
import com.calbedor.idm.interact.protocol.PacketUtil;
import com.calbedor.idm.interact.protocol.ProtocolConst;
import com.calbedor.idm.interact.protocol.ProtocolPacket;
import com.calbedor.idm.interact.protocol.RequestPacket;
import com.calbedor.idm.interact.protocol.ResponsePacket;
import com.calbedor.idm.util.Base64Util;
import com.calbedor.idm.util.EnvUtil;
import com.calbedor.idm.util.PropertyUtil;
import com.calbedor.idm.util.StringHelper;
import com.calbedor.idm.util.UrlUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.httpclient.NameValuePair;
import org.apache.log4j.Logger;

public class HTTPClientTransfer implements IClientTransfer
{
	/**
	 * Stays an empty string until initCoAppConfig receives a successful reply.
	 */
	private String nodeKeyOfIDSServer = "";
	private String host;
	private int port;
	private String agentName;
	private String serverInfo;
	private Properties props;
	private String url;

	private static final String UNKNOW_INFO = "unknow";

	private static final Logger LOG = Logger
			.getLogger(HTTPClientTransfer.class);

	public HTTPClientTransfer(String host, int port, String agentName,
			String serverInfo, Properties props)
	{
		super();
		this.host = host;
		this.port = port;
		this.agentName = agentName;
		this.serverInfo = StringHelper.isEmpty(serverInfo) ? UNKNOW_INFO
				: serverInfo;
		this.props = props;
		// The URL is read once here, so props must not be null and later changes to the property
		// are not seen.
		url = props.getProperty("protocol.http.url");
	}

	/*
	 * (non-Javadoc)
	 * @see com.calbedor.idm.interact.agent.IClientTransfer#close()
	 */
	public void close()
	{

	}

	/*
	 * (non-Javadoc)
	 * @see com.calbedor.idm.interact.agent.IClientTransfer#getHost()
	 */
	public String getHost()
	{
		return host;
	}

	/*
	 * (non-Javadoc)
	 * @see com.calbedor.idm.interact.agent.IClientTransfer#getNodeKeyOfIDSServer()
	 */
	public String getNodeKeyOfIDSServer()
	{
		return nodeKeyOfIDSServer;
	}

	/*
	 * (non-Javadoc)
	 * @see com.calbedor.idm.interact.agent.IClientTransfer#getPort()
	 */
	public int getPort()
	{
		return port;
	}

	/*
	 * (non-Javadoc)
	 * @see com.calbedor.idm.interact.agent.IClientTransfer#getResponse(byte[])
	 */
	public byte[] getResponse(byte[] req) throws IOException
	{

		Response httpResponse;
		
		Map<String, String> headers = new HashMap<String, String>();

		headers.put("user-agent", "TRS Identity Server");
		// The agent name is sent Base64-encoded in a header, using the platform default charset
		// for its bytes.
		headers.put("coAppName", Base64Util.encode(agentName.getBytes()));

		// The whole request packet travels in this single form field.
		NameValuePair[] pairs = new NameValuePair[] { new NameValuePair() };

		pairs[0].setName("idsRequest");
		pairs[0].setValue(Base64Util.encode(req));
		
		// No timeout or retry is set here; failures are inspected on the returned Response below.
		httpResponse = PureClient.postHttpRequest(url, headers, null, pairs);
		

		if (httpResponse.isFail())
		{
			Throwable error = httpResponse.getError();
			// IOException failures are rethrown. Any other failure is logged and raised as an
			// IOException, so the response body is not decoded.
			if(error != null && error instanceof IOException){
				LOG.error("get http response["+httpResponse+"] failed by url["+url+"], headers["+headers+"], pairs["+pairs+"], Exception:", error);
				throw (IOException)error;
			}else{
				LOG.error("run error while get http response["+httpResponse+"] failed by url["+url+"], headers["+headers+"], pairs["+pairs+"]", error);
				IOException ioe = new IOException("get http response failed by url["+url+"]");
				ioe.initCause(error);
				throw ioe;
			}
		}
		
		// Reverses the encoding of the reply: the trimmed body is URL-decoded first, then
		// Base64-decoded into the raw packet bytes that callers parse.
		final String responseBody = httpResponse.getResponseBodyAsTrimStr();
		byte[] decodeBytes = Base64Util.decodeBytes(UrlUtil.decode(responseBody));

		if (LOG.isDebugEnabled())
		{
			LOG.debug("send idsRequest: "+ pairs[0].getValue() + " to " + url 
					+ ", responseBodyAsTrimStr: "+ responseBody
					+ "; decodeBytes: [" + StringHelper.toString(decodeBytes) + "]");
		}
		return decodeBytes;
	}

	/*
	 * (non-Javadoc)
	 * @see com.calbedor.idm.interact.agent.IClientTransfer#init()
	 */
	public void init() throws IOException
	{
		// A ping carries no payload.
		byte[] empty = new byte[0];
		RequestPacket req;
		try
		{
			req = new RequestPacket(ProtocolConst.CMD_PING, empty,
					ProtocolConst.PROTOCOL_MAJ_VER, null);
			// The reply is discarded; init succeeds only if the round trip completes without an
			// exception.
			getResponse(req.toBytes());
		}
		catch (RuntimeException e)
		{
			// Both failure kinds are logged with the agent name and rethrown unchanged.
			LOG.error("http ping fail on init! agent=" + agentName, e);
			throw e;
		}
		catch (IOException e)
		{
			LOG.error("http ping disconnected! agent=" + agentName, e);
			throw e;
		}
		LOG.info("init http client transfer successfully!");
	}

	/*
	 * (non-Javadoc)
	 * @see com.calbedor.idm.interact.agent.IClientTransfer#isSocketAlive()
	 */
	public boolean isSocketAlive()
	{
		// There is no persistent socket to lose, so this never reports a dead connection.
		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see com.calbedor.idm.interact.agent.IClientTransfer#initCoAppConfig()
	 */
	public void initCoAppConfig() throws IOException
	{
		// These two settings are read untrimmed through props, unlike the others, which are
		// trimmed by PropertyUtil.
		String logoutUri = props.getProperty("logout.uri",
				"/logout.jsp");
		String allowGuest = props.getProperty(
				"allow.anonymous",
				"n");
		String loginActionUri = PropertyUtil.getTrimString(props,
				"loginAction.uri",
				"/login");
		String loginUserNameField = PropertyUtil.getTrimString(props,
				"sso.selfLoginPage.userName.field",
				"userName");
		String loginPasswordField = PropertyUtil.getTrimString(props,
				"sso.selfLoginPage.password.field",
				"password");
		String ifUserNotExistOnIDSUseCoAppLoigc = PropertyUtil.getTrimString(
				props, "sso.ifUserNotExistOnIDS.useLocalLoginLogic",
				"false");
		String actorClass = PropertyUtil.getTrimString(props,
				"coAppActor.className", "unkown");
		String afterLoginOkGoToUrl = PropertyUtil.getTrimString(props,
				"afterLoginOk.gotoUrl",
				"notConfigure");
		String afterLoginFailGoToUrl = PropertyUtil.getTrimString(props,
				"afterLoginFail.gotoUrl",
				"notConfigure");
		String ssoUrl = PropertyUtil.getTrimString(props,
				"ssoUrl", "notConfigure");
		String switchOn = PropertyUtil.getTrimString(props,
				"sso.on", "true");
		
		RequestPacket req;
		try
		{
			// The system properties here have no defaults, so an absent one becomes a null entry
			// in the packet.
			req = new RequestPacket(
					ProtocolConst.CMD_HTTP_INIT_CONFIG,
					new String[] { agentName, logoutUri, allowGuest,
							serverInfo, EnvUtil.getJavaEnvInfo(),
							AgentVersion.getReleaseInfo(),
							AgentVersion.getSourceLocation(),
							System.getProperty("os.name"),
							System.getProperty("user.name"),
							System.getProperty("user.dir"), loginActionUri,
							loginUserNameField, loginPasswordField,
							ifUserNotExistOnIDSUseCoAppLoigc, actorClass,
							afterLoginOkGoToUrl, afterLoginFailGoToUrl,
							ssoUrl, switchOn }, null);
		}
		catch (IdMException e)
		{
			LOG.error("this exception should NOT happen!", e);
			throw new RuntimeException(e);
		}
		byte[] response;
		try
		{
			// A failed exchange is logged with the packet and rethrown; there is no connection to
			// recycle.
			response = getResponse(req.toBytes());
		}
		catch (IOException e)
		{
			LOG.error(new StringBuilder(
					"run error while get http response and init coApp config by RequestPacket[")
					.append(req).append("]").toString(), e);
			throw e;
		}
		ProtocolPacket packet = PacketUtil.parseFromBytes(response);
		if (!(packet instanceof ResponsePacket))
		{
			LOG.error(new StringBuilder("received: [").append(packet).append(
					"] not a ResponsePacket! IDS Server: [").append(host)
					.append(":").append(port).append("]").toString());
			throw new IOException("Received is not a IDS ResponsePacket!");
		}
		ResponsePacket resp = (ResponsePacket) packet;
		// Every non-success code, audit failures included, gets the same "not exist" message.
		if (resp.getErrCode() != ProtocolConst.RS_SUCCESS)
		{
			throw new IOException("the coAppName:[" + agentName
					+ "] not exist on IDS Server: [" + host + ":" + port + "]");
		}
		// Only the node key is kept; unlike the socket transfer, position 1 of the reply is not
		// read.
		nodeKeyOfIDSServer = resp.getData(0);
	}

}
