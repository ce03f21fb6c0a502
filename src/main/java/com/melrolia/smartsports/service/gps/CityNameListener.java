/*
 * Callback that receives the city name of each Baidu location fix.
 */
package com.melrolia.smartsports.service.gps;

public interface CityNameListener {
	
	public void onReceiveCityName(String cityName);
}
