/*
 * Gives the calendar's ViewSwitcher a new DayView each time it asks; the switcher calls makeView
 * to fill its two children.
 */
package com.melrolia.smartsports.coachs;

import android.view.View;
import android.widget.ViewSwitcher;

/**
 * Makes the month pages of the calendar's switcher.
 */
public class CalendarViewFactory implements ViewSwitcher.ViewFactory {
    private final CoachCalenderActivity activity;

    public CalendarViewFactory(CoachCalenderActivity activity) {
        this.activity = activity;
    }

    @Override
    public View makeView() {
        return new DayView(activity);
    }
}
