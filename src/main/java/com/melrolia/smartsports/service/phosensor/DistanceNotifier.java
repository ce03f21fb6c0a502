/*
 * Keeps a running distance in km that grows by the step length read in reloadSettings, reports
 * each value to one listener, and speaks it when allowed.
 */
package com.melrolia.smartsports.service.phosensor;

/**
 * Adds one step length per step and reports the distance in km.
 */
public class DistanceNotifier implements StepListener, SpeakingTimer.Listener {
	private float mDistance = 0;
	private float mStepLength;
	private Listener mListener;
	private PedometerSettings mSettings;
	private SensorUtils mUtils;

	public interface Listener {
		public void valueChanged(float value);

		public void passValue();
	}

	public DistanceNotifier(Listener listener, PedometerSettings settings, SensorUtils utils) {
		mListener = listener;
		mSettings = settings;
		mUtils = utils;
	}

	/**
	 * Restores a saved distance and reports it at once.
	 */
	public void setDistance(float distance) {
		mDistance = distance;
		mListener.valueChanged(mDistance);
	}

	public void reloadSettings() {
		// Until this runs the step length is 0 and steps add no distance.
		mStepLength = mSettings.getStepLength();
		mListener.valueChanged(mDistance);
	}

	/**
	 * The step length is in cm; 100000 cm make a km.
	 */
	@Override
	public void onStep() {
		// A 76.5 cm step adds 0.000765 km, so 1000 steps make 0.765 km.
		mDistance += mStepLength / 100000f;
		mListener.valueChanged(mDistance);
	}

	@Override
	public void passValue() {
		mListener.passValue();
	}

	@Override
	public void speak() {
		if (mSettings.shouldSpeak() && mDistance > 0) {
			// Two decimals, so 1.234 km is read as "1.23 kilometers".
			mUtils.say(String.format("%.2f kilometers", mDistance));
		}
	}
}
