/*
 * Declares static native functions bound to the ecg_share library, which is loaded when the class
 * is first initialized.
 */
package com.melrolia.smartsports.setplib;

public class AntaShoesNative {
	static {
        // Runs once at class initialization, before any native call. If the library can't be
        // loaded, System.loadLibrary throws UnsatisfiedLinkError and the class fails to
        // initialize.
        System.loadLibrary("ecg_share");
    }

	public static native int InitJNI();
	public static native int CalStepXJNI(short x);
	public static native int AccDataCalStepGroundTimeJNI();
	public static native int AccDataInitJNI();
	public static native int AccDataPedoStepXJNI(short x);
	public static native long GetAccDataStepTimeFirstJNI();
	public static native long GetAccDataStepTimeSecondJNI();
	public static native long GetAccDataStepTimeThirdJNI();
	public static native int GetAccDataStepTimeSumJNI();
	public static native float GetAccDataStepTimeAvgJNI();
	public static native long GetAccDataStepTimeAllJNI();
	public static native int GetAccDataStepTimeCountJNI();
}
