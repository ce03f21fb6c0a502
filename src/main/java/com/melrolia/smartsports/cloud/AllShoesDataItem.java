package com.melrolia.smartsports.cloud;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class AllShoesDataItem implements Serializable {

	/**
	 * Dates are kept as strings exactly as received. No parsing or format check happens here.
	 */
	@Expose
	private String CreateDate;
	@Expose
	private String _id;
	@Expose
	private String serialNum;
	@Expose
	private String CreateUserId;
	/**
	 * Primitive fields missing from the JSON keep their Java defaults: 0 for int and false for
	 * boolean. A missing value is therefore indistinguishable from a real 0 or false.
	 */
	@Expose
	private int __v;
	@Expose
	private String ModifyDate;
	
	@Expose
	private String name;
	@Expose
	private String season;
	@Expose
	private String gender;
	/**
	 * Uses int, so a fractional JSON number fails to parse into this field.
	 */
	@Expose
	private int retailPri;
	@Expose
	private String childEle;
	@Expose
	private String color;
	@Expose
	private String tech;
	@Expose
	private boolean smart;
	@Expose
	private String tag;
	@Expose
	private int desc1;
	@Expose
	private int desc2;
	@Expose
	private int desc3;
	@Expose
	private String point;
	@Expose
	private int limit;
	@Expose
	private boolean pup;

	/**
	 * 
	 * @return The _id
	 */
	public String get_id() {
		return _id;
	}

	/**
	 * 
	 * @param _id
	 *            The _id
	 */
	public void set_id(String _id) {
		this._id = _id;
	}

	
	public String getSerialNum() {
		return serialNum;
	}

	/**
	 * 
	 * @param serialNum
	 *            The serialNum
	 */
	public void setSerialNum(String serialNum) {
		this.serialNum = serialNum;
	}
	/**
	 * 
	 * @return The CreateUserId
	 */
	public String getCreateUserId() {
		return CreateUserId;
	}

	/**
	 * 
	 * @param CreateUserId
	 *            The CreateUserId
	 */
	public void setCreateUserId(String CreateUserId) {
		this.CreateUserId = CreateUserId;
	}

	/**
	 * 
	 * @return The __v
	 */
	public int get__v() {
		return __v;
	}

	/**
	 * 
	 * @param __v
	 *            The __v
	 */
	public void set__v(int __v) {
		this.__v = __v;
	}

	/**
	 * 
	 * @return The ModifyDate
	 */
	public String getModifyDate() {
		return ModifyDate;
	}

	/**
	 * 
	 * @param ModifyDate
	 *            The ModifyDate
	 */
	public void setModifyDate(String ModifyDate) {
		this.ModifyDate = ModifyDate;
	}

	/**
	 * 
	 * @return The CreateDate
	 */
	public String getCreateDate() {
		return CreateDate;
	}

	/**
	 * 
	 * @param CreateDate
	 *            The CreateDate
	 */
	public void setCreateDate(String CreateDate) {
		this.CreateDate = CreateDate;
	}
	
	/**
	 * Returns false both when pup is false and when it was absent from the JSON.
	 */
	public boolean isPup() {
		return pup;
	}

	/**
	 * 
	 * @param pup
	 *            The pup
	 */
	public void setPup(boolean pup) {
		this.pup = pup;
	}
	/**
	 * 
	 * @return The limit
	 */
	public int getLimit() {
		return limit;
	}

	/**
	 * 
	 * @param limit
	 *            The limit
	 */
	public void setLimit(int limit) {
		this.limit = limit;
	}
	
	/**
	 * 
	 * @return The point
	 */
	public String getPoint() {
		return point;
	}

	/**
	 * 
	 * @param point
	 *            The point
	 */
	public void setPoint(String point) {
		this.point = point;
	}
	
	/**
	 * 
	 * @return The desc3
	 */
	public int getDesc3() {
		return desc3;
	}

	/**
	 * 
	 * @param desc3
	 *            The desc3
	 */
	public void setDesc3(int desc3) {
		this.desc3 = desc3;
	}
	
	/**
	 * 
	 * @return The desc2
	 */
	public int getDesc2() {
		return desc2;
	}

	/**
	 * 
	 * @param desc2
	 *            The desc2
	 */
	public void setDesc2(int desc2) {
		this.desc2 = desc2;
	}
	
	/**
	 * 
	 * @return The desc1
	 */
	public int getDesc1() {
		return desc1;
	}

	/**
	 * 
	 * @param desc1
	 *            The desc1
	 */
	public void setDesc1(int desc1) {
		this.desc1 = desc1;
	}
	
	/**
	 * 
	 * @return The tag
	 */
	public String getTag() {
		return tag;
	}

	/**
	 * 
	 * @param tag
	 *            The tag
	 */
	public void setTag(String tag) {
		this.tag = tag;
	}
	
	/**
	 * 
	 * @return The smart
	 */
	public boolean isSmart() {
		return smart;
	}

	/**
	 * 
	 * @param smart
	 *            The smart
	 */
	public void setSmart(boolean smart) {
		this.smart = smart;
	}
	
	/**
	 * 
	 * @return The tech
	 */
	public String getTech() {
		return tech;
	}

	/**
	 * 
	 * @param tech
	 *            The tech
	 */
	public void setTech(String tech) {
		this.tech = tech;
	}
	
	/**
	 * 
	 * @return The color
	 */
	public String getColor() {
		return color;
	}

	/**
	 * 
	 * @param color
	 *            The color
	 */
	public void setColor(String color) {
		this.color = color;
	}
	
	/**
	 * 
	 * @return The childEle
	 */
	public String getChildEle() {
		return childEle;
	}

	/**
	 * 
	 * @param childEle
	 *            The childEle
	 */
	public void setChildEle(String childEle) {
		this.childEle = childEle;
	}
	
	/**
	 * 
	 * @return The retailPri
	 */
	public int getRetailPri() {
		return retailPri;
	}

	/**
	 * 
	 * @param retailPri
	 *            The retailPri
	 */
	public void setRetailPri(int retailPri) {
		this.retailPri = retailPri;
	}
	
	/**
	 * 
	 * @return The gender
	 */
	public String getGender() {
		return gender;
	}

	/**
	 * 
	 * @param gender
	 *            The gender
	 */
	public void setGender(String gender) {
		this.gender = gender;
	}
	
	/**
	 * 
	 * @return The season
	 */
	public String getSeason() {
		return season;
	}

	/**
	 * 
	 * @param season
	 *            The season
	 */
	public void setSeason(String season) {
		this.season = season;
	}
	
	/**
	 * 
	 * @return The name
	 */
	public String getName() {
		return name;
	}

	/**
	 * 
	 * @param name
	 *            The name
	 */
	public void setName(String name) {
		this.name = name;
	}
}
