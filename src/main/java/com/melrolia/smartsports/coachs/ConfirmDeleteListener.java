package com.melrolia.smartsports.coachs;

import android.view.View;

import com.solrovel.antarun.R;

/**
 * Deletes the plan on the server and here, on a worker thread.
 */
public class ConfirmDeleteListener implements View.OnClickListener {
    private final CoachCalenderActivity activity;

    public ConfirmDeleteListener(CoachCalenderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showLoadingDialog(activity.getString(R.string.coach_loading));
        activity.startBackgroundRequest("quitCoach");
    }
}
