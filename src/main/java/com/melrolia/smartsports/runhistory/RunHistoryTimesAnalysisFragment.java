/*
 * Shows the figures for one running record from a history list: distance, time, calories, pace,
 * steps and climb, plus foot-strike percentages, a posture warning and impact force for records
 * flagged smart. onCreateView inflates the layout and caches the widgets. onViewCreated wires the
 * selector view for tab switches and previous/next arrows, then starts a background query with the
 * inherited handler. When a result list reaches onDataLoadcompleted, the selected index is clamped
 * and the selector updated. refreshUI then fills the widgets from the chosen HistoryData, and a
 * ShoesImageTask loads the shoe picture. mCurrentHistoryItem is the state that ties the arrows,
 * the tab switches and the display together.
 */
package com.melrolia.smartsports.runhistory;

import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrovel.antarun.R;
import com.melrolia.smartsports.utils.ShoesImageTask;
import com.melrolia.smartsports.utils.Utils;

import java.util.List;
import java.util.Locale;

public class RunHistoryTimesAnalysisFragment extends LoadingDataFragment {
    
    private static final String TAG = "RunHistoryTimesAnalysisFragment";

    private View mCongratulateView;
    private TextView mDistanceTextView;
    private TextView mRuntimeTextView;
    private TextView mCalTextView;
    private TextView mSpeedPerHourTextView;
    private TextView mTotalStepTextView;
    private TextView mStepFreqTextView;
    private TextView mStepStrideTextView;
    
    private TextView mAvgSpeedTextView;
    private TextView mMaxSpeedTextView;
    private TextView mMinSpeedTextView;
    private TextView mClimbTextView;
    private TextView mChipAvgOffsetTextView;

    private TextView mShoesNameTextView;
    private ImageView mShoesImageView;
    private View mChipImageViewLayout;
    private TextView mWarnPostureTextView;
    private ImageView mWarnPostureIcon;
    private TextView mChipFootFrontTextView;
    private TextView mChipFootMiddleTextView;
    private TextView mChipFootTailTextView;
    private TextView mChipFootInTextView;
    private TextView mChipFootOutTextView;
    /**
     * Text colours as inflated, captured once so refreshUI can restore them before deciding
     * whether a warning colour applies; without the reset, a warning colour from an earlier record
     * would stay on the next one.
     */
    private ColorStateList mChipFootInDefaultColors;
    private ColorStateList mChipFootOutDefaultColors;
    private TextView mChipFootNormalTextView;
    private TextView mChipFootForceTextView;
    private TextView mChipFootForceTimesTextView;
    
    private View mAnalysisTitleView;
    private View mAnalysisView;
    private TextView mClimbUnitTextView;
    
    /**
     * Records from the last completed query; null until the first result arrives, and replaced
     * wholesale on each load.
     */
    List<HistoryData> mHistoryList;
    
    RunHistoryDataSelectorView mRunHistoryDataSelectorView;
    /**
     * Index into mHistoryList of the record on screen. It comes from the "key_select_index"
     * argument, moves by one on each arrow click, is clamped on load and is passed on when
     * switching tabs.
     */
    int mCurrentHistoryItem = 0;
    /**
     * Scope read from HistoryMainActivity; the value 1 is the only case where the argument index
     * is used and the arrows step through individual records.
     */
    int dataScope;

