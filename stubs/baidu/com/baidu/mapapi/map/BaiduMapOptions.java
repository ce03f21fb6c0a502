// Stand-in for com.baidu.mapapi.map.BaiduMapOptions of the Baidu map SDK: the first camera and which gestures the map
// view takes (drag and pinch zoom; this stand-in neither rotates nor tilts, and shows no zoom buttons).
package com.baidu.mapapi.map;

public class BaiduMapOptions {
    MapStatus mapStatus;
    int mapType = BaiduMap.MAP_TYPE_NORMAL;
    boolean zoomControls = true;
    boolean overlooking = true;
    boolean zoomGestures = true;
    boolean rotateGestures = true;
    boolean scrollGestures = true;

    public BaiduMapOptions mapStatus(MapStatus status) {
        mapStatus = status;
        return this;
    }

    public BaiduMapOptions mapType(int type) {
        mapType = type;
        return this;
    }

    public BaiduMapOptions zoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
        return this;
    }

    public BaiduMapOptions overlookingGesturesEnabled(boolean enabled) {
        overlooking = enabled;
        return this;
    }

    public BaiduMapOptions zoomGesturesEnabled(boolean enabled) {
        zoomGestures = enabled;
        return this;
    }

    public BaiduMapOptions rotateGesturesEnabled(boolean enabled) {
        rotateGestures = enabled;
        return this;
    }

    public BaiduMapOptions scrollGesturesEnabled(boolean enabled) {
        scrollGestures = enabled;
        return this;
    }
}
