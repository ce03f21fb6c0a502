package com.melrolia.smartsports.service.phosensor;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

/**
 * Driven by steps: when speaking is on and the interval has passed since the last read-out (or
 * since the first step), every listener speaks its value through its own SensorUtils.
 */
public class SpeakingTimer implements StepListener {
	private PedometerSettings mSettings;
	private boolean mShouldSpeak;
	private long mInterval;
	private long mLastSpeakTime = 0;
	private List<Listener> mListeners = new ArrayList<Listener>();

	public interface Listener {
		public void speak();
	}

	public SpeakingTimer(PedometerSettings settings, SensorUtils utils) {
		mSettings = settings;
	}

	public void addListener(Listener listener) {
		mListeners.add(listener);
	}

	public void reloadSettings() {
		mShouldSpeak = mSettings.shouldSpeak();
		mInterval = mSettings.getSpeakingInterval();
	}

	@Override
	public void onStep() {
		long now = SystemClock.elapsedRealtime();
		if (mLastSpeakTime == 0) {
			mLastSpeakTime = now;
		}
		if (mShouldSpeak && now - mLastSpeakTime >= mInterval) {
			mLastSpeakTime = now;
			for (Listener listener : mListeners) {
				listener.speak();
			}
		}
	}

	@Override
	public void passValue() {
		// The timer holds no value of its own to pass on.
	}
}
