/*
 * Pairs a long Date with a float Stride for one sample, mapped by Gson from the @Expose fields;
 * absent keys leave both at 0.
 */
package com.melrolia.smartsports.cloud;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class StrideData implements Serializable{

	@Expose
	private long Date;
	@Expose
	private float Stride;
	
	public float getStride() {
		return Stride;
	}
	public long getDate() {
		return Date;
	}
	public void setDate(long date) {
		Date = date;
	}
	public void setStride(float stride) {
		Stride = stride;
	}

}
