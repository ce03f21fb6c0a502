/*
 * Process-wide holder that adds one GpsStatus listener to the system LocationManager and removes
 * it again. The first context given to getInstance is kept for all later calls. startUpdateStatus
 * creates the listener once and reuses it, so stop and start can alternate.
 */
package com.melrolia.smartsports.service.gps;

import android.content.Context;
import android.location.GpsStatus;
import android.location.LocationManager;

public class GpsStatusUpdater {
	private static final String TAG = GpsDataFilter.class.getSimpleName();
	private static GpsStatusUpdater mGpsStatusUpdater;
	private Context mContext;
	private GpsStatusListener mGpsListener = null;
	
	private GpsStatusUpdater(Context context) {
		mContext = context;
	}

	/**
	 * Later calls return the existing instance and ignore their context argument.
	 */
	public static GpsStatusUpdater getInstance(Context context) {
		if (mGpsStatusUpdater == null) {
			mGpsStatusUpdater = new GpsStatusUpdater(context);
		}
		return mGpsStatusUpdater;
	}

	public void startUpdateStatus() {
		if (mGpsListener == null) {
			mGpsListener = new GpsStatusListener();
		}
		getLocationManager().addGpsStatusListener(mGpsListener);
	}

	public void stopUpdateStatus() {
		// Before any start there is no listener to remove, so this does nothing.
		if (mGpsListener != null) {
			getLocationManager().removeGpsStatusListener(mGpsListener);
		}
	}

	private LocationManager getLocationManager() {
		return (LocationManager) mContext
				.getSystemService(Context.LOCATION_SERVICE);
	}

	public class GpsStatusListener implements GpsStatus.Listener {

		public void onGpsStatusChanged(int event) {

			// The listed events and any others all leave the switch without action.
			switch (event) {

			case GpsStatus.GPS_EVENT_FIRST_FIX:

				break;

			case GpsStatus.GPS_EVENT_SATELLITE_STATUS:

				break;

			case GpsStatus.GPS_EVENT_STARTED:
				break;

			case GpsStatus.GPS_EVENT_STOPPED:
				break;
			}
		}

	}
}
