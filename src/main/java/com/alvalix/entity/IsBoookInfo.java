/*
 * Holds a business's booking settings as four unchecked strings, each stored as received.
 * BusinessDetail fills it from the server reply and shows it.
 */
package com.alvalix.entity;

import java.io.Serializable;

/**
 * 预订设置
 */
public class IsBoookInfo implements Serializable {

	/**
	 * A count kept as text: BusinessDetail puts it straight into 可预约…天, so "7" shows as 可预约7天, and
	 * nothing here parses or range-checks it.
	 */
	private String bookDateNum; // 可预订天数
	private String bookStartTime; // 预订开始时间
	private String bookEndTime; // 预订结束时间
	private String unBookTime; // 取消预订截止时间

	public String getBookDateNum() {
		return bookDateNum;
	}

	public void setBookDateNum(String bookDateNum) {
		this.bookDateNum = bookDateNum;
	}

	public String getBookStartTime() {
		return bookStartTime;
	}

	public void setBookStartTime(String bookStartTime) {
		this.bookStartTime = bookStartTime;
	}

	public String getBookEndTime() {
		return bookEndTime;
	}

	public void setBookEndTime(String bookEndTime) {
		this.bookEndTime = bookEndTime;
	}

	public String getUnBookTime() {
		return unBookTime;
	}

	public void setUnBookTime(String unBookTime) {
		this.unBookTime = unBookTime;
	}
}
