// Stand-in for com.baidu.mapapi.map.BitmapDescriptorFactory of the Baidu map SDK: icons from drawables or assets.
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resId) {
        return new BitmapDescriptor(resId, null);
    }

    /** An image in assets, taken as drawn for 160 dpi and scaled to the screen's density. */
    public static BitmapDescriptor fromAssetWithDpi(String assetName) {
        return new BitmapDescriptor(0, assetName);
    }
}
