package com.melrolia.smartsports.runhistory;

import android.content.Context;
import android.os.Handler;
import android.text.format.Time;
import android.widget.ViewSwitcher;

import java.util.List;

/**
 * Six years, in blocks that end with the current year (…, this year - 11 .. - 6, this year - 5 ..
 * this year). The selected year's per-month sums go out as CMD_VIEW_YEAR_QUERY_AGAIN for the
 * totals panel; a tapped year also sends them as CMD_VIEW_INFO.
 */
public class AntaSixYearView extends AntaCalendarView {

	public AntaSixYearView(Context context, ViewSwitcher switcher, Handler handler) {
		super(context, switcher, handler, 3, 2, 56, CalendarController.CMD_VIEW_YEAR_QUERY_AGAIN);
	}

	private int firstYear(Time shown) {
		int base = mToday.year - 5;
		int diff = shown.year - base;
		return base + 6 * (diff >= 0 ? diff / 6 : -((5 - diff) / 6));
	}

	@Override
	boolean cellTime(int cell, Time t) {
		t.year = firstYear(mTime) + cell;
		return true;
	}

	@Override
	int cellOf(Time t) {
		int cell = t.year - firstYear(mTime);
		return cell >= 0 && cell < 6 ? cell : -1;
	}

	@Override
	String label(Time t) {
		return String.valueOf(t.year);
	}

	@Override
	void step(Time t, int dir) {
		t.year += 6 * dir;
	}

	@Override
	List<HistoryData> queryEvents(Context context, Time shown) {
		Time first = new Time(shown);
		first.year = firstYear(shown);
		return QueryRunningRecordsUtils.querySixYearlyRecordsByLocaleTimeMillis(context, first.normalize(true));
	}

	@Override
	List<HistoryData> queryCell(Context context, long millis) {
		return QueryRunningRecordsUtils.queryYearlyRecordsByUTCTimeMillisChartDate(context, millis);
	}
}
