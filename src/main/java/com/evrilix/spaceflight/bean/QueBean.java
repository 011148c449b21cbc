/*
 * Groups an AskDataBean, a user name string and a list of LabelBean into one serializable object;
 * each setter stores the given reference and each getter returns that same reference unchanged.
 */
package com.evrilix.spaceflight.bean;

import java.io.Serializable;
import java.util.List;

public class QueBean implements Serializable{
	private AskDataBean askData;
	private String userName;
	private List<LabelBean> listLibel;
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
