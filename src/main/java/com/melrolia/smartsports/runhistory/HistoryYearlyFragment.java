/*
 * Shows one year of running history and its summed statistics, with the shown year held in
 * CalendarController's shared time. A view switcher builds two AntaYearView pages from the
 * factory, but the arrow and year-label clicks act only on the current page: they shift or reset
 * the shared time, then make that page reselect, clean up, reload events and retitle. The year
 * views are handed mHandler, and refreshUI's worker thread posts to it too. The handler refreshes
 * the year label, swaps in a records list, or passes a queried list to setUI, which sums the
 * records and fills the statistics text views. onResume wakes both pages and onPause cleans both
 * up.
 */
package com.melrolia.smartsports.runhistory;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.solrovel.antarun.R;
import com.melrolia.smartsports.utils.Utils;
import com.melrolia.smartsports.view.AntaLoadDailog;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class HistoryYearlyFragment extends Fragment implements AntaViewSwitcher.VisibleChangeListener,
		AntaYearView.EventLoaderListener {
	public static final String TAG = "HistoryYearlyFragment";
    /**
     * Set as the id of every year view the factory builds, so both pages of the switcher carry the
     * same id.
     */
    private static final int MONTH_VIEW_ID = 1;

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
    private TextView mReportTitleTextView;
    private TextView mReportTimeTextView;
    
    AntaViewSwitcher mMonthSwitcher;
    ImageView mLastMonthButton;
    ImageView mNextMonthButton;
    TextView mSelectedTime;
    private View mSelectedLayout;

    
    /**
     * Called by the switcher once per child when setFactory runs; a ViewSwitcher holds two
     * children, so two year views are made, each handed mHandler and starting on the shared time
     * with both setSelected flags false.
     */
    private ViewSwitcher.ViewFactory mMonthViewFactory = new ViewSwitcher.ViewFactory() {
        @Override
        public View makeView() {

            AntaYearView monthView = new AntaYearView(getActivity(), mMonthSwitcher, mHandler);
            monthView.setId(MONTH_VIEW_ID);
            monthView.setLayoutParams(
                    new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT));
            monthView.setSelected(CalendarController.getTimeValue(), false, false);
            return monthView;
        }
    };
    
    
    /**
     * Steps the shared time back one year; normalize(true) pulls any out-of-range field back into
     * range and returns the millis that become the new shared time. Only the current page is
     * refreshed, with true as the second setSelected flag.
     */
    View.OnClickListener mLastClickListner = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Time time = CalendarController.getTimeValue();
            time.year--;
            CalendarController.setTime(time.normalize(true));
            if (mMonthSwitcher != null) {
                AntaYearView next = (AntaYearView) mMonthSwitcher.getCurrentView();
                AntaYearView current = (AntaYearView) mMonthSwitcher.getCurrentView();
                current.setSelected(time, true, false);
                current.requestFocus();
                current.cleanup();
                current.reloadEvents();
                current.updateTitle();
                current.restartCurrentTimeUpdates();
            }
        }
    };
    
    /**
     * Same sequence as the previous-year listener, but moving the shared time one year forward
     * before the current page reloads.
     */
    View.OnClickListener mNextClickListner = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Time time = CalendarController.getTimeValue();
            time.year++;
            CalendarController.setTime(time.normalize(true));
            if (mMonthSwitcher != null) {
                AntaYearView next = (AntaYearView) mMonthSwitcher.getCurrentView();
                AntaYearView current = (AntaYearView) mMonthSwitcher.getCurrentView();
                current.setSelected(time, true, false);
                current.requestFocus();
                current.cleanup();
                current.reloadEvents();
                current.updateTitle();
                current.restartCurrentTimeUpdates();
            }
        }
    };

    /**
     * Tapping the year label resets the shared time to the current clock and refreshes the current
     * page the same way the arrows do.
     */
    View.OnClickListener mBackToTodayClickListner = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            CalendarController.setTime(System.currentTimeMillis());
            if (mMonthSwitcher != null) {
                AntaYearView next = (AntaYearView) mMonthSwitcher.getCurrentView();
                AntaYearView current = (AntaYearView) mMonthSwitcher.getCurrentView();
                current.setSelected(CalendarController.getTimeValue(), true, false);
                current.requestFocus();
                current.cleanup();
                current.reloadEvents();
                current.updateTitle();
                current.restartCurrentTimeUpdates();
            }
        }
    };
    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds the fragment; refreshUI's worker thread posts here so setUI runs on that thread
     * rather than on the worker.
     */
    private Handler mHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            // Messages can arrive after the host is gone, for example when a query finishes after
            // the user leaves, so nothing is touched once the activity is finishing or the
            // fragment is detached.
            if (getActivity() == null || getActivity().isFinishing() || isDetached()) {
                return;
            }
            switch (msg.what) {
                case CalendarController.CMD_UPDATE_TIME:
                    updateSelectedTime();
                    break;
                case CalendarController.CMD_VIEW_INFO:
                    {
                        List<HistoryData> list = (List<HistoryData>) msg.obj;
                        // A null or empty list does nothing; otherwise the content is replaced
                        // with a new records list fragment, which requires the host to be a
                        // HistoryMainActivity or the cast throws.
                        if(list != null && list.size() != 0){
                            RunHistoryStatisticRecordsListFragment recordsListFragment = new RunHistoryStatisticRecordsListFragment();
                            ((HistoryMainActivity)getActivity()).setContent(recordsListFragment);
                        }
                        break;
                    }
                case CalendarController.CMD_VIEW_MOUTH_QUERY_AGAIN:
                    // Only non-null lists reach setUI; an empty list still makes the layout
                    // visible, with every field set to "--".
                    if(msg.obj != null){
                        List<HistoryData> list = (List<HistoryData>) msg.obj;
                        setUI(list);
                    }
                    break;
                default:
                    break;
            }
        }		
	};

    private AntaLoadDailog mLoadingDialog = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    	View rootView = inflater.inflate(R.layout.fragment_history_year, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mMonthSwitcher = (AntaViewSwitcher) view.findViewById(R.id.monthSwitcher);
        mSelectedTime = (TextView) view.findViewById(R.id.selected_time);
        // The factory must be installed before getCurrentView is called, because the switcher has
        // no child to return until setFactory has built the pages.
        mMonthSwitcher.setFactory(mMonthViewFactory);
        mMonthSwitcher.getCurrentView().requestFocus();
        mMonthSwitcher.setOnVisibilityChangeListener(this);
        
        mLastMonthButton = (ImageView) view.findViewById(R.id.left_arrow);
        mNextMonthButton = (ImageView) view.findViewById(R.id.right_arrow);
        mLastMonthButton.setOnClickListener(mLastClickListner);
        mNextMonthButton.setOnClickListener(mNextClickListner);
        mSelectedTime.setOnClickListener(mBackToTodayClickListner);
        
        mSelectedLayout = view.findViewById(R.id.selected_data_layout);

        mDistanceTextView = (TextView) view.findViewById(R.id.track_record_activity_his_distance_textview);
        mRuntimeTextView = (TextView) view.findViewById(R.id.track_record_activity_his_runtime_textview);
        mCalTextView = (TextView) view.findViewById(R.id.track_record_activity_his_cal_textview);
        mAvgSpeedTextView = (TextView) view.findViewById(R.id.track_record_activity_his_avg_speed);
        mMaxSpeedTextView = (TextView) view.findViewById(R.id.track_record_activity_his_max_speed);
        mMinSpeedTextView = (TextView) view.findViewById(R.id.track_record_activity_his_min_speed);
        mClimbTextView = (TextView) view.findViewById(R.id.track_record_activity_his_climb_textview);
        mSpeedPerHourTextView = (TextView) view.findViewById(R.id.track_record_activity_speed_per_hour_textview);
        mTotalStepTextView = (TextView) view.findViewById(R.id.track_record_activity_his_total_step_textview);
        mStepFreqTextView = (TextView) view.findViewById(R.id.track_record_activity_his_stepfreq_textview);
        mStepStrideTextView = (TextView) view.findViewById(R.id.track_record_activity_his_stepstride_textview);
        
        mReportTitleTextView = (TextView) view.findViewById(R.id.report_title_text);
        mReportTimeTextView = (TextView) view.findViewById(R.id.report_time_text);

        // Fills the year label from the shared time as soon as the views exist, before any handler
        // message arrives.
        updateSelectedTime();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The current page is resumed with a cleared cache and reloads events only when the
        // switcher is visible; otherwise onVisible does the reload once the switcher appears.
        if (mMonthSwitcher != null) {
            AntaYearView view = (AntaYearView) mMonthSwitcher.getCurrentView();
            view.setEventLoaderListener(this);
            view.handleOnResume();
            view.restartCurrentTimeUpdates();
            view.clearCachedEvents();

            if (mMonthSwitcher != null && mMonthSwitcher.getVisibility() == View.VISIBLE) {
                view.reloadEvents(false);
            }
            view.setDrawEvent(true);
        
            // The other page is resumed and cleared as well but told not to draw events, so only
            // the current page shows data.
            AntaYearView next = (AntaYearView) mMonthSwitcher.getNextView();
            next.setEventLoaderListener(this);
            next.clearCachedEvents();
            next.handleOnResume();
            next.setDrawEvent(false);
            next.restartCurrentTimeUpdates();
        }
        
    }


    @Override
    public void onPause() {
        super.onPause();
        // Both pages are cleaned up, matching the two pages set up in onResume.
        if (mMonthSwitcher != null) {
            AntaYearView view = (AntaYearView) mMonthSwitcher.getCurrentView();
            view.cleanup();
            AntaYearView next = (AntaYearView) mMonthSwitcher.getNextView();
            next.cleanup();
        }
    }
    
    /**
     * show dialog
     *
     * @param message : 等待提示文字
     */
    private void showLoadingDailog(String message) {
        // The dialog is created lazily on first use and then reused; dismissLoadingDailog keeps
        // the instance, while destroyLoadingDailog also drops the reference so the next show
        // builds a new one.
        if (mLoadingDialog == null) {
            mLoadingDialog = new AntaLoadDailog(getActivity());
        }
        mLoadingDialog.show(message);
    }


    /**
     * dismiss dialog
     */
    private void dismissLoadingDailog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * destroy dialog
     */
    private void destroyLoadingDailog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
    }

    private void refreshUI() {
        if (getActivity() == null || getActivity().isFinishing() || isDetached()) {
            return;
        }
        // Each call starts a new thread; the shared time is read when the thread runs, not when
        // refreshUI was called. A null result posts nothing, leaving the statistics as they were.
        new Thread(new Runnable(){
            @Override
            public void run() {
                List<HistoryData> list = QueryRunningRecordsUtils.queryMonthlyRecordsByUTCTimeMillisChartDate(getActivity(), CalendarController.getTime());
                if(list !=null){
                    Message msg = new Message();
                    msg.what = CalendarController.CMD_VIEW_MOUTH_QUERY_AGAIN;
                    msg.obj = list;
                    mHandler.sendMessage(msg);
                }
            }}).start();
    }

    private void updateSelectedTime() {
        Calendar mCurrentTime = Calendar.getInstance();
        mCurrentTime.setTimeInMillis(CalendarController.getTime());
        // Asks for the locale's best pattern containing only the year, so the label shows the year
        // of the shared time in local form.
        String bestDateTimePattern = DateFormat.getBestDateTimePattern(Locale.getDefault(),
                "yyyy");
        mSelectedTime.setText(DateFormat.format(bestDateTimePattern, mCurrentTime.getTime()));
    }
    
    @Override
    public void onVisible(View view) {
        // Only the switcher's own visibility is handled: when it becomes visible the current page
        // reloads and draws events, covering the reload that onResume skipped while it was hidden.
        switch (view.getId()) {
            case R.id.monthSwitcher:
                AntaYearView monthView = (AntaYearView)mMonthSwitcher.getCurrentView();
                monthView.reloadEvents(false);
                monthView.setDrawEvent(true);
                break;
        }
    }

    @Override
    public void loadComplete(boolean allDataLoad, Object object) {
    }
    
    private void setUI(List<HistoryData> list) {
        mSelectedLayout.setVisibility(View.VISIBLE);
        Calendar mCurrentTime = Calendar.getInstance();
        mCurrentTime.setTimeInMillis(CalendarController.getTime());
        // The report label shows the month name of the shared time, taken from simple_month_name
        // by the zero-based Calendar.MONTH index (0 for January).
        String[] months = getResources().getStringArray(R.array.simple_month_name);
        mReportTimeTextView.setText(months[mCurrentTime.get(Calendar.MONTH)]);
        float monthAllDistance = 0.0f;
        float monthAllTotalCal = 0.0f;
        long monthAllTotalRuntime = 0;
        long monthAllTotalSteps = 0;
        int monthAllMaxSpeed = 0;
        int monthAllMinSpeed = 0;
        float monthAllClimb = 0.0f;
        // Sums the totals across all records; runtime is treated as seconds, as the later
        // secToTime call and the ×60-per-minute step math show.
        for (HistoryData data : list) {
            monthAllDistance += data.distance;
            Log.v("RunHistoryStatisticRecordsListFragment", "data.distance = " + data.distance);
            monthAllTotalRuntime += Integer.valueOf(data.totalRuntime);
            monthAllTotalCal += data.totalCal;
            monthAllTotalSteps += data.totalSteps;
            // avgSpeed values are later shown as minutes and seconds, like the
            // runtime-per-distance average, so they act as paces: the largest value is the slowest
            // record.
            monthAllMaxSpeed = Math.max(monthAllMaxSpeed, data.avgSpeed);
            // The smallest pace skips zeros once a non-zero value is held. For 0, 300, 280 the
            // running value goes 0, 300, 280; for 300, 0 it stays 300. Until the first non-zero
            // value it simply copies each record.
            if (monthAllMinSpeed > 0 && data.avgSpeed > 0) {
                monthAllMinSpeed = Math.min(monthAllMinSpeed, data.avgSpeed);
            } else if (monthAllMinSpeed == 0) {
                monthAllMinSpeed = data.avgSpeed;
            }
            monthAllClimb += data.climb;
            Log.v(TAG, "data.avgSpeed = " + data.avgSpeed);                        
        }
        Log.d(TAG, "monthAllDistance:" + monthAllDistance);
        Log.d(TAG, "monthAllTotalRuntime:" + monthAllTotalRuntime);
        Log.d(TAG, "monthAllTotalCal:" + monthAllTotalCal);
        Log.d(TAG, "monthAllTotalSteps:" + monthAllTotalSteps);
        Log.d(TAG, "monthAllMaxSpeed:" + monthAllMaxSpeed);
        Log.d(TAG, "monthAllMinSpeed:" + monthAllMinSpeed);
        Log.d(TAG, "monthAllClimb:" + monthAllClimb);
        
        
        float monthAllAvgSpeed = 0.0f;
        float monthAllSpeedPerHour = 0.0f;
        long monthAllStepFreq = 0;
        float monthAllStepStride = 0.0f;
        
        // Average pace is runtime over distance: 3600 s over 10 km gives 360, shown later as
        // 6'0''. The guard keeps a zero distance from producing an infinite float.
        if (0 != monthAllDistance) {
            monthAllAvgSpeed = (Float.valueOf(monthAllTotalRuntime) / monthAllDistance);
        }
        // zero runtime or steps leave the derived values at 0 and show "--"
        if (0 != monthAllTotalRuntime) {
            // With 10 km in 3600 s this gives 10 per hour. With 9000 steps the step frequency is
            // 9000×60/3600 = 150 per minute, truncated to an int.
            monthAllSpeedPerHour = ((Float.valueOf(monthAllDistance)) * 3600 / (Float.valueOf(monthAllTotalRuntime)));
            monthAllStepFreq = ((int)(Float.valueOf(monthAllTotalSteps) * 60 / (Float.valueOf(monthAllTotalRuntime))));
        }
        if (0 != monthAllTotalSteps) {
            // Distance is converted from km to cm for the stride: 10 km over 9000 steps gives
            // 1,000,000/9000 ≈ 111.1 cm.
            monthAllStepStride = ((monthAllDistance * 1000 * 100) / monthAllTotalSteps);//cm 
        }
        
        
        // Each total shows "--" when it is zero instead of a formatted 0.
        if (0.0f == monthAllDistance) {
            mDistanceTextView.setText("--");
        } else {
            mDistanceTextView.setText(Utils.floatFormat().format(monthAllDistance));
        }
        
        if (0 == monthAllTotalRuntime) {
            mRuntimeTextView.setText("--");
        } else {
            mRuntimeTextView.setText(Utils.secToTime(monthAllTotalRuntime));
        }
        
        if (0.0f == monthAllTotalCal) {
            mCalTextView.setText("--");
        } else {
            mCalTextView.setText(Utils.floatFormat().format(monthAllTotalCal));
        }
        
        if (0.0f == monthAllSpeedPerHour) {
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
        
        // Stride is compared after rounding, so anything under 0.5 cm shows "--". The value shown
        // is the rounded whole number, e.g. 111.1 is passed to floatFormat as 111.
        if (Math.round(monthAllStepStride) == 0) {
            mStepStrideTextView.setText("--");
        } else {
            mStepStrideTextView.setText(Utils.floatFormat().format(Math.round(monthAllStepStride)));
        }
        
        // The pace splits into whole minutes and leftover seconds without zero padding: 360 gives
        // 6'0'' and 365 gives 6'5''. A pace under 1 second truncates to 0 and 0 and shows "--".
        int avgSpeedMinute = (int) (monthAllAvgSpeed / 60);
        int avgSpeedSecond = (int) (monthAllAvgSpeed % 60);
        if (0 == avgSpeedMinute && 0 == avgSpeedSecond) {
            mAvgSpeedTextView.setText("--");
        } else {
            String avgSpeedTmp = String.valueOf(avgSpeedMinute) + "'" + avgSpeedSecond + "''";
            mAvgSpeedTextView.setText(avgSpeedTmp);
        }
        
        
        
        // The max-speed field gets the smallest pace, since a lower pace means faster, using the
        // same minute and second split.
        int maxSpeedMinute = monthAllMinSpeed / 60;
        int maxSpeedSecond = monthAllMinSpeed % 60;
        if (0 == maxSpeedMinute && 0 == maxSpeedSecond) {
            mMaxSpeedTextView.setText("--");
        } else {
            String maxSpeedTmp = String.valueOf(maxSpeedMinute) + "'" + maxSpeedSecond + "''";
            mMaxSpeedTextView.setText(maxSpeedTmp);
        }
        
        // The min-speed field likewise gets the largest pace, that is, the slowest record.
        int minSpeedMinute = monthAllMaxSpeed / 60;
        int minSpeedSecond = monthAllMaxSpeed % 60;
        if (0 == minSpeedMinute && 0 == minSpeedSecond) {
            mMinSpeedTextView.setText("--");
        } else {
            String minSpeedTmp = String.valueOf(minSpeedMinute) + "'" + minSpeedSecond + "''";
            mMinSpeedTextView.setText(minSpeedTmp);
        }
        if (0.0f == monthAllClimb) {
            mClimbTextView.setText("--");
        } else {
            mClimbTextView.setText(Utils.floatFormat().format(monthAllClimb));
        }
    }
}
