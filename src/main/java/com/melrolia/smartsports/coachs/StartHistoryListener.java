/*
 * Always closes the dialog, then opens the run history unless the total-distance view reads
 * exactly "0".
 */
package com.melrolia.smartsports.coachs;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

/**
 * Opens the run history of the day when the day has a run.
 */
public class StartHistoryListener implements View.OnClickListener {
    private final CoachCalenderActivity activity;
    private final TextView totalDistanceView;
    private final Dialog dialog;

    public StartHistoryListener(CoachCalenderActivity activity, TextView totalDistanceView, Dialog dialog) {
        this.activity = activity;
        this.totalDistanceView = totalDistanceView;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // Only the exact text "0" counts as no run; any other text, such as "0.0", opens the
        // history.
        if (!"0".equals(totalDistanceView.getText().toString())) {
            activity.openRunHistory();
        }
    }
}
