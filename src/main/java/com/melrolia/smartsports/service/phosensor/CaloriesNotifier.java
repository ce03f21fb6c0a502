/*
 * Keeps a running calorie total that grows on each step using the step length and body weight read
 * by reloadSettings, passes every new total to one listener, and speaks it when PedometerSettings
 * allows.
 */
package com.melrolia.smartsports.service.phosensor;

/**
 * Adds the energy of each step, weight (kg) x distance (km) x 1.036 kcal, the same rule the run
 * engine uses for the whole run.
 */
public class CaloriesNotifier implements StepListener, SpeakingTimer.Listener {
	private float mCalories = 0;
	private float mStepLength;
	private float mBodyWeight;
	private Listener mListener;
	private PedometerSettings mSettings;
	private SensorUtils mUtils;

	public interface Listener {
		public void valueChanged(float value);

		public void passValue();
	}

	public CaloriesNotifier(Listener listener, PedometerSettings settings, SensorUtils utils) {
		mListener = listener;
		mSettings = settings;
		mUtils = utils;
	}

	/**
	 * Restores a saved total and reports it at once.
	 */
	public void setCalories(float calories) {
		mCalories = calories;
		mListener.valueChanged(mCalories);
	}

	public void reloadSettings() {
		// Until this runs both fields are 0, so steps add nothing.
		mStepLength = mSettings.getStepLength();
		mBodyWeight = mSettings.getBodyWeight();
		mListener.valueChanged(mCalories);
	}

	@Override
	public void onStep() {
		// Step length in cm over 100000 gives km: a 76.5 cm step and 60 kg give 60 × 0.000765 ×
		// 1.036 ≈ 0.0476 kcal, about 21 steps per kcal.
		mCalories += mBodyWeight * (mStepLength / 100000f) * 1.036f;
		mListener.valueChanged(mCalories);
	}

	@Override
	public void passValue() {
		mListener.passValue();
	}

	@Override
	public void speak() {
		// Nothing is spoken before the first calorie.
		if (mSettings.shouldSpeak() && mCalories > 0) {
			mUtils.say(Math.round(mCalories) + " calories");
		}
	}
}
