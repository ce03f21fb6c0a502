package com.melrolia.smartsports.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.melrolia.smartsports.service.ota.UpdateFirmwareFileTask;

/**
 * Makes sure the newest firmware of the server is in the cache (UpdateFirmwareFileTask), then runs
 * onChecked, or onFailed when the server could not be asked, on the main thread.
 */
public class UpgradeChecker {

	public static void check(Context context, final Runnable onChecked, final Runnable onFailed) {
		new UpdateFirmwareFileTask(context) {
			@Override
			protected void onPostExecute(Boolean cached) {
				super.onPostExecute(cached);
				(cached ? onChecked : onFailed).run();
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
