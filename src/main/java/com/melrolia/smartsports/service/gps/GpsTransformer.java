/*
 * Converts BD-09 to WGS-84 through GCJ-02, and back, point by point; each step returns a new {lat,
 * lng} pair that the public methods write back into the point. Points outside a fixed
 * latitude/longitude box get no GCJ-02 offset, though the BD-09 step still shifts them.
 */
package com.melrolia.smartsports.service.gps;

import java.util.List;

/**
 * Converts track points between WGS-84, GCJ-02 and BD-09 (bd09ll). The points are changed in
 * place and the same list is returned, so a list converted to WGS-84 and later back to BD-09 ends
 * where it started. A null list is returned as is.
 */
public class GpsTransformer {
	/**
	 * A and EE turn the metre offsets of offsetLat and offsetLng into degrees through the local
	 * radii of curvature.
	 */
	private static final double A = 6378245.0;
	private static final double EE = 0.00669342162296594323;
	private static final double X_PI = Math.PI * 3000.0 / 180.0;

	public static List<CustLocation> transform_To_WGS84(List<CustLocation> list) {
		if (list != null) {
			for (CustLocation loc : list) {
				// BD-09 is undone first, then the GCJ-02 offset.
				double[] gcj = bd09ToGcj02(loc.getLatitude(), loc.getLongitude());
				double[] wgs = gcj02ToWgs84(gcj[0], gcj[1]);
				loc.setLatitude(wgs[0]);
				loc.setLongitude(wgs[1]);
			}
		}
		return list;
	}

	public static List<CustLocation> transform_To_BD09(List<CustLocation> list) {
		if (list != null) {
			for (CustLocation loc : list) {
				double[] gcj = wgs84ToGcj02(loc.getLatitude(), loc.getLongitude());
				double[] bd = gcj02ToBd09(gcj[0], gcj[1]);
				loc.setLatitude(bd[0]);
				loc.setLongitude(bd[1]);
			}
		}
		return list;
	}

	private static boolean outOfChina(double lat, double lng) {
		// Box test; points outside it pass through wgs84ToGcj02 unchanged.
		return lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271;
	}

	private static double[] wgs84ToGcj02(double lat, double lng) {
		if (outOfChina(lat, lng)) {
			return new double[] { lat, lng };
		}
		// Offsets are taken from coordinates centred on longitude 105 and latitude 35.
		double dLat = offsetLat(lng - 105.0, lat - 35.0);
		double dLng = offsetLng(lng - 105.0, lat - 35.0);
		double radLat = lat / 180.0 * Math.PI;
		double magic = Math.sin(radLat);
		magic = 1 - EE * magic * magic;
		double sqrtMagic = Math.sqrt(magic);
		dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
		dLng = (dLng * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
		return new double[] { lat + dLat, lng + dLng };
	}

	/**
	 * The forward offset has no closed inverse; a few fixed-point steps bring it below 1e-9 degree.
	 */
	private static double[] gcj02ToWgs84(double lat, double lng) {
		// Starts from the GCJ-02 point, then subtracts the forward error each round; the check
		// comes after the correction, so the returned point includes it. After 10 rounds the last
		// estimate is returned even if the error is larger.
		double wLat = lat;
		double wLng = lng;
		for (int i = 0; i < 10; i++) {
			double[] g = wgs84ToGcj02(wLat, wLng);
			double eLat = g[0] - lat;
			double eLng = g[1] - lng;
			wLat -= eLat;
			wLng -= eLng;
			if (Math.abs(eLat) < 1e-9 && Math.abs(eLng) < 1e-9) {
				break;
			}
		}
		return new double[] { wLat, wLng };
	}

	private static double[] gcj02ToBd09(double lat, double lng) {
		// BD-09 works in polar form: the radius and angle each get a small perturbation, then a
		// constant shift is added.
		double z = Math.sqrt(lng * lng + lat * lat) + 0.00002 * Math.sin(lat * X_PI);
		double theta = Math.atan2(lat, lng) + 0.000003 * Math.cos(lng * X_PI);
		// atan2(lat, lng) makes the sine give latitude and the cosine longitude.
		return new double[] { z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065 };
	}

	private static double[] bd09ToGcj02(double lat, double lng) {
		// The inverse removes the shift first, then subtracts the perturbations evaluated at the
		// shifted point.
		double x = lng - 0.0065;
		double y = lat - 0.006;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
		return new double[] { z * Math.sin(theta), z * Math.cos(theta) };
	}

	private static double offsetLat(double x, double y) {
		// sqrt of abs(x) keeps the term defined west of the centre, where x is negative.
		double r = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
		r += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
		r += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
		r += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
		return r;
	}

	private static double offsetLng(double x, double y) {
		double r = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
		r += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
		r += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
		r += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
		return r;
	}
}
