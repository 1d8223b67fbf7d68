/*
 * Describes a set meal. It holds the meal's id, name, price, portion fields, serving time, image,
 * usage and trade flags, category, box style and price, summary and detail lists, the dishes it
 * contains, and its sort position. Every member is a plain field with a getter and setter and no
 * logic, so the object only carries data between whatever fills it and whatever reads it. The
 * package price, box price and portion counts are strings that the reader must parse.
 */
package com.alvalix.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 类说明：套餐信息 
 * 
 */
public class PackageInfo implements Serializable {

	private String packageId;  // 套餐ID
	private String packageName;// 套餐名称
	/**
	 * Stored as a String, so adding it to a dish's double dishPrice needs parsing first.
	 * Double.parseDouble throws on a null or empty value.
	 */
	private String packagePrice;// 套餐价格
	private String packageUnit; // 套餐份数	
	private String packageUnitId; // 套餐份数ID
	private String packageNum; // 搭配份数
	/**
	 * Any string is accepted, and no time format is checked here.
	 */
	private String packageTime; // 供应时间
	private String packageImg; // 套餐图片
	private String packState; // 套餐使用状态 1使用 0不使用
	/**
	 * The flags are strings, so test with "1".equals(tradeState); that form also gives false
	 * instead of throwing when the field is null.
	 */
	private String tradeState; // 0 刷新的数据  1自己属于自己的数据
	private String classId;// 套餐分类ID
	private String className;//套餐分类名称
	/**
	 * These three box fields have the same names and types as MenuInfo's boxType, boxname and
	 * boxPrice, so values copy one to one between a package and a dish.
	 */
	private String boxType; //盒子样式 如：中盒
	private String boxname; //盒子样式名称
	private String boxPrice; //盒子样式对应价格
	private List<DistrictModel> summary; //套餐摘要
	private List<DistrictModel> detailed; //套餐明细
	/**
	 * The getter returns the same list object that was set, with no copy, so edits made through
	 * either reference are shared.
	 */
	private List<MenuInfo> menuList; //套餐中的菜
	/**
	 * A boxed Integer that is null until set, so guard it before unboxing when ordering packages.
	 */
	private Integer packOrder ;//套餐排序
	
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
	public List<DistrictModel> getSummary() {
		return summary;
	}
	public void setSummary(List<DistrictModel> summary) {
		this.summary = summary;
	}
	public List<DistrictModel> getDetailed() {
		return detailed;
	}
	public void setDetailed(List<DistrictModel> detailed) {
		this.detailed = detailed;
	}
	public Integer getPackOrder() {
		return packOrder;
	}
	public void setPackOrder(Integer packOrder) {
		this.packOrder = packOrder;
	}
	public String getPackageId() {
		return packageId;
	}
	public void setPackageId(String packageId) {
		this.packageId = packageId;
	}
	public String getPackageName() {
		return packageName;
	}
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	public String getPackagePrice() {
		return packagePrice;
	}
	public void setPackagePrice(String packagePrice) {
		this.packagePrice = packagePrice;
	}
	public List<MenuInfo> getMenuList() {
		return menuList;
	}
	public void setMenuList(List<MenuInfo> menuList) {
		this.menuList = menuList;
	}
	public String getPackageUnit() {
		return packageUnit;
	}
	public void setPackageUnit(String packageUnit) {
		this.packageUnit = packageUnit;
	}
	public String getPackageNum() {
		return packageNum;
	}
	public void setPackageNum(String packageNum) {
		this.packageNum = packageNum;
	}
	public String getPackageImg() {
		return packageImg;
	}
	public void setPackageImg(String packageImg) {
		this.packageImg = packageImg;
	}
	public String getTradeState() {
		return tradeState;
	}
	public void setTradeState(String tradeState) {
		this.tradeState = tradeState;
	}
	public String getClassId() {
		return classId;
	}
	public void setClassId(String classId) {
		this.classId = classId;
	}
	public String getClassName() {
		return className;
	}
	public void setClassName(String className) {
		this.className = className;
	}
	public String getPackageUnitId() {
		return packageUnitId;
	}
	public void setPackageUnitId(String packageUnitId) {
		this.packageUnitId = packageUnitId;
	}
	public String getPackState() {
		return packState;
	}
	public void setPackState(String packState) {
		this.packState = packState;
	}
	public String getPackageTime() {
		return packageTime;
	}
	public void setPackageTime(String packageTime) {
		this.packageTime = packageTime;
	}
	

	
	
}
