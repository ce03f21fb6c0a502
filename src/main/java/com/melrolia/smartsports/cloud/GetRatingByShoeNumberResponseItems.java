/*
 * Carries one record with creator, modifier and disable ids and dates, a StarPoint, a Rating text
 * and a UserShoeNumber, as Gson maps it. Ids and dates are kept as raw strings with no parsing or
 * validation, and CreateUser nests a further object. With Gson's default naming, JSON keys must
 * match these field names as written, capitals and underscores included, so renaming a field
 * changes which key it reads.
 */
package com.melrolia.smartsports.cloud;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class GetRatingByShoeNumberResponseItems implements Serializable{
	@Expose
	private String CreateUserId;
	@Expose
	public GetRatingByShoeNumberResponseItemsCreateUser CreateUser;
	@Expose
	private String _id;
	/**
	 * Here __v is held as a String, whereas the run record class stores its __v as an int.
	 */
	@Expose
	private String __v;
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
	 * A fractional JSON value such as 4.5 makes Gson fail on this int field rather than round it;
	 * an absent key leaves 0.
	 */
	@Expose
	private int StarPoint;
	@Expose
	private String Rating;
	@Expose
	private String UserShoeNumber;
	
	public String getCreateUserId() {
		return CreateUserId;
	}
	public void setCreateUserId(String createUserId) {
		CreateUserId = createUserId;
	}
	public GetRatingByShoeNumberResponseItemsCreateUser getCreateUser() {
		return CreateUser;
	}
	public void setCreateUser(GetRatingByShoeNumberResponseItemsCreateUser createUser) {
		CreateUser = createUser;
	}
	public String get_id() {
		return _id;
	}
	public void set_id(String _id) {
		this._id = _id;
	}
	public String get__v() {
		return __v;
	}
	public void set__v(String __v) {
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
	public int getStarPoint() {
		return StarPoint;
	}
	public void setStarPoint(int starPoint) {
		StarPoint = starPoint;
	}
	public String getRating() {
		return Rating;
	}
	public void setRating(String rating) {
		Rating = rating;
	}
	public String getUserShoeNumber() {
		return UserShoeNumber;
	}
	public void setUserShoeNumber(String userShoeNumber) {
		UserShoeNumber = userShoeNumber;
	}
}
