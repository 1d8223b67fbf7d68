/*
 * Keeps process-wide mutable state in public static fields that any code can read or write
 * directly, with no instances or accessors. The fields cover cipher parameters, screen and dialog
 * sizes, the current cafeteria and login type, package and menu selections, and image lists. Each
 * value persists until something reassigns it or the process ends.
 */
package com.alvalix.util;

import com.alvalix.entity.MenuInfo;
import com.alvalix.entity.PackageInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppHolder {
	public static final String AES = "AES";
	public static final String CBC = "AES/CBC/PKCS5Padding";
	public static final String IV = "alwi2hvnaz.s923k";

	public static String businessStatus;
	public static String chefType;

	/**
	 * Both dimensions stay 0 until some code stores the measured size.
	 */
	public static int height = 0, width = 0;
	public static int dialogwidth;
	public static int countNum;

	/**
	 * Starts at -1, which is outside any list index, so no position is selected until one is
	 * assigned.
	 */
	public static int postion = -1;
	public static String statu = null;
	public static String cafeteriaId = "";
	public static PackageInfo packageInfo;
	public static List<MenuInfo> packageInfofirst = new ArrayList<MenuInfo>();
	public static List<MenuInfo> menuok = new ArrayList<MenuInfo>();
	public static boolean menuaddok = false;
	public static boolean replase = false;
	public static String address = "";
	public static String bluename = "";
	/**
	 * The login type defaults to "1" until it is overwritten.
	 */
	public static String loginType = "1";

	/**
	 * The detail images and their deletion names are kept as two separate lists, and the summary
	 * images below follow the same pattern.
	 */
	public static List<File> detailImages = new ArrayList<File>();
	public static List<String> delimage = new ArrayList<String>();

	public static List<File> summaryImages = new ArrayList<File>();
	public static List<String> delSumimage = new ArrayList<String>();

	public static boolean topGradeImg = true;
	public static String summary = "";

}
