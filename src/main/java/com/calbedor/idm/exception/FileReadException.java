package com.calbedor.idm.exception;

/**
 * A configuration file exists but cannot be read.
 */
public class FileReadException extends IdMException {

	private static final long serialVersionUID = 1L;

	public FileReadException(String fileName, Throwable cause) {
		super(ErrCode.START_INIT_CONFIG_FILE_ERROR, "fail to read file: " + fileName, cause);
	}
}
