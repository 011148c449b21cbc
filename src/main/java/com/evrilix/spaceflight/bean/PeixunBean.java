/*
 * Holds one training record as a flat, serializable set of fields with plain getters and setters,
 * and a toString that prints every field. No method validates, converts or links values: each
 * setter stores exactly what it is given, so nulls pass through and unset ints and longs stay 0.
 * The begin and end times are each kept twice, as a long and as a separate string, and nothing in
 * the class keeps each pair consistent. Java serialization derives the stream version from the
 * field layout, so adding, removing or retyping a field changes which stored instances can be read
 * back.
 */
package com.evrilix.spaceflight.bean;

import java.io.Serializable;

/**
 * Accessor names follow the JavaBean pattern, so an introspecting mapper sees property names equal
 * to the field names, including areaidjilian and trs_wcm_id with its underscores.
 */
public class PeixunBean implements Serializable{
	private	String areaName;
	private	String areaidjilian;
	private	int choiseTarget;
	private	int continueDay;
	/**
	 * Stored as a raw long; the class performs no date conversion on it.
	 */
	private	long creatDate;
	private	String creattrainpeople;
	private	int mustTarget;
	private	int trainApplyType;
	private	String trainAuthor;
	/**
	 * trainBeginDate and trainBeginDateStr are set independently, so setting only one leaves the
	 * other at 0 or null.
	 */
	private	long trainBeginDate;
	private	String trainBeginDateStr;
	private	int trainClicks;
	/**
	 * The same pairing rule as the begin time applies here: trainEndDateStr is not derived from
	 * this value.
	 */
	private	long trainEndDate;
	private	String trainEndDateStr;
	private	String trainId;
	private	String trainImg;
	private	String trainIntro;
	private	String trainName;
	private	String trainPic;
	private	String trainRemar;
	private	int trainStatus;
	private	int trainType;
	/**
	 * Unlike trainId, which is a String, this identifier is an int and so defaults to 0 rather
	 * than null.
	 */
	private	int trs_wcm_id;
	@Override
	public String toString() {
		return "PeixunBean [areaName=" + areaName + ", areaidjilian="
				+ areaidjilian + ", choiseTarget=" + choiseTarget
				+ ", continueDay=" + continueDay + ", creatDate=" + creatDate
				+ ", creattrainpeople=" + creattrainpeople + ", mustTarget="
				+ mustTarget + ", trainApplyType=" + trainApplyType
				+ ", trainAuthor=" + trainAuthor + ", trainBeginDate="
				+ trainBeginDate + ", trainBeginDateStr=" + trainBeginDateStr
				+ ", trainClicks=" + trainClicks + ", trainEndDate="
				+ trainEndDate + ", trainEndDateStr=" + trainEndDateStr
				+ ", trainId=" + trainId + ", trainImg=" + trainImg
				+ ", trainIntro=" + trainIntro + ", trainName=" + trainName
				+ ", trainPic=" + trainPic + ", trainRemar=" + trainRemar
				+ ", trainStatus=" + trainStatus + ", trainType=" + trainType
				+ ", trs_wcm_id=" + trs_wcm_id + "]";
	}
	public String getAreaName() {
		return areaName;
	}
	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}
	public String getAreaidjilian() {
		return areaidjilian;
	}
	public void setAreaidjilian(String areaidjilian) {
		this.areaidjilian = areaidjilian;
	}
	public int getChoiseTarget() {
		return choiseTarget;
	}
	public void setChoiseTarget(int choiseTarget) {
		this.choiseTarget = choiseTarget;
	}
	public int getContinueDay() {
		return continueDay;
	}
	public void setContinueDay(int continueDay) {
		this.continueDay = continueDay;
	}
	public long getCreatDate() {
		return creatDate;
	}
	public void setCreatDate(long creatDate) {
		this.creatDate = creatDate;
	}
	public String getCreattrainpeople() {
		return creattrainpeople;
	}
	public void setCreattrainpeople(String creattrainpeople) {
		this.creattrainpeople = creattrainpeople;
	}
	public int getMustTarget() {
		return mustTarget;
	}
	public void setMustTarget(int mustTarget) {
		this.mustTarget = mustTarget;
	}
	public int getTrainApplyType() {
		return trainApplyType;
	}
	public void setTrainApplyType(int trainApplyType) {
		this.trainApplyType = trainApplyType;
	}
	public String getTrainAuthor() {
		return trainAuthor;
	}
	public void setTrainAuthor(String trainAuthor) {
		this.trainAuthor = trainAuthor;
	}
	public long getTrainBeginDate() {
		return trainBeginDate;
	}
	public void setTrainBeginDate(long trainBeginDate) {
		this.trainBeginDate = trainBeginDate;
	}
	public String getTrainBeginDateStr() {
		return trainBeginDateStr;
	}
	public void setTrainBeginDateStr(String trainBeginDateStr) {
		this.trainBeginDateStr = trainBeginDateStr;
	}
	public int getTrainClicks() {
		return trainClicks;
	}
	public void setTrainClicks(int trainClicks) {
		this.trainClicks = trainClicks;
	}
	public long getTrainEndDate() {
		return trainEndDate;
	}
	public void setTrainEndDate(long trainEndDate) {
		this.trainEndDate = trainEndDate;
	}
	public String getTrainEndDateStr() {
		return trainEndDateStr;
	}
	public void setTrainEndDateStr(String trainEndDateStr) {
		this.trainEndDateStr = trainEndDateStr;
	}
	public String getTrainId() {
		return trainId;
	}
	public void setTrainId(String trainId) {
		this.trainId = trainId;
	}
	public String getTrainImg() {
		return trainImg;
	}
	public void setTrainImg(String trainImg) {
		this.trainImg = trainImg;
	}
	public String getTrainIntro() {
		return trainIntro;
	}
	public void setTrainIntro(String trainIntro) {
		this.trainIntro = trainIntro;
	}
	public String getTrainName() {
		return trainName;
	}
	public void setTrainName(String trainName) {
		this.trainName = trainName;
	}
	public String getTrainPic() {
		return trainPic;
	}
	public void setTrainPic(String trainPic) {
		this.trainPic = trainPic;
	}
	public String getTrainRemar() {
		return trainRemar;
	}
	public void setTrainRemar(String trainRemar) {
		this.trainRemar = trainRemar;
	}
	public int getTrainStatus() {
		return trainStatus;
	}
	public void setTrainStatus(int trainStatus) {
		this.trainStatus = trainStatus;
	}
	public int getTrainType() {
		return trainType;
	}
	public void setTrainType(int trainType) {
		this.trainType = trainType;
	}
	public int getTrs_wcm_id() {
		return trs_wcm_id;
	}
	public void setTrs_wcm_id(int trs_wcm_id) {
		this.trs_wcm_id = trs_wcm_id;
	}
	
	
}
