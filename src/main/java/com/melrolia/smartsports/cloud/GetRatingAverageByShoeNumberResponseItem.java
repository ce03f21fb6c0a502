/*
 * Gson target for a shoe's rating summary; the field names are the JSON keys, so renaming either
 * one breaks the mapping.
 */
package com.melrolia.smartsports.cloud;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Rating count and average star: {"total":n,"average":x.y}.
 */
public class GetRatingAverageByShoeNumberResponseItem implements Serializable {
	@Expose
	private int total;
	@Expose
	private float average;

	public int getTotal() {
		return total;
	}

	public float getAverage() {
		return average;
	}
}
