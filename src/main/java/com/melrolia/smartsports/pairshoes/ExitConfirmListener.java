/*
 * Dialog button handler. It sets RESULT_CANCELED before finishing the pairing screen, because a
 * result set after finish is not delivered to the caller.
 */
package com.melrolia.smartsports.pairshoes;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * The user leaves the pairing.
 */
class ExitConfirmListener implements DialogInterface.OnClickListener {
    private final PairShoesBluetoothActivity mActivity;

    ExitConfirmListener(PairShoesBluetoothActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        mActivity.setResult(Activity.RESULT_CANCELED);
        mActivity.finish();
    }
}
