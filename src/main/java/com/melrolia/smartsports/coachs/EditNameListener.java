/*
 * Click handler with no state of its own: each click calls showModifyNameDialog on the calendar
 * activity it was built with.
 */
package com.melrolia.smartsports.coachs;

import android.view.View;

public class EditNameListener implements View.OnClickListener {
    private final CoachCalenderActivity activity;

    public EditNameListener(CoachCalenderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showModifyNameDialog();
    }
}
