/*
 * Holds one regulation record that can be filled under two sets of field names. The
 * local_regulations_* and create_time1 setters store their value and also copy it into a general
 * field: content, id, statuteTitle, firstLevel or postDate. Either naming can then be read back
 * through the general getters. Because both setters write the general field, whichever runs last
 * decides what the general getter returns. All other setters only store their own field.
 */
package com.evrilix.spaceflight.bean;

import java.io.Serializable;

public class FaguiBean implements Serializable {
	private String local_regulations_content;
	private String local_regulations_id;
	private String local_regulations_title;
	private String local_regulations_class_name;
	private String create_time1;
	private String id;//法规id
	private String statute;//法规代码，法规类名和法规名称加起来
	private String srcname;//文种
	private String fawenhao;// 法文号
	private String postDate;//发布日期
	private String effectiveDate;//生效日期
	private String content;//全文放到这里了
	private String lib;//所属机构
	private String firstLevel;//专业分类
	private String secondLevel;//二级分类！
	/**
	 * Stays 0 until setSource_type is called.
	 */
	private int source_type;//资源类型
	private String remark;
	private String keywords; //关键字
	private String statuteTitle;//法规名称
	private String statuteStatus;//法规状态
	/**
	 * Read and written through two accessor pairs, isAddToFavourite/setAddToFavourite and
	 * isIsAddToFavourite/setIsAddToFavourite, which share this one field.
	 */
	private boolean isAddToFavourite;
	private String title;//主标题
	private String dateTime;
	private String collectId;//接口返回的收藏的id
	private String detailUrl;

	public FaguiBean() {
	}
	
	
	@Override
	public String toString() {
		// Lists every field except collectId and detailUrl. Content appears in full, so the string
		// can be as long as the whole text.
		return "FaguiBean [local_regulations_content="
				+ local_regulations_content + ", local_regulations_id="
				+ local_regulations_id + ", local_regulations_title="
				+ local_regulations_title + ", local_regulations_class_name="
				+ local_regulations_class_name + ", create_time1="
				+ create_time1 + ", id=" + id + ", statute=" + statute
				+ ", srcname=" + srcname + ", fawenhao=" + fawenhao
				+ ", postDate=" + postDate + ", effectiveDate=" + effectiveDate
				+ ", content=" + content + ", lib=" + lib + ", firstLevel="
				+ firstLevel + ", secondLevel=" + secondLevel
				+ ", source_type=" + source_type + ", remark=" + remark
				+ ", keywords=" + keywords + ", statuteTitle=" + statuteTitle
				+ ", statuteStatus=" + statuteStatus + ", isAddToFavourite="
				+ isAddToFavourite + ", title=" + title + ", dateTime="
				+ dateTime + "]";
	}

	public String getLocal_regulations_content() {
		return local_regulations_content;
	}

	/**
	 * Also fills content through setContent. A later setContent call replaces content but leaves
	 * local_regulations_content unchanged, so the two fields can then differ.
	 */
	public void setLocal_regulations_content(String local_regulations_content) {
		this.local_regulations_content = local_regulations_content;
		setContent(local_regulations_content);
	}


	public String getLocal_regulations_id() {
		return local_regulations_id;
	}

	/**
	 * Mirrors into id. For example, setLocal_regulations_id("12") makes getId() return "12". A
	 * following setId("7") makes getId() return "7" while getLocal_regulations_id() still returns
	 * "12".
	 */
	public void setLocal_regulations_id(String local_regulations_id) {
		this.local_regulations_id = local_regulations_id;
		setId(local_regulations_id);
	}

	public String getLocal_regulations_title() {
		return local_regulations_title;
	}

	/**
	 * The copy goes to statuteTitle, not to title or statute, which stay as they were.
	 */
	public void setLocal_regulations_title(String local_regulations_title) {
		this.local_regulations_title = local_regulations_title;
		setStatuteTitle(local_regulations_title);
	}

	public String getLocal_regulations_class_name() {
		return local_regulations_class_name;
	}

	/**
	 * Only firstLevel receives the copy; secondLevel is not touched.
	 */
	public void setLocal_regulations_class_name(
			String local_regulations_class_name) {
		this.local_regulations_class_name = local_regulations_class_name;
		setFirstLevel(local_regulations_class_name);
	}

	public String getCreate_time1() {
		return create_time1;
	}

	/**
	 * Copies into postDate only; dateTime and effectiveDate are unaffected.
	 */
	public void setCreate_time1(String create_time1) {
		this.create_time1 = create_time1;
		setPostDate(create_time1);
	}

	public String getDetailUrl() {
		return detailUrl;
	}

	public void setDetailUrl(String detailUrl) {
		this.detailUrl = detailUrl;
	}

	public String getCollectId() {
		return collectId;
	}

	public void setCollectId(String collectId) {
		this.collectId = collectId;
	}

	public boolean isAddToFavourite() {
		return isAddToFavourite;
	}

	public void setAddToFavourite(boolean isAddToFavourite) {
		this.isAddToFavourite = isAddToFavourite;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getStatute() {
		return statute;
	}

	public void setStatute(String statute) {
		this.statute = statute;
	}

	public String getSrcname() {
		return srcname;
	}

	public void setSrcname(String srcname) {
		this.srcname = srcname;
	}

	public String getFawenhao() {
		return fawenhao;
	}

	public void setFawenhao(String fawenhao) {
		this.fawenhao = fawenhao;
	}

	public String getPostDate() {
		return postDate;
	}

	public void setPostDate(String postDate) {
		this.postDate = postDate;
	}

	public String getEffectiveDate() {
		return effectiveDate;
	}

	public void setEffectiveDate(String effectiveDate) {
		this.effectiveDate = effectiveDate;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getLib() {
		return lib;
	}

	public void setLib(String lib) {
		this.lib = lib;
	}

	public String getFirstLevel() {
		return firstLevel;
	}

	public void setFirstLevel(String firstLevel) {
		this.firstLevel = firstLevel;
	}

	public String getSecondLevel() {
		return secondLevel;
	}

	public void setSecondLevel(String secondLevel) {
		this.secondLevel = secondLevel;
	}

	public int getSource_type() {
		return source_type;
	}

	public void setSource_type(int source_type) {
		this.source_type = source_type;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getKeywords() {
		return keywords;
	}

	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	public String getStatuteTitle() {
		return statuteTitle;
	}

	public void setStatuteTitle(String statuteTitle) {
		this.statuteTitle = statuteTitle;
	}
	
	public String getStatuteStatus() {
		return statuteStatus;
	}

	public void setStatuteStatus(String statuteStatus) {
		this.statuteStatus = statuteStatus;
	}

	/**
	 * A second accessor pair over the same field as isAddToFavourite and setAddToFavourite, so a
	 * value set through one pair reads back through the other.
	 */
	public boolean isIsAddToFavourite() {
		return isAddToFavourite;
	}

	public void setIsAddToFavourite(boolean isAddToFavourite) {
		this.isAddToFavourite = isAddToFavourite;
	}
	
	
}
