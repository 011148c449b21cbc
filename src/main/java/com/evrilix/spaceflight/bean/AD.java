/*
 * Plain data holder with four public string fields and no behavior.
 */
package com.evrilix.spaceflight.bean;

/**
 * 描述：广告
 * 
 */
public class AD {

	public String id;
	public String title;
	public String detailUrl;
	public String coverImage;

}
