// Stand-in for com.baidu.location.BDLocation of the Baidu location SDK: one fix as LocationClient made it from an
// Android Location (coordinates in the option's coordinate type, radius = accuracy in m, speed in km/h).
package com.baidu.location;

public class BDLocation {
    private final double latitude;
    private final double longitude;
    private final float radius;
    private final float speed;
    private final double altitude;
    private final String city;

    BDLocation(double latitude, double longitude, float radius, float speed, double altitude, String city) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.speed = speed;
        this.altitude = altitude;
        this.city = city;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public float getSpeed() {
        return speed;
    }

    public double getAltitude() {
        return altitude;
    }

    /** The locality of the fix when the option asked for an address and the Geocoder knew one; else null. */
    public String getCity() {
        return city;
    }
}
