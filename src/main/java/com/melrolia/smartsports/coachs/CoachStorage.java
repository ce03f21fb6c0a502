/*
 * Saving inserts the course row, then its notification rows in a fixed order, and schedules alarms
 * only for times still ahead. Deleting finds the matching courses, cancels each notification row's
 * alarm, then deletes the notification rows and at the end the course rows. Both paths must count
 * rows the same way, because delete rebuilds each alarm's index by walking the rows in _id order.
 */
package com.melrolia.smartsports.coachs;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.melrolia.smartsports.coachs.provider.AlarmScheduler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Saves and removes plans in CoachProvider: the course row, its course_notification rows and their
 * alarms (a row's alarm index is its position among the course's rows, as the restore code reads
 * them).
 */
public class CoachStorage {

    /**
     * Removes the plan with this server id, its reminder rows and their alarms.
     */
    public static void deleteCoach(Context context, String coachId) {
        deleteCourses(context, "coach_id = ?", coachId);
    }

    /**
     * Removes every plan of the user, active or not, together with their reminders.
     */
    public static void clearUserCoach(Context context, String userId) {
        deleteCourses(context, "user_id = ?", userId);
    }

    /**
     * The alarms are cancelled before the rows go, since cancel needs each row's time, type and
     * mileage; the same selection and arg drive both the lookup and the final delete.
     */
    private static void deleteCourses(Context context, String selection, String arg) {
        ContentResolver resolver = context.getContentResolver();
        AlarmScheduler scheduler = new AlarmScheduler(context);
        Cursor courses = resolver.query(CoachContract.CONTENT_URI, new String[]{"_id"}, selection, new String[]{arg}, null);
        try {
            while (courses != null && courses.moveToNext()) {
                String[] courseId = {courses.getString(0)};
                // Sorted by _id so index follows insert order, as in saveCoachPlan.
                Cursor events = resolver.query(CourseEventContract.CONTENT_URI, null, "course_id = ?", courseId, "_id");
                try {
                    // index counts every row, including past ones that never got an alarm,
                    // matching saveCoachPlan's numbering.
                    for (int index = 0; events != null && events.moveToNext(); index++) {
                        scheduler.cancel(events.getLong(events.getColumnIndex("start_time")),
                                events.getInt(events.getColumnIndex("type")),
                                events.getString(events.getColumnIndex("daily_mileage")), index);
                    }
                } finally {
                    if (events != null) {
                        events.close();
                    }
                }
                // Reminder rows are deleted per course; the course rows go in one call once the
                // cursor is closed.
                resolver.delete(CourseEventContract.CONTENT_URI, "course_id = ?", courseId);
            }
        } finally {
            if (courses != null) {
                courses.close();
            }
        }
        resolver.delete(CoachContract.CONTENT_URI, selection, new String[]{arg});
    }

    /**
     * Saves the plan as the user's active course with its reminders: the days left at 9:00 on
     * each day before the start, the day's km at 18:00 on each run day, and the end at 22:00 of
     * the last day.
     */
    public static void saveCoachPlan(Context context, CoachPlan plan) {
        ContentResolver resolver = context.getContentResolver();
        // Last plan day: 8 weeks puts the end 55 days after the start date.
        long end = dayAt(plan.startDate, plan.week * 7 - 1, 22);
        ContentValues values = new ContentValues();
        values.put("user_id", plan.userId);
        // Marks the active course, which CoachManager and CoachJoinTask select by status 1.
        values.put("status", 1);
        values.put("coach_id", plan.id);
        values.put("name", plan.name);
        values.put("coach_opt", plan.options);
        values.put("pstime", plan.startDate);
        values.put("petime", end);
        values.put("total_mileage", plan.expectedDistances);
        // Race distance of the plan type, so type 2 stores 10 km.
        values.put("mileage", CoachUtils.getDistance(plan.type));
        // Recovers the level from the catalogue number: program 5 (type 2, level 2) gives 4 % 3 +
        // 1 = 2.
        values.put("level", (plan.program - 1) % 3 + 1);
        // The new row's id links every reminder row inserted below.
        long courseId = ContentUris.parseId(resolver.insert(CoachContract.CONTENT_URI, values));

        List<AlarmEntry> entries = new ArrayList<AlarmEntry>();
        // Countdown covers the 28 days before the start; mileage holds the days left, so day -3
        // stores "3".
        for (int day = -28; day < 0; day++) {
            entries.add(new AlarmEntry(dayAt(plan.startDate, day, 9), 1, String.valueOf(-day)));
        }
        // One schedule part per plan day, starting on the start date; the km text is stored
        // exactly as written.
        String[] km = plan.schedule.split(",");
        for (int day = 0; day < km.length; day++) {
            // Rest days (0 km) get no reminder; a part that is not a number throws after the
            // course row is already inserted.
            if (Float.parseFloat(km[day]) > 0) {
                entries.add(new AlarmEntry(dayAt(plan.startDate, day, 18), 2, km[day]));
            }
        }
        // End reminder carries the plan's expected total km.
        entries.add(new AlarmEntry(end, 3, String.valueOf(plan.expectedDistances)));

        AlarmScheduler scheduler = new AlarmScheduler(context);
        long now = System.currentTimeMillis();
        int index = 0;
        for (AlarmEntry entry : entries) {
            // A past countdown is not stored at all; past run-day and end reminders are stored but
            // get no alarm.
            if (entry.getType() == 1 && entry.getTime() <= now) {
                continue;
            }
            ContentValues event = new ContentValues();
            event.put("course_id", courseId);
            event.put("start_time", entry.getTime());
            event.put("type", entry.getType());
            event.put("daily_mileage", entry.getMileage());
            resolver.insert(CourseEventContract.CONTENT_URI, event);
            if (entry.getTime() > now) {
                scheduler.schedule(entry.getTime(), entry.getType(), entry.getMileage(), index);
            }
            // Advances only for stored rows, which is the position deleteCourses counts when it
            // cancels.
            index++;
        }
    }

    /**
     * Start plus days in local calendar days, set to hour:00:00.000; a start on Monday 07:15 with
     * days 2 and hour 18 gives Wednesday 18:00.
     */
    private static long dayAt(long start, int days, int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(start);
        calendar.add(Calendar.DATE, days);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Joins the days with Float.toString, so {0.0, 2.5} gives "0.0,2.5", which saveCoachPlan
     * splits back into days.
     */
    public static String formatSchedule(float[] schedule) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < schedule.length; i++) {
            sb.append(i > 0 ? "," : "").append(schedule[i]);
        }
        return sb.toString();
    }
}
