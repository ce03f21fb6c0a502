package com.melrolia.smartsports.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Preference and network helpers of the coach screens, over the same store as Utils.
 */
public class PrefsUtil {

	public static String getString(Context context, String key, String defValue) {
		return Utils.getSharedPreferenceStringValue(context, key, defValue);
	}

	public static boolean isNetworkAvailable(Context context) {
		return Utils.isNetworkAvailable(context);
	}

	public static void showMessage(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
