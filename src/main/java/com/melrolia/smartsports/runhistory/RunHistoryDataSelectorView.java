/*
 * A compound Android view for browsing run history: three main tabs, seven chart sub-tabs, and a
 * date bar with previous and next buttons. The constructors inflate the layout into this view.
 * onFinishInflate then binds the child views and click listeners, and refresh depends on those
 * references being set. Callers store a data scope and tab through setup, and the view redraws
 * itself on attach and when it becomes visible. Tab clicks update the selected indices and report
 * through OnTabChangedListener. Previous and next clicks move the time shared in
 * CalendarController and report through OnDirectionClickListener.
 */
package com.melrolia.smartsports.runhistory;

import android.content.Context;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrovel.antarun.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RunHistoryDataSelectorView extends RelativeLayout {

	/**
	 * Main-tab indices: they match the order of mTabViewIds, and setViewType stores them directly
	 * as mSelectedTabIndex.
	 */
	public static final int TYPE_TRACK = 0;
	public static final int TYPE_STATISTIC = 1;
	public static final int TYPE_CHART = 2;

	/**
	 * Chart sub-tab indices: they match the order of mSubTabViewIds and mSubTabViews, and are
	 * stored by setChartType and returned by getChartType.
	 */
	public static final int TYPE_CHART_DISTANCE = 0;
	public static final int TYPE_CHART_SPEED = 1;
	public static final int TYPE_CHART_STEP_FREQ = 2;
	public static final int TYPE_CHART_STEP_STRIDE = 3;
	public static final int TYPE_CHART_AVG_SPEED = 4;
	public static final int TYPE_CHART_CALORIE = 5;
	public static final int TYPE_CHART_CLIMB = 6;

	/**
	 * These are skeletons for DateFormat.getBestDateTimePattern, which reorders fields and
	 * separators for the locale, so the text shown need not keep these slashes.
	 */
	private static final String PATTERN_TIMES="yyyy/MM/dd (E)";
	private static final String PATTERN_DAY="yyyy/MM/dd (E)";
	private static final String PATTERN_MONTH="yyyy/MM";
	private static final String PATTERN_YEAR="yyyy";

	/**
	 * Loop bounds for the view id arrays; each must not exceed its array's length, or
	 * onFinishInflate reads past the end.
	 */
	private static final int TAB_NUM = 3;
	private static final int SUB_TAB_NUM = 7;

	Handler mHandler;

	private View mLastButton;
    private View mNextButton;
    private TextView mLastText;
    private TextView mNextText;
    private TextView mSelectedTimeTextView;
    private TextView mRecordStartEndTime;

    long mLastTime;
    long mNextTime;

	OnTabChangedListener mOnTabChangedListener;
    OnDirectionClickListener mOnDirectionClickListener;

	private View mTabViews[];
	private int mTabViewIds[] = { R.id.tab_track, R.id.tab_statistic,
			R.id.tab_chart };

	private View mSubTabViews[];
	private int mSubTabViewIds[] = { R.id.view_sub_tab_distance,
			R.id.view_sub_tab_speed, R.id.view_sub_tab_step_freq,
			R.id.view_sub_tab_step_stride, R.id.view_sub_tab_avg_speed,
			R.id.view_sub_tab_calorie, R.id.view_sub_tab_climb };

	private int mSelectedTabIndex = 0;
	private int mSelectedSubTabIndex = 0;

	// 1: single record, 2: day, 3: month, 4: year
	private int mDataScope = -1;
	public RunHistoryDataSelectorView(Context context) {
		super(context);
		initView(context);
	}

	public RunHistoryDataSelectorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public RunHistoryDataSelectorView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	public RunHistoryDataSelectorView(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initView(context);
	}

	/**
	 * Neither setter redraws anything; the new scope and tab only appear on the next refresh,
	 * attach or visibility change.
	 */
	public void setup(int viewType, int scope) {
		setDataScope(scope);
		setViewType(viewType);
	}
	
	public void setDataScope(int scope) {
		mDataScope = scope;
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	public void refresh() {
		refreshTabView();
		refreshDateToolbar();
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		if (visibility == View.VISIBLE) {
			refresh();
		}
	}

	/**
	 * Passing this as root with attachToRoot true adds the layout's children directly under this
	 * RelativeLayout, so onFinishInflate can find them with findViewById.
	 */
	public void initView(Context context) {
		final LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.runhistory_tab_date_selector_layout, this,
				true);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// Every id in both arrays must exist in the inflated layout; a missing one returns null
		// and setOnClickListener throws.
		mTabViews = new View[TAB_NUM];
		for (int i = 0; i < TAB_NUM; i++) {
			mTabViews[i] = findViewById(mTabViewIds[i]);
			mTabViews[i].setOnClickListener(mOnTabClickListener);
		}
		mSubTabViews = new View[SUB_TAB_NUM];
		for (int i = 0; i < SUB_TAB_NUM; i++) {
			mSubTabViews[i] = findViewById(mSubTabViewIds[i]);
			mSubTabViews[i].setOnClickListener(mOnSubTabClickListener);
		}

		mLastText = (TextView) findViewById(R.id.last_button_text);
		mNextText = (TextView) findViewById(R.id.next_button_text);
		mLastButton = findViewById(R.id.runing_history_graphics_last_button_ll);
		mNextButton = findViewById(R.id.runing_history_graphics_next_button_ll);
		mSelectedTimeTextView = (TextView) findViewById(R.id.selected_time);
		mRecordStartEndTime = (TextView) findViewById(R.id.records_start_end_time);
		mLastButton.setOnClickListener(mLastClickListenr);
		mNextButton.setOnClickListener(mNextClickListenr);
	}

	/**
	 * Only scope 1 (single record) shows the track tab. Sub-tabs appear only while the chart tab
	 * (index 2) is selected. The distance sub-tab appears only for scopes 2 to 4.
	 */
	public void refreshTabView() {
		int i = 0;
		for (i = 0; i < TAB_NUM; i++) {
			if (i == mSelectedTabIndex) {
				selectTab(mTabViews[i], true);
			} else {
				selectTab(mTabViews[i], false);
			}
		}
		if (mDataScope == 1) {
			mTabViews[0].setVisibility(View.VISIBLE);
		} else {
			mTabViews[0].setVisibility(View.GONE);
		}
		for (i = 0; i < SUB_TAB_NUM; i++) {
			if (mSelectedTabIndex != 2) {// 不在这个tab下
				mSubTabViews[i].setVisibility(View.GONE);
			} else {
				if (i == 0) {
					if(mDataScope == 2 ||
							mDataScope == 3 ||
							mDataScope == 4){
						mSubTabViews[i].setVisibility(View.VISIBLE);
					}else{
						// Distance has no chart for a single record, so a selection of 0 moves to
						// speed. Because this runs at i == 0, before the check for i == 1, speed
						// is highlighted in the same pass. Example: scope 1, chart tab, sub index
						// 0 gives index 1.
						mSubTabViews[i].setVisibility(View.GONE);
						if (mSelectedSubTabIndex == 0) {
							mSelectedSubTabIndex = 1;
						}
					}
				} else {
					mSubTabViews[i].setVisibility(View.VISIBLE);
				}
			}

			// Selection state is set even on hidden sub-tabs, so the highlight is already right
			// when they are shown again.
			if (i == mSelectedSubTabIndex) {
				selectSubTab(mSubTabViews[i], true);
			} else {
				selectSubTab(mSubTabViews[i], false);
			}
		}
	}

	public void selectTab(View view, boolean selected) {
		view.setSelected(selected);
	}

	public void selectSubTab(View view, boolean selected) {
		view.setSelected(selected);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		refresh();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	/**
	 * The listener runs after refreshTabView, so it gets the index after the
	 * distance-to-speed move.
	 */
	public void notifyTabChagned() {
		refreshTabView();
		// The listener is optional; with none set, only the tab views are redrawn.
		if(mOnTabChangedListener!=null){
			mOnTabChangedListener.onTabChanged(mSelectedTabIndex,mSelectedSubTabIndex);
		}
	}


	public interface OnTabChangedListener {
		public void onTabChanged(int mainIndex, int subIndex);
	}
	
	public interface OnDirectionClickListener {
		public void onLastClick();
		public void onNextClick();
	}
	public OnTabChangedListener getOnTabChangedListener() {
		return mOnTabChangedListener;
	}

	public void setOnTabChangedListener(OnTabChangedListener mOnTabChangedListener) {
		this.mOnTabChangedListener = mOnTabChangedListener;
	}

	public OnDirectionClickListener getOnDirectionClickListener() {
		return mOnDirectionClickListener;
	}

	public void setOnDirectionClickListener(
			OnDirectionClickListener mOnDirectionClickListener) {
		this.mOnDirectionClickListener = mOnDirectionClickListener;
	}

	/**
	 * Maps the clicked view's id back to its index. If no id matches, the index stays as it was,
	 * but the listener is still notified.
	 */
	OnClickListener mOnTabClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			for(int i=0;i<TAB_NUM;i++){
				if(mTabViewIds[i]==v.getId()){
					mSelectedTabIndex=i;
				}
			}
			notifyTabChagned();
		}

	};

	OnClickListener mOnSubTabClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			for(int i=0;i<SUB_TAB_NUM;i++){
				if(mSubTabViewIds[i]==v.getId()){
					mSelectedSubTabIndex=i;
				}
			}
			notifyTabChagned();
		}

	};
	
	/**
	 * No range check is made. A value outside 0 to 2 leaves every main tab unselected, and any
	 * value other than 2 hides all sub-tabs.
	 */
	public void setViewType(int type){
		mSelectedTabIndex=type;
	}
	
	public void setChartType(int chartType){
		mSelectedSubTabIndex=chartType;
	}
	
	public void setSetLastAndNextTime(long lastTime,long nextTime){
		mLastTime=lastTime;
		mNextTime=nextTime;
	}
	
	/**
	 * Reads the selected date from CalendarController, then picks the button labels and date
	 * pattern from mDataScope. For any other scope, such as the initial -1, labels and the
	 * start-end line stay as they were and the day pattern is used.
	 */
	public void refreshDateToolbar() {
		Date selectedDate = CalendarController.getDateTime();
		String pattern = PATTERN_DAY;
		switch (mDataScope) {
        case 1:
            mLastText.setText(getContext().getText(R.string.history_last_times_text));
            mNextText.setText(getContext().getText(R.string.history_next_times_text));
    		pattern = PATTERN_TIMES;
    		mRecordStartEndTime.setVisibility(View.VISIBLE);
    		// Holds the text built by setSelectedDataTime, or an empty string if it was never
    		// called.
    		mRecordStartEndTime.setText(mSelectedDataTime);
            break;
        case 2:
            mLastText.setText(getContext().getText(R.string.history_last_day_text));
            mNextText.setText(getContext().getText(R.string.history_next_day_text));
            pattern = PATTERN_DAY;
    		mRecordStartEndTime.setVisibility(View.GONE);
            break;
        case 3:
            mLastText.setText(getContext().getText(R.string.history_last_month_text));
            mNextText.setText(getContext().getText(R.string.history_next_month_text));
            pattern = PATTERN_MONTH;
    		mRecordStartEndTime.setVisibility(View.GONE);
            break;
        case 4:
            mLastText.setText(getContext().getText(R.string.history_last_year_text));
            mNextText.setText(getContext().getText(R.string.history_next_year_text));
            pattern = PATTERN_YEAR;
    		mRecordStartEndTime.setVisibility(View.GONE);
            break;
        }

    	String timeFormat = DateFormat.getBestDateTimePattern(Locale.getDefault(), pattern);
    	mSelectedTimeTextView.setText(DateFormat.format(timeFormat, selectedDate));

    	// Both buttons are enabled first, then each is disabled when CalendarController reports 0
    	// for that direction, which is treated as no further record.
    	setLastButtonEnable(true);
    	setNextButtonEnable(true);
    	if (CalendarController.getLastRecordsTime() == 0) {
    		setLastButtonEnable(false);
    	}
    	if (CalendarController.getNextRecordsTime() == 0) {
    		setNextButtonEnable(false);
    	}
	}
	
	/**
	 * Both buttons are disabled before the shared time moves, so repeated taps are ignored until
	 * refreshDateToolbar enables them again. CalendarController is updated before the listener
	 * runs, so onLastClick already sees the new time.
	 */
	OnClickListener mLastClickListenr = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (CalendarController.getLastRecordsTime() != 0) {
            	setLastButtonEnable(false);
            	setNextButtonEnable(false);
                CalendarController.setTime(CalendarController.getLastRecordsTime());
                if (mOnDirectionClickListener != null) {
                	mOnDirectionClickListener.onLastClick();
                }
            }
        }
    };

    /**
     * Same sequence as the previous-button handler, using the next record time and onNextClick.
     */
    OnClickListener mNextClickListenr = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (CalendarController.getNextRecordsTime() != 0) {
            	setLastButtonEnable(false);
            	setNextButtonEnable(false);
                CalendarController.setTime(CalendarController.getNextRecordsTime());
                if (mOnDirectionClickListener != null) {
                	mOnDirectionClickListener.onNextClick();
                }
            }
        }
    };

	/**
	 * May differ from the value passed to setChartType, because refreshTabView moves 0 to 1 for a
	 * single record.
	 */
	public int getChartType() {
		return mSelectedSubTabIndex;
	}

	String mSelectedDataTime = "";
	/**
	 * Both times are converted from UTC to local time, then formatted as 24-hour times, for
	 * example "08:15:00 ~ 09:02:30". The text appears only when refreshDateToolbar runs with scope
	 * 1.
	 */
	public void setSelectedDataTime(long recordsStartTime, long recordsEndTime) {
        Date startTime = new Date(DateFormatUtils.convertUTC2LocaleTime(recordsStartTime));
    	Date endTime = new Date(DateFormatUtils.convertUTC2LocaleTime(recordsEndTime));
    	SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    	mSelectedDataTime = timeFormat.format(startTime) + " ~ " + timeFormat.format(endTime);
	}

	/**
	 * Besides blocking clicks, a disabled button is dimmed to half opacity, and enabling restores
	 * full opacity.
	 */
	public void setLastButtonEnable(boolean flag) {
		if (flag) {
			mLastButton.setAlpha(1f);
		} else {
			mLastButton.setAlpha(0.5f);
		}
		mLastButton.setEnabled(flag);
	}

	public void setNextButtonEnable(boolean flag) {
		if (flag) {
			mNextButton.setAlpha(1f);
		} else {
			mNextButton.setAlpha(0.5f);
		}
		mNextButton.setEnabled(flag);
	}
}
