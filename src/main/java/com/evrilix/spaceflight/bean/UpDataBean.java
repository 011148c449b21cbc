package com.evrilix.spaceflight.bean;

/**
 * The newest app version the server offers; version is compared with versionCode.
 */
public class UpDataBean {
	private int version;
	private String updateurl;
	private String updateinfo;
	public int getVersion() {
		return version;
	}
	public void setVersion(int version) {
		this.version = version;
	}
	public String getUpdateurl() {
		return updateurl;
	}
	public void setUpdateurl(String updateurl) {
		this.updateurl = updateurl;
	}
	public String getUpdateinfo() {
		return updateinfo;
	}
	public void setUpdateinfo(String updateinfo) {
		this.updateinfo = updateinfo;
	}
}
