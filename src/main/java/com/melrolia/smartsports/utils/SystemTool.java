/*
 * Static device-state queries. The location and barometer checks return false when their system
 * service is missing. No answer is cached, so each call reflects the current state.
 */
package com.melrolia.smartsports.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.preference.PreferenceManager;

/**
 * Device state checks: location providers, network, barometer, and the default preferences.
 */
public class SystemTool {

	/** True if GPS or network location is on. */
	public static boolean isLocatingOn(Context context) {
		// Either provider being enabled is enough, so a phone with only network location on still
		// counts as locating.
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
	}

	public static boolean isGpsOn(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	public static SharedPreferences getDefaultPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static boolean isBarometerExists(Context context) {
		SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		return sm != null && sm.getDefaultSensor(Sensor.TYPE_PRESSURE) != null;
	}

	/**
	 * Only reports a connected active network, through Utils; it does not test that any server can
	 * be reached.
	 */
	public static boolean isInternetAvailable(Context context) {
		return Utils.isNetworkAvailable(context);
	}
}
