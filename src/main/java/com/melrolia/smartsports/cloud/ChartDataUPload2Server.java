/*
 * Groups three Gson-exposed lists, GPS, speed and per-minute run data, each starting empty; its
 * setters replace the list reference, unlike ChartData.setGPSData, which appends.
 */
package com.melrolia.smartsports.cloud;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChartDataUPload2Server implements Serializable {
	@Expose
	private List<GPSUploadData> GPSData = new ArrayList<GPSUploadData>();
	@Expose
	private List<SpeedData> SpeedData = new ArrayList<SpeedData>();
	@Expose
	private List<RunDataPerMinData> RunDataPerMinData = new ArrayList<RunDataPerMinData>();

	public List<GPSUploadData> getGPSData() {
		return GPSData;
	}

	/**
	 * Replaces rather than appends, so passing null leaves the getter returning null.
	 */
	public void setGPSData(List<GPSUploadData> gPSData) {
		GPSData = gPSData;
	}

	public List<SpeedData> getSpeedData() {
		return SpeedData;
	}
	public void setSpeedData(List<SpeedData> speedData) {
		SpeedData = speedData;
	}

	public List<RunDataPerMinData> getRunDataPerMinData() {
		return RunDataPerMinData;
	}

	public void setRunDataPerMinData(List<RunDataPerMinData> runDataPerMinData) {
		RunDataPerMinData = runDataPerMinData;
	}


}
