/*
 * Immutable totals of one catalogue plan, built by CoachUtils.getStats through the package-private
 * constructor.
 */
package com.melrolia.smartsports.coachs;

/**
 * Totals of one catalogue plan: runs, km, weeks and its description.
 */
public class CoachStats {
    /**
     * Count of days with km above 0, not a duration.
     */
    private final int totalRuntime;
    /**
     * Sum of the schedule, rounded to 0.1 km.
     */
    private final float totalDistance;
    private final int totalWeeks;
    /**
     * Entry of the coach_type_descriptions array for the plan type.
     */
    private final String description;

    CoachStats(int totalRuntime, float totalDistance, int totalWeeks, String description) {
        this.totalRuntime = totalRuntime;
        this.totalDistance = totalDistance;
        this.totalWeeks = totalWeeks;
        this.description = description;
    }

    public int getTotalRuntime() {
        return totalRuntime;
    }

    public float getTotalDistance() {
        return totalDistance;
    }

    public int getTotalWeeks() {
        return totalWeeks;
    }

    public String getDescription() {
        return description;
    }
}
