package com.evrilix.spaceflight.bean;

import java.io.Serializable;

/**
 * Kept inside Book; no member is read.
 */
public class ZhuangZhenBean implements Serializable {
	private static final long serialVersionUID = 1L;
}
