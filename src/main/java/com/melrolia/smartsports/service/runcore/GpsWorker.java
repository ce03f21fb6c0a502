/*
 * Builds a run's GPS track, distance and climb from location fixes, taking altitude from the
 * barometer when the device has one. requestDataUpdate clears the state and starts location and
 * pressure updates. Each fix passes through the filter and is tagged with altitude and speed. It
 * joins the track only once a stable start point has been found and it passes the accuracy checks.
 * Pausing marks the last point, so segments starting there add no distance or climb, and
 * stopDataUpdate ends the updates and builds the road-point list from the track.
 * registerGpsCallback must come first, since fixes call the callback without a check.
 */
package com.melrolia.smartsports.service.runcore;

import android.hardware.SensorManager;
import android.util.Log;

import com.melrolia.smartsports.AntaApp;
import com.melrolia.smartsports.service.gps.BaiduGpsTracker;
import com.melrolia.smartsports.service.gps.CustLocation;
import com.melrolia.smartsports.service.gps.GpsDataFilter;
import com.melrolia.smartsports.service.gps.GpsListener;
import com.melrolia.smartsports.service.gps.GpsUtils;
import com.melrolia.smartsports.service.phosensor.BarometerAltitudeReader;
import com.melrolia.smartsports.utils.SystemTool;
import com.forlong401.log.transaction.log.manager.LogManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class GpsWorker extends Worker {
    /**
     * Sea-level standard pressure in hPa, the reference for SensorManager.getAltitude; a reading
     * equal to it gives altitude 0.
     */
    private static final float STANDARD_ATMOSPHERE = 1013.25f;
    /**
     * Interval passed to the tracker for both continuous and single-location requests.
     */
    private static final int GPS_INTERVAL = 1000;
    /**
     * Held at 1000 times the value getDistance returns; restoreDistance and getDistance convert
     * between the two.
     */
    private float mDistance = 0.0f;
    private float mClimb = 0.0f;
    /**
     * Index in the track where the next getAvAltitude window begins.
     */
    private int mMinuteMarker = 0;
    private float mCurrentBarometer;
    private boolean mIsBarometerExists = false;
    private GpsCallback mGpsCallback;
    /**
     * True until the first point passes the start checks; while true, no point extends the track.
     */
    private boolean mIsSeekingStartPoint = true;
    /**
     * Atomic flag set by pauseRunning and resumeRunning and read by the location and pressure
     * callbacks.
     */
    private AtomicBoolean mIsPausing = new AtomicBoolean(false);

    private BaiduGpsTracker mGpsTracker;
    private GpsDataFilter mGpsDataFilter;
    /**
     * Accepted points in order; fixes arriving during a pause mark the last one as a pause.
     */
    private List<CustLocation> mTrackPointList = new ArrayList<CustLocation>();
    /**
     * Rebuilt from the track by GpsUtils.convert2RoadPoints each time location updates stop.
     */
    private List<CustLocation> mRoadMapList = new ArrayList<CustLocation>();

    private GpsListener mGpsListener = new GpsListener() {
        @Override
        public void onReceiveLocation(CustLocation location) {

            // During a pause the fix is neither filtered nor stored, but the callback still fires.
            if (mIsPausing.get()) {
                setPausingLocation();
                mGpsCallback.locationChanged();
            } else {
                // The filter sees every fix, including ones addNewLocation then rejects.
                mGpsDataFilter.addGpsPoint(location);
                addNewLocation(location);
                mGpsCallback.locationChanged();
            }
        }
    };

    /**
     * 打印日志
     *
     * @param addToTrajectory 是否添加至轨迹
     * @param location        当前的位置信息
     */
    private void printLog(boolean addToTrajectory, CustLocation location) {
        if (addToTrajectory) {
            LogManager.getManager(AntaApp.getAppctx())
                    .log("GpsData", "~ ADD ~ " + location.toString() + ", size = " + mTrackPointList.size(), Log.DEBUG);
        } else {
            LogManager.getManager(AntaApp.getAppctx())
                    .log("GpsData", "~ DROP ~ " + location.toString() + ", size = " + mTrackPointList.size(), Log.DEBUG);
        }
    }

    /**
     * 注册地图数据接口
     *
     * @param cb
     */
    public void registerGpsCallback(GpsCallback cb) {
        mGpsCallback = cb;
    }

    /**
     * Used for a one-off position: zero points are skipped, and the first other fix stops the
     * updates and becomes the only track point.
     */
    private GpsListener mSingleLocationListener = new GpsListener() {
        @Override
        public void onReceiveLocation(CustLocation location) {
            if (!mGpsDataFilter.isZeroPoint(location)) {
                stopLocationUpdate();
                addSingleLocation(location);
            }
        }
    };

    AltitudeListener mAltitudeListener = new AltitudeListener() {
        @Override
        public void barometerChanged(float barometer) {
            // Readings during a pause are dropped, so points after resume use the last pressure
            // read before the pause until a new reading arrives.
            if (!mIsPausing.get()) {
                mCurrentBarometer = barometer;
            }
        }
    };

    public GpsWorker() {
        // Checked once; without a barometer no pressure listener is registered and fixes keep
        // their own altitude.
        mIsBarometerExists = SystemTool.isBarometerExists(AntaApp.getAppctx());
        mGpsTracker = new BaiduGpsTracker(AntaApp.getAppctx());
        mGpsDataFilter = new GpsDataFilter();
    }

    private void requestAltitudeUpdate() {
        if (mIsBarometerExists) {
            BarometerAltitudeReader.getInstance(AntaApp.getAppctx()).setListener(mAltitudeListener);
        }
    }

    /**
     * Clears the state before starting any update, so no fix can land in the previous run's track.
     */
    public void requestDataUpdate() {
        resetData();
        requestLocationUpdate();
        requestAltitudeUpdate();
    }

    /**
     * Stopping location updates also builds the road-point list.
     */
    public void stopDataUpdate() {
        stopAltitudeUpdate();
        stopLocationUpdate();
    }

    public CustLocation getLatestLocation() {
        return mGpsDataFilter.getLatestLocation();
    }

    /**
     * Clears the same run state as requestDataUpdate, so any track in progress is lost.
     */
    public void requestSingleLocationUpdate() {
        resetData();
        requestSingleLocation();
    }

    private void requestLocationUpdate() {
        mGpsTracker.requestLocationUpdate(GPS_INTERVAL, mGpsListener);
    }

    private void requestSingleLocation() {
        mGpsTracker.requestLocationUpdate(GPS_INTERVAL, mSingleLocationListener);
    }

    private void stopLocationUpdate() {
        mGpsTracker.cancelLocationUpdate();
        // Puts the filter's latest location, if any fix came, into an empty track.
        if (mTrackPointList.size() == 0 && getLatestLocation() != null) {
            mTrackPointList.add(getLatestLocation());
        }
        mRoadMapList = GpsUtils.convert2RoadPoints(AntaApp.getAppctx(), mTrackPointList);
    }

    private void stopAltitudeUpdate() {
        if (mIsBarometerExists) {
            BarometerAltitudeReader.getInstance(AntaApp.getAppctx()).unregisterListener();
        }
    }

    public void pauseRunning() {
        mIsPausing.set(true);
    }

    public void resumeRunning() {
        mIsPausing.set(false);
    }

    /**
     * Leaves mCurrentBarometer and the pause flag untouched.
     */
    private void resetData() {
        mDistance = 0.0f;
        mClimb = 0.0f;
        mTrackPointList.clear();
        mRoadMapList = new ArrayList<CustLocation>();
        mGpsDataFilter.addGpsPoint(null);
        // Restarts both the getAvAltitude window and the start-point search.
        mMinuteMarker = 0;
        mIsSeekingStartPoint = true;
    }

    private void addSingleLocation(CustLocation location) {
        mTrackPointList.clear();
        mTrackPointList.add(location);
    }

    /**
     * 添加新的位置信息
     *
     * @param location 新的位置信息
     * @return 是否在加入轨迹表
     */
    private boolean addNewLocation(CustLocation location) {
        boolean addToTrajectory = false;
        // Altitude and speed are set before the checks, so the filter judges the updated values.
        location = updateGpsAltitudeSpeed(location);

        if (mGpsDataFilter.isLocationValid(location)) {
            // 添加这个挑选动作，使不满足要求的点就不加上去了
            if (mGpsDataFilter.addCheck(mTrackPointList, location)) {
                if (mIsSeekingStartPoint) {
                    // A start point needs stable data and acceptable start accuracy; it becomes
                    // the sole track point and ends the search.
                    if (mGpsDataFilter.isDataStable(location)
                            && mGpsDataFilter
                            .isStartPointAccuracyAcceptable(location)) {
                        mTrackPointList.clear();
                        mTrackPointList.add(location);

                        mIsSeekingStartPoint = false;
                        addToTrajectory = true;
                    }
                } else {
                    // Later points must pass the middle-point accuracy check, and each one
                    // accepted extends the distance.
                    if (isMiddlePointAccuracyAcceptable(location)) {
                        mTrackPointList.add(location);
                        addToTrajectory = true;
                        updateDistance();
                    }
                }

                // 若是成功添加点才会更新Climb
                if (addToTrajectory) {
                    updateClimb();
                }
            }
        }

        return addToTrajectory;
    }

    private void setPausingLocation() {
        // 尚未找到起点时轨迹为空
        if (!mTrackPointList.isEmpty()) {
            // Only the last point is marked; updateDistance and updateClimb then skip the segment
            // that begins at it.
            mTrackPointList.get(mTrackPointList.size() - 1).setPause(true);
        }
    }

    private boolean isMiddlePointAccuracyAcceptable(CustLocation location) {
        return (!mTrackPointList.isEmpty())
                && mGpsDataFilter.isMiddlePointAccuracyAcceptable(location);
    }

    private float getAvAltitudeFromList(List<CustLocation> tpList) {
        return GpsUtils.getAvAltitudeFromList(tpList);
    }

    public float getAvAltitude() {
        // Averages the points from the marker up to but not including the last one, then moves the
        // marker to the last index. With 5 points and marker 0 it averages indices 0 to 3 and sets
        // the marker to 4; seven points later it averages indices 4 and 5. An empty track gives
        // endIndex -1 and returns 0.
        int endIndex = mTrackPointList.size() - 1;
        if (endIndex < mMinuteMarker) {
            return 0.0f;
        } else {
            List<CustLocation> tempList = mTrackPointList.subList(mMinuteMarker, endIndex);
            mMinuteMarker = endIndex;
            return getAvAltitudeFromList(tempList);
        }
    }

    public float getAllAvAltitude() {
        return getAvAltitudeFromList(mTrackPointList);
    }

    public float getAllClimb() {
        return mClimb;
    }

    /**
     * 更新位置信息中的海拔信息和速度信息
     *
     * @param location
     * @return
     */
    private CustLocation updateGpsAltitudeSpeed(CustLocation location) {
        // A reading of 0 or below, including no reading yet, leaves the altitude the fix came
        // with.
        if (mIsBarometerExists && mCurrentBarometer > 0) {
            location.setAltitude(SensorManager.getAltitude(STANDARD_ATMOSPHERE, mCurrentBarometer));
        }
        // Speed is measured from the previous track point, not the previous fix; a negative result
        // leaves the location's own speed.
        if (mTrackPointList.size() > 0) {
            CustLocation previousLoc = mTrackPointList.get(mTrackPointList.size() - 1);
            float curSpeed = GpsUtils.getSpeed(AntaApp.getAppctx(), previousLoc, location);
            if (curSpeed >= 0) {
                location.setSpeed(curSpeed);
            }
        }
        return location;
    }

    private void updateDistance() {
        // Adds the last segment only when its start point is not a pause mark, then notifies the
        // callback; a one-point track adds nothing.
        if (mTrackPointList.size() >= 2) {
            CustLocation startPoint = mTrackPointList.get(mTrackPointList.size() - 2);
            CustLocation endPoint = mTrackPointList.get(mTrackPointList.size() - 1);

            if (!startPoint.isPause()) {
                mDistance += GpsUtils.getDistance(AntaApp.getAppctx(), startPoint, endPoint);
                mGpsCallback.distanceChanged();
            }
        }
    }

    private void updateClimb() {
        if (mTrackPointList.size() > 1) {
            CustLocation startPoint = mTrackPointList.get(mTrackPointList.size() - 2);
            CustLocation endPoint = mTrackPointList.get(mTrackPointList.size() - 1);

            // Follows the same pause rule as updateDistance, using the altitudes written by
            // updateGpsAltitudeSpeed.
            if (!startPoint.isPause()) {
                mClimb += GpsUtils.getBarometerClimb(startPoint.getAltitude(),
                        endPoint.getAltitude());
            }
        }
    }

    public List<CustLocation> getGpsTracking() {
        // Returns the live list, so changes made by the caller alter the worker's track.
        return mTrackPointList;
    }

    public List<CustLocation> getGpsRoadMap() {
        return mRoadMapList;
    }

    /**
     * Continues a restored run from its distance in km. Call it after requestDataUpdate, which
     * starts again from zero.
     */
    public void restoreDistance(float distance) {
        // Example: restoreDistance(2.5f) stores 2500 and getDistance then returns 2.5.
        mDistance = distance * 1000.0f;
    }

    public float getDistance() {
        return mDistance / 1000.0f;
    }

    /**
     * Implemented here and handed to BarometerAltitudeReader, which calls it with each pressure
     * reading.
     */
    public interface AltitudeListener {
        /**
         * 权衡高度的变化
         */
        public void barometerChanged(float barometer);
    }

    /**
     * distanceChanged fires only when a segment's length is added; locationChanged fires on every
     * fix from continuous updates, paused or not.
     */
    public interface GpsCallback {
        /**
         * 距离变化
         */
        public void distanceChanged();

        /**
         * 位置改变
         */
        public void locationChanged();
    }
}
