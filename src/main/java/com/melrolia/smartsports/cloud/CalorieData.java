/*
 * Holds one Gson-exposed calorie sample, a long Date paired with a float Calorie.
 */
package com.melrolia.smartsports.cloud;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class CalorieData implements Serializable{

	/**
	 * Fixed explicitly so Java deserialization does not depend on a compiler-computed default.
	 */
	private static final long serialVersionUID = -655347486100656884L;
	
	@Expose
	private long Date;
	@Expose
	private float Calorie;
	public long getDate() {
		return Date;
	}
	public void setDate(long date) {
		Date = date;
	}
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	public float getCalorie() {
		return Calorie;
	}
	public void setCalorie(float calorie) {
		Calorie = calorie;
	}

}
