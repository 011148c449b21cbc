/*
 * Bundles a TraincourseBean, the must and choice lists of CurseBean each with its own int count, a
 * totalTrainTarget and a status string. All values are stored exactly as set: totalTrainTarget is
 * not computed from mustCount and choiceCount, and neither count is derived from the size of its
 * list. Unlike TrainDetailBean, it has no toString override.
 */
package com.evrilix.spaceflight.bean;

import java.io.Serializable;
import java.util.List;

public class TrainStudyBean implements Serializable{
	private TraincourseBean traincourse;
	private List<CurseBean> mustTrainTargetList;
	private int mustCount;
	private List<CurseBean> choiceTrainTargetList;
	private int choiceCount;
	/**
	 * Stays 0 until setTotalTrainTarget is called, whatever the lists hold.
	 */
	private int totalTrainTarget;
	private String status;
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
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public int getTotalTrainTarget() {
		return totalTrainTarget;
	}
	public void setTotalTrainTarget(int totalTrainTarget) {
		this.totalTrainTarget = totalTrainTarget;
	}
	public TraincourseBean getTraincourse() {
		return traincourse;
	}
	public void setTraincourse(TraincourseBean traincourse) {
		this.traincourse = traincourse;
	}
	public List<CurseBean> getChoiceTrainTargetList() {
		return choiceTrainTargetList;
	}
	public void setChoiceTrainTargetList(List<CurseBean> choiceTrainTargetList) {
		this.choiceTrainTargetList = choiceTrainTargetList;
	}
	public List<CurseBean> getMustTrainTargetList() {
		return mustTrainTargetList;
	}
	public void setMustTrainTargetList(List<CurseBean> mustTrainTargetList) {
		this.mustTrainTargetList = mustTrainTargetList;
	}
	
	
}
