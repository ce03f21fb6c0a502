package com.melrolia.smartsports.pairshoes;

/**
 * The newest firmware is cached: compare it with the chip's.
 */
class UpgradeCheckCallback implements Runnable {
    private final PairShoesBluetoothActivity mActivity;

    UpgradeCheckCallback(PairShoesBluetoothActivity activity) {
        mActivity = activity;
    }

    @Override
    public void run() {
        if (!mActivity.isFinishing()) {
            mActivity.checkFirmwareVersion();
        }
    }
}
