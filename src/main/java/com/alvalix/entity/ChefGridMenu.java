/*
 * A holder for one grid menu entry: a colour, a selection flag, a cuisine id and a menu label, all
 * as Strings.
 */
package com.alvalix.entity;

public class ChefGridMenu {
	private String colour;
	private String Select;
	private String cuisineId;
	private String menu;

	public String getColour() {
		return colour;
	}

	public void setColour(String colour) {
		this.colour = colour;
	}

	public String getSelect() {
		return Select;
	}

	/**
	 * The field name Select differs in case from the parameter, so the plain assignment reaches
	 * the field without this.
	 */
	public void setSelect(String select) {
		Select = select;
	}

	public String getCuisineId() {
		return cuisineId;
	}

	public void setCuisineId(String cuisineId) {
		this.cuisineId = cuisineId;
	}

	public String getMenu() {
		return menu;
	}

	public void setMenu(String menu) {
		this.menu = menu;
	}

}
