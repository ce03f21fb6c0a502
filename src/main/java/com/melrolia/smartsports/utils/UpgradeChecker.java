package com.melrolia.smartsports.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.melrolia.smartsports.cloud.CloudApi;
import com.melrolia.smartsports.cloud.CloudResponeseData;
import com.melrolia.smartsports.service.ota.OTAManager;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Makes sure the newest firmware of the server is in the cache (as UpdateFirmwareFileTask does),
 * then runs onChecked, or onFailed when the server could not be asked, on the main thread.
 */
public class UpgradeChecker {
	private static final String TAG = "UpgradeChecker";

	public static void check(final Context context, final Runnable onChecked, final Runnable onFailed) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean ok = false;
				try {
					CloudApi cloudApi = new CloudApi(context);
					CloudResponeseData ret = cloudApi.getFirmwaresVersion();
					if (ret.getStatusCode() == HttpURLConnection.HTTP_OK) {
						int version = Integer.valueOf(new JSONObject(ret.getData().toString()).get("desc").toString());
						if (OTAManager.isLocalFirmwareOld(context, version)) {
							CloudResponeseData file = cloudApi.getFirmwaresFile();
							if (file.getStatusCode() == HttpURLConnection.HTTP_OK) {
								OTAManager.generateNewFirmwareFile(context, (InputStream) file.getData(), version);
								ok = true;
							}
						} else {
							ok = true;
						}
					}
				} catch (Exception e) {
					Log.d(TAG, "check failed: " + e);
				}
				handler.post(ok ? onChecked : onFailed);
			}
		}).start();
	}
}
