/*
 * Passes the tapped position to showStage, sets the activity's detailShown flag to 1 and hides the
 * scroll view, so the stage detail takes the list's place.
 */
package com.melrolia.smartsports.coachs;

import android.view.View;
import android.widget.AdapterView;

/**
 * Shows the tapped stretching stage in place of the list.
 */
public class StretchingItemClickListener implements AdapterView.OnItemClickListener {
    private final StretchingActivity activity;

    public StretchingItemClickListener(StretchingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.showStage(position);
        activity.detailShown = 1;
        activity.scrollView.setVisibility(View.GONE);
    }
}
