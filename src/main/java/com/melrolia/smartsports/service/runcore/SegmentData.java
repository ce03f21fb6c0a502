/*
 * Mutable holder for one segment's date, speed, velocity, calories, altitude, step frequency and
 * stride, with a getter and setter for each field.
 */
package com.melrolia.smartsports.service.runcore;

public class SegmentData {
	/**
	 * Stays 0 until setmDate is called, like the other fields, which start at 0 explicitly.
	 */
	long mDate;
	int mSpeed = 0;
	float mVelocity = 0;
	float mCalorie = 0;
	float mAltitude = 0;
	int mStepFreq = 0;
	float mStepStride = 0;
	
	public SegmentData(){
		
	}
	public long getmDate(){
		return mDate;
	}
	public void setmDate(long date){
		mDate = date;
	}
	public void setSpeed(int value){
		mSpeed = value;
	}
	public int getSpeed(){
		return mSpeed;
	}
	public void setVelocity(float value){
		mVelocity = value;
	}
	public float getVelocity(){
		return mVelocity;
	}
	public void setCalorie(float value){
		mCalorie = value;
	}
	public float getCalorie(){
		return mCalorie;
	}
	public void setAltitude(float value){
		mAltitude = value;
	}
	public float getAltitude(){
		return mAltitude;
	}
	public void setStepFreq(int value){
		mStepFreq = value;
	}
	public int getStepFreq(){
		return mStepFreq;
	}
	public void setStepStride(float value){
		mStepStride = value;
	}
	public float getStepStride(){
		return mStepStride;
	}
}
