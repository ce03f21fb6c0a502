/*
 * LeftArrowListener with offset 1, so each click steps one month forward.
 */
package com.melrolia.smartsports.coachs;

/**
 * Shows the next month.
 */
public class RightArrowListener extends LeftArrowListener {
    public RightArrowListener(CoachCalenderActivity activity) {
        super(activity, 1);
    }
}
