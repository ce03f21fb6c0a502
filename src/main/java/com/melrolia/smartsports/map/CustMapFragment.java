/*
 * Manages one process-wide Baidu SupportMapFragment and draws running tracks on it. getInstance
 * builds the shared instance once and rebuilds the inner map fragment when the drag setting
 * changes. Callers then place it with insertToContainer and draw with either drawAllPath or
 * drawTrackingPath: drawAllPath adds start and end markers and speed-colored segments and fits the
 * view to the track, while drawTrackingPath shows the current position plus a red line. All state
 * is static, so every caller shares the same map, context and pending track. drawAllPath stores
 * its list so onMapLoaded can frame it once the map is ready, and the first finished status change
 * clears it.
 */
package com.melrolia.smartsports.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;

import com.solrovel.antarun.R;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.DotOptions;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.SupportMapFragment;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.melrolia.smartsports.service.gps.CustLocation;
import com.melrolia.smartsports.service.gps.GpsUtils;
import com.melrolia.smartsports.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class CustMapFragment implements BaiduMap.OnMapLoadedCallback,
		BaiduMap.OnMapStatusChangeListener {

	/**
	 * Fully opaque alpha for the colors built with Color.argb in the deprecated color helpers.
	 */
	private static final int POLYLINE_ALPHA = 255;

	private static final int PLLYLINE_WIDTH = 20;

	private static final float BAIDU_ZOOM_LEVEL = 19;

	/**
	 * Speed thresholds used only by the deprecated getPolylineColor and getMixedColor.
	 */
	private static final float DECISION_SPEED = 10;

	private static final float HALF_DECISION_SPEED = 5;

	/**
	 * Singleton and map fragment are static, so every getInstance caller shares one map and
	 * whatever overlays were last drawn on it.
	 */
	private static CustMapFragment mCustMapFragment;

	private static SupportMapFragment mBaiduMapFragment;

	/**
	 * Application context stored by getInstance; getColor reads the running-speed preference
	 * through it.
	 */
	private static Context mContext;

	/**
	 * Drag setting the current map fragment was built with; getInstance compares against it to
	 * decide whether to rebuild.
	 */
	private static boolean mCanDrag = true;

	/**
	 * Track waiting to be framed when the map reports it has loaded; null again once any status
	 * change has finished.
	 */
	private static List<CustLocation> mGpsList;

	/**
	 * Message.what set by requestSnapshot; a handler should check it before casting obj to Bitmap.
	 */
	public static final int MSG_SNAPSHOT_CREATED = 563;

	private CustMapFragment(Context context, boolean canDrag) {
		initFragment(context, canDrag);
	}

	/**
	 * On the first call the constructor builds the map fragment with canDrag. Later calls keep the
	 * same object but rebuild mBaiduMapFragment when canDrag differs from the stored setting. A
	 * rebuilt fragment is a new instance, so it has to be inserted into a container again. Only
	 * the application context is stored, so the static field holds no activity.
	 */
	public static CustMapFragment getInstance(Context context, boolean canDrag) {
		if (mCustMapFragment == null) {
			mCustMapFragment = new CustMapFragment(
					context.getApplicationContext(), canDrag);
		}
		if (mCanDrag != canDrag) {
			initFragment(context.getApplicationContext(), canDrag);
		}
		return mCustMapFragment;
	}

	public BaiduMap getBaiduMap() {
		return mBaiduMapFragment.getBaiduMap();
	}

	public void insertToContainer(FragmentManager fragManager,
			int containerViewId) {
		fragManager.beginTransaction()
				.replace(containerViewId, mBaiduMapFragment).commit();
	}

	public void removeFromContainer(FragmentManager fragmentManager) {
		fragmentManager.beginTransaction().remove(mBaiduMapFragment).commit();
	}

	/**
	 * Registers this object for map-loaded and status-change callbacks and wipes the map. For a
	 * non-empty list it then draws markers and one colored segment per point pair, and animates to
	 * fit the track. The list is kept in mGpsList so that, if the map had not finished loading
	 * yet, onMapLoaded repeats the framing.
	 */
	public void drawAllPath(Context context, List<CustLocation> list) {
		getBaiduMap().setOnMapLoadedCallback(this);
		getBaiduMap().setOnMapStatusChangeListener(this);
		cleanMap();
		if (!list.isEmpty() && list != null) {
			addMarker(list);
			drawBaiduPolylineInColor(list);
			mGpsList = list;
			aimAndZoomMap(list);
		}

	}

	/**
	 * Clears the map and shows the latest position, then draws the track. With a single point and
	 * type false it falls back to drawAllPath, which clears the map again, so the latest position
	 * is drawn a second time. Otherwise a red line is drawn, which needs at least two points, so a
	 * single point with type true shows only the position.
	 */
	public void drawTrackingPath(Context context, List<CustLocation> list,
			CustLocation location, boolean type) {
		cleanMap();
		drawLatestLocation(location);
		if (!list.isEmpty() && list != null) {
			if (list.size() == 1 && !type) {
				drawAllPath(mContext, list);
				drawLatestLocation(location);
			} else {
				drawBaiduPolylineInRed(list);
			}

		}
	}

	/**
	 * Turns on the my-location layer with the point's radius as accuracy and animates the map
	 * center to the point. A null point leaves the map as cleanMap left it.
	 */
	public void drawLatestLocation(CustLocation lastPoint) {
		if (lastPoint != null) {
			BaiduMap baiduMap = getBaiduMap();
			baiduMap.setMyLocationEnabled(true);
			MyLocationData myLoc = new MyLocationData.Builder()
					.accuracy(lastPoint.getRadius())
					.latitude(lastPoint.getLatitude())
					.longitude(lastPoint.getLongitude()).build();
			baiduMap.setMyLocationData(myLoc);

			LatLng ll = new LatLng(lastPoint.getLatitude(),
					lastPoint.getLongitude());
			MapStatus status = new MapStatus.Builder().target(ll).build();
			baiduMap.animateMapStatus(MapStatusUpdateFactory
					.newMapStatus(status));
		}
	}

	/**
	 * Asynchronous: the bitmap arrives later on the handler as a Message with what set to
	 * MSG_SNAPSHOT_CREATED and the bitmap in obj.
	 */
	public void requestSnapshot(final Handler handler) {

		getBaiduMap().snapshot(new BaiduMap.SnapshotReadyCallback() {

			@Override
			public void onSnapshotReady(Bitmap bm) {
				Message msg = new Message();
				msg.what = MSG_SNAPSHOT_CREATED;
				msg.obj = bm;
				handler.sendMessage(msg);
			}
		});

	}

	/**
	 * Frames a track stored by drawAllPath, provided no status change has finished since it was
	 * drawn.
	 */
	@Override
	public void onMapLoaded() {
		if (mGpsList != null) {
			aimAndZoomMap(mGpsList);
		}
	}

	@Override
	public void onMapStatusChange(MapStatus mapStatus) {

	}

	/**
	 * Dropping the stored track here means later map loads leave the current view as it is.
	 */
	@Override
	public void onMapStatusChangeFinish(MapStatus mapStatus) {
		mGpsList = null;
	}

	@Override
	public void onMapStatusChangeStart(MapStatus mapStatus) {

	}

	/**
	 * Updates the static context and drag flag before building the fragment, because
	 * initBaiduFragment reads mCanDrag.
	 */
	private static void initFragment(Context context, boolean canDrag) {
		mContext = context;
		mCanDrag = canDrag;
		initBaiduFragment(context);

	}

	/**
	 * Both variants start at zoom 19 on a normal map without zoom controls or overlooking. The
	 * non-draggable one also turns off zoom, rotate and scroll gestures, leaving a fixed view.
	 */
	private static void initBaiduFragment(Context context) {
		if (mCanDrag) {
			MapStatus status = new MapStatus.Builder().zoom(BAIDU_ZOOM_LEVEL)
					.build();
			BaiduMapOptions options = new BaiduMapOptions().mapStatus(status)
					.mapType(BaiduMap.MAP_TYPE_NORMAL).zoomControlsEnabled(false)
					.overlookingGesturesEnabled(false);
			mBaiduMapFragment = SupportMapFragment.newInstance(options);
		} else {
			MapStatus status = new MapStatus.Builder().zoom(BAIDU_ZOOM_LEVEL)
					.build();
			BaiduMapOptions options = new BaiduMapOptions().mapStatus(status)
					.mapType(BaiduMap.MAP_TYPE_NORMAL).zoomGesturesEnabled(false)
					.rotateGesturesEnabled(false).scrollGesturesEnabled(false)
					.zoomControlsEnabled(false).overlookingGesturesEnabled(false);
			mBaiduMapFragment = SupportMapFragment.newInstance(options);
		}
	}

	/**
	 * Hides the my-location layer and removes every overlay, so callers must redraw the position
	 * and track afterwards.
	 */
	private void cleanMap() {
		mBaiduMapFragment.getBaiduMap().setMyLocationEnabled(false);
		getBaiduMap().clear();
	}

	/**
	 * Expects a non-empty list: one point gets a single location icon, while more get start and
	 * end icons on the first and last points.
	 */
	private void addMarker(List<CustLocation> list) {
		if (list.size() == 1) {
			addSingleMarker(list.get(0));
		} else {
			addTwoMarker(list.get(0), list.get(list.size() - 1));
		}
	}

	private void addSingleMarker(CustLocation location) {
		BitmapDescriptor markerIcon = BitmapDescriptorFactory
				.fromResource(R.drawable.location_icon);
		// Anchor (0.5, 1) puts the bottom center of the icon on the point.
		MarkerOptions marker = new MarkerOptions()
				.position(GpsUtils.convertToBaiduLatLng(location))
				.anchor(0.5f, 1).icon(markerIcon);
		getBaiduMap().addOverlay(marker);
	}

	private void addTwoMarker(CustLocation start, CustLocation stop) {

		BitmapDescriptor startIcon = BitmapDescriptorFactory
				.fromResource(R.drawable.map_icon_loc_a);
		BitmapDescriptor stopIcon = BitmapDescriptorFactory
				.fromResource(R.drawable.map_icon_loc_b);

		MarkerOptions startMarker = new MarkerOptions()
				.position(GpsUtils.convertToBaiduLatLng(start)).anchor(0.5f, 1)
				.icon(startIcon);
		MarkerOptions stopMarker = new MarkerOptions()
				.position(GpsUtils.convertToBaiduLatLng(stop)).anchor(0.5f, 1)
				.icon(stopIcon);

		getBaiduMap().addOverlay(startMarker);
		getBaiduMap().addOverlay(stopMarker);
	}

	/**
	 * Does nothing for a null or empty list, or when no status update is built.
	 */
	private void aimAndZoomMap(List<CustLocation> list) {
		if (list != null && !list.isEmpty()) {
			MapStatusUpdate statusUpdate = getBaiduMapStatus(list);
			if (statusUpdate != null) {
				mBaiduMapFragment.getBaiduMap().animateMapStatus(
						getBaiduMapStatus(list));
			}
		}
	}

	/**
	 * Draws the whole track as one red polyline; lists with fewer than two points draw nothing.
	 */
	private void drawBaiduPolylineInRed(List<CustLocation> custLocations) {
		if (custLocations.size() >= 2) {
			List<LatLng> points = new ArrayList<LatLng>();

			for (CustLocation location : custLocations) {
				points.add(GpsUtils.convertToBaiduLatLng(location));
			}
	
			OverlayOptions polyline = new PolylineOptions().width(PLLYLINE_WIDTH)
					.color(Color.RED).points(points);
			mBaiduMapFragment.getBaiduMap().addOverlay(polyline);
		}

	}

	/**
	 * Draws n - 1 two-point segments for n points, each colored by getColor using the speed of its
	 * end point. For example, points A, B, C give segment A-B colored by B's speed and B-C colored
	 * by C's. A single point draws nothing.
	 */
	private void drawBaiduPolylineInColor(List<CustLocation> custLocations) {
		List<LatLng> points = new ArrayList<LatLng>();
		OverlayOptions polyline;
		if (custLocations.size() != 1) {
			CustLocation previousLocation;
			previousLocation = custLocations.get(0);
			List<CustLocation> remaining = custLocations.subList(1, custLocations.size());
			// one segment per pair of consecutive points, colored by speed
			for (CustLocation presentLocation : remaining) {
				points.clear();
				points.add(GpsUtils.convertToBaiduLatLng(previousLocation));
				points.add(GpsUtils.convertToBaiduLatLng(presentLocation));
				int color;
				color = getColor(presentLocation.getSpeed());
				polyline = new PolylineOptions().width(PLLYLINE_WIDTH)
						.color(color).points(points);
				
				mBaiduMapFragment.getBaiduMap().addOverlay(polyline);
				previousLocation = presentLocation;
			}

		}

	}

	/**
	 * Adds a black dot of radius 10 for each point, with its converted coordinates stored in the
	 * overlay's extra bundle.
	 */
	@Deprecated
	private void drawBaiduDots(List<CustLocation> points) {
		for (CustLocation item : points) {
			Bundle info = new Bundle();
			LatLng latLng = GpsUtils.convertToBaiduLatLng(item);
			info.putDouble("Latidude :", latLng.latitude);
			info.putDouble("Longitude:", latLng.longitude);
			OverlayOptions test = new DotOptions().color(Color.BLACK).radius(10)
					.center(latLng).visible(true).extraInfo(info);
			mBaiduMapFragment.getBaiduMap().addOverlay(test);
		}
	}

	/**
	 * Zero speed gives opaque red and speed above DECISION_SPEED gives opaque green; anything else
	 * uses the preference-based getColor.
	 */
	@Deprecated
	private int getPolylineColor(float speed) {
		if (speed == 0) {
			return Color.argb(POLYLINE_ALPHA, 255, 0, 0);
		}
		if (speed > DECISION_SPEED) {
			return Color.argb(POLYLINE_ALPHA, 0, 255, 0);
		}
		return getColor(speed);
	}
	
	// speed is in m/s; compared in km/h against the preferred running speed
	private int getColor(float speed){
		// The threshold is 60 / (12 - preference) in integer division, then widened to float. The
		// default preference 1 gives 60 / 11 = 5, so a segment gets the first color when 3.6 *
		// speed exceeds 5 km/h (above about 1.39 m/s) and the second color otherwise.
		int PreferencSpeed = 12- Utils.getSharedPreferenceIntValue(mContext, "key_running_speed", 1);
		float runningSpeed = 60 / PreferencSpeed;
		if(3.6F * speed > runningSpeed) {
			return -16712451;
		}
		return -15047515;
	}

	/**
	 * Blends red through yellow to green. Below HALF_DECISION_SPEED, red stays full and green
	 * rises: speed 2.5 gives green round(127.5) = 128. At 5 both are 255. Above that, red falls:
	 * 7.5 gives red 128, and red reaches 0 at 10.
	 */
	@Deprecated
	private int getMixedColor(float speed) {
		if (speed < HALF_DECISION_SPEED) {
			int green = Math.round(speed / HALF_DECISION_SPEED * 255);
			if (green > 255) {
				green = 255;
			}
			return Color.argb(POLYLINE_ALPHA, 255, green, 0);
		}
		int red = Math.round((2 - speed / HALF_DECISION_SPEED) * 255);
		if (red > 255) {
			red = 255;
		}
		return Color.argb(POLYLINE_ALPHA, red, 255, 0);
	}

	/**
	 * One point is centered at zoom 18, one below the initial zoom; several points produce a
	 * bounds update that fits every converted point into view.
	 */
	private static MapStatusUpdate getBaiduMapStatus(List<CustLocation> list) {
		if (list.size() == 1) {
			CustLocation location = list.get(0);
			return MapStatusUpdateFactory.newLatLngZoom(GpsUtils.convertToBaiduLatLng(location), BAIDU_ZOOM_LEVEL - 1);
		} else {
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			for (CustLocation item : list) {
				builder.include(GpsUtils.convertToBaiduLatLng(item));
			}
			LatLngBounds bounds = builder.build();
			return MapStatusUpdateFactory.newLatLngBounds(bounds);
		}
	}

	/**
	 * Toggles the map's point-of-interest labels.
	 */
	@Deprecated
	public void switchPoiShowing(boolean show) {
		getBaiduMap().showMapPoi(show);
	}

}
