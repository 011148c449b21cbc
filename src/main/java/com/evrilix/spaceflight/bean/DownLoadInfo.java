package com.evrilix.spaceflight.bean;

import java.io.Serializable;

/**
 * One downloadable file of a publication: type is the format ("epub", ...), path its URL and
 * size its length in bytes as text.
 */
public class DownLoadInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String type;
	public String path;
	public String size;

	public String getType() {
		return type;
	}
}
