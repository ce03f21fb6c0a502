/*
 * Runs a camera scan in one of two modes and returns the outcome to the caller through setResult.
 * In gift mode it returns the scanned barcode and shows a confirmation dialog. In chip mode it
 * parses the scanned text into an ID and a MAC, connects to that device through the bound
 * BLEService, and reads its firmware version. If the firmware is current it returns the MAC and
 * ID; otherwise it runs an OTA upgrade, stepping through enableFastConnection, init, start and
 * end, each step triggered by the previous step's result message. Every BLE event reaches
 * mHandler, which is registered with the service on connect and on resume; mScanAddressStr,
 * FLAG_OTA_ING, mFailedCount and isReconnectForOTARestart carry state between those messages.
 */
package com.melrolia.smartsports.pairshoes;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.solrovel.antarun.R;
import com.melrolia.smartsports.pairshoes.utils.LogApp;
import com.melrolia.smartsports.pairshoes.utils.Utility;
import com.melrolia.smartsports.service.BLEService;
import com.melrolia.smartsports.service.ota.OTAManager;
import com.melrolia.smartsports.utils.Utils;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

public class FihCaptureActivity extends AppCompatActivity{
    private static final String TAG = "FihCaptureActivity";

    /**
     * Values carried in EXTRA_SCAN_TYPE; getScanType falls back to SCAN_TYPE_CHIP when the extra
     * is missing.
     */
    public static final int SCAN_TYPE_CHIP = 0;
    public static final int SCAN_TYPE_GIFT = 1;

    /**
     * Private message codes handled by mHandler alongside the BLEService codes. MSG_CONNECTING is
     * sent by startConnectShoes, and MSG_CONNECTED is posted 500 ms after a connect result.
     */
    private static final int MSG_FINISH = 3012;
    private static final int MSG_CONNECTING = 3013;

    public static final String EXTRA_CHIP_MAC = "EXTRA_CHIP_MAC";
    public static final String EXTRA_CHIP_SENSOR = "EXTRA_CHIP_SENSOR";

    public static final String EXTRA_GIFT_BARCODE = "EXTRA_GIFT_BARCODE";

    public static final String EXTRA_SCAN_TYPE = "EXTRA_SCAN_TYPE";

    private static final int MSG_CONNECTED = 3014;

    private static final int MSG_CONNECT_FAIL = 3015;

    /**
     * Request code for the Bluetooth-enable prompt, matched in onActivityResult.
     */
    private static final int REQUEST_OPEN_BLUETOOTH_CODE = 102;
    /**
     * Chained values: IDLE=0, ENABLEING=1, SCANEDING=2, CONNECTING=3. Only CONNECTING is assigned
     * to mState, and its value 3 is also passed to setPairingState.
     */
    private static final int IDLE = 0;
    private static final int ENABLEING = IDLE + 1;
    private static final int SCANEDING = ENABLEING + 1;
    private static final int CONNECTING = SCANEDING + 1;

    /**
     * Evaluates to 49374. onDecodeResult passes it to parseActivityResult together with RESULT_OK
     * to turn the decoder's intent into an IntentResult.
     */
    public static final int REQUEST_CODE = 48574 + 800;

    public TextView mCaptureTitle;
    public TextView mScanDesciptionView;

    /**
     * Assigned from initializeContent in onCreate; it also gets the first chance at key events in
     * onKeyDown.
     */
    private FihCompoundBarcodeView barcodeScannerView;

    PairingShoesStateView mPairingShoesView;

    /**
     * Stays null until initCamera runs, so every lifecycle forward checks it first.
     */
    private FihCaptureManager capture;
    /**
     * Kept because initCamera may run later from onActivityResult and still needs the original
     * saved state.
     */
    Bundle mSavedInstanceState;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Colon-separated address built by buildRealMac. It is the connect target and is returned as
     * EXTRA_CHIP_MAC.
     */
    String mScanAddressStr;
    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected; every use checks it for
     * null.
     */
    private BLEService mBluetoothLeService;


    public static void launch(Activity activity) {
        startChipQRScan(activity);
    }

    public static void startChipQRScan(Activity activity) {
        startCaptureScan(activity, SCAN_TYPE_CHIP);
    }

    public static void startGiftBarcodeScan(Activity activity) {
        startCaptureScan(activity, SCAN_TYPE_GIFT);
    }
    /**
     * The result reaches the calling activity's onActivityResult through IntentIntegrator. The
     * scan type rides along as an intent extra so that getScanType can read it here.
     */
    public static void startCaptureScan(Activity activity, int scanType) {
        IntentIntegrator integrator = new IntentIntegrator(activity);
        integrator.setCaptureActivity(FihCaptureActivity.class);
        integrator.setBeepEnabled(false);
        integrator.setOrientationLocked(false);
        integrator.addExtra(EXTRA_SCAN_TYPE, scanType);
        integrator.initiateScan();
    }

