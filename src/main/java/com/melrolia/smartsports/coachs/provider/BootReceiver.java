/*
 * Rebuilds course alarms after the device finishes booting. onReceive passes the application
 * context to restoreAlarms, which looks up the current user's single active course and does
 * nothing if there is none. If the course's end time has passed, a broadcast with type 3 is sent
 * and alarms are left alone. Otherwise every event row of the course is read into AlarmEntry
 * objects, all of their alarms are cancelled, and only those still in the future are scheduled
 * again. Both passes use each entry's list position as the index, so the query order links them.
 */
package com.melrolia.smartsports.coachs.provider;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import com.melrolia.smartsports.coachs.AlarmEntry;
import com.melrolia.smartsports.coachs.CourseEventContract;
import com.melrolia.smartsports.coachs.CoachContract;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BootReceiver extends BroadcastReceiver {
    private static final String TAG = BootReceiver.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Only the boot-completed action is handled; any other action delivered here is ignored.
        if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            restoreAlarms(context.getApplicationContext());
        }
    }

    private void restoreAlarms(Context context) {
        AlarmScheduler scheduler = new AlarmScheduler(context);
        // -1 means the user has no active course; if more than one row matches, the lookup throws
        // instead.
        long courseId = getCourseId(context);// 获取courseId
        if (courseId != -1) {

        	long courseEndTime = 0;
        	// Read only after a course id was found, so a matching row exists and the value comes
        	// from its petime column rather than the -1 default.
        	courseEndTime = getCourseEndTime(context);

        	// An expired course skips alarm handling entirely and only sends the type 3 broadcast.
        	if(isCourseExpired(courseEndTime)) {
        		Intent i = new Intent("com.melrolia.smartsports.calendar.intent.CalendarProvider");
                i.putExtra("type", 3);
                
                context.sendBroadcast(i);
                Log.w(TAG, "time change, course expired.");
        	} else {
	            List<AlarmEntry> entries = queryEntries(context, courseId);// 获取课程的全部分解表
	            // All entries are cancelled, past ones included, before the future ones are set
	            // again with the same time, type, mileage and index.
	            clearAlarms(scheduler, entries);// 取消所有闹钟
	            setAlarms(scheduler, entries);// 重新设置未到期的闹钟
        	}
        }
    }

    private void clearAlarms(AlarmScheduler scheduler, List<AlarmEntry> entries) {// 取消所有
        for (int index = 0; index < entries.size(); index++) {
            AlarmEntry entry = entries.get(index);
            long time = entry.getTime();
            int type = entry.getType();
            String mileage = entry.getMileage();
            // The index is the entry's position in the list from queryEntries; setAlarms passes
            // the same position for the same entry.
            scheduler.cancel(time, type, mileage, index);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(time);
            Log.e(TAG, "clearAlarms: index " + index + " @ " + calendar.getTime());
        }
    }

    private void setAlarms(AlarmScheduler scheduler, List<AlarmEntry> entries) {
        // Taken once before the loop, so every entry is compared with the same instant. An entry
        // at exactly that millisecond counts as past and is not scheduled.
        Calendar calendar = Calendar.getInstance();
        for (int index = 0; index < entries.size(); index++) {
            AlarmEntry entry = entries.get(index);
            long time = entry.getTime();
            int type = entry.getType();
            String mileage = entry.getMileage();
            if (time > calendar.getTimeInMillis()) {
                scheduler.schedule(time, type, mileage, index);
                Calendar tempCal = Calendar.getInstance();
                tempCal.setTimeInMillis(time);
                Log.d(TAG, "setAlarms: index " + index + " @ " + tempCal.getTime());
            }
        }
    }

    /**
     * True only when the end time is strictly before the current time in milliseconds. Example:
     * end 1000 and now 1001 gives true, while end 1001 and now 1001 gives false.
     */
    private boolean isCourseExpired(long courseEndTime) {

        Calendar calendarCourseEndTime = Calendar.getInstance();
        calendarCourseEndTime.setTimeInMillis(courseEndTime);
        Log.d(TAG, "course end time: " + calendarCourseEndTime.getTime());

        Calendar calendarNow = Calendar.getInstance();
        Log.d(TAG, "now: " + calendarNow.getTime());
        Log.d(TAG, "course end time millis: " + courseEndTime);
        Log.d(TAG, "now time millis: " + calendarNow.getTimeInMillis());

        return courseEndTime < calendarNow.getTimeInMillis();
    }

    /**
     * Reads the user id from the app's preferences, using an empty string when it is absent, and
     * queries CoachContract for rows with that user id and status 1. Zero rows give -1, one row
     * gives its _id, and more than one throws a RuntimeException. The finally block closes the
     * cursor in every case.
     */
    private long getCourseId(Context context) {
        long result = -1;
        String userId = context.getSharedPreferences("com.melrolia.smartsport_preferences",
                Context.MODE_PRIVATE).getString("ID", "");
        String constraint = "user_id = ? AND status = 1";
        ContentResolver resolver = context.getContentResolver();// 获得ContentResolver
        Cursor cursor;
        cursor = resolver.query(CoachContract.CONTENT_URI, null, constraint, new String[] { userId }, null);
        try {
            int count = cursor.getCount();
            if (count > 1) {
                throw new RuntimeException("Course ID not unique.");
            } else if (count > 0) {
                cursor.moveToFirst();
                result = cursor.getLong(cursor.getColumnIndex("_id"));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }
    
    /**
     * Same lookup as getCourseId, but returns the petime column of the single matching row, or -1
     * when no row matches.
     */
    private long getCourseEndTime(Context context) {
        long result = -1;
        String userId = context.getSharedPreferences("com.melrolia.smartsport_preferences",
                Context.MODE_PRIVATE).getString("ID", "");
        String constraint = "user_id = ? AND status = 1";
        ContentResolver resolver = context.getContentResolver();// 获得ContentResolver
        Cursor cursor;
        cursor = resolver.query(CoachContract.CONTENT_URI, null, constraint, new String[] { userId }, null);
        try {
            int count = cursor.getCount();
            if (count > 1) {
                throw new RuntimeException("Course ID not unique.");
            } else if (count > 0) {
                cursor.moveToFirst();
                result = cursor.getLong(cursor.getColumnIndex("petime"));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }
    
    /**
     * Reads every event row whose course_id equals the given id, in the order the provider returns
     * them, and takes start_time, type and daily_mileage from each. A null cursor gives an empty
     * list.
     */
    private static List<AlarmEntry> queryEntries(Context context, long courseId) {
        List<AlarmEntry> entries = new ArrayList<AlarmEntry>();
        Cursor cursor = null;
        try {
            // courseId is a long, so the concatenated selection holds only digits and an optional
            // minus sign.
            String constraint = "course_id = " + courseId;
            cursor = context.getContentResolver().query(CourseEventContract.CONTENT_URI, null,
                    constraint, null, null);// 获取课程的全部分解表
            while (cursor != null && cursor.moveToNext()) {
                long time = cursor.getLong(cursor.getColumnIndex("start_time"));
                int type = cursor.getInt(cursor.getColumnIndex("type"));
                String mileage = cursor.getString(cursor
                        .getColumnIndex("daily_mileage"));
                entries.add(new AlarmEntry(time, type, mileage));// 添加进每个Entry
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return entries;
    }
}
