package com.melrolia.smartsports.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Bitmap helpers: saving, stacking share slices, scaling and blurring photos, and the paths of
 * camera and share images.
 */
public class BitmapUtils {

	/** Largest side of a compressed avatar, in pixels. */
	private static final int AVATAR_SIZE = 200;

	/** Writes the bitmap as PNG to path, creating dir first. */
	public static void saveMyBitmapPNG(String path, Bitmap bitmap, String dir) {
		new File(dir).mkdirs();
		saveMyBitmap(path, bitmap);
	}

	/** Writes the bitmap as PNG to path; true on success. */
	public static boolean saveMyBitmap(String path, Bitmap bitmap) {
		if (path == null || bitmap == null) {
			return false;
		}
		try {
			FileOutputStream out = new FileOutputStream(path);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** top above bottom in one bitmap; a null part gives the other one. */
	public static Bitmap spliceBitmap(Bitmap top, Bitmap bottom) {
		if (top == null) {
			return bottom;
		}
		if (bottom == null) {
			return top;
		}
		Bitmap result = Bitmap.createBitmap(Math.max(top.getWidth(), bottom.getWidth()),
				top.getHeight() + bottom.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(top, 0, 0, null);
		canvas.drawBitmap(bottom, 0, top.getHeight(), null);
		return result;
	}

	/** Lets the media scanner add the image to the gallery. */
	public static void scanImageFile(Context context, String path) {
		if (path == null) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		intent.setData(Uri.fromFile(new File(path)));
		context.sendBroadcast(intent);
	}

	private static String newImagePath(String dirType, String prefix, String suffix) {
		File dir = Environment.getExternalStoragePublicDirectory(dirType);
		dir.mkdirs();
		String time = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		return new File(dir, prefix + time + suffix).getAbsolutePath();
	}

	/** A new file path for a camera photo. */
	public static String createPhotoUrl() {
		return newImagePath(Environment.DIRECTORY_DCIM, "IMG_", ".jpg");
	}

	/** A new file path for a share image. */
	public static String createShareImageUrl() {
		return newImagePath(Environment.DIRECTORY_PICTURES, "share_", ".png");
	}

	/** The bitmap scaled down so its larger side is at most AVATAR_SIZE; null stays null. */
	public static Bitmap compressImage(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int max = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (max <= AVATAR_SIZE) {
			return bitmap;
		}
		return Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * AVATAR_SIZE / max,
				bitmap.getHeight() * AVATAR_SIZE / max, true);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/** The photo scaled to the screen width. */
	public static Bitmap getSmallBitmap(Context context, Bitmap bitmap) {
		int width = getScreenWidth(context);
		int height = Math.max(1, bitmap.getHeight() * width / bitmap.getWidth());
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/** A blurred copy: shrunk 8 times, box-blurred, and scaled back up. */
	public static Bitmap blurBitmap(Context context, Bitmap bitmap) {
		int w = Math.max(1, bitmap.getWidth() / 8);
		int h = Math.max(1, bitmap.getHeight() / 8);
		Bitmap small = Bitmap.createScaledBitmap(bitmap, w, h, true).copy(Bitmap.Config.ARGB_8888, true);
		int[] src = new int[w * h];
		int[] dst = new int[w * h];
		small.getPixels(src, 0, w, 0, 0, w, h);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int a = 0, r = 0, g = 0, b = 0, n = 0;
				for (int dy = -1; dy <= 1; dy++) {
					for (int dx = -1; dx <= 1; dx++) {
						int xx = x + dx, yy = y + dy;
						if (xx >= 0 && xx < w && yy >= 0 && yy < h) {
							int c = src[yy * w + xx];
							a += c >>> 24;
							r += (c >> 16) & 0xff;
							g += (c >> 8) & 0xff;
							b += c & 0xff;
							n++;
						}
					}
				}
				dst[y * w + x] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
			}
		}
		small.setPixels(dst, 0, w, 0, 0, w, h);
		return Bitmap.createScaledBitmap(small, bitmap.getWidth(), bitmap.getHeight(), true);
	}
}
