/*
 * Holds the state of one 拼桌 arrangement as plain string fields. Each field is set and read through
 * its own getter and setter, with no checks or conversion. Dates, times, status and duration codes
 * are all kept as text, so any parsing or comparison is left to the caller. Being Serializable, an
 * instance can be passed whole between components. It declares no serialVersionUID, so the default
 * one is computed from the class's members and changes when they change.
 */
package com.alvalix.entity;

import java.io.Serializable;

/**
 * 滴点（当前拼桌状态）实体
 *
 */
public class DdfActiveInfo implements Serializable {

	/**
	 * Unlike every other field, this name starts with a capital letter; its accessors are still
	 * getActEndTime and setActEndTime.
	 */
	private String ActEndTime; // 拼桌截至日期
	private String actStartTime; // 拼桌开始日期
	private String firstEmployEndTime; // 第一次取餐结束时间
	private String firstEmployEtartEime; // 第一次取餐开始时间
	private String instruction; // 拼桌攻略
	private String secondEmployEndEime; // 第二次取餐结束时间
	private String secondEmployEtartEime; // 第二次取餐开始时间
	/**
	 * Compare the code by content, e.g. "2".equals(status). == on a String tests identity, and
	 * calling a method on a null status would throw.
	 */
	private String status; // 拼桌状态 1未开始 2开始
	private String subtractId; // 用户与拼桌关系ID
	private String subtractName; // 拼桌名称
	private String subtractRelId; // 拼桌ID
	/**
	 * The duration is a code held as text, so a value such as "3" must be matched as a string
	 * rather than used as a length.
	 */
	private String weeks; // 拼桌时长 1 年 2 学期 3 月  4 自定义时间
	public String getActEndTime() {
		return ActEndTime;
	}
	/**
	 * The assignment works without "this." because the parameter actEndTime differs in case from
	 * the field ActEndTime. Renaming the parameter to ActEndTime would shadow the field and make
	 * the line assign the parameter to itself.
	 */
	public void setActEndTime(String actEndTime) {
		ActEndTime = actEndTime;
	}
	public String getActStartTime() {
		return actStartTime;
	}
	public void setActStartTime(String actStartTime) {
		this.actStartTime = actStartTime;
	}
	public String getFirstEmployEtartEime() {
		return firstEmployEtartEime;
	}
	public void setFirstEmployEtartEime(String firstEmployEtartEime) {
		this.firstEmployEtartEime = firstEmployEtartEime;
	}
	public String getFirstEmployEndTime() {
		return firstEmployEndTime;
	}
	public void setFirstEmployEndTime(String firstEmployEndTime) {
		this.firstEmployEndTime = firstEmployEndTime;
	}
	public String getSecondEmployEtartEime() {
		return secondEmployEtartEime;
	}
	public void setSecondEmployEtartEime(String secondEmployEtartEime) {
		this.secondEmployEtartEime = secondEmployEtartEime;
	}
	public String getSecondEmployEndEime() {
		return secondEmployEndEime;
	}
	public void setSecondEmployEndEime(String secondEmployEndEime) {
		this.secondEmployEndEime = secondEmployEndEime;
	}
	public String getInstruction() {
		return instruction;
	}
	public void setInstruction(String instruction) {
		this.instruction = instruction;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getSubtractId() {
		return subtractId;
	}
	public void setSubtractId(String subtractId) {
		this.subtractId = subtractId;
	}
	public String getSubtractName() {
		return subtractName;
	}
	public void setSubtractName(String subtractName) {
		this.subtractName = subtractName;
	}
	public String getSubtractRelId() {
		return subtractRelId;
	}
	public void setSubtractRelId(String subtractRelId) {
		this.subtractRelId = subtractRelId;
	}
	public String getWeeks() {
		return weeks;
	}
	public void setWeeks(String weeks) {
		this.weeks = weeks;
	}

	
}
