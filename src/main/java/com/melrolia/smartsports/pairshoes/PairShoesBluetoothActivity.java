/*
 * Runs a three-step Bluetooth pairing screen for shoe chips. Step one starts a BLE scan with a
 * 10-second timeout, step two lists the devices found, and step three takes a 4-character PID and
 * connects to the chosen address through the bound BLEService. Service callbacks arrive on a
 * main-looper handler. After connecting, the screen can check for upgrades and compare firmware,
 * run OTA with up to three attempts, and then return the chip MAC and sensor string to the caller.
 * The activity passes itself to each listener, task and handler object it creates, and several
 * package-private fields that it only reads depend on those collaborators.
 */
package com.melrolia.smartsports.pairshoes;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.solrovel.antarun.R;
import com.melrolia.smartsports.pairshoes.utils.PairShoesLog;
import com.melrolia.smartsports.pairshoes.utils.PairShoesUtils;
import com.melrolia.smartsports.service.BLEService;
import com.melrolia.smartsports.service.firmware.ChipVersionChecker;
import com.melrolia.smartsports.utils.UpgradeChecker;

import java.util.Timer;

public class PairShoesBluetoothActivity extends AppCompatActivity implements View.OnClickListener {
    private View stepOneView, stepTwoView, stepThreeView;
    PairingShoesStateView stateView;
    private Button nextButton, rescanButton, pidSendButton;
    private EditText pidInput;
    private ListView deviceList;
    DeviceListAdapter deviceAdapter;
    /**
     * Static, so the value outlives this activity instance; showStep writes it and onBackPressed
     * reads it to choose between going back to step two and opening the exit dialog.
     */
    private static int currentStep = 1;
    BluetoothAdapter bluetoothAdapter;
    BluetoothDevice bluetoothDevice;

    /**
     * Passed to ensureBluetoothEnabled and checked in onActivityResult, where a cancelled enable
     * request finishes this screen with RESULT_CANCELED.
     */
    private static final int REQUEST_ENABLE_BT = 102;

    // BT state: 0 idle, 1 enabling adapter, 2 scanning, 3 connecting
    int connectState = 0;
    /**
     * A new Timer is created for each scan; the previous one is cancelled first in onClick, and
     * the current one is cancelled in onDestroy.
     */
    private Timer scanTimer;

    /**
     * Assigned in startPairing, used by connectDevice, and returned as EXTRA_CHIP_MAC.
     */
    private String deviceMac;

    BLEService bleService;
    /**
     * pidTarget is handed to startPairing as the MAC to connect; isSerialMatched compares the last
     * four characters of chipSerial with the typed PID.
     */
    String chipSerial, pidTarget;
    int chipType;

    // upgrade failed count
    public int upgradeFailCount=0;

    /**
     * Order: toolbar and all step views first, then the adapter lookup and enable prompt, then
     * binding to BLEService; binding completes asynchronously, so bleService may still be null
     * right after onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_search);
        initToolbar();
        initViews();
        initBluetooth();
        bindBleService();
    }
    private void initViews(){
        initStepOneViews();
        initStepTwoViews();
        initStepThreeViews();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a cancelled enable request ends the activity; any other result leaves the user on
        // the current step.
        if (REQUEST_ENABLE_BT == requestCode && resultCode == Activity.RESULT_CANCELED){
            Log.d("FihCaptureActivity", "cancel for BT close");
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    private void initToolbar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.bluetooth_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setLogo(R.drawable.anta_logo_a);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    private void initStepOneViews(){
        stepOneView = findViewById(R.id.view_step1);
        stateView = (PairingShoesStateView)findViewById(R.id.pairing_shoes_view);
        nextButton = (Button) findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);
    }
    private void initStepTwoViews(){
        stepTwoView = findViewById(R.id.view_step2);
        rescanButton = (Button) findViewById(R.id.btn_rescan);
        rescanButton.setOnClickListener(this);
        deviceList = (ListView) findViewById(R.id.list_devices);
        deviceAdapter = new DeviceListAdapter(this);
        deviceList.setAdapter(deviceAdapter);

        deviceList.setOnItemClickListener(new DeviceItemClickListener(this));
    }
    private void initStepThreeViews(){
        stepThreeView = findViewById(R.id.view_step3);
        pidInput = (EditText) findViewById(R.id.et_pid);
        pidSendButton = (Button) findViewById(R.id.btn_pid_send);
        pidSendButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // btn_next falls through to btn_rescan, so both clear the list and restart the scan with a
        // fresh timeout.
        switch (v.getId()){
            case R.id.btn_next:
            case R.id.btn_rescan:
                deviceAdapter.clearDevices();
                // Dropping the pending timeout message and cancelling the old timer keeps an
                // earlier timeout from ending the new scan early.
                handler.removeMessages(ScanTimeoutTask.MSG_SCAN_TIMEOUT);
                if (scanTimer != null) {
                    scanTimer.cancel();
                }
                scanTimer = new Timer();
                // 10000 ms, so the timeout task fires 10 seconds after this click.
                scanTimer.schedule(new ScanTimeoutTask(this), 10000);
                stateView.setProgress(null, getString(R.string.pair_shoes_bluetooth_scanning));
                // With the adapter off, state becomes 1 and enable is requested, and the method
                // returns without calling scanLeDevice.
                if (!bluetoothAdapter.isEnabled()) {
                    connectState = 1;
                    bluetoothAdapter.enable();
                    return;
                } else {
                    scanLeDevice(true);
                }
                break;
            case R.id.btn_pid_send:
                String inputPid = pidInput.getText().toString().trim();
                // The trimmed text must be exactly four characters: " 1a2b " passes as "1a2b",
                // while "123" only shows the error toast.
                if(inputPid.length()!=4){
                    Toast.makeText(PairShoesBluetoothActivity.this, R.string.pair_shoes_bluetooth_sn_input_wrong, Toast.LENGTH_SHORT).show();
                }else{
                    pidInput.getText().clear();
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(pidInput.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);

                    startPairing(pidTarget, inputPid);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while OTA runs; on step three with the progress view hidden it returns
        // to step two; everywhere else it asks before exiting.
        if(isOtaInProgress){
            Toast.makeText(this, R.string.ota_back_key_tip, Toast.LENGTH_SHORT).show();
        }else {
            if (currentStep == 3 && !stateView.isShown()) {
                showStep(2);
            } else {
                showExitDialog();
            }
        }
    }

    /**
     * Hides all four views, including the progress view, then shows one; a number other than 2 or
     * 3, e.g. 0, shows step one.
     */
    final void showStep(int stepNumber){
        currentStep = stepNumber;
        stepOneView.setVisibility(View.GONE);
        stepTwoView.setVisibility(View.GONE);
        stepThreeView.setVisibility(View.GONE);
        stateView.setVisibility(View.GONE);
        switch (currentStep){
            case 1:
                stepOneView.setVisibility(View.VISIBLE);
                break;
            case 2:
                stepTwoView.setVisibility(View.VISIBLE);
                break;
            case 3:
                stepThreeView.setVisibility(View.VISIBLE);
                break;
            default:
                stepOneView.setVisibility(View.VISIBLE);
                break;
        }
    }

