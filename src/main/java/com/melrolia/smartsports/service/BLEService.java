/*
 * Owns one Bluetooth LE GATT connection to a sensor device and turns app requests into device
 * commands and device replies into Handler messages. Clients bind through LocalBinder, register a
 * Handler with setCallbackHandler, then call connect or autoConnect. The GATT callback then
 * discovers services, queues notification setup and reports MSG_CONNECT_RESULT. Every read, write
 * and notification request is wrapped in a CommandTask and queued on CommandDispatcher;
 * executeBLECommand carries out a single task by type, and the read, write and descriptor-write
 * callbacks call onTaskComplete so the queue can move on. Notifications on S2_1 are split into
 * command replies and device events, while S2_2 carries live running data routed by
 * RunningManager's current run type.
 */
package com.melrolia.smartsports.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.solrovel.antarun.R;
import com.melrolia.smartsports.AntaActivity;
import com.melrolia.smartsports.pairshoes.utils.LogApp;
import com.melrolia.smartsports.pairshoes.utils.Utility;
import com.melrolia.smartsports.provider.SportsProviderContract;
import com.melrolia.smartsports.service.ble.CommandDispatcher;
import com.melrolia.smartsports.service.ble.CommandTask;
import com.melrolia.smartsports.service.ota.OTAManager;
import com.melrolia.smartsports.service.runcore.RunningManager;
import com.melrolia.smartsports.service.runcore.StepGroundData;
import com.melrolia.smartsports.service.sync.SyncManager;
import com.melrolia.smartsports.service.sync.SyncUtils;
import com.melrolia.smartsports.utils.Utils;

import java.util.UUID;

public class BLEService extends Service {
    public static final String TAG = "BLEService";
    /**
     * Message code for myHandler that queues the notification-enable tasks for both S2
     * characteristics after service discovery succeeds.
     */
    private static final int NOTIFY_CH = 42;
    /**
     * Message code for myHandler that resends MSG_CONNECT_RESULT to the client with an empty
     * bundle.
     */
    private static final int NOTIFY_TESTING = 43;
    /**
     * Notification id shared by setAsForeground and setAsForeground2, so whichever runs last
     * replaces the other's foreground notification.
     */
    private static final int WME_SERVICE_STATUS = 1000;
    /**
     * Message code for myHandler that runs autoConnect; pending copies are removed when a link
     * comes up or a new auto-connect starts.
     */
    private static final int AUTO_CONNECT_MSG = 35;
    /**
     * Delay in milliseconds before the auto-connect that reSetWMEState schedules after re-enabling
     * the adapter.
     */
    private static final int MSG_DELAY_TIME = 3000;
    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Current GATT client: created in connect's delayed runnable, overwritten with the callback's
     * gatt in onServicesDiscovered, and nulled by close.
     */
    private BluetoothGatt mBluetoothGatt;
    /**
     * Set only after successful service discovery and cleared on disconnect, so isBTConnected
     * reports true only once services are known.
     */
    private BluetoothDevice mConnectedBD = null;
    private String mBluetoothDeviceAddress;
    private final IBinder mBinder = new LocalBinder();
    /**
     * Public what codes delivered to the client Handler registered through setCallbackHandler.
     */
    public static final int MSG_SCAN_RESULT = 10;
    public static final int MSG_CONNECT_RESULT = 11;
    public static final int MSG_DISCONNECT_RESULT = 12;
    public static final int MSG_DEVICENAME_CHANGE_RESULT = 13;
    public static final int MSG_VERSION_CHANGE_RESULT = 14;
    public static final int MSG_SYNC_TIME_RESULT = 15;
    public static final int MSG_RUN_ACTION_RESULT = 16;
    public static final int MSG_GET_DEVICE_MODE = 17;
    public static final int MSG_GET_PROFILE = 18;
    public static final int MSG_CONNECT_FAILED = 69;
    public static final int MSG_FAST_CONNECT_ENABLE = 70;
    public static final int MSG_OTA_END = 71;
    public static final int MSG_OTA_INIT_RESULT = 72;
    public static final int MSG_OTA_UPDATE_PROGRESS = 73;
    public static final int MSG_OTA_START_RESULT = 74;

    public static final String BLE_DEVICE = "ble_device";
    public static final String BLE_DEVICE_NAME = "ble_device_name";
    public static final String BLE_DEVICE_VERSION = "ble_device_version";
    public static final String EXTRA_RUN_ACTION_RESULT = "extra_run_action_result";
    public static final String EXTRA_SYNC_TIME_RESULT = "extra_sync_time_result";
    public static final String EXTRA_USER_SETTING_VERSION = "extra_user_setting_version";
    public static final String EXTRA_GET_DEVICE_MODE = "extra_get_device_mode";
    public static final String EXTRA_PROFILE_WHICH_FOOT = "extra_profile_which_foot";
    /**
     * Single client Handler; setCallbackHandler replaces it, and send2Target drops messages while
     * it is null.
     */
    private Handler mCurrenCallbackHandler = null;
    /**
     * Set by disconnect() so the next STATE_DISCONNECTED callback skips MSG_CONNECT_FAILED; that
     * callback then resets it.
     */
    private boolean mUserFergot = false;
    private Notification mNotification;
    /**
     * Managers built in onCreate and given this service; the GATT callback routes sync replies to
     * mSyncManager, OTA write pacing to mOTAManager and live data to mRunningManager.
     */
    RunningManager mRunningManager;
    OTAManager mOTAManager;
    SyncManager mSyncManager;
    @Override
    public void onCreate() {
        LogApp.Logd(TAG, "BLEService onCreate()");
        // The managers are created before any client can bind, because public methods and GATT
        // callbacks use mRunningManager and mSyncManager without null checks.
        mRunningManager = new RunningManager(this);
        mOTAManager = new OTAManager(this);
        mSyncManager = new SyncManager(this);
        mNotification = new Notification();
        // Registers mBTState, which onDestroy unregisters; registering it a second time on the
        // same instance would leave one registration behind.
        setBluetoothStateChange();
        super.onCreate();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(TAG, "onUnbind() " + (intent == null ? "null" : intent.toString()));
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogApp.Logd(TAG, "BLEService onStartCommand()" + flags + "startId=" + startId);
        // With START_STICKY the system may restart the service with a null intent, which
        // handleCommand logs and ignores.
        handleCommand(intent);

        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        LogApp.Logd(TAG, "BLEService onDestroy()");
        // The pending auto-connect and delayed connect are dropped first so they cannot open a
        // new GATT after close().
        // The receiver registered in onCreate must be unregistered here.
        myHandler.removeCallbacksAndMessages(null);
        close();
        unregisterReceiver(mBTState);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind() " + (intent == null ? "null" : intent.toString()));
        return mBinder;
    }

