/*
 * Talks to the IDS server over one TCP or SSL socket with a framed byte protocol. Each request is
 * written with EOF_CHAR after it. Each response is read as a 16-byte header, then a body whose
 * length the header gives, then a trailing EOF_CHAR. init opens the socket and sets its read
 * timeout and TCP_NODELAY; initCoAppConfig then sends the agent's settings and environment as a
 * CMD_INIT_CONFIG packet and keeps the node key and charset from the reply. Any IOException during
 * an exchange closes and nulls the socket through recycle, after which isSocketAlive reports false
 * until init runs again.
 */
package com.calbedor.idm.interact.agent;

import com.calbedor.idm.exception.IdMException;
import com.calbedor.idm.interact.TransferUtil;
import com.calbedor.idm.interact.protocol.PacketUtil;
import com.calbedor.idm.interact.protocol.ProtocolConst;
import com.calbedor.idm.interact.protocol.ProtocolPacket;
import com.calbedor.idm.interact.protocol.RequestPacket;
import com.calbedor.idm.interact.protocol.ResponsePacket;
import com.calbedor.idm.util.CloseUtil;
import com.calbedor.idm.util.EnvUtil;
import com.calbedor.idm.util.PropertyUtil;
import com.calbedor.idm.util.SocketUtil;
import com.calbedor.idm.util.StringHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Properties;

import org.apache.log4j.Logger;

public class ClientTransferV2 implements IClientTransfer
{
	private static final int EOF_CHAR = 25;

	/**
	 * Equals the largest value a short can hold, the type in which readResponseBytes receives the
	 * body length.
	 */
	public static final int MAX_RESPONSE = 32767;

	private static final Logger LOG = Logger
			.getLogger(ClientTransferV2.class);

	private String nodeKeyOfIDSServer;

	private String idmServerCharset;

	private Socket socket;

	/**
	 * isStarting and isStopping let init and close skip work while the other is in progress; init
	 * sets isStarting under the object lock, close sets isStopping without it.
	 */
	protected volatile boolean isStarting = false;

	protected volatile boolean isStopping = false;

	private String host;

	private int port;

	private String agentName;

	private String serverInfo;

	private Properties props;

	public ClientTransferV2(String host, int port, String agentName,
			String serverInfo, Properties props)
	{
		super();
		this.host = host;
		this.port = port;
		this.agentName = agentName;
		this.serverInfo = StringHelper.isEmpty(serverInfo)? UNKNOW_INFO :serverInfo;
		this.props = props;
	}

	/**
	 * Closes the current socket and drops the reference, which is what makes isSocketAlive and
	 * getResponse treat the transfer as disconnected.
	 */
	public void recycle()
	{
		CloseUtil.closeSocket(socket);
		socket = null;
		if (LOG.isDebugEnabled())
		{
			LOG.debug("recycle socket[ "+socket+" ]");
		}
	}

