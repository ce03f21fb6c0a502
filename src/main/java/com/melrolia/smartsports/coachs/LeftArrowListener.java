/*
 * Moves CalendarController's time by a fixed month offset, loads that month into the switcher's
 * hidden DayView and flips to it, so the two pages take turns.
 */
package com.melrolia.smartsports.coachs;

import android.view.View;

import com.melrolia.smartsports.runhistory.CalendarController;

import java.util.Calendar;

/**
 * Shows the previous month (subclasses: the next month, or the current one) on the switcher's
 * other page.
 */
public class LeftArrowListener implements View.OnClickListener {
    private final CoachCalenderActivity activity;
    private final int months;

    public LeftArrowListener(CoachCalenderActivity activity) {
        this(activity, -1);
    }

    LeftArrowListener(CoachCalenderActivity activity, int months) {
        this.activity = activity;
        this.months = months;
    }

    @Override
    public void onClick(View v) {
        Calendar calendar = Calendar.getInstance();
        // Offset 0 jumps to the present moment. Other offsets step from the 1st, so 31 March plus
        // one month gives 1 April and cannot be clamped to 30 April.
        if (months != 0) {
            calendar.setTimeInMillis(CalendarController.getTime());
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.add(Calendar.MONTH, months);
        }
        CalendarController.setTime(calendar.getTimeInMillis());
        ((DayView) activity.monthSwitcher.getCurrentView()).setDrawEvent(false);
        DayView next = (DayView) activity.monthSwitcher.getNextView();
        // reloadView has to run before loadEvents, because loadEvents queries from the month that
        // reloadView sets.
        next.reloadView();
        next.loadEvents(true);
        next.setDrawEvent(true);
        activity.monthSwitcher.showNext();
        activity.updateMonthTitle();
    }
}
