/*
 * Serves two SQLite tables, course and course_notification, through a content provider keyed by
 * URI codes 1 and 2, and keeps course alarms in step with the stored data. On creation it opens
 * the database helper, registers a receiver for time, timezone and storage-ok broadcasts, creates
 * the AlarmScheduler and starts a thread to restore alarms. restoreAlarms follows the same path as
 * the boot receiver: it finds the user's single active course, broadcasts type 3 if its end time
 * has passed, and otherwise cancels every event alarm and schedules the future ones again. query,
 * insert, update and delete pick the table from the matched URI code.
 */
package com.melrolia.smartsports.coachs.provider;

import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.melrolia.smartsports.coachs.AlarmEntry;
import com.melrolia.smartsports.coachs.CourseEventContract;
import com.melrolia.smartsports.coachs.CoachContract;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CoachProvider extends ContentProvider {
    protected static final String TAG = CoachProvider.class.getName();
    /**
     * Set from getContext in initialize; restoreAlarms, getCourseId and the other methods that
     * read it need onCreate to have run first.
     */
    Context context;
    private CoachDatabaseHelper dbHelper;
    private final Handler handler = new CoachHandler(this);
    /**
     * Registered in initialize for the timezone-changed, storage-ok and time-changed actions.
     */
    private BroadcastReceiver timeReceiver = new TimeChangeReceiver(this);
    private AlarmScheduler scheduler;
    /**
     * Matches only the course and course_notification paths under this authority. Any other URI
     * gives NO_MATCH, which every switch below falls through except getType, which throws.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        uriMatcher.addURI("com.melrolia.smartshoes.coach.calendar", "course", 1);
        uriMatcher.addURI("com.melrolia.smartshoes.coach.calendar", "course_notification", 2);
    }

    /**
     * Uses a freshly built AlarmScheduler rather than the shared scheduler field; it reads the
     * course end time only after an active course id was found.
     */
    final void restoreAlarms() {
        AlarmScheduler alarms = new AlarmScheduler(context);
        long courseId = getCourseId();
        if (courseId != -1) {
        	long courseEndTime = getCourseEndTime(context);
        	if(isCourseExpired(courseEndTime)) {
        		Intent i = new Intent("com.melrolia.smartsports.calendar.intent.CalendarProvider");
                i.putExtra("type", 3);
                
                getContext().sendBroadcast(i);
                Log.w(TAG, "time change, course expired.");
        	} else {
	            List<AlarmEntry> entries = queryEntries(context, courseId);
	            clearAlarms(alarms, entries);
	            setAlarms(alarms, entries);
        	}
        }
    }

    /**
     * Cancels every entry, past or future, using its list position as the index, so it pairs with
     * setAlarms, which passes the same index.
     */
    private void clearAlarms(AlarmScheduler scheduler, List<AlarmEntry> entries) {
        for (int index = 0; index < entries.size(); index++) {
            AlarmEntry entry = entries.get(index);
            long time = entry.getTime();
            int type = entry.getType();
            String mileage = entry.getMileage();
            scheduler.cancel(time, type, mileage, index);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(time);
            Log.d(TAG, "clearAlarms: index " + index + " @ " + calendar.getTime());
        }
    }

    private void setAlarms(AlarmScheduler scheduler, List<AlarmEntry> entries) {
        Calendar calendar = Calendar.getInstance();
        for (int index = 0; index < entries.size(); index++) {
            AlarmEntry entry = entries.get(index);
            long time = entry.getTime();
            int type = entry.getType();
            String mileage = entry.getMileage();
            // Only entries strictly later than the single "now" taken before the loop are
            // scheduled; past ones stay cancelled.
            if (time > calendar.getTimeInMillis()) {
                scheduler.schedule(time, type, mileage, index);
                Calendar tempCal = Calendar.getInstance();
                tempCal.setTimeInMillis(time);
                Log.d(TAG, "setAlarms: index " + index + " @ " + tempCal.getTime());
            }
        }
    }

    /**
     * Static, so it needs no provider instance. It is true only when the end time is strictly
     * earlier than the current time in milliseconds; equal times count as not expired.
     */
    public static boolean isCourseExpired(long courseEndTime) {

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
     * Reads the user id from preferences, with an empty string as the default, and finds rows with
     * that user and status 1. Zero rows give -1, one row gives its _id, and more than one throws;
     * the cursor is always closed.
     */
    private long getCourseId() {
        long result = -1;
        String userId = getContext()
                .getSharedPreferences("com.melrolia.smartsport_preferences", Context.MODE_PRIVATE)
                .getString("ID", "");
        String constraint = "user_id = ? AND status = 1";

        ContentResolver resolver = context.getContentResolver();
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
     * Static counterpart that works from any Context. It returns the petime column of the single
     * active course, returns -1 when there is none, and throws on duplicates.
     */
    public static long getCourseEndTime(Context context) {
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
     * Collects start_time, type and daily_mileage for each event row of the course in provider
     * order. A null cursor gives an empty list.
     */
    private static List<AlarmEntry> queryEntries(Context context, long courseId) {
        List<AlarmEntry> entries = new ArrayList<AlarmEntry>();
        Cursor cursor = null;
        try {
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

    @Override
    public boolean onCreate() {
        // Any exception during setup is printed and reported as a failed start by returning false.
        try {
            return initialize();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * context must be assigned first because the database helper, the receiver registration and
     * the scheduler all use it. The restore thread starts last, after every field is set.
     */
    private boolean initialize() {
        context = getContext();
        dbHelper = new CoachDatabaseHelper(context);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction(Intent.ACTION_DEVICE_STORAGE_OK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);

        context.registerReceiver(timeReceiver, filter);
        initScheduler();
        startRestoreThread();

        return true;
    }

    protected void initScheduler() {
        scheduler = getScheduler();
    }

    /**
     * Synchronized lazy creation, so concurrent callers share one AlarmScheduler: the first call
     * creates it and later calls return the same instance.
     */
    synchronized AlarmScheduler getScheduler() {
        if (scheduler == null) {
            scheduler = new AlarmScheduler(this.context);
            Log.i(TAG, "Created " + scheduler + "(" + this + ")");
        }
        return scheduler;
    }

    protected void startRestoreThread() {
        Thread th = new RestoreAlarmsThread(this);
        th.start();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        Cursor cursor = null;
        // An unmatched URI skips both cases and returns null without an exception.
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        switch (uriMatcher.match(uri)) {
        case 1:
            cursor = db.query("course", projection, selection, selectionArgs,
                    null, null, sortOrder);
            break;
        case 2:
            cursor = db.query("course_notification", projection, selection, selectionArgs,
                    null, null, sortOrder);
            break;
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        String mime = null;
        switch (uriMatcher.match(uri)) {
        case 1:
            mime = "vnd.anta.cursor.dir/coach";
            break;
        case 2:
            mime = "vnd.anta.cursor.item/event";
            break;
        default:
            throw new IllegalArgumentException("Unknown URL " + uri);
        }
        return mime;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        Uri result = null;
        // insertRecord runs inside a transaction on the writable database. The transaction is
        // marked successful only if insertRecord returns without throwing; otherwise
        // endTransaction rolls it back.
        db.beginTransaction();
        try {
            result = insertRecord(uri, values);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return result;
    }

    protected Uri insertRecord(Uri uri, ContentValues values) {
        Uri retUri = null;
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        long id = -1;
        switch (uriMatcher.match(uri)) {
        case 1:
            // The values are copied before insert. A negative id from SQLite means the insert
            // failed and leads to a null return. Otherwise the new row id is appended, so id 7 on
            // the course URI gives that URI ending in /7.
            id = db.insert("course", null, new ContentValues(values));
            break;
        case 2:
            id = db.insert("course_notification", null, new ContentValues(values));
            break;
        }
        if (id >= 0) {
            retUri = ContentUris.withAppendedId(uri, id);
        }
        return retUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        // -1 is returned for an unmatched URI, which is distinct from 0 rows deleted.
        int count = -1;
        switch (uriMatcher.match(uri)) {
        case 1:
            count = db.delete("course", selection, selectionArgs);
            break;
        case 2:
            count = db.delete("course_notification", selection, selectionArgs);
            break;
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        // As in delete, -1 signals an unmatched URI rather than a row count.
        int count = -1;
        switch (uriMatcher.match(uri)) {
        case 1:
            count = db.update("course", values, selection, selectionArgs);
            break;
        case 2:
            count = db.update("course_notification", values, selection, selectionArgs);
            break;
        }
        return count;
    }

    /**
     * Broadcasts PROVIDER_CHANGED with the course content URI as data.
     * FLAG_RECEIVER_REPLACE_PENDING lets a newer broadcast replace one not yet delivered, and the
     * null permission means receivers need no permission to get it.
     */
    final void sendChangeNotification() {
        Intent intent = new Intent("android.intent.action.PROVIDER_CHANGED",
                CoachContract.CONTENT_URI);
        intent.addFlags(Intent.FLAG_RECEIVER_REPLACE_PENDING);
        if (Log.isLoggable(TAG, Log.INFO)) {
            Log.i(TAG, "Sending notification intent: " + intent);
        }
        context.sendBroadcast(intent, null);
    }
}
