/*
 * Subtype of IdMException for client–server transfer failures; every constructor forwards
 * unchanged to IdMException. Its negative codes lie outside ErrCode's 1000–9999 band, and
 * IdMException stores any int code without checking it.
 */
package com.calbedor.idm.exception;

/**
 * 客户端与服务器数据交互异常.
 */
public class ClientTransferException extends IdMException {

	public static final int ERROR_NO_CLIENTTRANSFER = -100;
	public static final int ERROR_NO_RESPONSE = -101;
	/**
	 * 此异常用 自定义的代号表示.
	 */
	public static final int ERROR_NO_SOCKET_HOST_MANAGER = -102;
	
    private static final long serialVersionUID = 1L;
	
	public ClientTransferException(String msg) {
		super(msg);
	}

	public ClientTransferException(String msg, Throwable e) {
		super(msg, e);
	}
	public ClientTransferException(int errorCode, String msg){
		super(errorCode, msg);
	}
	public ClientTransferException(int errorCode, String msg, Throwable e){
		super(errorCode, msg, e);
	}
}
