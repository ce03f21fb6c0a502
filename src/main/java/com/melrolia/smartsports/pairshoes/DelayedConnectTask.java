package com.melrolia.smartsports.pairshoes;

/**
 * Connects the pairing screen to its shoe again (after the chip restarted).
 */
class DelayedConnectTask implements Runnable {
    private final PairShoesBluetoothActivity mActivity;

    DelayedConnectTask(PairShoesBluetoothActivity activity) {
        mActivity = activity;
    }

    @Override
    public void run() {
        mActivity.connectDevice();
    }
}
