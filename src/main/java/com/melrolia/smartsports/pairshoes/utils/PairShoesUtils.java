/*
 * Thin static wrappers over Utility for the pairing screen.
 */
package com.melrolia.smartsports.pairshoes.utils;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;


/**
 * Helpers of the Bluetooth pairing screen, passed on to Utility.
 */
public class PairShoesUtils {

    /**
     * Returns true only when an enable request was started, and the caller then waits for
     * onActivityResult with requestCode. Returns false when the adapter is absent or already
     * enabled.
     */
    public static boolean ensureBluetoothEnabled(Activity activity, BluetoothAdapter adapter, int requestCode) {
        return Utility.startBTEnable(activity, adapter, requestCode);
    }

    public static String getPreference(Context context, String key, String defValue) {
        return Utility.getSharedPreferenceValue(context, key, defValue);
    }
}
