package com.evrilix.spaceflight.bean;

/**
 * An invoice kind of the invoice screen: type is its code ("0" none, "1" plain, "2" VAT special,
 * "3" fixed-amount, "4" electronic), name its label.
 */
public class FapiaoTypeBean {
	private String type;
	private String name;

	public FapiaoTypeBean(String type, String name) {
		this.type = type;
		this.name = name;
	}
	public String getType() {
		return type;
	}
	public String getName() {
		return name;
	}
}
