/*
 * Holds the profile of one chef or one company: account and contact data, bank card, region,
 * delivery range and up to three business-hour spans. It is a plain bean with no checks or derived
 * values. Each field is stored as given and reads null until it is set. Being Serializable, the
 * whole profile can travel in an Intent extra.
 */
package com.alvalix.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 厨师（公司）详情
 *
 * For a company (companyInfo), chefName carries the company name and age its mobile.
 * isOpen: "1" 接单, "0" 休息, "3" 冻结. btimeType is a "1"/"0" switch (是/否) on the work-time screens.
 */
public class ChefDetail implements Serializable {

	private String chefId; // 厨师ID
	private String username; // 账号
	private String chefName; // 厨师名称
	/**
	 * Kept as a String with no range check, which is what lets the company case store a mobile
	 * number in it.
	 */
	private String age; // 年龄
	private String mobile; // 电话
	/**
	 * Compared as text, so callers test it against "1", "0" or "3" rather than numbers; any other
	 * value is stored unchanged.
	 */
	private String isOpen; // 接单状态
	private String bankName; // 开户行
	/**
	 * A String keeps long card numbers and leading zeros intact, which a numeric type would not.
	 */
	private String bankNumber; // 银行卡号
	private String accountName; // 开户名
	/**
	 * Each region level is an id/name pair set through separate setters, and nothing keeps an id
	 * matched to its name, so set both whenever the region changes.
	 */
	private String provinceId;
	private String provinceName;
	private String cityId;
	private String cityName;
	private String areaId;
	private String areaName;
	private String address; // 详细地址
	/**
	 * A single chosen range, as opposed to the list of choices held in range.
	 */
	private String disRange; // 配送范围
	private List<String> range; // 可选配送范围
	/**
	 * Held as the text flag, not a boolean; nothing checks that the value is "1" or "0".
	 */
	private String btimeType;
	/**
	 * Each of the three spans is a begin/end pair of free-form strings. The class does not check
	 * their format or that a begin comes before its end, and a span that is never set stays null.
	 */
	private String firstBusinessBegin;
	private String firstBusinessEnd;
	private String secondBusinessBegin;
	private String secondBusinessEnd;
	private String thirdBusinessBegin;
	private String thirdBusinessEnd;

	public String getChefId() {
		return chefId;
	}

	public void setChefId(String chefId) {
		this.chefId = chefId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getChefName() {
		return chefName;
	}

	public void setChefName(String chefName) {
		this.chefName = chefName;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getIsOpen() {
		return isOpen;
	}

	public void setIsOpen(String isOpen) {
		this.isOpen = isOpen;
	}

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

	public void setProvinceId(String provinceId) {
		this.provinceId = provinceId;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getProvinceId() {
		return provinceId;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public String getCityId() {
		return cityId;
	}

	public String getCityName() {
		return cityName;
	}

	public String getAreaId() {
		return areaId;
	}

	public String getAreaName() {
		return areaName;
	}

	public String getAddress() {
		return address;
	}

	public String getDisRange() {
		return disRange;
	}

	public void setDisRange(String disRange) {
		this.disRange = disRange;
	}

	/**
	 * The caller's list reference is stored as is, with no copy, so later changes to that list
	 * show through here.
	 */
	public void setRange(List<String> range) {
		this.range = range;
	}

	public String getBtimeType() {
		return btimeType;
	}

	public void setBtimeType(String btimeType) {
		this.btimeType = btimeType;
	}

	public String getFirstBusinessBegin() {
		return firstBusinessBegin;
	}

	public void setFirstBusinessBegin(String firstBusinessBegin) {
		this.firstBusinessBegin = firstBusinessBegin;
	}

	public String getFirstBusinessEnd() {
		return firstBusinessEnd;
	}

	public void setFirstBusinessEnd(String firstBusinessEnd) {
		this.firstBusinessEnd = firstBusinessEnd;
	}

	public String getSecondBusinessBegin() {
		return secondBusinessBegin;
	}

	public void setSecondBusinessBegin(String secondBusinessBegin) {
		this.secondBusinessBegin = secondBusinessBegin;
	}

	public String getSecondBusinessEnd() {
		return secondBusinessEnd;
	}

	public void setSecondBusinessEnd(String secondBusinessEnd) {
		this.secondBusinessEnd = secondBusinessEnd;
	}

	public String getThirdBusinessBegin() {
		return thirdBusinessBegin;
	}

	public void setThirdBusinessBegin(String thirdBusinessBegin) {
		this.thirdBusinessBegin = thirdBusinessBegin;
	}

	public String getThirdBusinessEnd() {
		return thirdBusinessEnd;
	}

	public void setThirdBusinessEnd(String thirdBusinessEnd) {
		this.thirdBusinessEnd = thirdBusinessEnd;
	}
}
