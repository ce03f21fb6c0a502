/*
 * Looks up the tapped row in the history activity's records list, which RecordAdapter reads by the
 * same position. It then decodes the plan's options string and passes the name, distances, level
 * and a finished flag as extras to CoachFinishActivity.
 */
package com.melrolia.smartsports.coachs;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.melrolia.smartsports.cloud.GetAllCoachsResponseItem;

/**
 * Opens the result screen of a past plan.
 */
public class ItemClickListener implements AdapterView.OnItemClickListener {
    private final CoachHistoryListActivity activity;

    public ItemClickListener(CoachHistoryListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        GetAllCoachsResponseItem item = activity.records.get(position).item;
        // options[0] becomes the level extra, and options[1] is the index given to getDistance.
        int[] options = CoachUtils.parseOptions(item.getOptions());
        Intent intent = new Intent(activity, CoachFinishActivity.class);
        intent.putExtra("coach_Name", item.getName());
        intent.putExtra("mileage", CoachUtils.getDistance(options[1]));
        intent.putExtra("total_mileage", item.getExpectedDistances());
        intent.putExtra("user_mileage", item.getTotalDistances());
        // A plan counts as finished when the km run reach or pass the km planned: 42 of 42 counts,
        // 41.9 does not.
        intent.putExtra("isFinish", item.getTotalDistances() >= item.getExpectedDistances());
        intent.putExtra("level", options[0]);
        activity.startActivity(intent);
    }
}
