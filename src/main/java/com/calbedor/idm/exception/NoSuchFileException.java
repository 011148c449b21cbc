package com.calbedor.idm.exception;

/**
 * A configuration file is not found on the classpath.
 */
public class NoSuchFileException extends IdMException {

	private static final long serialVersionUID = 1L;

	public NoSuchFileException(String fileName) {
		super(ErrCode.START_INIT_CONFIG_FILE_ERROR, "file not found: " + fileName);
	}
}
