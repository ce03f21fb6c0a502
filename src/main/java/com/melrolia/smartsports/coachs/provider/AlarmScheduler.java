package com.melrolia.smartsports.coachs.provider;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.melrolia.smartsports.coachs.CoachProviderBroadcastReceiver;

/**
 * Sets and cancels the course alarms. Each alarm is a broadcast to CoachProviderBroadcastReceiver
 * whose request code is the entry's index, so cancel with the same index finds it again.
 */
public class AlarmScheduler {
    private final Context context;

    public AlarmScheduler(Context context) {
        this.context = context;
    }

    public void schedule(long time, int type, String mileage, int index) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        manager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent(time, type, mileage, index));
    }

    public void cancel(long time, int type, String mileage, int index) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        manager.cancel(pendingIntent(time, type, mileage, index));
    }

    private PendingIntent pendingIntent(long time, int type, String mileage, int index) {
        Intent intent = new Intent(context, CoachProviderBroadcastReceiver.class);
        intent.putExtra("triggerAtTime", time);
        intent.putExtra("mileage", mileage);
        intent.putExtra("type", type);
        intent.putExtra("index", index);
        if (type == 3) {
            // the plan's end opens the result screen at once
            intent.putExtra("sub_type_time_end", 1);
        }
        return PendingIntent.getBroadcast(context, index, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
