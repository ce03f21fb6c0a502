/*
 * Dialog button handler: it sets RESULT_CANCELED and finishes the pairing screen, the same way as
 * the exit and Bluetooth-off dialogs, so the caller sees a cancelled pairing.
 */
package com.melrolia.smartsports.pairshoes;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * The upgrade failed three times: the pairing ends.
 */
class UpgradeFailDialogListener implements DialogInterface.OnClickListener {
    private final PairShoesBluetoothActivity mActivity;

    UpgradeFailDialogListener(PairShoesBluetoothActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        mActivity.setResult(Activity.RESULT_CANCELED);
        mActivity.finish();
    }
}
