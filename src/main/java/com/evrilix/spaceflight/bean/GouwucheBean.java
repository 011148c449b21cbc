/*
 * Represents one entry with type codes, an id, a count, stock, a thumbnail, a title, a content
 * URL, prices, and buy and delete flags. Defaults give a new entry a count of 1, an empty
 * thumbnail string, both flags false and goodsType 0. Setters store values without checks or
 * derivation. The prices in particular are not computed from the count.
 */
package com.evrilix.spaceflight.bean;

import java.io.Serializable;

public class GouwucheBean implements Serializable {
	private int bindType;
	private int bindVerId;
	private int cartType;
	/**
	 * Starts at 1 so a new entry counts as one item. setCount accepts any int, including 0 or
	 * negative values, unchecked.
	 */
	private int count = 1;
	private String id;
	private int stockNum;
	/**
	 * Starts as an empty string, so getThumbImg returns non-null until setThumbImg is given null.
	 */
	private String thumbImg = "";
	private String title;
	private String contentUrl;
	/**
	 * Not derived from count and truePrice. For example, count 3 with truePrice 10.0 still leaves
	 * totalPric at 0.0 until setTotalPric is called.
	 */
	private double totalPric;
	private double truePrice;
	private boolean isBuy =false;
	private boolean isDel =false;
	private int goodsType=0;


	/**
	 * Includes every field except contentUrl.
	 */
	@Override
	public String toString() {
		return "GouwucheBean [bindType=" + bindType + ", bindVerId="
				+ bindVerId + ", cartType=" + cartType + ", count=" + count
				+ ", id=" + id + ", stockNum=" + stockNum + ", thumbImg="
				+ thumbImg + ", title=" + title + ", totalPric=" + totalPric
				+ ", truePrice=" + truePrice + ", isBuy=" + isBuy
				+ ", isDel=" + isDel + ", goodsType="
				+ goodsType + "]";
	}


	public int getGoodsType() {
		return goodsType;
	}


	public void setGoodsType(int goodsType) {
		this.goodsType = goodsType;
	}


	public boolean isBuy() {
		return isBuy;
	}

	public void setBuy(boolean isBuy) {
		this.isBuy = isBuy;
	}

	public boolean isDel() {
		return isDel;
	}

	public void setDel(boolean isDel) {
		this.isDel = isDel;
	}

	public int getBindType() {
		return bindType;
	}

	public void setBindType(int bindType) {
		this.bindType = bindType;
	}

	public int getBindVerId() {
		return bindVerId;
	}

	public void setBindVerId(int bindVerId) {
		this.bindVerId = bindVerId;
	}

	public int getCartType() {
		return cartType;
	}

	public void setCartType(int cartType) {
		this.cartType = cartType;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getStockNum() {
		return stockNum;
	}

	public void setStockNum(int stockNum) {
		this.stockNum = stockNum;
	}

	public String getThumbImg() {
		return thumbImg;
	}

	public void setThumbImg(String thumbImg) {
		this.thumbImg = thumbImg;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContentUrl() {
		return contentUrl;
	}

	public void setContentUrl(String contentUrl) {
		this.contentUrl = contentUrl;
	}

	public double getTotalPric() {
		return totalPric;
	}

	public void setTotalPric(double totalPric) {
		this.totalPric = totalPric;
	}

	public double getTruePrice() {
		return truePrice;
	}

	public void setTruePrice(double truePrice) {
		this.truePrice = truePrice;
	}
}
