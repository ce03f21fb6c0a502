/*
 * Carries one GPS point in the shape Gson reads and writes for the chart JSON, with position and
 * speed kept as strings. When Gson is built to require @Expose, only the annotated fields are
 * mapped.
 */
package com.melrolia.smartsports.cloud;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * One GPS point as stored and uploaded in the chart JSON:
 * {"Latitude":"..","Longitude":"..","Velocity":"..","Date":ms}.
 */
public class GPSUploadData implements Serializable {
	@Expose
	private String Latitude;
	@Expose
	private String Longitude;
	@Expose
	private String Velocity;
	/**
	 * Epoch milliseconds, and the only field kept as a number rather than text.
	 */
	@Expose
	private long Date;

	public String getLatitude() {
		return Latitude;
	}

	public void setLatitude(String latitude) {
		Latitude = latitude;
	}

	public String getLongitude() {
		return Longitude;
	}

	public void setLongitude(String longitude) {
		Longitude = longitude;
	}

	public String getVelocity() {
		return Velocity;
	}

	public void setVelocity(String velocity) {
		Velocity = velocity;
	}

	public long getDate() {
		return Date;
	}

	public void setDate(long date) {
		Date = date;
	}
}
