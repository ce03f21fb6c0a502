// Stand-in for com.baidu.mapapi.map.Marker of the Baidu map SDK: a marker on the map, as handed to a click listener.
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public class Marker {
    private final MarkerOptions options;

    Marker(MarkerOptions options) {
        this.options = options;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public Bundle getExtraInfo() {
        return options.extraInfo;
    }

    @Override
    public String toString() {
        return "Marker[" + options.position + "]";
    }
}
