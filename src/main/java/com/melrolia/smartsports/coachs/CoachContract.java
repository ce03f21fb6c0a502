package com.melrolia.smartsports.coachs;

import android.net.Uri;

/**
 * The course table of CoachProvider: one row per coach plan of a user, status 1 for the active one.
 */
public class CoachContract {
    public static final Uri CONTENT_URI = Uri.parse("content://com.melrolia.smartshoes.coach.calendar/course");
}
