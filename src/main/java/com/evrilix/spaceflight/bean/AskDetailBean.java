/*
 * Groups one AskDataBean, a list of LabelBean entries and a user name into a single Serializable
 * object; each setter stores the given reference unchanged.
 */
package com.evrilix.spaceflight.bean;

import java.io.Serializable;
import java.util.List;

public class AskDetailBean implements Serializable {
	/**
	 * Serializing this object writes the list and the nested AskDataBean too, so their contents
	 * must be serializable as well.
	 */
	private List<LabelBean> listLibel;
	private AskDataBean askData;
	private String userName;

	public AskDataBean getAskData() {
		return askData;
	}

	public void setAskData(AskDataBean askData) {
		this.askData = askData;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public List<LabelBean> getListLibel() {
		return listLibel;
	}

	public void setListLibel(List<LabelBean> listLibel) {
		this.listLibel = listLibel;
	}

}
