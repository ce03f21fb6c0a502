/*
 * Click handler that calls openRunHistory on the calendar activity on every click, with no check
 * of its own.
 */
package com.melrolia.smartsports.coachs;

import android.view.View;

public class OpenRunHistoryListener implements View.OnClickListener {
    private final CoachCalenderActivity activity;

    public OpenRunHistoryListener(CoachCalenderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.openRunHistory();
    }
}
