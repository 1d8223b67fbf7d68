/*
 * Holds one code with its int state, stored unchecked, so any state other than 0 or 3 counts as
 * used.
 */
package com.alvalix.entity;

/**
 * 团购券码
 *
 * state: 0 未使用且选中, 3 未使用未选中, 其他为已使用
 */
public class GroupSellCodeInfo {

	private String code;
	private int state;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
