/*
 * Lists coach history records. onCreate sets up the toolbar, then binds the list to a
 * RecordAdapter with an empty view and an item click listener. Only after that does it start a
 * LoadRecordsTask on a new thread, so the adapter exists before loading begins. sortRecords orders
 * records by sort key, largest first.
 */
package com.melrolia.smartsports.coachs;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;
import android.widget.TextView;

import com.solrovel.antarun.R;

import java.util.ArrayList;
import java.util.List;

public class CoachHistoryListActivity extends AppCompatActivity {

    ListView listView;
    TextView emptyView;
    RecordAdapter adapter;
    List<HistoryRecord> records = new ArrayList<HistoryRecord>();
    Handler handler = new RecordHandler(this);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coach_history_list);
        initToolbar();
        initListView();
        loadRecords();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.coach_list_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setLogo(R.drawable.anta_logo_a);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    private void initListView() {
        listView = (ListView) findViewById(R.id.coach_list);
        emptyView = (TextView) findViewById(R.id.empty_view);
        // While the adapter has no items the list shows this empty view, which is blank here.
        emptyView.setText("");
        listView.setEmptyView(emptyView);
        adapter = new RecordAdapter(this, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ItemClickListener(this));

    }

    private void loadRecords() {
        LoadRecordsTask task = new LoadRecordsTask(this);
        // Loading runs on a plain new thread, one per call, off the main thread.
        new Thread(task).start();

    }

    // Bubble sort, descending; each pass stops at the last swapped position
    public static List<HistoryRecord> sortRecords(List<HistoryRecord> records) {
        // Sorts the given list in place and returns the same list. Only a strictly smaller key
        // causes a swap, so equal keys keep their order. For keys [3, 1, 2], the first pass swaps
        // 1 and 2 at j = 1, the pass with i = 1 makes no swap, lastSwap stays 0, and the loop ends
        // with [3, 2, 1]. An empty or one-item list skips the loop.
        int lastSwap;
        for (int i = records.size() - 1; i > 0; i = lastSwap) {
            lastSwap = 0;
            for (int j = 0; j < i; j++) {
                HistoryRecord first = records.get(j);
                HistoryRecord second = records.get(j + 1);
                if (first.getSortKey() < second.getSortKey()) {
                    records.set(j, second);
                    records.set(j + 1, first);
                    lastSwap = j;
                }

            }
        }

        return records;
    }
}
