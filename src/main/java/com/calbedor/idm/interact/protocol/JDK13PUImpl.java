/*
 * Converts protocol packets to and from bytes with plain array and shift arithmetic. A header
 * becomes a fixed block with multi-byte fields high byte first. A body becomes each string
 * followed by "\n\r" in the charset from PacketUtil.getCharsetName. Incoming arrays are split into
 * header and body and turned into a RequestPacket or ResponsePacket. PacketUtil delegates to this
 * class when its static block selects it.
 */
package com.calbedor.idm.interact.protocol;

import com.calbedor.idm.util.StringHelper;

import java.io.UnsupportedEncodingException;

import org.apache.log4j.Logger;

/**
 * Description: JDK13实现.<br>
 *
 *     提供转化 模块分离的解析打包类
 *
 */
class JDK13PUImpl extends AbstractPU {
    private static final Logger LOG = Logger.getLogger(JDK13PUImpl.class);
    /**
     * @see com.calbedor.idm.interact.protocol.PacketUtil#requestHead2Bytes(short, short, byte)
     * 16个字节的header
     * byte0-3: Magic检查码 "IPPI"
     * byte4: 主版本号2
     * byte5：次版本号0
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
        // Shorts are written high byte first; % 256 still gives the right low byte for negative
        // values, since the byte cast works modulo 256. For example, bodyLen 500 gives 0x01, 0xF4.
        byte[] headBytes = new byte[] { // 消息头:
            0x49, // IPPI的Magic 4byte
                0x50, 0x50,
                0x49,
                0x02, // 主版本号2
                0x00, // 次版本号0
                (byte) (bodyLen >> 8), // 包体长度 2byte
                (byte) (bodyLen % 256), type, // 数据包类型
                (byte) (packetID >> 8), // 序列号 2byte
                (byte) (packetID % 256), cmdOrErrcode, // 请求代码
                encryptAlgo, // 加密种类
                reversed1, reversed2, processCmd // 处理码。指明操作做出的处理。
        };
        return headBytes;
    }

    @Override
    short parseBodyLength(byte[] data) {
        if ((data == null) || (data.length < ProtocolConst.PROTOCOL_HEAD_LENGTH))
            throw new IllegalArgumentException(
                "the bytes is null, or its length < 16");

        byte lenHi = data[ProtocolConst.POS_BODYLENGTH];
        byte lenLo = data[ProtocolConst.POS_BODYLENGTH + 1];
        // The high byte keeps its sign, and the low byte is brought into 0..255 by adding 0x100
        // when negative. For example, 0x01, 0xF4 gives 256 + 244 = 500; a high byte of 0x80 or
        // more yields a negative length, which parseFromBytes rejects.
        return (short) ((lenHi << 8)
                + ((lenLo < 0) ? (lenLo + (short) 0x100) : lenLo));
    }

    /**
     * short转为两个字节，高位在前.
     * @param value
     * @return byte[]
     */
    @Override
    byte[] short2Bytes(short value) {
        // High byte first, e.g. 500 becomes {0x01, 0xF4}.
        byte[] result = new byte[] {
            (byte) (value >> 8),
            (byte) (value & 0xFF)
        };
        return result;
    }

    @Override
    byte[] stringArray2PacketBodyBytes(String[] body, short bodyLen) {
        // Major version 1 with no server charset makes getCharsetName pick GBK.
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
        if (data == null) {
            LOG.warn("data=null! skip and return null!");
            return packet;
        }

         if(LOG.isDebugEnabled()) {
         LOG.debug("packetData=" + StringHelper.toString(data));
         }

        if (data.length < ProtocolConst.PROTOCOL_HEAD_LENGTH) {
            // 消息长度不可能小于16
            LOG.error("protocol datas < 16", new Exception());
            throw new RuntimeException("protocol datas < 16");
        }

        byte type = data[ProtocolConst.POS_PACKETTYPE];
        // Read through PacketUtil, so whichever implementation PacketUtil selected decodes the
        // length.
        short bodyLen = PacketUtil.parseBodyLength(data);

        // 从data[4]获取major version
        byte majorVersion = data[ProtocolConst.POS_MAJVER];

        if(LOG.isDebugEnabled()) {
         LOG.debug("packetType=" + type + ", bodyLen=" + bodyLen +
         ", majorVersion["+majorVersion+"]");
         }

        // A body longer than the bytes after the header would make the copy below fail, so it is
        // rejected here; bytes after the body are ignored.
        if (bodyLen < 0 || bodyLen > data.length - ProtocolConst.PROTOCOL_HEAD_LENGTH) {
            LOG.error("invalid bodyLen=" + bodyLen + ", protocol datas length=" + data.length);
            throw new RuntimeException("invalid bodyLen=" + bodyLen);
        }

        byte[] bodyDatas = new byte[bodyLen];
        System.arraycopy(data, ProtocolConst.PROTOCOL_HEAD_LENGTH, bodyDatas, 0, bodyDatas.length);

        // 请求或响应代码
        if (type == ProtocolConst.TYPE_REQUEST) { // 是请求
            byte cmd = data[ProtocolConst.POS_CMD];
            packet = new RequestPacket(cmd, bodyDatas, majorVersion, null);
        } else if (type == ProtocolConst.TYPE_RESPONSE) { // 响应代码
            byte errcode = data[ProtocolConst.POS_ERRCODE];
            byte processCmd = data[ProtocolConst.POS_RSCMD];
            packet = new ResponsePacket(errcode,
                    bodyDatas, processCmd, majorVersion);
        } else {
            // An unknown type is only logged and null is returned, while a short array or a bad
            // length throws.
            LOG.error("invalid packet type! type=" + type);
        }
        return packet;
    }

    /**
     * @see com.calbedor.idm.interact.protocol.PacketUtil#stringArray2PacketBodyBytes(String[], short)
     */
    @Override
    byte[] stringArray2PacketBodyBytes(String[] body, short bodyLen, byte majorVersion,
            String idmServerCharset) {

        String charsetName = PacketUtil.getCharsetName(majorVersion, idmServerCharset);

        if(LOG.isDebugEnabled()) {
            LOG.debug("get charsetName["+charsetName+"] by majorVersion["+majorVersion+"]");
        }
        // bodyLen must be at least the encoded total that caculateBodyLength computes, or
        // arraycopy throws; any surplus stays zero. For example, ["ab", null] in utf-8 needs
        // 2+2+0+2 = 6 bytes.
        byte[] bodyBytes = new byte[bodyLen];
        int dstPos = 0;

        byte[] temp;
        for (int i = 0; i < body.length; i++) {
            try {
                if (body[i] == null) {
                    // Null elements are replaced in the caller's array too, matching
                    // caculateBodyLength, which counts them as empty.
                    body[i] = "";
                }
                temp = body[i].getBytes(charsetName);
                 System.arraycopy(temp, 0, bodyBytes, dstPos, temp.length);
                dstPos += temp.length;
                // The separator is encoded in the same charset; in utf-8 and GBK it takes two
                // bytes, matching the fixed 2 per element that caculateBodyLength adds.
                temp = "\n\r".getBytes(charsetName);
                 System.arraycopy(temp, 0, bodyBytes, dstPos, temp.length);
                dstPos += temp.length;
            } catch (UnsupportedEncodingException e) {
                LOG.error("UnsupportedEncoding["+charsetName+"] by majorVersion["+majorVersion+"]");
                // An unknown charset aborts the whole encoding rather than returning a partly
                // filled body.
                throw new RuntimeException("UnsupportedEncoding[" + charsetName + "]", e);
            }
        }

        return bodyBytes;
    }
}
