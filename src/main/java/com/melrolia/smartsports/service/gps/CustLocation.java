package com.melrolia.smartsports.service.gps;

import com.baidu.location.BDLocation;

/**
 * One track point: latitude/longitude in the coordinate system they were delivered in (bd09ll from
 * BaiduGpsTracker), accuracy radius in m, speed in m/s, altitude in m and time in epoch ms.
 * GpsTransformer changes the coordinates in place.
 */
public class CustLocation {
	private long mTime;
	private double mLatitude;
	private double mLongitude;
	private float mRadius;
	private float mSpeed;
	private double mAltitude;
	private boolean mPause = false;

	/**
	 * BDLocation gives its speed in km/h; it is kept here in m/s.
	 */
	public CustLocation(BDLocation location, long time) {
		mTime = time;
		mLatitude = location.getLatitude();
		mLongitude = location.getLongitude();
		mRadius = location.getRadius();
		mSpeed = location.getSpeed() / 3.6f;
		mAltitude = location.getAltitude();
	}

	public CustLocation(long time, double latitude, double longitude, float speed) {
		mTime = time;
		mLatitude = latitude;
		mLongitude = longitude;
		mSpeed = speed;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public void setLatitude(double latitude) {
		mLatitude = latitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public void setLongitude(double longitude) {
		mLongitude = longitude;
	}

	public float getRadius() {
		return mRadius;
	}

	public float getSpeed() {
		return mSpeed;
	}

	public void setSpeed(float speed) {
		mSpeed = speed;
	}

	public long getTime() {
		return mTime;
	}

	public double getAltitude() {
		return mAltitude;
	}

	public void setAltitude(double altitude) {
		mAltitude = altitude;
	}

	public boolean isPause() {
		return mPause;
	}

	public void setPause(boolean pause) {
		mPause = pause;
	}

	@Override
	public String toString() {
		return "CustLocation[time=" + mTime + ", lat=" + mLatitude + ", lng=" + mLongitude
				+ ", radius=" + mRadius + ", speed=" + mSpeed + ", altitude=" + mAltitude
				+ ", pause=" + mPause + "]";
	}
}
