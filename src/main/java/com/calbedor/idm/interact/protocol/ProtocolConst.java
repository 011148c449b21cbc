/*
 * Holds the constants of the binary protocol shared by ProtocolPacket and its request and response
 * subclasses. They cover the 16-byte header layout (identifier, version bytes, body length, packet
 * type, packet id, command or return code, encryption), the command codes carried in requests and
 * the return codes carried in responses. Byte positions are absolute offsets into the serialized
 * packet, and the body follows the header from offset PROTOCOL_HEAD_LENGTH onward. Command and
 * return codes share the single byte at offset 11, so their numeric ranges may overlap and are
 * told apart only by the packet type byte.
 */
package com.calbedor.idm.interact.protocol;

/**
 * 本类为idp协议的所有常量定义，主要包含以下部分常量的定义：
 * <UL>
 * <LI>解析协议包字节数组相关常量：包括协议标识、协议包头部的长度与各字段位置定义，包括版本号等字段</li>
 * <LI>协议类型常量定义：包括系统的配置、登录、同步、查询等相关请求的协议类型定义</li>
 * <LI>返回状态常量定义：协议请求返回包中封装的返回状态</li>
 * </UL>
 */
public class ProtocolConst {

	// *************************************************************
	// 常量(字节数据等)

	/**
	 * 协议内容分隔符
	 * 
	 */
	public final static String SEPARATOR = "\n\r";

	/** 构建空协议包时使用的空字符串("") */
	public final static String PROTOCOL_NULL_DATA = "";

	/** 请求包类型：request */
	public final static byte TYPE_REQUEST = 0x0; // 0
	/** 回复包类型：response */
	public final static byte TYPE_RESPONSE = 0x1; // 1

	/**
	 * Kept as a charset name string, so any code converting body text must look it up by name; the
	 * packet constructors instead pass their own idmServerCharset argument down to PacketUtil.
	 */
	public static final String PACKET_BODY_CHARSET = "utf-8";

	/** 最大长度支持：Short.MAX_VALUE */
	public static final short MAX_LENGTH = Short.MAX_VALUE;

	// *************************************************************
	// 常量(数据解析、转换、定位相关)

	/** 协议头部长度 */
	public static final byte PROTOCOL_HEAD_LENGTH = 16;

	/** 头部第[0~3]字节为协议识别字符串标识根据这四个字节来判断是否本协议 */
	public static final byte[] PROTOCOL_ID = { 'I', 'P', 'P', 'I' };

	// Packet package BEGIN

	/** 主版本号在数据包中的字节位置:固定 */
	public static final byte POS_MAJVER = 4;
	/** 次版本号在数据包中的字节位置: 固定 */
	public static final byte POS_MINVER = 5;
	/** 默认主版本号 */
	public static final byte PROTOCOL_MAJ_VER = 2;
	/** 默认次版本号 */
	public static final byte PROTOCOL_MIN_VER = 0;

	/** 报文类型在包中的字节位置 */
	public final static byte POS_PACKETTYPE = 8;

	/** 包体长度在包中的字节位置 */
	public final static int POS_BODYLENGTH = 6;

	/** 标识包ID在数据包中的开始字节位置 */
	public final static byte POS_BEGIN_PACKETID = 9;

	/**
	 * 标识发送命令号在数据包中的开始字节位置，如果是REQUEST包是CMD，如果是RESPONSE主要是ErrCode.
	 * 
	 */
	public final static byte POS_CMD = 11;

	/** 发送命令的加密算法在数据包中的开始字节位置 */
	public final static byte POS_ENCRY = 12;

	/** Response表示返回码在数据包中的开始字节位置、与POS_CMD相同 */
	public final static byte POS_ERRCODE = 11;

	/** 根命令在数据包中的开始字节位置 */
	public final static byte POS_RSCMD = 15;

	// Packet package END

	/** 加密算法0 */
	public static final byte ENCRYPT_ALGO_0 = 0;
	/** 加密算法1 */
	public static final byte ENCRYPT_ALGO_1 = 1;
	/** 加密算法2 */
	public static final byte ENCRYPT_ALGO_2 = 2;

	/**
	 * 数据块结束字符常量
	 * 
	 */
	public static final int EOF_CHAR = 25;

