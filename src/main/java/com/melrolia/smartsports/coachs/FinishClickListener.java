/*
 * Routes the button through onBackPressed, so whatever Back handling the result screen has also
 * runs for this button.
 */
package com.melrolia.smartsports.coachs;

import android.view.View;

/**
 * Closes the result screen as Back does.
 */
public class FinishClickListener implements View.OnClickListener {
    private final CoachFinishActivity activity;

    public FinishClickListener(CoachFinishActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
