/*
 * The constructor fixes both values and the class offers only getters, so an entry cannot be
 * changed afterward.
 */
package com.alvalix.entity;

/**
 * 侧滑菜单的一项：标题和图标
 */
public class NavDrawerItem {

	private String title;
	private int icon; // 图标资源ID

	public NavDrawerItem(String title, int icon) {
		this.title = title;
		this.icon = icon;
	}

	public String getTitle() {
		return title;
	}

	public int getIcon() {
		return icon;
	}
}
