/*
 * One row of a statistics detail list, made of an order id, its number, an amount and a portion
 * count. All four are kept as strings, so any total over rows must parse price and totalSum first.
 */
package com.alvalix.entity;

/**
 * 统计明细中的一单
 */
public class StatisticsOrderInfo {

	private String orderId;
	private String ordernum; // 订单号
	private String price; // 金额
	private String totalSum; // 份数

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getOrdernum() {
		return ordernum;
	}

	public void setOrdernum(String ordernum) {
		this.ordernum = ordernum;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getTotalSum() {
		return totalSum;
	}

	public void setTotalSum(String totalSum) {
		this.totalSum = totalSum;
	}
}
