package com.melrolia.smartsports.runhistory;

import android.content.Context;
import android.os.Handler;
import android.text.format.Time;
import android.widget.ViewSwitcher;

import com.solrovel.antarun.R;

import java.util.List;

/**
 * The twelve months of one year. The selected month's per-day sums go out as
 * CMD_VIEW_MOUTH_QUERY_AGAIN for the totals panel; a tapped month also sends them as
 * CMD_VIEW_INFO.
 */
public class AntaYearView extends AntaCalendarView {

	private final String[] mMonthNames;

	public AntaYearView(Context context, ViewSwitcher switcher, Handler handler) {
		super(context, switcher, handler, 4, 3, 56, CalendarController.CMD_VIEW_MOUTH_QUERY_AGAIN);
		mMonthNames = context.getResources().getStringArray(R.array.simple_month_name);
	}

	@Override
	boolean cellTime(int cell, Time t) {
		t.month = cell;
		t.monthDay = 1;
		return true;
	}

	@Override
	int cellOf(Time t) {
		return t.year == mTime.year ? t.month : -1;
	}

	@Override
	String label(Time t) {
		return mMonthNames[t.month];
	}

	@Override
	void step(Time t, int dir) {
		t.year += dir;
	}

	@Override
	List<HistoryData> queryEvents(Context context, Time shown) {
		return QueryRunningRecordsUtils.queryYearlyRecordsByLocaleTimeMillis(context, shown.toMillis(true));
	}

	@Override
	List<HistoryData> queryCell(Context context, long millis) {
		return QueryRunningRecordsUtils.queryMonthlyRecordsByUTCTimeMillisChartDate(context, millis);
	}
}