	// *************************************************************
	// 通用返回代码

	/** 通用返回码：没有初始化 */
	public final static byte RS_NULL = (byte) 0xFF; // -1

	/** 通用返回码：成功。 */
	public final static byte RS_SUCCESS = 0x01;

	/** 通用返回码：参数错误 */
	public final static byte RS_USERDATA_INVALID = 0x02;

	/** 通用返回码：非法应用接入 */
	public final static byte ILLEGAL_APP = 0x03;

	/** 失败等 */
	public final static byte RS_EXCEPTION = -10;

	/**
	 * Shares the value 0x64 with CMD_PING; there is no clash because the byte at offset 11 is read
	 * as a return code only in response packets and as a command only in requests.
	 */
	public final static byte RS_SERVER_STOPPING = 0x64; // 100

	// *************************************************************
	// 会话相关返回代码

	public final static byte RS_NONE_GSESSION = 0x0A; // 10
	/**
	 * Session return codes sit in 10 to 12, with login failure at 20; every return code must fit a
	 * signed byte, and the extended failure codes further down use negative values from -101 to
	 * -117, which also fit.
	 */
	public final static byte RS_NONE_USER_IN_GSESSION = 0x0B; // 11
	/** 用户被应用拒绝 */
	public final static byte RS_USERDENIED_BY_COAPP = 0x0C; // 12

	/**
	 * 登录失败
	 */
	public final static byte RS_LOGIN_FAILURE = 0x14; // 20

	/*****************************************************
	 * 协议向导：本系统包Id固定如下
	 **************************************************/

	// 系统管理应用

	public final static byte CMD_INIT_CONFIG = 81;

	/**
	 * Token refresh and co-login verification follow init config as 81 to 83; a Java byte constant
	 * must stay within -128 to 127, so a new positive command above 127 needs a cast and then
	 * reads back negative.
	 */
	public final static byte CMD_REFRESH_TOKEN = 82;

	public final static byte CMD_VERIFY_AND_COLOGIN = 83;

	public final static byte CMD_GET_COAPP_AUTH_BY = 94;

	public final static byte CMD_QUERY_COAPPNAME_EXIST = 104;

	// 登录、注销相关:Login/Logout
	public final static byte CMD_LOGIN_USER = 0x04;

	/**
	 * Each CMD_ constant in this class has a distinct value, so the single command byte identifies
	 * the request; a new command needs a value not used by any other group here, for example
	 * avoiding 0x01 to 0x07, already taken by query, notify, login and sync.
	 */
	public final static byte CMD_NOTIFY_LOGOUT = 0x02;
	public final static byte CMD_NOTIFY_TIMEOUT = 0x03;

	// 同步相关
	public final static byte CMD_SYNC_ADDUSER = 0x05;
	public final static byte CMD_SYNC_DELUSER = 0x06;
	public final static byte CMD_SYNC_UPDUSER = 0x07;
	public final static byte CMD_ADD_COAPP_AND_ADMIN_USER = 101;
	public final static byte CMD_CONFIG_GROUP_SYNCHRONIZE = 102;
	public final static byte CMD_CONFIG_USER_SYNCHRONIZE = 103;
	// For Group
	public final static byte CMD_SYNC_ADDGROUP = 0x15;
	/**
	 * Group sync commands 0x15 to 0x17 are the user sync commands 0x05 to 0x07 plus 0x10.
	 */
	public final static byte CMD_SYNC_DELGROUP = 0x16;
	public final static byte CMD_SYNC_UPDGROUP = 0x17;

	// 查询相关
	public final static byte CMD_FIND_USER_IN_SESSION = 0x01;
	public final static byte CMD_FIND_SSOID_BY_APPSESSIONID = 0x09;
	public final static byte CMD_FIND_USER_BY_SSOID = 0x0A;
	public final static byte CMD_LOGIN_FED = 0x0B;

	public final static byte CMD_VERIFY_USER = 0x0C;
	public final static byte CMD_VERIFY_COAPPNAME = 0x0D;

	public final static byte CMD_FIND_PROXY_USERNAME_AND_PWD = 0x0E;

