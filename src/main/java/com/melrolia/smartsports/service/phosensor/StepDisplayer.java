/*
 * Keeps a running step total that each onStep from the detector raises by one. Every change is
 * pushed to all registered listeners, and speak reads the total aloud through SensorUtils.
 */
package com.melrolia.smartsports.service.phosensor;

import java.util.ArrayList;
import java.util.List;

/**
 * Counts the detected steps and hands the total to its listeners.
 */
public class StepDisplayer implements StepListener, SpeakingTimer.Listener {
	private int mCount = 0;
	private PedometerSettings mSettings;
	private SensorUtils mUtils;
	private List<Listener> mListeners = new ArrayList<Listener>();

	public interface Listener {
		public void stepsChanged(int value);

		public void passValue();
	}

	public StepDisplayer(PedometerSettings settings, SensorUtils utils) {
		mSettings = settings;
		mUtils = utils;
	}

	/**
	 * Replaces the count outright rather than adding to it, then reports it to the listeners.
	 */
	public void setSteps(int steps) {
		mCount = steps;
		notifyListener();
	}

	public void addListener(Listener listener) {
		mListeners.add(listener);
	}

	/**
	 * Only re-sends the current total; no setting is read here.
	 */
	public void reloadSettings() {
		notifyListener();
	}

	@Override
	public void onStep() {
		mCount++;
		notifyListener();
	}

	@Override
	public void passValue() {
		for (Listener listener : mListeners) {
			listener.passValue();
		}
	}

	@Override
	public void speak() {
		// Silent when speaking is off or no step has been counted yet.
		if (mSettings.shouldSpeak() && mCount > 0) {
			mUtils.say(mCount + " steps");
		}
	}

	private void notifyListener() {
		for (Listener listener : mListeners) {
			listener.stepsChanged(mCount);
		}
	}
}
