/*
 * Makes a blocking getAllCoachs call, parses the data with Gson into records, sorts them with
 * sortRecords and posts the outcome to the activity's handler. No view is touched here.
 */
package com.melrolia.smartsports.coachs;

import com.google.gson.Gson;
import com.melrolia.smartsports.cloud.CloudClient;
import com.melrolia.smartsports.cloud.CloudResponeseData;
import com.melrolia.smartsports.cloud.GetAllCoachsResponse;
import com.melrolia.smartsports.cloud.GetAllCoachsResponseItem;
import com.solrovel.antarun.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the user's plans from the server, newest first: message 1 with the records, 2 with an
 * error text.
 */
public class LoadRecordsTask implements Runnable {
    private final CoachHistoryListActivity activity;

    public LoadRecordsTask(CoachHistoryListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        CloudResponeseData data = new CloudClient(activity).getAllCoachs();
        if (data.getStatusCode() == 200) {
            List<HistoryRecord> records = new ArrayList<HistoryRecord>();
            // The response data is turned back into JSON text and parsed.
            GetAllCoachsResponse response = new Gson().fromJson(data.getData().toString(), GetAllCoachsResponse.class);
            // A null body or one without items gives an empty list, and message 1 is still sent
            // with it.
            if (response != null && response.getItem() != null) {
                for (GetAllCoachsResponseItem item : response.getItem()) {
                    records.add(new HistoryRecord(item));
                }
            }
            activity.handler.obtainMessage(1, CoachHistoryListActivity.sortRecords(records)).sendToTarget();
        } else if (data.getStatusCode() != -199) {
            // The server's error text is used when the data holds one, else the generic network
            // error string.
            activity.handler.obtainMessage(2, data.getData() != null ? data.getData().toString()
                    : activity.getString(R.string.network_error)).sendToTarget();
        }
    }
}