    /**
     * Lets in-process clients that bind get the service object itself and call its public methods
     * directly.
     */
    public class LocalBinder extends Binder {
        public BLEService getService() {
            return BLEService.this;
        }
    }

    /**
     * Puts the service in the foreground with a bare, minimum-priority notification under
     * WME_SERVICE_STATUS.
     */
    private void setAsForeground() {
        Notification status = new Notification();
        status.flags |= Notification.FLAG_FOREGROUND_SERVICE;
        status.priority = Notification.PRIORITY_MIN;
        startForeground(WME_SERVICE_STATUS, status);

    }

    /**
     * With true, builds an ongoing notification whose tap opens the activity in a new task and
     * enters the foreground; with false, leaves the foreground and removes that notification.
     */
    public void setAsForeground2(boolean is) {
        if (is) {
            android.support.v4.app.NotificationCompat.Builder b = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.sideicon_03_shose_on)
                    .setContentTitle(getResources().getString(R.string.notification_summary_title))
                    .setContentText(getResources().getString(R.string.notification_subsummary_title));

            mNotification = b.build();
            mNotification.flags |= Notification.FLAG_FOREGROUND_SERVICE;
            // FLAG_NO_CLEAR keeps the notification from being swiped away while the service is in
            // the foreground.
            mNotification.flags |= Notification.FLAG_NO_CLEAR;

            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClass(getApplicationContext(), AntaActivity.class);
            // Request code 0 with flags 0 means a repeat call gets back a matching existing
            // PendingIntent rather than a new one.
            PendingIntent pi = PendingIntent.getActivity(this, 0, intent, 0);
            mNotification.contentIntent = pi;

            this.startForeground(WME_SERVICE_STATUS, mNotification);
        } else {
            this.stopForeground(true);
        }
    }

    /**
     * Acquires a partial wake lock, which keeps the CPU running while the screen is off.
     */
    private void startWakeLock() {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "My Tag");
        wl.acquire();
    }

    /**
     * Built with the no-argument constructor during field initialisation, so it is bound to the
     * looper of the thread that creates the service, the main thread; GATT callbacks use it to
     * move work onto that thread.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case AUTO_CONNECT_MSG:
                autoConnect();
                break;
            case NOTIFY_CH:
                // The two tasks are queued one after the other; completion of each descriptor
                // write reaches the dispatcher through onDescriptorWrite.
                addNotificationCommandTask(CommandTask.TaskType.NOTIFICATION_S_2_1);
                addNotificationCommandTask(CommandTask.TaskType.NOTIFICATION_S_2_2);
                break;
            case NOTIFY_TESTING:
                send2Target(new Bundle(), MSG_CONNECT_RESULT);
                break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Screen on and off are watched alongside adapter state so the receiver can react while a run
     * is in progress.
     */
    private void setBluetoothStateChange() {
        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentfilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentfilter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(mBTState, intentfilter);
    }

    /**
     * Runs on the main thread for each matching broadcast; screen-off during an indoor or outdoor
     * run brings the activity back to the front.
     */
    BroadcastReceiver mBTState = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            if (arg1 != null) {
                String action = arg1.getAction();
                if (action.equals(android.content.Intent.ACTION_SCREEN_OFF)) {
                    // FLAG_RUN_STATUS and NOW_RUN_TYPE are static state in RunningManager, read
                    // here without going through mRunningManager.
                    if (RunningManager.FLAG_RUN_STATUS) {
                        if (RunningManager.NOW_RUN_TYPE == RunningManager.RunType.INDOOR_MODE
                                || RunningManager.NOW_RUN_TYPE == RunningManager.RunType.OUTDOOR_MODE) {
                            Log.d(TAG, "ACTION_SCREEN_OFF->Running");
                            Intent intent = new Intent();
                            intent.setClass(getApplicationContext(), AntaActivity.class);
                            // FLAG_ACTIVITY_NEW_TASK is required because startActivity is called
                            // from a Service context, which has no task of its own.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    } else {
                        Log.d(TAG, "ACTION_SCREEN_OFF->Not Running");
                    }
                } else if (action.equals(android.content.Intent.ACTION_SCREEN_ON)) {
                    Log.d(TAG, "receive ACTION_SCREEN_ON");
                }

                // Screen broadcasts carry no EXTRA_STATE, so they fall back to STATE_OFF and also
                // clear the stored address; only ACTION_STATE_CHANGED supplies a real adapter
                // state.
                int btState = arg1.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                        BluetoothAdapter.STATE_OFF);

                if (BluetoothAdapter.STATE_OFF == btState) {
                    // Clears only the address string; the GATT object and mConnectedBD are left to
                    // the disconnect callback.
                    mBluetoothDeviceAddress = "";
                }
            }
        }
    };

    /**
     * Dispatches start intents by action: reset disconnects, reboot tries autoConnect, and the
     * plain command action or any unknown action does nothing.
     */
    private void handleCommand(Intent intent) {
        if (null == intent) {
            LogApp.Loge("handleCommand null == intent");
            return;
        }

        String action = intent.getAction();

        if ("com.melrolia.smartbracelet.COMMAND_ACTION".equals(action)) {
            // nothing to do for a plain command action
        } else if ("com.melrolia.smartbracelet.COMMAND_RESET".equals(action)) {
            LogApp.Logv("Constants.COMMAND_RESET!!!");
            disconnect();
        } else if ("com.melrolia.smartbracelet.COMMAND_REBOOT_ACTION".equals(action)) {
            LogApp.Logv("COMMAND_REBOOT_ACTION");
            autoConnect();
        }
    }

    /**
     * Wraps the bundle in a Message aimed at the client Handler, so the client's code runs on that
     * Handler's looper rather than on the calling GATT thread.
     */
    private void send2Target(Bundle boundle, int what) {
        if (mCurrenCallbackHandler != null) {
            LogApp.Logd("send2Target" + mCurrenCallbackHandler);
            // Message.obtain takes a pooled message with its target already set, so sendToTarget
            // needs no further setup.
            Message msg = Message.obtain(mCurrenCallbackHandler, what);
            msg.setData(boundle);
            msg.sendToTarget();
        } else {
            Log.d(TAG, "send2Target-> mCurrenCallbackHandler is null");
        }
    }

    /**
     * These callbacks arrive on a Bluetooth binder thread rather than the main thread, which is
     * why UI work such as the Toast below is posted to myHandler.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            LogApp.Logd(TAG, "onConnectionStateChange");
            // A fresh link first needs service discovery; the client is told of the connection
            // only after onServicesDiscovered succeeds.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                LogApp.Logd(TAG, "Connected to GATT server. STATE_CONNECTED, status =" + status
                        + ", newState=" + newState);
                dealwithConnected();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Cleanup runs first, then MSG_CONNECT_FAILED is reported unless the adapter is
                // turning off or disconnect() started this drop. Example: the device goes out of
                // range with the adapter on and mUserFergot false, so the client gets
                // MSG_DISCONNECT_RESULT followed by MSG_CONNECT_FAILED.
                dealwithDisConnected();
                if (needScanAgain() && !mUserFergot) {
                    send2Target(null, MSG_CONNECT_FAILED);
                }
                // Reset on every disconnect so a user-initiated flag cannot suppress a later,
                // unrelated drop.
                mUserFergot = false;
            } else if (newState == BluetoothProfile.STATE_CONNECTING) {
                LogApp.Logd(TAG, "GATT server. STATE_CONNECTING");
            } else if (newState == BluetoothProfile.STATE_DISCONNECTING) {
                LogApp.Logd(TAG, "GATT server. STATE_DISCONNECTING");
            }

        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            LogApp.Logd(TAG, "onServicesDiscovered");
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Keeps the gatt this callback was given, so later lookups in getWP3Service use
                // the instance whose services were just discovered.
                mBluetoothGatt = gatt;
                // Posted rather than called, so the notification tasks are queued from the main
                // thread after this callback returns.
                myHandler.sendEmptyMessage(NOTIFY_CH);

                mConnectedBD = gatt.getDevice();
                if (mConnectedBD != null) {
                    mBluetoothDeviceAddress = mConnectedBD.getAddress();
                }
                // Persists the address and, when it differs from the previously saved one, clears
                // stored sync data first.
                saveConnecttedBLEDevices(mConnectedBD);
                // MSG_CONNECT_RESULT is sent here rather than on STATE_CONNECTED, so the client
                // sees the device as connected only once its services can be looked up.
                send2Target(new Bundle(), MSG_CONNECT_RESULT);
            } else {
                LogApp.Logd(TAG, "onServicesDiscovered received: " + status);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic c,
                int status) {
            LogApp.Logd(TAG,"onCharacteristicRead " + status);
            // Read tasks are queued with this same two-byte array, and it is reported to the
            // dispatcher before the status check, so a failed read still completes its task.
            byte[] readValue = new byte[]{0,0x66};
            CommandDispatcher.getInstance(BLEService.this).onTaskComplete(readValue);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (c.getUuid().equals(WP3GattAttributes.CHARACTERISTIC_ID_S1_1)) {
                    LogApp.Logd(TAG,"WP3-onCharacteristicRead-->CHARACTERISTIC_ID_S1_1");

                    byte[] value = c.getValue();
                    // Bytes 6 and 7 are needed below, so a value shorter than 8 bytes is dropped
                    // without notifying the client.
                    if (value == null || value.length < 8) {
                        LogApp.Logd(TAG,"WP3-onCharacteristicRead-->CHARACTERISTIC_ID_S1_1 value too short");
                        return;
                    }
                    LogApp.Logd(TAG,"WP3-onCharacteristicRead-->value " + Utils.bytes2HexString(value));

                    // Utils.bindTwoBytes combines bytes 6 and 7 into one int.
                    int version = Utils.bindTwoBytes(value[6], value[7]);
                    LogApp.Logd(TAG,"WP3-onCharacteristicRead-->version " + version);

                    Bundle bd = new Bundle();

                    bd.putInt(EXTRA_USER_SETTING_VERSION, version);
                    // Delivered to the client under what 34 with the key
                    // EXTRA_USER_SETTING_VERSION.
                    send2Target(bd, 34);
                } else if (c.getUuid().equals(WP3GattAttributes.CHARACTERISTIC_ID_S1_2)) {
                    LogApp.Logd(TAG,"WP3-onCharacteristicRead-->CHARACTERISTIC_ID_S1_2");

                    byte[] value = c.getValue();
                    LogApp.Logd(TAG,"WP3-onCharacteristicRead-->value " + Utils.bytes2HexString(value));

                    // Takes the slice between indexes 4 and 15 as Utils.sliceArrayToString defines
                    // it; this branch does not check the value's length first.
                    String productID = Utils.sliceArrayToString(value, 4, 15);
                    LogApp.Logd(TAG,"WP3-onCharacteristicRead-->PID " + productID );
                    Bundle bd = new Bundle();
                    bd.putString("extra_user_setting_productid",productID);
                    // Delivered to the client under what 35 with the product id string.
                    send2Target(bd, 35);
                }
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic c) {
            LogApp.Logd(TAG, "onCharacteristicChanged gatt=" + gatt + "characteristic=" + c);
            // Notifications on S2_1 carry command replies and device events; S2_2 carries live
            // running data.
            UUID uuid = c.getUuid();

            if (WP3GattAttributes.CHARACTERISTIC_ID_S2_1.equals(uuid)) {
                Log.d(TAG, "response--->CHARACTERISTIC_ID_S2_1");
                byte[] value = c.getValue();
                if (value == null || value.length < 2) {
                    Log.d(TAG, "response--->CHARACTERISTIC_ID_S2_1 value too short");
                    return;
                }
                Log.d(TAG, "response--->CHARACTERISTIC_ID_S2_1->" + Utils.bytes2HexString(value));
                //Response
                if(value[1] == 1){
                    // A reply needs index 6 for the result and index 7 for the command id.
                    // Example: an 8-byte reply with index 1 = 1, index 6 = 0 and index 7 =
                    // COMMAND_ID_SYNC_TIME sends MSG_SYNC_TIME_RESULT with EXTRA_SYNC_TIME_RESULT
                    // 0.
                    if (value.length < 8) {
                        Log.d(TAG, "response--->CHARACTERISTIC_ID_S2_1 response too short");
                        return;
                    }
                    byte commandId = value[7];
                    final byte reason = value[6];
                    Log.d(TAG, "response--->CHARACTERISTIC_ID_S2_1->commandId: " + Integer.toHexString(commandId));
                    Log.d(TAG, "response--->CHARACTERISTIC_ID_S2_1->reason: " + Integer.toHexString(reason));

                    // Command ids with no matching case are ignored without any message to the
                    // client.
                    switch (commandId){
                        //return sync time command response
                        case BLECommandType.COMMAND_ID_SYNC_TIME:
                            Log.d(TAG, "COMMAND_ID_SYNC_TIME");
                            Bundle bundle = new Bundle();
                            bundle.putInt(EXTRA_SYNC_TIME_RESULT, Utils.onebyte2Int(reason));
                            send2Target(bundle, MSG_SYNC_TIME_RESULT);
                            break;
                        //return record fetch range command response
                        case BLECommandType.COMMAND_ID_SYNC_DUMP_RANGE:
                            // The whole frame goes to the sync manager, which reads the range out
                            // of it itself.
                            mSyncManager.onDumpRange(value);
                            break;
                        //return set foot command response
                        case BLECommandType.COMMAND_ID_PROFILE:
                            Bundle bd0 = new Bundle();
                            bd0.putInt(EXTRA_RUN_ACTION_RESULT, Utils.onebyte2Int(reason));
                            // Sent under what 17 with the result under EXTRA_RUN_ACTION_RESULT.
                            send2Target(bd0, 17);
                            // Toast needs a looper thread, so it is posted to myHandler; reason is
                            // final so the runnable can capture it, and a nonzero reason shows the
                            // failure toast.
                            myHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (reason != 0) {
                                        Toast.makeText(BLEService.this, "set foot fail", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                            break;
                        //return run action command response
                        case BLECommandType.COMMAND_ID_RUN_ACTION:
                            Log.d(TAG, "COMMAND_ID_RUN_ACTION");
                            Bundle bd = new Bundle();
                            bd.putInt(EXTRA_RUN_ACTION_RESULT, Utils.onebyte2Int(reason));
                            send2Target(bd, MSG_RUN_ACTION_RESULT);
                            break;
                        // enable fast connection action command response
                        case BLECommandType.COMMAND_ID_ENABLE_FAST_CONNECTION:
                            Log.d(TAG, "COMMAND_ID_ENABLE_FAST_CONNECTION");
                            Bundle bundle1 = new Bundle();
                            bundle1.putInt(EXTRA_RUN_ACTION_RESULT, Utils.onebyte2Int(reason));
                            send2Target(bundle1, MSG_FAST_CONNECT_ENABLE);
                            break;
                        // OTA Init command response
                        case BLECommandType.COMMAND_ID_OTA_INIT:
                            Log.d(TAG, "COMMAND_ID_OTA_INIT");
                            Bundle bundle2 = new Bundle();
                            bundle2.putInt(EXTRA_RUN_ACTION_RESULT, Utils.onebyte2Int(reason));
                            send2Target(bundle2, MSG_OTA_INIT_RESULT);
                            break;
                        // OTA Start command response
                        case BLECommandType.COMMAND_ID_OTA_START:
                            Log.d(TAG, "COMMAND_ID_OTA_START");
                            Bundle bundle3 = new Bundle();
                            bundle3.putInt(EXTRA_RUN_ACTION_RESULT, Utils.onebyte2Int(reason));
                            send2Target(bundle3, MSG_OTA_START_RESULT);
                            break;
                        // OTA End command response
                        case BLECommandType.COMMAND_ID_OTA_END:
                            Log.d(TAG, "COMMAND_ID_OTA_END");
                            Bundle bundle4 = new Bundle();
                            bundle4.putInt(EXTRA_RUN_ACTION_RESULT, Utils.onebyte2Int(reason));
                            send2Target(bundle4, MSG_OTA_END);
                            break;
                        // calibration command response
                        case BLECommandType.COMMAND_ID_CALIBRATION:
                            Bundle bd3 = new Bundle();
                            bd3.putInt("extra_user_setting_calibration", Utils.onebyte2Int(reason));
                            // The calibration result goes out as MSG_DEVICENAME_CHANGE_RESULT
                            // under its own bundle key.
                            send2Target(bd3, MSG_DEVICENAME_CHANGE_RESULT);
                            break;
                    }
                }
                //Notify
                else {
                    // Notification kinds are matched on index 1; kinds with no matching case are
                    // ignored.
                    switch (value[1]) {
                        case BLECommandType.COMMAND_ID_PROFILE:
                            // The foot value sits at index 8, so frames shorter than 9 bytes are
                            // skipped.
                            if (value.length < 9) {
                                break;
                            }
                            int chipWhichFoot = Utils.onebyte2Int(value[8]);
                            Log.d(TAG, "getChipFoot= "+chipWhichFoot);
                            Bundle bundle = new Bundle();
                            bundle.putInt(EXTRA_PROFILE_WHICH_FOOT, chipWhichFoot);
                            send2Target(bundle, MSG_GET_PROFILE);
                            break;
                        case BLECommandType.COMMAND_ID_SYNC_ACTION:
                            Log.d(TAG, "response--->COMMAND_ID_SYNC_ACTION");
                            mSyncManager.onDoingSync(value);
                            break;
                        case BLECommandType.COMMAND_ID_SYNC_RECORD_INFO:
                            Log.d(TAG, "response--->COMMAND_ID_SYNC_RECORD_INFO");
                            mSyncManager.onDayRecordInfo(value);
                            break;
                        case BLECommandType.COMMAND_ID_SYNC_RECEIVE_DATA:
                            Log.d(TAG, "response--->COMMAND_ID_SYNC_RECEIVE_DATA");
                            mSyncManager.saveRawData(value);
                            // Each data frame is stored first; parsing starts only once the sync
                            // manager reports the transfer finished.
                            if(mSyncManager.transmitFinished()){
                                mSyncManager.parseRawDataTrigger();
                            }
                            break;
                        case BLECommandType.COMMAND_ID_GET_DEVICE_MODE:
                            Log.d(TAG, "response--->COMMAND_ID_GET_DEVICE_MODE");
                            // The mode byte is at index 7, so shorter frames are skipped.
                            if (value.length < 8) {
                                break;
                            }
                            byte value2 = value[7];
                            responseOfDeviceMode(value2);
                            break;
                        case BLECommandType.COMMAND_ID_GET_BATTERY:
                            // The battery level is at index 6; shorter frames are skipped,
                            // otherwise the level goes out under what 19.
                            if (value.length < 7) {
                                break;
                            }
                            int level = Utils.onebyte2Int(value[6]);
                            Log.d(TAG,"level= "+level);
                            Bundle bd = new Bundle();
                            bd.putInt("extra_user_setting_battery",level);
                            send2Target(bd,19);
                            break;
                    }
                }
            } else if (WP3GattAttributes.CHARACTERISTIC_ID_S2_2.equals(uuid)) {
                byte[] value = c.getValue();
                Log.d(TAG, "response--->CHARACTERISTIC_ID_S2_2->" + Utils.bytes2HexString(value));
                // Live frames are ignored unless RunningManager's static run flag says a run is in
                // progress.
                if(RunningManager.FLAG_RUN_STATUS){
                    Bundle bd = new Bundle();
                    if (RunningManager.RunType.PK_MODE == RunningManager.NOW_RUN_TYPE) {
                        // PK mode hands the whole frame to the PK worker and sends the computed
                        // step count under what 21.
                        int steps = mRunningManager.getPkWorker().calculatePKSteps(value);
                        bd.putInt("extra_pk_running_steps", steps);
                        send2Target(bd, 21);
                    } else if (RunningManager.RunType.INDOOR_MODE == RunningManager.NOW_RUN_TYPE
                            || RunningManager.RunType.OUTDOOR_MODE == RunningManager.NOW_RUN_TYPE) {
                        // The length check applies only on this branch: distance comes from
                        // indexes 2 and 3 and steps from 4 and 5, each pair combined by
                        // Utils.bindTwoBytes.
                        if (value == null || value.length < 6) {
                            Log.d(TAG, "response--->CHARACTERISTIC_ID_S2_2 value too short");
                            return;
                        }
                        int distance = Utils.bindTwoBytes(value[2], value[3]);
                        int steps = Utils.bindTwoBytes(value[4], value[5]);
                        Log.d(TAG, "REAL-TIME-DISTACNE: " + distance + " REAL-TIME-STEPS: " + steps);
                        mRunningManager.getChipWorker().notifyRealTimeData(distance, steps);

                    } else if (RunningManager.RunType.RESEARCH_MODE == RunningManager.NOW_RUN_TYPE) {
                        StepGroundData data = mRunningManager.getPkWorker().AccDataPedoStepX(value);

                        long sumSteps = data.getSumStep();
                        long Step1s = data.getStep1();
                        long Step2s = data.getStep2();
                        long Step3s = data.getStep3();

                        // Only frames whose total lies strictly between 180 and 500 and whose
                        // three step counts are all positive are forwarded. Example: total 200
                        // with counts 60, 70 and 70 is sent under what 22, while a total of 180 or
                        // any count of 0 sends nothing.
                        if (sumSteps > 180 && sumSteps < 500 && Step1s > 0 && Step2s > 0
                                && Step3s > 0) {
                            Log.e("devlog", "sumSteps = " + sumSteps);
                            Log.e("devlog", "Step1s = " + Step1s);
                            Log.e("devlog", "Step2s  = " + Step2s);
                            Log.e("devlog", "Step3s  = " + Step3s);
                            float avgTime = data.getAverageTime();
                            bd.putLong("extra_pk_running_groundsumsteps", sumSteps);
                            bd.putLong("extra_pk_running_groundstep1", Step1s);
                            bd.putLong("extra_pk_running_groundstep2", Step2s);
                            bd.putLong("extra_pk_running_groundstep3", Step3s);
                            bd.putFloat("extra_pk_running_groundavgtimes", avgTime);

                            send2Target(bd, 22);
                        }
                    }
                }
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c,
                int status) {
            LogApp.Logd(TAG, "onCharacteristicWrite " + c.getUuid() + " status: "+status);

            // The characteristic's current value is passed to the dispatcher as the completion
            // result for the write task.
            byte[] value = c.getValue();

            LogApp.Logd(TAG, "onCharacteristicWrite value:" + Utils.bytes2HexString(value));

            // Completion is reported whatever the status, so the queue advances even after a
            // failed write.
            CommandDispatcher.getInstance(BLEService.this).onTaskComplete(value);

            // During OTA each finished write calls bodyrun on the OTA manager and sends a progress
            // message, so OTA pacing is driven by these callbacks.
            if (mOTAManager.isDoingOTA()) {
                mOTAManager.bodyrun();
                send2Target(null, MSG_OTA_UPDATE_PROGRESS);
            }

            LogApp.Logd(TAG, "onCharacteristicWrite over");

            super.onCharacteristicWrite(gatt, c, status);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor,
                int status) {
            LogApp.Logd(TAG, "onDescriptorRead");
            super.onDescriptorRead(gatt, descriptor, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor,
                int status) {
            LogApp.Logd(TAG, "onDescriptorWrite "+status);

            // Notification tasks are queued with this same two-byte array; it is reported whatever
            // the status so the queue can advance.
            byte[] writeValue = new byte[]{0,0x77};

            CommandDispatcher.getInstance(BLEService.this).onTaskComplete(writeValue);

            super.onDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            LogApp.Logd(TAG, "onReadRemoteRssi");
            super.onReadRemoteRssi(gatt, rssi, status);
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            LogApp.Logd(TAG, "onReliableWriteCompleted");
            super.onReliableWriteCompleted(gatt, status);
        }
    };

    /**
     * Cancels a pending auto-connect because a link is up, then starts discovery on the current
     * GATT; onServicesDiscovered continues the sequence.
     */
    private void dealwithConnected() {
        myHandler.removeMessages(AUTO_CONNECT_MSG);
        boolean disS = mBluetoothGatt.discoverServices();
        LogApp.Logd(TAG, "Attempting to start service discovery:" + disS);
    }

    /**
     * Tells the client, forgets the connected device and stops any OTA in progress; the address
     * saved in preferences stays, since saveConnecttedBLEDevices with null only logs.
     */
    private void dealwithDisConnected() {
        LogApp.Logd(TAG, "Disconnected from GATT server. STATE_DISCONNECTED");
        send2Target(new Bundle(), MSG_DISCONNECT_RESULT);
        mConnectedBD = null;
        saveConnecttedBLEDevices(null);
        if (mOTAManager != null) {
            mOTAManager.setDoingOTADisable();
        }
    }

    /**
     * Logs the reported mode, then maps it for the client: 0x01 becomes -1 and every other byte
     * becomes 0. Example: 0x03 is logged as grounding time mode and sent as 0.
     */
    private void responseOfDeviceMode(byte value2) {
        int currentMode;
        switch (value2) {
        case 0x00:
            Log.d(TAG, "stop mode");
            break;
        case 0x01:
            Log.d(TAG, "normal mode");
            break;
        case 0x02:
            Log.d(TAG, "step freq mode");
            break;
        case 0x03:
            Log.d(TAG, "grounding time mode");
            break;
        }

        if (value2 == 0x01) {
            currentMode = -1;
        } else {
            currentMode = 0;
        }

        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_GET_DEVICE_MODE, currentMode);
        send2Target(bundle, MSG_GET_DEVICE_MODE);
    }

    /**
     * Only one handler is kept; a second client replaces the first, and passing null stops all
     * callbacks.
     */
    public void setCallbackHandler(Handler handler) {
        LogApp.Logd(TAG, "set handler");
        mCurrenCallbackHandler = handler;
    }

    /**
     * Returns true once an attempt is scheduled, not when it succeeds; the outcome arrives later
     * as a client message. Returns false early when the adapter is missing or off or the address
     * is null, and also sends MSG_CONNECT_FAILED when the address yields no device.
     */
    public boolean connect(final String address) {
        LogApp.Logd(TAG, "connect-->" + address + "&mBluetoothDeviceAddress="
                + mBluetoothDeviceAddress);
        if (getBluetoothAdapter() == null || address == null) {
            LogApp.Logd(TAG, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }

        if (!getBluetoothAdapter().isEnabled()) {
            return false;
        }

        // Any existing link is dropped and its GATT closed before the new attempt, so the old
        // client does not linger beside the new one.
        if (mBluetoothGatt != null) {
            if (mBluetoothGatt.getDevice() != null) {
                LogApp.Logd(TAG, "Disconnect connected deivce");
                mBluetoothGatt.disconnect();
            }
        }
        close();

        final BluetoothDevice device;
        try {
            // getRemoteDevice throws IllegalArgumentException for a malformed address, which is
            // reported here as a connection failure.
            device = getBluetoothAdapter().getRemoteDevice(address);
        } catch (Exception e) {
            e.printStackTrace();
            LogApp.Logd(TAG, "Device not found.  Unable to connect. " + address);
            send2Target(null, MSG_CONNECT_FAILED);
            return false;
        }
        if (device == null) {
            LogApp.Logd(TAG, "Device not found.  Unable to connect. " + address);
            send2Target(null, MSG_CONNECT_FAILED);
            return false;
        }
        // The actual connectGatt runs one second later on myHandler; onDestroy removes it if the
        // service dies first, and the close() inside drops any GATT created in between.
        myHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                close();
                // Passing false for autoConnect makes this a direct connection attempt rather than
                // waiting in the background for the device to appear.
                mBluetoothGatt = device.connectGatt(BLEService.this, false, mGattCallback);
                mBluetoothDeviceAddress = null;
            }
        }, 1000L);
        LogApp.Logd(TAG, "Trying to create a new connection.");
        return true;
    }

    /**
     * Marks the drop as user-initiated before disconnecting and runs cleanup immediately; when the
     * disconnect callback arrives it runs the same cleanup again but skips MSG_CONNECT_FAILED.
     */
    public void disconnect() {
        LogApp.Logd(TAG, "disconnect");

        if (getBluetoothAdapter() == null || mBluetoothGatt == null) {
            LogApp.Logd(TAG, "BluetoothAdapter not initialized");
            return;
        }
        mUserFergot = true;
        mBluetoothGatt.disconnect();
        dealwithDisConnected();
    }

    /**
     * Returns true only when both the manager and the adapter can be obtained; the adapter is then
     * cached for readCharacteristic and setWP3Notification, which read the field directly.
     */
    public boolean initialize() {
        boolean rst = false;
        LogApp.Logd(TAG, "initialize");
        if (getBluetoothManager() == null) {
            LogApp.Loge(TAG, "Unable to initialize BluetoothManager.");
        } else if (getBluetoothAdapter() == null) {
            LogApp.Loge(TAG, "Unable to obtain a BluetoothAdapter.");
        } else {
            rst = true;
        }
        return rst;
    }

    /**
     * Reconnects to the address last saved in preferences. Returns true when already connected or
     * when connect scheduled an attempt, and false when Bluetooth is off, nothing is saved, or
     * connect refused.
     */
    public boolean autoConnect() {
        myHandler.removeMessages(AUTO_CONNECT_MSG);
        LogApp.Logd(TAG, "autoConnect");
        boolean isC = false;
        if (!getBluetoothAdapter().isEnabled()) {
            // Bluetooth is off, nothing to connect
        } else if (isBTConnected()) {
            LogApp.Logd("autoConnect dismiss because bt is connected!");
            isC = true;
        } else {
            String address = Utility.getSharedPreferenceValue(this, "BLE_ADRESS", "");
            if (!TextUtils.isEmpty(address)) {
                isC = connect(address);
                if (isC) {
                    isC = true;
                    LogApp.Logd("Auto Connecting,waiting Success");
                } else {
                    LogApp.Logd("Auto Connected Fail");
                }
            }
        }
        return isC;
    }

    /**
     * True from successful service discovery until the next disconnect; a GATT link whose
     * discovery has not finished still reads as not connected.
     */
    public boolean isBTConnected() {
        if (getConnectedBLEdevices() != null) {
            return true;
        }
        return false;
    }

    /**
     * Forgets the address string and stops the service when Bluetooth is off or no device is
     * connected; with a device connected the service keeps running.
     */
    public void UserLeaveAction() {
        mBluetoothDeviceAddress = "";
        if (!getBluetoothAdapter().isEnabled()) {
            stopAllRunning();
        } else if (getConnectedBLEdevices() == null) {
            stopAllRunning();
        }
    }

    /**
     * Releases the GATT client so no further callbacks arrive for it; repeated calls do nothing
     * once the field is null.
     */
    public void close() {
        LogApp.Logd(TAG, "close");
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
    }

    /**
     * Also returns null until getBluetoothManager has run once, since the manager field is filled
     * lazily.
     */
    public BluetoothDevice getConnectedBLEdevices() {
        return mBluetoothManager == null ? null : mConnectedBD;
    }

    /**
     * Power-cycles the adapter on a background thread: disables it, waits two seconds and, only
     * when isTimeOut is true and the adapter reports off, re-enables it and schedules autoConnect
     * MSG_DELAY_TIME later. With isTimeOut false the adapter is left off.
     */
    public void reSetWMEState(final boolean isTimeOut) {
        Thread myThread = new Thread(new Runnable() {
            public void run() {
                LogApp.Logd(TAG, "reSetWMEState disable");
                if (getBluetoothAdapter().isEnabled()) {
                    getBluetoothAdapter().disable();
                    try {
                        // disable() returns before the adapter is off, so the sleep gives it time
                        // to reach that state before it is checked.
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                    }
                    if (isTimeOut) {
                        if (!getBluetoothAdapter().isEnabled()) {
                            LogApp.Logd(TAG, "reSetWMEState enabled and auto connect1");
                            getBluetoothAdapter().enable();
                            // The message is handled on myHandler's thread, so autoConnect runs on
                            // the main thread even though this code runs on a worker thread.
                            myHandler.sendEmptyMessageDelayed(AUTO_CONNECT_MSG, MSG_DELAY_TIME);
                        }
                    }
                }
            };
        });
        myThread.start();
    }

    /**
     * A drop is reported as a failure unless the adapter is turning off, in which case the
     * disconnect is expected.
     */
    private boolean needScanAgain() {
        BluetoothAdapter adp = getBluetoothManager().getAdapter();
        boolean isNeed = true;
        if (BluetoothAdapter.STATE_TURNING_OFF == adp.getState()) {
            isNeed = false;
        }
        LogApp.Logd(TAG, "needScanAgain isNeed=" + isNeed);
        return isNeed;
    }

    /**
     * The manager and adapter are fetched once and cached; later calls return the cached objects.
     */
    private BluetoothManager getBluetoothManager() {
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        }
        return mBluetoothManager;
    }

    private BluetoothAdapter getBluetoothAdapter() {
        if (mBluetoothAdapter == null) {
            mBluetoothAdapter = getBluetoothManager().getAdapter();
        }
        return mBluetoothAdapter;
    }

    /**
     * With a device, clears old sync data if the address changed, then stores the new address and
     * any non-empty name; with null nothing is stored or cleared.
     */
    private void saveConnecttedBLEDevices(BluetoothDevice device) {
        String mac = "";
        String name = "";
        if (device != null) {
            mac = device.getAddress();
            name = device.getName();
            // Must run before the new address is written, because clearSyncedChipData compares
            // against the stored value; swapping the order would make them always equal.
            clearSyncedChipData(mac);
            Utility.setSharedPreferenceValue(this, "BLE_ADRESS", mac);
            if (!TextUtils.isEmpty(name)) {
                Utility.setSharedPreferenceValue(this, "BLE_NAME", name);
            }
        }
        LogApp.Logd(TAG, "saveConnecttedBLEDevices mac=" + mac + "+name" + name);
    }

    private void clearSyncedChipData(String newMac) {
        final String oldMac = Utility.getSharedPreferenceValue(this, "BLE_ADRESS", "");
        // Nothing is deleted when the same device reconnects or when either address is null.
        if (newMac == null || oldMac == null || newMac.equals(oldMac)) {
            return;
        }
        // Deletion runs on a new thread so the GATT callback is not held up by content-provider
        // work.
        new Thread(new Runnable() {
            @Override
            public void run() {
                SyncUtils.removeData(BLEService.this);
                getContentResolver().delete(SportsProviderContract.URI_SLOT, null, null);
            }
        }).start();
    }

    /**
     * Releases the GATT and stops the service; a client that is still bound keeps it alive until
     * it unbinds.
     */
    private void stopAllRunning() {
        LogApp.Logd(TAG, "stopAllRunningWME!!!@@");
        close();
        this.stopSelf();
    }

    public void NotifySBupdateFriendlyName(CharSequence fn) {
    }

    /**
     * Requests a disconnect without closing the GATT or setting mUserFergot, so the callback still
     * runs cleanup and can report MSG_CONNECT_FAILED.
     */
    public void stopConnect() {
        if (mBluetoothGatt != null) {
            Log.d(TAG, "stopConnect()->disconnect()");
            mBluetoothGatt.disconnect();
        }
    }

    /**
     * Queues the bytes as a WRITE task; any reply comes back through the S2_1 branch of
     * onCharacteristicChanged.
     */
    public void getBatteryLevel() {
        byte[] getBatteryLevel =new byte[]{0,0x13};
        sendCommand2WP3(getBatteryLevel);
    }

    /**
     * Queued as a WRITE task like the other command builders; the byte layout is sent unchanged.
     */
    public void getXYZ() {
        byte[] getXYZ = new byte[]{0x00, 0x15, 0x00, 0x00, 0x00, 0x02, 0x01, 0x03, 0x00, 0x01};
        sendCommand2WP3(getXYZ);
    }

    /**
     * Counterpart of getXYZ, differing from it only at index 7.
     */
    public void stopXYZ() {
        byte[] stopXYZ = new byte[]{0x00,0x15,0x00,0x00,0x00,0x02,0x01,0x04,0x00,0x01};
        sendCommand2WP3(stopXYZ);
    }

    /**
     * Starts the run first so NOW_RUN_TYPE reflects it, then enters the foreground only for indoor
     * or outdoor runs.
     */
    public void startRunning(RunningManager.RunType which, boolean isIndoorWearShoes, String mac) {
        mRunningManager.startRunning(which, isIndoorWearShoes, mac);
        if(RunningManager.NOW_RUN_TYPE == RunningManager.RunType.INDOOR_MODE
                || RunningManager.NOW_RUN_TYPE == RunningManager.RunType.OUTDOOR_MODE){
            setAsForeground2(true);
        }
    }

    public void pauseRunning() {
        mRunningManager.pauseRunning();
    }

    public void resumeRunning() {
        mRunningManager.resumeRunning();
    }

    /**
     * Leaves the foreground only if the run type read after stopRunning is indoor or outdoor.
     */
    public void stopRunning() {
        mRunningManager.stopRunning();
        if(RunningManager.NOW_RUN_TYPE == RunningManager.RunType.INDOOR_MODE
                || RunningManager.NOW_RUN_TYPE == RunningManager.RunType.OUTDOOR_MODE){
            setAsForeground2(false);
        }
    }

    /**
     * Queues a WRITE task; a command reply is forwarded according to the command id found at index
     * 7.
     */
    public void syncTime() {
        byte[] values = new byte[]{0x10, 0x03, 0x02, 0x01, 0x00, 0x01, 0x08};
        sendCommand2WP3(values);
    }

    public void getProfile() {
        byte[] getProfile = new byte[]{0x00, 0x11, 0x00, 0x00, 0x00, 0x03, 0x00};
        sendCommand2WP3(getProfile);
    }

    /**
     * The final byte comes from SyncUtils.intToByte1(which); the bytes before it are sent as
     * written.
     */
    public void setWhichFoot(int which) {
        byte[] setWhichFoot = new byte[]{0x00, 0x11, 0x00, 0x00, 0x00, 0x03, 0x01, (byte) 0xaa, 0x3c, SyncUtils.intToByte1(which)};
        sendCommand2WP3(setWhichFoot);
    }

    /**
     * Queues a read of S1_1; onCharacteristicRead sends the version to the client under what 34.
     */
    public void getVersion() {
        addReadCommandTask(CommandTask.TaskType.READ_S_1_1);
    }

    /**
     * Queues a read of S1_2; onCharacteristicRead sends the product id to the client under what
     * 35.
     */
    public void getProductID() {
        addReadCommandTask(CommandTask.TaskType.READ_S_1_2);
    }

    public void disableFastConnection() {
        byte[] disFastConn = new byte[]{0x00, 0x32, 0x00, 0x00, 0x00, 0x02,0x01, 0x00};
        sendCommand2WP3(disFastConn);
    }

    public void calibration() {
        byte[] reCalibration = new byte[]{0x00, 0x14, 0x00, 0x00, 0x00, 0x01, 0x01};
        sendCommand2WP3(reCalibration);
    }

    /**
     * Steps 1 to 4 call the OTA manager's four phases; any other value does nothing.
     */
    public void doOTA(int step) {

        switch (step) {
        case 1:
            mOTAManager.enableFastConnection();
            break;
        case 2:
            mOTAManager.init();
            break;
        case 3:
            mOTAManager.start();
            break;
        case 4:
            mOTAManager.end();
            break;
        }
    }

    public OTAManager getOTAManager() {
        return mOTAManager;
    }

    /**
     * Always returns true because it only queues; the outcome arrives later through
     * onDescriptorWrite.
     */
    public boolean addNotificationCommandTask(CommandTask.TaskType which) {
        CommandTask command = new CommandTask();
        byte[] value = new byte[]{0,0x77};
        command.setCommandValue(value);
        command.setTaskType(which);
        CommandDispatcher.getInstance(this).addTask(command);
        return true;
    }

    /**
     * Same as above for reads; the two-byte array matches the one onCharacteristicRead reports on
     * completion.
     */
    public boolean addReadCommandTask(CommandTask.TaskType which) {
        CommandTask command = new CommandTask();
        byte[] value = new byte[]{0,0x66};
        command.setCommandValue(value);
        command.setTaskType(which);
        CommandDispatcher.getInstance(this).addTask(command);
        return true;
    }

    /**
     * Queues raw bytes as a WRITE task; executeBLECommand later writes them to S2_1 of
     * SERVICE_ID_2.
     */
    public boolean sendCommand2WP3(byte[] which) {
        CommandTask command = new CommandTask();
        command.setCommandValue(which);
        command.setTaskType(CommandTask.TaskType.WRITE);
        CommandDispatcher.getInstance(this).addTask(command);
        return true;
    }


    /**
     * Carries out one task by type and returns whether Android accepted the request; completion is
     * reported separately by the GATT callbacks. CommandValue is used only for WRITE.
     */
    public boolean executeBLECommand(byte[] CommandValue, CommandTask.TaskType TaskType){
        Log.d(TAG, "executeBLECommand() TaskType:"+ TaskType + " CommandId: " + Utils.bytes2HexString(CommandValue));
        boolean isSendSuccess = false;
        switch (TaskType){
            case READ_S_1_1:
                isSendSuccess = readCharacteristic(getWP3Characteristic(WP3GattAttributes.SERVICE_ID_1,
                        WP3GattAttributes.CHARACTERISTIC_ID_S1_1));
                break;
            case READ_S_1_2:
                isSendSuccess = readCharacteristic(getWP3Characteristic(WP3GattAttributes.SERVICE_ID_1,
                        WP3GattAttributes.CHARACTERISTIC_ID_S1_2));
                break;
            case NOTIFICATION_S_2_1:
                isSendSuccess = setWP3Notification(getWP3Characteristic(WP3GattAttributes.SERVICE_ID_2,
                        WP3GattAttributes.CHARACTERISTIC_ID_S2_1), true);
                break;
            case NOTIFICATION_S_2_2:
                isSendSuccess = setWP3Notification(getWP3Characteristic(WP3GattAttributes.SERVICE_ID_2,
                        WP3GattAttributes.CHARACTERISTIC_ID_S2_2), true);
                break;
            case WRITE:
                BluetoothGattCharacteristic bgc = getWP3Characteristic(WP3GattAttributes.SERVICE_ID_2,
                        WP3GattAttributes.CHARACTERISTIC_ID_S2_1);

                // A missing characteristic or GATT leaves the result false, for example when
                // called before services are discovered.
                if (bgc != null && mBluetoothGatt != null) {
                    bgc.setValue(CommandValue);
                    isSendSuccess = mBluetoothGatt.writeCharacteristic(bgc);
                }
                break;
        }
        return isSendSuccess;
    }

    // read value from a ble device
    private boolean readCharacteristic(BluetoothGattCharacteristic c) {
        // Checks the cached adapter field instead of the getter, so it returns false until
        // something has loaded the adapter.
        boolean rlst = false;
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            LogApp.Logd(TAG, "BluetoothAdapter not initialized");
        } else {
            try {
                // Returns false when Android refuses the request; the value arrives later in
                // onCharacteristicRead.
                rlst = mBluetoothGatt.readCharacteristic(c);
            } catch (Exception e) {
                LogApp.Loge(TAG, "readCharacteristic Exception" + e.getMessage());
            }
        }
        return rlst;
    }

    /**
     * Returns null when there is no GATT, the service is absent or the characteristic is absent;
     * callers treat null as failure.
     */
    private BluetoothGattCharacteristic getWP3Characteristic(UUID serviceUUID,
            UUID characteristicUUID) {
        BluetoothGattCharacteristic bgc = null;
        BluetoothGattService bgs = getWP3Service(serviceUUID);
        bgc = bgs == null ? null : bgs.getCharacteristic(characteristicUUID);
        return bgc;
    }

    private BluetoothGattService getWP3Service(UUID id) {
        return mBluetoothGatt == null ? null : mBluetoothGatt.getService(id);
    }

    // enable notifications on a characteristic and write its descriptor
    public boolean setWP3Notification(BluetoothGattCharacteristic c, boolean isListener) {
        // Enables local delivery first, then writes the descriptor; the return is the
        // writeDescriptor result, and onDescriptorWrite later completes the queued task.
        // isListener affects only the local setting, while the descriptor always gets
        // ENABLE_NOTIFICATION_VALUE.
        boolean rlst = false;
        if (c == null) {
            LogApp.Logd(TAG, "setWP3Notification is failure, characteristic is null");
        } else {
            LogApp.Logd(TAG, "setListenerNotification characteristic" + c.getUuid());
            if (mBluetoothAdapter == null || mBluetoothGatt == null) {
                LogApp.Logd(TAG, "BluetoothAdapter not initialized");
            } else {
                try {
                    boolean ret = mBluetoothGatt.setCharacteristicNotification(c, isListener);
                    if (ret) {
                        BluetoothGattDescriptor ccc = c
                                .getDescriptor(WMEGattAttributes.Descriptor_ID2);
                        ccc.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        rlst = mBluetoothGatt.writeDescriptor(ccc);
                    }

                } catch (Exception e) {
                    LogApp.Loge(TAG, "setCharacteristicNotification Exception" + e.getMessage());
                }
            }
        }
        return rlst;
    }

    public SyncManager getSyncManager(){
        return mSyncManager;
    }

    public RunningManager getRunningManager(){
        return mRunningManager;
    }
}
