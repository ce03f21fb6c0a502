/*
 * Pairs a long Date with a float Speed for one sample; absent keys leave both at 0, and nothing
 * validates either value.
 */
package com.melrolia.smartsports.cloud;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class SpeedData implements Serializable{

	@Expose
	private long Date;
	@Expose
	private float Speed;

	public float getSpeed() {
		return Speed;
	}
	public void setDate(long date) {
		Date = date;
	}
	public void setSpeed(float speed) {
		Speed = speed;
	}
	public long getDate() {
		return Date;
	}

}
