/*
 * A saved invoice title with its contact email and mobile and, for taxpayers, identification
 * number, address, telephone and bank. It is Serializable, so it can be put in an Intent or object
 * stream.
 */
package com.evrilix.spaceflight.bean;

import java.io.Serializable;

/**
 * A saved invoice title. type: 1 plain, 2 VAT special, 4 electronic;
 * headType 2 is a person, any other value a company.
 */
public class FapiaoListBean implements Serializable {
	/**
	 * A fixed stream id; changing it breaks reading instances serialized earlier.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	/**
	 * An int code here, while FapiaoTypeBean and DingDanDetailBean.Bill hold String codes. Convert
	 * before comparing: 2 matches "2".
	 */
	private int type;
	/**
	 * Unset reads 0, which by the rule above counts as a company.
	 */
	private int headType;
	private String headName;
	private String email;
	private String mobile;
	/**
	 * The four taxpayer fields are plain strings with no format check.
	 */
	private String taxpayeridentificationnumber;
	private String taxpayeraddress;
	private String taxpayertelephone;
	private String taxpayerbank;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getHeadType() {
		return headType;
	}
	public void setHeadType(int headType) {
		this.headType = headType;
	}
	public String getHeadName() {
		return headName;
	}
	public void setHeadName(String headName) {
		this.headName = headName;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getTaxpayeridentificationnumber() {
		return taxpayeridentificationnumber;
	}
	public void setTaxpayeridentificationnumber(String taxpayeridentificationnumber) {
		this.taxpayeridentificationnumber = taxpayeridentificationnumber;
	}
	public String getTaxpayeraddress() {
		return taxpayeraddress;
	}
	public void setTaxpayeraddress(String taxpayeraddress) {
		this.taxpayeraddress = taxpayeraddress;
	}
	public String getTaxpayertelephone() {
		return taxpayertelephone;
	}
	public void setTaxpayertelephone(String taxpayertelephone) {
		this.taxpayertelephone = taxpayertelephone;
	}
	public String getTaxpayerbank() {
		return taxpayerbank;
	}
	public void setTaxpayerbank(String taxpayerbank) {
		this.taxpayerbank = taxpayerbank;
	}
}
