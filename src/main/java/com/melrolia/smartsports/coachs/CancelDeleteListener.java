/*
 * Click handler that asks the calendar activity to dismiss its delete dialog, as that dialog's
 * cancel action.
 */
package com.melrolia.smartsports.coachs;

import android.view.View;

public class CancelDeleteListener implements View.OnClickListener {
    private final CoachCalenderActivity activity;

    public CancelDeleteListener(CoachCalenderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.dismissDeleteDialog();
    }
}
