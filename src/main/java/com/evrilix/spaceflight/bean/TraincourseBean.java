/*
 * A training class's name, text dates, image, intro, continueDay, and its must and choise course
 * targets with the counts done. It is Serializable, so it can travel inside a Serializable detail
 * or record bean.
 */
package com.evrilix.spaceflight.bean;

import java.io.Serializable;

/**
 * The training class itself inside a class detail or study record: targets are the
 * courses to pass, the Num fields the courses done.
 */
public class TraincourseBean implements Serializable {
	/**
	 * A fixed stream id; changing it breaks reading instances serialized earlier.
	 */
	private static final long serialVersionUID = 1L;
	private String trainName;
	/**
	 * Dates are text and are not parsed or checked here.
	 */
	private String trainBeginDateStr;
	private String trainEndDateStr;
	private String trainImglong;
	private String trainIntro;
	/**
	 * An int day count, 0 when never set.
	 */
	private int continueDay;
	/**
	 * The fields pair up: mustTarget with mustNum, and choiseTarget with choiseNum. With
	 * mustTarget 5 and mustNum 3, three of five must courses are done. Nothing caps a count at its
	 * target.
	 */
	private int mustTarget;
	private int choiseTarget;
	private int mustNum;
	private int choiseNum;
	public String getTrainName() {
		return trainName;
	}
	public void setTrainName(String trainName) {
		this.trainName = trainName;
	}
	public String getTrainBeginDateStr() {
		return trainBeginDateStr;
	}
	public void setTrainBeginDateStr(String trainBeginDateStr) {
		this.trainBeginDateStr = trainBeginDateStr;
	}
	public String getTrainEndDateStr() {
		return trainEndDateStr;
	}
	public void setTrainEndDateStr(String trainEndDateStr) {
		this.trainEndDateStr = trainEndDateStr;
	}
	public String getTrainImglong() {
		return trainImglong;
	}
	public void setTrainImglong(String trainImglong) {
		this.trainImglong = trainImglong;
	}
	public String getTrainIntro() {
		return trainIntro;
	}
	public void setTrainIntro(String trainIntro) {
		this.trainIntro = trainIntro;
	}
	public int getContinueDay() {
		return continueDay;
	}
	public void setContinueDay(int continueDay) {
		this.continueDay = continueDay;
	}
	public int getMustTarget() {
		return mustTarget;
	}
	public void setMustTarget(int mustTarget) {
		this.mustTarget = mustTarget;
	}
	public int getChoiseTarget() {
		return choiseTarget;
	}
	public void setChoiseTarget(int choiseTarget) {
		this.choiseTarget = choiseTarget;
	}
	public int getMustNum() {
		return mustNum;
	}
	public void setMustNum(int mustNum) {
		this.mustNum = mustNum;
	}
	public int getChoiseNum() {
		return choiseNum;
	}
	public void setChoiseNum(int choiseNum) {
		this.choiseNum = choiseNum;
	}
}
