/*
 * Carries one dish and everything shown or priced with it: its id and category, name, unit and
 * portion count, image and remark, prices and ordering. It also holds its label tiers, size, state
 * flags, bowl and box details, combo detail and summary lists, and its cycle and date. Each field
 * has a plain getter and setter with no validation. Prices use different types: dishPrice,
 * dishyPrice and bowlPrice are primitive doubles that read 0.0 when unset, yPrice is a nullable
 * Double, and boxPrice is a String. The dishyPrice field is reachable through two accessor pairs,
 * so either pair reads and writes the same value.
 */
package com.alvalix.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 菜品信息
 * 
 * @Package com.alvalix.entity
 */
public class MenuInfo implements Serializable {

	private String dishId; // 菜品ID
	private String classid; // 菜单分类ID
	private String dishName; // 菜单名称
	private String dishUnit; // 菜品单位
	/**
	 * The portion count is text, so a value like "2" must be parsed before it is used in any sum.
	 */
	private String dishNum; // 搭配份数 多少份
	private String dishImg; // 菜品图片
	private String remark; // 菜品的备注
	/**
	 * As a primitive it cannot be null. An unset price reads as 0.0, the same as a real zero
	 * price.
	 */
	private double dishPrice; // 菜品的价格（在拼桌是来自于餐厅）
	/**
	 * Backs both getDishyPrice/setDishyPrice and getDishYPrice/setDishYPrice, so a write through
	 * one pair is visible through the other.
	 */
	private double dishyPrice; // 菜品原价
	/**
	 * Boxed, so it is null until set; unboxing a null while sorting throws NullPointerException.
	 */
	private Integer disOrder; // 菜品排序
	/**
	 * The getter returns this same list object, so changes a caller makes to the BowlInfo entries
	 * reach this dish.
	 */
	private List<BowlInfo> bowl; // 出碗信息
	private String markFirst; // 菜品标签 (一次标签)
	private String markFirstId; // 一级标签ID
	private String markSecond; // 菜品标签 (二次标签)
	private String markSecondID; // 二级标签ID
	private String smallBig; // 菜品的大小份
	private String dishState; // 菜品状态 0未使用 1使用
	private String joinState; // 菜品加入状态 0没加入 1加入
	private String tradeState; // 交易状态 0刷新过来的数据 1 自己选择的数据
	private String dishUnitId; // 菜品单位ID
	private String bowlNo; // 该菜品的碗号
	/**
	 * This is a double while its companion bowlNum is a String. Combining them needs bowlNum
	 * parsed first; for example, "2" parsed and multiplied by 8.5 gives 17.0.
	 */
	private double bowlPrice; // 该碗的价格
	private String bowlNum; // 该碗的份数
	private String bowlDishState; // 该碗的状态
	private String boxType; // 盒子样式 如：中盒
	private String boxname; // 盒子样式名称
	private String boxPrice; // 盒子样式对应价格
	private String comboState; // 是否为套餐明细
	/**
	 * detailed and summary are separate list references, so setting one never affects the other.
	 */
	private List<DistrictModel> detailed; //套餐明细 
	private List<DistrictModel> summary; //套餐摘要
	private String dishWeek; // 菜品的周期
	private String dishDate; // 菜品的日期
	/**
	 * No initial value is assigned in the class, so a new instance returns null here until
	 * setSummaryImage is called.
	 */
	private String summaryImage; //摘要中图片显示 是否显示图片边框 默认为0  显示时为1 
	/**
	 * Unlike dishyPrice, this Double is null when unset, so callers can tell a missing price from
	 * 0.0, but they must null-check it before unboxing.
	 */
	private Double yPrice;// 菜品原价(针对于促销菜品使用)
	public List<DistrictModel> getSummary() {
		return summary;
	}
	public void setSummary(List<DistrictModel> summary) {
		this.summary = summary;
	}
	public String getDishWeek() {
		return dishWeek;
	}
	public void setDishWeek(String dishWeek) {
		this.dishWeek = dishWeek;
	}
	public String getDishDate() {
		return dishDate;
	}
	public void setDishDate(String dishDate) {
		this.dishDate = dishDate;
	}
	public String getBoxType() {
		return boxType;
	}
	public void setBoxType(String boxType) {
		this.boxType = boxType;
	}
	public String getBoxname() {
		return boxname;
	}
	public void setBoxname(String boxname) {
		this.boxname = boxname;
	}
	public String getBoxPrice() {
		return boxPrice;
	}
	public void setBoxPrice(String boxPrice) {
		this.boxPrice = boxPrice;
	}
	public double getDishyPrice() {
		return dishyPrice;
	}
	public void setDishyPrice(double dishyPrice) {
		this.dishyPrice = dishyPrice;
	}
	public String getComboState() {
		return comboState;
	}
	public void setComboState(String comboState) {
		this.comboState = comboState;
	}
	public String getSmallBig() {
		return smallBig;
	}
	public void setSmallBig(String smallBig) {
		this.smallBig = smallBig;
	}
	public List<DistrictModel> getDetailed() {
		return detailed;
	}
	public void setDetailed(List<DistrictModel> detailed) {
		this.detailed = detailed;
	}

