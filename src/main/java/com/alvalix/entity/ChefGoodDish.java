/*
 * A holder for a dish's image, name, class id and trade state. Unlike the Serializable entities,
 * it cannot go into an Intent extra as Serializable.
 */
package com.alvalix.entity;

public class ChefGoodDish {
	private String dishImage;
	private String dishName;
	private String ChefId;
	private String classId;
	private String tradeState;

	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public String getTradeState() {
		return tradeState;
	}

	public void setTradeState(String tradeState) {
		this.tradeState = tradeState;
	}

	/**
	 * The accessors are spelled getDishimage and setDishimage even though the field is dishImage,
	 * so callers must use this spelling.
	 */
	public String getDishimage() {
		return dishImage;
	}

	public void setDishimage(String dishimage) {
		this.dishImage = dishimage;
	}

	public String getDishname() {
		return dishName;
	}

	public void setDishname(String dishname) {
		this.dishName = dishname;
	}
}
