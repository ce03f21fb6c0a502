/*
 * Two-step photo flow. choosePhotoFromPhone opens the gallery picker. startPhotoZoom sends a
 * picture Uri to the system crop screen and has the square result written to the fixed temp file
 * named by getTempFilePath.
 */
package com.melrolia.smartsports.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * Picks a photo from the gallery (request 12) and crops it square into a temp file (request 13).
 */
public class PhotoChooserUtility {

	public static final int REQUEST_PICK_PHOTO = 12;
	public static final int REQUEST_CROP_PHOTO = 13;

	private static final String TEMP_FILE_NAME = "user_photo_crop.jpg";

	public static void choosePhotoFromPhone(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		activity.startActivityForResult(intent, REQUEST_PICK_PHOTO);
	}

	public static void startPhotoZoom(Activity activity, Uri uri, int size) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", size);
		intent.putExtra("outputY", size);
		// With return-data false, the cropped image is not sent back in the result Intent; read it
		// from getTempUri instead.
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getTempUri());
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		activity.startActivityForResult(intent, REQUEST_CROP_PHOTO);
	}

	public static Uri getTempUri() {
		return Uri.fromFile(new File(getTempFilePath()));
	}

	public static String getTempFilePath() {
		// Every crop writes the same file at the top of external storage, so each crop overwrites
		// the last.
		File dir = Environment.getExternalStorageDirectory();
		dir.mkdirs();
		return new File(dir, TEMP_FILE_NAME).getAbsolutePath();
	}
}
