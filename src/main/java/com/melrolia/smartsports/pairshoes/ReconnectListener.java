package com.melrolia.smartsports.pairshoes;

import android.view.View;

/**
 * "Reconnect" in the pairing-failed dialog: closes it and connects to the shoe again.
 */
class ReconnectListener implements View.OnClickListener {
    private final PairShoesBluetoothActivity mActivity;

    ReconnectListener(PairShoesBluetoothActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onClick(View v) {
        mActivity.dialog.dismiss();
        mActivity.connectDevice();
    }
}