    /*
    * 初始化蓝牙并判断是否支持
     */
    private boolean initBluetooth(){
        // Returns the result of ensureBluetoothEnabled; onCreate ignores it, and a refusal comes
        // back through onActivityResult under REQUEST_ENABLE_BT.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return PairShoesUtils.ensureBluetoothEnabled(this, bluetoothAdapter, REQUEST_ENABLE_BT);
    }

    /**
     * The same callback instance must be passed to both startLeScan and stopLeScan for the scan to
     * be stopped.
     */
    BluetoothAdapter.LeScanCallback scanCallback = new ScanCallbackListener(PairShoesBluetoothActivity.this);

    /**
     * Enabling sets state 2 and drops any live connection before scanning; disabling stops the
     * scan and resets the state to 0.
     */
    private void scanLeDevice(final boolean enable) {
        PairShoesLog.debug("scanLeDevice="+enable);
        if (enable) {
            connectState = 2;
            if (bleService != null && bleService.isBTConnected()) {
                bleService.disconnect();
            }
            bluetoothAdapter.startLeScan(scanCallback);

        } else {
            Log.d("FihCaptureActivity", "begin to stopLeScan!");
            bluetoothAdapter.stopLeScan(scanCallback);
            connectState = 0;
        }

    }

    /**
     * Re-registers the handler with the service on every resume; before binding completes,
     * bleService is null and this is skipped.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (bleService != null) {
            bleService.setCallbackHandler(handler);
        }
    }

    @Override
    protected void onDestroy() {
        // Unbinds, clears queued handler work, cancels the timer, and stops the LE scan only when
        // a scan is still running (state 2).
        unbindService(serviceConnection);
        if(handler != null){
            Log.d("FihCaptureActivity", "onDestroy");
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if(scanTimer!=null){
            scanTimer.cancel();
        }

        if(connectState==2){
            scanLeDevice(false);
        }

        super.onDestroy();
    }


    /**
     * Does nothing until the service is bound; otherwise it requests the connection, sets state 3
     * and sends message 3013 to the handler.
     */
    public void connectDevice(){
        PairShoesLog.info("FihCaptureActivity","Connect: " + deviceMac);
        if (bleService != null) {
            bleService.connect(deviceMac);
            PairShoesLog.debug("FihCaptureActivity","connecting!!!");
            connectState = 3;
            handler.sendEmptyMessage(3013);
        }
    }

    private String pidInputText;

    private void startPairing(String mac, String pid) {
        // Stored so that isSerialMatched can compare it once the connection result arrives.
        pidInputText = pid;
        try {
            deviceMac = mac;
            if (bleService != null && bleService.isBTConnected()) {
                // Already connected to the same address: the connect result is posted directly and
                // no reconnect is made; a different address or no connection goes through
                // connectDevice.
                if (bleService.getConnectedBLEdevices().getAddress().equals(deviceMac)) {
                    handler.sendEmptyMessage(BLEService.MSG_CONNECT_RESULT);
                } else {
                    connectDevice();
                }
            } else {
                connectDevice();
            }
        } catch (Exception e) {
            Log.e("FihCaptureActivity", "Scan Error!");
            showPairingFailDialog();
        }
    }

