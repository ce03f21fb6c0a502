/*
 * Main-looper handler for LoadRecordsTask's messages. On message 1 it replaces the contents of the
 * activity's records list in place, then notifies the adapter, so RecordAdapter, which reads that
 * same list, shows the new rows.
 */
package com.melrolia.smartsports.coachs;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.List;

/**
 * Shows what LoadRecordsTask loaded: 1 the records, 2 an error text in the empty view.
 */
public class RecordHandler extends Handler {
    private final CoachHistoryListActivity activity;

    public RecordHandler(CoachHistoryListActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            activity.records.clear();
            activity.records.addAll((List<HistoryRecord>) msg.obj);
            activity.adapter.notifyDataSetChanged();
        } else if (msg.what == 2) {
            // An error only changes the empty view's text and leaves the current records as they
            // are.
            activity.emptyView.setText((String) msg.obj);
        }
    }
}
