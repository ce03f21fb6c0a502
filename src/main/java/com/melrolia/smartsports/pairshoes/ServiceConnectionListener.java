package com.melrolia.smartsports.pairshoes;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.melrolia.smartsports.service.BLEService;

/**
 * Keeps the bound BLEService in the pairing screen and gives it the screen's handler. A service
 * that cannot start Bluetooth ends the screen.
 */
class ServiceConnectionListener implements ServiceConnection {
    private final PairShoesBluetoothActivity mActivity;

    ServiceConnectionListener(PairShoesBluetoothActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        mActivity.bleService = ((BLEService.LocalBinder) service).getService();
        if (!mActivity.bleService.initialize()) {
            mActivity.setResult(Activity.RESULT_CANCELED);
            mActivity.finish();
        }
        mActivity.bleService.setCallbackHandler(mActivity.handler);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        mActivity.bleService = null;
    }
}
