/*
 * Shows running-history totals for one year inside a six-year grid. An AntaViewSwitcher holds
 * AntaSixYearView pages, and those pages are built around the shared time kept in
 * CalendarController. The arrow buttons move that time by six years, and tapping the time label
 * resets it to now. After each move the visible page reloads its events. Results come back on
 * mHandler: CMD_VIEW_YEAR_QUERY_AGAIN carries the list of HistoryData that setUI sums and formats
 * into the statistics panel. The lifecycle callbacks resume and clean up both switcher pages, and
 * onVisible reloads events once the switcher is shown.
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

public class HistorySixYearlyFragment extends Fragment
        implements AntaViewSwitcher.VisibleChangeListener, AntaSixYearView.EventLoaderListener {
    public static final String TAG = "HistorySixYearlyFragment";
    /**
     * Id stamped on every page the factory creates.
     */
    private static final int MONTH_VIEW_ID = 1;
    ImageView mLastMonthButton;
    ImageView mNextMonthButton;
    AntaViewSwitcher mMonthSwitcher;
    TextView mSelectedTime;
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
    private View mSelectedLayout;
    private TextView mReportTitleTextView;
    private TextView mReportTimeTextView;
    
    /**
     * The switcher calls makeView for its child pages. Each page receives mHandler and starts
     * selected at the current CalendarController time, so both pages begin on the same six-year
     * range.
     */
    private ViewSwitcher.ViewFactory mMonthViewFactory = new ViewSwitcher.ViewFactory() {
        public View makeView() {
            AntaSixYearView mMonthView = new AntaSixYearView(getActivity(), mMonthSwitcher, mHandler);
            mMonthView.setId(MONTH_VIEW_ID);
            mMonthView.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                    ));
            
            mMonthView.setSelected(CalendarController.getTimeValue(), false, false);
            return mMonthView;
        }
    };

    /**
     * Moves the shared time back six years and makes the visible page follow. For example, a
     * selected year of 2016 becomes 2010.
     */
    View.OnClickListener mLastClickListner = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            Time currentTime = CalendarController.getTimeValue();
            currentTime.year -= 6;
            // normalize recomputes the date fields after the year change and returns UTC millis,
            // which become the new shared time.
            long timeLong = currentTime.normalize(true);
            CalendarController.setTime(timeLong);
            if(mMonthSwitcher != null){
                AntaSixYearView monthView=(AntaSixYearView) mMonthSwitcher.getCurrentView();
                monthView= (AntaSixYearView) mMonthSwitcher.getCurrentView();
                // The page is given the new time first. Then its cached events are dropped and
                // reloaded, and its title and current-time updates are restarted.
                monthView.setSelected(currentTime, true, false);
                monthView.requestFocus();
                monthView.cleanup();
                monthView.reloadEvents();
                monthView.updateTitle();
                monthView.restartCurrentTimeUpdates();
            }
        }
    };

    
    /**
     * Mirror of the back button: moves the shared time forward six years, e.g. 2016 becomes 2022,
     * and refreshes the visible page the same way.
     */
    View.OnClickListener mNextClickListner = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            Time currentTime = CalendarController.getTimeValue();
            currentTime.year += 6;
            long timeLong = currentTime.normalize(true);
            CalendarController.setTime(timeLong);
            if(mMonthSwitcher != null){
                AntaSixYearView monthView=(AntaSixYearView) mMonthSwitcher.getCurrentView();
                monthView= (AntaSixYearView) mMonthSwitcher.getCurrentView();
                monthView.setSelected(currentTime, true, false);
                monthView.requestFocus();
                monthView.cleanup();
                monthView.reloadEvents();
                monthView.updateTitle();
                monthView.restartCurrentTimeUpdates();
            }
        }
    };

    /**
     * Tapping the selected-time label jumps the shared time back to the present and refreshes the
     * visible page.
     */
    View.OnClickListener mBackToTodayClickListner = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            CalendarController.setTime(System.currentTimeMillis());
            if(mMonthSwitcher != null){
                AntaSixYearView monthView=(AntaSixYearView) mMonthSwitcher.getCurrentView();
                monthView= (AntaSixYearView) mMonthSwitcher.getCurrentView();
                monthView.setSelected(CalendarController.getTimeValue(), true, false);
                monthView.requestFocus();
                monthView.cleanup();
                monthView.reloadEvents();
                monthView.updateTitle();
                monthView.restartCurrentTimeUpdates();
            }
        }
    };

    
    /**
     * A Handler built with no Looper argument binds to the thread that creates the fragment. Work
     * posted from other threads, such as refreshUI's query thread, is therefore handled here
     * before any view is touched.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the activity starts finishing, or after the fragment is
            // detached, are dropped, because every case below writes to views or to the activity.
            if (getActivity() != null && getActivity().isFinishing() == false && !isDetached()) {
                switch (msg.what) {
                    case CalendarController.CMD_UPDATE_TIME:
                        updateSelectedTime();
                        break;
                    // A non-empty list replaces the activity's content with the statistics records
                    // list fragment. The list itself is only checked, not passed on.
                    case CalendarController.CMD_VIEW_INFO: {
                        final List<HistoryData> list = (List<HistoryData>) msg.obj;
                        if (list != null && list.size() != 0) {
                            RunHistoryStatisticRecordsListFragment f = new RunHistoryStatisticRecordsListFragment();
                            ((HistoryMainActivity)getActivity()).setContent(f);
                        }
                        break;
                    }
                    // Result of a yearly query; a null payload leaves the panel as it is.
                    case CalendarController.CMD_VIEW_YEAR_QUERY_AGAIN:
                        if (msg.obj != null) {
                            final List<HistoryData> historyList = (List<HistoryData>)msg.obj;
                            setUI(historyList);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };

    private AntaLoadDailog mLoadingDialog = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_history_year, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The totals panel stays hidden until setUI first fills it.
        view.findViewById(R.id.selected_data_layout).setVisibility(View.GONE);
        mMonthSwitcher = (AntaViewSwitcher) view.findViewById(R.id.monthSwitcher);
        mSelectedTime = (TextView) view.findViewById(R.id.selected_time);
        // The factory must be set before getCurrentView, since the switcher has no pages until
        // then.
        mMonthSwitcher.setFactory(mMonthViewFactory);
        mMonthSwitcher.getCurrentView().requestFocus();
        mMonthSwitcher.setOnVisibilityChangeListener(this);
        mLastMonthButton = (ImageView)view.findViewById(R.id.left_arrow);
        mNextMonthButton = (ImageView)view.findViewById(R.id.right_arrow);
        mLastMonthButton.setOnClickListener(mLastClickListner);
        mNextMonthButton.setOnClickListener(mNextClickListner);
        mSelectedTime.setOnClickListener(mBackToTodayClickListner);
        mSelectedLayout = view.findViewById(R.id.selected_data_layout);        
        mDistanceTextView = (TextView)view.findViewById(R.id.track_record_activity_his_distance_textview);
        mRuntimeTextView = (TextView)view.findViewById(R.id.track_record_activity_his_runtime_textview);
        mCalTextView = (TextView)view.findViewById(R.id.track_record_activity_his_cal_textview);
        mAvgSpeedTextView = (TextView)view.findViewById(R.id.track_record_activity_his_avg_speed);
        mMaxSpeedTextView = (TextView)view.findViewById(R.id.track_record_activity_his_max_speed);
        mMinSpeedTextView = (TextView)view.findViewById(R.id.track_record_activity_his_min_speed);
        mClimbTextView = (TextView)view.findViewById(R.id.track_record_activity_his_climb_textview);
        mSpeedPerHourTextView = (TextView)view.findViewById(R.id.track_record_activity_speed_per_hour_textview);
        mTotalStepTextView = (TextView)view.findViewById(R.id.track_record_activity_his_total_step_textview);
        mStepFreqTextView = (TextView)view.findViewById(R.id.track_record_activity_his_stepfreq_textview);
        mStepStrideTextView = (TextView)view.findViewById(R.id.track_record_activity_his_stepstride_textview);
        mReportTitleTextView = (TextView) view.findViewById(R.id.report_title_text);
        mReportTimeTextView = (TextView) view.findViewById(R.id.report_time_text);
        // Writes the initial year label from the shared time.
        updateSelectedTime();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Rewires both pages to this listener and restarts their time updates. Only the current page
     * draws events. It reloads them here only when the switcher is already visible; otherwise
     * onVisible does it later.
     */
    @Override
    public void onResume() {
        super.onResume();
    
        if (mMonthSwitcher != null) {
            AntaSixYearView monthView=(AntaSixYearView) mMonthSwitcher.getCurrentView();
            monthView.setEventLoaderListener(this);
            monthView.handleOnResume();
            monthView.restartCurrentTimeUpdates();
            monthView.clearCachedEvents();
        
            if (mMonthSwitcher.getVisibility() == View.VISIBLE){
                monthView.reloadEvents(false);
            }
            monthView.setDrawEvent(true);
        
            // The off-screen page is prepared with an empty cache and drawing turned off.
            monthView = (AntaSixYearView) mMonthSwitcher.getNextView();
            monthView.setEventLoaderListener(this);
            monthView.clearCachedEvents();
            monthView.handleOnResume();
            monthView.setDrawEvent(false);
            monthView.restartCurrentTimeUpdates();
        }
    }

    /**
     * Both pages are cleaned up, matching the two pages that onResume prepares.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mMonthSwitcher != null) {
            AntaSixYearView monthView=(AntaSixYearView) mMonthSwitcher.getCurrentView();
            monthView.cleanup();
            monthView= (AntaSixYearView) mMonthSwitcher.getNextView();
            monthView.cleanup();
        }
    }

    /**
     * The dialog is created lazily and reused. dismiss only hides it, while destroyLoadingDailog
     * also drops the instance so the next show builds a new one.
     */
    private void showLoadingDailog(String message) {
        if (mLoadingDialog == null) {
            mLoadingDialog = new AntaLoadDailog(getActivity());
        }
        mLoadingDialog.show(message);
    }

    private void dismissLoadingDailog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }

    private void destroyLoadingDailog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
    }
    
    /**
     * Runs the yearly query for the shared time off the main thread and posts the result as
     * CMD_VIEW_YEAR_QUERY_AGAIN. A null result posts nothing.
     */
    private void refreshUI() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<HistoryData> historyList = QueryRunningRecordsUtils.queryYearlyRecordsByUTCTimeMillisChartDate(getActivity(),
                        CalendarController.getTime());
                if (historyList != null) {
                    Message message = new Message();
                    message.what = CalendarController.CMD_VIEW_YEAR_QUERY_AGAIN;
                    message.obj = historyList;
                    mHandler.sendMessage(message);
                }
            }
        }).start();
    }


    private void updateSelectedTime() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(CalendarController.getTime());
        // getBestDateTimePattern turns the skeleton "yyyy" into the default locale's year pattern,
        // so the label shows only the year.
        String monthTitle = DateFormat.getBestDateTimePattern(
                Locale.getDefault(), "yyyy");
        mSelectedTime.setText(DateFormat.format(monthTitle, c.getTime()));
    }


    // VisibleChangeListener, used for mMonthSwitcher change
    @Override
    public void onVisible(View view) {
        // Called when the switcher becomes visible; it performs the event reload that onResume
        // skipped while the switcher was hidden.
        switch (view.getId()) {
            case R.id.monthSwitcher:
                final AntaSixYearView currentMonth = (AntaSixYearView) mMonthSwitcher.getCurrentView();
                currentMonth.reloadEvents(false);
                currentMonth.setDrawEvent(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void loadComplete(boolean success, Object data) {
    }

    /**
     * Sums the year's records and fills every statistic. A value of zero is shown as "--". An
     * empty list therefore shows "--" everywhere, but the panel is still made visible.
     */
    private void setUI(List<HistoryData> historyList) {
        mSelectedLayout.setVisibility(View.VISIBLE);
        float monthAllDistance = 0.0f;
        long monthAllTotalRuntime = 0;
        float monthAllTotalCal = 0;
        long monthAllTotalSteps = 0;
        int monthAllMaxSpeed = 0;
        int monthAllMinSpeed = 0;
        float monthAllClimb = 0.0f;
        float monthAllAvgSpeedSec = 0.0f;
        float monthAllSpeedPerHour = 0.0f;
        long monthAllStepFreq = 0;
        float monthAllStepStride = 0.0f;
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(CalendarController.getTime());
        String format = "yyyy";
        format = DateFormat.getBestDateTimePattern(Locale.getDefault(), format);
        mReportTimeTextView.setText(DateFormat.format(format, c.getTime()));
    
        for (HistoryData data : historyList) {
            monthAllDistance += data.distance;
            Log.v("RunHistoryStatisticRecordsListFragment", "data.distance = " + data.distance);
            monthAllTotalRuntime += Integer.valueOf(data.totalRuntime);
            monthAllTotalCal += data.totalCal;
            monthAllTotalSteps += data.totalSteps;
            // The largest avgSpeed seen; it starts at 0.
            monthAllMaxSpeed = Math.max(monthAllMaxSpeed, data.avgSpeed);
            // A minimum of 0 counts as "unset", so the first positive pace seeds it.
            if (monthAllMinSpeed > 0 && data.avgSpeed > 0) {
                // Trace for avgSpeed 300, 0, 280: the minimum is seeded to 300, the 0 is skipped
                // because the first branch needs a positive value, and 280 then lowers it to 280.
                monthAllMinSpeed = Math.min(monthAllMinSpeed, data.avgSpeed);
            } else if (monthAllMinSpeed == 0) {
                monthAllMinSpeed = data.avgSpeed;
            }
            Log.v(TAG, "data.avgSpeed = " + data.avgSpeed);
            monthAllClimb += data.climb;
        }
    
        Log.d(TAG, "monthAllDistance:" + monthAllDistance);
        Log.d(TAG, "monthAllTotalRuntime:" + monthAllTotalRuntime);
        Log.d(TAG, "monthAllTotalCal:" + monthAllTotalCal);
        Log.d(TAG, "monthAllTotalSteps:" + monthAllTotalSteps);
        Log.d(TAG, "monthAllMaxSpeed:" + monthAllMaxSpeed);
        Log.d(TAG, "monthAllMinSpeed:" + monthAllMinSpeed);
        Log.d(TAG, "monthAllClimb:" + monthAllClimb);
    
        // Derived rates are computed only when their divisor is non-zero, otherwise they stay 0
        // and display "--". With runtime 3600, distance 10 and 9000 steps: runtime/distance = 360,
        // 3600*10/3600 = 10 per hour, 60*9000/3600 = 150 step frequency.
        if (monthAllDistance != 0) {
            monthAllAvgSpeedSec = (float)(Float.valueOf(monthAllTotalRuntime) / monthAllDistance);
        }
        if (monthAllTotalRuntime != 0) {
            monthAllSpeedPerHour = (float)(3600 * Float.valueOf(monthAllDistance) / monthAllTotalRuntime);
            monthAllStepFreq = (int) (60 * Float.valueOf(monthAllTotalSteps) / monthAllTotalRuntime);
        }
        if (monthAllTotalSteps != 0) {
            // Same numbers give 1000*10*100/9000 ≈ 111.1 for stride.
            monthAllStepStride = (float)(1000 * monthAllDistance * 100 / monthAllTotalSteps);
        }
    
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
        // Stride is tested and shown after rounding, so values under 0.5 show "--" and 111.1 shows
        // as 111.
        if (Math.round(monthAllStepStride) == 0) {
            mStepStrideTextView.setText("--");
        } else {
            mStepStrideTextView.setText(Utils.floatFormat().format(Math.round(monthAllStepStride)));
        }
        // The per-distance runtime is split into minutes and seconds. For example, 372.6 gives 6
        // and 12, shown as 6'12''. It shows "--" only when both parts are 0.
        int minutesTmp = (int)(monthAllAvgSpeedSec / 60);
        int secTmp = (int)(monthAllAvgSpeedSec % 60);
        if (minutesTmp == 0 && secTmp == 0) {
            mAvgSpeedTextView.setText("--");
        } else {
            String avgSpeedTmp = minutesTmp + "\'" + secTmp + "\'\'";
            mAvgSpeedTextView.setText(avgSpeedTmp);
        }

                
        // The same minute/second split is applied to the smallest non-zero avgSpeed.
        minutesTmp = monthAllMinSpeed / 60;
        secTmp = monthAllMinSpeed % 60;
        if(minutesTmp==0&&secTmp==0){
            mMaxSpeedTextView.setText("--");
        }else{
            String minSpeedTmp=minutesTmp+"\'"+secTmp+"\'\'";
            mMaxSpeedTextView.setText(minSpeedTmp);
        }
        
        // The same split is applied to the largest avgSpeed.
        minutesTmp = monthAllMaxSpeed / 60;
        secTmp = monthAllMaxSpeed % 60;
        if(minutesTmp==0&&secTmp==0){
            mMinSpeedTextView.setText("--");
        }else{
            String maxSpeedTmp=minutesTmp+"\'"+secTmp+"\'\'";
            mMinSpeedTextView.setText(maxSpeedTmp);
        }
    
        if (0.0f == monthAllClimb) {
            mClimbTextView.setText("--");
        } else {
            mClimbTextView.setText(Utils.floatFormat().format(monthAllClimb));
        }
    }
}
