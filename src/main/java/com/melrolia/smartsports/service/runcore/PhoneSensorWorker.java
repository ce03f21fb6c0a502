/*
 * Counts steps from the phone's accelerometer and turns them into running totals for steps, pace,
 * distance, speed and calories. Those totals go to one registered ICallback. startPhoneSensor or
 * restorePhoneSensor builds the chain: a StepDetector registered with the SensorManager feeds
 * StepDisplayer, PaceNotifier, DistanceNotifier, CaloriesNotifier and SpeakingTimer, while
 * SpeedNotifier listens to PaceNotifier rather than to the detector. Each notifier reports through
 * one of the inner listeners, which stores the value in a field and passes it on to the callback.
 * stopPhoneSensor shuts down text-to-speech and removes the detector from the SensorManager.
 */
package com.melrolia.smartsports.service.runcore;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.util.Log;

import com.melrolia.smartsports.service.BLEService;
import com.melrolia.smartsports.service.phosensor.CaloriesNotifier;
import com.melrolia.smartsports.service.phosensor.DistanceNotifier;
import com.melrolia.smartsports.service.phosensor.PaceNotifier;
import com.melrolia.smartsports.service.phosensor.PedometerSettings;
import com.melrolia.smartsports.service.phosensor.SensorUtils;
import com.melrolia.smartsports.service.phosensor.SpeakingTimer;
import com.melrolia.smartsports.service.phosensor.SpeedNotifier;
import com.melrolia.smartsports.service.phosensor.StepDetector;
import com.melrolia.smartsports.service.phosensor.StepDisplayer;
import com.melrolia.smartsports.utils.Utils;

public class PhoneSensorWorker extends Worker {
	private static final String TAG = "PhoneSensorWorker";

	/**
	 * Latest values reported by the notifiers; each inner listener writes its own field before
	 * forwarding it, and initPhoneSensorValue zeroes all five.
	 */
	private int mSteps;
	private float mDistance;
	private int mPace;
	private float mSpeed;
	private float mCalories;

	BLEService mService;

	private StepDisplayer mStepDisplayer;
	private PaceNotifier mPaceNotifier;
	private DistanceNotifier mDistanceNotifier;
	private SpeedNotifier mSpeedNotifier;
	private CaloriesNotifier mCaloriesNotifier;

	private StepDetector mStepDetector;
	private SensorManager mSensorManager;
	private Sensor mSensor;

	private SharedPreferences mSensorSettings;
	private PedometerSettings mSensorPedometerSettings;
	private SharedPreferences mSensorState;
	private SensorUtils mSensorUtils;
	private SpeakingTimer mSpeakingTimer;
	private SharedPreferences.Editor mSensorStateEditor;

	/**
	 * Single receiver for all five values; the listeners call it without a null check, so
	 * registerCallback must run before the detector can report, and a later call replaces the
	 * earlier receiver.
	 */
	private ICallback mCallback;

	public interface ICallback {
		void stepsChanged(int value);

		void paceChanged(int value);

		void distanceChanged(float value);

		void speedChanged(float value);

		void caloriesChanged(float value);
	}

	/**
	 * The service is kept as the Context for preferences, system services and SensorUtils; nothing
	 * else is built until start or restore runs.
	 */
	public PhoneSensorWorker(BLEService service) {
		mService = service;
	}

	public void registerCallback(ICallback cb) {
		mCallback = cb;
	}

	/**
	 * Stores the step count from StepDisplayer and forwards it; the four listeners below follow
	 * the same store-then-forward pattern for their own value.
	 */
	private StepDisplayer.Listener mStepListener = new StepDisplayer.Listener() {
		@Override
		public void stepsChanged(int value) {
			mSteps = value;
			passValue();
			Log.e("wxd", "mStepListener 222 mSensorSteps= " + mSteps);
		}

		@Override
		public void passValue() {
			mCallback.stepsChanged(mSteps);
		}
	};

	private PaceNotifier.Listener mPaceListener = new PaceNotifier.Listener() {
		@Override
		public void paceChanged(int value) {
			mPace = value;
			passValue();
			Log.e("wxd", "mPaceListener mSensorPace= " + mPace);
		}

		@Override
		public void passValue() {
			mCallback.paceChanged(mPace);
		}
	};

	private DistanceNotifier.Listener mDistanceListener = new DistanceNotifier.Listener() {
		@Override
		public void valueChanged(float value) {
			mDistance = value;
			passValue();
			Log.e("wxd", "mDistanceListener mSensorDistance= " + mDistance);
		}

		@Override
		public void passValue() {
			mCallback.distanceChanged(mDistance);
		}
	};

