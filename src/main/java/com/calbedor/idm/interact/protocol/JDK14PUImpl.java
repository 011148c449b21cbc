/*
 * Performs the same header and body conversions as JDK13PUImpl through java.nio.ByteBuffer, whose
 * default big-endian order puts the high byte of each short first. Headers are filled field by
 * field into a buffer of PROTOCOL_HEAD_LENGTH bytes. Bodies are the strings, each followed by
 * "\n\r", in the charset from PacketUtil.getCharsetName. parseFromBytes reads header fields by
 * absolute index before building a RequestPacket or ResponsePacket. PacketUtil uses this class
 * when its static block finds JDK 1.4 or higher.
 */
package com.calbedor.idm.interact.protocol;

import com.calbedor.idm.util.StringHelper;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

import org.apache.log4j.Logger;

/**
 * Description: JDK14实现.<br>
 *
 *     提供转化 模块分离的解析打包类
 *
 */
class JDK14PUImpl extends AbstractPU {
    private static final Logger LOG = Logger.getLogger(JDK14PUImpl.class);
    /**
     * @see com.calbedor.idm.interact.protocol.PacketUtil#requestHead2Bytes(short, short, byte)
     * 16个字节的header
     * byte0-3: Magic检查码 "IPPI"
     * byte4: 主版本号2 byte5：次版本号0
     * byte6-7: 包体长度Short
     * byte8：数据包类型
     * byte9-10：序列号
     * byte11: 请求代码
     * byte12：加密种类
     * byte13-14：保留
     * byte15：处理码。指明操作做出的处理。
     */
    @Override
    byte[] convertPacketHead2Bytes(short bodyLen, byte type, short packetID,
        byte cmdOrErrcode, byte encryptAlgo, byte reversed1, byte reversed2,
        byte processCmd) {
        // Each relative put advances the position, so the order of the calls below fixes the byte
        // offsets noted beside them; reordering them moves fields.
        ByteBuffer buffer = ByteBuffer.allocate(ProtocolConst.PROTOCOL_HEAD_LENGTH);
        // 0-3
        buffer.put(ProtocolConst.PROTOCOL_ID);
        // 4-5
        buffer.put((byte) 0x02);
        buffer.put((byte) 0x00);
        // 6-7
        buffer.putShort(bodyLen);

        // 8
        buffer.put(type);

        // 9-10
        buffer.putShort(packetID);

        // 11
        buffer.put(cmdOrErrcode);

        // 12
        buffer.put(encryptAlgo);

        // 13
        buffer.put(reversed1);

        // 14
        buffer.put(reversed2);

        // 15
        buffer.put(processCmd);

        if(LOG.isDebugEnabled()) {
        LOG.debug(buffer + ", hasArray()=" +  buffer.hasArray());
        }
        // allocate returns a heap buffer, so array() gives its whole backing array whatever the
        // current position.
        return buffer.array();
    }

    @Override
    short parseBodyLength(byte[] data) {
        if ((data == null) || (data.length < ProtocolConst.PROTOCOL_HEAD_LENGTH))
            throw new IllegalArgumentException(
                "the bytes is null, or its length < 16");

        ByteBuffer buffer = ByteBuffer.wrap(data);
        // The absolute getShort reads two bytes at the index, high first, as a signed value. A
        // first byte of 0x80 or more yields a negative length.
        return buffer.getShort(ProtocolConst.POS_BODYLENGTH);
    }

    @Override
    byte[] short2Bytes(short value) {
        ByteBuffer buffer = ByteBuffer.allocate(2);
        buffer.putShort(value);
        // Big-endian, e.g. 500 gives {0x01, 0xF4}.
        return buffer.array();
    }

    @Override
    byte[] stringArray2PacketBodyBytes(String[] body, short bodyLen,
            byte majorVersion, String idmServerCharset) {

        String charsetName = PacketUtil.getCharsetName(majorVersion, idmServerCharset);
        if(LOG.isDebugEnabled()) {
            LOG.debug("get charsetName["+charsetName+"] by majorVersion["+majorVersion+"]");
        }

        // Capacity is fixed at bodyLen: a longer body throws BufferOverflowException, and unused
        // bytes stay zero. A negative bodyLen makes allocate throw; PacketUtil's wrapper passes
        // only positive values.
        ByteBuffer buffer = ByteBuffer.allocate(bodyLen);

        byte[] temp;
        for (int i = 0; i < body.length; i++) {
            try {
                if(body[i] ==null) {
                    // Nulls are replaced in the caller's array too, so the body agrees with
                    // caculateBodyLength, which counts them as empty.
                    body[i] ="";
                }
                temp = body[i].getBytes(charsetName);

                buffer.put(temp);
                buffer.put("\n\r".getBytes(charsetName));
            } catch (UnsupportedEncodingException e) {
                LOG.error("UnsupportedEncoding["+charsetName+"] by majorVersion["+majorVersion+"]");
                // Here an unknown charset surfaces as IllegalArgumentException, whereas
                // JDK13PUImpl throws RuntimeException.
                throw new IllegalArgumentException("UnsupportedEncoding[" + charsetName + "]", e);
            }
        }

        return buffer.array();
    }
     @Override
    byte[] stringArray2PacketBodyBytes(String[] body, short bodyLen) {
        // Major version 1 with no server charset resolves to GBK in getCharsetName.
        return stringArray2PacketBodyBytes(body, bodyLen, (byte) 1, null);
    }

