package com.calbedor.idm.interact.protocol;

import com.calbedor.idm.util.EnvUtil;
import com.calbedor.idm.util.StringHelper;

import java.io.UnsupportedEncodingException;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * Description: 包数据处理类.<br>
 *
 *     提供转化 模块分离的解析打包类
 *
 */
public class PacketUtil {
    private static final Logger LOG = Logger.getLogger(PacketUtil.class);
    /**
     * "\n\r" follows every body element. The final separator is removed before splitting, and
     * trailing empty strings are kept, so "a\n\r\n\r" from ["a", ""] parses back as ["a", ""].
     */
    private static final Pattern SEPARATOR = Pattern.compile("\n\r");

    private static AbstractPU puImpl;
    static {
        // When both checks hold, the JDK14 implementation is used.
        if(EnvUtil.isJDK14OrHigher()) {
            puImpl = new JDK14PUImpl();
        }else if(EnvUtil.isJDK13OrHigher()) {
            puImpl = new JDK13PUImpl();
        }
    }

    /**
     * 请求信息打包
     * @param len 包体长度
     * @param id 序列号
     * @param cmd 请求码
     * @return byte[]
     */
    public static byte[] requestHead2Bytes(short len, short id, byte cmd) {
        // Type 0 marks a request; the encryption, reserved and process codes are all 0.
        return convertPacketHead2Bytes(len, (byte) 0,
            id, cmd, (byte) 0, (byte) 0, (byte) 0, (byte) 0);
    }

    /**
     * 应答信息打包
     * @param len 包体长度
     * @param id 序列号
     * @param rsCode 返回码
     * @param processCmd 处理码
     * @return byte[]
     */
    public static byte[] responseHead2Bytes(short len, short id, byte rsCode,
        byte processCmd) {
        // Type 1 marks a response; only the process code is carried besides the return code.
        return convertPacketHead2Bytes(len, (byte) 1,
            id, rsCode, (byte) 0, (byte) 0, (byte) 0, processCmd);
    }

    public static short parseBodyLength(byte[] data) {
        return puImpl.parseBodyLength(data);
    }

    static byte[] short2Bytes(short value) {
        return puImpl.short2Bytes(value);
    }

     /**
     * 头信息转为byte[].
     * @param bodyLen short
     * @param type byte
     * @param packetID short
     * @param cmdOrErrcode byte
     * @param encryptAlgo byte
     * @param reversed1 byte
     * @param reversed2 byte
     * @param processCmd byte
     * @return byte[]
     *
     */
    static byte[] convertPacketHead2Bytes(short bodyLen, byte type,
        short packetID, byte cmdOrErrcode, byte encryptAlgo, byte reversed1,
        byte reversed2, byte processCmd) {
        return puImpl.convertPacketHead2Bytes(bodyLen, type, packetID, cmdOrErrcode,
            encryptAlgo, reversed1, reversed2, processCmd);
    }

    /**
     * 计算的 data 对应 的byte 数组长度.
     * @param data String[]
     * @param majorVersion byte
     * @return short
     */
    static short caculateBodyLength(String[] data, byte majorVersion, String idmServerCharset) {
        // Each element counts its encoded bytes plus 2 for the separator. Example: ["ab", "中"]
        // gives 2+2+3+2 = 9 in utf-8 and 2+2+2+2 = 8 in GBK. The compound += narrows to short, so
        // totals above 32767 wrap.
        short result;
        if (data == null) {
            result = (short) 0;
        } else {
            result = (short) 0;
            for (int i = 0; i < data.length; i++) {
                if (data[i] == null) {
                    if(LOG.isDebugEnabled()) {
                    LOG.debug("request data has null data! i = " + i);
                    }
                    // Null is replaced by "" in the caller's array, matching what the body
                    // encoders write.
                    data[i] = "";
                }
                try {
                    result += data[i].getBytes(getCharsetName(majorVersion, idmServerCharset)).length;
                } catch (UnsupportedEncodingException e) {
                    LOG.error("UnsupportedEncoding[" + getCharsetName(majorVersion, idmServerCharset) + "]", e);
                }
                // 分隔符 "\n\r" 的长度
                result += 2;
            }
        }
        return result;
    }
    /**
     * 计算的 data 对应 的byte 数组长度.
     * @param data String[]
     * @return short
     */
    static short caculateBodyLength(String[] data) {
        return caculateBodyLength(data, (byte) 1,null);

    }