	private SpeedNotifier.Listener mSpeedListener = new SpeedNotifier.Listener() {
		@Override
		public void valueChanged(float value) {
			mSpeed = value;
			passValue();
			Log.e("wxd", "mSpeedListener mSensorSpeed= " + mSpeed);
		}

		@Override
		public void passValue() {
			mCallback.speedChanged(mSpeed);
		}
	};

	private CaloriesNotifier.Listener mCaloriesListener = new CaloriesNotifier.Listener() {
		@Override
		public void valueChanged(float value) {
			mCalories = value;
			passValue();
			Log.e("wxd", "mCaloriesListener mSensorCalories= " + mCalories);
		}

		@Override
		public void passValue() {
			mCallback.caloriesChanged(mCalories);
		}
	};

	/**
	 * Called only by startPhoneSensor, before the saved state is read back; restorePhoneSensor
	 * leaves these fields as they were.
	 */
	private void initPhoneSensorValue() {
		mSteps = 0;
		mPace = 0;
		mDistance = 0.0f;
		mSpeed = 0.0f;
		mCalories = 0.0f;
	}

	/**
	 * Builds the same chain as startPhoneSensor but seeds each notifier from the arguments instead
	 * of the "state" preferences, and does not touch the value fields, so they keep their old
	 * values until a notifier reports. Each call creates and registers a new StepDetector, and
	 * stopPhoneSensor unregisters only the one currently held, so an earlier detector stays
	 * registered if start or restore runs twice without a stop between.
	 */
	public void restorePhoneSensor(int steps, float distance, float calories,
			int pace, float speed) {

		mSensorSettings = Utils.getSharedPreferences(mService);
        mSensorPedometerSettings = new PedometerSettings(mSensorSettings);
        mSensorState = mService.getSharedPreferences("state", 0);
        mSensorUtils = SensorUtils.getInstance();
        mSensorUtils.setService(mService);
        mSensorUtils.initTTS();
        mStepDetector = new StepDetector();
        mSensorManager = (SensorManager) mService.getSystemService(Context.SENSOR_SERVICE);
        // The detector is registered with the SensorManager before any step listener is attached
        // to it.
        registerDetector();
        mStepDisplayer = new StepDisplayer(mSensorPedometerSettings,mSensorUtils);
        mStepDisplayer.setSteps(steps);
        mStepDisplayer.addListener(mStepListener);
        mStepDetector.addStepListener(mStepDisplayer);
        mPaceNotifier = new PaceNotifier(mSensorPedometerSettings,mSensorUtils);
        mPaceNotifier.setPace(pace);
        mPaceNotifier.addListener(mPaceListener);
        mStepDetector.addStepListener(mPaceNotifier);
        // DistanceNotifier, SpeedNotifier and CaloriesNotifier receive their listener through the
        // constructor, while StepDisplayer and PaceNotifier get theirs through addListener.
        mDistanceNotifier = new DistanceNotifier(mDistanceListener,mSensorPedometerSettings,mSensorUtils);
        mDistanceNotifier.setDistance(distance);
        mStepDetector.addStepListener(mDistanceNotifier);
        mSpeedNotifier = new SpeedNotifier(mSpeedListener,mSensorPedometerSettings,mSensorUtils);
        mSpeedNotifier.setSpeed(speed);
        // Speed is derived from pace updates, not from raw steps, because SpeedNotifier is a
        // listener of PaceNotifier.
        mPaceNotifier.addListener(mSpeedNotifier);
        mCaloriesNotifier = new CaloriesNotifier(mCaloriesListener,mSensorPedometerSettings,mSensorUtils);
        mCaloriesNotifier.setCalories(calories);
        mStepDetector.addStepListener(mCaloriesNotifier);
        // SpeakingTimer takes all five components as its listeners and is the last step listener
        // added to the detector.
        mSpeakingTimer = new SpeakingTimer(mSensorPedometerSettings,mSensorUtils);
        mSpeakingTimer.addListener(mStepDisplayer);
        mSpeakingTimer.addListener(mPaceNotifier);
        mSpeakingTimer.addListener(mDistanceNotifier);
        mSpeakingTimer.addListener(mSpeedNotifier);
        mSpeakingTimer.addListener(mCaloriesNotifier);
        mStepDetector.addStepListener(mSpeakingTimer);

        // Applies the sensitivity and each component's settings once every component exists.
        reloadSettings();
    }

