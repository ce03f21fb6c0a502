/*
 * Keeps the elapsed-realtime stamps of the latest steps and turns their span into steps per minute
 * on each step. The pace and passValue go to every registered listener, and speak reads the pace
 * aloud when the settings allow.
 */
package com.melrolia.smartsports.service.phosensor;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Works out the pace in steps per minute from the times of the last steps (up to ten intervals)
 * and hands it to its listeners.
 */
public class PaceNotifier implements StepListener, SpeakingTimer.Listener {
	/**
	 * Eleven stamps give the ten intervals averaged.
	 */
	private static final int MAX_STEP_TIMES = 11;

	private int mPace = 0;
	private LinkedList<Long> mStepTimes = new LinkedList<Long>();
	private PedometerSettings mSettings;
	private SensorUtils mUtils;
	private List<Listener> mListeners = new ArrayList<Listener>();

	public interface Listener {
		public void paceChanged(int value);

		public void passValue();
	}

	public PaceNotifier(PedometerSettings settings, SensorUtils utils) {
		mSettings = settings;
		mUtils = utils;
	}

	public void setPace(int pace) {
		mPace = pace;
		notifyListener();
	}

	public void addListener(Listener listener) {
		mListeners.add(listener);
	}

	public void reloadSettings() {
		notifyListener();
	}

	@Override
	public void onStep() {
		// elapsedRealtime keeps counting steadily through changes to the wall clock.
		mStepTimes.addLast(SystemClock.elapsedRealtime());
		if (mStepTimes.size() > MAX_STEP_TIMES) {
			mStepTimes.removeFirst();
		}
		long span = mStepTimes.getLast() - mStepTimes.getFirst();
		// A zero span (the first step, or two in the same millisecond) would divide by zero, so
		// the pace keeps its last value.
		if (span > 0) {
			// Eleven stamps over 5000 ms give 60000 × 10 / 5000 = 120 steps per minute.
			mPace = Math.round(60000f * (mStepTimes.size() - 1) / span);
			notifyListener();
		}
	}

	@Override
	public void passValue() {
		for (Listener listener : mListeners) {
			listener.passValue();
		}
	}

	@Override
	public void speak() {
		// Nothing is spoken before a pace exists.
		if (mSettings.shouldSpeak() && mPace > 0) {
			mUtils.say(mPace + " steps per minute");
		}
	}

	private void notifyListener() {
		for (Listener listener : mListeners) {
			listener.paceChanged(mPace);
		}
	}
}
