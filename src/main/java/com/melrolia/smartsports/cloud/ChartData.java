/*
 * Collects chart series in one Serializable holder: a center point plus GPS, velocity, altitude,
 * calorie, step-frequency, stride and speed lists. Every field starts non-null, with an empty list
 * or a new CenterPoint. Unlike ChartDataUPload2Server, no field carries @Expose.
 */
package com.melrolia.smartsports.cloud;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChartData implements Serializable {

	private CenterPoint CenterPoint = new CenterPoint();
	private List<GPSUploadData> GPSData = new ArrayList<GPSUploadData>();
	private List<VelocityData> VelocityData = new ArrayList<VelocityData>();
	private List<AltitudeData> AltitudeData = new ArrayList<AltitudeData>();
	private List<CalorieData> CalorieData = new ArrayList<CalorieData>();
	private List<StepsFreqData> StepsFreqData = new ArrayList<StepsFreqData>();
	private List<StrideData> StrideData = new ArrayList<StrideData>();
	private List<SpeedData> SpeedData = new ArrayList<SpeedData>();
	public List<SpeedData> getSpeedData() {
		return SpeedData;
	}

	/**
	 * Like every setter here except setGPSData, this stores the caller's list itself, so later
	 * changes on either side show in both.
	 */
	public void setSpeedData(List<SpeedData> speedData) {
		SpeedData = speedData;
	}
	
	public List<VelocityData> getVelocityData() {
		return VelocityData;
	}

	public void setVelocityData(List<VelocityData> velocityData) {
		VelocityData = velocityData;
	}

	public List<AltitudeData> getAltitudeData() {
		return AltitudeData;
	}

	public void setAltitudeData(List<AltitudeData> altitudeData) {
		AltitudeData = altitudeData;
	}

	public List<CalorieData> getCalorieData() {
		return CalorieData;
	}

	public void setCalorieData(List<CalorieData> calorieData) {
		CalorieData = calorieData;
	}

	public List<StepsFreqData> getStepsFreqData() {
		return StepsFreqData;
	}

	public void setStepsFreqData(List<StepsFreqData> stepsFreqData) {
		StepsFreqData = stepsFreqData;
	}

	public List<StrideData> getStrideData() {
		return StrideData;
	}

	public void setStrideData(List<StrideData> strideData) {
		StrideData = strideData;
	}

	public CenterPoint getCenterPoint() {
		return CenterPoint;
	}

	public void setCenterPoint(CenterPoint centerPoint) {
		CenterPoint = centerPoint;
	}

	/**
	 * Returns the live list, so a caller's additions land in this object.
	 */
	public List<GPSUploadData> getGPSData() {
		return GPSData;
	}

	// Appends to the existing list instead of replacing it
	public void setGPSData(List<GPSUploadData> gPSData) {
		// Calling it twice keeps both batches; a null argument makes ArrayList.addAll throw
		// NullPointerException.
		GPSData.addAll(gPSData);
	}

}
