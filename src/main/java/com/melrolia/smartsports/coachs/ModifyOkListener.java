/*
 * Reads the trimmed name and shows the loading dialog on the click thread, then calls
 * updateCoachName on a new thread.
 */
package com.melrolia.smartsports.coachs;

import android.view.View;
import android.widget.EditText;

import com.solrovel.antarun.R;

/**
 * Renames the plan on the server, on a worker thread.
 */
public class ModifyOkListener implements View.OnClickListener {
    private final CoachCalenderActivity activity;
    private final EditText editText;

    public ModifyOkListener(CoachCalenderActivity activity, EditText editText) {
        this.activity = activity;
        this.editText = editText;
    }

    @Override
    public void onClick(View v) {
        // The text is read before the thread starts, and the final copy is what the Runnable
        // captures; a name that is empty after trimming is passed on as is.
        final String name = editText.getText().toString().trim();
        activity.showLoadingDialog(activity.getString(R.string.coach_loading));
        new Thread(new Runnable() {
            @Override
            public void run() {
                activity.updateCoachName(name);
            }
        }).start();
    }
}
