/*
 * Queries CoachProvider's coach table on the caller's thread for the logged-in user's plan id. It
 * then sends the given distance as TotalDistances, with OnGoing false, to modifyCoach on a new
 * thread.
 */
package com.melrolia.smartsports.coachs;

import android.content.Context;
import android.database.Cursor;

import com.melrolia.smartsports.cloud.CloudClient;
import com.melrolia.smartsports.utils.PrefsUtil;

/**
 * Stores on the server the distance run during the user's plan and marks it ended.
 */
public class StatsUpdater {
    private final Context context;

    public StatsUpdater(Context context) {
        this.context = context;
    }

    public void update(final float userMileage) {
        String coachId = null;
        Cursor cursor = context.getContentResolver().query(CoachContract.CONTENT_URI, new String[]{"coach_id"},
                "user_id = ?", new String[]{PrefsUtil.getString(context, "ID", "")}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                coachId = cursor.getString(0);
            }
            cursor.close();
        }
        // If the user has no plan, nothing is sent.
        if (coachId == null) {
            return;
        }
        // Copied to a final local so that the Runnable can capture it.
        final String id = coachId;
        new Thread(new Runnable() {
            @Override
            public void run() {
                new CloudClient(context).modifyCoach(
                        CoachUtils.cloudRequest("TotalDistances", userMileage, "OnGoing", false), id);
            }
        }).start();
    }
}
