package com.melrolia.smartsports.coachs;

/**
 * The calendar's plan: its course row, empty while the user has none.
 */
public class CoachInfo {
    public String coachId;
    public String name;
    public String coachOpt;
    public long startTime;
    public long endTime;
    public float totalMileage;

    public CoachInfo(CoachCalenderActivity activity) {
    }
}
