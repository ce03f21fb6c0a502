/*
 * Abstract base for run screens. It binds to BLEService for its lifetime and reads from the
 * launching Intent which shoe is used and whether it is a smart shoe. It wraps the service's
 * start, pause, resume, stop and disconnect calls behind checks that the service is bound.
 * Subclasses learn when the service connects or drops through an optional listener. They must
 * implement onReceiveCommandTimeOut, which a 6-second CountDownTimer, built in onCreate and
 * exposed through getTimeOut, calls when it finishes. It also launches the camera and has the
 * saved photo scanned once the camera reports success.
 */
package com.melrolia.smartsports;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.solrovel.antarun.R;
import com.melrolia.smartsports.pairshoes.utils.Utility;
import com.melrolia.smartsports.service.BLEService;
import com.melrolia.smartsports.service.runcore.RunningManager;
import com.melrolia.smartsports.utils.BitmapUtils;
import com.melrolia.smartsports.utils.RunningVoicePlayManager;

import java.io.File;

public abstract class RunBaseActivity extends AppCompatActivity {
    protected final float FLAG_MIN_DISTANCE = 0.01f;
    protected final int FLAG_MIN_TIME = 60;
    public BLEService mBluetoothLeService;
    public Context mContext;
    String mShoesId;
    boolean mIsSmartShoes;
    public static final int AUTO_CONNECT_INTERVAL = 5 * 1000;
    public static final int MSG_AUTO_CONNECT_CHIP = 911;
    /**
     * Request code for the Bluetooth-enable prompt; onActivityResult here does not match it, so
     * that result reaches only super and any subclass override.
     */
    private static final int REQUEST_ENABLE_BT = 123;
    /**
     * Request code for the camera; onActivityResult matches it to know that mPhotoPath now holds a
     * finished photo.
     */
    private static final int MSG_OUTDOOR_RESULT_TAKE_PICTURE = 38;
    private String mPhotoPath;
    private BluetoothAdapter mBluetoothAdapter;
    public int mSendCommandFailStringId = R.string.dialog_send_command_fail_default;
    // command timeout in seconds
    private final int FLAG_TIME_OUT_VALUE = 6;
    private OnServiceConnectedChangeListener mListener;
    CountDownTimer mTimeOut;

    public boolean isSmartRun(){
        return mIsSmartShoes;
    }
    public interface OnServiceConnectedChangeListener {
        public void onServiceConnected();

        public void onServiceDisconnected();
    }

