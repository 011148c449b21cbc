/*
 * Holds one order's detail reply: ids, state, creation time and money at the top, with goods
 * lines, receiver, delivery company and invoice in static nested beans. Every amount is kept as a
 * String, so any arithmetic needs parsing first, and every object field stays null until set. The
 * nested classes are static, so they can be created without an enclosing order. None of these
 * classes is Serializable.
 */
package com.evrilix.spaceflight.bean;

import java.util.List;

/**
 * An order's detail; createDate is the time in milliseconds as text.
 */
public class DingDanDetailBean {
	private String id;
	private String code;
	/**
	 * An int, so an unset bean reads 0.
	 */
	private int state;
	/**
	 * Text, not a number: "1000" is one second after the epoch. Parse it as a long before building
	 * a date, since millisecond times overflow an int.
	 */
	private String createDate;
	/**
	 * freight, goodsTotalPrice and totalAmt are independent text amounts; no sum between them is
	 * enforced here.
	 */
	private String freight;
	private String goodsTotalPrice;
	private String totalAmt;
	/**
	 * The getter returns this list itself, not a copy, so changes made through it change the bean.
	 */
	private List<GoodsListBean> goodsList;
	private ReceiverBean receiver;
	private SendWayBean sendWay;
	private Bill bill;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	public String getCreateDate() {
		return createDate;
	}
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
	public String getFreight() {
		return freight;
	}
	public void setFreight(String freight) {
		this.freight = freight;
	}
	public String getGoodsTotalPrice() {
		return goodsTotalPrice;
	}
	public void setGoodsTotalPrice(String goodsTotalPrice) {
		this.goodsTotalPrice = goodsTotalPrice;
	}
	public String getTotalAmt() {
		return totalAmt;
	}
	public void setTotalAmt(String totalAmt) {
		this.totalAmt = totalAmt;
	}
	public List<GoodsListBean> getGoodsList() {
		return goodsList;
	}
	public void setGoodsList(List<GoodsListBean> goodsList) {
		this.goodsList = goodsList;
	}
	public ReceiverBean getReceiver() {
		return receiver;
	}
	public void setReceiver(ReceiverBean receiver) {
		this.receiver = receiver;
	}
	public SendWayBean getSendWay() {
		return sendWay;
	}
	public void setSendWay(SendWayBean sendWay) {
		this.sendWay = sendWay;
	}
	public Bill getBill() {
		return bill;
	}
	public void setBill(Bill bill) {
		this.bill = bill;
	}

	/**
	 * The receiver's name, mobile and a single address string.
	 */
	public static class ReceiverBean {
		private String rcverName;
		private String rcverMobile;
		private String rcverAddress;
		public String getRcverName() {
			return rcverName;
		}
		public void setRcverName(String rcverName) {
			this.rcverName = rcverName;
		}
		public String getRcverMobile() {
			return rcverMobile;
		}
		public void setRcverMobile(String rcverMobile) {
			this.rcverMobile = rcverMobile;
		}
		public String getRcverAddress() {
			return rcverAddress;
		}
		public void setRcverAddress(String rcverAddress) {
			this.rcverAddress = rcverAddress;
		}
	}

	/**
	 * billType: "1" plain, "2" VAT special, "3" fixed-amount, "4" electronic.
	 */
	public static class Bill {
		/**
		 * A String code, so compare with equals("2"), not ==.
		 */
		private String billType;
		private String bullName;
		private String taxpayeridentificationnumber;
		private String mobile;
		public String getBillType() {
			return billType;
		}
		public void setBillType(String billType) {
			this.billType = billType;
		}
		public String getBullName() {
			return bullName;
		}
		public void setBullName(String bullName) {
			this.bullName = bullName;
		}
		public String getTaxpayeridentificationnumber() {
			return taxpayeridentificationnumber;
		}
		public void setTaxpayeridentificationnumber(String taxpayeridentificationnumber) {
			this.taxpayeridentificationnumber = taxpayeridentificationnumber;
		}
		public String getMobile() {
			return mobile;
		}
		public void setMobile(String mobile) {
			this.mobile = mobile;
		}
	}

	/**
	 * Carries only the delivery company's name.
	 */
	public static class SendWayBean {
		private String sendCorpName;
		public String getSendCorpName() {
			return sendCorpName;
		}
		public void setSendCorpName(String sendCorpName) {
			this.sendCorpName = sendCorpName;
		}
	}

	public static class GoodsListBean {
		private String title;
		/**
		 * buyNumber is an int count, while totalPrice is text and is not derived from it here.
		 */
		private int buyNumber;
		private String totalPrice;
		private String thumbImg;
		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public int getBuyNumber() {
			return buyNumber;
		}
		public void setBuyNumber(int buyNumber) {
			this.buyNumber = buyNumber;
		}
		public String getTotalPrice() {
			return totalPrice;
		}
		public void setTotalPrice(String totalPrice) {
			this.totalPrice = totalPrice;
		}
		public String getThumbImg() {
			return thumbImg;
		}
		public void setThumbImg(String thumbImg) {
			this.thumbImg = thumbImg;
		}
	}
}
