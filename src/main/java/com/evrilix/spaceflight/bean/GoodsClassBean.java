/*
 * Describes one category node in a tree, with its name, ids, leaf flag, child list and counts. It
 * keeps two parallel groups of fields: parentid, propertyType, pubStatus and resourceType, and
 * parent_id, property_type, pub_status and resource_type, together with the entry_* fields. No
 * setter copies between the groups. Reading the group that was not filled returns 0 or null.
 */
package com.evrilix.spaceflight.bean;

import java.io.Serializable;
import java.util.List;

public class GoodsClassBean implements Serializable{
	/**
	 * Fixed at 1L; changing it makes instances serialized earlier fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	private String name;
	private long id;
	/**
	 * Separate from parent_id; setting one leaves the other at 0.
	 */
	private long parentid;//父id!
	/**
	 * Stored exactly as given. Nothing here derives it from childClassList or childCategoryCount.
	 */
	private boolean leaf; //是否为叶子节点
	/**
	 * The wildcard type lets any list be stored. Elements come back as Object and must be cast by
	 * the caller, and nothing but null can be added through this reference.
	 */
	private List<?> childClassList;//子类
	private int propertyType;//资源类型 
	private int pubStatus;//标准元数据 发布状态
	private int resourceType;
	private String text;
	private int ctype;
	private int nums;
	/**
	 * Defaults to 0 and is unrelated to id unless the caller sets both.
	 */
	private long entry_id;
	private int entry_level;
	private String entry_name;
	private long parent_id;
	private int property_type;
	private int pub_status;
	private int regulationNum;
	private int resource_type;
	private int childCategoryCount;
	private String description;
	
	
	
	public int getChildCategoryCount() {
		return childCategoryCount;
	}

	public void setChildCategoryCount(int childCategoryCount) {
		this.childCategoryCount = childCategoryCount;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getProperty_type() {
		return property_type;
	}

	public void setProperty_type(int property_type) {
		this.property_type = property_type;
	}

	public int getPub_status() {
		return pub_status;
	}

	public void setPub_status(int pub_status) {
		this.pub_status = pub_status;
	}

	public int getRegulationNum() {
		return regulationNum;
	}

	public void setRegulationNum(int regulationNum) {
		this.regulationNum = regulationNum;
	}

	public int getResource_type() {
		return resource_type;
	}

	public void setResource_type(int resource_type) {
		this.resource_type = resource_type;
	}

	public List<?> getChildClassList() {
		return childClassList;
	}

	/**
	 * Keeps the reference passed in, so later changes to that list show through getChildClassList.
	 */
	public void setChildClassList(List<?> childClassList) {
		this.childClassList = childClassList;
	}

	public GoodsClassBean() {
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getParentid() {
		return parentid;
	}

	public void setParentid(long parentid) {
		this.parentid = parentid;
	}

	public boolean isLeaf() {
		return leaf;
	}

	public void setLeaf(boolean leaf) {
		this.leaf = leaf;
	}

	public int getPubStatus() {
		return pubStatus;
	}

	public void setPubStatus(int pubStatus) {
		this.pubStatus = pubStatus;
	}

	public int getResourceType() {
		return resourceType;
	}

	public void setResourceType(int resourceType) {
		this.resourceType = resourceType;
	}

	public int getPropertyType() {
		return propertyType;
	}

	public void setPropertyType(int propertyType) {
		this.propertyType = propertyType;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getCtype() {
		return ctype;
	}

	public void setCtype(int ctype) {
		this.ctype = ctype;
	}

	public int getNums() {
		return nums;
	}

	public void setNums(int nums) {
		this.nums = nums;
	}

	public long getEntry_id() {
		return entry_id;
	}

	public void setEntry_id(long entry_id) {
		this.entry_id = entry_id;
	}

	public int getEntry_level() {
		return entry_level;
	}

	public void setEntry_level(int entry_level) {
		this.entry_level = entry_level;
	}

	public String getEntry_name() {
		return entry_name;
	}

	public void setEntry_name(String entry_name) {
		this.entry_name = entry_name;
	}

	public long getParent_id() {
		return parent_id;
	}

	public void setParent_id(long parent_id) {
		this.parent_id = parent_id;
	}
	
	
	
}
