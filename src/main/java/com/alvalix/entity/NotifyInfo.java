/*
 * Holds one announcement as four unchecked strings; createTime is kept as text in whatever form it
 * is given, with no date parsing.
 */
package com.alvalix.entity;

/**
 * 系统公告
 */
public class NotifyInfo {

	private String id;
	private String title;
	private String notify; // 内容
	private String createTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setNotify(String notify) {
		this.notify = notify;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
}
