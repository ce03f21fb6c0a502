/*
 * Dialog button handler: it marks the pairing screen's result as RESULT_CANCELED and then finishes
 * it, so the screen that started pairing sees a cancelled pairing.
 */
package com.melrolia.smartsports.pairshoes;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Bluetooth went off during the upgrade: the pairing ends.
 */
class BluetoothOffDialogListener implements DialogInterface.OnClickListener {
    private final PairShoesBluetoothActivity mActivity;

    BluetoothOffDialogListener(PairShoesBluetoothActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        mActivity.setResult(Activity.RESULT_CANCELED);
        mActivity.finish();
    }
}
