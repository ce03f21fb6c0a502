/*
 * Fluent builder that fills one CoachPlan field by field; each setter returns the builder, so
 * calls can be chained.
 */
package com.melrolia.smartsports.coachs;

public class CoachPlanBuilder {
    /**
     * build() returns this same instance, so setter calls made after build still change the
     * returned plan.
     */
    private final CoachPlan plan = new CoachPlan();

    public CoachPlanBuilder setWeek(int week) {
        // Plan length in weeks; CoachStorage puts the end on day week * 7 - 1.
        plan.week = week;
        return this;
    }

    public CoachPlanBuilder setType(int type) {
        plan.type = type;
        return this;
    }

    public CoachPlanBuilder setUserId(String userId) {
        plan.userId = userId;
        return this;
    }

    public CoachPlanBuilder setProgram(int program) {
        // Catalogue number 1 to 12; CoachStorage derives the level as (program - 1) % 3 + 1, so 8
        // gives 2.
        plan.program = program;
        return this;
    }

    public CoachPlanBuilder setId(String id) {
        plan.id = id;
        return this;
    }

    public CoachPlanBuilder setOptions(String options) {
        plan.options = options;
        return this;
    }

    public CoachPlanBuilder setName(String name) {
        plan.name = name;
        return this;
    }

    public CoachPlanBuilder setExpectedDistances(float expectedDistances) {
        plan.expectedDistances = expectedDistances;
        return this;
    }

    public CoachPlanBuilder setStartDate(long startDate) {
        plan.startDate = startDate;
        return this;
    }

    public CoachPlanBuilder setSchedule(String schedule) {
        // Must be comma-separated numbers, because saveCoachPlan passes each part to
        // Float.parseFloat.
        plan.schedule = schedule;
        return this;
    }

    public CoachPlan build() {
        return plan;
    }
}
