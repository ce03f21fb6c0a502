// Stand-in for com.baidu.mapapi.map.SupportMapFragment of the Baidu map SDK: a support Fragment whose view shows its
// BaiduMap (which exists from construction on) and takes drags, pinches and taps as the map's options allow. The map's
// loaded callback runs when the view first gets a size.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.baidu.mapapi.utils.GeoSupport;

public class SupportMapFragment extends Fragment {
    private BaiduMap map = new BaiduMap(new BaiduMapOptions());

    public static SupportMapFragment newInstance(BaiduMapOptions options) {
        SupportMapFragment fragment = new SupportMapFragment();
        fragment.map = new BaiduMap(options != null ? options : new BaiduMapOptions());
        return fragment;
    }

    public BaiduMap getBaiduMap() {
        return map;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        GeoSupport.remember(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MapSurface surface = new MapSurface(inflater.getContext(), map);
        map.view = surface;
        return surface;
    }

    @Override
    public void onDestroyView() {
        if (map.view == getView()) {
            map.view = null;
        }
        super.onDestroyView();
    }

    static class MapSurface extends View {
        private final BaiduMap map;
        private final ScaleGestureDetector scaler;
        private final int slop;
        private float downX, downY, lastX, lastY;
        private boolean moving;

        MapSurface(Context context, BaiduMap map) {
            super(context);
            this.map = map;
            slop = ViewConfiguration.get(context).getScaledTouchSlop();
            // Only pinch zoom and one-finger drags move the map in this view; the rotate and
            // overlooking options are not consulted here, whereas the SDK's map turns under a
            // two-finger twist and tilts under a two-finger vertical drag.
            scaler = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScaleBegin(ScaleGestureDetector detector) {
                    if (!MapSurface.this.map.options.zoomGestures) {
                        return false;
                    }
                    startMoving();
                    return true;
                }

                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    MapSurface.this.map.zoomBy(detector.getScaleFactor());
                    return true;
                }
            });
        }

        private void startMoving() {
            if (!moving) {
                moving = true;
                map.statusEvent(0);
            }
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            if (oldw == 0 && oldh == 0 && w > 0 && h > 0) {
                map.loaded();
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            map.draw(canvas, getWidth(), getHeight(), getContext());
        }

        @Override
        public boolean onTouchEvent(MotionEvent e) {
            scaler.onTouchEvent(e);
            float x = e.getX(), y = e.getY();
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = x;
                    downY = y;
                    moving = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (e.getPointerCount() == 1 && !scaler.isInProgress() && map.options.scrollGestures) {
                        if (!moving && Math.hypot(x - downX, y - downY) > slop) {
                            startMoving();
                        } else if (moving) {
                            map.moveBy(x - lastX, y - lastY);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (moving) {
                        map.statusEvent(2);
                    } else if (Math.hypot(x - downX, y - downY) <= slop) {
                        map.tap(x, y, getWidth(), getHeight(), getContext());
                    }
                    moving = false;
                    break;
                default:
                    break;
            }
            lastX = x;
            lastY = y;
            return true;
        }
    }
}
