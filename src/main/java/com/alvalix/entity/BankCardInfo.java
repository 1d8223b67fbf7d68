/*
 * Plain holder for a bank card's bank name, card number and account name. Being Serializable, it
 * can be put into an Intent or Bundle.
 */
package com.alvalix.entity;

import java.io.Serializable;

/**
 * 结算银行卡
 */
public class BankCardInfo implements Serializable {

	private String bankName; // 开户行
	private String bankNumber; // 卡号
	private String accountName; // 开户名

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getBankNumber() {
		return bankNumber;
	}

	public void setBankNumber(String bankNumber) {
		this.bankNumber = bankNumber;
	}

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}
}
