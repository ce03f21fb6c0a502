/*
 * Handles a tap in the list of found shoes. It stops a running scan, keeps the chosen device and
 * its address (pidTarget) in the pairing screen, and moves on to step 3.
 */
package com.melrolia.smartsports.pairshoes;

import android.bluetooth.BluetoothDevice;
import android.view.View;
import android.widget.AdapterView;

/**
 * A tap on a found shoe stops the scan and asks for the shoe's code (step 3).
 */
class DeviceItemClickListener implements AdapterView.OnItemClickListener {
    private final PairShoesBluetoothActivity mActivity;

    DeviceItemClickListener(PairShoesBluetoothActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BluetoothDevice device = mActivity.deviceAdapter.getDevice(position);
        // The scan is stopped and connectState reset to 0, so the later scan timeout and any late
        // scan results do nothing.
        if (mActivity.connectState == 2) {
            mActivity.bluetoothAdapter.stopLeScan(mActivity.scanCallback);
            mActivity.connectState = 0;
        }
        mActivity.bluetoothDevice = device;
        mActivity.pidTarget = device.getAddress();
        mActivity.showStep(3);
    }
}
