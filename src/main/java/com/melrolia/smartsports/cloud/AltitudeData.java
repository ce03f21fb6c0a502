/*
 * Holds one Gson-exposed altitude sample, a long Date paired with a float Altitude, through plain
 * getters and setters.
 */
package com.melrolia.smartsports.cloud;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class AltitudeData implements Serializable{
	@Expose
	private long Date;
	@Expose
	private float Altitude;

	public long getDate() {
		return Date;
	}

	public void setDate(long date) {
		Date = date;
	}

	public float getAltitude() {
		return Altitude;
	}

	public void setAltitude(float altitude) {
		Altitude = altitude;
	}
}
