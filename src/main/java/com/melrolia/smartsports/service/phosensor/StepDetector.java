package com.melrolia.smartsports.service.phosensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Counts steps from accelerometer events. The length of the acceleration vector stays near
 * gravity whatever way the phone is held; each step pushes it above gravity by more than the
 * threshold, and it must fall back below gravity before the next step counts.
 */
public class StepDetector implements SensorEventListener {
	private float mThreshold;
	private boolean mAboveThreshold = false;
	private List<StepListener> mStepListeners = new ArrayList<StepListener>();

	public StepDetector() {
		setSensitivity(10);
	}

	/**
	 * A higher sensitivity needs a smaller rise: 20 / sensitivity m/s^2 (2 m/s^2 at 10).
	 */
	public void setSensitivity(float sensitivity) {
		mThreshold = 20f / sensitivity;
	}

	public void addStepListener(StepListener listener) {
		mStepListeners.add(listener);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		float rise = (float) Math.sqrt(x * x + y * y + z * z) - SensorManager.STANDARD_GRAVITY;
		if (!mAboveThreshold && rise > mThreshold) {
			mAboveThreshold = true;
			for (StepListener listener : mStepListeners) {
				listener.onStep();
			}
		} else if (mAboveThreshold && rise < 0) {
			mAboveThreshold = false;
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		// The detection does not depend on the reported accuracy.
	}
}
