/*
 * Shows one chart of run history data with a max/average summary underneath, for the scope given
 * by the host HistoryMainActivity. onViewCreated sets up the data selector, wires its tab and
 * arrow listeners, and starts a background query through mHandler; onDataLoadcompleted stores the
 * list, clamps the selected index and redraws. The selector's chart type index (0 to 6) picks the
 * chart builder, the label array entries and the unit. The summary numbers are read from the
 * shared static ChartCreateUtils.mChartUtilData, and every refresh path calls refreshChart before
 * reading them.
 */
package com.melrolia.smartsports.runhistory;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrovel.antarun.R;
import com.melrolia.smartsports.utils.Utils;

import java.util.List;
import java.util.Locale;

public class RunHistoryChartFragment extends LoadingDataFragment {
	private final static String TAG = "RunHistoryChartFragment";
	/**
	 * Read from the host activity in onViewCreated and passed to every query and chart builder;
	 * when it is 1, mCurrentHistoryItem works as a cursor over single records.
	 */
	int dataScope;
	RunHistoryDataSelectorView mRunHistoryDataSelectorView;
	RelativeLayout mChartFrame;
	TextView mFirstLabel;
	TextView mFirstValue;
	TextView mFirstValueUnit;
	TextView mSecondLabel;
	TextView mSecondValue;
	TextView mSecondValueUnit;
	/**
	 * Null until the first load completes; refreshUI draws nothing while it is null.
	 */
	List<HistoryData> mHistoryList;
	/**
	 * Index into mHistoryList; the arrow buttons may move it out of range, and onDataLoadcompleted
	 * clamps it back.
	 */
	int mCurrentHistoryItem = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflateAndSetupView(inflater, container, savedInstanceState,
				R.layout.fragment_running_history_chart);
	}

	private View inflateAndSetupView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState, int layoutResourceId) {
		// attachToRoot is false because the fragment framework attaches the returned view to the
		// container itself.
		View layout = inflater
				.inflate(layoutResourceId, container, false /* attachToRoot */);

		return layout;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The host must be a HistoryMainActivity, or this cast throws ClassCastException.
		dataScope = ((HistoryMainActivity) getActivity()).getViewScope();

		mRunHistoryDataSelectorView = (RunHistoryDataSelectorView) view
				.findViewById(R.id.data_selector);
		mRunHistoryDataSelectorView
				.setViewType(2);
		// Chart type 0 is the distance chart in refreshChart, so the fragment opens on distance.
		mRunHistoryDataSelectorView
				.setChartType(0);
		mRunHistoryDataSelectorView.setDataScope(dataScope);
		mRunHistoryDataSelectorView.setHandler(mHandler);
		// Scope 1 shows a single history record
		if (dataScope == 1) {
			// In scope 1 the fragment must have been given arguments, otherwise getArguments()
			// returns null; a missing key gives index 0.
			mCurrentHistoryItem = getArguments().getInt(
					"key_select_index");
			refreshCurrentIndex(mCurrentHistoryItem);
		}

		mRunHistoryDataSelectorView.refresh();
		mRunHistoryDataSelectorView
				.setOnTabChangedListener(new RunHistoryDataSelectorView.OnTabChangedListener() {

					@Override
					public void onTabChanged(int tabIndex, int subTabIndex) {
						// Tabs 0 and 1 hand the screen to another fragment through setContent,
						// passing the current index under the same key so the new fragment opens
						// on the same record. Tab 0 does nothing outside scope 1.
						if (tabIndex == 1) {
							if (dataScope == 1) {

								RunHistoryTimesAnalysisFragment fragment = new RunHistoryTimesAnalysisFragment();
								Bundle args = new Bundle();
								args.putInt(
										"key_select_index",
										mCurrentHistoryItem);
								fragment.setArguments(args);
								((HistoryMainActivity) getActivity())
										.setContent(fragment);
							} else {
								RunHistoryStatisticRecordsListFragment fragment = new RunHistoryStatisticRecordsListFragment();
								((HistoryMainActivity) getActivity())
										.setContent(fragment);

							}

						} else if (tabIndex == 0) {
							if (dataScope == 1) {
								RunHistoryTrackFragment fragment = new RunHistoryTrackFragment();
								Bundle args = new Bundle();
								args.putInt(
										"key_select_index",
										mCurrentHistoryItem);
								fragment.setArguments(args);
								((HistoryMainActivity) getActivity())
										.setContent(fragment);
							} 

						} else if (tabIndex == 2) {
							
							//Set the data as 0 when the chart changed, as all of the chart utils are static variables in the same thread
							ChartCreateUtils.mChartUtilData.maxData = 0;
							ChartCreateUtils.mChartUtilData.avgData = 0;
							Log.v(TAG, "init mChartUtilData");
							
							// Chart first, then labels, then values, so the values read the shared
							// data after the chart has been rebuilt; if it stays zeroed the
							// summary shows "--".
							refreshChart();
							refreshBottomDescriptionView();
							refreshBottomDescriptionValue();

						}

					}
				});
		mRunHistoryDataSelectorView
				.setOnDirectionClickListener(new RunHistoryDataSelectorView.OnDirectionClickListener() {

					@Override
					public void onNextClick() {
						// In scope 1 the index moves by one and may leave the list's range for
						// now; onDataLoadcompleted clamps it after the new query returns.
						if (dataScope == 1) {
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

		// The summary views are looked up here; refreshBottomDescriptionValue returns early if
		// they are still null.
		mChartFrame = (RelativeLayout) view.findViewById(R.id.chart_frame);

		mFirstLabel = (TextView) view.findViewById(R.id.first_label_name);
		mFirstValue = (TextView) view.findViewById(R.id.first_value);
		mFirstValueUnit = (TextView) view.findViewById(R.id.first_value_unit);
		mSecondLabel = (TextView) view.findViewById(R.id.second_label_name);
		mSecondValue = (TextView) view.findViewById(R.id.second_value);
		mSecondValueUnit = (TextView) view.findViewById(R.id.second_value_unit);

		// First query for this scope; its result reaches onDataLoadcompleted, which fills
		// mHistoryList.
		queryHistoryData();
	}

	public void queryHistoryData() {
		// Starts the background query for the scope with mHandler, then gives the selector the
		// times of the neighbouring records in the same scope.
		QueryRunningRecordsUtils.queryHistoryDataInBackgroundChart(mHandler,
				getContext(), dataScope);

		long lastRecordsTime = QueryRunningRecordsUtils.getLastRecordsTime(
				getContext(), dataScope);
		long nextRecordsTime = QueryRunningRecordsUtils.getNextRecordsTime(
				getContext(), dataScope);

		mRunHistoryDataSelectorView.setSetLastAndNextTime(lastRecordsTime,
				nextRecordsTime);
	}

	public void refreshChart() {
		// Clearing first keeps repeated refreshes from stacking charts. Types map as 0 distance, 1
		// speed, 2 step frequency, 3 stride, 4 average speed, 5 calories, 6 climb; a builder that
		// returns null leaves the frame empty.
		mChartFrame.removeAllViews();
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		View v = null;
		switch (mRunHistoryDataSelectorView.getChartType()) {
		case 0:
			v = ChartCreateUtils.createDistanceChart(getContext(),
					mHistoryList, dataScope, mCurrentHistoryItem);
			if (v != null) {
				mChartFrame.addView(v, param);
			}
			break;
		case 1:
			v = ChartCreateUtils.createSpeedChart(getContext(), mHistoryList,
					dataScope, mCurrentHistoryItem);
			if (v != null) {
				mChartFrame.addView(v, param);
			}
			break;
		case 2:
			v = ChartCreateUtils.createStepFreqChart(getContext(),
					mHistoryList, dataScope, mCurrentHistoryItem);
			if (v != null) {
				mChartFrame.addView(v, param);
			}
			break;
		case 3:
			v = ChartCreateUtils.createStepStrideChart(getContext(),
					mHistoryList, dataScope, mCurrentHistoryItem);
			if (v != null) {
				mChartFrame.addView(v, param);
			}
			break;
		case 4:
			v = ChartCreateUtils.createAVGSpeedChart(getContext(),
					mHistoryList, dataScope, mCurrentHistoryItem);
			if (v != null) {
				mChartFrame.addView(v, param);
			}
			break;
		case 5:
			v = ChartCreateUtils.createCalorieChart(getContext(), mHistoryList,
					dataScope, mCurrentHistoryItem);
			if (v != null) {
				mChartFrame.addView(v, param);
			}
			break;
		case 6:
			v = ChartCreateUtils.createClimbChart(getContext(), mHistoryList,
					dataScope, mCurrentHistoryItem);
			if (v != null) {
				mChartFrame.addView(v, param);
			}
			break;
		default:
			break;
		}
	}

	public void refreshBottomDescriptionView() {
		// Both label arrays are indexed by chart type, so each needs at least seven entries in
		// that order.
		String[] maxLabel = getResources().getStringArray(
				R.array.chart_max_label_array);
		mFirstLabel.setText(maxLabel[mRunHistoryDataSelectorView.getChartType()]);
		String[] avgLabel = getResources().getStringArray(
				R.array.chart_avg_label_array);
		mSecondLabel.setText(avgLabel[mRunHistoryDataSelectorView
				.getChartType()]);
		// For climb outside scope 1 the last entry of each array is used; with eight entries that
		// is index 7.
		if (mRunHistoryDataSelectorView.getChartType() == 6
				&& dataScope != 1) {
			mFirstLabel.setText(maxLabel[maxLabel.length - 1]);
			mSecondLabel.setText(avgLabel[avgLabel.length - 1]);
		}
		// A unit id of 0 means no unit; speed (type 1) keeps 0 because its values carry their own
		// minute and second marks.
		int unitId = 0;
		switch (mRunHistoryDataSelectorView.getChartType()) {
		case 0:
			unitId = R.string.run_history_track_record_distance_unit;
			break;
		case 1:
			break;
		case 2:
			unitId = R.string.run_history_track_record_step_freq_unit;
			break;
		case 3:
			unitId = R.string.run_history_track_record_step_stride_unit;
			break;
		case 4:
			unitId = R.string.run_history_track_record_speed_per_hour_unit;
			break;
		case 5:
			unitId = R.string.run_history_track_record_cal_unit;
			break;
		case 6:
			unitId = R.string.run_history_track_record_climb_unit;
			break;
		default:
			break;
		}
		if (unitId == 0) {
			mFirstValueUnit.setText("");
			mSecondValueUnit.setText("");
		} else {
			mFirstValueUnit.setText(unitId);
			mSecondValueUnit.setText(unitId);
		}
	}

	public void refreshUI() {
		// An empty but non-null list still redraws, leaving the builders to handle zero records.
		if (mHistoryList != null) {
			refreshChart();
			refreshBottomDescriptionView();
			refreshBottomDescriptionValue();
		}
	}

	private void refreshBottomDescriptionValue() {
		// Guards against calls made before onViewCreated has bound the value views.
		if (mFirstValue == null || mSecondValue == null) {
			return;
		}
		switch (mRunHistoryDataSelectorView.getChartType()) {
		case 0:
			mFirstValue.setText(Utils.floatFormat().format(
					ChartCreateUtils.mChartUtilData.maxData));
			mSecondValue.setText(Utils.floatFormat().format(
					ChartCreateUtils.mChartUtilData.avgData));
			break;
		case 1:
			// Speed shows maxData and minData, not the average, as whole seconds in
			// minutes'seconds'' form: 330.7 truncates to 330 and shows 5'30''.
			int min = (int) ChartCreateUtils.mChartUtilData.maxData;
			int sec = (int) ChartCreateUtils.mChartUtilData.minData;
			String speedmin = "";
			String speedsec = "";
			speedmin = (min / 60) + "'" + (min % 60) + "''";
			speedsec = (sec / 60) + "'" + (sec % 60) + "''";
			mFirstValue.setText(speedmin);
			mSecondValue.setText(speedsec);
			break;
		case 2:
			mFirstValue.setText(Utils.floatFormat().format(
					ChartCreateUtils.mChartUtilData.maxData));
			mSecondValue.setText(Utils.floatFormat().format(
					ChartCreateUtils.mChartUtilData.avgData));
			break;
		case 3:
			// Stride is shown as a whole number, the other types as decimals.
			mFirstValue.setText(Utils.intFormat().format(
					ChartCreateUtils.mChartUtilData.maxData));
			mSecondValue.setText(Utils.intFormat().format(
					ChartCreateUtils.mChartUtilData.avgData));
			break;
		case 4:
			mFirstValue.setText(Utils.floatFormat().format(
					ChartCreateUtils.mChartUtilData.maxData));
			mSecondValue.setText(Utils.floatFormat().format(
					ChartCreateUtils.mChartUtilData.avgData));
			break;
		case 5:
			// Calories and climb use two decimals with Locale.ENGLISH, so the separator is always
			// a dot whatever the device locale.
			mFirstValue.setText(String.format(Locale.ENGLISH, "%.2f",
					ChartCreateUtils.mChartUtilData.maxData));
			mSecondValue.setText(String.format(Locale.ENGLISH, "%.2f",
					ChartCreateUtils.mChartUtilData.avgData));
			break;
		case 6:
			mFirstValue.setText(String.format(Locale.ENGLISH, "%.2f",
					ChartCreateUtils.mChartUtilData.maxData));
			mSecondValue.setText(String.format(Locale.ENGLISH, "%.2f",
					ChartCreateUtils.mChartUtilData.avgData));
			break;
		default:
			break;
		}
		
		//Set the text as "--" when the data is invalid
		if (ChartCreateUtils.mChartUtilData.maxData == 0 || ChartCreateUtils.mChartUtilData.maxData == Float.MAX_VALUE
				|| ChartCreateUtils.mChartUtilData.maxData == Float.NEGATIVE_INFINITY || ChartCreateUtils.mChartUtilData.maxData == Float.POSITIVE_INFINITY)
		{
			mFirstValue.setText("--");
		}
		
		// The second field shows minData for speed and avgData for the other types, so its "--"
		// check tests the same value: avgData of 0 on the distance chart shows "--".
		if( 1 == mRunHistoryDataSelectorView.getChartType() && ((ChartCreateUtils.mChartUtilData.minData == 0 
				|| ChartCreateUtils.mChartUtilData.minData == Float.MAX_VALUE || ChartCreateUtils.mChartUtilData.minData == Float.NEGATIVE_INFINITY 
				|| ChartCreateUtils.mChartUtilData.minData == Float.POSITIVE_INFINITY)))
		{
			mSecondValue.setText("--");
		}
		else if( 1 != mRunHistoryDataSelectorView.getChartType() && (ChartCreateUtils.mChartUtilData.avgData == 0  
				|| ChartCreateUtils.mChartUtilData.avgData == Float.MAX_VALUE || ChartCreateUtils.mChartUtilData.avgData == Float.NEGATIVE_INFINITY 
				|| ChartCreateUtils.mChartUtilData.avgData == Float.POSITIVE_INFINITY) )
		{
			mSecondValue.setText("--");
		}
	}

	@Override
	public void onDataLoadcompleted(List<HistoryData> list) {
		// The clamp below runs only for a non-empty list; for example, with 5 records an index of
		// 7 becomes 4 and -1 becomes 0. A null or empty list leaves the index unchanged.
		super.onDataLoadcompleted(list);
		mHistoryList = list;
		if (mHistoryList != null && mHistoryList.size() > 0) {
			if (mCurrentHistoryItem < 0) {
				mCurrentHistoryItem = 0;
			} else if (mCurrentHistoryItem > mHistoryList.size() - 1) {
				mCurrentHistoryItem = mHistoryList.size() - 1;
			}
			// The selected record's start and end times let the selector show which record or
			// period is on screen.
			HistoryData item = mHistoryList.get(mCurrentHistoryItem);
			mRunHistoryDataSelectorView.setSelectedDataTime(
					item.getStartTimeMillis(), item.getEndTimeMillis());
		}
		// The selector refreshes before refreshUI redraws the chart and summary from the new list.
		mRunHistoryDataSelectorView.refresh();
		refreshUI();
	}
}
