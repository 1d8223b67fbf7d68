/*
 * Describes one box style in a set-meal menu. It holds the style's id, name and price, its usage
 * and submission flags, the menu class it belongs to, its position, and the dishes it contains as
 * MenuInfo objects. Its fields and accessors are the same as MenuClassInfo's, but the two types
 * are unrelated, so moving data between them means copying each field.
 */
package com.alvalix.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 套餐盒子类别
 * @Package com.alvalix.entity
 */
public class MenuBoxTypeInfo implements Serializable {

	private String boxType; //盒子样式
	private String boxTypeId; //盒子样式ID
	/**
	 * The price is a String, so arithmetic needs it parsed first, and a null or non-numeric value
	 * fails at that point.
	 */
	private String boxPrice; //盒子样式对应价格
	private String isAdd; //是否使用 0 不使 1使用
	private String tradeState; //是否提交过  0未提交 1提交了
	private String classId; //菜单分类ID
	private String className; //菜单分类名称
	private List<MenuInfo> menuList;//套餐菜品
	/**
	 * A boxed Integer, so it is null until set; sorting by it with unboxing throws
	 * NullPointerException on a null.
	 */
	private Integer classOrder;
	
	public Integer getClassOrder() {
		return classOrder;
	}
	public void setClassOrder(Integer classOrder) {
		this.classOrder = classOrder;
	}
	/**
	 * Returns the stored list itself, not a copy, so a caller that edits it changes this object's
	 * dishes too.
	 */
	public List<MenuInfo> getMenuList() {
		return menuList;
	}
	public void setMenuList(List<MenuInfo> menuList) {
		this.menuList = menuList;
	}
	public String getBoxType() {
		return boxType;
	}
	public void setBoxType(String boxType) {
		this.boxType = boxType;
	}
	public String getBoxTypeId() {
		return boxTypeId;
	}
	public void setBoxTypeId(String boxTypeId) {
		this.boxTypeId = boxTypeId;
	}
	public String getBoxPrice() {
		return boxPrice;
	}
	public void setBoxPrice(String boxPrice) {
		this.boxPrice = boxPrice;
	}
	public String getIsAdd() {
		return isAdd;
	}
	public void setIsAdd(String isAdd) {
		this.isAdd = isAdd;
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
	
	
	
}
