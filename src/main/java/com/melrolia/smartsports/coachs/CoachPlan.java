package com.melrolia.smartsports.coachs;

/**
 * A created plan as CoachStorage saves it; made by CoachPlanBuilder.
 */
public class CoachPlan {
    int week;
    int type;
    String userId;
    int program;
    String id;
    String options;
    String name;
    float expectedDistances;
    long startDate;
    // km per day, comma separated (CoachStorage.formatSchedule)
    String schedule;
}
