/*
 * Holds one sample of several float measures plus a long Date, filled by Gson from the @Expose
 * fields; no method here checks or converts any value.
 */
package com.melrolia.smartsports.cloud;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class RunDataPerMinData implements Serializable{

	@Expose
	private float Stride;
	@Expose
	private float StepsFreq;
	@Expose
	private float Calorie;
	@Expose
	private float Altitude;
	@Expose
	private float Velocity;
	/**
	 * Date is a long, unlike the string dates in the rating and shoe classes; no unit or epoch is
	 * fixed here, and an absent key leaves 0.
	 */
	@Expose
	private long Date;
	
	public float getStride() {
		return Stride;
	}
	public void setStride(float stride) {
		Stride = stride;
	}
	public float getStepsFreq() {
		return StepsFreq;
	}
	public void setStepsFreq(float stepsFreq) {
		StepsFreq = stepsFreq;
	}
	public float getCalorie() {
		return Calorie;
	}
	public void setCalorie(float calorie) {
		Calorie = calorie;
	}
	public float getAltitude() {
		return Altitude;
	}
	public void setAltitude(float altitude) {
		Altitude = altitude;
	}
	public float getVelocity() {
		return Velocity;
	}
	public void setVelocity(float velocity) {
		Velocity = velocity;
	}
	public long getDate() {
		return Date;
	}
	public void setDate(long date) {
		Date = date;
	}
}
