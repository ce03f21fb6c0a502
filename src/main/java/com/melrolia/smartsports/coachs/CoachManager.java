package com.melrolia.smartsports.coachs;

import android.content.ContentValues;
import android.content.Context;

import com.melrolia.smartsports.coachs.provider.CoachProvider;
import com.melrolia.smartsports.utils.PrefsUtil;

/**
 * Ends the user's active plan once its end time has passed, so that its end is reported once and
 * its alarms are no longer restored.
 */
public class CoachManager {

    public static void init(Context context) {
        finishExpiredCourse(context);
    }

    public static void onAlarmTriggered(Context context, AlarmEntry alarm) {
        if (alarm.getType() == 3) {
            finishExpiredCourse(context);
        }
    }

    private static void finishExpiredCourse(Context context) {
        if (CoachProvider.isCourseExpired(CoachProvider.getCourseEndTime(context))) {
            ContentValues values = new ContentValues();
            values.put("status", 0);
            context.getContentResolver().update(CoachContract.CONTENT_URI, values, "user_id = ? AND status = 1",
                    new String[]{PrefsUtil.getString(context, "ID", "")});
        }
    }
}
