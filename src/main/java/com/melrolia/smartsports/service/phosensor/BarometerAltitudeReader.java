/*
 * Feeds pressure readings from the device's first pressure sensor to one
 * GpsWorker.AltitudeListener. getInstance makes a single shared instance. setListener stores the
 * listener and only then registers with the SensorManager, so the sensor cannot report before a
 * listener exists. Each reading's first value is passed on unchanged, and unregisterListener
 * detaches it again.
 */
package com.melrolia.smartsports.service.phosensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.melrolia.smartsports.service.runcore.GpsWorker;

import java.util.List;

public class BarometerAltitudeReader implements SensorEventListener {
    private Context mContext;
    private static BarometerAltitudeReader mBarometerAltitudeReader = null;
    private SensorManager mSensorManager = null;
    private List<Sensor> mSensors = null;
    private GpsWorker.AltitudeListener mAltitudeListener = null;

    /**
     * The first context given is kept; later calls return the same instance whatever context they
     * pass.
     */
    public static BarometerAltitudeReader getInstance(Context context) {
        if (mBarometerAltitudeReader == null) {
            mBarometerAltitudeReader = new BarometerAltitudeReader(context);
        }
        return mBarometerAltitudeReader;
    }

    private BarometerAltitudeReader(Context context) {
        mContext = context;

    }

    public void setListener(GpsWorker.AltitudeListener listener) {
        mAltitudeListener = listener;
        registerListener();
    }

    private void registerListener() {
        mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        // A device without a pressure sensor gives an empty list, so nothing is registered and no
        // readings ever arrive.
        mSensors = mSensorManager.getSensorList(Sensor.TYPE_PRESSURE);
        if (mSensors.size() > 0) {
            Sensor sensor = mSensors.get(0);
            mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void unregisterListener() {
        // Does nothing until setListener has run, since only then is the sensor manager looked up;
        // the listener stays stored, so a later setListener registers again.
        if ((mAltitudeListener != null) && (mSensorManager != null)) {
            mSensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        mAltitudeListener.barometerChanged(event.values[0]);
    }


}
