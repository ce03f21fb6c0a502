// Stand-in for com.baidu.mapapi.map.DotOptions of the Baidu map SDK: a filled circle (radius in pixels) at a point.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public class DotOptions extends OverlayOptions {
    private int color = 0xFF000000;
    private int radius = 5;
    private LatLng center;
    private boolean visible = true;
    private Bundle extraInfo;

    public DotOptions color(int color) {
        this.color = color;
        return this;
    }

    public DotOptions radius(int radius) {
        this.radius = radius;
        return this;
    }

    public DotOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public DotOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public DotOptions extraInfo(Bundle extraInfo) {
        this.extraInfo = extraInfo;
        return this;
    }

    @Override
    void draw(Canvas canvas, BaiduMap.Projection projection, Context context) {
        if (visible && center != null) {
            PointF p = projection.toScreen(center);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(color);
            canvas.drawCircle(p.x, p.y, radius, paint);
        }
    }
}
