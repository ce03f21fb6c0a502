/*
 * Holds one run as a Serializable record: timing, distance, shoe, step, speed and foot-sensor
 * figures, plus the climb value and the per-run ChartData. Fields are public and set directly, and
 * the constructor only creates an empty ChartData.
 */
package com.melrolia.smartsports.runhistory;

import com.melrolia.smartsports.cloud.ChartData;

import java.io.Serializable;

public class HistoryData implements Serializable {
	public boolean	isFast;
	public boolean	isSmart;
	public String startDate;
	public long startTimeMillis;
	public String endDate;
	public long endTimeMillis;
	public String totalRuntime;
	public float totalCal;
	public float distance;
	public String shoeid;
	public String shoeName;
	public int runtype;
	public int totalSteps;
	public int stepFreq;
	public float stepStride;
	public float speedPerHour;
	/**
	 * The chart builders plot this value, labelled in metres.
	 */
	public float climb;
	public ChartData chartData;
	
	public int chipFootIn;
	public int chipFootMiddle;
	public int chipFootOut;
	public int chipFootTail;
	public int chipFootFront;
	
	public float chipFoot_force;
	public float chipAvgOffset;
	public int chipOffsetTime;
	public int maxSpeed,minSpeed,avgSpeed;

	/**
	 * chartData is created here so a new record never starts with it null.
	 */
	public HistoryData(){
		chartData = new ChartData();
	}

	public long getStartTimeMillis() {
		return startTimeMillis;
	}

	public long getEndTimeMillis() {
		return endTimeMillis;
	}
}
