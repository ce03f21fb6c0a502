package com.melrolia.smartsports.coachs;

/**
 * A tap on the month title goes back to the current month.
 */
public class SelectedTimeListener extends LeftArrowListener {
    public SelectedTimeListener(CoachCalenderActivity activity) {
        super(activity, 0);
    }
}
