/*
 * Holds one training entry. It adds applycount, isapply, kaoshicount, kenchengcount, trainImglong
 * and ziyuancoun to the fields PeixunBean also has, but lacks areaName, areaidjilian and trainPic.
 * Every accessor just reads or writes its field, with no validation, conversion or cross-field
 * logic. There is no toString override, so printing an instance gives Object's default
 * class-and-hash text. serialVersionUID is fixed at 1, so serialized instances stay readable
 * across field changes that Java serialization treats as compatible, such as adding a field.
 */
package com.evrilix.spaceflight.bean;

import java.io.Serializable;

public class TrainBean implements Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * Kept as a String, unlike the int counters below, so it reads as null rather than 0 when
	 * never set, and callers must parse it before doing arithmetic.
	 */
	private String applycount;
	private int choiseTarget;
	private int continueDay;
	private long creatDate;
	private String creattrainpeople;
	/**
	 * Defaults to false. The getter is named isIsapply, which bean introspection reads as a
	 * boolean property called isapply.
	 */
	private boolean isapply;
	private int kaoshicount;
	private int kenchengcount;
	private int mustTarget;
	private int trainApplyType;
	private String trainAuthor;
	/**
	 * Stored independently of trainBeginDateStr: setting one leaves the other unchanged, so a 0
	 * here can sit next to a filled-in string.
	 */
	private long trainBeginDate;
	private String trainBeginDateStr;
	private int trainClicks;
	/**
	 * trainEndDate and trainEndDateStr follow the same rule, and neither setter updates the other.
	 */
	private long trainEndDate;
	private String trainEndDateStr;
	private String trainId;
	private String trainImg;
	private String trainImglong;
	private String trainIntro;
	private String trainName;
	private String trainRemar;
	private int trainStatus;
	private int trainType;
	/**
	 * An int id, so an unset value reads as 0, whereas trainId is a String and reads as null.
	 */
	private int trs_wcm_id;
	private int ziyuancoun;
	public String getApplycount() {
		return applycount;
	}
	public void setApplycount(String applycount) {
		this.applycount = applycount;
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
	public boolean isIsapply() {
		return isapply;
	}
	public void setIsapply(boolean isapply) {
		this.isapply = isapply;
	}
	public int getKaoshicount() {
		return kaoshicount;
	}
	public void setKaoshicount(int kaoshicount) {
		this.kaoshicount = kaoshicount;
	}
	public int getKenchengcount() {
		return kenchengcount;
	}
	public void setKenchengcount(int kenchengcount) {
		this.kenchengcount = kenchengcount;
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
	public String getTrainName() {
		return trainName;
	}
	public void setTrainName(String trainName) {
		this.trainName = trainName;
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
	public int getZiyuancoun() {
		return ziyuancoun;
	}
	public void setZiyuancoun(int ziyuancoun) {
		this.ziyuancoun = ziyuancoun;
	}
	
	
}
