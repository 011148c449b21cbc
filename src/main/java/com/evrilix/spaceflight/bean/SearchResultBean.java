/*
 * Holds one search hit: id, title, dateTime, type, remark, readCount and detail. It also has four
 * extra fields, retype and the three local_regulations fields, whose setters also write into the
 * matching common field. A result filled under those names can therefore be read back through
 * getId, getTitle, getRemark and getType like any other result. The copying runs one way only,
 * because the common setters never touch the four extra fields.
 */
package com.evrilix.spaceflight.bean;

import java.io.Serializable;

/**
 * 搜索结果bean
 */
public class SearchResultBean implements Serializable{
	private static final long serialVersionUID = 1L;
	private String id;
	private String title;
	private String dateTime;
	private int type;
	private String remark;// 内容简介
	private int readCount;// 阅读量
	private String detail;
	
	
	
	private int retype;  	//写入时同步到type
	private String local_regulations_content;	//写入时同步到remark
	private String local_regulations_id;  		//写入时同步到id
	private String local_regulations_title;		//写入时同步到title
	
	
	
	public int getRetype() {
		return retype;
	}
	public void setRetype(int retype) {
		this.retype = retype;
		// Mirrors into type, so whichever of setRetype and setType runs last decides getType:
		// setRetype(3) followed by setType(5) leaves type at 5 and retype at 3.
		setType(retype);
	}
	public String getLocal_regulations_content() {
		return local_regulations_content;
	}
	public void setLocal_regulations_content(String local_regulations_content) {
		this.local_regulations_content = local_regulations_content;
		// The value is copied as given, so passing null here also clears remark.
		setRemark(local_regulations_content);
	}
	public String getLocal_regulations_id() {
		return local_regulations_id;
	}
	public void setLocal_regulations_id(String local_regulations_id) {
		this.local_regulations_id = local_regulations_id;
		setId(local_regulations_id);
	}
	public String getLocal_regulations_title() {
		return local_regulations_title;
	}
	public void setLocal_regulations_title(String local_regulations_title) {
		this.local_regulations_title = local_regulations_title;
		// The same ordering rule as retype applies: setLocal_regulations_title("A") followed by
		// setTitle("B") gives title "B", while the reverse order leaves "A" in both fields.
		setTitle(local_regulations_title);
	}
	public String getId() {
		return id;
	}
	@Override
	public String toString() {
		return "SearchResultBean [id=" + id + ", title=" + title
				+ ", dateTime=" + dateTime + ", type=" + type + ", remark="
				+ remark + ", readCount=" + readCount + ", detail=" + detail
				+ ", local_regulations_content=" + local_regulations_content
				+ ", local_regulations_id=" + local_regulations_id
				+ ", local_regulations_title=" + local_regulations_title + "]";
	}
	public void setId(String id) {
		this.id = id;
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
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public int getReadCount() {
		return readCount;
	}
	public void setReadCount(int readCount) {
		this.readCount = readCount;
	}
	public String getDetail() {
		return detail;
	}
	public void setDetail(String detail) {
		this.detail = detail;
	}
}
