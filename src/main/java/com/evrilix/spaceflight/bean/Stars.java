/*
 * Carries one rating in four public String fields; the star value and the date stay as unparsed
 * text.
 */
package com.evrilix.spaceflight.bean;

import java.io.Serializable;

/**
 * 评分的实体
 */
public class Stars implements Serializable{
	private static final long serialVersionUID = 1L;
	public String user_id;
	public String user_name;
	public String rating_star;
	public String rating_date;
}
