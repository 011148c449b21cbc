/*
 * Owns one socket connection from the agent to an IDS server and carries framed request/response
 * exchanges over it. getResponse sends a request followed by a delimiter byte, then reads a
 * 16-byte header plus body under the object lock; it reconnects through init when I/O fails. run
 * is a watchdog loop that reconnects every 30 seconds while the socket is down and otherwise pings
 * every five minutes, until close is called. initCoAppConfig registers the agent with the server
 * and stores the node key and charset that later pings carry.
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

public class ClientTransfer implements Runnable, IClientTransfer {

	/**
	 * 最大响应的数据字节长度
	 */
	public static final int MAX_RESPONSE = 32767;

	/**
	 * socket断开时的重连间隔时间, 单位ms
	 */
	public static final int RECONNECT_INTERVAL = 30000;
	
	/**
	 * socket检测间隔时间, 单位ms
	 */
	public static final int DETECT_INTERVAL = 300000;

	/**
	 * 对于dummy SSL socket的变量值
	 */
	private static final String DUMMY_SSL = "dummySSL";
	
	/**
	 * 协议中的定界指定数据, 现为EOF(end of file)
	 */
	private static final int EOF_CHAR = 25;

	private static final Logger LOG = Logger.getLogger(ClientTransfer.class);

	/**
	 * IDS的IP地址或者主机名
	 */
	private String host;

	/**
	 * 用于socket网络连接的IDS端口
	 */
	private int port;

	/**
	 * Agent使用时几乎唯一的名称, 系统使用时可能重复
	 */
	private String agentName;

	/**
	 * 用server发送的,AgentName_Desc, 比如:RS_资源系统
	 */
	private String serverInfo;
	
	private Socket socket;
	private Properties props;
	
	/**
	 * 是否进行Socket检测(在线&重连)
	 */
	private boolean enableDetect;
	
	/**
	 * Read by the watchdog loop and set by init and close; false makes the next loop pass
	 * reconnect instead of pinging.
	 */
	private volatile boolean socketAlive;
	
	/**
	 * 该Socket请求的单点登录服务器的唯一标识
	 */
	private String nodeKeyOfIDSServer;
	
	/**
	 * 该Socket请求对应的单点登录服务器的IDM服务器编码
	 */
	private String idmServerCharset;
	
	public ClientTransfer(String host, int port, String agentName, 
			String serverInfo, Properties props) {
		this.host = host;
		this.port = port;
		this.agentName = agentName;
		this.serverInfo = serverInfo;
		this.props = props;

		// Detection is on from construction, so a thread running run() starts reconnecting or
		// pinging at once; only close turns it off.
		enableDetect = true;
	}
	
	public synchronized void init() throws IOException {
		// Any previous socket is closed first, so a retry never leaves two connections open.
		CloseUtil.closeSocket(socket);
		try {
			socket = createSocket(host, port);
			socketAlive = true;
		} catch (IOException e) {
			LOG.error("fail to connect IDS Server: [" + host + ":" + port + "]",
					e);
			// A failed connect marks the socket as down, which makes the run loop retry after its
			// reconnect interval.
			socketAlive = false;
			CloseUtil.closeSocket(socket); // close unsuccessful socket
			throw e;
		}

		int SO_TIMEOUT_DEFAULT = 150000; // ms
		int SO_TIMEOUT_MIN = 15000;
		int SO_TIMEOUT_MAX = 5 * 60 * 1000;
		int soTimeout = PropertyUtil.getPropertyAsInt(props, "soTimeout",
				SO_TIMEOUT_DEFAULT);
		// Values outside 15000 to 300000 ms fall back to the default: a configured 10000 or 600000
		// both become 150000.
		if (soTimeout < SO_TIMEOUT_MIN || soTimeout > SO_TIMEOUT_MAX) {
			soTimeout = SO_TIMEOUT_DEFAULT;
		}
		SocketUtil.setTimeout(socket, soTimeout);
		SocketUtil.setTcpNoDelay(socket, true);

		LOG.info(SocketUtil.getSocketDetail(socket));
	}
	
	/**
	 * After close, the watchdog loop exits at its next check and the socket reads as down.
	 */
	public void close(){
		CloseUtil.closeSocket(this.socket);
		this.socketAlive = false;
		
		this.enableDetect = false;
	}

	public byte[] getResponse(byte[] req) throws IOException {
		if (req == null) {
			throw new IllegalArgumentException("request bytes is null!");
		}

		if (LOG.isDebugEnabled()) {
			LOG.debug("socketAlive=" + socketAlive + ", send req="
					+ StringHelper.toString(req));
		}

		byte[] resp;
		try {
			// The lock covers both the write and the read, so one thread cannot read another's
			// response. It also makes callers wait while init, which takes the same lock,
			// reconnects.
			synchronized (this) {
				 //单线程进入, 若socket断掉后第一个调用的线程等待init()响应
				sendRequestBytes(req, socket.getOutputStream());
				resp = readResponseBytes(socket.getInputStream());
			}
		} catch (IOException e) {
			// we close this socket and retry connecting to IDS
			LOG.error("sendRequestBytes fail! retry init. " + agentName, e);
			try {
				// The original error is still thrown after the reconnect attempt, so the caller
				// sees this request fail while later calls use the new socket.
				init();
			} catch (Exception e1) {
				LOG.error("retry init fail! " + agentName, e1);
			}
			throw e;
		}

		if (LOG.isDebugEnabled())
			LOG.debug("return resp=" + StringHelper.toString(resp));

		return resp;
	}
	
	private Socket createSocket(String host, int port)
			throws UnknownHostException, IOException {
		// Only the value plain gives an unencrypted socket. Any other value, including none, goes
		// to the SSL factory, with a match on dummySSL passed as a flag.
		if ("plain".equals(props.getProperty("socketType"))) {
			return new Socket(host, port);
		} else {
			return IDSSocketFactory.createSSLSocket(host, port,
					DUMMY_SSL.equals(props.getProperty("socketType")));
		}
	}
	
	/**
	 * @return 接收Response返回byte[] 将不含协议中用于定界的EOF字节
	 */
	private byte[] readResponseBytes(InputStream inStream) throws IOException {
		byte[] result = (byte[]) null;

		// 协议包头固定16字节
		byte[] head = TransferUtil.readBytes(inStream, 16);
		// Example: a header announcing 20 body bytes gives a 36-byte result of header then body; a
		// length of zero or less returns the header alone.
		short bodyLenth = PacketUtil.parseBodyLength(head);

		if (LOG.isDebugEnabled())
			LOG.debug("response head=" + StringHelper.toString(head)
					+ ", bodyLen=" + bodyLenth);

		if (bodyLenth > 0) {
			byte[] body = TransferUtil.readBytes(inStream, bodyLenth);
			result = new byte[head.length + body.length];
			System.arraycopy(head, 0, result, 0, head.length);
			System.arraycopy(body, 0, result, head.length, body.length);
		}

		// The delimiter byte is always consumed so the next response starts at its header; a wrong
		// value is only logged.
		int eofChar = inStream.read();
		if (eofChar != EOF_CHAR)
			LOG.error("invalid protocol eof char: " + eofChar);

		return result != null ? result : head;
	}

	/**
	 * 发送请求字节流并增加EOF字节作为定界
	 * 
	 * @param bytes
	 *            原始命令的字节流
	 */
	private void sendRequestBytes(byte[] bytes, OutputStream outStream)
			throws IOException {
		outStream.write(bytes);
		outStream.write(EOF_CHAR);
		outStream.flush();
	}
	
	public void run() {
		if (LOG.isDebugEnabled())
			LOG.debug("enableDetect=" + enableDetect);
		
		while (enableDetect) {
			if (LOG.isDebugEnabled())
				LOG.debug("socketAlive=" + socketAlive);
			
			// Each pass while down tries init, then waits 30 seconds before the next check,
			// whether or not the connect worked.
			if (!socketAlive) {
				try {
					init();
				} catch (Exception e) {
					LOG.error("init fail!", e);
				}

				try {
					Thread.sleep(RECONNECT_INTERVAL);
				} catch (Exception e) {
					LOG.error("wait (reconnect) fail!", e);
				}
				continue;
			}
			
			try {
				// A failed ping already triggers a reconnect inside getResponse, so the exception
				// is only logged here.
				checkConnected();
			} catch (Exception e) {
				LOG.warn("check Connect fail!", e);	// 仅警告打印(IOException即socketAlive=false);
			}

			try {
				Thread.sleep(DETECT_INTERVAL);
			} catch (Exception e) {
				LOG.error("wait (detect) fail!", e);
			}
		}
	}
	
	private void checkConnected() 
	throws IdMException, IOException {
    	// The ping has an empty body and carries the charset learned in initCoAppConfig, which is
    	// null until that call succeeds.
    	byte [] bs = new byte[0];
      
        try {
        	// 100: 探测命令
        	RequestPacket req =  new RequestPacket(
        			ProtocolConst.CMD_PING,
        			bs,
        			ProtocolConst.PROTOCOL_MAJ_VER, idmServerCharset);
        	getResponse(req.toBytes());
        } catch (RuntimeException e) {
            LOG.error("fail on detect! agent=" + agentName, e);
            throw e;
        } catch(IOException e) {
        	LOG.error("socket disconnected! agent=" + agentName, e);
        	throw e;
        }
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}
	
	public boolean isSocketAlive() {
		return socketAlive;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer(128);
		sb.append("agentName=").append(agentName);
		sb.append(';').append("socket=").append(socket);
		sb.append(';').append(super.toString());

		return sb.toString();
	}

	
	
	public String getNodeKeyOfIDSServer() {
		return null;
	}

	/**
	 * 发送CoApp初始化参数到IDS服务器,来注册自己到IDS上
	 */

	public void initCoAppConfig() throws IOException {
		// Defaults are the logout path /logout.jsp and anonymous access n.
		String logoutUri = props.getProperty("logout.uri", "/logout.jsp");
		String allowGuest = props.getProperty("allow.anonymous", "n");
		
		try {
			
			// 81: 协作应用配置命令
			RequestPacket req =  new RequestPacket(
					ProtocolConst.CMD_INIT_CONFIG,
		            new String[] { agentName,
					logoutUri,
					allowGuest, 
					serverInfo,
					EnvUtil.getJavaEnvInfo(),
					AgentVersion.getReleaseInfo(),
					AgentVersion.getSourceLocation() 
					}
		            , null);

			byte[] bytesResp = getResponse(req.toBytes());
			
			ProtocolPacket packet = PacketUtil.parseFromBytes(bytesResp);
			// 确认收到的是返回数据
            if (!(packet instanceof ResponsePacket)) {
            	LOG.error("received: [" + packet + "] not a ResponsePacket! IDS Server: [" + this.host + ":" + this.port + "]");
                throw new IOException(
                        "Received is not a IDS ResponsePacket!");
            }
            
            ResponsePacket resp = (ResponsePacket)packet;
            
            // 错误码不为1表示IDS服务器上不存在该协作应用
            if(resp.getErrCode() != ProtocolConst.RS_SUCCESS) {
        		throw new IOException("the coAppName:[" + agentName + "] not exist on IDS Server: [" + this.host + ":" + this.port + "]");
        	}
            // The reply's first two data items become the node key and the charset; a failed check
            // above leaves both unchanged.
            this.nodeKeyOfIDSServer = resp.getData(0);
            this.idmServerCharset = resp.getData(1);
            LOG.info(agentName + " connected IDS, localSocketAddr=" + socket.getLocalSocketAddress()
            		+ ", idsSocketAddr=" + host + ":" + port 
            		+ ", nodeKeyOfIDSServer=" + this.nodeKeyOfIDSServer
            		+ ", idmServerCharset=" + this.idmServerCharset);
            

		} catch (IdMException e) {
        	// An IdMException is logged and rethrown as an IOException. Both fields stay
        	// unchanged.
        	LOG.error("fail on send init info!", e);
        	IOException ioe = new IOException("fail on send init info!");
        	ioe.initCause(e);
        	throw ioe;
		}

	}
}
