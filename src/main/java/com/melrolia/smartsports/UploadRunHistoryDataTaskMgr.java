/*
 * Keeps the latest run-history upload task in a static field and starts a new one only when that
 * task's AsyncTask status is not RUNNING.
 */
package com.melrolia.smartsports;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

public class UploadRunHistoryDataTaskMgr {
	public static UploadRunHistoryDataTask mUploadRunHistoryDataTask;
	public static final String TAG = "UploadRunHistoryDataTaskMgr";
	
	public static void startUploadRunHistoryDataTask(Context context, long time) {
		if (!isUploadRunHistoryDataTaskRunning()) {
			// Always a fresh instance, since an AsyncTask can be executed only once; a finished
			// task is simply replaced.
			mUploadRunHistoryDataTask = new UploadRunHistoryDataTask(context, time);
			mUploadRunHistoryDataTask.execute();
		}
	}
	public static boolean isUploadRunHistoryDataTaskRunning() {
		boolean result = false;
		if (null == mUploadRunHistoryDataTask) {
			result = false;
		} else if (mUploadRunHistoryDataTask.getStatus() == AsyncTask.Status.RUNNING) {
			result = true;
		} else {
			result = false;
		}
		Log.d(TAG,"isUploadRunHistoryDataTaskRunning result " + result);
		return result;
	}
}
