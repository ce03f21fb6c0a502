/*
 * Pairs a long Date with a float Velocity for one sample; Gson fills both from the @Expose fields,
 * and absent keys leave 0.
 */
package com.melrolia.smartsports.cloud;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class VelocityData implements Serializable{

	@Expose
	private long Date;
	@Expose
	private float Velocity;
	
	public long getDate() {
		return Date;
	}
	public void setDate(long date) {
		Date = date;
	}
	public float getVelocity() {
		return Velocity;
	}
	public void setVelocity(float velocity) {
		Velocity = velocity;
	}

}
