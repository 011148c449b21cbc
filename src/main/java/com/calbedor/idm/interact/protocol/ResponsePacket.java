/*
 * Builds a response packet that carries a return code (errCode) and the command it answers
 * (processCmd). The body is given either as strings to encode or as bytes to decode through
 * PacketUtil. As in the request, the body fields are set only for a positive body length. toBytes
 * writes errCode and processCmd into the header ahead of the body.
 */
package com.calbedor.idm.interact.protocol;

import com.calbedor.idm.util.StringHelper;

import org.apache.log4j.Logger;

/**
 * <pre>
 * <b>Description: </b>
 * 服务器返回满足协议请求包体的造型类.
 * </pre>
 */
public class ResponsePacket extends ProtocolPacket {
    private static final Logger logger = Logger
            .getLogger(ResponsePacket.class);

    /**
     * 本次请求成功返回码判断.
     */
    private byte errCode;

    /**
     * 获取本次操作的错误编码
     * 
     * @return 错误编码
     */
    public byte getErrCode() {
        return this.errCode;
    }

    public ResponsePacket(byte errCode, String[] bodyStrs) {
    	// Encodes with major version 1 but, unlike the byte-array constructor that takes majVer,
    	// does not record it, so getMajorVersion still reports the default 2.
    	buildResponsePacket(errCode, bodyStrs, (byte) 1, null);
    }

    public ResponsePacket(byte errCode, String[] bodyStrs, byte majVer, String idmServerCharset) {
    	buildResponsePacket(errCode, bodyStrs, majVer,idmServerCharset);
    }
    
    private void buildResponsePacket(byte errCode, String[] bodyStrs, byte majVer, String idmServerCharset) {
        this.errCode = errCode;
        this.bodyLength = PacketUtil.caculateBodyLength(bodyStrs, majVer,idmServerCharset);
        if (bodyLength > 0) {
            this.bodyStrs = bodyStrs;
            this.bodyDatas = PacketUtil.stringArray2PacketBodyBytes(
                    bodyStrs, bodyLength, majVer, idmServerCharset);
        }
    }
    /**
     * 以字节数组形式的包体构建返回包
     * 
     * @param errCode
     *            返回码
     * @param bodyDatas
     *            包体字节数组
     * @param processCmd
     *            处理的命令
     */
    public ResponsePacket(byte errCode, byte[] bodyDatas, byte processCmd) {
        this.errCode = errCode;
        // A null array is treated as an empty body, leaving bodyLength 0 and both body fields null
        // instead of throwing.
        this.bodyLength = bodyDatas == null ? 0 : (short) bodyDatas.length;
        if (bodyLength > 0) {
            this.bodyDatas = bodyDatas;
            // Uses the single-argument decoder and records no version, so this packet reports the
            // default major version.
            this.bodyStrs = PacketUtil.packetBodyBytes2StringArray(bodyDatas);
        }
        setProcessCommand(processCmd);
    }
    
    public ResponsePacket(byte errCode, byte[] bodyDatas, byte processCmd, byte majVer) {
        this.errCode = errCode;
        this.bodyLength = bodyDatas == null ? 0 : (short) bodyDatas.length;
        if (bodyLength > 0) {
            this.bodyDatas = bodyDatas;
            this.bodyStrs = PacketUtil.packetBodyBytes2StringArray(bodyDatas, majVer, null);
            // Recorded only for a non-empty body; an empty one keeps the default major version.
            setMajorVersion(majVer);
        }
        if (logger.isDebugEnabled()) {
            logger.debug("new ResponsePacket by errCode[" + this.errCode + "], bodyLength["
                    + this.bodyLength + "], bodyDatas[" + this.bodyDatas + "], bodyStrs["
                    + this.bodyStrs + "]");
        }
        setProcessCommand(processCmd);
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer(64);
        sb.append(super.toString());
        // super.toString gives Object's class-and-hash form, since ProtocolPacket does not
        // override it.
        sb.append(" cmd").append('=').append(this.processCmd);
        sb.append(';').append("rsCode").append('=').append(this.errCode);
        sb.append(';').append("bodyLen").append('=').append(this.bodyLength);
        sb.append(". body").append(":  ");
        sb.append(StringHelper.toString(this.bodyStrs, true, "; "));
        return sb.toString();
    }

    @Override
    public byte getPacketType() {
        return ProtocolConst.TYPE_RESPONSE;
    }

    public void setErrCode(byte errCode) {
        this.errCode = errCode;
    }

    @Override
	public byte[] toBytes() {
		byte[] head = PacketUtil.responseHead2Bytes(this.bodyLength,
				this.packetId, this.errCode, this.processCmd);
		// Same layout as a request: 16 header bytes, then bodyLength body bytes copied from
		// bodyDatas when present.
		byte[] pack = new byte[this.bodyLength + ProtocolConst.PROTOCOL_HEAD_LENGTH];
		System.arraycopy(head, 0, pack, 0, ProtocolConst.PROTOCOL_HEAD_LENGTH);
		if (this.bodyDatas != null){
			System.arraycopy(this.bodyDatas, 0, pack, ProtocolConst.PROTOCOL_HEAD_LENGTH, this.bodyLength);
		}
		return pack;
	}
    
	public void setProcessCommand(byte processCmd) {
		this.processCmd = processCmd;
	}

    
    public byte getProcessCommand() {
        return this.processCmd;
    }
}
