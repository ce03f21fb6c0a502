/*
 * Click handler that calls checkNetworkAndSync on the countdown host and passes the host itself as
 * the argument.
 */
package com.melrolia.smartsports.coachs;

import android.view.View;

/**
 * Stops the plan (SyncRunnable).
 */
public class StopRunClickListener implements View.OnClickListener {
    private final CoachLesson_CountDownDialog activity;

    public StopRunClickListener(CoachLesson_CountDownDialog activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.checkNetworkAndSync(activity);
    }
}
