/*
 * Blocks on the provider and the network, and reports through the host's handler: 1 with the
 * loading text, 2 when done, 3 with an error text. It finds the logged-in user's active plan in
 * CoachProvider, asks the server to delete it and deletes it locally only when the status is 200.
 */
package com.melrolia.smartsports.coachs;

import android.content.Context;
import android.database.Cursor;

import com.melrolia.smartsports.cloud.CloudClient;
import com.melrolia.smartsports.cloud.CloudResponeseData;
import com.melrolia.smartsports.utils.PrefsUtil;
import com.solrovel.antarun.R;

/**
 * Stops the user's active plan: deletes it on the server, then here with its reminders.
 */
public class SyncRunnable implements Runnable {
    private final CoachLesson_CountDownDialog activity;

    public SyncRunnable(CoachLesson_CountDownDialog activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Context context = activity.getApplicationContext();
        // The progress text is posted before the provider query and the request start.
        activity.handler.obtainMessage(1, activity.getString(R.string.coach_loading)).sendToTarget();
        String coachId = null;
        Cursor cursor = context.getContentResolver().query(CoachContract.CONTENT_URI, new String[]{"coach_id"},
                "user_id = ? AND status = 1", new String[]{PrefsUtil.getString(context, "ID", "")}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                coachId = cursor.getString(0);
            }
            cursor.close();
        }
        // No active plan also sends 2, which closes the screen the same way as a success.
        if (coachId == null) {
            activity.handler.sendEmptyMessage(2);
            return;
        }
        CloudResponeseData data = new CloudClient(context).deleteCoach(coachId);
        if (data.getStatusCode() == 200) {
            CoachStorage.deleteCoach(context, coachId);
            activity.handler.sendEmptyMessage(2);
        } else {
            activity.handler.obtainMessage(3, data.getData() != null ? data.getData().toString()
                    : activity.getString(R.string.network_error)).sendToTarget();
        }
    }
}
