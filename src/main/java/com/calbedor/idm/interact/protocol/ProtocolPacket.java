/*
 * Abstract base for protocol packets that keeps the header fields and the body in two forms: the
 * raw bytes (bodyDatas) and the decoded strings (bodyStrs). The subclass constructors fill both
 * together, and only when the body length is positive. Readers fetch body strings by index through
 * getData, which checks bounds against bodyStrs and returns null instead of throwing. Each
 * subclass supplies its own packet type and its own serialization in toBytes.
 */
package com.calbedor.idm.interact.protocol;

import com.calbedor.idm.util.StringHelper;

import org.apache.log4j.Logger;

public abstract class ProtocolPacket {
    private static final Logger logger = Logger.getLogger(ProtocolPacket.class);

    protected byte processCmd;

    protected byte reversed1;
    protected byte reversed2;
    protected short packetId;
    protected byte encryptAlgo;
    /**
     * body的长度
     */
    protected short bodyLength;

    /**
     * 本次协议的二进制包体.
     */
    protected byte[] bodyDatas;

    /**
     * 本次协议解析包体为字符串.
     */
    protected String[] bodyStrs;
    
    /** 主版本号，0表示使用默认主版本号 */
    private byte majorVersion = 0x0;
    
    protected ProtocolPacket() {
    }

    /**
     * The compiler picks this overload for byte arguments; unlike getData(int), it logs at warn
     * level even when bodyStrs is null, and the catch block is a second guard behind the explicit
     * index check.
     */
    public String getData(byte index) {
        String strReturn = null;
        if (bodyStrs == null
                || (index < 0 || index >= this.getDataCountAsInt())) {
            logger.warn("get bodyStrs[" + this.bodyStrs + "], index[" + index
                    + "], getDataCount[" + this.getDataCount()
                    + "], bodyLength[" + this.bodyLength + "], return null!");
        } else {
            try {
                strReturn = bodyStrs[index];
            } catch (ArrayIndexOutOfBoundsException e) {
                logger.error("run error while get data by bodyStrs["
                        + this.bodyStrs + "], index[" + index
                        + "], return null directly!", e);
            }
        }
        return strReturn;
    }

    /**
     * The result of getData(int) may be null, and it is passed to StringHelper.adjustLength
     * unchanged.
     */
    public String getDataAndAdjustLength(int index, int maxLength) {
        String strReturn = getData(index);
        return StringHelper.adjustLength(strReturn, maxLength);
    }

    public String getData(int index) {
        String strReturn = null;
        if (bodyStrs == null) {
            if (logger.isDebugEnabled())
                logger.debug("get bodyStrs[" + bodyStrs + "] is null!");
        } else {
            if (index < 0 || index >= this.getDataCountAsInt())
                logger.warn("get index[" + index + "] and DataCount["
                        + this.getDataCountAsInt() + "], bodyLength["
                        + this.bodyLength + "], return null!");
            else
                strReturn = this.bodyStrs[index];
        }

        return strReturn;
    }

    public int getDataCountAsInt() {
        int len = 0;
        if (this.bodyStrs != null)
            len = this.bodyStrs.length;
        else {
            if (logger.isDebugEnabled()) {
                logger.debug("get bodyStrs[" + bodyStrs + "] is null"
                        + " with bodyDatas[" + bodyDatas + "],"
                        + " so return dataCount as 0");
            }
        }

        return len;
    }

    /**
     * The length is narrowed to a byte, so 300 body strings give (byte) 300 = 44; the range checks
     * in both getData overloads use getDataCountAsInt instead.
     */
    public byte getDataCount() {
        byte len = 0;
        if (this.bodyStrs != null)
            len = (byte) this.bodyStrs.length;
        else {
            if (logger.isDebugEnabled()) {
                logger.debug("get bodyStrs[" + bodyStrs + "] is null"
                        + " with bodyDatas[" + bodyDatas + "],"
                        + " so return dataCount as 0");
            }
        }
        return len;
    }

    public String[] getAllData() {
        return this.bodyStrs;
    }

    public short getPacketId() {
        return this.packetId;
    }

    /**
     * Needs a non-null, non-empty bodyStrs; with an empty body both subclass constructors leave
     * bodyStrs null, so this call then throws.
     */
    public String getSenderId() {
        return this.bodyStrs[0];
    }

    public short getBodyLength() {
        return this.bodyLength;
    }

    public abstract byte getPacketType();

    /**
     * Zero marks the version as unset: a packet never given a version reports 2
     * (PROTOCOL_MAJ_VER), while setMajorVersion((byte) 1) makes it report 1.
     */
    public byte getMajorVersion() {
    	if( majorVersion == 0 ){
    		return ProtocolConst.PROTOCOL_MAJ_VER;
    	}
    	return majorVersion;
    }
    
    public void setMajorVersion(byte majorVersion) {
        this.majorVersion = majorVersion;
    }
    public byte getMinorVersion() {
        return ProtocolConst.PROTOCOL_MIN_VER;
    }
    
    public short getLength() {
        return 0;
    }

	public abstract byte[] toBytes();
}
