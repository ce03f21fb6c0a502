/*
 * Reads the plan from the activity, sums the run history over whole days from the plan's first day
 * to its last, posts the sum to the activity's handler and then sends it to the server as
 * TotalDistances. The message goes out before the network call, so the screen does not wait on
 * that call.
 */
package com.melrolia.smartsports.coachs;

import com.melrolia.smartsports.cloud.CloudClient;
import com.melrolia.smartsports.runhistory.HistoryDao;
import com.melrolia.smartsports.runhistory.HistoryData;

import java.util.Calendar;

/**
 * Sums the km run from the plan's first day to its last, shows it (message 5) and stores it on
 * the server.
 */
public class SyncCoachDataTask implements Runnable {
    private final CoachCalenderActivity activity;

    public SyncCoachDataTask(CoachCalenderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        CoachInfo info = activity.getCoachInfo();
        // With no plan there is no message and no request.
        if (info.coachId == null) {
            return;
        }
        Calendar begin = Calendar.getInstance();
        begin.setTimeInMillis(info.startTime);
        begin.set(Calendar.HOUR_OF_DAY, 0);
        begin.set(Calendar.MINUTE, 0);
        begin.set(Calendar.SECOND, 0);
        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(info.endTime);
        end.set(Calendar.HOUR_OF_DAY, 0);
        end.set(Calendar.MINUTE, 0);
        end.set(Calendar.SECOND, 0);
        // The end moves to the next midnight so that the last day counts in full: a plan ending on
        // the 20th sums runs up to 00:00 on the 21st.
        end.add(Calendar.DATE, 1);
        float total = 0;
        for (HistoryData run : HistoryDao.queryByTimeRange(activity, begin.getTimeInMillis(), end.getTimeInMillis())) {
            total += run.distance;
        }
        // total travels in msg.obj as a boxed Float.
        activity.handler.obtainMessage(5, total).sendToTarget();
        new CloudClient(activity).modifyCoach(CoachUtils.cloudRequest("TotalDistances", total), info.coachId);
    }
}
