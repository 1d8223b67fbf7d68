/*
 * Holds the details of one stall: name, image, two business-hour periods, phone, kind, star
 * rating, id, open flag and self-run flag. Each has a plain accessor pair with no checks. Only
 * starNum is numeric; every other field is a string.
 */
package com.alvalix.entity;

import java.io.Serializable;

/**
 * 类说明： 档口实体 
 */
public class PartnerInfo  implements Serializable {

	private String hallName;//档口名称
	private String hallImg;// 档口图片
	/**
	 * The two periods are independent strings, and nothing here checks their format or whether one
	 * comes before the other.
	 */
	private String firstBusinesshours;// 营业时段一
	private String secondBusinesshours;// 营业时段二
	private String mobile;// 档口电话
	private String hallKind;// 档口性质
	/**
	 * A primitive double, so an unset rating reads 0.0 rather than null. A value such as 4.5 is
	 * stored as given, with no range check.
	 */
	private double starNum;// 档口星级
	private String cafeteriaId; // 档口ID
	/**
	 * Held as "1" or "0" text; "1".equals(businessStatus) yields false instead of throwing when
	 * the status is null.
	 */
	private String businessStatus; // 档口是否开其（1开 0关）
	private String selfEdition;//  1 自营档口  0 非自营档口

	public String getSelfEdition() {
		return selfEdition;
	}
	public void setSelfEdition(String selfEdition) {
		this.selfEdition = selfEdition;
	}
	public String getHallName() {
		return hallName;
	}
	public void setHallName(String hallName) {
		this.hallName = hallName;
	}
	public String getHallImg() {
		return hallImg;
	}
	public void setHallImg(String hallImg) {
		this.hallImg = hallImg;
	}
	public String getFirstBusinesshours() {
		return firstBusinesshours;
	}
	public void setFirstBusinesshours(String firstBusinesshours) {
		this.firstBusinesshours = firstBusinesshours;
	}
	public String getSecondBusinesshours() {
		return secondBusinesshours;
	}
	public void setSecondBusinesshours(String secondBusinesshours) {
		this.secondBusinesshours = secondBusinesshours;
	}
	public String getHallKind() {
		return hallKind;
	}
	public void setHallKind(String hallKind) {
		this.hallKind = hallKind;
	}
	public double getStarNum() {
		return starNum;
	}
	public void setStarNum(double starNum) {
		this.starNum = starNum;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getBusinessStatus() {
		return businessStatus;
	}
	public void setBusinessStatus(String businessStatus) {
		this.businessStatus = businessStatus;
	}
	public String getCafeteriaId() {
		return cafeteriaId;
	}
	public void setCafeteriaId(String cafeteriaId) {
		this.cafeteriaId = cafeteriaId;
	}
	
	
}
