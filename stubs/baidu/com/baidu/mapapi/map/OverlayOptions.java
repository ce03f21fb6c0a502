// Stand-in for com.baidu.mapapi.map.OverlayOptions of the Baidu map SDK: something BaiduMap draws over the map.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;

public abstract class OverlayOptions {
    abstract void draw(Canvas canvas, BaiduMap.Projection projection, Context context);
}
