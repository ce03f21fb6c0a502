/*
 * Immutable result of one step-timing read: a total, three per-step values and an average, in the
 * constructor's argument order; PkWorker fills it with zeros for an unusable packet.
 */
package com.melrolia.smartsports.service.runcore;

public class StepGroundData {
	private long mSumStep = 0;
	private long mStep1 = 0;
	private long mStep2 = 0;
	private long mStep3 = 0;
	private float mAverageTime = 0;
	

	public StepGroundData(long sumstep, long step1,long step2,long step3, float time){
		mSumStep = sumstep;
		mStep1 = step1;
		mStep2 = step2;
		mStep3 = step3;
		mAverageTime = time;
	}
	
	public long getSumStep(){
		return mSumStep;
	}
	
	public long getStep1(){
		return mStep1;
	}
	
	public long getStep2(){
		return mStep2;
	}
	
	public long getStep3(){
		return mStep3;
	}
	public float getAverageTime(){
		return mAverageTime;
	}

}
