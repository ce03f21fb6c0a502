// Stand-in for com.baidu.mapapi.map.InfoWindow of the Baidu map SDK: a view drawn with its bottom centre yOffset px
// below a point (a negative offset raises it).
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {
    final View view;
    final LatLng position;
    final int yOffset;

    public InfoWindow(View view, LatLng position, int yOffset) {
        this.view = view;
        this.position = position;
        this.yOffset = yOffset;
    }
}
