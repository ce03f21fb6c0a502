package com.melrolia.smartsports.pkrun2;

import android.app.Activity;

import com.solrovel.antarun.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Lists the latest ground tests, one row each: start date and time, test length and average
 * ground-contact time. Uses the rows of GroundHistroyReportListAdapter2 with no row selected.
 */
class GroundHistroyReportListAdapter extends GroundHistroyReportListAdapter2 {

    public GroundHistroyReportListAdapter(Activity a, ArrayList<SecienceHistoryDataItem> d) {
        super(a, toRows(a, d));
        setSelectPosition(-1);
    }

    private static String[] toRows(Activity a, ArrayList<SecienceHistoryDataItem> d) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        String[] rows = new String[d.size()];
        for (int i = 0; i < rows.length; i++) {
            SecienceHistoryDataItem item = d.get(i);
            rows[i] = sdf.format(new Date(item.getStartTimeIntenal())) + "    "
                    + item.getCountDownValue() + a.getResources().getString(R.string.second) + "    "
                    + (int) item.getAvgTime() + a.getResources().getString(R.string.ms);
        }
        return rows;
    }
}
