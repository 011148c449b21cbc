package com.calbedor.idm.interact.protocol;

/**
 * Description: 抽象通信包打包工具，屏蔽JDK13/JDK14变化点，即模板方法模式.<br>
 */
abstract class AbstractPU {

    /**
     * 解析现有协议头信息，转为byte[]
     * @param bodyLen 协议体长度
     * @param type 数据包类型 请求/应答
     * @param packetID 序列号
     * @param cmdOrErrcode 请求码 或 返回码
     * @param encryptAlgo 加密算法代码
     * @param reversed1 保留
     * @param reversed2 保留
     * @param processCmd 处理码
     * @return byte[] 头信息的字节流
     */
    abstract byte[] convertPacketHead2Bytes(short bodyLen, byte type,
        short packetID, byte cmdOrErrcode, byte encryptAlgo, byte reversed1,
        byte reversed2, byte processCmd);


    /**
     * 解析协议体长度
     * @param data
     * @return short
     */
    abstract short parseBodyLength(byte[] data);

    /**
     * short转为byte 数组.
     * @param value
     * @return byte[]
     */
    abstract byte[] short2Bytes(short value);


    /**
     * 编码，使用主版本1对应的字符集编码.<br>
     * @param body
     * @param bodyLen
     * @return byte[]
     */
    abstract byte[] stringArray2PacketBodyBytes(String[] body, short bodyLen);

    /**
     * 编码，可使用指定字符集编码.<br>
     * @param body
     * @param bodyLen
     * @return byte[]
     */
    abstract byte[] stringArray2PacketBodyBytes(String[] body, short bodyLen,
        byte majorVersion, String idmServerCharset);

    /**
     * 从bytes 解析出数据包，主要是解析头部
     * @param packetData 整个数据包
     * @return ProtocolPacket
     */
    abstract ProtocolPacket parseFromBytes(byte[] packetData);
}
