/*
 * Base activity that stays bound to BLEService for its whole lifetime and forwards the service's
 * messages to empty hook methods that subclasses override. Binding starts in onCreate and ends in
 * onDestroy. Once the binder arrives, the activity's Handler is registered with the service as its
 * callback target, and it is registered again on each resume. The Handler maps message codes to
 * the hooks.
 */
package com.melrolia.smartsports;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.melrolia.smartsports.pairshoes.utils.LogApp;
import com.melrolia.smartsports.service.BLEService;

public class BLEBaseActivity extends Activity{
	public static final String TAG = "BLEBaseActivity";
	public Context mContext ;
	/**
	 * Null until onServiceConnected runs and null again after onServiceDisconnected, so subclasses
	 * must check it before use.
	 */
	public BLEService mBluetoothLeService ;
	/**
	 * Lets onDestroy call unbindService only after a bind; unbinding a connection that was never
	 * bound throws IllegalArgumentException.
	 */
	private boolean mIsBindServiceActionHappened = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		bindService();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unbindService();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
        // Binding finishes asynchronously, so on the first resume the service is still null and
        // onServiceConnected does the first registration; later resumes register the handler
        // again.
        if (mBLECallbackHandler != null && mBluetoothLeService != null) {
        	mBluetoothLeService.setCallbackHandler(mBLECallbackHandler);
        }
	}
	
    private void bindService() {
        Intent gattServiceIntent = new Intent(this, BLEService.class);
        bindService(gattServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
        mIsBindServiceActionHappened = true;
    }

    private void unbindService() {
    	if (mIsBindServiceActionHappened) {
    		unbindService(mServiceConnection);
    		mIsBindServiceActionHappened = false;
    	}
    }

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            // The cast only works when BLEService returns a LocalBinder from onBind, which means
            // the service runs in this process.
            mBluetoothLeService = ((BLEService.LocalBinder) service).getService();
            if (mBLECallbackHandler != null && mBluetoothLeService != null) {
            	mBluetoothLeService.setCallbackHandler(mBLECallbackHandler);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
        	mBluetoothLeService = null;
        }
    };
    /**
     * Created during field initialization on the main thread, so its messages and the hooks they
     * call run there and may touch views.
     */
    private Handler mBLECallbackHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case BLEService.MSG_CONNECT_RESULT: // connected
                LogApp.Logi(TAG, "MSG_CONNECT_RESULT");
                onBLEConnected();
                break;
            case BLEService.MSG_DISCONNECT_RESULT: // disconnected
                onBLEDisconnected();
                break;
            case BLEService.MSG_CONNECT_FAILED: // connect failed
                onBLEConnectFailed();
                break;
            // Reads the level from the message's Bundle; when the key is absent, -1 is passed to
            // onReadBatteryLevel.
            case 19: // battery level read
                Bundle bundle = msg.getData();
                int batteryLevel = bundle.getInt("extra_user_setting_battery", -1);
                Log.d("gengqiang", "level= " + batteryLevel);
                onReadBatteryLevel(batteryLevel);
            }
        }
    };
    /**
     * Default no-op hooks, so a subclass overrides only the events it needs.
     */
    public void onBLEConnected(){}
    public void onBLEDisconnected(){}
    public void onBLEConnectFailed(){}
    public void onReadBatteryLevel(int level){}
}
