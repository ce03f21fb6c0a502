/*
 * Click handler that dismisses the dialog passed to its constructor, whatever view was clicked.
 */
package com.melrolia.smartsports.coachs;

import android.app.Dialog;
import android.view.View;

public class CloseDialogListener implements View.OnClickListener {
    private final Dialog dialog;

    public CloseDialogListener(CoachCalenderActivity activity, Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
