/*
 * LE scan callback of the pairing screen. It filters devices by name on the callback's thread,
 * then adds them to deviceAdapter on the UI thread and shows step 2.
 */
package com.melrolia.smartsports.pairshoes;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

/**
 * Lists each shoe chip the scan finds (names with the WP3 or ANTA prefix) and shows the list.
 */
class ScanCallbackListener implements BluetoothAdapter.LeScanCallback {
    private final PairShoesBluetoothActivity mActivity;

    ScanCallbackListener(PairShoesBluetoothActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
        final String name = device.getName();
        // Devices without a name are dropped, so the list never shows a nameless row.
        if (name == null || !(name.contains(PairShoesActivity.NAME_TITLE_WP3)
                || name.contains(PairShoesActivity.NAME_TITLE_ANTA))) {
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked again on the UI thread, so a result that arrives after the scan stopped
                // (by timeout or by a tap) is ignored.
                if (mActivity.connectState == 2) {
                    mActivity.deviceAdapter.addDevice(device);
                    mActivity.showStep(2);
                }
            }
        });
    }
}
