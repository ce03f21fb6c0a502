/*
 * Runs on the main looper so worker-thread results can update the calendar's views; msg.what
 * chooses the action and msg.obj carries its data.
 */
package com.melrolia.smartsports.coachs;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

/**
 * Results of the calendar's worker threads: 2 server error text, 3 renamed, 4 plan deleted,
 * 5 km run in the plan, 6 and 7 network error text.
 */
public class CoachHandler extends Handler {
    private final CoachCalenderActivity activity;

    public CoachHandler(CoachCalenderActivity activity) {
        // The main looper is used whatever thread builds the handler, since every case touches
        // views or shows a toast.
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Any other what value is ignored.
        switch (msg.what) {
            case 3:
                // The name comes from coachInfo, not msg.obj, so the sender must update
                // coachInfo.name before sending 3.
                activity.coachNameTextView.setText(activity.coachInfo.name);
                activity.dismissModifyDialog();
                activity.hideLoadingDialog();
                break;
            case 4:
                activity.dismissDeleteDialog();
                activity.hideLoadingDialog();
                activity.finish();
                break;
            case 5:
                // msg.obj must be a Float; 12.36f shows as 12.4, in the default locale.
                activity.hasRunDistanceTextView.setText(String.format("%.1f", (Float) msg.obj));
                break;
            case 2:
            case 6:
            case 7:
                activity.hideLoadingDialog();
                // msg.obj must not be null; its toString() is the toast text.
                Toast.makeText(activity, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
