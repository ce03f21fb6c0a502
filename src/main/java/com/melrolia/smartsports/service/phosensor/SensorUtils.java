package com.melrolia.smartsports.service.phosensor;

import android.app.Service;
import android.speech.tts.TextToSpeech;

/**
 * Shared text-to-speech helper of the pedometer. The engine speaks once its init has succeeded;
 * text given before that is dropped.
 */
public class SensorUtils implements TextToSpeech.OnInitListener {
	private static SensorUtils sInstance;
	private Service mService;
	private TextToSpeech mTts;
	private boolean mTtsReady = false;

	public static SensorUtils getInstance() {
		if (sInstance == null) {
			sInstance = new SensorUtils();
		}
		return sInstance;
	}

	public void setService(Service service) {
		mService = service;
	}

	/**
	 * Starts the engine once; later calls keep the running one.
	 */
	public void initTTS() {
		if (mTts == null) {
			mTts = new TextToSpeech(mService, this);
		}
	}

	public void shutdownTTS() {
		if (mTts != null) {
			mTts.shutdown();
			mTts = null;
			mTtsReady = false;
		}
	}

	@Override
	public void onInit(int status) {
		mTtsReady = (status == TextToSpeech.SUCCESS);
	}

	public void say(String text) {
		if (mTts != null && mTtsReady) {
			mTts.speak(text, TextToSpeech.QUEUE_ADD, null);
		}
	}
}
