/*
 * Routes request byte arrays to a cluster of server nodes, each served by one SocketHostManager
 * stored under its host, and runs those managers' lifecycle. The expected order is: construct with
 * an agent, call start to create and start one manager per configured address, call init to set up
 * each manager's proxies, then call doTransfer, and finally call stop to shut all managers down.
 * doTransfer picks a manager by node key or by round robin over alive hosts and takes a
 * ClientTransferProxy from it. On an IOException or an all-zero reply it resets that host's idle
 * sockets and retries on a newly selected host. The remaining methods sum per-host pool counters
 * for JMX monitoring or build client transfer objects from the agent's host list.
 */
package com.calbedor.idm.interact.agent;

import com.calbedor.idm.exception.ClientTransferException;
import com.calbedor.idm.interact.agent.socket.ClientTransferManagerMXBean;
import com.calbedor.idm.interact.agent.socket.SocketHostManager;
import com.calbedor.idm.util.EnvUtil;
import com.calbedor.idm.util.StringHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * 对各IDS服务节点的客户端连接管理, <br>
 * 包括各节点连接池的使用情况、节点选择、以及连接池的构建(启动)和释放(停止)。
 * <p/>
 * 启动并初始化后,可通过{@link #doTransfer(byte[])} 的方式获得服务请求的反馈;
 * 不再使用时可调用{@link #stop} 以断开网络资源。
 */
public class ClientTransferManager implements ClientTransferManagerMXBean {
    /**
     * 在网络无反应的情况下重传的次数
     */
    public static final int DEFAULT_RETRY = 15;

    /**
     * 在网络无反应的重传等待时间(单位ms)
     */
    public static final int DEFAULT_WAIT_MS = 800;

    /**
     * Value of status while the managers are running; isValid tests for exactly this value, so
     * start returns early and stop proceeds only when it is set.
     */
    public final static int STATUS_STARTED = 1;

    /**
     * Initial value of status, set again in the constructor and at the end of stop.
     */
    public final static int STATUS_STOPPED = 0;
    private static final Logger LOG = Logger
            .getLogger(ClientTransferManager.class);

    /**
     * Fixed identifier returned by the static getName; it belongs to the class, not to an
     * instance.
     */
    private static String name = "ClientTransferManager/1.0";

    /**
     * 从集群节点选择连接实例时候的选择号，<br>
     * 不是并发度<br>
     * 每当选择一个节点时候，此编号累加一次，从而保证从多个集群节点尽量均分使用
     */
    private int selectNo;

    /**
     * 拥有本客户端连接管理服务的代理, 从其得到服务配置信息
     */
    private AgentBase agent = null;

    /**
     * 支持并行化连接的最大数目，取自代理的配置
     */
    private int maxClients = 25;

    /**
     * Raised by stop before the host managers are stopped, and read through isThreadDone.
     */
    private boolean isThreadDone = false;

    /**
     * Stays true from the first start until the next stop clears it, so a second start call in
     * between only logs and returns.
     */
    private boolean isStarting = false;

    /**
     * Guards stop against re-entry while it is stopping managers; it is cleared again once status
     * is back to STATUS_STOPPED.
     */
    private boolean isStopping = false;

    /**
     * {@link #STATUS_STARTED} 或 {@link #STATUS_STOPPED}
     */
    private int status = STATUS_STOPPED;

    /**
     * 对应host的SocketHostManager
     */
    private Map<String, SocketHostManager> socketMgrMapByNode = new HashMap<String, SocketHostManager>();

    /**
     * 在没有响应时的最大重试次数
     */
    private int maxRetry = DEFAULT_RETRY;

    /**
     * 在没有响应时的重试等待时间
     */
    private int waitTimeMs = DEFAULT_WAIT_MS;

    /**
     * 唯一的构造器，必须传入一个Agent，供本实例在服务管理时从上级取得上下文相关的属性和方法调用等操作
     * 
     * @param agent 确保不为空
     */
    public ClientTransferManager(AgentBase agent) {
        this.agent = agent;
        this.setStatus(STATUS_STOPPED);
        // The agent must be non-null because its pool size is read right away; the int is copied
        // once here and does not follow later changes in the agent.
        this.maxClients = agent.getMaxClients();
    }

    /**
     * 为每个IDS连接地址创建并启动SocketHostManager
     */
    public void start() {
        // Already started: do nothing, so repeated calls don't build a second set of managers.
        if (this.isValid()) {
            return;
        }
        if (!isStarting) {
            isStarting = true;

            // 依据IP数目生成各自
            SocketAddr[] addrs = agent.getIDSConnectAddrs();
            // One manager per configured address, keyed by host only, so the port is not part of
            // the key and an address repeating a host replaces the earlier map entry.
            for (int i = 0; i < addrs.length; i++) {
                SocketAddr socketAddr = addrs[i];

                String host = socketAddr.getHost();
                SocketHostManager socketHostMgr = new SocketHostManager(this,
                        host);
                socketMgrMapByNode.put(host, socketHostMgr);
                // Each manager is started right after it is put in the map; the log then reports
                // totals across the managers in the map so far, before init has set up any
                // proxies.
                socketHostMgr.start();
                LOG.info("connect " + socketAddr
                        + " successfully with currentIdleSize["
                        + this.currentIdleSize() + "], currentErrorSize["
                        + this.currentErrorSize() + "]");
            }

            // 增加MXBean实现
            if (EnvUtil.isJDK15OrHigher()) {
                LOG.info("is JDK15 Or Higher, so register MBeans");
                // Registration failures are caught and logged inside this helper, so start still
                // goes on to mark the manager as started.
                this.registerSocketHostManagerMBean();
            }
            // Status is set last, so isValid reports true only once every configured address has a
            // started manager.
            this.setStatus(STATUS_STARTED);
        } else {
            LOG.debug("get start status is true, so return directly!");
        }
    }

    /**
     * 初始化各SocketHostManager的连接
     */
    public void init() {
        LOG.info("SocketHostManager init by socketMgrMapByNode.size["
                + socketMgrMapByNode.size() + "]");
        // Must follow start, since it only walks managers already in the map; on an empty map it
        // just logs a size of 0.
        for (SocketHostManager socketHostManager : socketMgrMapByNode.values()) {
            socketHostManager.initProxies();
            LOG.info("SocketHostManager " + socketHostManager + "initialized successfully!");
        }
    }

    /**
     * Helper used by start; any exception from registration is logged as a warning and swallowed,
     * so a failed JMX setup does not stop start.
     */
    void registerSocketHostManagerMBean() {
        try {
            MBeanRegisiter.registerSocketHostManagerMBean(this);
        } catch (Exception e) {
            LOG.warn("register MBean error, so monitor scoket throught JMX is disable", e);
        }
        LOG.info("monitor scoket throught JMX is enable");
    }

    public void stop() {
        // isStarting is cleared before the status test, so start can run again after this call
        // even if the manager was never started.
        isStarting = false;
        if (!this.isValid()) {
            return;
        }

        if (!isStopping) {
            isStopping = true;
            // Raised before any host manager stops; readable through isThreadDone.
            this.setThreadDone(true);

            Iterator<String> iter = socketMgrMapByNode.keySet().iterator();
            while (iter.hasNext()) {
                String hostIP = iter.next();
                SocketHostManager socketHostMgr = socketMgrMapByNode.get(hostIP);
                // Managers are stopped but left in the map, so the summed counters and
                // getSocketHostManager still see them, and a later start replaces them host by
                // host.
                socketHostMgr.stop();
            }

            LOG.info("SocketServerObserverManager stop successfully!");

            // 将状态置为停止
            this.setStatus(STATUS_STOPPED);

            isStopping = false;
        }
    }

    /**
     * Transfer method.
     * <p/>
     *
     * @param request 请求内容
     * @return 传输结果
     */
    public TransferResult doTransfer(byte[] request)
            throws ClientTransferException {
        // Delegates with no node key, leaving the choice of host to selectHostByNodeKey.
        return doTransfer(request, null);
    }

    /**
     * Transfer method.
     *
     * <p/>
     * @param request 请求内容
     * @param nodeKey 节点key
     * @return 传输结果
     */
    public TransferResult doTransfer(byte[] request, String nodeKey)
            throws ClientTransferException {
        // 1：根据节点key,找到线程池
        SocketHostManager socketHostMgr = selectHostByNodeKey(nodeKey);
        // A null proxy means the chosen host had none to hand out; it is reported with code -100
        // and not retried on another host.
        ClientTransferProxy clientProxy = socketHostMgr.getClientTransfer();
        if (clientProxy == null) {
            throw new ClientTransferException(-100,
                    "Can't Get ClientTransfer from " + socketHostMgr.getHostIP()
                            + ", nodeKey=" + nodeKey);
        }

        TransferResult tr = new TransferResult();
        try {
            tr.setBytes(clientProxy.getResponse(request));
            // The result's node key is read from the client that answered, not copied from the
            // nodeKey argument.
            tr.setNodeKey(clientProxy.getClient().getNodeKeyOfIDSServer());
        } catch (IOException e) {
            LOG.error("run error while get response by clientProxy["
                    + clientProxy + "]," + " nodeKey[" + nodeKey
                    + "], so reset and retry!", e);
            // On IOException the bytes are still null here, so the retry result replaces them.
            // That result then also goes through the all-zero check below, so one request can be
            // reset and retried at most twice.
            tr = resetSocketPoolAndRetry(request, nodeKey, socketHostMgr, clientProxy, tr.getBytes());
        }

        // 内容全为0时也重连
        if (isAllZeroResponse(tr.getBytes())) {
            LOG.error("get responseBytes["
                    + StringHelper.toString(tr.getBytes())
                    + "] is all zero by clientProxy[" + clientProxy
                    + "], nodeKey[" + nodeKey + "], so reset and retry!");
            // The all-zero case takes the same reset-and-retry path as an IOException; the reply
            // from this retry is returned without being checked again.
            tr = resetSocketPoolAndRetry(request, nodeKey, socketHostMgr, clientProxy, tr.getBytes());
        }

        if (LOG.isDebugEnabled()) {
            LOG.debug("get responseBytes[" + StringHelper.toString(tr.getBytes())
                    + "] by clientProxy[" + clientProxy + "], nodeKey[" + nodeKey
                    + "]");
        }
        return tr;
    }

    /**
     * 重置当前节点的空闲连接，改选其他活动节点并重新请求
     * 
     * @param request
     * @param nodeKey
     * @param socketHostMgr
     * @param clientProxy
     * @return 重新请求的结果；节点key取自给出响应的ClientTransfer
     * @throws ClientTransferException
     */
    private TransferResult resetSocketPoolAndRetry(byte[] request, String nodeKey,
                                           SocketHostManager socketHostMgr, ClientTransferProxy clientProxy,
                                           byte[] responseBytes) throws ClientTransferException {
        // 1: 重置至正常线程池
        String previousSocket = socketHostMgr.getHostIP();
        // The failed host's idle sockets are reset first, then a host is picked by round robin
        // over alive managers, which can be the same host again if it still reports alive.
        SocketHostManager manager = resetSocketHostMgr(nodeKey, socketHostMgr,
                clientProxy);
        // 2：根据节点key,获取ClientTransfer,并重新获取返回值
        ClientTransferProxy retryProxy = manager.getClientTransfer();
        TransferResult tr = new TransferResult();
        tr.setBytes(getResponseAgain(request, nodeKey, manager,
                retryProxy, previousSocket, responseBytes));
        // Reached only when getResponseAgain returned, which it does only with a non-null
        // retryProxy, so the client lookup here has a proxy to read from.
        tr.setNodeKey(retryProxy.getClient().getNodeKeyOfIDSServer());
        return tr;
    }

    /**
     * 判断响应是否为32个0
     * 
     * @param responseBytes
     * @return
     */
    private boolean isAllZeroResponse(byte[] responseBytes) {
        // The bytes are turned into a string by StringHelper and compared with a literal of 32 '0'
        // characters; any other string form counts as a valid reply.
        String responseAsStr = StringHelper.toString(responseBytes);
        if (LOG.isDebugEnabled()) {
            LOG.debug("get responseAsStr[" + responseAsStr + "]");
        }
        if ("00000000000000000000000000000000".equals(responseAsStr)) {
            LOG.error("get responseBytes is 32's zero");
            return true;
        }
        return false;
    }

    /**
     * 
     * @param request
     * @param nodeKey
     * @param socketHostMgr
     * @param clientProxy
     * @param previousSocket
     * @return
     * @throws ClientTransferException
     */
    private byte[] getResponseAgain(byte[] request, String nodeKey,
                                    SocketHostManager socketHostMgr, ClientTransferProxy clientProxy,
                                    String previousSocket, byte[] responseBytes) throws ClientTransferException {
        // No proxy on the newly chosen host: fail with an exception that carries no code and names
        // both the previous and the new host.
        if (clientProxy == null) {
            throw new ClientTransferException(previousSocket
                    + " not online, so change to " + socketHostMgr.getHostIP()
                    + ", but cannot get ClientTransfer from it. nodeKey="
                    + nodeKey);
        }
        LOG.info(previousSocket + " not online, so change to "
                + socketHostMgr.getHostIP());

        try {
            // The responseBytes argument is overwritten with the new reply here, so the value
            // passed in is never what gets returned.
            responseBytes = clientProxy.getResponse(request);
        } catch (IOException e) {
            // 如果发生异常，需重置该ClientTransfer
            socketHostMgr.resetIdleSockets(clientProxy.getClient().getHost());

            // The retry host's idle sockets have just been reset; the failure is reported with
            // code -101 and there is no further retry.
            throw new ClientTransferException(-101,
                    "Can't Get Response from " + previousSocket + " and "
                            + socketHostMgr.getHostIP() + ", nodeKey=" + nodeKey);
        }

        if (LOG.isDebugEnabled()) {
            LOG.debug("get responseBytes[" + responseBytes + "] by clientProxy["
                    + clientProxy + "]");
        }
        return responseBytes;
    }

    /**
     * 重置当前节点的空闲连接,并重新选择活动的SocketHostManager
     * @throws ClientTransferException 
     */
    private SocketHostManager resetSocketHostMgr(String nodeKey,
                                                 SocketHostManager socketHostMgr, ClientTransferProxy clientProxy) throws ClientTransferException {
        // 重置    
        socketHostMgr.resetIdleSockets(clientProxy.getClient().getHost());
        SocketHostManager manager = null;
        // 重新选择
        try {
            // When no host is alive, selectHost's code-less exception is replaced by one with code
            // -102.
            manager = selectHost();
        } catch (ClientTransferException e) {
            throw new ClientTransferException(-102,
                    "Not any alive socket!");
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("get socketHostMgr[" + manager + "]");
        }
        return manager;
    }

    /**
     * 根据节点key选择SocketHostManager，未找到时从活动节点中选择
     * @param nodeKey
     * @return
     * @throws ClientTransferException 
     */
    public SocketHostManager selectHostByNodeKey(String nodeKey) throws ClientTransferException {
        // 1：根据节点key,找到线程池
        SocketHostManager socketHostMgr = null;
        // An empty key means any alive host will do.
        if (StringHelper.isEmpty(nodeKey)) {
            socketHostMgr = selectHost();
        } else {
            // A key matches a configured host when it equals that host or is a suffix of it; a
            // matched host's manager is returned without an isAlive check.
            SocketAddr socketAddr = findSocketAddr(nodeKey);
            if (socketAddr != null) {
                socketHostMgr = socketMgrMapByNode.get(socketAddr.getHost());
            }
            if (LOG.isDebugEnabled()) {
                LOG.debug("get socketHostMgr[" + socketHostMgr
                        + "] by nodeKey[" + nodeKey + "], socketAddr["
                        + socketAddr + "]");
            }
            // 未找到对应节点时，从活动节点中选择
            if (socketHostMgr == null) {
                // Unknown key, or no manager under the matched host: fall back to round robin,
                // which throws when no manager is alive.
                socketHostMgr = selectHost();
            }

        }

        if (LOG.isDebugEnabled()) {
            LOG.debug("get socketHostMgr[" + socketHostMgr
                    + "] by nodeKey[" + nodeKey + "]");
        }
        return socketHostMgr;
    }

    /**
     * 从集群节点中平均选择连接，此选择不是按连接池联接的<br>
     *
     * @return 连接地址
     * @throws ClientTransferException 没有任何活动节点时
     */
    private SocketHostManager selectHost() throws ClientTransferException {
        // The list of alive managers is rebuilt on every call, so a host that dies or recovers
        // leaves or rejoins the rotation at once.
        List listWorkingNode = new ArrayList(socketMgrMapByNode.size());
        // 1：将所有活动客户端节点放入列表
        Iterator<String> iter = socketMgrMapByNode.keySet().iterator();
        while (iter.hasNext()) {
            String hostIP = iter.next();
            SocketHostManager socketHostMgr = socketMgrMapByNode.get(hostIP);
            if (socketHostMgr.isAlive()) {
                listWorkingNode.add(socketHostMgr);
            }
        }

        // 2:从活动客户端中轮流选取
        int fineSize = listWorkingNode.size();
        if (fineSize == 0) // 线程池全无法连接
        {
            throw new ClientTransferException("Not any alive socket!");
        }
        int nSelect;
        synchronized (this) {
            // selectNo is read and advanced under the instance lock, so concurrent callers get
            // distinct turns. Example: selectNo 7 with 3 alive hosts picks index 1. The remainder
            // is taken before abs, so after selectNo overflows to Integer.MIN_VALUE the index is
            // |MIN_VALUE % 3| = 2, still in range.
            nSelect = Math.abs(this.selectNo % fineSize);
            this.selectNo++;
        }
        // The index points into the alive list, whose order follows the HashMap's key order, so
        // turns spread evenly only while the set of alive hosts stays the same.
        return (SocketHostManager) listWorkingNode.get(nSelect);
    }

    /**
     * Sums each manager's currentIdleSize into a long; used by start's log and by
     * isSocketAliveNow.
     */
    long currentIdleSize() {
        long nResult = 0L;
        Iterator<String> iter = socketMgrMapByNode.keySet().iterator();
        while (iter.hasNext()) {
            String hostIP = iter.next();
            SocketHostManager socketHostMgr = socketMgrMapByNode.get(hostIP);
            nResult += socketHostMgr.currentIdleSize();
        }
        return nResult;
    }

    /**
     * Same summing over currentActiveSize, giving the sockets in use across all hosts.
     */
    long currentBusySize() {
        long nResult = 0L;
        Iterator<String> iter = socketMgrMapByNode.keySet().iterator();
        while (iter.hasNext()) {
            String hostIP = iter.next();
            SocketHostManager socketHostMgr = socketMgrMapByNode.get(hostIP);
            nResult += socketHostMgr.currentActiveSize();
        }
        return nResult;
    }

    /**
     * Same summing over currentErrorSize, giving the failed sockets across all hosts.
     */
    long currentErrorSize() {
        long nResult = 0L;
        Iterator<String> iter = socketMgrMapByNode.keySet().iterator();
        while (iter.hasNext()) {
            String hostIP = iter.next();
            SocketHostManager socketHostMgr = socketMgrMapByNode.get(hostIP);
            nResult += socketHostMgr.currentErrorSize();
        }
        return nResult;
    }

    /**
     * @return
     */
    public String currentSocketsStatus() {
        // Capacity is sized at 64 chars per host. Format: the three summed counters separated by
        // ';', then each host with its own status, two spaces apart.
        StringBuffer sb = new StringBuffer(socketMgrMapByNode.size() * 64);
        sb.append("Used,Wait,Fail(All)=");
        sb.append(getUsedCount()).append(";");
        sb.append(getWaitedCount()).append(";");
        sb.append(getFailedCount()).append(": ");

        Iterator<String> iter = socketMgrMapByNode.keySet().iterator();
        while (iter.hasNext()) {
            String hostIP = iter.next();
            SocketHostManager socketHostMgr = socketMgrMapByNode.get(hostIP);
            sb.append(socketHostMgr.getHostIP()).append(":").append(
                    socketHostMgr.currentSocketsStatus());
            sb.append("  ");
        }

        return sb.toString();
    }

    /**
     * @return
     */
    public boolean isSocketAliveNow() {
        // True when any host has an idle or in-use socket; sockets in error do not count, and with
        // an empty map the result is false.
        return currentIdleSize() > 0 || currentBusySize() > 0;
    }

    /**
     * @param proxy
     */
    public void failOnResponse(ClientTransferProxy proxy) {
        // The proxy's client host must be a key in the map, or getSocketHostManager returns null
        // and the next call throws NullPointerException; the same holds for the three callbacks
        // below.
        IClientTransfer client = proxy.getClient();
        SocketHostManager socketHostMgr = this.getSocketHostManager(client.getHost());
        socketHostMgr.failOnResponse(proxy);
    }

    /**
     * @param proxy
     */
    public void successOnResponse(ClientTransferProxy proxy) {
        // Forwards a successful reply to the manager of the proxy's host, which keeps that host's
        // counters.
        IClientTransfer client = proxy.getClient();
        SocketHostManager socketHostMgr = this.getSocketHostManager(client.getHost());
        socketHostMgr.successOnResponse(proxy);

    }

    /**
     * @param proxy
     */
    public void failOnInitialized(ClientTransferProxy proxy) {
        // Forwards a failed setup of the proxy to the manager of its host.
        IClientTransfer client = proxy.getClient();
        SocketHostManager socketHostMgr = this.getSocketHostManager(client.getHost());
        socketHostMgr.failOnInitialized(proxy);
    }

    /**
     * @param proxy
     */
    public void successOnInitialized(ClientTransferProxy proxy) {
        // Forwards a successful setup of the proxy to the manager of its host.
        IClientTransfer client = proxy.getClient();
        SocketHostManager socketHostMgr = this.getSocketHostManager(client.getHost());
        socketHostMgr.successOnInitialized(proxy);

    }

    /**
     * @return
     */
    protected boolean isValid() {
        // Only STATUS_STARTED counts as started; any other value, including one set through
        // setStatus, counts as stopped.
        return status == STATUS_STARTED;
    }

    /**
     * @return the maxClients
     */
    public int getMaxClients() {
        return maxClients;
    }

    /**
     * @return the name
     */
    public static String getName() {
        return name;
    }

    /**
     * @return the isThreadDone
     */
    public boolean isThreadDone() {
        return isThreadDone;
    }

    /**
     * @param isThreadDone the isThreadDone to set
     */
    public void setThreadDone(boolean isThreadDone) {
        this.isThreadDone = isThreadDone;
    }

    /**
     * @return the status
     */
    public int getStatus() {
        return status;
    }

    /**
     * @param status the status to set
     */
    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * @return the agent
     */
    public AgentBase getAgent() {
        return agent;
    }

    @Override
    public String[] getActiveHosts() {
        return new String[0];

    }

    public SocketHostManager getSocketHostManager(String hostIP) {
        // Lookup is by the exact host string used as the key in start; any other host yields null.
        return socketMgrMapByNode.get(hostIP);
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Includes the whole map, so each SocketHostManager's own toString ends up in the text.
        StringBuffer builder = new StringBuffer();
        builder.append("ClientTransferManager [agent=");
        builder.append(agent);
        builder.append(", status=");
        builder.append(status);
        builder.append(", socketMgrMapByNode=");
        builder.append(socketMgrMapByNode);
        builder.append("]");
        return builder.toString();
    }

    /**
     * @return
     */
    @Override
    public int getIdleSize() {
        // Int sums over the per-host MXBean getters, unlike the long-based current* methods used
        // internally.
        int nResult = 0;
        Iterator<String> iter = socketMgrMapByNode.keySet().iterator();
        while (iter.hasNext()) {
            String hostIP = iter.next();
            SocketHostManager socketHostMgr = socketMgrMapByNode.get(hostIP);
            nResult += socketHostMgr.getIdleSize();
        }
        return nResult;
    }

    /**
     * @return
     */
    @Override
    public int getActiveSize() {
        // Sums each host's active size for the MXBean.
        int nResult = 0;
        Iterator<String> iter = socketMgrMapByNode.keySet().iterator();
        while (iter.hasNext()) {
            String hostIP = iter.next();
            SocketHostManager socketHostMgr = socketMgrMapByNode.get(hostIP);
            nResult += socketHostMgr.getActiveSize();
        }
        return nResult;
    }

    /**
     * @return
     */
    @Override
    public int getErrorSize() {
        // Sums each host's error size for the MXBean.
        int nResult = 0;
        Iterator<String> iter = socketMgrMapByNode.keySet().iterator();
        while (iter.hasNext()) {
            String hostIP = iter.next();
            SocketHostManager socketHostMgr = socketMgrMapByNode.get(hostIP);
            nResult += socketHostMgr.getErrorSize();
        }
        return nResult;
    }

    /**
     * @return
     */
    @Override
    public int getClientSize() {
        // Sums each host's client count for the MXBean.
        int nResult = 0;
        Iterator<String> iter = socketMgrMapByNode.keySet().iterator();
        while (iter.hasNext()) {
            String hostIP = iter.next();
            SocketHostManager socketHostMgr = socketMgrMapByNode.get(hostIP);
            nResult += socketHostMgr.getClientSize();
        }
        return nResult;
    }

    /**
     * @return
     */
    @Override
    public int getUsedCount() {
        // Sums each host's used count; also the first figure in currentSocketsStatus.
        int nResult = 0;
        Iterator<String> iter = socketMgrMapByNode.keySet().iterator();
        while (iter.hasNext()) {
            String hostIP = iter.next();
            SocketHostManager socketHostMgr = socketMgrMapByNode.get(hostIP);
            nResult += socketHostMgr.getUsedCount();
        }
        return nResult;
    }

    /**
     * @return
     */
    @Override
    public int getFailedCount() {
        // Sums each host's failed count; also the third figure in currentSocketsStatus.
        int nResult = 0;
        Iterator<String> iter = socketMgrMapByNode.keySet().iterator();
        while (iter.hasNext()) {
            String hostIP = iter.next();
            SocketHostManager socketHostMgr = socketMgrMapByNode.get(hostIP);
            nResult += socketHostMgr.getFailedCount();
        }
        return nResult;
    }

    @Override
    public String[] getProxies() {
        return new String[0];
    }

    /**
     * @return
     */
    @Override
    public int getWaitedCount() {
        // Sums each host's waited count; also the second figure in currentSocketsStatus.
        int nResult = 0;
        Iterator<String> iter = socketMgrMapByNode.keySet().iterator();
        while (iter.hasNext()) {
            String hostIP = iter.next();
            SocketHostManager socketHostMgr = socketMgrMapByNode.get(hostIP);
            nResult += socketHostMgr.getWaitedCount();
        }
        return nResult;
    }

    /**
     * @return the waitTime
     */
    @Override
    public int getWaitTime() {
        return this.waitTimeMs;
    }

    /**
     * @param waitTime the waitTime to set
     */
    @Override
    public void setWaitTime(int waitTime) {
        this.waitTimeMs = waitTime;
    }

    /**
     * @return the maxRetry
     */
    @Override
    public int getMaxRetry() {
        return this.maxRetry;
    }

    /**
     * @param maxRetry the maxRetry to set
     */
    @Override
    public void setMaxRetry(int maxRetry) {
        // The new value is stored before the loop, so a manager that reads it back from this
        // instance while rebuilding its waited-count array sees the new value.
        this.maxRetry = maxRetry;

        // 对各个线程池调用reInitWaitedCountArray();
        Iterator<String> iter = socketMgrMapByNode.keySet().iterator();
        while (iter.hasNext()) {
            String hostIP = iter.next();
            SocketHostManager socketHostMgr = socketMgrMapByNode.get(hostIP);
            socketHostMgr.reInitWaitedCountArray(this);
        }
    }

    @Override
    public String getCurrActivities() {
        // Exposes the same text as currentSocketsStatus through the MXBean.
        return currentSocketsStatus();
    }

    /**
     * 为代理的所有主机各创建maxClients个客户端连接
     * 
     * @return
     */
    public IClientTransfer[] createAllClientTransfers() {
        // Sized maxClients times host count, with host j's clients in slots maxClients*j through
        // maxClients*j+maxClients-1. Example: 25 clients and 2 hosts give 50 slots, and host 1's
        // third client sits at 25*1+2 = 27. Values are read from the agent each time, not from the
        // maxClients field.
        IClientTransfer[] clients = new IClientTransfer[agent.getMaxClients()
                * agent.getHostIPs().length];
        for (int j = 0; j < agent.getHostIPs().length; j++) {
            for (int i = 0; i < agent.getMaxClients(); i++) {
                // Every host is given the agent's single port.
                clients[agent.getMaxClients() * j + i] = createNewClientTransfer(
                        agent.getHostIPs()[j], agent.getPort(),
                        agent.getAgentName(), agent.getServerInfo(),
                        agent.getProperties());
            }
        }
        return clients;
    }

    /**
     * @param nodeKeyOrHostIP
     * @return 找不到对应节点时返回null
     */
    public IClientTransfer[] createClientTransfers(String nodeKeyOrHostIP) {
        // Returns null when no configured host matches, before any array is built.
        SocketAddr socketAddr = findSocketAddr(nodeKeyOrHostIP);
        if (socketAddr == null) {
            return null;
        }
        // The array has the agent's current maxClients slots, all for the matched host.
        IClientTransfer[] clients = new IClientTransfer[agent.getMaxClients()];
        for (int i = 0; i < agent.getMaxClients(); i++) {
            clients[i] = createNewClientTransfer(socketAddr.getHost(),
                    socketAddr.getPort(), agent.getAgentName(),
                    agent.getServerInfo(), agent.getProperties());
        }
        return clients;
    }

    /**
     * 获取 Socket地址描述
     * @param nodeKeyOrHostIP
     * @return
     */
    public SocketAddr findSocketAddr(String nodeKeyOrHostIP) {
        SocketAddr addr = null;
        // Empty input matches nothing and returns null.
        if (StringHelper.isEmpty(nodeKeyOrHostIP)) {
            return addr;
        }
        // Hosts are tried in the agent's order and the first match wins. Example: with hosts
        // node12 and node2 in that order, the key 2 is a suffix of both and yields node12.
        for (int i = 0; i < agent.getHostIPs().length; i++) {
            // 主机地址与传入值相同或以其结尾时才匹配
            if (!agent.getHostIPs()[i].equals(nodeKeyOrHostIP)
                    && !agent.getHostIPs()[i].endsWith(nodeKeyOrHostIP)) {
                continue;
            }

            if (LOG.isDebugEnabled()) {
                LOG.debug("create new socket address by hostIp["
                        + agent.getHostIPs()[i] + "], port["
                        + agent.getPort() + "]");
            }

            // The returned address always carries the agent's port, whichever host matched.
            return new SocketAddr(agent.getHostIPs()[i], agent.getPort());
        }

        return addr;
    }

    /**
     * 
     * @param host
     * @param port
     * @param agentName
     * @param serverInfo
     * @param props
     * @return
     */
    protected IClientTransfer createNewClientTransfer(String host, int port,
                                                      String agentName, String serverInfo, Properties props) {
        // The agent's isHTTPSocket flag picks the transport: HTTPClientTransfer when true,
        // ClientTransferV2 otherwise, both built from the same arguments.
        return agent.isHTTPSocket() ? (IClientTransfer) (new HTTPClientTransfer(
                host, port, agentName, serverInfo, props))
                : (IClientTransfer) (new ClientTransferV2(host, port,
                agentName, serverInfo, props));
    }


}
