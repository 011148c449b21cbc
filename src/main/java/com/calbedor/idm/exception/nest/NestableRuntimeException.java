package com.calbedor.idm.exception.nest;

/**
 * Unchecked exception that carries the exception that caused it.
 */
public class NestableRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public NestableRuntimeException(String msg) {
		super(msg);
	}

	public NestableRuntimeException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
