// Stand-in for com.baidu.mapapi.map.BitmapDescriptor of the Baidu map SDK: an icon, loaded from the app's drawables or
// assets the first time it is drawn.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.InputStream;

public class BitmapDescriptor {
    private final int resId;
    private final String asset;
    private Bitmap bitmap;
    private boolean loaded;

    BitmapDescriptor(int resId, String asset) {
        this.resId = resId;
        this.asset = asset;
    }

    /** The icon, or null if it cannot be loaded. */
    synchronized Bitmap get(Context context) {
        if (!loaded && context != null) {
            loaded = true;
            try {
                if (asset == null) {
                    bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
                } else {
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inDensity = DisplayMetrics.DENSITY_DEFAULT;
                    opts.inTargetDensity = context.getResources().getDisplayMetrics().densityDpi;
                    InputStream in = context.getAssets().open(asset);
                    try {
                        bitmap = BitmapFactory.decodeStream(in, null, opts);
                    } finally {
                        in.close();
                    }
                }
            } catch (Exception e) {
                Log.w("BitmapDescriptor", "icon not loaded: " + (asset != null ? asset : resId) + ": " + e);
            }
        }
        return bitmap;
    }
}
