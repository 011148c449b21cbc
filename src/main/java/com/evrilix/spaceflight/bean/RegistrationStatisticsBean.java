/*
 * Holds nine int counters, one per category named by its field, with a getter and a setter for
 * each and a toString listing all nine. The Chinese identifiers are legal Java names and are
 * appended directly to get and set, as in get其他单位, so any code working from bean properties must
 * use these exact names. Counters start at 0, and the setters accept any int, negatives included.
 */
package com.evrilix.spaceflight.bean;

import java.io.Serializable;

public class RegistrationStatisticsBean implements Serializable{
	
	private int 其他单位;
	private int 内审机构;
	private int 地方审计机关;
	private int 审计其他;
	private int 审计行业;
	private int 演示单位;
	private int 电子商务用户;
	private int 社会审计机构;
	private int 观摩单位;
	
	@Override
	public String toString() {
		// Prints the counters in declaration order, so a new instance prints
		// "RegistrationStatisticsBean [其他单位=0, 内审机构=0, ...".
		return "RegistrationStatisticsBean [其他单位=" + 其他单位 + ", 内审机构="
				+ 内审机构 + ", 地方审计机关=" + 地方审计机关 + ", 审计其他=" + 审计其他
				+ ", 审计行业=" + 审计行业 + ", 演示单位=" + 演示单位 + ", 电子商务用户="
				+ 电子商务用户 + ", 社会审计机构=" + 社会审计机构 + ", 观摩单位=" + 观摩单位 + "]";
	}

	public int get其他单位() {
		return 其他单位;
	}
	public void set其他单位(int 其他单位) {
		this.其他单位 = 其他单位;
	}
	public int get内审机构() {
		return 内审机构;
	}
	public void set内审机构(int 内审机构) {
		this.内审机构 = 内审机构;
	}
	public int get地方审计机关() {
		return 地方审计机关;
	}
	public void set地方审计机关(int 地方审计机关) {
		this.地方审计机关 = 地方审计机关;
	}
	public int get审计其他() {
		return 审计其他;
	}
	public void set审计其他(int 审计其他) {
		this.审计其他 = 审计其他;
	}
	public int get审计行业() {
		return 审计行业;
	}
	public void set审计行业(int 审计行业) {
		this.审计行业 = 审计行业;
	}
	public int get演示单位() {
		return 演示单位;
	}
	public void set演示单位(int 演示单位) {
		this.演示单位 = 演示单位;
	}
	public int get电子商务用户() {
		return 电子商务用户;
	}
	public void set电子商务用户(int 电子商务用户) {
		this.电子商务用户 = 电子商务用户;
	}
	public int get社会审计机构() {
		return 社会审计机构;
	}
	public void set社会审计机构(int 社会审计机构) {
		this.社会审计机构 = 社会审计机构;
	}
	public int get观摩单位() {
		return 观摩单位;
	}
	public void set观摩单位(int 观摩单位) {
		this.观摩单位 = 观摩单位;
	}
	

	
	
}
