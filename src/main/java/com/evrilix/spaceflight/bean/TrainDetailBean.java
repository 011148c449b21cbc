/*
 * Bundles the details of one training: a TraincourseBean, two lists of CurseBean with an int count
 * beside each, a RegistrationStatisticsBean and a status string. The counts are plain ints set on
 * their own, and nothing here compares choiceCount or mustCount with the size of the matching
 * list. Setters store the given references, so a list passed in is the same list later returned.
 */
package com.evrilix.spaceflight.bean;

import java.io.Serializable;
import java.util.List;

public class TrainDetailBean implements Serializable{
	private TraincourseBean traincourse;
	private List<CurseBean> choice_pageView;
	private List<CurseBean> must_pageView;
	private int choiceCount;
	private int mustCount;
	private RegistrationStatisticsBean registrationStatistics;
	private String status;
	@Override
	public String toString() {
		return "TrainDetailBean [choiceCount=" + choiceCount + ", mustCount="
				+ mustCount + ", registrationStatistics="
				+ registrationStatistics + ", status=" + status
				+ ", traincourse=" + traincourse + ", choice_pageView="
				+ choice_pageView + ", must_pageView=" + must_pageView + "]";
	}
	public TraincourseBean getTraincourse() {
		return traincourse;
	}
	public void setTraincourse(TraincourseBean traincourse) {
		this.traincourse = traincourse;
	}
	public List<CurseBean> getChoice_pageView() {
		return choice_pageView;
	}
	public void setChoice_pageView(List<CurseBean> choice_pageView) {
		this.choice_pageView = choice_pageView;
	}
	public List<CurseBean> getMust_pageView() {
		return must_pageView;
	}
	public void setMust_pageView(List<CurseBean> must_pageView) {
		this.must_pageView = must_pageView;
	}
	public int getChoiceCount() {
		return choiceCount;
	}
	public void setChoiceCount(int choiceCount) {
		this.choiceCount = choiceCount;
	}
	public int getMustCount() {
		return mustCount;
	}
	public void setMustCount(int mustCount) {
		this.mustCount = mustCount;
	}
	public RegistrationStatisticsBean getRegistrationStatistics() {
		return registrationStatistics;
	}
	public void setRegistrationStatistics(RegistrationStatisticsBean registrationStatistics) {
		this.registrationStatistics = registrationStatistics;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	
	
}
