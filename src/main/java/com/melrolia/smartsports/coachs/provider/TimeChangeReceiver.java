package com.melrolia.smartsports.coachs.provider;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Clock, time-zone or storage changes move the alarm times, so the course alarms are set again.
 */
public class TimeChangeReceiver extends BroadcastReceiver {
    private final CoachProvider provider;

    public TimeChangeReceiver(CoachProvider provider) {
        this.provider = provider;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        new RestoreAlarmsThread(provider).start();
    }
}
