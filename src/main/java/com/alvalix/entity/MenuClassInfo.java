/*
 * Represents a menu category together with the box style, price, usage and submission flags that
 * apply to it, the category's position, and its dishes as MenuInfo objects. Its members match
 * MenuBoxTypeInfo one for one, but the types are separate, so code typed to one cannot accept the
 * other.
 */
package com.alvalix.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 菜单分类
 * @Package com.alvalix.entity
 */
public class MenuClassInfo implements Serializable {

	private String boxType; //盒子样式
	private String boxTypeId; //盒子样式ID
	private String boxPrice; //盒子样式对应价格
	/**
	 * isAdd and tradeState hold "0" or "1" as strings, so tests must use string equality rather
	 * than boolean or numeric checks.
	 */
	private String isAdd; //是否使用 0 不使 1使用
	private String tradeState; //是否提交过  0未提交 1提交了
	private String classId; //菜单分类ID
	private String className; //菜单分类名称
	private List<MenuInfo> menuList;//套餐菜品
	/**
	 * Null when never set, so check it before unboxing to an int.
	 */
	private Integer classOrder;
	
	public Integer getClassOrder() {
		return classOrder;
	}
	public void setClassOrder(Integer classOrder) {
		this.classOrder = classOrder;
	}
	public List<MenuInfo> getMenuList() {
		return menuList;
	}
	/**
	 * Keeps the caller's list reference without copying it, so later changes to that list appear
	 * here.
	 */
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
