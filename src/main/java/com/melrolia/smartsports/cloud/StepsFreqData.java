/*
 * Pairs a long Date with an int StepsFreq; unlike the float StepsFreq in the per-minute class, a
 * fractional JSON value here makes Gson fail the parse.
 */
package com.melrolia.smartsports.cloud;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class StepsFreqData implements Serializable{

	@Expose
	private long Date;
	@Expose
	private int StepsFreq;
	public long getDate() {
		return Date;
	}
	public void setDate(long date) {
		Date = date;
	}
	public int getStepsFreq() {
		return StepsFreq;
	}
	public void setStepsFreq(int stepsFreq) {
		StepsFreq = stepsFreq;
	}

}
