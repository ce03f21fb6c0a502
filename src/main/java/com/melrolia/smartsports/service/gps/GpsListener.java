package com.melrolia.smartsports.service.gps;

/**
 * Receives timestamped fixes from BaiduGpsTracker at the requested interval.
 */
public interface GpsListener {
	/**
	 * Called when we obtain a new location from the GPS
	 * @param loc - The new location
	 */
	public void onReceiveLocation(CustLocation loc);
}
