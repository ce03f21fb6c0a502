package com.melrolia.smartsports.pkrun2;

import android.app.Activity;

/**
 * The list of stretching stages: the rows of GroundHistroyReportListAdapter2, made public for
 * the coach's StretchingActivity.
 */
public class StretchingListAdapter extends GroundHistroyReportListAdapter2 {

    public StretchingListAdapter(Activity a, String[] d) {
        super(a, d);
    }
}
