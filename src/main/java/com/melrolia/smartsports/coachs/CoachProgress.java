package com.melrolia.smartsports.coachs;

/**
 * One plan day as the day dialog shows it.
 */
public class CoachProgress {
    public float expectedDistance;
    public float totalDistance;
    public boolean canStartRun;
}
