package com.melrolia.smartsports.pairshoes;

import android.os.Handler;

import java.util.TimerTask;

/**
 * Ends the Bluetooth scan: hands message 23333 to the screen's handler on the main thread.
 */
class ScanTimeoutTask extends TimerTask {
    static final int MSG_SCAN_TIMEOUT = 23333;
    private final PairShoesBluetoothActivity mActivity;

    ScanTimeoutTask(PairShoesBluetoothActivity activity) {
        mActivity = activity;
    }

    @Override
    public void run() {
        Handler handler = mActivity.handler;
        if (handler != null) {
            handler.sendEmptyMessage(MSG_SCAN_TIMEOUT);
        }
    }
}
