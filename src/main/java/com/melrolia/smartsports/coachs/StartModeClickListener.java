/*
 * Writes its flag into the editor's startsToday field, sets the matching label on setTimeText and
 * closes the picker dialog.
 */
package com.melrolia.smartsports.coachs;

import android.app.AlertDialog;
import android.view.View;

import com.solrovel.antarun.R;

/**
 * The picked date is the plan's start (subclass: its end).
 */
public class StartModeClickListener implements View.OnClickListener {
    private final CoachEditorActivity activity;
    private final AlertDialog dialog;
    /**
     * True for this class and false for EndModeClickListener, fixed per instance.
     */
    private final boolean startsToday;

    public StartModeClickListener(CoachEditorActivity activity, AlertDialog dialog) {
        this(activity, dialog, true);
    }

    StartModeClickListener(CoachEditorActivity activity, AlertDialog dialog, boolean startsToday) {
        this.activity = activity;
        this.dialog = dialog;
        this.startsToday = startsToday;
    }

    @Override
    public void onClick(View v) {
        // The flag and the label are both set before the dialog is dismissed.
        activity.startsToday = startsToday;
        activity.setTimeText.setText(startsToday ? R.string.coach_editor_start : R.string.coach_editor_end);
        dialog.dismiss();
    }
}