	@Override
	public void initCoAppConfig() throws IOException
	{	
		// Each setting is read trimmed from props and falls back to the default shown when absent.
		String logoutUri = PropertyUtil.getTrimString(props,
				"logout.uri", "/logout.jsp");
		String allowGuest = PropertyUtil.getTrimString(props,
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
		
		
		// The values are sent by position, so inserting, removing or reordering entries changes
		// which value lands in which slot of the packet; all 19 slots fall back to a non-null
		// default.
		String[] param = new String[] {
				agentName,
				logoutUri,
				allowGuest,
				serverInfo,
				EnvUtil.getJavaEnvInfo(),
				AgentVersion.getReleaseInfo(),
				AgentVersion.getSourceLocation(),
				System.getProperty("os.name", "unkown"),
				System.getProperty("user.name", "unkown"),
				System.getProperty("user.dir", "unkown"),
				loginActionUri,
				loginUserNameField, 
				loginPasswordField,
				ifUserNotExistOnIDSUseCoAppLoigc,
				actorClass,
				afterLoginOkGoToUrl,
				afterLoginFailGoToUrl,
				ssoUrl,
				switchOn
				};
		RequestPacket req;
		try
		{
			req = new RequestPacket(ProtocolConst.CMD_INIT_CONFIG, param, null);
			if (LOG.isInfoEnabled())
			{
				LOG.info("send init parameters to IDS, parameters are: " + StringHelper.toString(param, true, ";"));
			}
		}
		catch (IdMException e)
		{
			LOG.error("this exception should NOT happen!", e);
			// A packet-building failure is turned into an unchecked exception, so the IOException
			// this method declares stays reserved for communication and server-side failures.
			throw new RuntimeException(e);
		}
		ResponsePacket resp;
		try
		{
			// Goes through getResponse, so init must have opened the socket first; otherwise this
			// throws "socket not alive" and the catch below recycles.
			ProtocolPacket packet = PacketUtil.parseFromBytes(this.getResponse(req
							.toBytes()));
			if (!(packet instanceof ResponsePacket))
			{
				LOG.error(new StringBuilder("received: [").append(packet).append(
						"] not a ResponsePacket! IDS Server: [").append(host)
						.append(":").append(port).append("]").toString());
				throw new IOException("Received is not a IDS ResponsePacket!");
			}
			resp = (ResponsePacket) packet;
			// The audit error code is tested first so it gets its own message; any other
			// non-success code is reported as the agent not existing on the server.
			if(resp.getErrCode() == ProtocolConst.RS_EXCEPTION_COAPP_NOT_PASS_AUDIT)
			{
				throw new IOException("the coAppName:[" + agentName
						+ "] has not passed audit on IDS Server: [" + host
						+ ":" + port + "] by errCode["+(int) resp.getErrCode()+"]");
			}
			else if(resp.getErrCode() != ProtocolConst.RS_SUCCESS) 
			{
				throw new IOException("the coAppName:[" + agentName
					+ "] not exist on IDS Server: [" + host
					+ ":" + port + "] by errCode["+(int) resp.getErrCode()+"]");
			}
		}
		catch (IOException e)
		{
			// Closes the socket on any failure here, including a valid reply with an error code,
			// so the next attempt starts from a fresh init.
			recycle();
			throw e;
		}
		// Position 0 of the reply is the node key and position 1 the server charset; the node key
		// is then exposed through getNodeKeyOfIDSServer and toString.
		nodeKeyOfIDSServer = resp.getData(0);
		idmServerCharset = resp.getData(1);
		LOG.info(new StringBuilder(String.valueOf(agentName)).append(
				" connected IDS, localSocketAddr=").append(
				socket.getLocalSocketAddress()).append(", idsSocketAddr=")
				.append(host).append(":").append(port).append(
						", nodeKeyOfIDSServer=").append(nodeKeyOfIDSServer)
				.append(", idmServerCharset=").append(idmServerCharset)
				.toString());
	}
	
	
	public void init()throws IOException{
		
		synchronized (this)
		{
			// A call made while another init or a close is running returns without opening a
			// socket and without throwing.
			if (isStarting || isStopping)
			{
				return;
			}
			isStarting = true;
		}

		// Any earlier socket is closed first so a re-init never leaks the previous connection.
		recycle();
		try
		{
			socket = createSocket(host, port);
			if (LOG.isDebugEnabled())
			{
				LOG.debug("create socket by host["+host+"], port["+port+"]");
			}
		}
		catch (IOException e)
		{
			LOG.error("fail to connect IDS Server: [" + host + ":"
					+ port + "]", e);
			recycle();
			// isStarting must be cleared on failure, or every later init would return early
			// without connecting.
			isStarting = false;
			throw e;
		}
		int soTimeout = PropertyUtil.getPropertyAsInt(props,
				"soTimeout", 15 * 10 * 1000);
		// Values outside 15 000 to 300 000 ms are replaced by the default of 150 000 ms; for
		// example a configured 10 000 becomes 150 000, while 60 000 is kept.
		if (soTimeout < 15 * 1000 || soTimeout > 5*60*1000)
		{
			soTimeout = 15 * 10 * 1000;
		}
		SocketUtil.setTimeout(socket, soTimeout);
		SocketUtil.setTcpNoDelay(socket, true);
		LOG.info(SocketUtil.getSocketDetail(socket));
		isStarting = false;
	}
	
	
	public byte[]getResponse(byte[]request)throws IOException{
		// A quick check outside the lock; the socket is checked again inside it because another
		// thread may recycle it in between.
		if(!this.isSocketAlive()){
			throw new IOException("socket not alive: "+this);
		}
		if (LOG.isDebugEnabled())
		{
			LOG.debug("send req="+StringHelper.toString(request));
		}
		byte[]resp = null;
		try{
			synchronized (this)
			{
				// Taken into a local so the write and the read below use the same socket even if
				// the field changes.
				Socket current = socket;
				if (current == null)
				{
					throw new IOException("socket not alive: "+this);
				}
				// Writing the request and reading its reply under one lock keeps concurrent
				// callers from interleaving their frames on the shared streams.
				sendRequestBytes(request, current.getOutputStream());
				resp = readResponseBytes(current.getInputStream());	
			}
		}catch(IOException e){
			LOG.error("getResponse failed.Socket:"+SocketUtil.getSocketDetail(socket), e);
			// After any I/O failure the socket is closed and nulled, so later calls fail fast
			// until init reconnects.
			recycle();
			throw e;
		}
		if (LOG.isDebugEnabled())
		{
			LOG.debug("return resp="+ StringHelper.toString(resp));
		}
		
		return resp;
	}
	
	protected Socket createSocket(String host, int port)
	throws UnknownHostException, IOException
		{
			// The socketType property picks the transport and defaults to a plain socket.
			String socketType = PropertyUtil.getTrimString(props, "socketType",
					PLAIN_SOCKET);
			
			if (PLAIN_SOCKET.equals(socketType)) 
			{
				return new Socket(host, port);	
			} 
			else
			{
				// Any value other than "plain" gives an SSL socket; the factory's dummy flag is
				// true only when the value is exactly "dummySSL".
				return IDSSocketFactory.createSSLSocket(host, port, DUMMY_SSL.equals(socketType));
			}
		}
	
	public void close(){
		// isStopping makes a second close that arrives while one is running return without closing
		// again.
		if(isStopping){
			return;
		}
		isStopping = true;
		recycle();
		isStopping = false;
	}
	
	protected byte[] readResponseBytes(InputStream inStream) throws IOException
	{
		byte[] result = null;
		// The header is always read in full; the body length is taken from it.
		byte[] head = TransferUtil.readBytes(inStream, 16);
		short bodyLenth = PacketUtil.parseBodyLength(head);
		if (LOG.isDebugEnabled())
		{
			LOG.debug("response head="+StringHelper.toString(head) +", bodyLen="+bodyLenth);
		}
		// With a body length of 40, the 40 body bytes are read and a 56-byte array of header plus
		// body is returned; a length of zero or below skips the body read.
		if (bodyLenth > 0)
		{
			byte[] body = TransferUtil.readBytes(inStream, bodyLenth);
			result = new byte[head.length + body.length];
			System.arraycopy(head, 0, result, 0, head.length);
			System.arraycopy(body, 0, result, head.length, body.length);
		}
		// The trailing marker byte is consumed to keep the stream aligned for the next reply; a
		// different value, including -1 at end of stream, is only logged and the frame is still
		// returned.
		final int eofChar = inStream.read();
		if(eofChar != EOF_CHAR){
			LOG.error("invalid protocol eof char: "+eofChar);
		}
		return result != null ? result : head;
	}
	
	protected void sendRequestBytes(byte[] bytes, OutputStream outStream) throws IOException
	{
		outStream.write(bytes);
		// The marker byte follows the request so the server can find where the frame ends.
		outStream.write(EOF_CHAR);
		outStream.flush();
	}

	/* (non-Javadoc)
	 * @see com.calbedor.idm.interact.agent.IClientTransfer#getHost()
	 */
	@Override
	public String getHost()
	{
		return host;
	}

	/* (non-Javadoc)
	 * @see com.calbedor.idm.interact.agent.IClientTransfer#getPort()
	 */
	@Override
	public int getPort()
	{
		return port;
	}

	/* (non-Javadoc)
	 * @see com.calbedor.idm.interact.agent.IClientTransfer#isSocketAlive()
	 */
	@Override
	public boolean isSocketAlive()
	{
		// Alive means only that a socket reference is held; it does not probe the connection.
		return socket != null;
	}

	private static final String DUMMY_SSL = "dummySSL";
	private static final String PLAIN_SOCKET = "plain";
	private static final String UNKNOW_INFO = "unknow";
	
	public String toString()
	{
		StringBuffer sb = new StringBuffer(128);
		sb.append("agentName=").append(agentName);
		sb.append(';').append("socket=").append(socket);
		sb.append(';').append(" idsHost=").append(host).append(":").append(port);
		sb.append(';').append(" nodeKey=").append(nodeKeyOfIDSServer);
		sb.append(';').append(super.toString());
		return sb.toString();
	}

	/* (non-Javadoc)
	 * @see com.calbedor.idm.interact.agent.IClientTransfer#getNodeKeyOfIDSServer()
	 */
	@Override
	public String getNodeKeyOfIDSServer()
	{
		return nodeKeyOfIDSServer;
	}
}
