/*
 * Serializable holder for one settlement period that Gson fills from the server's JSON. It is
 * passed between the list and detail screens as an Intent extra, and its fields are read back for
 * display.
 */
package com.alvalix.ui.settle;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@SuppressWarnings("serial")
public class Settle implements Serializable {

	/**
	 * Gson reads this from the JSON key settlementId instead of the field name. Both screens use
	 * it as the id for fetching a settlement's orders and for marking it read.
	 */
	@SerializedName("settlementId")
	private String settleId;
	private String startTime;
	private String endTime;
	private String settleNo;
	/**
	 * Shown with a " 元" suffix by SettleActivity.bindData, using the default double-to-text form,
	 * so 12.5 shows as "12.5 元".
	 */
	private double balanceAmount;

	public String getSettleId() {
		return settleId;
	}

	public void setSettleId(String settleId) {
		this.settleId = settleId;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getSettleNo() {
		return settleNo;
	}

	public void setSettleNo(String settleNo) {
		this.settleNo = settleNo;
	}

	public double getBalanceAmount() {
		return balanceAmount;
	}

	public void setBalanceAmount(double balanceAmount) {
		this.balanceAmount = balanceAmount;
	}

}
