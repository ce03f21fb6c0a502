/*
 * Lays out one month in a 7 by 6 grid of 44 dp cells with no panel message; firstCell gives the
 * cell of day 1, and both cellTime and cellOf count from it.
 */
package com.melrolia.smartsports.runhistory;

import android.content.Context;
import android.os.Handler;
import android.text.format.Time;
import android.widget.ViewSwitcher;

import java.util.Calendar;
import java.util.List;

/**
 * The days of one month in weeks, starting on Monday or Saturday like the fragments' weekday
 * headers. A tapped day sends CMD_VIEW_INFO with that day's runs.
 */
public class AntaMonthView extends AntaCalendarView {

	public AntaMonthView(Context context, ViewSwitcher switcher, Handler handler) {
		super(context, switcher, handler, 7, 6, 44, 0);
	}

	/**
	 * Offset of day 1 from the week start: a month starting on Wednesday with a Monday start gives
	 * (3 - 1 + 7) % 7 = 2, so day 1 is cell 2 and day 10 is cell 11.
	 */
	private int firstCell() {
		Time first = new Time(mTime);
		first.monthDay = 1;
		first.normalize(true);
		int startDay = Calendar.getInstance().getFirstDayOfWeek() == Calendar.MONDAY ? Time.MONDAY : Time.SATURDAY;
		return (first.weekDay - startDay + 7) % 7;
	}

	@Override
	boolean cellTime(int cell, Time t) {
		int day = cell - firstCell() + 1;
		// Cells before day 1 or past the month's last day are blank.
		if (day < 1 || day > mTime.getActualMaximum(Time.MONTH_DAY)) {
			return false;
		}
		t.monthDay = day;
		return true;
	}

	@Override
	int cellOf(Time t) {
		// Times in any other month are not on this grid.
		return t.year == mTime.year && t.month == mTime.month ? firstCell() + t.monthDay - 1 : -1;
	}

	@Override
	String label(Time t) {
		return String.valueOf(t.monthDay);
	}

	@Override
	void step(Time t, int dir) {
		// The day goes to 1 before the month changes, so 31 January plus one month does not
		// normalize into March.
		t.monthDay = 1;
		t.month += dir;
	}

	@Override
	List<HistoryData> queryEvents(Context context, Time shown) {
		return QueryRunningRecordsUtils.queryMonthlyRecordsByLocaleTimeMillis(context, shown.toMillis(true));
	}

	@Override
	List<HistoryData> queryCell(Context context, long millis) {
		return QueryRunningRecordsUtils.queryDailyRecordsByLocaleDayMillis(context, millis);
	}
}
