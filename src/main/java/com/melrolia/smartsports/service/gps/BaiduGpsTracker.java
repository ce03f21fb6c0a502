/*
 * Wraps a Baidu LocationClient so callers get periodic fixes, either as CustLocation objects or as
 * city names. Both request methods adjust the client's current option, register the same internal
 * BDLocationListener, start the client and ask for an immediate fix. That listener then passes
 * each fix to whichever of the two listener references has been set, so one client can serve both
 * kinds of request. Listeners are held only through WeakReference, so a caller must keep its own
 * strong reference or reports stop without notice. cancelLocationUpdate stops the client and
 * unregisters the internal listener.
 */
package com.melrolia.smartsports.service.gps;

import android.content.Context;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.melrolia.smartsports.utils.FihDate;

import java.lang.ref.WeakReference;
import java.util.Date;

public class BaiduGpsTracker {
    private static final String TAG = BaiduGpsTracker.class.getSimpleName();
    private LocationClient         locationClient;
    private WeakReference<GpsListener> mWeakRef;
    private WeakReference<CityNameListener> mCityNameListenerReference;

    public BaiduGpsTracker(Context context) {
    	 LocationClientOption option = new LocationClientOption();
         option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
         // Requests Baidu bd09ll latitude/longitude for every fix this client reports.
         option.setCoorType("bd09ll");
         locationClient = new LocationClient(context, option);
    }

    public boolean requestLocationUpdate(int interval, GpsListener listener) {
        // The interval is in milliseconds and must lie in [1000, 5000]; 999 or 5001 throws before
        // any client state changes.
        if (interval < 1000 || interval > 5000 ) {
            throw new RuntimeException("interval should be [1000, 5000] ms.");
        }
        // Starts from the client's current option, so settings made earlier are kept, such as
        // address lookup from the city-name request.
        LocationClientOption option2 = locationClient.getLocOption();
        option2.setOpenGps(true);
        option2.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option2.setScanSpan(interval);
        locationClient.setLocOption(option2);

        // Replaces any earlier location listener; only the latest one receives reports.
        mWeakRef = new WeakReference<GpsListener>(listener);
        locationClient.registerLocationListener(locationListener);
        locationClient.start();
        // Asks for a fix now rather than waiting a full scan span.
        locationClient.requestLocation();
        
        return true;
    }

    public void cancelLocationUpdate() {
    	// Skips the stop and unregister if the client was never started or is already stopped, so
    	// repeated calls do nothing further.
    	if (locationClient.isStarted()) {
    		Log.d(TAG, "client.isStarted");
		    locationClient.stop();
            locationClient.unRegisterLocationListener(locationListener);
		}
    }

    private void reportLocationUpdate(BDLocation location) {
        // The timestamp comes from the device clock when the callback runs, not from the fix
        // itself.
        final long time = FihDate.getUTCTimeStamp_New(new Date());
        // Tell he listeners that there's been an update
        GpsListener listener = mWeakRef.get();
        // A listener that has been garbage-collected is skipped without error.
        if (listener != null) {
            final CustLocation loc = new CustLocation(location, time);
            listener.onReceiveLocation(loc);
        }
    }
    
    
    private void reportCityNameUpdate(BDLocation location) {
    	CityNameListener listener = mCityNameListenerReference.get();
    	if (listener != null) {
			listener.onReceiveCityName(location.getCity());
		}
    }
    
    public boolean requestLocationUpdate(int interval, CityNameListener cityNameListener) {
        if (interval < 1000 || interval > 5000 ) {
            throw new RuntimeException("interval should be [1000, 5000] ms.");
        }
        LocationClientOption option2 = locationClient.getLocOption();
        option2.setScanSpan(interval);
        // Address lookup is turned on so the fix carries a city for getCity.
        option2.setIsNeedAddress(true);
        locationClient.setLocOption(option2);
        mCityNameListenerReference = new WeakReference<CityNameListener>(cityNameListener);
        locationClient.registerLocationListener(locationListener);
        locationClient.start();
        locationClient.requestLocation();
        
        return true;
    }

    private BDLocationListener locationListener = new BDLocationListener() {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Don't do anything if we don't have a listener
        	if (mWeakRef != null) {
        		reportLocationUpdate(location);
			}
        		
        	
            // Checked separately from the location report, so one fix can reach both listeners
            // when both requests were made.
            if (mCityNameListenerReference != null) {
            	reportCityNameUpdate(location);
            }
        }
    };

}
