/*
 * Receives coach alarm broadcasts and turns them into reminders. onReceive reads the alarm extras,
 * dispatchReminder picks a reminder by type, and CoachManager.onAlarmTriggered is told about the
 * alarm afterwards. Type 1 reminds of the days left, and type 2 compares the day's planned
 * distance with the run history of the trigger day. Type 3 reads the current coach from the
 * content provider, totals the runs of the plan period, and either opens CoachFinishActivity or
 * posts a notification for it. Every notification here uses id 1, so a newer reminder replaces one
 * still shown.
 */
package com.melrolia.smartsports.coachs;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.solrovel.antarun.R;
import com.melrolia.smartsports.runhistory.HistoryData;
import com.melrolia.smartsports.runhistory.HistoryDao;
import com.melrolia.smartsports.utils.PrefsUtil;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class CoachProviderBroadcastReceiver extends BroadcastReceiver {

    /**
     * Holds the context of the latest onReceive; showFinishNotification starts the finish activity
     * through it.
     */
    Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("TAG", "CoachProviderBroadcastReceiver -> onReceive: " + SystemClock.elapsedRealtime());
        this.context = context;
        Bundle bundle = intent.getExtras();
        // A broadcast without extras is ignored entirely, so CoachManager is not told about it
        // either.
        if (bundle != null) {
            long triggerAtTime = bundle.getLong("triggerAtTime");
            String mileage = bundle.getString("mileage");
            int type = bundle.getInt("type");
            int index = bundle.getInt("index");
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(triggerAtTime);
            Log.e("CoachProviderBroadcastReceiver", "triggerAtTime: "
                    + calendar.getTime() + ", type: " + type + ", mileage: " + mileage + ", index: " + index);
            // The reminder is posted before CoachManager.onAlarmTriggered receives the same time,
            // type and mileage. Both calls use the application context.
            dispatchReminder(context.getApplicationContext(), bundle);
            CoachManager.onAlarmTriggered(context.getApplicationContext(),
                    new AlarmEntry(triggerAtTime, type, mileage));
        }
    }

    private void dispatchReminder(Context context, Bundle bundle) {
        long triggerAtTime = bundle.getLong("triggerAtTime");
        String mileage = bundle.getString("mileage");
        int type = bundle.getInt("type");
        int index = bundle.getInt("index");

        Log.e("CoachProviderBroadcastReceiver", "type: " + type);
        // Types other than 1, 2 and 3 post nothing, but onReceive still reports the alarm to
        // CoachManager.
        if (type == 1) {// day left reminder
            showDayLeftNotification(context, bundle);

        } else if (type == 2) {
            // distance left reminder
            showDistanceNotification(context, bundle);

        } else if (type == 3) {
            // show finish notification
            showFinishNotification(context, bundle);
        }

    }

    /**
     * Posts a notification that opens CoachLesson_CountDownDialog in countdown mode, with flg 0.
     */
    private void showDayLeftNotification(Context context, Bundle bundle) {

        Intent intent = new Intent(context, CoachLesson_CountDownDialog.class);
        intent.putExtra("flg", 0);
        // For this type the "mileage" extra carries the days-left text. It is passed on as dayleft
        // and also formatted into the notification text.
        intent.putExtra("dayleft", bundle.getString("mileage"));

        // Request code 0 with FLAG_UPDATE_CURRENT reuses the pending intent for this activity and
        // replaces its extras, so the latest reminder's values are the ones delivered.
        PendingIntent p_intent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notify = new Notification.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(context.getResources().getText(R.string.coach_creator_title))
                // set the content
                .setContentText(String.format(context.getResources().getText(R.string.coach_notity_dayleft).toString(), bundle.getString("mileage")))
                        // set the fire intent
                .setContentIntent(p_intent)
                        // clean when click it
                .setAutoCancel(true)
                        // build a notification and set the notification
                .build();
        NotificationManager mgr = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        mgr.notify(1, notify);

    }

    /**
     * Sums the run history of the trigger day and, unless the plan is clearly exceeded, posts a
     * reminder that opens the run dialog with the remaining distance.
     */
    private void showDistanceNotification(Context context, Bundle bundle) {
        long triggerAtTime = bundle.getLong("triggerAtTime");
        // Here "mileage" is the distance planned for the day, parsed from text.
        float mileage = Float.valueOf(bundle.getString("mileage"));
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(triggerAtTime);
        // The range runs from local midnight of the trigger day to midnight of the next day.
        // Milliseconds are cleared, so a trigger at 14:30:05.123 gives bounds at 00:00:00.000.
        c1.set(Calendar.HOUR_OF_DAY, 0);
        c1.set(Calendar.MINUTE, 0);
        c1.set(Calendar.SECOND, 0);
        c1.set(Calendar.MILLISECOND, 0);

        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(triggerAtTime);
        c2.set(Calendar.HOUR_OF_DAY, 0);
        c2.set(Calendar.MINUTE, 0);
        c2.set(Calendar.SECOND, 0);
        c2.set(Calendar.MILLISECOND, 0);
        c2.add(Calendar.DATE, 1);


        List<HistoryData> rowDatas = HistoryDao.queryByTimeRange(context, c1.getTimeInMillis(), c2.getTimeInMillis());
        float finishMileage = 0;
        if (rowDatas.size() > 0) {
            // Every record in the day range counts; the records are summed.
            for (HistoryData data : rowDatas) {
                finishMileage += data.distance;
            }
        }

        // Posts only when the day's total has not exceeded the plan by more than 0.00001. For
        // example, a plan of 5.0 with runs of 1.2 and 2.3 totals 3.5, and the intent carries the
        // remaining "1.50". A total equal to the plan yields "0.00".
        if (!(finishMileage - mileage > 0.00001f)) {
            //格式化小数点
            String distance = String.format(Locale.US, "%1$.2f", mileage - finishMileage);
            Intent intent = new Intent(context, CoachLesson_CountDownDialog.class);
            intent.putExtra("flg", 1);
            intent.putExtra("distance", distance);
            PendingIntent p_intent = PendingIntent.getActivity(context, 0,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);

            Notification notify = new Notification.Builder(context)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(context.getResources().getText(R.string.coach_creator_title))
                            // set the content
                    .setContentText(String.format(context.getResources().getText(R.string.coach_notity_content).toString(), bundle.getString("mileage")))
                            // set the fire intent
                    .setContentIntent(p_intent)
                            // clean when click it
                    .setAutoCancel(true)
                            // build a notification and set the notification
                    .build();
            NotificationManager mgr = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            mgr.notify(1, notify);
        }
    }

    private void showFinishNotification(Context context, Bundle bundle) {
        // A value of 1 opens the finish screen at once. Any other value, including a missing
        // extra, posts a notification instead.
        int sub_type_time_end = bundle.getInt("sub_type_time_end", 0);
        ContentResolver resolver = context.getContentResolver();
        // Selects coach rows by the user ID stored in preferences, quoted into the selection
        // string.
        String where = "user_id = \"" + PrefsUtil.getString(context, "ID", "") + "\"";
        String coachName;
        float mileage = 0;
        float total_mileage = 0;
        float userMileage = 0;
        long pstime = 0;
        long petime = 0;
        int level = 0;
        // try-with-resources closes the cursor on every path, including the early return. A null
        // cursor is allowed and treated as no coach, and only the first row is read.
        try (Cursor cursor = resolver.query(CoachContract.CONTENT_URI, null, where, null, null)) {
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                coachName = cursor.getString(cursor.getColumnIndex("name"));
                mileage = cursor.getFloat(cursor.getColumnIndex("mileage"));
                total_mileage = cursor.getFloat(cursor.getColumnIndex("total_mileage"));
                pstime = cursor.getLong(cursor.getColumnIndex("pstime"));
                petime = cursor.getLong(cursor.getColumnIndex("petime"));
                level = cursor.getInt(cursor.getColumnIndex("level"));
            } else {
                Log.w("CoachProviderBroadcastReceiver", "CoachProviderBroadcastReceiver->"
                        + "can't find any ongoing coach, so return, not show anything");
                // Without a coach row nothing is shown, and StatsUpdater is not called.
                return;
            }
        }

        // The range runs from the start of the plan's first day to the day after its last day, so
        // runs on both end days count.
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(pstime);
        c1.set(Calendar.HOUR_OF_DAY, 0);
        c1.set(Calendar.MINUTE, 0);
        c1.set(Calendar.SECOND, 0);

        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(petime);
        c2.set(Calendar.HOUR_OF_DAY, 0);
        c2.set(Calendar.MINUTE, 0);
        c2.set(Calendar.SECOND, 0);
        c2.add(Calendar.DATE, 1);
        List<HistoryData> all = HistoryDao.queryByTimeRange(context, c1.getTimeInMillis(), c2.getTimeInMillis());
        // Like the distance reminder, this sums every record in the range.
        for (HistoryData data : all) {
            userMileage += data.distance;
        }
        // The plan counts as finished when the total reaches the whole-plan distance, equality
        // included: 20.0 of 20.0 is finished, while 19.99 is not.
        boolean isFinish = userMileage >= total_mileage;

        // start finsh activity directly if it is finish time
        Intent intent = new Intent(context, CoachFinishActivity.class);
        intent.putExtra("coach_Name", coachName);
        intent.putExtra("mileage", mileage);
        intent.putExtra("total_mileage", total_mileage);
        intent.putExtra("user_mileage", userMileage);
        intent.putExtra("isFinish", isFinish);
        intent.putExtra("level", level);
        if (sub_type_time_end == 1) {
            Log.d("CoachProviderBroadcastReceiver", "show coach finish activity directly");

            // Starting an activity from a receiver's context requires FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.context.startActivity(intent);
        } else {
            Log.d("CoachProviderBroadcastReceiver", "show coach finish notification");
            PendingIntent p_intent = PendingIntent.getActivity(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            Notification notify = new Notification.Builder(context)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(context.getResources().getText(R.string.coach_creator_title))
                            // set the content
                    .setContentText(context.getResources().getText(R.string.coach_notity_time_end).toString())
                            // set the fire intent
                    .setContentIntent(p_intent)
                            // clean when click it
                    .setAutoCancel(true)
                            // build a notification and set the notification
                    .build();
            NotificationManager mgr = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            mgr.notify(1, notify);
        }

        // Runs after either branch with the summed distance of the plan period.
        new StatsUpdater(context)
                .update(userMileage);
    }

}
