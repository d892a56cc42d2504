package com.mitevia.jzsq.bean;

import java.util.List;

/**
 * One order read back from a door controller over Bluetooth: its type, the result (extra, hex)
 * of an open order, or the card and password records it carries.
 */
public class OpenDoorOrderBean {
	private int orderType;
	private String extra;
	private List<OrderBody> orderBodyList;

	public int getOrderType() {
		return orderType;
	}

	public void setOrderType(int orderType) {
		this.orderType = orderType;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public List<OrderBody> getOrderBodyList() {
		return orderBodyList;
	}

	public void setOrderBodyList(List<OrderBody> orderBodyList) {
		this.orderBodyList = orderBodyList;
	}

	/**
	 * One record: when the door was opened, and by which card (inner number) or password.
	 */
	public static class OrderBody {
		private String time;
		private String innerNumber;
		private String pwd;

		public String getTime() {
			return time;
		}

		public void setTime(String time) {
			this.time = time;
		}

		public String getInnerNumber() {
			return innerNumber;
		}

		public void setInnerNumber(String innerNumber) {
			this.innerNumber = innerNumber;
		}

		public String getPwd() {
			return pwd;
		}

		public void setPwd(String pwd) {
			this.pwd = pwd;
		}
	}
}
