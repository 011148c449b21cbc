/*
 * Service-layer exception on NestableException with the same code and context fields as
 * IdMException, but not a subtype of it, so a catch for IdMException does not receive it. Unlike
 * IdMException, its code-taking constructors filter the code before storing it.
 */
package com.calbedor.idm.exception;

import com.calbedor.idm.exception.nest.NestableException;

/**
 * 服务异常.
 */
public class ServiceProviderException extends NestableException {

	private static final long serialVersionUID = 8495323997823566268L;

	private int errCode = ErrCode.UNKNOWN;

    /**
       * errCtxInfo: 错误上下文信息，用于记录一些必要的错误发生上下文信息，便于程序员定位问题
       */
      private String errCtxInfo;

	public ServiceProviderException(int errorCode, String msg) {
		super(msg);
		// Only 1001–9999 replace the default: 1052 is kept, while 1000, 0 or -102 leave errCode at
		// UNKNOWN (1000).
		if (errorCode>ErrCode.UNKNOWN && errorCode<=ErrCode.MAX)
		{
			this.errCode = errorCode;
		}
	}

	public ServiceProviderException(int errorCode, String msg, Throwable cause) {
		super(msg, cause);
		if (errorCode>ErrCode.UNKNOWN && errorCode<=ErrCode.MAX)
		{
			this.errCode = errorCode;
		}
	}
	
	public ServiceProviderException(String msg) {
		super(msg);
	}

      public ServiceProviderException(String msg, String errCtxInfo, Throwable cause)
      {
          super(msg, cause);
          this.errCtxInfo = errCtxInfo;
      }

	public ServiceProviderException(String msg, Throwable cause) {
		super(msg, cause);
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
}