	public List<BowlInfo> getBowl() {
		return bowl;
	}
	public void setBowl(List<BowlInfo> bowl) {
		this.bowl = bowl;
	}
	public String getMarkFirst() {
		return markFirst;
	}
	public void setMarkFirst(String markFirst) {
		this.markFirst = markFirst;
	}
	public String getMarkFirstId() {
		return markFirstId;
	}
	public void setMarkFirstId(String markFirstId) {
		this.markFirstId = markFirstId;
	}
	public String getMarkSecond() {
		return markSecond;
	}
	public void setMarkSecond(String markSecond) {
		this.markSecond = markSecond;
	}
	public String getDishState() {
		return dishState;
	}
	public void setDishState(String dishState) {
		this.dishState = dishState;
	}
	public String getMarkSecondID() {
		return markSecondID;
	}
	public void setMarkSecondID(String markSecondID) {
		this.markSecondID = markSecondID;
	}
	public Integer getDisOrder() {
		return disOrder;
	}
	public void setDisOrder(Integer disOrder) {
		this.disOrder = disOrder;
	}
	public String getDishId() {
		return dishId;
	}
	public void setDishId(String dishId) {
		this.dishId = dishId;
	}
	public String getClassid() {
		return classid;
	}
	public void setClassid(String classid) {
		this.classid = classid;
	}
	public String getDishName() {
		return dishName;
	}
	public void setDishName(String dishName) {
		this.dishName = dishName;
	}
	/**
	 * A second setter for the same field as setDishyPrice; only the capitalization of the name
	 * differs.
	 */
	public void setDishYPrice(double dishYPrice) {
		this.dishyPrice = dishYPrice;
	}
	public void setDishPrice(double dishPrice) {
		this.dishPrice = dishPrice;
	}
	public double getDishPrice() {
		return dishPrice;
	}
	/**
	 * Returns the same value as getDishyPrice.
	 */
	public double getDishYPrice() {
		return dishyPrice;
	}
	public String getDishUnit() {
		return dishUnit;
	}
	public void setDishUnit(String dishUnit) {
		this.dishUnit = dishUnit;
	}
	public String getDishNum() {
		return dishNum;
	}
	public void setDishNum(String dishNum) {
		this.dishNum = dishNum;
	}
	public String getDishImg() {
		return dishImg;
	}
	public void setDishImg(String dishImg) {
		this.dishImg = dishImg;
	}
	public String getJoinState() {
		return joinState;
	}
	public void setJoinState(String joinState) {
		this.joinState = joinState;
	}
	public String getTradeState() {
		return tradeState;
	}
	public void setTradeState(String tradeState) {
		this.tradeState = tradeState;
	}
	public String getDishUnitId() {
		return dishUnitId;
	}
	public void setDishUnitId(String dishUnitId) {
		this.dishUnitId = dishUnitId;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getBowlNo() {
		return bowlNo;
	}
	public void setBowlNo(String bowlNo) {
		this.bowlNo = bowlNo;
	}
	public double getBowlPrice() {
		return bowlPrice;
	}
	public void setBowlPrice(double bowlPrice) {
		this.bowlPrice = bowlPrice;
	}
	public String getBowlNum() {
		return bowlNum;
	}
	public void setBowlNum(String bowlNum) {
		this.bowlNum = bowlNum;
	}
	public String getBowlDishState() {
		return bowlDishState;
	}
	public void setBowlDishState(String bowlDishState) {
		this.bowlDishState = bowlDishState;
	}
	public String getSummaryImage() {
		return summaryImage;
	}
	public void setSummaryImage(String summaryImage) {
		this.summaryImage = summaryImage;
	}
	/**
	 * Under JavaBeans naming, getyPrice and setyPrice, with a lower-case y after get or set, give
	 * the property name yPrice.
	 */
	public Double getyPrice() {
		return yPrice;
	}
	public void setyPrice(Double yPrice) {
		this.yPrice = yPrice;
	}
	
	
}
