/*
 * List adapter over the history activity's records list, which it reads live by position. After
 * changing that list, notifyDataSetChanged must be called, as RecordHandler does. Each row uses
 * the platform's two-line item layout.
 */
package com.melrolia.smartsports.coachs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melrolia.smartsports.cloud.GetAllCoachsResponseItem;
import com.solrovel.antarun.R;

import java.text.SimpleDateFormat;

/**
 * Rows of the past plans: the name, then dates and km run of km planned.
 */
public class RecordAdapter extends BaseAdapter {
    private final Context context;
    private final CoachHistoryListActivity activity;

    public RecordAdapter(Context context, CoachHistoryListActivity activity) {
        this.context = context;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return activity.records.size();
    }

    @Override
    public Object getItem(int position) {
        return activity.records.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across reloads.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; only a null convertView inflates a new one.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        GetAllCoachsResponseItem item = activity.records.get(position).item;
        // Built anew for each row, with dates shown in the default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(item.getName());
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(context.getString(R.string.coach_history_item,
                format.format(item.getStartDate()), format.format(item.getEndDate()),
                item.getTotalDistances(), item.getExpectedDistances()));
        return convertView;
    }
}