    /**
     * byte 数据包解析出 包的实例.
     * @param data 整个数据包
     * @return ProtocolPacket
     */
    @Override
    ProtocolPacket parseFromBytes(byte[] data) {
        ProtocolPacket packet = null;

        if (LOG.isDebugEnabled()) {
            LOG.debug("packetData=" + StringHelper.toString(data));
        }

        if (data == null) {
            LOG.warn("data=null! skip and return null!");
            return packet;
        }

        if (data.length < ProtocolConst.PROTOCOL_HEAD_LENGTH) {
            LOG.error("protocol datas < 16", new Exception());
            throw new RuntimeException("protocol datas < 16");
        }

        ByteBuffer buffer = ByteBuffer.wrap(data);

        // Absolute gets leave the buffer position unchanged, so the fields can be read in any
        // order.
        byte type = buffer.get(ProtocolConst.POS_PACKETTYPE);
        short bodyLen = buffer.getShort(ProtocolConst.POS_BODYLENGTH);

        // 从data[4]获取major version
        byte majorVersion = buffer.get(ProtocolConst.POS_MAJVER);

        if (LOG.isDebugEnabled()) {
            LOG.debug("packetType=" + type + ", bodyLen=" + bodyLen +
                ", majorVersion[" + majorVersion + "]");
        }

        // Rejects negative lengths and bodies that would run past the end of the array; bytes
        // after the body are ignored.
        if (bodyLen < 0 || bodyLen > data.length - ProtocolConst.PROTOCOL_HEAD_LENGTH) {
            LOG.error("invalid bodyLen=" + bodyLen + ", protocol datas length=" + data.length);
            throw new RuntimeException("invalid bodyLen=" + bodyLen);
        }

        byte[] bodyDatas = new byte[bodyLen];
        System.arraycopy(data, ProtocolConst.PROTOCOL_HEAD_LENGTH, bodyDatas, 0, bodyDatas.length);
        // Exceptions while building the packet are caught and logged, and the method then returns
        // null instead of throwing.
        try {
        if (type == ProtocolConst.TYPE_REQUEST) {
            byte cmd = buffer.get(ProtocolConst.POS_CMD);

            if (LOG.isDebugEnabled()) {
                LOG.debug("new RequestPacket by bodyDatas[" + bodyDatas +
                    "], processCmd[" + cmd + "], packetType=" + type +
                    ", bodyLen=" + bodyLen + ", majorVersion[" + majorVersion +
                    "]");
            }

            return new RequestPacket(cmd, bodyDatas, majorVersion, null);
        } else if (type == ProtocolConst.TYPE_RESPONSE) {
            byte errcode = buffer.get(ProtocolConst.POS_ERRCODE);
            byte processCmd = buffer.get(ProtocolConst.POS_RSCMD);

            if (LOG.isDebugEnabled()) {
                LOG.debug("new ResponsePacket by errcode[" + errcode +
                    "], bodyDatas[" + bodyDatas +
                    "], processCmd[" + processCmd +
                    "], packetType=" + type + ", bodyLen=" + bodyLen +
                    ", majorVersion[" + majorVersion + "]");
            }

            return new ResponsePacket(errcode, bodyDatas, processCmd, majorVersion);
        } else {
            // An unknown packet type is only logged; control falls through to the warning below
            // and null is returned.
            LOG.error("invalid packet type! type=" + type +
                "bodyDatas[" + bodyDatas + "], packetType=" + type +
                ", bodyLen=" + bodyLen + ", majorVersion[" + majorVersion +
                "]");
        }

        } catch (Exception e) {
            LOG.error("fail on try to create packet!bytes=" + StringHelper.toString(data), e);
        }

        LOG.warn("get ProtocolPacket is null by packetType=" + type + ", bodyLen=" + bodyLen +
                ", majorVersion[" + majorVersion + "]");
        // Reached only when no packet was built, so packet is still null here.
        return packet;
    }


}
