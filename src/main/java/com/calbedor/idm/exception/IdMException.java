/*
 * Application exception built on NestableException. It carries an int error code, an optional
 * context string and, for message lookup, a key, a default text and arguments. Each constructor
 * fills only the fields it takes. The rest keep errCode at ErrCode.UNKNOWN, msgKey and defaultMsg
 * at empty, and errCtxInfo and exceptionArgs at null. getMessageKey() merges key, default text and
 * message into one lookup key.
 */
package com.calbedor.idm.exception;

import com.calbedor.idm.exception.nest.NestableException;
import com.calbedor.idm.util.StringHelper;

/**
 * IdMException
 */
public class IdMException extends NestableException {

	private static final long serialVersionUID = 8495323997823566268L;

	private int errCode = ErrCode.UNKNOWN;

	/**
     * errCtxInfo: 错误上下文信息，用于记录一些必要的错误发生上下文信息，便于程序员定位问题
     */
    private String errCtxInfo;
    

    /**
	 * 异常信息键 <br>
	 * 用于国际化信息
	 */
	private String msgKey = "";
    /**
     * 默认异常信息
     */
    private String defaultMsg = "";
    
    private String[] exceptionArgs;
    
	public IdMException(int errorCode, String msg) {
		super(msg);
		this.errCode = errorCode;
	}

	/**
	 * The key also becomes the base message, so getMessage() returns the key rather than
	 * defaultExceptionMessage. Calling it with no trailing arguments stores an empty array, not
	 * null.
	 */
	public IdMException(int errCode, String exceptionKey, String defaultExceptionMessage,	String ...exceptionArgs) {
		super(exceptionKey);
		this.errCode = errCode;
		this.msgKey = exceptionKey;
		this.defaultMsg = defaultExceptionMessage;		 
		this.exceptionArgs = exceptionArgs;
	}

	public IdMException(int errorCode, String msg, Throwable cause) {
		super(msg, cause);
		this.errCode = errorCode;
	}

	public IdMException(String msg) {
		super(msg);
	}

    public IdMException(String msg, String errCtxInfo, Throwable cause)
    {
        super(msg, cause);
    	this.errCtxInfo = errCtxInfo;
    }

	public IdMException(String exceptionKey, String defaultExceptionMessage, String ...exceptionArgs) {
		super(exceptionKey);
		this.msgKey = exceptionKey;
		this.defaultMsg = defaultExceptionMessage;		 
		this.exceptionArgs = exceptionArgs;
	}

	public IdMException(String msg, Throwable cause) {
		super(msg, cause);
	}
	/**
	 * 
	 * @param cause Throwable
	 */
	public IdMException(Throwable cause) {
		// A null cause yields the message "cause is null!" instead of calling toString() on null.
		super(cause == null ? "cause is null!" : cause.toString(), cause);
	}

	public int getErrCode() {
		return this.errCode;
	}

    /**
     * 取得错误上下文信息
     *
     * @return 错误时的上下文信息
     */
    public String getErrCtxInfo()
    {
        return errCtxInfo;
    }    

	protected void setErrCode(int errCode) {
		this.errCode = errCode;
	}
	
	
	/**
	 * 返回异常信息的国际化key
	 * 
	 * @return {@link String}
	 */
	public final String getMessageKey() {
		// Falls back in this order: msgKey, then defaultMsg, then getMessage(). For example, new
		// IdMException("db down") leaves msgKey and defaultMsg empty, so "db down" is returned. If
		// all three are empty, the empty msgKey is returned.
		if (StringHelper.isEmpty(this.msgKey)) {
			if(!StringHelper.isEmpty(this.defaultMsg)){
				return this.defaultMsg ;
			}else if(!StringHelper.isEmpty(getMessage())){
				return getMessage() ;
			}
		}
		return this.msgKey;
	}
	/**
	 * 获取默认国际化信息
	 * 
	 * @return {@link String}
	 */
	public final String getDefaultMessage(){
		return this.defaultMsg ;
	}
	
	/**
	 * 取得异常信息参数数组.
	 * 
	 * @return {@link String[]}
	 */
	public final String[] getExceptionArgs() {
		// Returns the stored array itself; it is null unless one of the two varargs constructors
		// was used.
		return this.exceptionArgs;
	}
	
}
