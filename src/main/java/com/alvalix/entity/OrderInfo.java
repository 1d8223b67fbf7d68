/*
 * Carries one order exactly as it comes from the server: identifiers, times, contact, state, chef,
 * audit, refund and price fields. Almost every field is a String stored without parsing or
 * validation. Only the four fee and price fields are doubles. Being Serializable, a whole order
 * can be placed in an Intent extra or a Bundle.
 */
package com.alvalix.entity;

import java.io.Serializable;

/**
 * 订单信息
 *
 * orderState holds display text ("新订单", "催单"...) in the takeout, campus, supermarket and
 * top-grade lists, and a numeric code "1".."7" in the chef and company lists. The four prices are
 * primitive doubles, so an unset price reads 0.0.
 */
public class OrderInfo implements Serializable {

	/**
	 * orderId and orderNo are two distinct fields, and the class never derives one from the other,
	 * so fill each from the response separately.
	 */
	private String orderId; // 订单ID
	private String orderNo; // 订单号
	private String createTime; // 下单时间
	private String payTime; // 支付时间
	private String address; // 送餐地址
	private String mobile; // 联系电话
	private String userName; // 联系人
	/**
	 * The head count is kept as text, so an empty or non-numeric value is stored unchanged.
	 */
	private String peopleNum; // 用餐人数
	/**
	 * The same field holds text labels in some lists and codes such as "3" in others, so compare
	 * it only against the form used by the list that filled it.
	 */
	private String orderState; // 订单状态
	private String receiveState; // 配送状态
	private String delivery; // 配送方式 1平台配送
	private String deliveryName; // 配送员
	/**
	 * settleType and payType are two separate payment strings, and neither is checked against a
	 * fixed set.
	 */
	private String settleType; // 支付方式
	private String payType; // 支付类型
	private String remark; // 备注
	/**
	 * serviceTime and visitTime are independent strings; setting one leaves the other untouched,
	 * and an unset one reads null.
	 */
	private String serviceTime; // 送餐时间
	private String visitTime; // 上门时间
	private String chefid; // 厨师ID
	private String chefName; // 厨师名称
	private String audit; // 审核状态
	/**
	 * Unlike the double fees below, costPrice and uncentivePrice are Strings, so they must be
	 * parsed before any sum with those fees, and an unset one reads null rather than 0.
	 */
	private String costPrice; // 总金额
	private String uncentivePrice; // 不参与优惠金额
	private String userId; // 用户ID
	/**
	 * The three refund fields stay null on an order that was never given refund data.
	 */
	private String refundId; // 退款ID
	private String refundNo; // 退款单号
	private String refundTime; // 退款时间
	/**
	 * Doubles hold binary fractions, so a sum such as 0.1 + 0.2 prints as 0.30000000000000004
	 * unless it is formatted; round before showing money.
	 */
	private double boxPrice; // 餐盒费
	private double packPrice; // 打包费
	private double dPrice; // 配送费
	private double totalPrice; // 折后价

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getPayTime() {
		return payTime;
	}

	public void setPayTime(String payTime) {
		this.payTime = payTime;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPeopleNum() {
		return peopleNum;
	}

	public void setPeopleNum(String peopleNum) {
		this.peopleNum = peopleNum;
	}

	public String getOrderState() {
		return orderState;
	}

	public void setOrderState(String orderState) {
		this.orderState = orderState;
	}

	public String getReceiveState() {
		return receiveState;
	}

	public void setReceiveState(String receiveState) {
		this.receiveState = receiveState;
	}

	public String getDelivery() {
		return delivery;
	}

	public void setDelivery(String delivery) {
		this.delivery = delivery;
	}

	public String getDeliveryName() {
		return deliveryName;
	}

	public void setDeliveryName(String deliveryName) {
		this.deliveryName = deliveryName;
	}

	public String getSettleType() {
		return settleType;
	}

	public void setSettleType(String settleType) {
		this.settleType = settleType;
	}

	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getServiceTime() {
		return serviceTime;
	}

	public void setServiceTime(String serviceTime) {
		this.serviceTime = serviceTime;
	}

	public String getVisitTime() {
		return visitTime;
	}

	public void setVisitTime(String visitTime) {
		this.visitTime = visitTime;
	}

	public void setChefid(String chefid) {
		this.chefid = chefid;
	}

	public String getChefName() {
		return chefName;
	}

	public void setChefName(String chefName) {
		this.chefName = chefName;
	}

	public String getAudit() {
		return audit;
	}

	public void setAudit(String audit) {
		this.audit = audit;
	}

	public String getCostPrice() {
		return costPrice;
	}

	public void setCostPrice(String costPrice) {
		this.costPrice = costPrice;
	}

	public String getUncentivePrice() {
		return uncentivePrice;
	}

	public void setUncentivePrice(String uncentivePrice) {
		this.uncentivePrice = uncentivePrice;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getRefundId() {
		return refundId;
	}

	public void setRefundId(String refundId) {
		this.refundId = refundId;
	}

	public String getRefundNo() {
		return refundNo;
	}

	public void setRefundNo(String refundNo) {
		this.refundNo = refundNo;
	}

	public String getRefundTime() {
		return refundTime;
	}

	public void setRefundTime(String refundTime) {
		this.refundTime = refundTime;
	}

	public double getBoxPrice() {
		return boxPrice;
	}

	public void setBoxPrice(double boxPrice) {
		this.boxPrice = boxPrice;
	}

	public double getPackPrice() {
		return packPrice;
	}

	public void setPackPrice(double packPrice) {
		this.packPrice = packPrice;
	}

	public double getdPrice() {
		return dPrice;
	}

	public void setdPrice(double dPrice) {
		this.dPrice = dPrice;
	}

	public double getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(double totalPrice) {
		this.totalPrice = totalPrice;
	}
}
