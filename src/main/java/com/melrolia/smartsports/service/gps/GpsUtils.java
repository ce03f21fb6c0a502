/*
 * Converts, measures and reshapes lists of CustLocation for track display and statistics.
 * Distances come from Baidu DistanceUtil on the stored latitude/longitude, and speeds, segment
 * splits and route simplification are built on them. convertToLists cuts a track wherever
 * consecutive points lie more than GpsDataFilter.DISTANCE_MAXIMUM apart. convert2RoadPoints merges
 * nearly straight runs, then recomputes speeds from the remaining points. sortList,
 * reCalculateSpeed and convert2RoadPoints change the passed list or its points in place.
 */
package com.melrolia.smartsports.service.gps;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.melrolia.smartsports.cloud.GPSUploadData;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GpsUtils {

	public static LatLng convertToBaiduLatLng(CustLocation custLoc) {
		LatLng baiduLatLng = new LatLng(custLoc.getLatitude(),
				custLoc.getLongitude());
		return baiduLatLng;
	}

	public static List<CustLocation> convertToCustLocation(List<GPSUploadData> list) {
		List<CustLocation> custList = new ArrayList<CustLocation>();
		for (GPSUploadData r : list) {
			double lat = Double.valueOf(r.getLatitude());
			double lng = Double.valueOf(r.getLongitude());
			long time = r.getDate();
			// Records without a velocity get speed 0.
			float speed = 0;
			if (r.getVelocity() != null) {
				speed = Float.valueOf(r.getVelocity());
			}

			custList.add(new CustLocation(time, lat, lng, speed));
		}
		return custList;
	}

	public static List<CustLocation> convertToList(List<List<CustLocation>> list) {
		List<CustLocation> pointList = new ArrayList<CustLocation>();
		for (List<CustLocation> a : list) {
			pointList.addAll(a);
		}
		return pointList;
	}

	/**
	 * Splits a time-ordered track into segments, starting a new one whenever a point is more than
	 * 300 from the one before it; for example A, B 50 from A, and C 400 from B give [[A, B], [C]].
	 * The list must be non-empty, since its first element is read unconditionally.
	 */
	public static List<List<CustLocation>> convertToLists(Context context, List<CustLocation> list) {
		List<List<CustLocation>> polyPoints = new ArrayList<List<CustLocation>>();
		
		List<CustLocation> temp0 = new ArrayList<CustLocation>();
		CustLocation firstInitLocation = list.get(0);
		temp0.add(firstInitLocation);
		polyPoints.add(temp0);
		for (int i = 1; i < list.size(); i++) {
			// firstInitLocation holds the point before index i and moves forward at the end of
			// each pass.
			CustLocation previousLocation = firstInitLocation;
			CustLocation currentLocation  = list.get(i);
			
			if (isBreakPoint(context, previousLocation, currentLocation)) {
				List<CustLocation> temp = new ArrayList<CustLocation>();
				temp.add(currentLocation);
				polyPoints.add(temp);
			} else { 
				List<CustLocation> temp = polyPoints
						.get(polyPoints.size() - 1);
				temp.add(currentLocation);
			}
			
			firstInitLocation = currentLocation;
		}
		return polyPoints;
	}
	
	private static boolean isBreakPoint(Context context, CustLocation init, CustLocation end) {
		return GpsUtils.getDistance(context, init, end) > GpsDataFilter.DISTANCE_MAXIMUM;
	}
	
	/**
	 * @param loc0
	 * @param loc1
	 * @return loc0到loc1的距离 , loc0 loc1 为百度坐标系下
	 */
	public static float getDistance(Context context, CustLocation loc0,
			CustLocation loc1) {
		LatLng ppt0 = convertToBaiduLatLng(loc0);
		LatLng ppt1 = convertToBaiduLatLng(loc1);
			
		return (float) DistanceUtil.getDistance(ppt0, ppt1);
	}
	
	public static float getGpsClimb(CustLocation custLoc0, CustLocation custLoc1) {
		float result = (float) (custLoc1.getAltitude() - custLoc0.getAltitude());
		// Only gains count; a descent yields 0.
		return result > 0 ? result : 0;
	}
	
	public static double getBarometerClimb(double loc0, double loc1) {
		double result = loc1 - loc0;
		// A rise not above 0.2f counts as 0, and so does a descent.
		return result > 0.2f ? result : 0;
	}
	
	public static float getBaiduDistance(Context context, LatLng latLng0, LatLng latLng1) {
		return (float) DistanceUtil.getDistance(latLng0, latLng1);
	}

	/**
	 * @param loc0
	 * @param loc1
	 * @return loc0到loc1的距离 , loc0 loc1 为百度坐标系下
	 */
	public static double getApproximateDistance(CustLocation loc0,
			CustLocation loc1) {
		// Sum of absolute degree differences: a cheap comparison value rather than a length in
		// meters.
		return (Math.abs(loc0.getLatitude() - loc1.getLatitude())
				+ Math.abs(loc0.getLongitude() - loc1.getLongitude()));
	}

	public static List<Address> getAddressByGeocoder(Context context,
			Location location) {
		// Reverse Geo-coding with latitude, longitude

		Geocoder geocoder = new Geocoder(context, Locale.getDefault());
		List<Address> addresses = null;
		// Any exception yields null; at most one address is requested.
		try {
			addresses = geocoder.getFromLocation(location.getLatitude(),
					location.getLongitude(), 1);
		} catch (Exception e) {
		}

		return addresses;
	}

	/**
	 * @param loc0
	 * @param loc1
	 * @return 两点距离内走过的持续时间  
	 */
	public static float getDuration(CustLocation loc0, CustLocation loc1) {
		// Divides the time difference by 1000, so getTime values 2000 apart give 2.0.
		return (loc1.getTime() - loc0.getTime()) / 1000f;
	}
	/**
	 * @param loc0
	 * @param loc1
	 * @return 两点距离内走过的平均速度
	 */
	public static float getSpeed(Context context, CustLocation loc0, CustLocation loc1) {
		// A zero or negative duration returns 0 instead of dividing by it.
		if (getDuration(loc0, loc1) <= 0) {
			return 0;
		}
		return getDistance(context,loc0,loc1) / getDuration(loc0, loc1);
	}
	
	public static float getAvAltitudeFromList(List<CustLocation> list) {
		// A null or empty list averages to 0.
		if (list == null || list.size() == 0) {
			return 0;
		}
		double result = 0;
		for (CustLocation loc : list) {
			result += loc.getAltitude();
		}
		return ((float) result) / list.size();
	}

	
	/**
	 * Simplifies a track by sliding a window p0, p1, p2 over it. When the triple is nearly
	 * straight, the last kept point is replaced by p2; otherwise p2 is appended. An append is also
	 * forced when the last two kept points are more than 100 apart or when p0 or p1 is a pause. A
	 * list of fewer than three points is returned as is, without speed recalculation.
	 */
	public static List<CustLocation> convert2RoadPoints(Context context, List<CustLocation> locs) {
		if (locs.size() < 3) {
			return locs;
		}
		
		List<CustLocation> ll = new ArrayList<CustLocation>();
		ll.add(locs.get(0));
		ll.add(locs.get(1));
		// times starts at 2 and rises with each replacement; reaching 5 after three replacements
		// in a row forces an append and resets it.
		int times = 2;
		for (int i = 0; i <= locs.size() - 3; i++) {
			CustLocation p0 = locs.get(i);
			CustLocation p1 = locs.get(i+1);
			CustLocation p2 = locs.get(i+2);
			
			if (getDistance(context, ll.get(ll.size() - 2), ll.get(ll.size() - 1)) > 100) {
				ll.add(p2);
				continue;
			}
			
			if (p0.isPause() || p1.isPause()) {
				ll.add(p2);
				continue;
			}
			
			if ((times == 5) || !isPointsStraight(context, p0, p1, p2)) {
				ll.add(p2);
				times = 2;
				continue;
			}
			ll.set(ll.size() - 1, p2);	
			times++;
		}
		 // Speeds are recomputed because merged points now lie farther apart than they did in the
		 // input.
		 ll = reCalculateSpeed(context, ll);
		return ll;
	}
	
	/**
	 * Straight means the first leg is under 100 and the path through p1 is at most 1% longer than
	 * p0 to p2. AB 50, BC 50, AC 99.5 passes (100 ≤ 100.495); AC 98 fails (100 > 98.98).
	 */
	private static boolean isPointsStraight(Context context, CustLocation p0, CustLocation p1, CustLocation p2) {
		float distancAB = getDistance(context, p0, p1);
		float distancBC = getDistance(context, p1, p2);
		float distancAC = getDistance(context, p0, p2);
		
		if (distancAB >= 100) {
			return false;
		}
		
		if (distancAB + distancBC > distancAC * 1.01f) {
			return false;
		}
		return true;	
	}
	
	public static List<CustLocation> reCalculateSpeed(Context context,
			List<CustLocation> list) {
		// The first and last points keep their speed; each other point gets the average speed from
		// its predecessor, written into the shared CustLocation objects.
		for (int i = 1; i < list.size() - 1; i++) {
			CustLocation prev = list.get(i - 1);
			CustLocation current = list.get(i);
			current.setSpeed(getSpeed(context, prev, current));
		}
		return list;
	}
	
	/**
	 * Bubble sorts in place by ascending time. Each pass ends at the position of the last swap,
	 * since everything after it is already in order. A pass with no swap, or whose last swap was
	 * at 0, ends the loop. Equal times keep their order, and empty or one-element lists come back
	 * unchanged.
	 */
	public static List<CustLocation> sortList(List<CustLocation> list) {
		int last = list.size() - 1;
		do {
			int k = 0;
			for (int i = 0; i < last; i++) {
				if (list.get(i).getTime() > list.get(i + 1).getTime()) {
					k = i;
					CustLocation tmp = list.get(i);
					list.set(i, list.get(i + 1));
					list.set(i + 1, tmp);
				}
			}
			last = k;
		} while (last > 0);
		return list;
	}
	
}