    /**
     * 将字符串数组编码为包体字节.
     * @param data String[]
     * @param bodyLen short
     * @return byte[]
     */
    static byte[] stringArray2PacketBodyBytes(String[] data, short bodyLen, byte majorVersion,
            String idmServerCharset) {
        // Returns null for a null array or bodyLen <= 0; an empty array gives bodyLen 0 and so
        // yields null, not an empty body.
        byte[] bs = null;
        if (data == null) {
            LOG.error("body == null!");
        } else if (bodyLen <= 0) {
            LOG.error("bodyLen <= 0!");
        } else {
            if(LOG.isDebugEnabled()) {
                LOG.debug("packet bodyLen=" + bodyLen + ", body: " +
                    StringHelper.toString(data, true, "; "));
            }
            bs = puImpl.stringArray2PacketBodyBytes(data, bodyLen, majorVersion, idmServerCharset);
        }
        return bs;
    }

    static byte[] stringArray2PacketBodyBytes(String[] data, short bodyLen) {
        return stringArray2PacketBodyBytes(data, bodyLen, (byte) 1, null);
    }

    /**
     * [name] \n\r [data] \n\r [name] \n\r [data].
     * @param body byte[]
     * @param majorVersion byte 2 使用 utf-8，其他使用 GBK
     * @param idmServerCharset 当前idms的字符集
     * @return String[]
     */
    static String[] packetBodyBytes2StringArray(byte[] body, byte majorVersion,
            String idmServerCharset) {
        String allData;
        String[] ss = null;

        try {
            // The charset must match the one used to encode, or multi-byte text decodes wrongly;
            // an empty body splits into a single "".
            allData = new String(body, getCharsetName(majorVersion, idmServerCharset));
            if(LOG.isDebugEnabled()) {
                LOG.debug("get allData="+allData+" by majorVersion["+majorVersion+"], charset["+getCharsetName(majorVersion, idmServerCharset)+"]");
            }
            ss = SEPARATOR.split(allData.endsWith("\n\r")
                ? allData.substring(0, allData.length() - 2) : allData, -1);

            if(LOG.isDebugEnabled()) {
                LOG.debug("get result["+ss+"] by allData="+allData+" by majorVersion["+majorVersion+"], charset["+getCharsetName(majorVersion, idmServerCharset)+"]");
            }
        } catch (UnsupportedEncodingException e) {
            LOG.error("UnsupportedEncoding: " +
                getCharsetName(majorVersion, idmServerCharset), e);
        }

        if(ss == null) {
            LOG.warn("get packet body stringArray result is null!");
        }

        return ss;
    }

    /**
     * 主版本号是否为2.
     * @param majorVersion
     * @return boolean
     */
    public static boolean isMajorVersion2(byte majorVersion){
        return (2 == majorVersion);
    }

    /**
     * idmServerCharset 非空时直接使用，否则主版本2使用utf-8，其他使用GBK.
     */
    public static String getCharsetName(byte majorVersion, String idmServerCharset) {
      // A non-empty idmServerCharset always wins over the major version; otherwise version 2 gives
      // utf-8 and every other version GBK.
      if(!StringHelper.isEmpty(idmServerCharset)) {
          if(LOG.isDebugEnabled()) {
              LOG.debug("get charset["+idmServerCharset+"] by idmServerCharset["+idmServerCharset+"], majorVersion["+majorVersion+"]");
          }
      } else if(isMajorVersion2(majorVersion)) {
          if(LOG.isDebugEnabled()) {
              LOG.debug("get charset[utf-8] by idmServerCharset["+idmServerCharset+"], majorVersion["+majorVersion+"]");
          }
          idmServerCharset =  "utf-8";
      }else {
          if(LOG.isDebugEnabled()) {
              LOG.debug("get charset[GBK] by idmServerCharset["+idmServerCharset+"], majorVersion["+majorVersion+"]");
          }
          idmServerCharset =  "GBK";
      }

      return idmServerCharset;
    }
    /**
     * [name] \n\r [data] \n\r [name] \n\r [data].
     * @param body byte[]
     * @return String[]
     */
    static String[] packetBodyBytes2StringArray(byte[] body) {
        // Major version 1 with no server charset, i.e. GBK.
        return packetBodyBytes2StringArray(body, (byte) 1, null);
    }

    /**
     * 解析出data中的各个数据.
     * @param data byte[]
     * @return ProtocolPacket
     */
    public static ProtocolPacket parseFromBytes(byte[] data) {
        return puImpl.parseFromBytes(data);
    }

}
