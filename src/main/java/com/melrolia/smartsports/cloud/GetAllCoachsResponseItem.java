/*
 * Holds one coach record from a list reply. Gson matches each @Expose field to the JSON key
 * spelled exactly like it, including capital first letters and leading underscores. Getters and
 * setters map one to one onto the fields and do no checks or conversion, so any value given, null
 * included, is stored as it is.
 */
package com.melrolia.smartsports.cloud;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class GetAllCoachsResponseItem implements Serializable {
    @Expose
    private String _id;
    @Expose
    private String Options;
    @Expose
    private String CreateUserId;
    /**
     * Primitive int: a reply without __v leaves it at 0, so a 0 here cannot be told apart from a
     * missing key.
     */
    @Expose
    private int __v;
    /**
     * The disable, modify and create dates are Strings, while StartDate and EndDate are longs, so
     * the two kinds of date cannot be compared without parsing the strings first.
     */
    @Expose
    private String DisableDate;
    @Expose
    private String DisableUserId;
    @Expose
    private String ModifyDate;
    @Expose
    private String ModifyUserId;
    @Expose
    private String CreateDate;
    /**
     * Both distances are floats with no unit fixed in this class, and they stay at 0.0 when the
     * reply leaves them out.
     */
    @Expose
    private float TotalDistances;
    @Expose
    private float ExpectedDistances;
    /**
     * Stays false when the key is absent, the same as an explicit false.
     */
    @Expose
    private boolean OnGoing;
    /**
     * Nothing checks the order of EndDate and StartDate, so an end earlier than the start is
     * stored as given.
     */
    @Expose
    private long EndDate;
    @Expose
    private long StartDate;
    @Expose
    private String Name;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getOptions() {
        return Options;
    }

    public void setOptions(String options) {
        Options = options;
    }

    public String getCreateUserId() {
        return CreateUserId;
    }

    public void setCreateUserId(String createUserId) {
        CreateUserId = createUserId;
    }

    public int get__v() {
        return __v;
    }

    public void set__v(int __v) {
        this.__v = __v;
    }

    public String getDisableDate() {
        return DisableDate;
    }

    public void setDisableDate(String disableDate) {
        DisableDate = disableDate;
    }

    public String getDisableUserId() {
        return DisableUserId;
    }

    public void setDisableUserId(String disableUserId) {
        DisableUserId = disableUserId;
    }

    public String getModifyDate() {
        return ModifyDate;
    }

    public void setModifyDate(String modifyDate) {
        ModifyDate = modifyDate;
    }

    public String getModifyUserId() {
        return ModifyUserId;
    }

    public void setModifyUserId(String modifyUserId) {
        ModifyUserId = modifyUserId;
    }

    public String getCreateDate() {
        return CreateDate;
    }

    public void setCreateDate(String createDate) {
        CreateDate = createDate;
    }

    public float getTotalDistances() {
        return TotalDistances;
    }

    public void setTotalDistances(float totalDistances) {
        TotalDistances = totalDistances;
    }

    public float getExpectedDistances() {
        return ExpectedDistances;
    }

    public void setExpectedDistances(float expectedDistances) {
        ExpectedDistances = expectedDistances;
    }

    /**
     * Uses the is prefix of a boolean getter; Gson reads and writes the field itself, not this
     * method.
     */
    public boolean isOnGoing() {
        return OnGoing;
    }

    public void setOnGoing(boolean onGoing) {
        OnGoing = onGoing;
    }

    public long getEndDate() {
        return EndDate;
    }

    public void setEndDate(long endDate) {
        EndDate = endDate;
    }

    public long getStartDate() {
        return StartDate;
    }

    public void setStartDate(long startDate) {
        StartDate = startDate;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }
}
