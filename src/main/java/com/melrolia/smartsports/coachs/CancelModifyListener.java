/*
 * Click handler that asks the calendar activity to dismiss its modify dialog, as that dialog's
 * cancel action.
 */
package com.melrolia.smartsports.coachs;

import android.view.View;

public class CancelModifyListener implements View.OnClickListener {
    private final CoachCalenderActivity activity;

    public CancelModifyListener(CoachCalenderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.dismissModifyDialog();
    }
}
