// Stand-in for com.baidu.mapapi.search.poi.PoiSearch of the Baidu map SDK. There is no place database here: a nearby
// search asks the shared android.location.Geocoder (GeoSupport.geocoder()) for the keyword inside the box around the
// circle, on a background thread, keeps what lies within the radius (nearest first, at most 10) and answers on the
// main thread with NO_ERROR, RESULT_NOT_FOUND (nothing found, or no geocoder on the device) or NETWORK_ERROR (the
// geocoder failed). Under Robolectric no geocoder answers a name search: after the platform's wait (15 s) the answer
// is NETWORK_ERROR with no places.
package com.baidu.mapapi.search.poi;

import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.mapapi.utils.GeoSupport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PoiSearch {
    private static final int PAGE = 10;

    private volatile OnGetPoiSearchResultListener listener;
    private volatile boolean destroyed;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    /** False when the search cannot be sent (no keyword or centre, or no context known yet); else the answer comes later. */
    public boolean searchNearby(final PoiNearbySearchOption option) {
        final Geocoder geocoder = GeoSupport.geocoder();
        if (destroyed || option.keyword == null || option.location == null || geocoder == null) {
            return false;
        }
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                answer(search(geocoder, option));
            }
        }, "PoiSearch");
        worker.setDaemon(true);
        worker.start();
        return true;
    }

    /** Drops answers that have not arrived yet. */
    public void destroy() {
        destroyed = true;
    }

    private PoiResult search(Geocoder geocoder, PoiNearbySearchOption option) {
        final LatLng centre = option.location;
        LatLng wgs = GeoSupport.bd09ToWgs84(centre);
        double dLat = option.radius / 111320.0;
        double dLng = dLat / Math.max(0.01, Math.cos(Math.toRadians(wgs.latitude)));
        List<Address> found;
        try {
            if (!Geocoder.isPresent()) {
                return new PoiResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null);
            }
            found = geocoder.getFromLocationName(option.keyword, PAGE,
                    Math.max(-90, wgs.latitude - dLat), Math.max(-180, wgs.longitude - dLng),
                    Math.min(90, wgs.latitude + dLat), Math.min(180, wgs.longitude + dLng));
        } catch (Exception e) {
            return new PoiResult(SearchResult.ERRORNO.NETWORK_ERROR, null);
        }
        List<PoiInfo> pois = new ArrayList<PoiInfo>();
        if (found != null) {
            for (Address a : found) {
                if (a.hasLatitude() && a.hasLongitude()) {
                    PoiInfo poi = new PoiInfo();
                    poi.location = GeoSupport.wgs84ToBd09(a.getLatitude(), a.getLongitude());
                    poi.name = a.getFeatureName() != null ? a.getFeatureName() : option.keyword;
                    poi.address = a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : a.getLocality();
                    if (DistanceUtil.getDistance(centre, poi.location) <= option.radius) {
                        pois.add(poi);
                    }
                }
            }
        }
        if (pois.isEmpty()) {
            return new PoiResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null);
        }
        Collections.sort(pois, new Comparator<PoiInfo>() {
            @Override
            public int compare(PoiInfo a, PoiInfo b) {
                return Double.compare(DistanceUtil.getDistance(centre, a.location), DistanceUtil.getDistance(centre, b.location));
            }
        });
        return new PoiResult(SearchResult.ERRORNO.NO_ERROR, pois);
    }

    private void answer(final PoiResult result) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                OnGetPoiSearchResultListener l = listener;
                if (!destroyed && l != null) {
                    l.onGetPoiResult(result);
                }
            }
        });
    }
}
