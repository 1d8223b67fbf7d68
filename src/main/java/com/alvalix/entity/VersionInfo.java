/*
 * Holds one app package's release details: download URL, name, size, version text, remark and a
 * numeric apknum, each with a getter and setter. Unlike the other entities here, it does not
 * implement Serializable.
 */
package com.alvalix.entity;

/**
 * 类说明：版本信息
 */
public class VersionInfo {
	private  String  apkurl;
	private  String  apkname;
	private  String  apksize;
	private  String  apkversion;
	private  String  apkremark;
	/**
	 * An int, so it reads 0 when never set, while the string fields read null.
	 */
	private  int apknum;
	public  int getApknum() {
		return apknum;
	}
	public  void setApknum(int apknum) {
		this.apknum = apknum;
	}
	public  String getApkurl() {
		return apkurl;
	}
	public  void setApkurl(String apkurl) {
		this.apkurl = apkurl;
	}
	public  String getApkname() {
		return apkname;
	}
	public  void setApkname(String apkname) {
		this.apkname = apkname;
	}
	public  String getApksize() {
		return apksize;
	}
	public  void setApksize(String apksize) {
		this.apksize = apksize;
	}
	public  String getApkversion() {
		return apkversion;
	}
	public  void setApkversion(String apkversion) {
		this.apkversion = apkversion;
	}
	public  String getApkremark() {
		return apkremark;
	}
	public  void setApkremark(String apkremark) {
		this.apkremark = apkremark;
	}

	
}
