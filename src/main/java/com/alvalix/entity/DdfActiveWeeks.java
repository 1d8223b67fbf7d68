/*
 * Plain holder for one weekday of a pay-at-store discount rule; both values, weekid included, are
 * kept as strings.
 */
package com.alvalix.entity;

/**
 * 到店付优惠规则的星期：week 为名称（周日..周六），weekid 为 0..6
 */
public class DdfActiveWeeks {

	private String week;
	private String weekid;

	public String getWeek() {
		return week;
	}

	public void setWeek(String week) {
		this.week = week;
	}

	public String getWeekid() {
		return weekid;
	}

	public void setWeekid(String weekid) {
		this.weekid = weekid;
	}
}
