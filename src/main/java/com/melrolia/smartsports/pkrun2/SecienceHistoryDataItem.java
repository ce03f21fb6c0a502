/*
 * Holds one history record: a user id, a start time value, a shoe id, a countdown value and an
 * average time. The constructor sets each field once and getters return it, with no setters.
 */
package com.melrolia.smartsports.pkrun2;

class SecienceHistoryDataItem {
	private String userID = "";
	private long StartTimeIntenal = 0;
	private String shoesID = "";
	/**
	 * The default of 20 is always replaced, since the only constructor assigns this field.
	 */
	private int mCountDownValue = 20;
	private float avgtime_a = 0;
	public SecienceHistoryDataItem (String userid,long startTimeIntenal,String shoesID,int countDownValue,float avgtime) {
		userID = userid;
		StartTimeIntenal = startTimeIntenal;
		this.shoesID = shoesID;
		mCountDownValue = countDownValue;
		avgtime_a = avgtime;
	}
	public String getUserID() {
		return userID;
	}

	public long getStartTimeIntenal() {
		return StartTimeIntenal;
	}
	public String getShoesID() {
		return shoesID;
	}
	public int getCountDownValue() {
		return mCountDownValue;
	}
	public float getAvgTime() {
		return avgtime_a;
	}
}
