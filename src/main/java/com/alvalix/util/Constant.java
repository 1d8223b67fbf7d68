/*
 * Defines the server base URL and builds every endpoint from it by string concatenation, together
 * with preference key names, a paging size and a buffer size.
 */
package com.alvalix.util;

public class Constant {
	public static final String _url = "http://www.takeout.example/";

	public static final String URL = _url + "mobile.do";
	public static final String URL_IMAGE = _url;

	/**
	 * URL_SETTLE_NOT_READ and URL_SETTLE_LAST_ONE both resolve to the same path,
	 * "partnerlogin/1905".
	 */
	public static final String URL_SETTLE_LIST = _url + "partnerlogin/1906";// 结算单列表
	public static final String URL_SETTLE_NOT_READ = _url + "partnerlogin/1905"; // 未读结算单
	public static final String URL_SETTLE_LAST_ONE = _url + "partnerlogin/1905"; // 获得未读结算单（最新的一个）
	public static final String URL_SETTLE_SET_READ = _url + "partnerlogin/1904"; // 修改为已读状态

	public static final String SD_DOWNLOAD_PATH = "zdsh/download";

	/**
	 * 1024 * 2 gives 2048 bytes, and the field is not final, so it can be reassigned at runtime.
	 */
	public static int IO_BUFFER_SIZE = 1024 * 2;

	public static final int rowCountPerPage = 15; // 分页加载条目

	/**
	 * Key names for stored login data; the values are keys, not credentials.
	 */
	public static final String USER_NAME = "username";
	public static final String USER_PASSWORD = "password";
	public static final String USER_TYPE = "login_type";
	public static final String USER_LOGIN = "login";
	public static final String NO_READ_SETTLE = "notReadSettle";
}