    private int getScanType() {
        return getIntent().getIntExtra(EXTRA_SCAN_TYPE, SCAN_TYPE_CHIP);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come first, because it sets the content view that the following findViewById calls
        // search.
        barcodeScannerView = initializeContent();
        initActionBar();
        mPairingShoesView = (PairingShoesStateView)findViewById(R.id.pairing_shoes_view);
        mScanDesciptionView = (TextView)findViewById(R.id.qr_scan_text_label);
        mSavedInstanceState = savedInstanceState;
        // If initBTAdapter returns true, the camera is not started here; it waits for
        // onActivityResult to report RESULT_OK for the Bluetooth request. Any other scan type
        // value starts no camera at all.
        if (getScanType() == SCAN_TYPE_CHIP) {
            if (!initBTAdapter()) {
                initCamera();
            }
        } else if (getScanType() == SCAN_TYPE_GIFT) {
            mScanDesciptionView.setText(R.string.qr_scan_description_barcode);
            mCaptureTitle.setText(R.string.qr_scan_title_gift);
            initCamera();
        }
        // Bound in both modes and unbound in onDestroy, so the BLE handler wiring happens even for
        // gift scans.
        bindBLEService();

    }

    private void initCamera() {
        // The null check stops a second manager from being created if both onCreate and
        // onActivityResult reach this method.
        if (capture == null) {
            capture = new FihCaptureManager(this, barcodeScannerView);
            // The manager is configured from the launching intent before decode starts scanning.
            capture.initializeFromIntent(getIntent(), mSavedInstanceState);
            capture.decode();
        }
    }
    
    private boolean initBTAdapter() {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return Utility.startBTEnable(this, mBluetoothAdapter, REQUEST_OPEN_BLUETOOTH_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (REQUEST_OPEN_BLUETOOTH_CODE == requestCode) {
            // A cancelled prompt ends the activity with RESULT_CANCELED; any result code other
            // than cancel or OK is ignored.
            if (resultCode == RESULT_CANCELED) {
                Log.d(TAG, "cancel for BT close");
                setResult(RESULT_CANCELED);
                finish();
            } else if (RESULT_OK == resultCode) {
                initCamera();
            }
        }
    }

    private void initActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.capture_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setLogo(R.drawable.anta_logo_a);
        // The toolbar's own title is hidden; mCaptureTitle, a separate TextView in the toolbar
        // layout, shows the title instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mCaptureTitle = (TextView)findViewById(R.id.capture_toolbar_title);
    }

