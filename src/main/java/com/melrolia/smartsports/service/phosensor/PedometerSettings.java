package com.melrolia.smartsports.service.phosensor;

import android.content.SharedPreferences;

/**
 * Reads the pedometer settings from the preferences it is given. Values are read on every call,
 * so the notifiers pick up changes when their reloadSettings runs.
 */
public class PedometerSettings {
	/** Step length as a share of body height. */
	private static final float STEP_LENGTH_PER_HEIGHT = 0.45f;
	private static final String DEFAULT_HEIGHT = "170";
	private static final String DEFAULT_WEIGHT = "60";

	private SharedPreferences mSettings;

	public PedometerSettings(SharedPreferences settings) {
		mSettings = settings;
	}

	/**
	 * Step length in cm, from the body height in cm (pref "Height", a number as text).
	 */
	public float getStepLength() {
		return Float.valueOf(getNumber("Height", DEFAULT_HEIGHT)) * STEP_LENGTH_PER_HEIGHT;
	}

	/**
	 * Body weight in kg (pref "Weight", a number as text).
	 */
	public float getBodyWeight() {
		return Float.valueOf(getNumber("Weight", DEFAULT_WEIGHT));
	}

	/**
	 * Spoken read-outs are off unless pref "speak" is set; the run screens have their own voice.
	 */
	public boolean shouldSpeak() {
		return mSettings.getBoolean("speak", false);
	}

	/**
	 * Time between spoken read-outs in ms (pref "speaking_interval", minutes as text, default 1).
	 */
	public long getSpeakingInterval() {
		return (long) (Float.valueOf(getNumber("speaking_interval", "1")) * 60000);
	}

	private String getNumber(String key, String defValue) {
		String value = mSettings.getString(key, defValue).trim();
		return value.length() == 0 ? defValue : value;
	}
}
