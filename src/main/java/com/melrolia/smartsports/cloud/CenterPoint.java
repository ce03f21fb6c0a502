package com.melrolia.smartsports.cloud;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Centre of a run's track, carried in the chart JSON.
 */
public class CenterPoint implements Serializable {
	@Expose
	private double Latitude;
	@Expose
	private double Longitude;
}
