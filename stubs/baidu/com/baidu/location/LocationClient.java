// Stand-in for com.baidu.location.LocationClient of the Baidu location SDK. It asks Android's LocationManager for fixes
// (the network provider always, the GPS provider once the option opens GPS), at most one per scan span (a network fix
// is dropped while a GPS fix is newer than the span), and hands each to the registered listeners on the main thread as
// a BDLocation (bd09ll if the option says so). A city is looked up with the shared android.location.Geocoder
// (GeoSupport.geocoder()) when the option asks for an address. A provider that is missing or not permitted is skipped with a log line.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.GeoSupport;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
    private static final String TAG = "LocationClient";

    private final LocationManager manager;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
    private LocationClientOption option;
    private boolean started;
    private long lastGpsFix = -1;

    private final LocationListener gpsListener = new ProviderListener(true);
    private final LocationListener networkListener = new ProviderListener(false);

    public LocationClient(Context context, LocationClientOption option) {
        this.option = option != null ? option : new LocationClientOption();
        this.manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        GeoSupport.remember(context);
    }

    public LocationClientOption getLocOption() {
        return option;
    }

    /** Takes effect at once: a started client asks the providers again with the new span. */
    public void setLocOption(LocationClientOption option) {
        this.option = option;
        if (started) {
            removeUpdates();
            requestUpdates();
        }
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        if (!started) {
            started = true;
            requestUpdates();
        }
    }

    public void stop() {
        if (started) {
            started = false;
            removeUpdates();
        }
    }

    public boolean isStarted() {
        return started;
    }

    /** Answers at once with the newest fix the providers already know, if any; later fixes come as usual. */
    public void requestLocation() {
        if (!started || manager == null) {
            return;
        }
        Location best = null;
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                Location l = manager.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            } catch (RuntimeException e) {
                Log.w(TAG, "no last fix from " + provider + ": " + e);
            }
        }
        if (best != null) {
            final Location fix = best;
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (started) {
                        deliver(fix);
                    }
                }
            });
        }
    }

    private void requestUpdates() {
        if (manager == null) {
            return;
        }
        if (option.openGps) {
            request(LocationManager.GPS_PROVIDER, gpsListener);
        }
        request(LocationManager.NETWORK_PROVIDER, networkListener);
    }

    private void request(String provider, LocationListener listener) {
        try {
            manager.requestLocationUpdates(provider, Math.max(0, option.scanSpan), 0, listener, Looper.getMainLooper());
        } catch (RuntimeException e) {
            Log.w(TAG, "provider " + provider + " not used: " + e);
        }
    }

    private void removeUpdates() {
        if (manager != null) {
            manager.removeUpdates(gpsListener);
            manager.removeUpdates(networkListener);
        }
    }

    private void deliver(Location fix) {
        boolean gps = LocationManager.GPS_PROVIDER.equals(fix.getProvider());
        long now = SystemClock.elapsedRealtime();
        if (gps) {
            lastGpsFix = now;
        } else if (lastGpsFix >= 0 && now - lastGpsFix < Math.max(option.scanSpan, 1)) {
            return;
        }
        double lat = fix.getLatitude(), lng = fix.getLongitude();
        if ("bd09ll".equals(option.coorType)) {
            LatLng bd = GeoSupport.wgs84ToBd09(lat, lng);
            lat = bd.latitude;
            lng = bd.longitude;
        }
        String city = option.needAddress ? cityOf(fix) : null;
        BDLocation location = new BDLocation(lat, lng, fix.hasAccuracy() ? fix.getAccuracy() : 0f,
                fix.hasSpeed() ? fix.getSpeed() * 3.6f : 0f, fix.hasAltitude() ? fix.getAltitude() : 0d, city);
        for (BDLocationListener l : listeners) {
            l.onReceiveLocation(location);
        }
    }

    private String cityOf(Location fix) {
        try {
            Geocoder geocoder = GeoSupport.geocoder();
            if (Geocoder.isPresent() && geocoder != null) {
                List<Address> found = geocoder.getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    return found.get(0).getLocality();
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "no address: " + e);
        }
        return null;
    }

    private class ProviderListener implements LocationListener {
        private final boolean gps;

        ProviderListener(boolean gps) {
            this.gps = gps;
        }

        @Override
        public void onLocationChanged(Location location) {
            if (started) {
                if (location.getProvider() == null) {
                    location.setProvider(gps ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER);
                }
                deliver(location);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }
}