    protected FihCompoundBarcodeView initializeContent() {
        setContentView(R.layout.activity_zxing_capture);
        return (FihCompoundBarcodeView)findViewById(R.id.zxing_barcode_scanner);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (capture != null) {
            capture.onResume();
        }
        // Re-registers this activity's handler each time it resumes. Before the service binds,
        // mBluetoothLeService is null and onServiceConnected does the registration.
        if (mBluetoothLeService != null)
            mBluetoothLeService.setCallbackHandler(mHandler);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (capture != null) {
            capture.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        // Clearing the handler drops pending work such as the delayed MSG_CONNECTED and the
        // 2-second reconnect runnable. The null check is needed because onServiceDisconnected may
        // already have nulled mHandler.
        unbindService(mServiceConnection);
        if (mHandler != null) {
            Log.d(TAG, "onDestroy");
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        super.onDestroy();
        if (capture != null) {
            capture.onDestroy();
        }
    }

    @Override
    public void onBackPressed() {
        // Back is blocked while an OTA upgrade is running, so the user cannot leave mid-flash.
        if (FLAG_OTA_ING) {
            Toast.makeText(this, R.string.ota_back_key_tip, Toast.LENGTH_SHORT).show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (capture != null) {
            capture.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (capture != null) {
            capture.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The scanner view handles a key first; the default handling runs only when it returns
        // false.
        return barcodeScannerView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    /**
     * An IntentResult with null contents counts as a cancel. In chip mode the text goes to
     * connectDevice. In gift mode the result is set before the dialog appears, and the dialog's
     * button finishes the activity.
     */
    public void onDecodeResult(Intent intent) {
        IntentResult result = IntentIntegrator.parseActivityResult(REQUEST_CODE, RESULT_OK, intent);
        if (result != null) {
            if (result.getContents() == null) {
                Log.d(TAG, "Cancelled scan");
                setResult(RESULT_CANCELED);
                finish();
            } else {
                Log.d(TAG, "Scanned");
                if (getScanType() == SCAN_TYPE_CHIP) {
                    connectDevice(result.getContents());
                } else if (getScanType() == SCAN_TYPE_GIFT) {
                    String barCode = result.getContents();
                    Intent data = new Intent();
                    data.putExtra(EXTRA_GIFT_BARCODE, barCode);
                    data.putExtra(EXTRA_SCAN_TYPE, SCAN_TYPE_GIFT);
                    setResult(RESULT_OK, data);
                    showScanGiftSuccess(this);
                }
            }
        }
    }

    private Dialog mGiftDialog;

    public void showScanGiftSuccess(Context context) {
        // Dismisses any earlier dialog so repeated scans do not stack dialogs.
        if (mGiftDialog != null && mGiftDialog.isShowing()) {
            mGiftDialog.dismiss();
        }
        mGiftDialog = new Dialog(context, R.style.CustomDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_scan_gift_success, null);
        mGiftDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mGiftDialog.setContentView(view);
        mGiftDialog.setCanceledOnTouchOutside(false);
        Button positiveButton = (Button) view.findViewById(R.id.positive_btn);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mGiftDialog.dismiss();
                finish();
            }
        });
        // Neither back nor an outside touch closes the dialog, so the positive button, which
        // finishes with the result already set, is the only exit.
        mGiftDialog.setCancelable(false);
        mGiftDialog.show();
    }
    /**
     * Code to manage BLE Service lifecycle.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        // If initialize fails, the activity finishes cancelled, but the code still goes on to log
        // the connection state and register the handler.
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            LogApp.Logi(TAG, "onServiceConnected");
            mBluetoothLeService = ((BLEService.LocalBinder) service).getService();
            if (mBluetoothLeService != null) {
                if (!mBluetoothLeService.initialize()) {
                    Log.d(TAG, "cancel for BT error");
                    setResult(RESULT_CANCELED);
                    finish();
                }
            }

            if (mBluetoothLeService != null && mBluetoothLeService.isBTConnected()) {
                LogApp.Logi(TAG, "BT connect ");
            } else {
                LogApp.Logi(TAG, "BT not connect ");
            }
            if (mBluetoothLeService != null) {
                mBluetoothLeService.setCallbackHandler(mHandler);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            LogApp.Logi(TAG, "onServiceDisconnected");
            mBluetoothLeService = null;
            mHandler = null;
        }
    };

    /**
     * Only startConnectShoes changes it, setting it to CONNECTING; the connect-result case logs
     * it.
     */
    private int mState = IDLE;
    /**
     * Created during activity construction, so it runs on the main thread and may touch views
     * directly.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after finish or destroy are dropped, so they cannot open
            // dialogs or call finish again.
            if (isFinishing() || isDestroyed()) {
                return;
            }
            LogApp.Logd(TAG, "MSG_WHAT: " + msg.what);
            switch (msg.what) {
                // Both codes end the activity with RESULT_CANCELED.
                case MSG_FINISH:
                case MSG_CONNECT_FAIL:
                    setResult(RESULT_CANCELED);
                    finish();
                    break;
                case MSG_CONNECTING:
                    mPairingShoesView.setPairingState(PairingShoesStateView.PAIR_STATE_PAIRING);
                    break;
                case MSG_CONNECTED:
                    LogApp.Logd(TAG, "MSG_CONNECTED");
                    if (mBluetoothLeService != null) {
                        mBluetoothLeService.getVersion();
                    }
                    break;
                // Any pending MSG_CONNECTED is removed first, so repeated connect results restart
                // the 500 ms wait and getVersion is requested once. For example, results at 0 ms
                // and 300 ms produce a single MSG_CONNECTED at 800 ms.
                case BLEService.MSG_CONNECT_RESULT: // connect result from the BLE service
                    LogApp.Logd(TAG, "MSG_CONNECT_RESULT" + " mState " + mState);
                    removeMessages(MSG_CONNECTED);
                    mPairingShoesView.setPairingState(CONNECTING);
                    sendEmptyMessageDelayed(MSG_CONNECTED, 500);
                    break;
                case 34: // firmware version reported by the chip
                    // The version defaults to -1 when the key is absent and is stored before the
                    // check. A version judged newest returns the chip result and finishes; any
                    // other version starts upgradeChip.
                    int version = msg.getData().getInt("extra_user_setting_version", -1);
                    Log.d(TAG, "version= " + version);
                    Utility.setSharedPreferenceValue(FihCaptureActivity.this,
                            "BLE_CHIP_VERSION", version);
                    if (OTAManager.checkVersionNewest(FihCaptureActivity.this, String.valueOf(version))) {
                        setChipScanResult();
                    } else {
                        upgradeChip();
                    }
                    break;
                case BLEService.MSG_DISCONNECT_RESULT: // disconnected
                    // A disconnect matters only while an upgrade is running. It shows the
                    // Bluetooth-off dialog and clears the flag, so a later disconnect shows
                    // nothing.
                    if (FLAG_OTA_ING) {
                         Log.d(TAG, "FLAG_OTA_ING is true");
                        handleOTABTOff();
                        FLAG_OTA_ING = false;
                    }
                    break;
                case BLEService.MSG_CONNECT_FAILED: // connect failed
                    handleConnectFailed();
                    break;
                case BLEService.MSG_FAST_CONNECT_ENABLE: // fast connection enabled
                    Log.d(TAG, "MSG_FAST_CONNECT_ENABLE ");
                    // A missing extra defaults to 0, which counts as success and moves the OTA
                    // chain on to init. Any nonzero value goes through handleOTAFailed, which
                    // retries the whole upgrade.
                    int resultFastConnect =
                            msg.getData().getInt("extra_run_action_result",
                                    0);
                    if (resultFastConnect == 0) {
                        if (mBluetoothLeService != null) {
                            mBluetoothLeService.getOTAManager().init();
                        }
                    } else {
                        handleOTAFailed();
                    }
                    break;
                case BLEService.MSG_OTA_INIT_RESULT: // OTA init result
                    Log.d(TAG, "MSG_OTA_INIT_RESULT ");
                    // Success continues the chain with start; its result arrives as
                    // MSG_OTA_START_RESULT.
                    int result = msg.getData().getInt("extra_run_action_result",
                            0);
                    if (result == 0) {
                        if (mBluetoothLeService != null) {
                            mBluetoothLeService.getOTAManager().start();
                        }
                    } else {
                        handleOTAFailed();
                    }
                    break;
                case BLEService.MSG_OTA_UPDATE_PROGRESS: // OTA progress update
                     Log.d(TAG, "MSG_OTA_UPDATE_PROGRESS ");
                    if (mBluetoothLeService != null) {
                        // The percentage is read from the OTA manager, not from the message, and
                        // shown as, for example, "42%".
                        int progress = mBluetoothLeService.getOTAManager().getProgress();
                         Log.d(TAG, "progress: "  + progress);
                        mPairingShoesView.setProgress(String.valueOf(progress) + "%", getString(R.string.scan_chip_upgrade_inprogress_text));
                    }
                    break;
                case BLEService.MSG_OTA_END: // OTA finished
                     Log.d(TAG, "MSG_OTA_END ");
                    mPairingShoesView.setCompleted(null, getString(R.string.chip_upgrade_completed_text));
                    // Arms a single silent reconnect for the next connect failure and clears the
                    // OTA flag, so back works again and a later disconnect shows no dialog.
                    isReconnectForOTARestart = true;
                    FLAG_OTA_ING = false;
                    break;
                case BLEService.MSG_OTA_START_RESULT: // result of sending the OTA finish data
                    Log.d(TAG, "MSG_OTA_INIT_RESULT ");
                    // Success sends end, which leads to MSG_OTA_END; failure goes through the same
                    // retry counter as the other OTA steps.
                    int resultF = msg.getData().getInt("extra_run_action_result",
                            0);
                    if (resultF == 0) {
                        if (mBluetoothLeService != null) {
                            mBluetoothLeService.getOTAManager().end();
                        }
                    } else {
                        handleOTAFailed();
                    }
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    };

    /**
     * Does nothing while the service is unbound. mScanAddressStr must already be set by
     * connectDevice.
     */
    public void startConnectShoes() {
        LogApp.Logi(TAG, "Connect: " + mScanAddressStr);
        if (mBluetoothLeService != null) {
            mBluetoothLeService.connect(mScanAddressStr);
            LogApp.Logd(TAG, "connecting!!!");
            mState = CONNECTING;
            mHandler.sendEmptyMessage(MSG_CONNECTING);
        }
    }

    /**
     * Expects text of the form id/mac; for example, "S01/A1B2C3D4E5F6" stores S01 and connects to
     * A1:B2:C3:D4:E5:F6. Text with no slash throws on parsed[1], and the catch shows a toast
     * instead of connecting.
     */
    private void connectDevice(String data) {
        Log.d(TAG, "BAR-CODE: " + data);
        try {
            String[] parsed = data.split("/");
            String mac = parsed[1];
            String pid = parsed[0];
            mScanAddressStr = buildRealMac(mac);
            // Both the ID and the raw unformatted MAC are saved, and setChipScanResult later reads
            // the ID back from here.
            Utility.setSharedPreferenceValue(this,
                    "BLE_SENSOR_SI", pid);
            Utility.setSharedPreferenceValue(this,
                    "BLE_CHIP_NUMBER_STAT_MAC", mac);
            // If the service is not bound yet, the values are only stored and no connection
            // starts.
            if (mBluetoothLeService != null) {
                if (mBluetoothLeService.isBTConnected()) {
                    // When the same address is already connected, the connect step is skipped and
                    // the connect-result path runs directly, which leads to the version check.
                    if (mBluetoothLeService.getConnectedBLEdevices().getAddress().equals(mScanAddressStr)) {
                        if (mHandler != null) {
                            mHandler.sendEmptyMessage(BLEService.MSG_CONNECT_RESULT);
                        }
                    } else {
                        startConnectShoes();
                    }
                }else {
                    startConnectShoes();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Scan Error!");
            Toast.makeText(this, "Scanned Error", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Joins the text in two-character pairs with colons: "A1B2C3" becomes "A1:B2:C3" and an empty
     * string stays empty. An odd length makes substring throw, and connectDevice catches it.
     */
    private String buildRealMac(String mac) {
        StringBuilder bb = new StringBuilder();
        for (int i = 0; i < mac.length(); i = i + 2) {
            bb.append(mac.substring(i, i + 2));
            // Omits the colon after the final pair.
            if (i != mac.length() - 2) {
                bb.append(":");
            }
        }
        return bb.toString();
    }

    public void bindBLEService() {
        Intent gattServiceIntent = new Intent(this, BLEService.class);
        // Limits the intent to this app's package; BIND_AUTO_CREATE creates the service if it is
        // not already running.
        gattServiceIntent.setPackage(getPackageName());
        bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
    }
    
    private void disconnect() {
        if (mBluetoothLeService != null)
        mBluetoothLeService.disconnect();
    }

    /**
     * Set when OTA ends and cleared on first use, so only one failure after an upgrade gets the
     * silent retry.
     */
    private boolean isReconnectForOTARestart = false;

    /**
     * After an upgrade, the first failure reconnects 2 seconds later without asking; any later
     * failure shows the reconnect dialog, where one choice cancels and finishes and the other
     * retries.
     */
    public void handleConnectFailed() {
        if (isReconnectForOTARestart) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startConnectShoes();
                }
            }, 2000);
            isReconnectForOTARestart = false;
        } else {
            Utils.showReconnectBTDialog(this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startConnectShoes();
                }
            });
        }
    }

    /**
     * The sensor ID comes from the preference written in connectDevice and defaults to an empty
     * string.
     */
    public void setChipScanResult() {
        Intent data = new Intent();
        data.putExtra(EXTRA_CHIP_MAC, mScanAddressStr);
        data.putExtra(EXTRA_CHIP_SENSOR, Utility.getSharedPreferenceValue(this,
                "BLE_SENSOR_SI", ""));
        data.putExtra(EXTRA_SCAN_TYPE, SCAN_TYPE_CHIP);
        setResult(RESULT_OK, data);
        finish();
    }

    boolean FLAG_OTA_ING = false;
    /**
     * Does nothing unless the chip is currently connected, so a disconnected chip leaves the
     * screen as it is.
     */
    public void upgradeChip() {
        if (mBluetoothLeService != null && mBluetoothLeService.isBTConnected()) {
            mPairingShoesView.setProgress("0%", getString(R.string.scan_chip_upgrade_inprogress_text));
            mBluetoothLeService.getOTAManager().enableFastConnection();
            FLAG_OTA_ING = true;
        }
    }

    /**
     * Counts OTA failures for the lifetime of the activity. Failures 1 and 2 call upgradeChip
     * again; the third shows the failure dialog, which finishes the activity cancelled.
     */
    public int mFailedCount = 0;
    public void handleOTAFailed() {
        mFailedCount++;
        if (mFailedCount >= 3) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.logout_prompt_dailog_title);
            builder.setMessage(R.string.dialog_ota_fail);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.logout_prompt_dailog_ok_btn,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            setResult(RESULT_CANCELED);
                            finish();
                        }
                    });
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } else {
            upgradeChip();
        }
    }
    /**
     * Its only exit is the OK button, which ends the activity with RESULT_CANCELED.
     */
    private void handleOTABTOff() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.logout_prompt_dailog_title);
        builder.setMessage(R.string.dialog_ota_bt_off);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.logout_prompt_dailog_ok_btn,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
