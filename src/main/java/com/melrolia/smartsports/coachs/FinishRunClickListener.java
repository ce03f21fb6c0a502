/*
 * Dismisses the host's run dialog; if a RunDialogDismissListener is attached to that dialog, the
 * dismissal also finishes the host.
 */
package com.melrolia.smartsports.coachs;

import android.view.View;

public class FinishRunClickListener implements View.OnClickListener {
    private final CoachLesson_CountDownDialog activity;

    public FinishRunClickListener(CoachLesson_CountDownDialog activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.runDialog.dismiss();
    }
}