    public void setOnServiceConnectedChangeListener(OnServiceConnectedChangeListener listener) {
        this.mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The timer is only built here and is not started; callers start or cancel it through
        // getTimeOut.
        initTimeOut();

        mContext = this;
        bindService();
        // Both values come from the launching Intent; when is_smart_shoes is missing the run
        // counts as non-smart, and mShoesId is null when shoes_id is missing.
        mShoesId = getIntent().getStringExtra("shoes_id");
        mIsSmartShoes = getIntent().getBooleanExtra("is_smart_shoes", false);

        Log.d("gengqiang", "RunIndoorActivity->shoesId: " + mShoesId);
        Log.d("gengqiang", "RunIndoorActivity->isSmartShoes: " + mIsSmartShoes);
        // Only smart runs use Bluetooth, so only they fetch the adapter and ask to enable it.
        if(isSmartRun()) {
            initBTAdapter();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops RunningVoicePlayManager's running state before the service is unbound.
        RunningVoicePlayManager.getInstance().stopRunning();
        unbindService();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initBTAdapter() {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        Utility.startBTEnable(this, mBluetoothAdapter, REQUEST_ENABLE_BT);
    }

    private boolean mIsBindServiceActionHappened = false;

    private void bindService() {
        Intent gattServiceIntent = new Intent(this, BLEService.class);
        bindService(gattServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
        // Set as soon as the bind is requested, so onDestroy unbinds once and then clears the
        // flag.
        mIsBindServiceActionHappened = true;
    }

    private void unbindService() {
        if (mIsBindServiceActionHappened) {
            unbindService(mServiceConnection);
            mIsBindServiceActionHappened = false;
        }
    }

    /**
     * Forwards connect and disconnect to the listener set through
     * setOnServiceConnectedChangeListener; a listener set after the service has connected gets no
     * late onServiceConnected.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            mBluetoothLeService = ((BLEService.LocalBinder) service).getService();
            if (mListener != null) {
                mListener.onServiceConnected();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mBluetoothLeService = null;
            if (mListener != null) {
                mListener.onServiceDisconnected();
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for the camera request code triggers the scan; a cancelled
        // capture leaves the file unscanned.
        if (requestCode == MSG_OUTDOOR_RESULT_TAKE_PICTURE && resultCode == Activity.RESULT_OK) {
            BitmapUtils.scanImageFile(mContext, mPhotoPath);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns true only when a start was sent to the service. A smart run with shoes connected
     * starts with the shoe flag. A smart run without a connection shows a toast and returns false.
     * A non-smart run starts with false whatever the Bluetooth state. With no service bound, a
     * toast is shown and false is returned.
     */
    public boolean startRunning(RunningManager.RunType type) {
        boolean res = false;
        if (mBluetoothLeService != null) {
            if (isSmartRun() && mBluetoothLeService.isBTConnected()) {
                mBluetoothLeService.startRunning(type, mIsSmartShoes, mShoesId);
                res = true;
            } else if(isSmartRun()) {
                Toast.makeText(mContext, R.string.not_connect_shoes, Toast.LENGTH_SHORT).show();
            } else {
                mBluetoothLeService.startRunning(type, false, mShoesId);
                res = true;
            }
        } else {
            Toast.makeText(mContext, "Service not Ready!!!", Toast.LENGTH_SHORT).show();
        }
        return res;
    }

    public boolean stopRunning(RunningManager.RunningStatusListener listener) {
        boolean res = false;
        if (mBluetoothLeService != null) {
            // Detaches the caller's listener before stopping; when the service is not bound,
            // nothing happens and false is returned.
            mBluetoothLeService.getRunningManager().delRunningStatusListener(listener);
            mBluetoothLeService.stopRunning();
            res = true;
        }
        return res;
    }

    /**
     * Pause and resume do nothing when the service is not bound.
     */
    public void pauseRunning( ) {
        if (mBluetoothLeService != null) {
            mBluetoothLeService.pauseRunning();
        }
    }

    public void resumeRunning( ) {
        if (mBluetoothLeService != null) {
            mBluetoothLeService.resumeRunning();
        }
    }

    private void initTimeOut() {
        // 6 * 1000 = 6000 ms in total with a 1000 ms tick; onTick is empty, so the only effect is
        // the onFinish call after 6 seconds unless the timer is cancelled first.
        mTimeOut = new CountDownTimer(FLAG_TIME_OUT_VALUE * 1000, 1 * 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                onReceiveCommandTimeOut();
            }
        };
    }
    protected abstract void onReceiveCommandTimeOut();

    public CountDownTimer getTimeOut ( ) {
        return mTimeOut;
    }

    public void takePicture( ) {
        // The camera starts only when external storage is mounted; otherwise a toast is shown and
        // nothing is launched.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
            // The path is kept in a field so onActivityResult can scan the same file after the
            // camera returns.
            mPhotoPath = BitmapUtils.createPhotoUrl();
            getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mPhotoPath)));
            getImageByCamera.putExtra("android.intent.extra.videoQuality", 1);
            startActivityForResult(getImageByCamera, MSG_OUTDOOR_RESULT_TAKE_PICTURE);
        } else {
            Toast.makeText(getApplicationContext(), "No SD card detected!", Toast.LENGTH_LONG).show();
        }
    }
    public boolean FLAG_IS_DOING_AUTO_CONNECT = false;

    /**
     * Disconnects only when the service is bound and reports a live Bluetooth connection;
     * otherwise it does nothing.
     */
    public void disconnectBT() {
        if (mBluetoothLeService != null && mBluetoothLeService.isBTConnected()) {
            mBluetoothLeService.disconnect();
        }
    }

    public boolean FLAG_DOING_RESET_DEVICE_MODE = false;
}
