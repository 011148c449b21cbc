/*
 * Follows the reply's nesting: code and info at the top, then list, then organCusTomPerson, then
 * study_name.
 */
package com.evrilix.spaceflight.bean;

/**
 * The study-name reply: code "200" with list.organCusTomPerson.study_name, else info.
 */
public class UserStudyBean {
	/**
	 * A String, so test with "200".equals(code), not ==.
	 */
	private String code;
	private String info;
	/**
	 * Null when absent. Reach study_name through getList().getOrganCusTomPerson().getStudy_name()
	 * only after checking each step for null.
	 */
	private ListBean list;
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getInfo() {
		return info;
	}
	public void setInfo(String info) {
		this.info = info;
	}
	public ListBean getList() {
		return list;
	}
	public void setList(ListBean list) {
		this.list = list;
	}

	public static class ListBean {
		private OrganCusTomPersonBean organCusTomPerson;
		public OrganCusTomPersonBean getOrganCusTomPerson() {
			return organCusTomPerson;
		}
		public void setOrganCusTomPerson(OrganCusTomPersonBean organCusTomPerson) {
			this.organCusTomPerson = organCusTomPerson;
		}
	}

	public static class OrganCusTomPersonBean {
		private String study_name;
		public String getStudy_name() {
			return study_name;
		}
		public void setStudy_name(String study_name) {
			this.study_name = study_name;
		}
	}
}
