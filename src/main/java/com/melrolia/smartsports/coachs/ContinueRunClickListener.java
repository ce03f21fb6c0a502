/*
 * Click handler for the countdown host: each click opens the host's calendar first, then dismisses
 * the host's countdown dialog.
 */
package com.melrolia.smartsports.coachs;

import android.view.View;

/**
 * Shows the plan's calendar.
 */
public class ContinueRunClickListener implements View.OnClickListener {
    private final CoachLesson_CountDownDialog activity;

    public ContinueRunClickListener(CoachLesson_CountDownDialog activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.openCalendar();
        activity.countdownDialog.dismiss();
    }
}
