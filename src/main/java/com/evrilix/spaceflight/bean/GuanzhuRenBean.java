/*
 * A plain user summary: id, avatar, name, created time as text, and int counts of score, posts,
 * fans and follows.
 */
package com.evrilix.spaceflight.bean;

/**
 * A followed user (or fan) with the counts the follow list shows.
 */
public class GuanzhuRenBean {
	/**
	 * An int id, unlike the String ids of the order and address beans, so compare with ==.
	 */
	private int id;
	private String avatar;
	private String name;
	private String created;
	/**
	 * Counts are ints and read 0 when never set, so a missing count shows as zero.
	 */
	private int score;
	private int posts;
	private int fans;
	private int follows;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getCreated() {
		return created;
	}
	public void setCreated(String created) {
		this.created = created;
	}
	public int getScore() {
		return score;
	}
	public void setScore(int score) {
		this.score = score;
	}
	public int getPosts() {
		return posts;
	}
	public void setPosts(int posts) {
		this.posts = posts;
	}
	public int getFans() {
		return fans;
	}
	public void setFans(int fans) {
		this.fans = fans;
	}
	public int getFollows() {
		return follows;
	}
	public void setFollows(int follows) {
		this.follows = follows;
	}
}
