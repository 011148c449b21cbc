/*
 * A delivery address: receiver name and phone (cellphon), province, city and area each as a name
 * plus an id, street address, postNum and the default flag. It is Serializable, so an address can
 * be passed in an Intent.
 */
package com.evrilix.spaceflight.bean;

import java.io.Serializable;

/**
 * A delivery address; isDefault is 1 for the default address.
 */
public class Shouhuodizhibean implements Serializable {
	/**
	 * A fixed stream id; changing it breaks reading addresses serialized earlier.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String cellphon;
	/**
	 * Each level keeps its name and its id in separate fields. Nothing here keeps them in step, so
	 * changing a province means setting both.
	 */
	private String province;
	private String provinceId;
	private String city;
	private String cityId;
	private String area;
	private String areaId;
	private String address;
	private String postNum;
	/**
	 * An int flag where 1 marks the default. An unset bean reads 0, so it is not the default.
	 */
	private int isDefault;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getCellphon() {
		return cellphon;
	}
	public void setCellphon(String cellphon) {
		this.cellphon = cellphon;
	}
	public String getProvince() {
		return province;
	}
	public void setProvince(String province) {
		this.province = province;
	}
	public String getProvinceId() {
		return provinceId;
	}
	public void setProvinceId(String provinceId) {
		this.provinceId = provinceId;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getCityId() {
		return cityId;
	}
	public void setCityId(String cityId) {
		this.cityId = cityId;
	}
	public String getArea() {
		return area;
	}
	public void setArea(String area) {
		this.area = area;
	}
	public String getAreaId() {
		return areaId;
	}
	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getPostNum() {
		return postNum;
	}
	public void setPostNum(String postNum) {
		this.postNum = postNum;
	}
	public int getIsDefault() {
		return isDefault;
	}
	public void setIsDefault(int isDefault) {
		this.isDefault = isDefault;
	}
}
