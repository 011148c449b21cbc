/*
 * Holds the chosen payment and delivery as two id/name pairs. It is Serializable, so the choice
 * can be put in an Intent.
 */
package com.evrilix.spaceflight.bean;

import java.io.Serializable;

/**
 * The payment and delivery way chosen for an order.
 */
public class PayAndSendBean implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Nothing here ties an id to its name, so setting one leaves the other as it was.
	 */
	private String payId;
	private String payName;
	private String sendId;
	private String sendName;
	public String getPayId() {
		return payId;
	}
	public void setPayId(String payId) {
		this.payId = payId;
	}
	public String getPayName() {
		return payName;
	}
	public void setPayName(String payName) {
		this.payName = payName;
	}
	public String getSendId() {
		return sendId;
	}
	public void setSendId(String sendId) {
		this.sendId = sendId;
	}
	public String getSendName() {
		return sendName;
	}
	public void setSendName(String sendName) {
		this.sendName = sendName;
	}
}
