/*
 * On each broadcast received while a network is connected, schedules a check 500 ms later that
 * starts the run-history upload and firmware-file update tasks. If the upload task is still
 * running at check time, the check reposts itself every 5 seconds until the upload can start. The
 * firmware task is started only when it is not already running.
 */
package com.melrolia.smartsports;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.melrolia.smartsports.service.ota.UpdateFirmwareFileTaskkMgr;

import java.lang.ref.WeakReference;

public class ConnectionChangeReceiver extends BroadcastReceiver {
    public static final String TAG = "ConnectionChangeReceiver";
    public static final String ACTION_CHECK_NOT_UPLOADED_HISTORY_DATA ="com.melrolia.smartsports.CHECK_NOT_UPLOADED_HISTORY_DATA";
    private Context mContext;
    public static final int MSG_UPDATE = 1554;
    public static final int MSG_CHECK_INTERNAL = 1555;
    private ScheduleUpdateHandler mScheduleUpdateHandler;

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        // Broadcasts that arrive while offline are ignored and nothing is scheduled.
        if(isNetworkConnected(mContext)) {
            Log.d(TAG, "Time:" + System.currentTimeMillis() + ",action:" + intent.getAction());
            if (mScheduleUpdateHandler == null) {
                // The handler is created lazily and bound to the Looper of the thread running
                // onReceive, so its messages run on that thread.
                mScheduleUpdateHandler = new ScheduleUpdateHandler(this);
            }
            // Removing any pending check before posting a new one means a repeat broadcast to this
            // receiver within 500 ms replaces the pending check instead of adding another.
            mScheduleUpdateHandler.removeMessages(MSG_CHECK_INTERNAL);
            mScheduleUpdateHandler.sendEmptyMessageDelayed(MSG_CHECK_INTERNAL, 500);
        }
    }

    public boolean isNetworkConnected(Context context) {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, and that is reported
        // as not connected.
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        if (mNetworkInfo != null) {
            return mNetworkInfo.isConnected(); // 判断是否连接
        } else {
            return false;
        }
    }

    private void update() {
        //two cases are exclusive. only execute one.
        mScheduleUpdateHandler.removeMessages(MSG_UPDATE);
        if(UploadRunHistoryDataTaskMgr.isUploadRunHistoryDataTaskRunning()){
            // Example: if an upload is in progress at the check, MSG_UPDATE fires 5000 ms later
            // and calls update() again, repeating until the upload has finished; then a new upload
            // starts with the current time.
            mScheduleUpdateHandler.sendEmptyMessageDelayed(MSG_UPDATE, 5*1000);
        }else{
            UploadRunHistoryDataTaskMgr.startUploadRunHistoryDataTask(mContext, System.currentTimeMillis());
        }
        // This step runs on every update() call, retries included, but starts a task only when
        // none is running.
        if(!UpdateFirmwareFileTaskkMgr.isUpdateFirmwareFileTaskRunning()){
            UpdateFirmwareFileTaskkMgr.startUpdateFirmwareFileTask(mContext);
        }
    }

    private class ScheduleUpdateHandler extends Handler {
        /**
         * Messages are handled only while the receiver this reference points to can still be
         * reached.
         */
        WeakReference<ConnectionChangeReceiver> mConnectionChangeReceiver;
        public ScheduleUpdateHandler(ConnectionChangeReceiver connectionChangeReceiver){
            mConnectionChangeReceiver = new WeakReference<ConnectionChangeReceiver>(connectionChangeReceiver);
        }

        @Override
        public void handleMessage(Message msg) {
            if(mConnectionChangeReceiver.get() != null){
                super.handleMessage(msg);
                switch (msg.what) {
                    // Both messages lead to update(); they differ in who cancels them: onReceive
                    // clears MSG_CHECK_INTERNAL and update() clears MSG_UPDATE.
                    case MSG_CHECK_INTERNAL:
                        update();
                        break;
                    case MSG_UPDATE:
                        update();
                        break;
                }
            }
        }
    }
}
