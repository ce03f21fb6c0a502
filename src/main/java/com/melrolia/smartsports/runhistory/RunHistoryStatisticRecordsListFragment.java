/*
 * Shows running totals and derived figures for the period chosen in a selector view, plus a
 * per-run list when the scope allows it. onViewCreated reads the scope from the hosting
 * HistoryMainActivity, wires the selector to the shared mHandler, and starts a background query
 * through QueryRunningRecordsUtils. The loaded list arrives in onDataLoadcompleted, which stores
 * it in mHistoryList and redraws the adapter and the statistic text views. Moving through periods
 * with the selector's arrows queries again, and choosing the third tab replaces this fragment with
 * the chart fragment.
 */
package com.melrolia.smartsports.runhistory;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solrovel.antarun.R;
import com.melrolia.smartsports.utils.ShoesImageTask;
import com.melrolia.smartsports.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class RunHistoryStatisticRecordsListFragment extends LoadingDataFragment {
	private static final String TAG = "RunHistoryStatisticRecordsListFragment";
	
	/**
	 * Scope copied from the activity in onViewCreated; it decides whether the records list is
	 * shown and is passed to every query.
	 */
	int dataScope = 0;

	RunHistoryDataSelectorView mRunHistoryDataSelectorView;
	
	/**
	 * Stays null until the first load completes; refreshUI draws nothing while it is null.
	 */
	private List<HistoryData> mHistoryList;
	HistoryRecordAdapter mHistoryRecordAdapter;
	
    private TextView mDistanceTextView;
    private TextView mRuntimeTextView;
    private TextView mCalTextView;
    private TextView mAvgSpeedTextView;
    private TextView mMaxSpeedTextView;
    private TextView mMinSpeedTextView;
    private TextView mClimbTextView;
    private TextView mSpeedPerHourTextView;
    private TextView mTotalStepTextView;
    private TextView mStepFreqTextView;
    private TextView mStepStrideTextView;
    
    private ListView mRecordsListView;
    
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflateAndSetupView(inflater, container, savedInstanceState, R.layout.fragment_running_history_records_list);
    }

    /**
     * Inflates with attachToRoot false because the fragment manager attaches the returned view to
     * the container.
     */
    private View inflateAndSetupView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState, int layoutResId) {
        final View layout = inflater.inflate(layoutResId, container, false);
        return layout;
    }
    
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        dataScope = ((HistoryMainActivity)getActivity()).getViewScope();
        
        mRunHistoryDataSelectorView = (RunHistoryDataSelectorView)view.findViewById(R.id.data_selector);
        mRunHistoryDataSelectorView.setViewType(1);
        mRunHistoryDataSelectorView.setDataScope(dataScope);
        // The selector gets the same handler that queryHistoryData passes to the background query.
        mRunHistoryDataSelectorView.setHandler(mHandler);
        mRunHistoryDataSelectorView.refresh();

        mRunHistoryDataSelectorView.setOnTabChangedListener(new RunHistoryDataSelectorView.OnTabChangedListener() {
            @Override
            public void onTabChanged(int tabIndex, int subTabIndex) {
                // Third tab switches to the chart view
                if (tabIndex == 2) {
                    RunHistoryChartFragment runHistoryChartFragment = new RunHistoryChartFragment();
                    ((HistoryMainActivity)getActivity()).setContent(runHistoryChartFragment);
                }
            }
        });

        mDistanceTextView = (TextView) view.findViewById(R.id.track_record_activity_his_distance_textview);
        mRuntimeTextView = (TextView) view.findViewById(R.id.track_record_activity_his_runtime_textview);
        mCalTextView = (TextView) view.findViewById(R.id.track_record_activity_his_cal_textview);
        mAvgSpeedTextView = (TextView) view.findViewById(R.id.track_record_activity_his_avg_speed);
        mMaxSpeedTextView = (TextView) view.findViewById(R.id.track_record_activity_his_max_speed);
        mMinSpeedTextView = (TextView) view.findViewById(R.id.track_record_activity_his_min_speed);
        mClimbTextView = (TextView) view.findViewById(R.id.track_record_activity_his_climb_textview);
        mSpeedPerHourTextView = (TextView)view.findViewById(R.id.track_record_activity_speed_per_hour_textview);
        mTotalStepTextView = (TextView)view.findViewById(R.id.track_record_activity_his_total_step_textview);
        mStepFreqTextView = (TextView)view.findViewById(R.id.track_record_activity_his_stepfreq_textview);
        mStepStrideTextView = (TextView)view.findViewById(R.id.track_record_activity_his_stepstride_textview);
        
        mRecordsListView = (ListView)view.findViewById(R.id.records_list);

        // Only scopes 1 and 2 get an adapter and a visible list; for any other scope the list is
        // hidden and the adapter stays null.
        if (dataScope == 1 || dataScope == 2) {
            mHistoryRecordAdapter = new HistoryRecordAdapter(mHistoryList, getActivity());
            mRecordsListView.setAdapter(mHistoryRecordAdapter);
        }
        else {
            mRecordsListView.setVisibility(View.GONE);
        }
        
        // Either arrow re-runs the query with the same scope; the new list again arrives through
        // onDataLoadcompleted.
        mRunHistoryDataSelectorView.setOnDirectionClickListener(new RunHistoryDataSelectorView.OnDirectionClickListener() {
            @Override
            public void onNextClick() {
                queryHistoryData();
            }
            
            @Override
            public void onLastClick() {
                queryHistoryData();
            }
        });
        
        
        // Runs after all views and listeners are set up, so a quick result finds every text view
        // assigned.
        queryHistoryData();
    }
    
    public void queryHistoryData() {
        QueryRunningRecordsUtils.queryHistoryDataInBackground(mHandler, getContext(), dataScope);
    }
    
    public void refreshRecordsListView() {
        // A null adapter means the list was hidden in onViewCreated; one is built here holding the
        // list.
        if (mHistoryRecordAdapter == null) {
            mHistoryRecordAdapter = new HistoryRecordAdapter(mHistoryList, getActivity());
        }
        else {
            // The existing adapter gets the new list, and notifyDataSetChanged makes the ListView
            // rebuild its rows.
            mHistoryRecordAdapter.setData(mHistoryList);
            mHistoryRecordAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Sums every run in mHistoryList and derives pace, speed, cadence and stride from those sums.
     * Any figure that comes out zero is shown as "--".
     */
    public void refreshStatisticView() {
    	
        float monthAllDistance = 0, monthAllTotalCal = 0;
        long monthAllTotalRuntime = 0, monthAllTotalSteps = 0;
        // Sentinels that stay in place when no run has a positive pace; they are reset to 0
        // further down so the fields show "--".
        int monthAllMaxSpeed = Integer.MIN_VALUE;
        int monthAllMinSpeed = Integer.MAX_VALUE;
        float monthAllClimb = 0;
        
        for (HistoryData data : mHistoryList) {
            monthAllDistance += data.distance;
            Log.v(TAG, "data.avgSpeed = " + data.avgSpeed);
            monthAllTotalRuntime += Integer.valueOf(data.totalRuntime);
            monthAllTotalCal += data.totalCal;
            monthAllTotalSteps += data.totalSteps;
            // Runs with a zero or negative pace still count toward the totals but are left out of
            // the fastest and slowest pace.
            if (data.avgSpeed > 0) {
                monthAllMaxSpeed = Math.max(monthAllMaxSpeed, data.avgSpeed);
                monthAllMinSpeed = Math.min(monthAllMinSpeed, data.avgSpeed);
            }
            monthAllClimb += data.climb;
        }
        Log.d(TAG, "monthAllDistance:" + monthAllDistance);
        Log.d(TAG, "monthAllTotalRuntime:" + monthAllTotalRuntime);
        Log.d(TAG, "monthAllTotalCal:" + monthAllTotalCal);
        Log.d(TAG, "monthAllTotalSteps:" + monthAllTotalSteps);
        Log.d(TAG, "monthAllMaxSpeed:" + monthAllMaxSpeed);
        Log.d(TAG, "monthAllMinSpeed:" + monthAllMinSpeed);
        Log.d(TAG, "monthAllClimb:" + monthAllClimb);

        float monthAllAvgSpeed = 0, monthAllSpeedPerHour = 0;
        long monthAllStepFreq = 0;
        float monthAllStepStride = 0;
        // Guards against dividing by zero. Runtime divided by distance gives seconds per km; for
        // example, 1500 s over 5 km gives 300.
        if (monthAllDistance != 0) {
            monthAllAvgSpeed = Float.valueOf(monthAllTotalRuntime) / monthAllDistance;
        }
        // For 5 km in 1500 s the speed is 3600 * 5 / 1500 = 12 per hour. With 6000 steps the
        // cadence is 60 * 6000 / 1500 = 240 steps per minute, truncated to a whole number.
        if (monthAllTotalRuntime != 0) {
            monthAllSpeedPerHour = 3600.0F * Float.valueOf(monthAllDistance) / monthAllTotalRuntime;
            monthAllStepFreq = (int) (60.0F * Float.valueOf(monthAllTotalSteps) / monthAllTotalRuntime);
        }
        // distance is in km, stride in cm
        if (monthAllTotalSteps != 0) {
            // With 5 km and 6000 steps, the stride is 1000 * 5 * 100 / 6000 ≈ 83.3 cm.
            monthAllStepStride = 1000.0F * monthAllDistance * 100.0F / monthAllTotalSteps;
        }

        // Each field below follows the same rule: a zero value shows "--" and anything else goes
        // through the matching Utils formatter.
        if (0 == monthAllDistance) {
            mDistanceTextView.setText("--");
        } else {
            mDistanceTextView.setText(Utils.floatFormat().format(monthAllDistance));
        }
        if (0 == monthAllTotalRuntime) {
            mRuntimeTextView.setText("--");
        } else {
            mRuntimeTextView.setText(Utils.secToTime(monthAllTotalRuntime));
        }
        if (0 == monthAllTotalCal) {
            mCalTextView.setText("--");
        } else {
            mCalTextView.setText(Utils.intFormat().format(monthAllTotalCal));
        }
        if (0 == monthAllSpeedPerHour) {
            mSpeedPerHourTextView.setText("--");
        } else {
            mSpeedPerHourTextView.setText(Utils.floatFormat().format(monthAllSpeedPerHour));
        }
        if (0 == monthAllTotalSteps) {
            mTotalStepTextView.setText("--");
        } else {
            mTotalStepTextView.setText(String.valueOf(monthAllTotalSteps));
        }
        if (0 == monthAllStepFreq) {
            mStepFreqTextView.setText("--");
        } else {
            mStepFreqTextView.setText(String.valueOf(monthAllStepFreq));
        }
        // Rounding means a stride under 0.5 cm shows "--".
        if (Math.round(monthAllStepStride) == 0) {
            mStepStrideTextView.setText("--");
        } else {
            mStepStrideTextView.setText(Utils.floatFormat1().format(monthAllStepStride));
        }
        
        // Splits the pace into minutes and seconds, both truncated. 300.0 gives 5'0'', and 305
        // gives 5'5'' because the seconds are not zero-padded.
        int avgSpeedMinute = (int) (monthAllAvgSpeed / 60);
        int avgSpeedSecond = (int) (monthAllAvgSpeed % 60);
        if (avgSpeedMinute == 0 && avgSpeedSecond == 0) {
            mAvgSpeedTextView.setText("--");
        } else {
            String avgSpeedTmp = avgSpeedMinute + "'" + avgSpeedSecond + "''";
            mAvgSpeedTextView.setText(avgSpeedTmp);
        }
        
        // Turns the untouched sentinels back into 0 so that an empty or all-zero list shows "--"
        // instead of a huge pace.
        if (monthAllMinSpeed == Integer.MAX_VALUE) monthAllMinSpeed = 0;
        if (monthAllMaxSpeed == Integer.MIN_VALUE) monthAllMaxSpeed = 0;
        
        // Speed is a pace (seconds per km), so the fastest speed is the smallest value
        int maxSpeedMinute = monthAllMinSpeed / 60;
        int maxSpeedSecond = monthAllMinSpeed % 60;
        if (maxSpeedMinute == 0 && maxSpeedSecond == 0) {
            mMaxSpeedTextView.setText("--");
        } else {
            String maxSpeedTmp = maxSpeedMinute + "'" + maxSpeedSecond + "''";
            mMaxSpeedTextView.setText(maxSpeedTmp);
        }
        
        // The slowest pace is the largest value, so it goes into the min-speed field.
        int minSpeedMinute = monthAllMaxSpeed / 60;
        int minSpeedSecond = monthAllMaxSpeed % 60;
        if (minSpeedMinute == 0 && minSpeedSecond == 0) {
            mMinSpeedTextView.setText("--");
        } else {
            String minSpeedTmp = minSpeedMinute+"'" + minSpeedSecond + "''";
            mMinSpeedTextView.setText(minSpeedTmp);
        }
        
        if (0 == monthAllClimb) {
            mClimbTextView.setText("--");
        } else {
            mClimbTextView.setText(Utils.floatFormat().format(monthAllClimb));
        }
        
    }
    
    public void refreshUI() {
    	if (mHistoryList != null) {
    		refreshRecordsListView();
    	    refreshStatisticView();
    	}
    }
    
    @Override
    public void onDataLoadcompleted(List<HistoryData> list) {
    	super.onDataLoadcompleted(list);
    	
    	// The list is kept by reference; both the adapter and refreshStatisticView read this same
    	// object.
    	this.mHistoryList = list;
    	// The selector is refreshed after each load as well as once in onViewCreated.
    	mRunHistoryDataSelectorView.refresh();
    	refreshUI();
    }
      
    /**
     * Holds its own reference to the list, which setData replaces. getCount and getItem treat a
     * null list as empty.
     */
    public class HistoryRecordAdapter extends BaseAdapter {
        LayoutInflater mInflator;
        List<HistoryData> mDataList;
        Context mContext;
        
        public HistoryRecordAdapter(List<HistoryData> dataList, Context context) {
            mInflator = LayoutInflater.from(context);
            this.mDataList = dataList;
            this.mContext = context;
        }
        
        public void setData(List<HistoryData> dataList) {
            this.mDataList = dataList;
        }
        
        @Override
        public int getCount() {
           return mDataList == null ? 0 : mDataList.size();
        }

        @Override
        public Object getItem(int position) {
           return mDataList == null ? null : mDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so the row ids do not tell rows apart.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Uses the view-holder pattern: a new row is inflated and its child views are looked
            // up once, then stored in the tag. A recycled convertView reuses that holder.
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = mInflator.inflate(R.layout.history_single_times_statistic_item, null);
                viewHolder = new ViewHolder();
                viewHolder.indexView = (TextView) convertView.findViewById(R.id.history_index_text);
                
                viewHolder.timeView = (TextView) convertView.findViewById(R.id.history_time_text);
                viewHolder.distanceView = (TextView) convertView.findViewById(R.id.track_record_activity_his_distance_textview);
                viewHolder.speedView = (TextView) convertView.findViewById(R.id.track_record_activity_his_avg_speed);
                
                viewHolder.isShoeSmartView = (ImageView) convertView.findViewById(R.id.run_history_use_shoes_chip);
                viewHolder.shoesPhotoView = (ImageView) convertView.findViewById(R.id.run_history_use_shoes);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            HistoryData data = mDataList.get(position);
            // Both stored times go through convertUTC2LocaleTime before they are formatted as
            // HH:mm:ss, giving a "start ~ end" range.
            Date eventStartDate = new Date(DateFormatUtils.convertUTC2LocaleTime(data.getStartTimeMillis()));
            Date eventEndDate = new Date(DateFormatUtils.convertUTC2LocaleTime(data.getEndTimeMillis()));

            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
            // Rows are numbered from 1 by list position, through the running_text string resource.
            viewHolder.indexView.setText(getResources().getString(R.string.running_text, position + 1));
            viewHolder.timeView.setText(sdf.format(eventStartDate) + " ~ " + sdf.format(eventEndDate));
            viewHolder.distanceView.setText(Utils.floatFormat().format(data.distance));
            int avgSpeedMinute = data.avgSpeed / 60;
            int avgSpeedSecond = data.avgSpeed % 60;
            if (avgSpeedMinute == 0 && avgSpeedSecond == 0) {
                viewHolder.speedView.setText("--");
            } else {
                String avgSpeedTmp = avgSpeedMinute + "'" + avgSpeedSecond + "''";
                viewHolder.speedView.setText(avgSpeedTmp);
            }
            // INVISIBLE rather than GONE keeps the chip's space, so rows keep the same layout
            // whether or not the run is smart.
            if (!data.isSmart) {
                viewHolder.isShoeSmartView.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.isShoeSmartView.setVisibility(View.VISIBLE);
            }
            // The shoe id is put on the image view's tag before a new ShoesImageTask is run on
            // that view. This happens on every bind, including recycled rows.
            viewHolder.shoesPhotoView.setTag(data.shoeid);
            new ShoesImageTask(mContext).execute(viewHolder.shoesPhotoView);
            return convertView;
        }

        class ViewHolder {
            TextView indexView;
            TextView timeView;
            TextView distanceView;
            TextView speedView;
            
            ImageView isShoeSmartView;
            ImageView shoesPhotoView;
        }
    }  
}
