/*
 * Immutable reminder that CoachStorage writes as a course_notification row and passes to
 * AlarmScheduler.
 */
package com.melrolia.smartsports.coachs;

/**
 * One reminder alarm: a course_notification row (start_time, type, daily_mileage).
 */
public class AlarmEntry {
    /**
     * Epoch milliseconds when the reminder fires.
     */
    private final long time;
    /**
     * 1 countdown before the start, 2 run day, 3 plan end, as CoachStorage builds them.
     */
    private final int type;
    private final String mileage;

    public AlarmEntry(long time, int type, String mileage) {
        this.time = time;
        this.type = type;
        this.mileage = mileage;
    }

    public long getTime() {
        return time;
    }

    public int getType() {
        return type;
    }

    public String getMileage() {
        return mileage;
    }
}