    /**
     * Bound to the main looper, so messages posted to it from service callbacks are handled on the
     * UI thread.
     */
    Handler handler = new BluetoothCaptureHandler(this, Looper.getMainLooper());

    private final ServiceConnection serviceConnection = new ServiceConnectionListener(PairShoesBluetoothActivity.this);

    public void bindBleService() {
        Intent intent = new Intent(this, BLEService.class);
        // The explicit intent is limited to this app's package, and BIND_AUTO_CREATE starts the
        // service if it is not already running.
        intent.setPackage(getPackageName());
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }
    private void stopBleService() {
        if (bleService != null) {
            bleService.disconnect();
        }
    }
    final boolean isSerialMatched() {
        // An empty serial never matches. Otherwise the last four characters are compared without
        // case: "00AB12CD" gives "12CD", which matches "12cd".
        return chipSerial.equals("") ? false : chipSerial.substring(chipSerial.length() - 4, chipSerial.length()).equalsIgnoreCase(pidInputText);
    }
    /**
     * Static flag: when it is set, the next onUpgradeCheck clears it and schedules
     * DelayedConnectTask after 2000 ms instead of running UpgradeChecker.
     */
    static boolean pendingReconnect = false;
    public void onUpgradeCheck() {
        if (pendingReconnect) {
            handler.postDelayed(new DelayedConnectTask(this), 2000);
            pendingReconnect = false;
        } else {
            UpgradeChecker.check(this, new UpgradeCheckCallback(this),new UpgradeFailCallback(this));
        }
    }
    public void returnPairingResult() {
        Intent intent = new Intent();
        intent.putExtra("EXTRA_CHIP_MAC", deviceMac);
        // The sensor value is read from the BLE_SENSOR_SI preference and defaults to an empty
        // string.
        intent.putExtra("EXTRA_CHIP_SENSOR",
                PairShoesUtils.getPreference(this, "BLE_SENSOR_SI", ""));
        intent.putExtra("EXTRA_SCAN_TYPE", FihCaptureActivity.SCAN_TYPE_CHIP);
        setResult(RESULT_OK, intent);
        finish();
    }
    static boolean isOtaInProgress = false;

    final void checkFirmwareVersion() {
        // chipType is passed as its decimal string; the latest version returns the result at once,
        // and any other version starts OTA.
        if(ChipVersionChecker.isLatestVersion(this, String.valueOf(chipType))){
            returnPairingResult();
        }else{
            startOta();
        }
    }

    public void startOta(){
        // Without a bound, connected service nothing happens here, and isOtaInProgress stays
        // unchanged.
        if(bleService!=null && bleService.isBTConnected()){
            stateView.setProgress("0%", getString(R.string.scan_chip_upgrade_inprogress_text));
            bleService.getOTAManager().enableFastConnection();
            // 禁用连续按两次后退键
            // 空中升级中途
            isOtaInProgress = true;
        }
    }
    public void onOtaFailed(){
        upgradeFailCount++;

        if(upgradeFailCount>=3){
            // The dialog cannot be cancelled or touched away, so its single button is the only way
            // past it.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.logout_prompt_dailog_title);
            builder.setMessage(R.string.dialog_ota_fail);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.logout_prompt_dailog_ok_btn, new UpgradeFailDialogListener(this));
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();


        }else {
            startOta();
        }
    }

    /**
     * 退出蓝牙配对对话框
     */
    private void showExitDialog(){
        // Both listeners receive this activity, so Cancel and OK act on it directly.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dialog_confirm_title);
        builder.setMessage(R.string.pair_shoes_bluetooth_exit_dialog_message);
        builder.setNegativeButton(android.R.string.cancel, new ExitCancelListener(this));
        builder.setPositiveButton(android.R.string.ok, new ExitConfirmListener(this));
        builder.create();
        builder.show();
    }
    /**
     * Holds the current failure dialog so that a repeated failure dismisses it before showing a
     * new one.
     */
    Dialog dialog;

    final void showPairingFailDialog() {
        // Disconnects before showing the dialog; the dialog ignores back and outside touches, and
        // btn_reconnect is the only button given a listener.
        stopBleService();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        /* 显示连接失败的对话框 */
        dialog = new android.app.Dialog(this, R.style.CustomDialog);
        View v = LayoutInflater.from(this).inflate(R.layout.dialog_pairing_fail, null);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(v);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        Button confirmButton = (Button) v.findViewById(R.id.btn_reconnect);
        confirmButton.setOnClickListener(new ReconnectListener(PairShoesBluetoothActivity.this));
        dialog.show();
    }
    final void showBluetoothOffDialog(){
        // Shown as a blocking notice: it cannot be cancelled, and its single positive button is
        // handled by BluetoothOffDialogListener.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.logout_prompt_dailog_title);
        builder.setMessage(R.string.dialog_ota_bt_off);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.logout_prompt_dailog_ok_btn, new BluetoothOffDialogListener(this));
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
