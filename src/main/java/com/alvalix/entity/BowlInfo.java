/*
 * A Serializable holder for a bowl's number, price and count, all kept as unvalidated Strings that
 * stay null until set.
 */
package com.alvalix.entity;

import java.io.Serializable;

public class BowlInfo implements Serializable {
	private String bowlNo;
	private String bowlPrice;
	private String bowlNum;

	public String getBowlNo() {
		return bowlNo;
	}

	public void setBowlNo(String bowlNo) {
		this.bowlNo = bowlNo;
	}

	public String getBowlPrice() {
		return bowlPrice;
	}

	public void setBowlPrice(String bowlPrice) {
		this.bowlPrice = bowlPrice;
	}

	public String getBowlNum() {
		return bowlNum;
	}

	public void setBowlNum(String bowlNum) {
		this.bowlNum = bowlNum;
	}
}
