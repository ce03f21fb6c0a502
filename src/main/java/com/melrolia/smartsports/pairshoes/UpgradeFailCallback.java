package com.melrolia.smartsports.pairshoes;

import android.widget.Toast;

import com.solrovel.antarun.R;

/**
 * The newest firmware could not be fetched: say so and go on with the cached one, if any.
 */
class UpgradeFailCallback implements Runnable {
    private final PairShoesBluetoothActivity mActivity;

    UpgradeFailCallback(PairShoesBluetoothActivity activity) {
        mActivity = activity;
    }

    @Override
    public void run() {
        if (!mActivity.isFinishing()) {
            Toast.makeText(mActivity, R.string.network_error, Toast.LENGTH_SHORT).show();
            mActivity.checkFirmwareVersion();
        }
    }
}
