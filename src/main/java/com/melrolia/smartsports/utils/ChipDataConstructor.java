package com.melrolia.smartsports.utils;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the record of a chip paired to a user's shoe, as JSON text.
 */
public class ChipDataConstructor {

	public static String build(Context context, String pid, int version, String mac, String shoesName)
			throws JSONException {
		JSONObject record = new JSONObject();
		record.put("UserId", Utils.getSharedPreferenceStringValue(context, "ID", ""));
		record.put("Sensor", pid);
		record.put("Version", version);
		record.put("BTMac", mac);
		record.put("ShoeName", shoesName);
		record.put("Date", System.currentTimeMillis());
		return record.toString();
	}
}
