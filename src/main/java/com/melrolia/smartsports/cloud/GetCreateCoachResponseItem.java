/*
 * Read-only coach record from a create reply. It has the same JSON keys as the list item but no
 * ModifyDate. There are only getters, so the values come only from Gson writing the fields
 * directly.
 */
package com.melrolia.smartsports.cloud;

import com.google.gson.annotations.Expose;

public class GetCreateCoachResponseItem {
    @Expose
    private String _id;
    @Expose
    private String Options;
    @Expose
    private String CreateUserId;
    /**
     * Like the other primitives here (the distances, OnGoing and both long dates), __v stays at 0
     * or false when the reply leaves its key out.
     */
    @Expose
    private int __v;
    @Expose
    private String DisableDate;
    @Expose
    private String DisableUserId;
    @Expose
    private String ModifyUserId;
    @Expose
    private String CreateDate;
    @Expose
    private float TotalDistances;
    @Expose
    private float ExpectedDistances;
    @Expose
    private boolean OnGoing;
    @Expose
    private long EndDate;
    @Expose
    private long StartDate;
    @Expose
    private String Name;

    public String get_id() {
        return _id;
    }

    public String getOptions() {
        return Options;
    }

    public String getCreateUserId() {
        return CreateUserId;
    }

    public int get__v() {
        return __v;
    }

    public String getDisableDate() {
        return DisableDate;
    }

    public String getDisableUserId() {
        return DisableUserId;
    }

    public String getModifyUserId() {
        return ModifyUserId;
    }

    public String getCreateDate() {
        return CreateDate;
    }

    public float getTotalDistances() {
        return TotalDistances;
    }

    public float getExpectedDistances() {
        return ExpectedDistances;
    }

    public boolean isOnGoing() {
        return OnGoing;
    }

    public long getEndDate() {
        return EndDate;
    }

    public long getStartDate() {
        return StartDate;
    }

    public String getName() {
        return Name;
    }
}
