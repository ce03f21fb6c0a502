package com.melrolia.smartsports.utils;

import android.graphics.Bitmap;

/**
 * Avatar shrinking of the coach screens; the same as BitmapUtils.compressImage.
 */
public class BitmapUtil {

	public static Bitmap processBitmap(Bitmap bitmap) {
		return BitmapUtils.compressImage(bitmap);
	}
}
