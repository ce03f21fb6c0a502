// Stand-in for com.baidu.mapapi.map.MarkerOptions of the Baidu map SDK: an icon pinned to a point (anchor given as a
// fraction of the icon, bottom centre unless set), with extra data handed back through Marker on a tap.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions extends OverlayOptions {
    private static final float PLAIN_PIN = 24;

    LatLng position;
    BitmapDescriptor icon;
    Bundle extraInfo;
    private float anchorX = 0.5f;
    private float anchorY = 1f;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions anchor(float x, float y) {
        anchorX = x;
        anchorY = y;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions extraInfo(Bundle extraInfo) {
        this.extraInfo = extraInfo;
        return this;
    }

    /** Where the icon lies on the screen; null without a position. */
    RectF bounds(BaiduMap.Projection projection, Context context) {
        if (position == null) {
            return null;
        }
        Bitmap bm = icon != null ? icon.get(context) : null;
        float w = bm != null ? bm.getWidth() : PLAIN_PIN, h = bm != null ? bm.getHeight() : PLAIN_PIN;
        PointF p = projection.toScreen(position);
        return new RectF(p.x - anchorX * w, p.y - anchorY * h, p.x + (1 - anchorX) * w, p.y + (1 - anchorY) * h);
    }

    @Override
    void draw(Canvas canvas, BaiduMap.Projection projection, Context context) {
        RectF r = bounds(projection, context);
        if (r == null) {
            return;
        }
        Bitmap bm = icon != null ? icon.get(context) : null;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (bm != null) {
            canvas.drawBitmap(bm, r.left, r.top, paint);
        } else {
            paint.setColor(Color.RED);
            canvas.drawCircle(r.centerX(), r.centerY(), PLAIN_PIN / 2, paint);
        }
    }
}