    private static final String PER = "%";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout resource is handed to inflateAndSetupView, which keeps all findViewById work
        // in one place.
        View ret = inflateAndSetupView(inflater, container, savedInstanceState, R.layout.fragment_running_history_times_analysis);
        return ret;
    }

    private View inflateAndSetupView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState, int layout) {

        // Inflated with attachToRoot false because the fragment framework attaches the returned
        // view itself.
        View root = inflater.inflate(layout, container, false);
        Log.v("tao", "onActivityCreated RunHistoryTimesAnalysisFragment");
        
        mShoesNameTextView = (TextView) root.findViewById(R.id.track_record_activity_his_content_shoes_name_textview);
        mAnalysisTitleView = root.findViewById(R.id.track_record_activity_his_analysis_title_rl);
        mAnalysisView = root.findViewById(R.id.track_record_activity_his_analysis_context_rl);
        
        mChipImageViewLayout = root.findViewById(R.id.run_history_use_shoes_chip_rl);
        mShoesImageView = (ImageView) root.findViewById(R.id.run_history_use_shoes);
        
        mCongratulateView = root.findViewById(R.id.track_record_activity_congratulation_ll);
        
        mDistanceTextView = (TextView) root.findViewById(R.id.track_record_activity_his_distance_textview);
        mRuntimeTextView = (TextView) root.findViewById(R.id.track_record_activity_his_runtime_textview);
        mCalTextView = (TextView) root.findViewById(R.id.track_record_activity_his_cal_textview);
        
        mAvgSpeedTextView = (TextView) root.findViewById(R.id.track_record_activity_his_avg_speed);
        mMaxSpeedTextView = (TextView) root.findViewById(R.id.track_record_activity_his_max_speed);
        mMinSpeedTextView = (TextView) root
                .findViewById(R.id.track_record_activity_his_min_speed);
        mClimbTextView = (TextView) root.findViewById(R.id.track_record_activity_his_climb_textview);
        mChipAvgOffsetTextView = (TextView) root
                .findViewById(R.id.track_record_activity_his_chip_avg_offset_textview);

        mSpeedPerHourTextView = (TextView) root
                .findViewById(R.id.track_record_activity_speed_per_hour_textview);
        mTotalStepTextView = (TextView) root
                .findViewById(R.id.track_record_activity_his_total_step_textview);
        mStepFreqTextView = (TextView) root
                .findViewById(R.id.track_record_activity_his_stepfreq_textview);
        mStepStrideTextView = (TextView) root.findViewById(R.id.track_record_activity_his_stepstride_textview);

        mWarnPostureTextView = (TextView) root
                .findViewById(R.id.run_history_track_record_warn_posture);
        mWarnPostureIcon = (ImageView) root
                .findViewById(R.id.run_history_warning_icon);
        
        mChipFootFrontTextView = (TextView) root
                .findViewById(R.id.track_record_activity_his_analysis_foot_front_textview);
        mChipFootMiddleTextView = (TextView) root
                .findViewById(R.id.track_record_activity_his_analysis_foot_middle_textview);
        mChipFootTailTextView = (TextView) root
                .findViewById(R.id.track_record_activity_his_analysis_foot_tail_textview);
        
        mChipFootInTextView = (TextView) root
                .findViewById(R.id.track_record_activity_his_analysis_foot_in_textview);
        mChipFootOutTextView = (TextView) root
                .findViewById(R.id.track_record_activity_his_analysis_foot_out_textview);
        mChipFootNormalTextView = (TextView) root
                .findViewById(R.id.track_record_activity_his_analysis_foot_normal_textview);
        // Taken right after the two views are found and before anything recolours them, so the
        // values are the layout defaults.
        mChipFootInDefaultColors = mChipFootInTextView.getTextColors();
        mChipFootOutDefaultColors = mChipFootOutTextView.getTextColors();
        
        mChipFootForceTextView = (TextView) root
                .findViewById(R.id.track_record_activity_his_analysis_foot_force_textview);
        mChipFootForceTimesTextView = (TextView) root
                .findViewById(R.id.track_record_activity_his_analysis_foot_force_times_textview);
        mClimbUnitTextView = (TextView) root
                .findViewById(R.id.run_history_track_record_climb_unit_textview);
        
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        // The cast assumes the host activity is a HistoryMainActivity; any other host fails here.
        dataScope = ((HistoryMainActivity) getActivity()).getViewScope();
        mRunHistoryDataSelectorView = (RunHistoryDataSelectorView) view.findViewById(R.id.data_selector);
        mRunHistoryDataSelectorView.setDataScope(dataScope);
        // View type 1 is passed as is; its meaning lies in RunHistoryDataSelectorView.
        mRunHistoryDataSelectorView.setViewType(1);
        mRunHistoryDataSelectorView.setHandler(mHandler);
        // Only in scope 1 does the incoming argument pick the record; in other scopes the index
        // keeps its field value of 0 until a load clamps it.
        if (dataScope == 1) {
            mCurrentHistoryItem = getArguments().getInt("key_select_index");
            refreshCurrentIndex(mCurrentHistoryItem);
        }
        mRunHistoryDataSelectorView.refresh();
        mRunHistoryDataSelectorView
                .setOnTabChangedListener(new RunHistoryDataSelectorView.OnTabChangedListener() {
                    @Override
                    public void onTabChanged(int tabIndex, int subTabIndex) {
                        // Tab 2 opens the chart view and tab 0 the track view, each given the
                        // current index under "key_select_index" so the same record stays
                        // selected; any other tab index does nothing here.
                        if (tabIndex == 2) {
                            // switch to chart fragment.
                            RunHistoryChartFragment fragment = new RunHistoryChartFragment();
                            Bundle args = new Bundle();
                            args.putInt("key_select_index", mCurrentHistoryItem);
                            fragment.setArguments(args);
                            ((HistoryMainActivity) getActivity()).setContent(fragment);
                        } else if (tabIndex == 0) {
                            // switch to track fragment.
                            RunHistoryTrackFragment fragment = new RunHistoryTrackFragment();
                            Bundle args = new Bundle();
                            args.putInt("key_select_index", mCurrentHistoryItem);
                            fragment.setArguments(args);
                            ((HistoryMainActivity) getActivity()).setContent(fragment);
                        }
                    }

                });
        mRunHistoryDataSelectorView.setOnDirectionClickListener(new RunHistoryDataSelectorView.OnDirectionClickListener() {
            @Override
            public void onNextClick() {
                // Outside scope 1 the index is not stepped; the click only triggers a fresh query,
                // and the selector is expected to supply the new range.
                if (dataScope == 1) {
                    // The index may go past the list end here; onDataLoadcompleted clamps it once
                    // the query returns, e.g. 3 in a list of 3 becomes 2.
                    mCurrentHistoryItem++;
                    refreshCurrentIndex(mCurrentHistoryItem);
                }
                queryHistoryData();
            }

            @Override
            public void onLastClick() {
                if (dataScope == 1) {
                    mCurrentHistoryItem--;
                    refreshCurrentIndex(mCurrentHistoryItem);
                }
                queryHistoryData();
            }
        });
        // First load; the widgets stay at their layout defaults until the result arrives.
        queryHistoryData();
    }
    
    public void queryHistoryData() {
        // Runs the query off the main thread with mHandler and the current scope; this method
        // returns before any data is available.
        QueryRunningRecordsUtils.queryHistoryDataInBackground(mHandler, getContext(), dataScope);
    }
    
    public static final int DATA_CONVERT_COMPLETED = 256;
    public static final int DATA_CONVERT_FAILED = 257;
    /**
     * Precondition: mHistoryList is non-null and mCurrentHistoryItem is a valid index. The only
     * call shown is from onDataLoadcompleted, after the empty check and clamping. A zero value in
     * most fields is shown as "--" instead of a formatted 0.
     */
    public void refreshUI() {
        mDistanceTextView.setText(Utils.floatFormat().format(mHistoryList.get(mCurrentHistoryItem).distance));

        Log.v("tao","mHistoryList.get(mCurrentHistoryItem).totalRuntime = " + 
                            mHistoryList.get(mCurrentHistoryItem).totalRuntime);
        
        // Converted with Integer.valueOf before comparing; zero shows "--", anything else is
        // formatted by Utils.secToTime.
        if (Integer.valueOf(mHistoryList.get(mCurrentHistoryItem).totalRuntime) == 0) {
            mRuntimeTextView.setText("--");
        } else {
            mRuntimeTextView.setText(Utils.secToTime(Integer.valueOf(mHistoryList.get(mCurrentHistoryItem).totalRuntime)));
        }
        
        if (0.0f == mHistoryList.get(mCurrentHistoryItem).totalCal) {
            mCalTextView.setText("--");
        } else {
            // Calories are rounded to the nearest whole number before formatting, e.g. 245.6
            // becomes 246.
            int tempCal = Math.round(mHistoryList.get(mCurrentHistoryItem).totalCal);
            mCalTextView.setText(Utils.intFormat().format(tempCal));
        }
        
        if (0.0f == mHistoryList.get(mCurrentHistoryItem).speedPerHour) {
            mSpeedPerHourTextView.setText("--");
        } else {
            mSpeedPerHourTextView.setText(Utils.floatFormat().format(mHistoryList.get(mCurrentHistoryItem).speedPerHour));
        }
        if (mHistoryList.get(mCurrentHistoryItem).totalSteps == 0) {
            mTotalStepTextView.setText("--");
        } else {
            mTotalStepTextView.setText(String.valueOf(mHistoryList.get(mCurrentHistoryItem).totalSteps));
        }
        if (mHistoryList.get(mCurrentHistoryItem).stepFreq == 0) {
            mStepFreqTextView.setText("--");
        } else {
            mStepFreqTextView.setText(String.valueOf(mHistoryList.get(mCurrentHistoryItem).stepFreq));
        }
        
        if (0.0f == mHistoryList.get(mCurrentHistoryItem).stepStride) {
            mStepStrideTextView.setText("--");
        } else {
            mStepStrideTextView.setText(Utils.floatFormat1().format(mHistoryList.get(mCurrentHistoryItem).stepStride));
        }
        
        // The pace value is treated as seconds and split into minutes and seconds. For example,
        // 330 gives 5 and 30, shown as 5'30''. Only a value of exactly 0 makes both parts zero and
        // shows "--"; seconds are not zero-padded, so 305 shows 5'5''.
        int avgMinutes = mHistoryList.get(mCurrentHistoryItem).avgSpeed / 60;
        int avgSeconds = mHistoryList.get(mCurrentHistoryItem).avgSpeed % 60;
        if (avgMinutes == 0 && avgSeconds == 0) {
            mAvgSpeedTextView.setText("--");
        } else {
            String avg = new StringBuilder(String.valueOf(avgMinutes)).append("'")
                    .append(avgSeconds).append("''").toString();
            mAvgSpeedTextView.setText(avg);
        }
        
        int maxMinutes = mHistoryList.get(mCurrentHistoryItem).maxSpeed / 60;
        int maxSeconds = mHistoryList.get(mCurrentHistoryItem).maxSpeed % 60;
        if (maxMinutes == 0 && maxSeconds == 0) {
            mMaxSpeedTextView.setText("--");
        } else {
            String max = new StringBuilder(String.valueOf(maxMinutes)).append("'")
                    .append(maxSeconds).append("''").toString();
            mMaxSpeedTextView.setText(max);
        }
        
        int minMinutes = mHistoryList.get(mCurrentHistoryItem).minSpeed / 60;
        int minSeconds = mHistoryList.get(mCurrentHistoryItem).minSpeed % 60;
        if (minMinutes == 0 && minSeconds == 0) {
            mMinSpeedTextView.setText("--");
        } else {
            String min = new StringBuilder(String.valueOf(minMinutes)).append("'")
                    .append(minSeconds).append("''").toString();
            mMinSpeedTextView.setText(min);
        }
        
        // Locale.ENGLISH keeps a dot as the decimal separator whatever the device locale, e.g. 3.5
        // becomes "3.50"; unlike the other fields, zero is shown as "0.00".
        mClimbTextView.setText(String.format(Locale.ENGLISH, "%.2f",mHistoryList.get(mCurrentHistoryItem).climb));
        
        //Congratulation TOP MAX Speed
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Top speed stored under "total_run_top_speed", defaulting to 0 when never saved.
        float getMaxSpeed = sp.getFloat("total_run_top_speed", 0.0f);
        float getAvgSpeedPerHour = mHistoryList.get(mCurrentHistoryItem).speedPerHour;
        // This is an exact float comparison with the stored top speed. A record with no speed
        // never matches, whatever is stored.
        if (getAvgSpeedPerHour > 0 && getMaxSpeed == getAvgSpeedPerHour) {
            mCongratulateView.setVisibility(View.VISIBLE);
        } else {
            mCongratulateView.setVisibility(View.GONE);
        }
        
        // Analysis widgets are filled only for smart records; for others they are hidden, and
        // their old text is left untouched.
        if (mHistoryList.get(mCurrentHistoryItem).isSmart) {
            mAnalysisTitleView.setVisibility(View.VISIBLE);
            mAnalysisView.setVisibility(View.VISIBLE);
            mChipImageViewLayout.setVisibility(View.VISIBLE);
            mChipFootFrontTextView.setText(String.valueOf(mHistoryList.get(mCurrentHistoryItem).chipFootFront) + PER);
            mChipFootMiddleTextView.setText(String.valueOf(mHistoryList.get(mCurrentHistoryItem).chipFootMiddle) + PER);
            mChipFootTailTextView.setText(String.valueOf(mHistoryList.get(mCurrentHistoryItem).chipFootTail) + PER);
            
            int footInD = mHistoryList.get(mCurrentHistoryItem).chipFootIn;
            int footOutD = mHistoryList.get(mCurrentHistoryItem).chipFootOut;
            // Normal share is whatever the in and out percentages leave of 100; e.g. in 20 and out
            // 15 give 65.
            int footNormalD = 100 - footInD - footOutD;
            mChipFootInTextView.setText(String.valueOf(footInD) + PER);
            mChipFootOutTextView.setText(String.valueOf(footOutD) + PER);
            mChipFootNormalTextView.setText(String.valueOf(footNormalD) + PER);
            // Defaults are restored on every refresh, so at most one of the two views carries the
            // warning colour afterwards.
            mChipFootInTextView.setTextColor(mChipFootInDefaultColors);
            mChipFootOutTextView.setTextColor(mChipFootOutDefaultColors);
            // No warning only when normal is strictly the largest share: in 20, out 15, normal 65
            // passes. With in 40, out 20, normal 40, the tie fails, and the in-warning is chosen
            // because 40 > 20.
            if(footNormalD > footOutD && footNormalD > footInD) {
                //no warning
                mWarnPostureTextView.setText(R.string.run_history_track_record_normal_posture_text);
                mWarnPostureTextView.setBackgroundResource(R.color.history_track_recored_warning_normal_color);
                mWarnPostureIcon.setImageResource(R.drawable.icon_fine_a);
            } else {
                mWarnPostureIcon.setImageResource(R.drawable.icon_alarm_a);
                mWarnPostureTextView.setBackgroundResource(R.color.history_track_recored_warning_textcolor);
                // Equal in and out shares fall to the else branch, so in 45 and out 45 (normal 10)
                // show the out-warning.
                if(footInD > footOutD) {
                    //foot-in warning
                    mWarnPostureTextView.setText(R.string.run_history_track_record_warn_posture_in_text);
                    mChipFootInTextView.setTextColor(getResources().getColor(R.color.history_track_recored_warning_textcolor));
                } else {
                    //foot-out warning
                    mWarnPostureTextView.setText(R.string.run_history_track_record_warn_posture_out_text);
                    mChipFootOutTextView.setTextColor(getResources().getColor(R.color.history_track_recored_warning_textcolor));
                }
            }
            
            if (0.0f == mHistoryList.get(mCurrentHistoryItem).chipAvgOffset) {
                mChipAvgOffsetTextView.setText("--");
            } else {
                // One decimal with a dot separator, e.g. 2.46 becomes "2.5"; the result is already
                // a String, so String.valueOf returns it unchanged.
                String chipAvgOffSet = String.format(Locale.ENGLISH,"%.1f", mHistoryList.get(mCurrentHistoryItem).chipAvgOffset);
                mChipAvgOffsetTextView.setText(String.valueOf(chipAvgOffSet));
            }
            
            if (0.0f == mHistoryList.get(mCurrentHistoryItem).chipFoot_force) {
                mChipFootForceTextView.setText("--");
                mChipFootForceTimesTextView.setText("--");
            } else {
                // 获取体重使用
                if (getActivity() != null) {
                    // Weight is read as a string preference with "0" as default. When it is "0" or
                    // the activity is gone, the force view keeps whatever text it had before.
                    String wieghtPoint = Utils.getSharedPreferenceStringValue(getActivity(),
                            "Weight", "0");
                    if (!wieghtPoint.equals("0")) {
                        // The stored weight must parse as an integer; Integer.valueOf throws
                        // NumberFormatException otherwise.
                        int weight = Integer.valueOf(wieghtPoint);
                        
                        // Force value multiplied by weight, e.g. 2.0 and 60 give 120.
                        mChipFootForceTextView.setText(Utils.intFormat().format(mHistoryList.get(mCurrentHistoryItem).chipFoot_force * weight));
                    }
                }
                // Divided by 9.8 and formatted with Utils.floatFormat; this line runs even when
                // the weight is missing.
                mChipFootForceTimesTextView.setText(Utils.floatFormat().format(mHistoryList.get(mCurrentHistoryItem).chipFoot_force / 9.8));
            }
        } else {
            mAnalysisTitleView.setVisibility(View.GONE);
            mAnalysisView.setVisibility(View.GONE);
            // INVISIBLE rather than GONE, so the chip area keeps its space in the layout while the
            // analysis blocks collapse.
            mChipImageViewLayout.setVisibility(View.INVISIBLE);
        }
        
        String shoesNameString = mHistoryList.get(mCurrentHistoryItem).shoeName;
        // A null or empty shoe name falls back to the placeholder string.
        if (shoesNameString != null && !shoesNameString.isEmpty()) {
            mShoesNameTextView.setText(shoesNameString);
        } else {
            mShoesNameTextView.setText(getResources().getString(R.string.run_history_track_record_shoes_name_null));
        }
    }
    
    
    @Override
    public void onDataLoadcompleted(List<HistoryData> resultList) {
        // The base class handling runs before the list is stored here.
        super.onDataLoadcompleted(resultList);
        mHistoryList = resultList;
        if (mHistoryList != null && mHistoryList.size() > 0) {
            // Brings an index moved past either end by the arrows back into range: -1 becomes 0,
            // and 5 in a list of 3 becomes 2.
            if (mCurrentHistoryItem < 0) {
                mCurrentHistoryItem = 0;
            } else if (mCurrentHistoryItem > mHistoryList.size() - 1) {
                mCurrentHistoryItem = mHistoryList.size() - 1;
            }
            HistoryData data = mHistoryList.get(mCurrentHistoryItem);
            // Gives the selector the start and end time of the chosen record.
            mRunHistoryDataSelectorView.setSelectedDataTime(data.getStartTimeMillis(), data.getEndTimeMillis());
        }
        // The selector is refreshed even when the list is null or empty, so its display follows
        // every load.
        mRunHistoryDataSelectorView.refresh();
        // nothing to show without any record
        if (mHistoryList == null || mHistoryList.isEmpty()) {
            return;
        }
        // refresh UI
        refreshUI();
        // The shoe id goes into the image view's tag before the view is handed to the task, which
        // runs asynchronously through execute.
        mShoesImageView.setTag(mHistoryList.get(mCurrentHistoryItem).shoeid);
        // Built with the application context, not the fragment's own.
        ShoesImageTask task = new ShoesImageTask(getContext().getApplicationContext());
        task.execute(mShoesImageView);
    }
    
    /**
     * Exposes the clamped or stepped index so the host can read which record is selected.
     */
    public int getCurrentItemIndex() {
        return mCurrentHistoryItem;
    }

}
