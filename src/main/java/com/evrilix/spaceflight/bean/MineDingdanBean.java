/*
 * One order row: ids, state, time text, item count, two text amounts and its goods lines. It is
 * Serializable together with its nested GoodsBean, so the whole order, goods included, can be put
 * in an Intent.
 */
package com.evrilix.spaceflight.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One order of the order list; passed to the detail and pay screens in an Intent.
 * state: 3, 5, 8, 9, 10 as the order list shows them.
 */
public class MineDingdanBean implements Serializable {
	/**
	 * A fixed stream id; changing it breaks reading orders serialized earlier.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String orderid;
	/**
	 * Unset reads 0, which is none of the listed states.
	 */
	private int state;
	private String time;
	/**
	 * An int count, unlike the text amounts beside it.
	 */
	private int totalNum;
	private String totalAmt;
	private String totalPrice;
	/**
	 * The getter returns the list itself, not a copy.
	 */
	private List<GoodsBean> goods;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getOrderid() {
		return orderid;
	}
	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public int getTotalNum() {
		return totalNum;
	}
	public void setTotalNum(int totalNum) {
		this.totalNum = totalNum;
	}
	public String getTotalAmt() {
		return totalAmt;
	}
	public void setTotalAmt(String totalAmt) {
		this.totalAmt = totalAmt;
	}
	public String getTotalPrice() {
		return totalPrice;
	}
	public void setTotalPrice(String totalPrice) {
		this.totalPrice = totalPrice;
	}
	public List<GoodsBean> getGoods() {
		return goods;
	}
	public void setGoods(List<GoodsBean> goods) {
		this.goods = goods;
	}

	/**
	 * One goods line of an order.
	 */
	public static class GoodsBean implements Serializable {
		/**
		 * GoodsBean has to stay Serializable. Otherwise, serializing an order with any goods
		 * throws NotSerializableException.
		 */
		private static final long serialVersionUID = 1L;
		private String title;
		private String thumbImg;
		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public String getThumbImg() {
			return thumbImg;
		}
		public void setThumbImg(String thumbImg) {
			this.thumbImg = thumbImg;
		}
	}
}
