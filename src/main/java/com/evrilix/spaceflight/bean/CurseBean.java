/*
 * Holds progress, timing and exam figures keyed by trainId, chapterid and courseExamId, as private
 * fields with plain getters and setters. Nothing is computed here: callers set each value and read
 * it back unchanged. The class is Serializable without a declared serialVersionUID, so the JVM
 * derives the stream id from the class structure. Adding or renaming a field therefore makes
 * streams written earlier fail to deserialize with InvalidClassException.
 */
package com.evrilix.spaceflight.bean;

import java.io.Serializable;

public class CurseBean implements Serializable {
	private double kechengjidu; // 任务中课程完成进度
	private double kechengtime; // 学习课程的总时间
	private double kaoshifenshu; // 得分情况
	/**
	 * Start and end values are raw long numbers with no unit or format handling here. The getters
	 * return exactly what was set, and both default to 0.
	 */
	private long endDate;
	private long startDate;
	private String cerId; // 许可证号
	private int chapterid; // 课程章节id
	private int contentType; // 课程类型 1 课程
	private String courseExamId; // 课程考试id
	private String normName; // 课程名
	private double passFinish; // 内容完成进度
	private double passScore; // 及格分
	private String setAllNames; // 全部教学资源名字
	private int setAllStatus; // 是否全部完成 0 否
	private double timeFinish; // 时间完成进度
	/**
	 * totalScore is a String while passScore is a double, so comparing the two needs a parse such
	 * as Double.parseDouble(totalScore) first. A null or non-numeric value makes that parse throw.
	 */
	private String totalScore; // 总分
	private String trainId; // 课程id

	public long getEndDate() {
		return endDate;
	}

	public double getKechengjidu() {
		return kechengjidu;
	}

	public void setKechengjidu(double kechengjidu) {
		this.kechengjidu = kechengjidu;
	}

	public double getKechengtime() {
		return kechengtime;
	}

	public void setKechengtime(double kechengtime) {
		this.kechengtime = kechengtime;
	}

	public void setEndDate(long endDate) {
		this.endDate = endDate;
	}

	public double getKaoshifenshu() {
		return kaoshifenshu;
	}

	public void setKaoshifenshu(double kaoshifenshu) {
		this.kaoshifenshu = kaoshifenshu;
	}

	public long getStartDate() {
		return startDate;
	}

	public void setStartDate(long startDate) {
		this.startDate = startDate;
	}

	/**
	 * Prints most fields but not kechengjidu or kechengtime, so two beans that differ only in
	 * those produce identical text.
	 */
	@Override
	public String toString() {
		return "CurseBean [endDate=" + endDate + ", kaoshifenshu=" + kaoshifenshu + ", startDate=" + startDate
				+ ", cerId=" + cerId + ", chapterid=" + chapterid + ", contentType=" + contentType + ", courseExamId="
				+ courseExamId + ", normName=" + normName + ", passFinish=" + passFinish + ", passScore=" + passScore
				+ ", setAllNames=" + setAllNames + ", setAllStatus=" + setAllStatus + ", timeFinish=" + timeFinish
				+ ", totalScore=" + totalScore + ", trainId=" + trainId + "]";
	}

	public String getCerId() {
		return cerId;
	}

	public void setCerId(String cerId) {
		this.cerId = cerId;
	}

	public int getChapterid() {
		return chapterid;
	}

	public void setChapterid(int chapterid) {
		this.chapterid = chapterid;
	}

	public int getContentType() {
		return contentType;
	}

	public void setContentType(int contentType) {
		this.contentType = contentType;
	}

	public String getCourseExamId() {
		return courseExamId;
	}

	public void setCourseExamId(String courseExamId) {
		this.courseExamId = courseExamId;
	}

	public String getNormName() {
		return normName;
	}

	public void setNormName(String normName) {
		this.normName = normName;
	}

	public double getPassFinish() {
		return passFinish;
	}

	public void setPassFinish(double passFinish) {
		this.passFinish = passFinish;
	}

	public double getPassScore() {
		return passScore;
	}

	public void setPassScore(double passScore) {
		this.passScore = passScore;
	}

	public String getSetAllNames() {
		return setAllNames;
	}

	public void setSetAllNames(String setAllNames) {
		this.setAllNames = setAllNames;
	}

	public int getSetAllStatus() {
		return setAllStatus;
	}

	public void setSetAllStatus(int setAllStatus) {
		this.setAllStatus = setAllStatus;
	}

	public double getTimeFinish() {
		return timeFinish;
	}

	public void setTimeFinish(double timeFinish) {
		this.timeFinish = timeFinish;
	}

	public String getTotalScore() {
		return totalScore;
	}

	public void setTotalScore(String totalScore) {
		this.totalScore = totalScore;
	}

	public String getTrainId() {
		return trainId;
	}

	public void setTrainId(String trainId) {
		this.trainId = trainId;
	}

}
