/*
 * Worker-thread job that creates the calendar's plan on the server, then saves the returned id in
 * the active course row and in CoachInfo. Only failures send a message.
 */
package com.melrolia.smartsports.coachs;

import android.content.ContentValues;
import android.os.Message;

import com.google.gson.Gson;
import com.melrolia.smartsports.cloud.CloudClient;
import com.melrolia.smartsports.cloud.CloudResponeseData;
import com.melrolia.smartsports.cloud.GetCreateCoachResponse;
import com.melrolia.smartsports.utils.PrefsUtil;
import com.solrovel.antarun.R;

/**
 * Creates the calendar's plan on the server with the given options and keeps the server's id for
 * the local plan. Errors are reported as in updateCoachName (2 server text, 7 network error).
 */
public class CoachJoinTask implements Runnable {
    private final CoachCalenderActivity activity;
    private final String coachOpt;

    public CoachJoinTask(CoachCalenderActivity activity, String coachOpt) {
        this.activity = activity;
        this.coachOpt = coachOpt;
    }

    @Override
    public void run() {
        CoachInfo info = activity.getCoachInfo();
        CloudResponeseData data = new CloudClient(activity).createCoach(CoachUtils.cloudRequest(
                "Name", info.name, "Options", coachOpt, "StartDate", info.startTime,
                "EndDate", info.endTime, "ExpectedDistances", info.totalMileage));
        if (data.getStatusCode() == 200) {
            // The 200 body is parsed as GetCreateCoachResponse; its item's _id is the server's
            // plan id.
            String id = new Gson().fromJson(data.getData().toString(), GetCreateCoachResponse.class).getItem().get_id();
            ContentValues values = new ContentValues();
            values.put("coach_id", id);
            // Only the active course (status 1) of the user saved under ID gets the id.
            activity.getContentResolver().update(CoachContract.CONTENT_URI, values, "user_id = ? AND status = 1",
                    new String[]{PrefsUtil.getString(activity, "ID", "")});
            info.coachId = id;
        } else if (data.getStatusCode() != -199) {
            // Non-null data is the server's desc, sent as 2; null data means no reply, sent as 7
            // with the network_error text.
            Message msg = activity.handler.obtainMessage(data.getData() != null ? 2 : 7);
            msg.obj = data.getData() != null ? data.getData() : activity.getString(R.string.network_error);
            msg.sendToTarget();
        }
    }
}
