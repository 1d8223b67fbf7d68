/*
 * Holds one invoice request: its title, content and amount, the buyer company's tax and bank
 * details, and who receives the invoice. It is a plain bean with no checks or derived values.
 * Every field reads null until its setter is called, except the amount, which starts at 0.0. Being
 * Serializable, it can be put into an Intent extra or a Bundle.
 */
package com.alvalix.entity;

import java.io.Serializable;

/**
 * 发票信息
 */
public class BillInfo implements Serializable {

	private String title; // 发票抬头
	private String billForm; // 发票内容
	/**
	 * A double, so an amount such as 0.1 is held as a binary approximation; format it to two
	 * decimals before showing it.
	 */
	private double billPrice; // 发票金额
	/**
	 * The company, tax number, address, phone and bank fields are independent strings, and nothing
	 * here requires them to be filled together.
	 */
	private String companyName; // 单位名称
	private String taxerid; // 纳税人识别号
	private String address; // 注册地址
	private String rePhone; // 注册电话
	private String bank; // 开户银行
	private String bankAccount; // 银行账户
	private String taker; // 收票人
	private String mobile; // 收票人电话

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBillForm() {
		return billForm;
	}

	public void setBillForm(String billForm) {
		this.billForm = billForm;
	}

	public double getBillPrice() {
		return billPrice;
	}

	public void setBillPrice(double billPrice) {
		this.billPrice = billPrice;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getTaxerid() {
		return taxerid;
	}

	public void setTaxerid(String taxerid) {
		this.taxerid = taxerid;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getRePhone() {
		return rePhone;
	}

	public void setRePhone(String rePhone) {
		this.rePhone = rePhone;
	}

	public String getBank() {
		return bank;
	}

	public void setBank(String bank) {
		this.bank = bank;
	}

	public String getBankAccount() {
		return bankAccount;
	}

	public void setBankAccount(String bankAccount) {
		this.bankAccount = bankAccount;
	}

	public String getTaker() {
		return taker;
	}

	public void setTaker(String taker) {
		this.taker = taker;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
}
