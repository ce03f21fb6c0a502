/*
 * Judges raw GPS fixes before they join a track. It rejects near-zero coordinates, speeds outside
 * a range, low-accuracy fixes and points too close to the previous one, and it flags jumps long
 * enough to count as a break. Its context, latest location and stability candidate are static, so
 * all instances share them, and constructing a new filter resets the stability check. Distance
 * tests go through GpsUtils.getDistance.
 */
package com.melrolia.smartsports.service.gps;

import android.content.Context;
import android.location.GpsStatus;
import android.util.Log;

import com.melrolia.smartsports.AntaApp;

import java.util.List;

public class GpsDataFilter {
	private static final String TAG = GpsDataFilter.class.getSimpleName();

	/**
	 * Gaps over this distance count as breaks; GpsUtils also uses it to split tracks into
	 * segments.
	 */
	public static final double  DISTANCE_MAXIMUM = 300.0f;
    private static final double DISTANCE_STABLE = 30.0f;
	private static final double DISTANCE_MINIMUM = 10.0f;
	private static final double DISTANCE_TOO_FAR = 75;
	/**
	 * Accuracy limits compared with getRadius; a fix passes only when its radius is strictly below
	 * the limit.
	 */
	private static final float START_POINT_RADIUS = 25.0f;
    private static final float MIDDLE_POINT_RADIUS = 40.0f;
    private static Context mContext;
    private static CustLocation mLatestLocation;
    private static CustLocation sTempLocation;
    GpsStatus.Listener mGpsStatusListener = new GpsStatus.Listener() {
       
        public void onGpsStatusChanged(int event) {
            switch (event) {
            case GpsStatus.GPS_EVENT_FIRST_FIX:
                Log.i("wesley", "GPS_FIRST_FIX");
                break;
                
                default:
                	break;
            }
        }
    };
    
    
    public GpsDataFilter() {
    	// Overwrites the shared static context for every instance.
    	mContext = AntaApp.getAppctx();
    	sTempLocation = null;
    }
    
     public void addGpsPoint(CustLocation newLoc) {
		mLatestLocation = newLoc;
	}
     
     public CustLocation getLatestLocation() {
		return mLatestLocation;
	}
     
     public boolean isLocationValid(CustLocation loc) {
        return !isZeroPoint(loc);
    }

    public boolean isSpeedAcceptable(CustLocation loc) {
        final float speed = loc.getSpeed();
        // Both bounds are exclusive, so a reading of exactly 0 or 33.3 is rejected.
        return speed > 0 && speed < 33.3f;
    }
	
	public boolean addCheck(List<CustLocation> list, CustLocation newLoc) {
		// The first point of a track is accepted with no speed or distance check.
		if (list.isEmpty()) {
            return true; 
        }
		if (!isSpeedAcceptable(newLoc)) {
            return false;
        }
        final CustLocation lastPoint = list.get(list.size() - 1);
        // Drops points less than 10 from the last kept one; a point 9.5 away is rejected and one
        // 10 away is accepted.
        if (!isDistanceLongEnough(lastPoint, newLoc)) {
            return false;
        }
        return true;
	}
	
	/**
	 * Needs two accurate fixes in a row. The first call only stores a candidate, and a later call
	 * returns true only when both the stored fix and the new one have a radius under 25. On
	 * failure the new fix becomes the candidate, so radii 30, 20, 22 give false, false, true. A
	 * true result leaves the candidate unchanged.
	 */
	public boolean isDataStable(CustLocation temp) {
		if (sTempLocation == null) {
			sTempLocation = temp;
			return false;
		} else if (!(isStartPointAccuracyAcceptable(sTempLocation) && isStartPointAccuracyAcceptable(temp))) {
			sTempLocation = temp;
			return false;
		}else 
		    return true; 
	}
	
	public boolean isStartPointAccuracyAcceptable(CustLocation loc) {
        return loc.getRadius() < START_POINT_RADIUS;
    }
	
    public boolean isMiddlePointAccuracyAcceptable(CustLocation loc) {
        return loc.getRadius() < MIDDLE_POINT_RADIUS;
    }
    
    public boolean isDistanceLongEnough(CustLocation lastPoint, CustLocation loc) {
        return GpsUtils.getDistance(mContext, lastPoint, loc) >= DISTANCE_MINIMUM;
    }
    
    public boolean isBreakPoint(CustLocation init, CustLocation end) {
    	return GpsUtils.getDistance(mContext, init, end) > DISTANCE_MAXIMUM;
	}
    
    public boolean isZeroPoint(CustLocation loc) {
        // Both coordinates must be under 0.1 for a point to count as zero; one small coordinate
        // alone is not enough.
        return loc.getLatitude() < 0.1 && loc.getLongitude() < 0.1; 
    }
}
