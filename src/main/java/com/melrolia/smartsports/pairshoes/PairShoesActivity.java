/*
 * Runs the shoe-pairing screen by binding to BLEService and choosing between showing the stored
 * device or starting a QR-code scan. Once bound, refresh() checks the service: with a device
 * connected it shows the saved name and address, otherwise it opens IntentIntegrator's scanner
 * through FihCaptureActivity. A connected device is then dropped with disconnect(), and the
 * MSG_DISCONNECT_RESULT branch of mHandler starts the scan. A scan result, or a cancelled
 * Bluetooth-enable request, is passed to the caller with setResult and the activity finishes. The
 * service reference and mHandler are shared by the lifecycle methods, the ServiceConnection and
 * the handler, and both are cleared on unbind or destroy.
 */
package com.melrolia.smartsports.pairshoes;

import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solrovel.antarun.R;
import com.melrolia.smartsports.pairshoes.utils.LogApp;
import com.melrolia.smartsports.pairshoes.utils.Utility;
import com.melrolia.smartsports.service.BLEService;
import com.google.zxing.integration.android.IntentIntegrator;

public class PairShoesActivity extends AppCompatActivity implements View.OnClickListener {

    public static final String TAG = "PairShoesActivity";
    public static final String NAME_TITLE_ANTA = "ANTA";
    /**
     * Its length, 3, plus the 7 skipped characters gives index 10, where setUIname starts the
     * shown part of a W2- name.
     */
    public static final String NAME_TITLE_WP2 = "W2-";
    public static final String NAME_TITLE_WP3 = "WP3-";
    public static final int REQUEST_PAIR_CODE = 101;
    /**
     * Passed to Utility.startBTEnable, and a RESULT_CANCELED reply with this code closes the
     * activity in onActivityResult.
     */
    private static final int REQUEST_OPEN_BLUETOOTH_CODE = 102;
    private static final int RECONNECTTED = 99;
    public static final String EXTRA_AUTO_FINISH = "auto_finish";
    private BluetoothAdapter mBluetoothAdapter;
    private TextView mMac;
    private BLEService mBluetoothLeService;
    /**
     * Recomputed from haveConnected() on each refresh().
     */
    private boolean mIsConnected = false;
    private String mDevicesName;
    private Button mEditBtn;
    private Button mForget;
    private EditText mPaireName;
    private Button mScan;
    private TextView mTop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pairshoes_pair);
        initViews();
        mPaireName.setEnabled(false);
        initBTAdapter();
        // The rest of the setup waits for onServiceConnected, since BIND_AUTO_CREATE binds
        // asynchronously and mBluetoothLeService stays null until then.
        Intent gattServiceIntent = new Intent(PairShoesActivity.this, BLEService.class);
        gattServiceIntent.setPackage(getPackageName());
        bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);

    }

    private void initBTAdapter() {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        Utility.startBTEnable(this,mBluetoothAdapter,REQUEST_OPEN_BLUETOOTH_CODE);
    }


    private void initViews() {
        mPaireName = (EditText) findViewById(R.id.device_name);
        mPaireName.setFocusableInTouchMode(false);
        mPaireName.setEnabled(false);
        mScan = (Button) findViewById(R.id.scanButton);
        mForget = (Button) findViewById(R.id.forgetButton);
        mTop = (TextView) findViewById(R.id.top);
        mEditBtn = (Button) findViewById(R.id.edit_button);
        mMac = (TextView) findViewById(R.id.device_mac);
        mEditBtn.setEnabled(true);
        mPaireName.setVisibility(View.VISIBLE);
        mMac.setVisibility(View.VISIBLE);
        mForget.setVisibility(View.VISIBLE);
        mScan.setVisibility(View.GONE);

        mTop.setText(R.string.device_name_hit);

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Before the first bind completes the service is null, so the first refresh comes from
        // onServiceConnected; later resumes re-register the handler and check the connection
        // again.
        if (mBluetoothLeService != null && !isFinishing()) {
            mBluetoothLeService.setCallbackHandler(mHandler);
            refresh();
        }
    }

    private boolean haveConnected() {
        // Any non-null value from getConnectedBLEdevices() counts as connected.
        return mBluetoothLeService != null && mBluetoothLeService.getConnectedBLEdevices() != null;
    }

    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            mBluetoothLeService = ((BLEService.LocalBinder) service).getService();
            if (mBluetoothLeService != null) {
                LogApp.Logi(TAG, "onServiceConnected");
                // The handler is registered before disconnect() is called, so a
                // MSG_DISCONNECT_RESULT sent through it can start the scan.
                mBluetoothLeService.setCallbackHandler(mHandler);
                refresh();
                // When connected, refresh() has already shown the stored name; dropping the link
                // leads to a new scan through the handler.
                if (haveConnected()) {
                    disconnect();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // With both references null, onResume and disconnect() skip the service until it is
            // bound again.
            mBluetoothLeService = null;
            mHandler = null;
            LogApp.Logi(TAG, "onServiceDisconnected");
        }
    };

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        unbindService(mServiceConnection);
        if (mHandler != null) {
            // Removing pending messages keeps handleMessage from running after the activity is
            // gone.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        super.onDestroy();
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            LogApp.Logi(TAG, "PairShoesAcitivty msg = " + msg.what);
            // Messages that arrive while the activity is closing are dropped, so no scan is
            // launched from a dying screen.
            if (isFinishing() || isDestroyed()) {
                return;
            }
            switch (msg.what) {
                case BLEService.MSG_CONNECT_RESULT: {

                    break;
                }
                case BLEService.MSG_DISCONNECT_RESULT: {
                    if (mBluetoothLeService != null) {
                        startQRScan();
                    }
                    break;
                }
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };


    private void refresh() {
        mIsConnected = haveConnected();
        LogApp.Loge(TAG, "mIsConnected " + mIsConnected);
        if (mIsConnected) {
            // BLE_NAME defaults to an empty string, and setUIname shows nothing for it because a
            // trimmed length of 0 is not over 3.
            String name = Utility.getSharedPreferenceValue(this, "BLE_NAME", "");
            setUIname(name);
        } else {
            LogApp.Loge(TAG, "startQRScan");
            startQRScan();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.forgetButton:
                // Disconnecting needs Bluetooth on, so with the adapter missing or off a toast
                // asks the user to turn it on.
                if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                    disconnect();
                } else {
                    Toast.makeText(PairShoesActivity.this, getString(R.string.open_bluetooth_toast), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }

    }


    public void startQRScan() {
        // The scan result comes back to onActivityResult under IntentIntegrator.REQUEST_CODE.
        IntentIntegrator integrator = new IntentIntegrator(PairShoesActivity.this);
        integrator.setCaptureActivity(FihCaptureActivity.class);
        integrator.setBeepEnabled(false);
        integrator.setOrientationLocked(false);
        integrator.initiateScan();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result for the Bluetooth request, such as RESULT_OK, leaves the activity open.
        if (REQUEST_OPEN_BLUETOOTH_CODE == requestCode && resultCode == RESULT_CANCELED) {
            setResult(resultCode);
            finish();
        } else if (IntentIntegrator.REQUEST_CODE == requestCode) {
            Log.d(TAG, "ResultCode:" + resultCode);
            setResult(resultCode);
            finish();
        }
    }


    private void setUIname(String name) {
        if (name != null) {
            int maxlength = getResources().getInteger(R.integer.max_device_name_length);
            mDevicesName = name.trim();
            LogApp.Logd(TAG, "devicesName=" + mDevicesName + "length=" + mDevicesName.length());
            if (mDevicesName != null && mDevicesName.length() > NAME_TITLE_WP2.length()) {
                // contains matches W2- anywhere, but the cut always starts at index 10. For
                // example, "W2-ABCDEFGShoe" (14 characters) shows "Shoe" and puts the cursor at
                // min(4, maxlength).
                if (mDevicesName.contains("W2-")
                        && mDevicesName.length() >= NAME_TITLE_WP2.length() + 7) {
                    // Show the name without the prefix and the 7 characters after it
                    mPaireName.setText(mDevicesName.substring(NAME_TITLE_WP2.length() + 7, mDevicesName.length()));
                    mPaireName.setSelection(Math.min(mDevicesName.length()
                            - NAME_TITLE_WP2.length() - 7, maxlength));
                } else if (mDevicesName.contains(NAME_TITLE_WP3)
                        || mDevicesName.contains(NAME_TITLE_ANTA)) {
                    mPaireName.setText(mDevicesName);
                }
                // BLE_ADRESS falls back to an empty string when nothing is stored.
                mMac.setText(Utility.getSharedPreferenceValue(this, "BLE_ADRESS", ""));
            }
        }
    }

    /**
     * Does nothing while the service is unbound; otherwise the handler's MSG_DISCONNECT_RESULT
     * branch is what leads to the next scan.
     */
    private void disconnect() {
        if (mBluetoothLeService != null) {
            mBluetoothLeService.disconnect();
        }
    }

}
