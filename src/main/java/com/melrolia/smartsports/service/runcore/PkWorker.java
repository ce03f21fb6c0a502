/*
 * Bridges accelerometer packets from the BLE service to a native step library, covering step
 * counting and step-timing search. startPk or startPkSearch initialises the native state, then
 * asks BLEService to start streaming XYZ data; stopPk and stopPkSearch both only stop that stream.
 * Each packet carries two samples, which calculatePKSteps or AccDataPedoStepX decodes and feeds to
 * the native side in order, first then second.
 */
package com.melrolia.smartsports.service.runcore;

import android.util.Log;

import com.melrolia.smartsports.service.BLEService;
import com.melrolia.smartsports.setplib.AntaShoesNative;
import com.melrolia.smartsports.utils.Utils;

public class PkWorker extends Worker {

	private static final String TAG = "PkWorker";
	BLEService mService;
	private boolean DEBUG = true;

	public PkWorker(BLEService service) {
		super();
		mService = service;
	}

	public void startPk() {
		initPKSteps();
		mService.getXYZ();
	}

	public void startPkSearch() {
		initPKSearch();
		mService.getXYZ();
	}

	public void stopPk() {
		mService.stopXYZ();
	}

	public void stopPkSearch() {
		mService.stopXYZ();
	}

	private void initPKSteps() {
		Log.e("wxd", "initPKSteps() ----");
		AntaShoesNative.InitJNI();
	}

	private void initPKSearch() {
		Log.e("wxd", "initPKSearch() ----");
		AntaShoesNative.AccDataInitJNI();
	}

	/**
	 * Decodes two samples of three 16-bit values from bytes 6 to 17. Only the first value of each
	 * sample goes to the native step-timing routine, and the timing results are read back after
	 * each. A null packet or one shorter than 19 bytes yields an all-zero StepGroundData.
	 */
	public StepGroundData AccDataPedoStepX(byte[] value) {
		Log.e("ECG_JNI", "AccDataPedoStepXJNI");
		short x1, x2, y1, y2, z1, z2;
		StepGroundData stepData = null;
		if (value != null && value.length > 18) {
			// Each pair passes the higher-index byte first, so bytes 7 and 6 form x1 and bytes 17
			// and 16 form z2.
			x1 = Utils.bindTwoBytes(value[7], value[6]);
			y1 = Utils.bindTwoBytes(value[9], value[8]);
			z1 = Utils.bindTwoBytes(value[11], value[10]);

			x2 = Utils.bindTwoBytes(value[13], value[12]);
			y2 = Utils.bindTwoBytes(value[15], value[14]);
			z2 = Utils.bindTwoBytes(value[17], value[16]);

			if (DEBUG)
				Log.d("ECG_JNI", "x1=" + x1 + ";y1=" + y1 + ";z1=" + z1);
			if (DEBUG)
				Log.d("ECG_JNI", "x2=" + x2 + ";y2=" + y2 + ";z2=" + z2);

			short[] xp1 = new short[3];
			xp1[0] = x1;
			xp1[1] = y1;
			xp1[2] = z1;
			AntaShoesNative.AccDataPedoStepXJNI(xp1[0]);
			AntaShoesNative.GetAccDataStepTimeSumJNI();
			AntaShoesNative.GetAccDataStepTimeCountJNI();
			float length1 = AntaShoesNative.GetAccDataStepTimeAvgJNI();
			long step1st1 = AntaShoesNative.GetAccDataStepTimeAllJNI();
			long step2st1 = AntaShoesNative.GetAccDataStepTimeFirstJNI();
			long step3st1 = AntaShoesNative.GetAccDataStepTimeSecondJNI();
			long step4st1 = AntaShoesNative.GetAccDataStepTimeThirdJNI();
			StepGroundData stepData1 = new StepGroundData(step1st1, step2st1, step3st1, step4st1, length1);

			short[] xp2 = new short[3];
			xp2[0] = x2;
			xp2[1] = y2;
			xp2[2] = z2;

			if (DEBUG)
				Log.e("ECG_JNI", "x2 = " + xp2[0]);
			AntaShoesNative.AccDataPedoStepXJNI(xp2[0]);
			AntaShoesNative.GetAccDataStepTimeSumJNI();
			AntaShoesNative.GetAccDataStepTimeCountJNI();
			float length2 = AntaShoesNative.GetAccDataStepTimeAvgJNI();
			long step1st2 = AntaShoesNative.GetAccDataStepTimeAllJNI();
			long step2st2 = AntaShoesNative.GetAccDataStepTimeFirstJNI();
			long step3st2 = AntaShoesNative.GetAccDataStepTimeSecondJNI();
			long step4st2 = AntaShoesNative.GetAccDataStepTimeThirdJNI();

			// keep the first sample when its total step time is in range
			if (step1st1 < 500 && step1st1 > 180) {
				stepData = stepData1;
			} else {
				// The bounds are exclusive: a first total of 300 keeps the first sample, while
				// 180, 500 or anything outside that range uses the second sample's readings here.
				stepData = new StepGroundData(step1st2, step2st2, step3st2,
						step4st2, length2);
			}

		} else {
			if (DEBUG)
				Log.e("ECG_JNI", "calculateSteps Error!");
			stepData = new StepGroundData(0, 0, 0, 0, 0);
		}
		return stepData;
	}

	/**
	 * Feeds the third value (index 2) of each decoded sample to CalStepXJNI, first sample then
	 * second, and returns only the second call's result; a null or shorter-than-19-byte packet
	 * returns 0 without calling the native side.
	 */
	public int calculatePKSteps(byte[] value) {
		Log.e("ECG_JNI", "calculatePKSteps");

		short x1, x2, y1, y2, z1, z2;
		int b1, b2;
		if (value != null && value.length > 18) {
			x1 = Utils.bindTwoBytes(value[7], value[6]);
			y1 = Utils.bindTwoBytes(value[9], value[8]);
			z1 = Utils.bindTwoBytes(value[11], value[10]);

			x2 = Utils.bindTwoBytes(value[13], value[12]);
			y2 = Utils.bindTwoBytes(value[15], value[14]);
			z2 = Utils.bindTwoBytes(value[17], value[16]);

			if (DEBUG)
				Log.d("ECG_JNI", "x1=" + x1 + ";y1=" + y1 + ";z1=" + z1);
			if (DEBUG)
				Log.d("ECG_JNI", "x2=" + x2 + ";y2=" + y2 + ";z2=" + z2);

			short[] xp1 = new short[] { x1, y1, z1 };

			int i = 2;
			if (DEBUG)
				Log.e("ECG_JNI", "x1 = " + xp1[i]);
			b1 = AntaShoesNative.CalStepXJNI(xp1[i]);
			if (DEBUG)
				Log.e("ECG_JNI", "step1 = " + b1);

			short[] xp2 = new short[] { x2, y2, z2 };

			if (DEBUG)
				Log.e("ECG_JNI", "x2 = " + xp2[i]);
			b2 = AntaShoesNative.CalStepXJNI(xp2[i]);
			if (DEBUG)
				Log.e("ECG_JNI", "b2 = " + b2);
		} else {
			if (DEBUG)
				Log.e("ECG_JNI", "calculateSteps Error!");
			b2 = 0;
		}
		return b2;
	}

}
