package com.melrolia.smartsports.coachs;

import android.net.Uri;

/**
 * The course_notification table of CoachProvider: one row per reminder alarm of a course.
 */
public class CourseEventContract {
    public static final Uri CONTENT_URI = Uri.parse("content://com.melrolia.smartshoes.coach.calendar/course_notification");
}
