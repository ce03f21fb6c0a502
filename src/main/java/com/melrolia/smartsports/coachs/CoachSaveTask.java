/*
 * Worker-thread job that sends the editor's plan to the server and, on a 200 reply, passes that
 * reply to the editor to save locally.
 */
package com.melrolia.smartsports.coachs;

import android.content.Context;

import com.melrolia.smartsports.cloud.CloudClient;
import com.melrolia.smartsports.cloud.CloudResponeseData;

/**
 * Creates the previewed plan on the server, then saves it here (saveCloudCoach). Messages: 3 while
 * it runs, 2 when it failed.
 */
public class CoachSaveTask implements Runnable {
    private final CoachEditorActivity activity;
    private final Context context;

    public CoachSaveTask(CoachEditorActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void run() {
        // Sent before the blocking call, so the handler gets 3 before any result.
        activity.handler.sendEmptyMessage(3);
        CloudResponeseData data = new CloudClient(context).createCoach(CoachUtils.cloudRequest(
                "Name", activity.planName, "Options", activity.coachTitle,
                "StartDate", activity.startDate.getTime(), "EndDate", activity.endDate.getTime(),
                "ExpectedDistances", CoachUtils.getTotalDistance(CoachUtils.parseSchedule(activity.coachTitle))));
        // Any other code, including -199 (cancelled) and 464 (login), is reported as 2.
        if (data.getStatusCode() == 200) {
            activity.saveCloudCoach(data);
        } else {
            activity.handler.sendEmptyMessage(2);
        }
    }
}
