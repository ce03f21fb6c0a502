/*
 * Finishes the countdown host whenever the dialog it listens to is dismissed, whether by a button,
 * Back or code. CountdownDismissListener reuses it unchanged.
 */
package com.melrolia.smartsports.coachs;

import android.content.DialogInterface;

/**
 * The dialog host closes with its dialog.
 */
public class RunDialogDismissListener implements DialogInterface.OnDismissListener {
    private final CoachLesson_CountDownDialog activity;

    public RunDialogDismissListener(CoachLesson_CountDownDialog activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.finish();
    }
}