	public void startPhoneSensor() {

		Log.d(TAG, "startPhoneSensor()");

		initPhoneSensorValue();
		mSensorSettings = Utils.getSharedPreferences(mService);
        mSensorPedometerSettings = new PedometerSettings(mSensorSettings);
        mSensorState = mService.getSharedPreferences("state", 0);
        mSensorUtils = SensorUtils.getInstance();
        mSensorUtils.setService(mService);
        mSensorUtils.initTTS();
        mStepDetector = new StepDetector();
        mSensorManager = (SensorManager) mService.getSystemService(Context.SENSOR_SERVICE);
        registerDetector();
        mStepDisplayer = new StepDisplayer(mSensorPedometerSettings,mSensorUtils);
        // Saved totals come from the "state" preferences, defaulting to 0 when a key is missing,
        // and each is written to both its field and its notifier.
        mSteps = mSensorState.getInt("steps", 0);
        mStepDisplayer.setSteps(mSteps);
        mStepDisplayer.addListener(mStepListener);
        mStepDetector.addStepListener(mStepDisplayer);
        mPaceNotifier = new PaceNotifier(mSensorPedometerSettings,mSensorUtils);
        mPace = mSensorState.getInt("pace", 0);
        mPaceNotifier.setPace(mPace);
        mPaceNotifier.addListener(mPaceListener);
        mStepDetector.addStepListener(mPaceNotifier);
        mDistanceNotifier = new DistanceNotifier(mDistanceListener, mSensorPedometerSettings, mSensorUtils);
        mDistance = mSensorState.getFloat("distance", 0f);
        mDistanceNotifier.setDistance(mDistance);
        mStepDetector.addStepListener(mDistanceNotifier);
        mSpeedNotifier = new SpeedNotifier(mSpeedListener,mSensorPedometerSettings,mSensorUtils);
        mSpeed = mSensorState.getFloat("speed", 0);
        mSpeedNotifier.setSpeed(mSpeed);
        mPaceNotifier.addListener(mSpeedNotifier);
        mCaloriesNotifier = new CaloriesNotifier(mCaloriesListener,mSensorPedometerSettings,mSensorUtils);
        mCalories = mSensorState.getFloat("calories", 0);
        mCaloriesNotifier.setCalories(mCalories);
        mStepDetector.addStepListener(mCaloriesNotifier);
        mSpeakingTimer = new SpeakingTimer(mSensorPedometerSettings,mSensorUtils);
        mSpeakingTimer.addListener(mStepDisplayer);
        mSpeakingTimer.addListener(mPaceNotifier);
        mSpeakingTimer.addListener(mDistanceNotifier);
        mSpeakingTimer.addListener(mSpeedNotifier);
        mSpeakingTimer.addListener(mCaloriesNotifier);
        mStepDetector.addStepListener(mSpeakingTimer);

        reloadSettings();
	}

	public void stopPhoneSensor() {

		Log.d(TAG, "stopPhoneSensor()");

		// Needs a prior start or restore, since mSensorUtils and mSensorManager are only assigned
		// there.
		mSensorUtils.shutdownTTS();
		unregisterDetector();
        mSensorManager.unregisterListener(mStepDetector);
	}

	private void registerDetector() {
        // Uses the default accelerometer at the fastest delivery rate the platform offers.
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mSensorManager.registerListener(mStepDetector,
                mSensor,
                SensorManager.SENSOR_DELAY_FASTEST);
    }

	private void unregisterDetector() {
        mSensorManager.unregisterListener(mStepDetector);
    }

	/**
	 * Can run before start, because every component is null-checked; sensitivity is stored as a
	 * string preference, defaults to "10" and is parsed with Float.valueOf, which throws
	 * NumberFormatException for a non-numeric value.
	 */
	public void reloadSettings() {
        mSensorSettings = Utils.getSharedPreferences(mService);
        if (mStepDetector != null) {
            mStepDetector.setSensitivity(
                    Float.valueOf(mSensorSettings.getString("sensitivity", "10"))
            );
        }
        if (mStepDisplayer != null)
            mStepDisplayer.reloadSettings();
        if (mPaceNotifier != null)
            mPaceNotifier.reloadSettings();
        if (mDistanceNotifier != null)
            mDistanceNotifier.reloadSettings();
        if (mSpeedNotifier != null)
        	mSpeedNotifier.reloadSettings();
        if (mCaloriesNotifier != null)
        	mCaloriesNotifier.reloadSettings();
        if (mSpeakingTimer != null)
        	mSpeakingTimer.reloadSettings();
    }
}
