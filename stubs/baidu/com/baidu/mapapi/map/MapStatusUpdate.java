// Stand-in for com.baidu.mapapi.map.MapStatusUpdate of the Baidu map SDK: a camera change, either to a status or to fit
// a box into the map's size.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLngBounds;

public class MapStatusUpdate {
    private final MapStatus status;
    private final LatLngBounds bounds;

    MapStatusUpdate(MapStatus status, LatLngBounds bounds) {
        this.status = status;
        this.bounds = bounds;
    }

    /** The status after this change, from the current one and the map's size in pixels. */
    MapStatus apply(MapStatus current, int width, int height) {
        if (bounds == null) {
            return new MapStatus(status.target != null ? status.target : current.target,
                    Float.isNaN(status.zoom) ? current.zoom : BaiduMap.clampZoom(status.zoom));
        }
        double x0 = BaiduMap.worldX(bounds.southwest.longitude), x1 = BaiduMap.worldX(bounds.northeast.longitude);
        double y0 = BaiduMap.worldY(bounds.northeast.latitude), y1 = BaiduMap.worldY(bounds.southwest.latitude);
        float zoom = current.zoom;
        double span = Math.max((x1 - x0) / (width * 0.8), (y1 - y0) / (height * 0.8));
        if (span > 0) {
            zoom = BaiduMap.clampZoom((float) (Math.log(1 / (span * BaiduMap.TILE)) / Math.log(2)));
        }
        return new MapStatus(BaiduMap.fromWorld((x0 + x1) / 2, (y0 + y1) / 2), zoom);
    }
}