	// For http
	public final static byte CMD_HTTP_INIT_CONFIG = 0x63;
	/**
	 * CMD_HTTP_INIT_CONFIG and CMD_PING take 99 and 100, just below the system configuration block
	 * at 105 to 108.
	 */
	public final static byte CMD_PING = 0x64;

	// 系统配置相关
	public final static byte CMD_ADD_REMINDER = 0x6C;

	public final static byte CMD_GET_ALLOWED_COAPPS = 0x6A;
	/** 获取应用信息 */
	public final static byte CMD_GET_COAPP_INFO = 0x6B;
	/** 获取远程IDM服务器的编码字符集类型 */
	public final static byte CMD_GET_IDM_SERVER_CHARSET = 0x69;

	// SSO 相关
	/** 获取单点登录URL */
	public final static byte CMD_GET_SSOURL = 0x5B;
	/** 获取同域信息 */
	public final static byte CMD_GET_SAMEDOMAIN_INFO = 0x5C;
	/** 获取原始的客户端IP */
	public final static byte CMD_GET_ORIGINAL_CLIENT_IP_TOKEN_INFO = 0x5D; // 93
	/** 在SSO会话中查找用户信息 */
	public final static byte CMD_FIND_USER_IN_SSOSESSION = 0x18;
	/** 同域单点登录的用户登录 */
	public final static byte CMD_LOGIN_USER_FOR_SAMEDOMAIN_SSO = 0x1A;
	public final static String SSO_TOKEN_CREATE_NEW = "ssoTokenCreateNew";

	public static String RESP_CODE = "code";
	public static String RESP_MESSAGE = "message";

	/** 返回码：应用类型格式无效   */
	public static final byte RS_EXCEPTION_COAPP_TYPE_FORMAT_INVALID = -102;
	/** 返回码：应用名称重复   */
	public static final byte RS_EXCEPTION_COAPP_NAME_DUPLICATE = -103;
	/** 返回码：版本号格式无效   */
	public static final byte RS_EXCEPTION_COAPP_VERSION_FORMAT_INVALID = -104;
	/** 返回码：应用根路径格式无效   */
	public static final byte RS_EXCEPTION_COAPP_ROOTURL_FORMAT_INVALID = -105;
	/** 返回码：回调地址URL格式无效   */
	public static final byte RS_EXCEPTION_COAPP_NOTIFYURL_FORMAT_INVALID = -106;
	/** 返回码：应用名称格式无效   */
	public static final byte RS_EXCEPTION_COAPP_NAME_FORMAT_INVALID = -107;
	/** 返回码：显示名称格式无效   */
	public static final byte RS_EXCEPTION_COAPP_DISPLAY_NAME_FORMAT_INVALID = -108;
	/** 返回码：添加应用失败   */
	public static final byte RS_EXCEPTION_ADD_COAPP_FAIL  = -109;
	/** 返回码：添加应用管理员账号失败   */
	public static final byte RS_EXCEPTION_ADD_COAPP_ADMIN_USER_FAIL = -110;
	/** 返回码：添加应用管理员账号映射失败   */
	public static final byte RS_EXCEPTION_ADD_COAPP_ADMIN_USER_MAPPING_FAIL = -111;
	/** 返回码：开通应用管理员账号访问权限失败   */
	public static final byte RS_EXCEPTION_OPEN_COAPP_ADMIN_USER_ACCESSPERMISSION_FAIL  = -112;
	/** 返回码：获取的同步管理器为null   */
	public static final byte RS_EXCEPTION_GET_SYNCHRONIZAER_MANAGER_NULL = -113;
	/** 返回码：配置人员同步功能失败  */
	public static final byte RS_EXCEPTION_CONFIG_USER_SYNCHRONIZAER_FAIL = -114;
	/** 返回码：连接IDS服务器失败 */
	public static final byte RS_EXCEPTION_CONNECT_IDS_SERVER_FAIL = -115;
	/** 返回码：应用未通过审核  */
	public static final byte RS_EXCEPTION_COAPP_NOT_PASS_AUDIT = -116;
	/** 返回码： 无效应用  */
	public static final byte RS_EXCEPTION_COAPP_INVALID = -117;
	
	/** 返回码：应用名称不存在 */
	public static final byte RS_EXCETION_COAPPNAME_NOT_EXIST = -101;
	
}
