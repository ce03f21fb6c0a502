/*
 * Shows a month calendar of run history, a weekday header, a month label and a panel listing the
 * runs of one day, then opens a track fragment for a tapped run. The selected time lives in the
 * static CalendarController, which the arrow buttons, the month label, the month views and the run
 * list all read and change. Month views come from mMonthViewFactory and report back through
 * mHandler: CMD_VIEW_INFO carries a day's HistoryData list for the panel, and CMD_UPDATE_TIME
 * refreshes the month label. onResume and onPause start and clean up both views of the switcher,
 * and onVisible reloads the shown month when the switcher appears.
 */
package com.melrolia.smartsports.runhistory;

import android.content.Context;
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.solrovel.antarun.R;
import com.melrolia.smartsports.utils.Utils;
import com.melrolia.smartsports.view.AntaLoadDailog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class HistoryTimesFragment extends Fragment implements
		AntaViewSwitcher.VisibleChangeListener, AntaMonthView.EventLoaderListener {

	private static String TAG = "HistoryTimesFragment";
	AntaViewSwitcher mMonthSwitcher;
	TextView mSelectedTime;
	TextView mWeekday1;
	TextView mWeekday2;
	TextView mWeekday3;
	TextView mWeekday4;
	TextView mWeekday5;
	TextView mWeekday6;
	TextView mWeekday7;
	ImageView mLastMonthButton;
	ImageView mNextMonthButton;

	String[] mWeekdayCNText;
	String[] mMonthCNText;

	private static final int MONTH_VIEW_ID = 1;
	
	/**
	 * Start time in milliseconds of the run last tapped in the day list, read by other screens
	 * through getSearchDay.
	 */
	private long mSearchDay;

	View mDayInfoLayout;

	ListView mListView;
	
	TextView mTimesCountTextView;
	TextView mDateTitleTextView;
	TextView mWeekdayTitleTextView;

	ImageView mDayInfoCloseButton;
	
	HistoryRecordAdapter mHistoryRecordAdapter;
	
	/**
	 * Replaced by a new empty list on every run tap, so getIDS returns an empty list unless a
	 * caller fills it.
	 */
	private ArrayList<String> mIds = new ArrayList<String>();
	
	/**
	 * List position of the last tapped run; the same number goes to the track fragment as
	 * key_select_index.
	 */
	private int mCurrentItem;
	
	public int getCurrentItem() {
		return mCurrentItem;
	}
	
	public long getSearchDay(){
		
		return mSearchDay;
	}
	
	public ArrayList<String> getIDS()
	{
		return mIds;
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View fgmView = inflater.inflate(R.layout.fragment_history_month,
				container, false);
		return fgmView;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mMonthSwitcher = (AntaViewSwitcher) view
				.findViewById(R.id.monthSwitcher);
		mSelectedTime = (TextView) view.findViewById(R.id.selected_time);
		mMonthSwitcher.setFactory(mMonthViewFactory);
		mMonthSwitcher.getCurrentView().requestFocus();
		mMonthSwitcher.setOnVisibilityChangeListener(this);

		mWeekday1 = (TextView) view.findViewById(R.id.day_in_week_1);
		mWeekday2 = (TextView) view.findViewById(R.id.day_in_week_2);
		mWeekday3 = (TextView) view.findViewById(R.id.day_in_week_3);
		mWeekday4 = (TextView) view.findViewById(R.id.day_in_week_4);
		mWeekday5 = (TextView) view.findViewById(R.id.day_in_week_5);
		mWeekday6 = (TextView) view.findViewById(R.id.day_in_week_6);
		mWeekday7 = (TextView) view.findViewById(R.id.day_in_week_7);

		mLastMonthButton = (ImageView) view.findViewById(R.id.left_arrow);
		mNextMonthButton = (ImageView) view.findViewById(R.id.right_arrow);

		mWeekdayCNText = getResources().getStringArray(R.array.weekday_cn_text);
		mMonthCNText = getResources().getStringArray(R.array.simple_month_name);

		TextView[] tvs = new TextView[] { mWeekday1, mWeekday2, mWeekday3,
				mWeekday4, mWeekday5, mWeekday6, mWeekday7 };
		// With a Monday start the offset is 1, and the seven columns take array entries 2, 3, 4,
		// 5, 6, 0, 1. With the Saturday result the offset is 6, and they take entries 0 to 6 in
		// order, e.g. (1 + 6 + 7) % 7 = 0.
		int offset = getStartDayOfWeek() - 1;
		int index;
		for (int i = 1; i <= 7; i++) {
			index = (i + offset + 7) % 7;
			tvs[i - 1].setText(mWeekdayCNText[index]);

		}

		// Needs mMonthCNText, so it must run after the string arrays are loaded.
		updateSelectedTime();

		mLastMonthButton.setOnClickListener(mLastClickListner);
		mNextMonthButton.setOnClickListener(mNextClickListner);
		mSelectedTime.setOnClickListener(mBackToTodayClickListner);

		mDayInfoLayout = view.findViewById(R.id.times_in_single_day_layout);

		mDateTitleTextView = (TextView) view.findViewById(R.id.date_title);
		mWeekdayTitleTextView = (TextView) view.findViewById(R.id.weekday_title);
		mTimesCountTextView = (TextView) view.findViewById(R.id.times_count_text);
		mDayInfoCloseButton = (ImageView) view.findViewById(R.id.btn_window_close);
		mDayInfoCloseButton.setOnClickListener(mDayInfoCloseClickListner);
		mListView = (ListView) view.findViewById(R.id.history_record_list);
	}
	
	/**
	 * Returns Calendar.MONDAY only when the default locale's week starts on Monday; every other
	 * first day, Saturday and Sunday included, yields Calendar.SATURDAY.
	 */
	private int getStartDayOfWeek() {
		int startDay = Calendar.getInstance().getFirstDayOfWeek();
		if (startDay == Calendar.SATURDAY) {
		} else if (startDay == Calendar.MONDAY) {
			return Calendar.MONDAY;
		}
		return Calendar.SATURDAY;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	 @Override
	 public void onResume() {
	 super.onResume();
	 // Null until onViewCreated has run, so the guard skips all work for a fragment without a
	 // view.
	 if (null != mMonthSwitcher) {
	 AntaMonthView month = (AntaMonthView) mMonthSwitcher
	 .getCurrentView();
	 month.setEventLoaderListener(this);
	 month.handleOnResume();
	 month.restartCurrentTimeUpdates();
	 month.clearCachedEvents();
	 // Events are fetched now only when the calendar is showing; otherwise onVisible loads them
	 // once the switcher becomes visible.
	 if (mMonthSwitcher.getVisibility() == View.VISIBLE) {
	 month.reloadEvents(false);
	 }
	 month.setDrawEvent(true);
	
	 // The off-screen view is prepared the same way but keeps event drawing off.
	 AntaMonthView monthNext = (AntaMonthView)
	 mMonthSwitcher.getNextView();
	 monthNext.setEventLoaderListener(this);
	 monthNext.clearCachedEvents();
	 monthNext.handleOnResume();
	 monthNext.setDrawEvent(false);
	 monthNext.restartCurrentTimeUpdates();
	 }
	 }
	
	 @Override
	 public void onPause() {
	 super.onPause();
	 if (null != mMonthSwitcher) {
	 AntaMonthView month = (AntaMonthView) mMonthSwitcher
	 .getCurrentView();
	 month.cleanup();
	 AntaMonthView monthNext = (AntaMonthView)
	 mMonthSwitcher.getNextView();
	 monthNext.cleanup();
	 }
	 }

	/**
	 * Every month view shares mHandler, so taps on any of them reach this fragment, and each
	 * starts selected at the controller's current time.
	 */
	private ViewSwitcher.ViewFactory mMonthViewFactory = new ViewSwitcher.ViewFactory() {
		@Override
		public View makeView() {
			AntaMonthView monthView = new AntaMonthView(getActivity(),
					mMonthSwitcher, mHandler);
			monthView.setId(MONTH_VIEW_ID);
			monthView.setLayoutParams(new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
			monthView.setSelected(CalendarController.getTimeValue(), false,
					false);
			return monthView;
		}
	};

	View.OnClickListener mLastClickListner = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Time t = CalendarController.getTimeValue();
			// January minus one becomes December of the year before, and a day missing in that
			// month is clamped to its last day. t is the controller's own Time, so it follows.
			CalendarController.changeTimeToLastMonth();
			if (null != mMonthSwitcher) {
				AntaMonthView monthView = (AntaMonthView) mMonthSwitcher
						.getCurrentView();
				monthView = (AntaMonthView) mMonthSwitcher.getCurrentView();
				// The current view is reused rather than switched, so the order is fixed: select
				// the new month, drop the old state, fetch that month's events, then redraw the
				// title.
				monthView.setSelected(t, true, false);
				monthView.requestFocus();
				monthView.cleanup();
				monthView.reloadEvents();
				monthView.updateTitle();
				monthView.restartCurrentTimeUpdates();
			}
		}
	};

	View.OnClickListener mNextClickListner = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Same sequence as the previous-month listener, moving one month forward instead.
			Time t = CalendarController.getTimeValue();
			CalendarController.changeTimeToNextMonth();
			if (null != mMonthSwitcher) {
				AntaMonthView monthView = (AntaMonthView) mMonthSwitcher
						.getCurrentView();
				monthView = (AntaMonthView) mMonthSwitcher.getCurrentView();
				monthView.setSelected(t, true, false);
				monthView.requestFocus();
				monthView.cleanup();
				monthView.reloadEvents();
				monthView.updateTitle();
				monthView.restartCurrentTimeUpdates();
			}
		}
	};

	View.OnClickListener mBackToTodayClickListner = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Tapping the month label jumps the shared time to now and redraws the current view on
			// that month.
			CalendarController.setTime(System.currentTimeMillis());
			if (null != mMonthSwitcher) {
				AntaMonthView monthView = (AntaMonthView) mMonthSwitcher
						.getCurrentView();
				monthView = (AntaMonthView) mMonthSwitcher.getCurrentView();
				monthView.setSelected(CalendarController.getTimeValue(), true,
						false);
				monthView.requestFocus();
				monthView.cleanup();
				monthView.reloadEvents();
				monthView.updateTitle();
				monthView.restartCurrentTimeUpdates();
			}
		}
	};

	View.OnClickListener mDayInfoCloseClickListner = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only hides the panel; the adapter and list keep their data until the next
			// CMD_VIEW_INFO replaces it.
			mDayInfoLayout.setVisibility(View.GONE);
		}
	};

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages can arrive after the activity finishes or the fragment detaches; touching
			// views or calling getString then would fail, so they are dropped.
			if (getActivity() == null || getActivity().isFinishing()
					|| isDetached()) {
				return;
			}
			switch (msg.what) {
			// show the records of the selected day
			case CalendarController.CMD_VIEW_INFO:
				Log.e(TAG, "CMD_VIEW_INFO");
				// The panel is shown before the null check, so a null list leaves it visible with
				// whatever it held before.
				mDayInfoLayout.setVisibility(View.VISIBLE);
				final List<HistoryData> list = (List<HistoryData>) msg.obj;
				if(list != null){
					mHistoryRecordAdapter = new HistoryRecordAdapter(list, getActivity());
					mListView.setAdapter(mHistoryRecordAdapter);
					mListView.setDividerHeight(0);		
					mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							// Every tap stores the run's start time and position, moves the
							// controller to that time in local form, and hands control to the
							// activity's content swap.
							mIds = new ArrayList<String>();
							mSearchDay = list.get(position).getStartTimeMillis();
							mCurrentItem = position;
							if(list == null || list.size() == 0){
								return;
							}
							
							CalendarController.setTime(DateFormatUtils.convertUTC2LocaleTime(mSearchDay));
							RunHistoryTrackFragment historyTrackFragment = new RunHistoryTrackFragment();
							Bundle bundle = new Bundle();
							bundle.putInt("key_select_index", position);
							historyTrackFragment.setArguments(bundle);
							((HistoryMainActivity) getActivity()).setContent(historyTrackFragment);
							
						}});
					mTimesCountTextView.setText(String.valueOf(list.size()));
					Calendar calendar = Calendar.getInstance();
					// The title uses the controller's current time, the day the month view
					// selected, not a run's own time.
					calendar.setTimeInMillis(CalendarController.getTime());
					String dateFormat = getString(R.string.history_date_format);
					mDateTitleTextView.setText(DateFormat.format(dateFormat, calendar.getTime()));
					// The weekday name is always written in Simplified Chinese, whatever the
					// device locale.
					SimpleDateFormat sdf = new SimpleDateFormat("EEEE", Locale.SIMPLIFIED_CHINESE);
					mWeekdayTitleTextView.setText("(" + sdf.format(calendar.getTime()) + ")");                           
				}
				
				break;
			// refresh the selected month text
			case CalendarController.CMD_UPDATE_TIME:
				// Keeps the month label in step when a month view changes the shared time itself.
				updateSelectedTime();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Created on first use and then reused for later messages.
	 */
	private AntaLoadDailog mLoadingDialog = null;

	private void showLoadingDailog(String msg) {
		if (mLoadingDialog == null) {
			mLoadingDialog = new AntaLoadDailog(getActivity());
		}
		mLoadingDialog.show(msg);
	}

	private void updateSelectedTime() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(CalendarController.getTime());
		// Calendar.MONTH counts from 0, so January reads entry 0 and December entry 11; the array
		// needs twelve entries.
		String selectTimeText = mMonthCNText[calendar.get(Calendar.MONTH)];
		mSelectedTime.setText(selectTimeText);
	}

	@Override
	public void onVisible(View view) {
		switch (view.getId()) {
		// Falls through to default, which only breaks, so no other view id triggers a reload.
		case R.id.monthSwitcher:
			AntaMonthView currentMonth = (AntaMonthView) mMonthSwitcher
					.getCurrentView();
			currentMonth.reloadEvents(false);
			currentMonth.setDrawEvent(true);
		default:
			break;
		}
	}

	@Override
	public void loadComplete(boolean bSucess, @Nullable Object object) {
		
	}

    /**
     * Lists one day's runs: a 1-based index, the start and end clock times, and the distance.
     */
    public class HistoryRecordAdapter extends BaseAdapter {  
        
        LayoutInflater mInflator;  
        List<HistoryData> mDataList;
        Context mContext;
          
        public HistoryRecordAdapter(List<HistoryData> dataList, Context context){  
            this.mInflator = LayoutInflater.from(context);   
            this.mDataList = dataList;
            this.mContext = context;
        }         
        @Override  
        public int getCount() {  
            // A null list shows as empty rather than failing.
            return mDataList == null ? 0 : mDataList.size();  
        }  
      
        @Override  
        public Object getItem(int position) {  
            return mDataList == null ? null : mDataList.get(position);  
        }  
      
        @Override  
        public long getItemId(int position) {  
            // Every row reports id 0, so the id argument in the click listener carries nothing;
            // the position is what identifies a run.
            return 0;  
        }  
        @Override
        public View getView(int position, View convertView, ViewGroup parent){  
            ViewHolder viewHolder = null;  
            if(convertView == null)  
            {  
                // A new row is inflated only when no recycled view is offered; the holder kept in
                // the tag saves repeating the three view lookups.
                convertView = mInflator.inflate(R.layout.history_single_times_item, null);  
                viewHolder = new ViewHolder();  
                viewHolder.indexView = (TextView) convertView  
                        .findViewById(R.id.history_index_text);
                viewHolder.timeView = (TextView) convertView  
                        .findViewById(R.id.history_time_text); 
                viewHolder.distanceView = (TextView) convertView  
                        .findViewById(R.id.history_distance_text); 
                convertView.setTag(viewHolder);  
                  
            }else{  
                viewHolder = (ViewHolder) convertView.getTag();  
            }             
            HistoryData historyData = mDataList.get(position);
            Date eventStartDate = new Date(historyData.getStartTimeMillis());
            Date eventEndDate = new Date(historyData.getEndTimeMillis());
            // Uses the device's default time zone, so a run from 09:00:05 to 09:31:40 local time
            // shows as "09:00:05 ~ 09:31:40".
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
            // Rows are numbered from 1, so position 0 shows "1".
            viewHolder.indexView.setText(String.valueOf(position + 1));
            String timeStr = sdf.format(eventStartDate) + " ~ " + sdf.format(eventEndDate);
            viewHolder.timeView.setText(timeStr);
            viewHolder.distanceView.setText(Utils.floatFormat().format(historyData.distance));
             
            return convertView;  
        }         
        class ViewHolder  
        {  
        	TextView indexView;
            TextView timeView;
            TextView distanceView;;
        }  
    }  
}
