package com.melrolia.smartsports.cloud;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * One GPS point of a downloaded run; same JSON keys as GPSUploadData.
 */
public class GPSData implements Serializable {
	@Expose
	private double Latitude;
	@Expose
	private double Longitude;
	@Expose
	private float Velocity;
	@Expose
	private long Date;

	public double getLatitude() {
		return Latitude;
	}

	public double getLongitude() {
		return Longitude;
	}

	public float getVelocity() {
		return Velocity;
	}

	public long getDate() {
		return Date;
	}
}
