/*
 * Builds a request packet in one of two ways: from body strings, which PacketUtil encodes into
 * bytes, or from received body bytes, which PacketUtil splits into strings. It also keeps the
 * command byte that toBytes writes into the header. Both paths compute bodyLength first and set
 * the body fields only when it is positive, so an empty body leaves bodyDatas and bodyStrs null.
 * The remote address and port are only stored for tracing and take no part in serialization.
 */
package com.calbedor.idm.interact.protocol;

import com.calbedor.idm.exception.IdMException;

public class RequestPacket extends ProtocolPacket {

	// *************************************************************
	// 远程地址与端口用于问题跟踪
	/** 远程请求方的地址 */
	private String remoteAddr;
	/** 远程请求方的端口 */
	private int remotePort;

	// *************************************************************
	/** 命令代码cmd (服务功能代码) */
	private byte cmd;

	// *************************************************************
	/**
	 * 以字符串数组形式的包体构建请求包
	 * 
	 * @param command
	 *            本次请求的具体命令代码(服务功能代码)
	 * @param dataList
	 *            本次请求的包体数据
	 */
	public RequestPacket(byte command, String[] dataList) throws IdMException {
		if (dataList == null) {
			throw new IdMException("参数为null!");
		}
		buildRequesetPacket(command, dataList, null);
	}

	/**
	 * The string path always measures and encodes with the default major version and never calls
	 * setMajorVersion, so getMajorVersion keeps reporting that default.
	 */
	private void buildRequesetPacket(byte command, String[] dataList,
			String idmServerCharset) {
		cmd = command;
		bodyLength = PacketUtil.caculateBodyLength(dataList,
				ProtocolConst.PROTOCOL_MAJ_VER, idmServerCharset);
		if (bodyLength > 0) {
			this.bodyStrs = dataList;
			this.bodyDatas = PacketUtil.stringArray2PacketBodyBytes(dataList,
					bodyLength, ProtocolConst.PROTOCOL_MAJ_VER, idmServerCharset);
		}
	}

	public RequestPacket(byte command, String[] dataList, String idmServerCharset) throws IdMException {
		if (dataList == null) {
			throw new IdMException("参数为null!");
		}
		buildRequesetPacket(command, dataList, idmServerCharset);
	}

	/**
	 * @param command
	 *            本次转发的协议的命令字
	 * @param bytes
	 *            远程请求过来的数据包字节数组
	 */
	public RequestPacket(byte command, byte[] bytes) {
		if (bytes == null) {
			throw new IllegalArgumentException("bytes of body is null!");
		}
		// Decodes with major version 1; when the body is non-empty that version is also recorded,
		// so getMajorVersion then returns 1 rather than 2.
		buildRequestPacket(command, bytes, (byte) 1, null);
	}

	public RequestPacket(byte command, byte[] bytes, byte majVer, String idmServerCharset) {
		if (bytes == null) {
			throw new IllegalArgumentException("bytes of body is null!");
		}
		buildRequestPacket(command, bytes, majVer, idmServerCharset);
	}
    
	private void buildRequestPacket(byte command, byte[] bytes, byte majVer, String idmServerCharset) {
		cmd = command;
		// The version is recorded only inside the positive-length branch, so an empty body keeps
		// the default major version even when majVer says otherwise.
		bodyLength = (short) bytes.length;
		if (bodyLength > 0) {
			this.bodyDatas = bytes;
			this.bodyStrs = PacketUtil.packetBodyBytes2StringArray(
					bytes, majVer, idmServerCharset);
			setMajorVersion(majVer);
		}
	}

	// *********************************************************************
/**
     * 获取命令代码
     * 
     * @return 本次客户端Request请求传递过来的命令代码
     */
    public byte getCommand() {
        return this.cmd;
    }

    public void setCommand(byte command) {
        this.cmd = command;
    }

    
    @Override
	public byte[] toBytes() {
		byte[] head = PacketUtil.requestHead2Bytes(this.bodyLength,
				this.packetId, this.cmd);
		// The packet is the 16-byte header followed by the body: a 30-byte body gives a 46-byte
		// array with the body at offsets 16 to 45, and with no body only the header is copied.
		byte[] pack = new byte[this.bodyLength + ProtocolConst.PROTOCOL_HEAD_LENGTH];
		System.arraycopy(head, 0, pack, 0, ProtocolConst.PROTOCOL_HEAD_LENGTH);
		if (this.bodyDatas != null)
			System.arraycopy(this.bodyDatas, 0, pack,
					ProtocolConst.PROTOCOL_HEAD_LENGTH, this.bodyLength);
		return pack;
	}

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer(64);
        sb.append('<');
        sb.append("bodyLen").append('=').append(this.bodyLength);
        sb.append(';').append("cmd").append('=').append(this.cmd);
        sb.append(';').append(super.toString());
        sb.append('>');
        return sb.toString();
    }

    @Override
    public byte getPacketType() {
        return ProtocolConst.TYPE_REQUEST;
    }

	public String getRemoteAddr() {
		return remoteAddr;
	}

	public void setRemoteAddr(String remoteAddr) {
		this.remoteAddr = remoteAddr;
	}

	public int getRemotePort() {
		return remotePort;
	}

	public void setRemotePort(int remotePort) {
		this.remotePort = remotePort;
	}
}
