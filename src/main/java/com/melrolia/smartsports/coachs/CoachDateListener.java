/*
 * Takes the day chosen in a DatePickerDialog as the editor's date, then has the editor refresh its
 * dates.
 */
package com.melrolia.smartsports.coachs;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Takes the picked day, at midnight, as the editor's date.
 */
public class CoachDateListener implements DatePickerDialog.OnDateSetListener {
    private final CoachEditorActivity activity;

    public CoachDateListener(CoachEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        // clear() resets every field first, so the time is local midnight of the picked day; month
        // stays 0-based, as the picker delivers it.
        calendar.clear();
        calendar.set(year, month, dayOfMonth);
        activity.today = calendar.getTime();
        activity.refreshDates();
    }
}
