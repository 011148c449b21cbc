/*
 * Holds a regulation record as mostly public fields, plus three private fields reached by setters.
 * Each of those three setters also writes a public field: create_time1 goes to postDate,
 * local_regulations_id to id, and local_regulations_title to statute. Because the public fields
 * can also be assigned directly, whichever write happens last wins.
 */
package com.evrilix.spaceflight.bean;

public class LegalInformationBean {
	public String id;//法规id
	
	private String create_time1;//创建时间
	private String local_regulations_id;//法规的id
	private String local_regulations_title;//法规的title
	
	public String title;//主标题
	public String statute;//法规代码，法规类名和法规名称加起来
	public String srcname;//文种g格式如“国务院_国务院令”
	public String fawenhao;//法号如“第562号”
	public String postDate;//公布日期
	public String effectiveDate;//生效日期
	public String expiration;//是否失效
	public String type;//法规类型
	public String lib;//所属机构
	public String dateTime; 
	public LegalInformationBean() {
	}
	public String getCreate_time1() {
		return create_time1;
	}
	/**
	 * Writes the public postDate field as well. A later direct assignment to postDate overrides
	 * it, while create_time1 keeps the old value.
	 */
	public void setCreate_time1(String create_time1) {
		this.create_time1 = create_time1;
		this.postDate = create_time1;
	}
	public String getLocal_regulations_id() {
		return local_regulations_id;
	}
	public void setLocal_regulations_id(String local_regulations_id) {
		this.local_regulations_id = local_regulations_id;
		this.id = local_regulations_id;
	}
	public String getLocal_regulations_title() {
		return local_regulations_title;
	}
	/**
	 * Copies into statute, not title, so title stays as it was.
	 */
	public void setLocal_regulations_title(String local_regulations_title) {
		this.local_regulations_title = local_regulations_title;
		this.statute = local_regulations_title;
	}

	
}
