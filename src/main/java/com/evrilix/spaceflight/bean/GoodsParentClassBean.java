/*
 * Describes a parent category whose children are held as typed lists of GoodsClassBean. It has
 * three independent lists: childClassList, sonsCategory and children. Filling one leaves the
 * others null. Like GoodsClassBean, it carries both the camelCase and the underscore field groups
 * with no copying between them. Unlike GoodsClassBean, it does not implement Serializable.
 */
package com.evrilix.spaceflight.bean;

import java.util.ArrayList;

public class GoodsParentClassBean {
	/**
	 * Typed as ArrayList<GoodsClassBean>, so elements need no cast, unlike the List<?> in
	 * GoodsClassBean.
	 */
	private ArrayList<GoodsClassBean> childClassList;
	
	private int childCategoryCount;
	private String description;
	private boolean leaf;
	private int property_type;
	private int pub_status;
	private int regulationNum;
	private int resource_type;
	
	/**
	 * Independent of entry_id and parent_id; each holds only what its own setter was given.
	 */
	private long id;
	private String name;
	private long parentid;
	
	/**
	 * A second child list, filled and read separately from childClassList and children.
	 */
	private ArrayList<GoodsClassBean> sonsCategory;
	
	private long entry_id;
	private int entry_level;
	private String entry_name;
	private long parent_id;
	
	private ArrayList<GoodsClassBean> children;

	
	public ArrayList<GoodsClassBean> getChildClassList() {
		return childClassList;
	}

	public void setChildClassList(ArrayList<GoodsClassBean> childClassList) {
		this.childClassList = childClassList;
	}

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

	public boolean isLeaf() {
		return leaf;
	}

	public void setLeaf(boolean leaf) {
		this.leaf = leaf;
	}

	/**
	 * Overload taking int. The value is widened to long, so setParentid(5) stores 5L, the same as
	 * the long version. An int literal argument selects this overload, and values above
	 * Integer.MAX_VALUE need the long one.
	 */
	public void setParentid(int parentid) {
		this.parentid = parentid;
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

	public ArrayList<GoodsClassBean> getSonsCategory() {
		return sonsCategory;
	}

	public void setSonsCategory(ArrayList<GoodsClassBean> sonsCategory) {
		this.sonsCategory = sonsCategory;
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

	public ArrayList<GoodsClassBean> getChildren() {
		return children;
	}

	public void setChildren(ArrayList<GoodsClassBean> children) {
		this.children = children;
	}

}
