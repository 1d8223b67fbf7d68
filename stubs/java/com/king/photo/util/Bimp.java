package com.king.photo.util;

import java.util.ArrayList;

import android.graphics.Bitmap;

/**
 * Stand-in for the photo-picker library's Bimp: the shared holder of the photos
 * picked so far (tempSelectBitmap) and their count (max), which the menu screens
 * reset before a dish or package is added.
 */
public class Bimp {

	public static int max = 0;
	public static ArrayList<Bitmap> tempSelectBitmap = new ArrayList<Bitmap>();
}
