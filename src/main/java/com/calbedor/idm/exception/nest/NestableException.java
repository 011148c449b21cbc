package com.calbedor.idm.exception.nest;

/**
 * Checked exception that carries the exception that caused it.
 */
public class NestableException extends Exception {

	private static final long serialVersionUID = 1L;

	public NestableException(String msg) {
		super(msg);
	}

	public NestableException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
