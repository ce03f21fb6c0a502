package com.melrolia.smartsports.utils;

import android.content.Context;
import android.util.Log;

import com.melrolia.smartsports.cloud.CloudApi;
import com.melrolia.smartsports.cloud.CloudHTTPApi;
import com.melrolia.smartsports.cloud.CloudRequestData;
import com.melrolia.smartsports.cloud.CloudRequestDataItem;
import com.melrolia.smartsports.cloud.CloudResponeseData;

/**
 * Sends a chip record (from ChipDataConstructor) to the server: POST /api/chips, form fields
 * Data and sst. Runs on the caller's (worker) thread.
 */
public class ChipDataUploadUtil {
	private static final String TAG = "ChipDataUploadUtil";
	public static final String CHIP_DATA_URI = "/api/chips";

	public static void upload(Context context, String chipData) {
		new CloudApi(context); // sets CloudApi.BaseUri from the server settings
		CloudRequestData data = new CloudRequestData();
		CloudRequestDataItem item = new CloudRequestDataItem();
		item.setKey("Data");
		item.setValue(chipData);
		data.getDatalist().add(item);
		CloudRequestDataItem sst = new CloudRequestDataItem();
		sst.setKey("sst");
		sst.setValue(Utils.getSharedPreferenceStringValue(context, "TOKEN", ""));
		data.getDatalist().add(sst);
		CloudResponeseData ret = CloudHTTPApi.getInstance(context).post(CloudApi.BaseUri + CHIP_DATA_URI,
				"x-www-form-urlencoded", data);
		Log.d(TAG, "upload status " + ret.getStatusCode());
	}
}
