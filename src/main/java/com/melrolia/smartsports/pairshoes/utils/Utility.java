package com.melrolia.smartsports.pairshoes.utils;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;

import com.melrolia.smartsports.pairshoes.PairShoesActivity;
import com.melrolia.smartsports.utils.Utils;

/**
 * Bluetooth and pairing helpers. The pairing values (BLE_ADRESS, BLE_NAME, BLE_SENSOR_SI,
 * BLE_CHIP_VERSION...) are kept in the app's preferences from Utils.
 */
public class Utility {

    /**
     * Asks the user to turn Bluetooth on. Returns true when the request was started, so the caller
     * goes on in onActivityResult with requestCode; false when Bluetooth is already on or absent.
     */
    public static boolean startBTEnable(Activity activity, BluetoothAdapter adapter, int requestCode) {
        if (adapter == null || adapter.isEnabled()) {
            return false;
        }
        activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), requestCode);
        return true;
    }

    /**
     * Opens the "connect shoes" screen; its result comes back under REQUEST_PAIR_CODE.
     */
    public static void startPaired(Activity activity) {
        activity.startActivityForResult(new Intent(activity, PairShoesActivity.class),
                PairShoesActivity.REQUEST_PAIR_CODE);
    }

    public static String getSharedPreferenceValue(Context context, String key, String defValue) {
        return Utils.getSharedPreferenceStringValue(context, key, defValue);
    }

    public static int getSharedPreferenceValue(Context context, String key, int defValue) {
        return Utils.getSharedPreferenceIntValue(context, key, defValue);
    }

    public static void setSharedPreferenceValue(Context context, String key, String value) {
        Utils.setSharedPreferenceValue(context, key, value);
    }

    public static void setSharedPreferenceValue(Context context, String key, int value) {
        Utils.setSharedPreferenceValue(context, key, value);
    }
}
