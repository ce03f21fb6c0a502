/*
 * Closes the dialog it was given, then passes its sport type to openSelectShoes: 1 for this class,
 * 2 for IndoorClickListener.
 */
package com.melrolia.smartsports.coachs;

import android.app.Dialog;
import android.view.View;

/**
 * Starts the day's run outdoors (subclass: indoors) through the shoe selection.
 */
public class OutdoorClickListener implements View.OnClickListener {
    private final CoachCalenderActivity activity;
    private final Dialog dialog;
    /**
     * Fixed at construction; the package-private constructor lets subclasses choose the value.
     */
    private final int sportType;

    public OutdoorClickListener(CoachCalenderActivity activity, Dialog dialog) {
        this(activity, dialog, 1);
    }

    OutdoorClickListener(CoachCalenderActivity activity, Dialog dialog, int sportType) {
        this.activity = activity;
        this.dialog = dialog;
        this.sportType = sportType;
    }

    @Override
    public void onClick(View v) {
        // The dialog is closed before the hand-off to openSelectShoes.
        dialog.dismiss();
        activity.openSelectShoes(sportType);
    }
}
