/*
 * Runs on the given looper and drives the pairing screen from the scan timer's and BLEService's
 * messages. It reads and writes the activity's fields (connectState, chipType, chipSerial,
 * stateView) and its two static flags, pendingReconnect and isOtaInProgress. A connect result
 * leads, after a delay, to reads of the version and product id, and a matching product id starts
 * the upgrade check. The upgrade then moves one step per successful reply: fast-connect enable,
 * OTA init, start and end, each calling the next OTAManager step. A non-zero result at any of
 * these steps goes to onOtaFailed.
 */
package com.melrolia.smartsports.pairshoes;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.solrovel.antarun.R;
import com.melrolia.smartsports.pairshoes.utils.LogApp;
import com.melrolia.smartsports.pairshoes.utils.Utility;
import com.melrolia.smartsports.service.BLEService;

/**
 * Messages of the Bluetooth pairing screen: scan end, connection, chip version and serial, and
 * the firmware upgrade steps (as in FihCaptureActivity).
 */
class BluetoothCaptureHandler extends Handler {
    private static final String TAG = "PairShoesBluetooth";
    /**
     * MSG_CONNECTED is posted by this handler itself, as the delayed follow-up to a connect
     * result.
     */
    private static final int MSG_CONNECTING = 3013;
    private static final int MSG_CONNECTED = 3014;
    private final PairShoesBluetoothActivity mActivity;

    BluetoothCaptureHandler(PairShoesBluetoothActivity activity, Looper looper) {
        super(looper);
        mActivity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages that arrive after the screen starts closing are dropped, so no toast, dialog or
        // view update touches a finishing activity.
        if (mActivity.isFinishing() || mActivity.isDestroyed()) {
            return;
        }
        LogApp.Logd(TAG, "MSG_WHAT: " + msg.what);
        // Read once per message; it is null while the service is not bound, hence the null check
        // before each service call.
        BLEService service = mActivity.bleService;
        switch (msg.what) {
            case ScanTimeoutTask.MSG_SCAN_TIMEOUT:
                // The LE scan runs while connectState is 2. If the scan already ended, for example
                // after a tap on a device, the timeout does nothing.
                if (mActivity.connectState == 2) {
                    mActivity.bluetoothAdapter.stopLeScan(mActivity.scanCallback);
                    mActivity.connectState = 0;
                    // If no shoe was found, the screen goes back to step 1; otherwise step 2 shows
                    // the list to choose from.
                    if (mActivity.deviceAdapter.getCount() == 0) {
                        Toast.makeText(mActivity, R.string.pair_shoes_bluetooth_no_device, Toast.LENGTH_SHORT).show();
                        mActivity.showStep(1);
                    } else {
                        mActivity.showStep(2);
                    }
                }
                break;
            case MSG_CONNECTING:
                mActivity.stateView.setPairingState(PairingShoesStateView.PAIR_STATE_PAIRING);
                break;
            case BLEService.MSG_CONNECT_RESULT:
                // Repeated connect results lead to one read, 500 ms after the last.
                removeMessages(MSG_CONNECTED);
                mActivity.connectState = 0;
                mActivity.stateView.setPairingState(PairingShoesStateView.PAIR_STATE_PAIRED);
                sendEmptyMessageDelayed(MSG_CONNECTED, 500);
                break;
            case MSG_CONNECTED:
                if (service != null) {
                    service.getVersion();
                    service.getProductID();
                }
                break;
            case 34: // firmware version
                // The version is -1 when the reply has no version extra, and it is stored as it
                // is.
                mActivity.chipType = msg.getData().getInt(BLEService.EXTRA_USER_SETTING_VERSION, -1);
                Utility.setSharedPreferenceValue(mActivity, "BLE_CHIP_VERSION", mActivity.chipType);
                break;
            case 35: // product id, whose last 4 characters the user typed
                mActivity.chipSerial = msg.getData().getString("extra_user_setting_productid", "");
                // On a mismatch the shoe is disconnected and step 3 asks for the code again.
                if (mActivity.isSerialMatched()) {
                    Utility.setSharedPreferenceValue(mActivity, "BLE_SENSOR_SI", mActivity.chipSerial);
                    mActivity.onUpgradeCheck();
                } else {
                    if (service != null) {
                        service.disconnect();
                    }
                    Toast.makeText(mActivity, R.string.pair_shoes_bluetooth_sn_input_wrong, Toast.LENGTH_SHORT).show();
                    mActivity.showStep(3);
                }
                break;
            case BLEService.MSG_DISCONNECT_RESULT:
                // A disconnect matters only during an upgrade. The flag is cleared so that the
                // dialog appears once.
                if (PairShoesBluetoothActivity.isOtaInProgress) {
                    mActivity.showBluetoothOffDialog();
                    PairShoesBluetoothActivity.isOtaInProgress = false;
                }
                break;
            case BLEService.MSG_CONNECT_FAILED:
                // After an upgrade the chip restarts: onUpgradeCheck reconnects once.
                if (PairShoesBluetoothActivity.pendingReconnect) {
                    mActivity.onUpgradeCheck();
                } else {
                    mActivity.showPairingFailDialog();
                }
                break;
            case BLEService.MSG_FAST_CONNECT_ENABLE:
                // In these OTA replies a result of 0 means success. A missing extra defaults to 0
                // and so counts as success.
                if (msg.getData().getInt(BLEService.EXTRA_RUN_ACTION_RESULT, 0) == 0) {
                    if (service != null) {
                        service.getOTAManager().init();
                    }
                } else {
                    mActivity.onOtaFailed();
                }
                break;
            case BLEService.MSG_OTA_INIT_RESULT:
                if (msg.getData().getInt(BLEService.EXTRA_RUN_ACTION_RESULT, 0) == 0) {
                    if (service != null) {
                        service.getOTAManager().start();
                    }
                } else {
                    mActivity.onOtaFailed();
                }
                break;
            case BLEService.MSG_OTA_UPDATE_PROGRESS:
                if (service != null) {
                    // The progress number gets a percent sign, so 42 is shown as "42%".
                    mActivity.stateView.setProgress(service.getOTAManager().getProgress() + "%",
                            mActivity.getString(R.string.scan_chip_upgrade_inprogress_text));
                }
                break;
            case BLEService.MSG_OTA_START_RESULT:
                if (msg.getData().getInt(BLEService.EXTRA_RUN_ACTION_RESULT, 0) == 0) {
                    if (service != null) {
                        service.getOTAManager().end();
                    }
                } else {
                    mActivity.onOtaFailed();
                }
                break;
            case BLEService.MSG_OTA_END:
                mActivity.stateView.setCompleted(null, mActivity.getString(R.string.chip_upgrade_completed_text));
                // pendingReconnect makes the next MSG_CONNECT_FAILED, which follows the chip's
                // restart, call onUpgradeCheck instead of showing the pairing-failed dialog.
                PairShoesBluetoothActivity.pendingReconnect = true;
                PairShoesBluetoothActivity.isOtaInProgress = false;
                break;
            default:
                super.handleMessage(msg);
        }
    }
}
