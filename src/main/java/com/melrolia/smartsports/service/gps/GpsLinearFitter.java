/*
 * Helpers that snap a fix onto a fitted straight line and average speed over a run of fixes.
 */
package com.melrolia.smartsports.service.gps;

import java.util.List;

public class GpsLinearFitter {
	
	/**
	 * Projects the point perpendicularly onto the line latitude = m·longitude + n, treating
	 * degrees as plane coordinates. One coefficient is a slope through the origin, two are
	 * intercept then slope, and any other count returns the point unchanged. For example, m=1,
	 * n=0, latitude 2 and longitude 0 give longitude (0+2)/2 = 1 and latitude 1. The passed object
	 * is modified and returned.
	 */
	private static CustLocation getNearbyPoint(CustLocation point, double[] coeff)
	{
	    if (coeff.length == 0 || coeff.length >2) {
	        return point;
	    }
		double[] loc = new double[] {point.getLatitude(),point.getLongitude()};
		double y_ = loc[0];
		double x_ = loc[1];
		double m = 1;
		double n = 0;
		if (coeff.length == 1) {
		    m = coeff[0];
		    n = 0;
		}
		if (coeff.length == 2) {
		    n = coeff[0];
            m = coeff[1];
        }
		double x = (x_ + m * (y_ - n)) / (m*m + 1);
		double y = m * x + n;
		loc[0] = y;
		loc[1] = x;
		return updateLocation(point, loc);
	}
	private static CustLocation updateLocation(CustLocation loc, double[] latandlong) {
		loc.setLatitude(latandlong[0]);
		loc.setLongitude(latandlong[1]);
		return loc;
	}
	
	/**
	 * Sums speed times each time step and divides by the total span, which gives a time-weighted
	 * mean of the point speeds. Equal first and last times produce a non-finite float result.
	 */
	private static float getAverageSpeed(List<CustLocation> list) {
		
		float duration = list.get(list.size() - 1).getTime() - list.get(0).getTime();
		
		float distance = 0;
		for (int i = 1; i < list.size(); i++) {
			float t = list.get(i).getTime() - list.get(i-1).getTime();
			distance += list.get(i).getSpeed() * t;
		}
		
		return distance / duration;
		
	}
}
