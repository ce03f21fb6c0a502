/*
 * Dismisses the dialog and does nothing else. The activity argument is not kept, so the pairing
 * screen keeps its state.
 */
package com.melrolia.smartsports.pairshoes;

import android.content.DialogInterface;

/**
 * The user stays in the pairing.
 */
class ExitCancelListener implements DialogInterface.OnClickListener {

    ExitCancelListener(PairShoesBluetoothActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
