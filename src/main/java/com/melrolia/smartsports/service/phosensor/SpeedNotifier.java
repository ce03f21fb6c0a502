package com.melrolia.smartsports.service.phosensor;

/**
 * Turns the pace from PaceNotifier (steps per minute) into a speed in km/h with the step length.
 */
public class SpeedNotifier implements PaceNotifier.Listener, SpeakingTimer.Listener {
	private float mSpeed = 0;
	private float mStepLength;
	private Listener mListener;
	private PedometerSettings mSettings;
	private SensorUtils mUtils;

	public interface Listener {
		public void valueChanged(float value);

		public void passValue();
	}

	public SpeedNotifier(Listener listener, PedometerSettings settings, SensorUtils utils) {
		mListener = listener;
		mSettings = settings;
		mUtils = utils;
	}

	public void setSpeed(float speed) {
		mSpeed = speed;
		mListener.valueChanged(mSpeed);
	}

	public void reloadSettings() {
		mStepLength = mSettings.getStepLength();
		mListener.valueChanged(mSpeed);
	}

	/**
	 * steps/min x cm/step x 60 min/h / 100000 cm/km = km/h.
	 */
	@Override
	public void paceChanged(int value) {
		mSpeed = value * mStepLength * 60f / 100000f;
		mListener.valueChanged(mSpeed);
	}

	@Override
	public void passValue() {
		mListener.passValue();
	}

	@Override
	public void speak() {
		if (mSettings.shouldSpeak() && mSpeed > 0) {
			mUtils.say(String.format("%.1f kilometers per hour", mSpeed));
		}
	}
}
