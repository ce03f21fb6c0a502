// Stand-in for com.baidu.mapapi.map.BaiduMap of the Baidu map SDK. It keeps what it is given (camera, overlays, the
// user's position, one info window, listeners) and draws it in web-Mercator projection over a plain background with a
// tile grid (there are no map tiles and no base-map places), into the SupportMapFragment's view and into snapshot
// bitmaps. Camera changes apply at once (no animation); the status listener then hears start, change and finish.
// A tap on the view goes to the topmost marker under it if a marker listener is set, else to the map click listener.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.GeoSupport;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;

    static final int TILE = 256;
    private static final int SNAPSHOT_SIZE = 512;
    private static final int LOCATION_COLOR = 0xFF1A73E8;

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);

        boolean onMapPoiClick(MapPoi poi);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    final BaiduMapOptions options;
    volatile View view;
    private volatile MapStatus status;
    private final List<OverlayOptions> overlays = new CopyOnWriteArrayList<OverlayOptions>();
    private volatile MyLocationData locationData;
    private volatile boolean myLocationEnabled;
    private volatile InfoWindow infoWindow;
    private volatile boolean showMapPoi = true;
    private OnMapClickListener mapClickListener;
    private OnMapLoadedCallback loadedCallback;
    private OnMapStatusChangeListener statusListener;
    private OnMarkerClickListener markerClickListener;

    BaiduMap(BaiduMapOptions options) {
        this.options = options;
        MapStatus given = options.mapStatus;
        status = new MapStatus(given != null && given.target != null ? given.target : new LatLng(0, 0),
                given != null && !Float.isNaN(given.zoom) ? clampZoom(given.zoom) : 12);
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        loadedCallback = callback;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        redraw();
    }

    public void setMyLocationData(MyLocationData data) {
        locationData = data;
        redraw();
    }

    public void animateMapStatus(MapStatusUpdate update) {
        status = update.apply(status, width(), height());
        statusEvent(0);
        statusEvent(1);
        statusEvent(2);
        redraw();
    }

    /** Draws the map as it is now, at the view's size (512 x 512 px before the view is laid out). */
    public void snapshot(SnapshotReadyCallback callback) {
        // Here the callback runs before snapshot returns, on the calling thread, with a drawing of
        // the grid, overlays, position and info window. The Baidu SDK instead takes a request and
        // returns a shot of its rendered map later.
        int w = width(), h = height();
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        View v = view;
        draw(new Canvas(bitmap), w, h, v != null ? v.getContext() : GeoSupport.context());
        callback.onSnapshotReady(bitmap);
    }

    /** Removes all overlays and the info window. */
    public void clear() {
        overlays.clear();
        infoWindow = null;
        redraw();
    }

    public void addOverlay(OverlayOptions options) {
        if (options != null) {
            overlays.add(options);
            redraw();
        }
    }

    /** Kept only: the stand-in has no base-map places to show or hide. */
    public void showMapPoi(boolean show) {
        showMapPoi = show;
    }

    public void showInfoWindow(InfoWindow window) {
        infoWindow = window;
        redraw();
    }

    void loaded() {
        OnMapLoadedCallback cb = loadedCallback;
        if (cb != null) {
            cb.onMapLoaded();
        }
    }

    /** 0 = start, 1 = change, 2 = finish. */
    void statusEvent(int phase) {
        OnMapStatusChangeListener l = statusListener;
        MapStatus s = status;
        if (l != null) {
            if (phase == 0) {
                l.onMapStatusChangeStart(s);
            } else if (phase == 1) {
                l.onMapStatusChange(s);
            } else {
                l.onMapStatusChangeFinish(s);
            }
        }
    }

    void moveBy(float dx, float dy) {
        MapStatus s = status;
        double scale = TILE * Math.pow(2, s.zoom);
        status = new MapStatus(fromWorld(worldX(s.target.longitude) - dx / scale, worldY(s.target.latitude) - dy / scale), s.zoom);
        statusEvent(1);
        redraw();
    }

    void zoomBy(float factor) {
        MapStatus s = status;
        status = new MapStatus(s.target, clampZoom(s.zoom + (float) (Math.log(factor) / Math.log(2))));
        statusEvent(1);
        redraw();
    }

    void tap(float x, float y, int w, int h, Context context) {
        Projection p = new Projection(status, w, h);
        OnMarkerClickListener ml = markerClickListener;
        if (ml != null) {
            Object[] all = overlays.toArray();
            for (int i = all.length - 1; i >= 0; i--) {
                if (all[i] instanceof MarkerOptions) {
                    RectF r = ((MarkerOptions) all[i]).bounds(p, context);
                    if (r != null && r.contains(x, y)) {
                        ml.onMarkerClick(new Marker((MarkerOptions) all[i]));
                        return;
                    }
                }
            }
        }
        OnMapClickListener cl = mapClickListener;
        if (cl != null) {
            cl.onMapClick(p.fromScreen(x, y));
        }
    }

    void draw(Canvas canvas, int w, int h, Context context) {
        Projection p = new Projection(status, w, h);
        canvas.drawColor(0xFFF2EFE9);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFFDAD5CB);
        float ox = (float) ((((p.halfW - p.cx * p.scale) % TILE) + TILE) % TILE);
        float oy = (float) ((((p.halfH - p.cy * p.scale) % TILE) + TILE) % TILE);
        for (float x = ox; x < w; x += TILE) {
            canvas.drawLine(x, 0, x, h, paint);
        }
        for (float y = oy; y < h; y += TILE) {
            canvas.drawLine(0, y, w, y, paint);
        }
        for (OverlayOptions o : overlays) {
            o.draw(canvas, p, context);
        }
        MyLocationData d = locationData;
        if (myLocationEnabled && d != null) {
            PointF at = p.toScreen(new LatLng(d.latitude, d.longitude));
            paint.setColor(LOCATION_COLOR & 0x33FFFFFF);
            canvas.drawCircle(at.x, at.y, p.metresToPixels(d.accuracy, d.latitude), paint);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(at.x, at.y, 10, paint);
            paint.setColor(LOCATION_COLOR);
            canvas.drawCircle(at.x, at.y, 7, paint);
        }
        InfoWindow iw = infoWindow;
        if (iw != null && iw.view != null && iw.position != null) {
            View v = iw.view;
            v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST));
            v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
            PointF at = p.toScreen(iw.position);
            canvas.save();
            canvas.translate(at.x - v.getMeasuredWidth() / 2f, at.y + iw.yOffset - v.getMeasuredHeight());
            v.draw(canvas);
            canvas.restore();
        }
    }

    private void redraw() {
        View v = view;
        if (v != null) {
            v.postInvalidate();
        }
    }

    private int width() {
        View v = view;
        return v != null && v.getWidth() > 0 ? v.getWidth() : SNAPSHOT_SIZE;
    }

    private int height() {
        View v = view;
        return v != null && v.getHeight() > 0 ? v.getHeight() : SNAPSHOT_SIZE;
    }

    static float clampZoom(float zoom) {
        return Math.max(3f, Math.min(21f, zoom));
    }

    /** Web-Mercator world coordinates, 0..1 from west to east and from north to south. */
    static double worldX(double longitude) {
        return (longitude + 180) / 360;
    }

    static double worldY(double latitude) {
        double s = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude))));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    static LatLng fromWorld(double x, double y) {
        x -= Math.floor(x);
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))), x * 360 - 180);
    }

    /** Screen pixels of one camera on a map of the given size. */
    static final class Projection {
        final double cx, cy, scale;
        final float halfW, halfH;

        Projection(MapStatus status, int w, int h) {
            cx = worldX(status.target.longitude);
            cy = worldY(status.target.latitude);
            scale = TILE * Math.pow(2, status.zoom);
            halfW = w / 2f;
            halfH = h / 2f;
        }

        PointF toScreen(LatLng p) {
            return new PointF((float) ((worldX(p.longitude) - cx) * scale + halfW),
                    (float) ((worldY(p.latitude) - cy) * scale + halfH));
        }

        LatLng fromScreen(float x, float y) {
            return fromWorld(cx + (x - halfW) / scale, cy + (y - halfH) / scale);
        }

        float metresToPixels(double metres, double latitude) {
            return (float) (metres * scale / (2 * Math.PI * 6378137 * Math.cos(Math.toRadians(latitude))));
        }
    }
}
