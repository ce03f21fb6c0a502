/*
 * Runs the indoor-run screen in one of two modes. A plain run starts at once. A smart run first
 * works through a command sequence with a Bluetooth chip: read the device mode, reset it with
 * stopRun if needed, sync the time, then startRun. The BLE service posts each reply to mHandler.
 * Each reply cancels the pending command timeout and either sends the next command or shows a
 * failure dialog. Once the run is going, RunningManager callbacks push new figures onto the
 * screen. Finishing goes through prepareToFinishRuning, which in smart mode reconnects to the chip
 * first; readyToFinish then picks either the result page or a plain close. Run state is shared
 * with other screens through the static RunningManager.FLAG_RUN_STATUS and NOW_RUN_TYPE fields.
 */
package com.melrolia.smartsports.indoorun;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrovel.antarun.R;
import com.melrolia.smartsports.AntaActivity;
import com.melrolia.smartsports.RunBaseActivity;
import com.melrolia.smartsports.outdoorun.OutdoorMapActivity;
import com.melrolia.smartsports.pairshoes.PairingShoesStateView;
import com.melrolia.smartsports.pairshoes.utils.Utility;
import com.melrolia.smartsports.service.BLEService;
import com.melrolia.smartsports.service.runcore.RunningManager;
import com.melrolia.smartsports.utils.LaunchMuiscAppUtils;
import com.melrolia.smartsports.utils.RunningVoicePlayManager;
import com.melrolia.smartsports.utils.SystemTool;
import com.melrolia.smartsports.utils.Utils;
import com.melrolia.smartsports.view.SlideView;

import java.util.Date;

/**
 * Acts as its own service-connection listener and as the click handler for the toolbar buttons
 * wired up in initUI.
 */
public class RunIndoorActivity extends RunBaseActivity implements RunBaseActivity.OnServiceConnectedChangeListener, View.OnClickListener {

	private static final String TAG = "RunIndoorActivity";
    /**
     * Whether voice prompts are switched on, read from the "key_voice_switch" preference (default
     * true) and written back each time the voice button toggles it.
     */
    boolean mPlayVoice;
    /**
     * Shows the pairing state; prepareToFinishRuning sets it to pairing when a smart run must
     * reconnect before it can end.
     */
    PairingShoesStateView mPairingShoesView;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "RunIndoorActivity->onCreate() " + this);
		setContentView(R.layout.activity_run_indoor);
		// Registered before the service binds, so that onServiceConnected below is reached and can
		// start either the run or the chip handshake.
		setOnServiceConnectedChangeListener(this);
		initActionBar();
		initUI();
	}
	
	
	private ImageView mIndicatorView;
    private TextView mTimeView;
    private TextView mSpeedView;
    private TextView mCalorieView;
    private TextView mDistanceView;
    private TextView mUserLocation;
    private ImageView mLocationMarker;
    private View mMusicButton;
    private View mCameraButton;
    private TextView mVoiceButton;
    private View mCtrlLayoutView;
    private ImageView mGPSSwitch;
    boolean isRunPaused = false;
    
    /**
     * Last formatted values from a full update, kept so showRunningTrackMap can hand them on;
     * these literals are what the map gets before the first update arrives.
     */
    private String mTime = "00:00:00";
    private String mSpeed = "0'0\"";
    private String mCalorie = "0.00";
    private String mDistance = "0.00";
    
    /**
     * Long press lets the user choose the music app again; returning false reports the press as
     * not consumed.
     */
    private View.OnLongClickListener mMusicLongClickListener = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			LaunchMuiscAppUtils.reselectPreferedMusicApp(RunIndoorActivity.this);
			return false;
		}
    	
    };
    
    /**
     * Tells the two kinds of MSG_RUN_ACTION_RESULT apart: while false a reply answers startRun,
     * and once true it answers ending the run. It is set when the chip accepts start, or in
     * syncStatus when an indoor run is already active.
     */
    private boolean mSmartRunningStarted = false;
    /**
     * Set when the user asks to finish, and cleared only when Bluetooth enabling is declined;
     * while set, the auto-connect timer stops rescheduling itself and a connect result re-enters
     * the finish path.
     */
    private boolean isPrepareToFinishRunning = false;
    /**
     * Set only by the finish dialog, and only when the short-run notice was hidden; readyToFinish
     * then opens the result page instead of just closing.
     */
    private boolean isFinishToRunResultPage = false;
    /**
     * Receives the BLE service's replies once registered through setCallbackHandler in onResume or
     * onServiceConnected, and also carries this activity's own auto-connect timer messages.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Replies can still arrive while the activity is closing; they are dropped so that no
            // views are touched and no further commands are sent.
            if(isFinishing() || isDestroyed()) {
                return;
            }
            Bundle bd = msg.getData();
            int result;
            switch (msg.what) {
            
            // disconnect result
            case BLEService.MSG_DISCONNECT_RESULT:
                Log.d(TAG, "MSG_DISCONNECT_RESULT: FLAG_IS_DOING_AUTO_CONNECT is false");
                updateIndicatorStatus();
                // Clearing the in-progress flag and scheduling the next attempt restarts the
                // periodic reconnect chain that stops whenever autoConnect actually begins a
                // connection.
                FLAG_IS_DOING_AUTO_CONNECT = false;
                mHandler.sendEmptyMessageDelayed(MSG_AUTO_CONNECT_CHIP, AUTO_CONNECT_INTERVAL);
                break;
            
            // connect result
            case BLEService.MSG_CONNECT_RESULT:
                Log.d(TAG, "MSG_CONNECT_RESULT: FLAG_IS_DOING_AUTO_CONNECT is false");
                updateIndicatorStatus();
                // A finish that was stalled waiting for the chip carries on now that a connect
                // result has come in.
                if(isPrepareToFinishRunning) {
                    prepareToFinishRuning();
                }
                FLAG_IS_DOING_AUTO_CONNECT = false;
                break;
                
            // sync time result
            case BLEService.MSG_SYNC_TIME_RESULT:
                // Each reply cancels the timeout started when its command was sent; if the timeout
                // fires instead, onReceiveCommandTimeOut shows mSendCommandFailStringId.
                getTimeOut().cancel();
                // A missing extra gives -1, and only 0 counts as success, so a missing value is
                // handled as a failure.
                result = bd.getInt("extra_sync_time_result", -1);
                Log.d(TAG, "MSG_SYNC_TIME_RESULT: " + result);
                if (result == 0) {
                    // Time sync succeeded, so the next step is startRun; the string id is switched
                    // first so that a timeout names the right command.
                    mBluetoothLeService.getSyncManager().startRun();
                    mSendCommandFailStringId = R.string.dialog_send_command_timeout_startrun;
                    getTimeOut().start();
                } else {
                    mSendCommandFailStringId = R.string.dialog_send_command_fail_synctime;
                    showSendCommandFailDialog();
                }
                break;
                
            // run action result
            case BLEService.MSG_RUN_ACTION_RESULT:
                getTimeOut().cancel();
                result = bd.getInt("extra_run_action_result", -1);
                Log.d(TAG, "MSG_RUN_ACTION_RESULT: " + result);
                // The reset sent in MSG_GET_DEVICE_MODE uses stopRun, whose reply also comes back
                // as a run action result; this one-shot flag marks it. A successful reset
                // continues exactly like a good device-mode reply, with a time sync.
                if(FLAG_DOING_RESET_DEVICE_MODE) {
                    FLAG_DOING_RESET_DEVICE_MODE = false;
                    if (result == 0) {
                        Log.d(TAG, "reset device mode success");
                        mBluetoothLeService.getSyncManager().syncTime(new Date());
                        mSendCommandFailStringId = R.string.dialog_send_command_timeout_synctime;
                        getTimeOut().start();
                    } else {
                        Log.d(TAG, "reset device mode fail");
                        mSendCommandFailStringId = R.string.dialog_send_command_fail_reset_device_mode;
                        showSendCommandFailDialog();
                    }
                } else {
                    // After the run has started, a run action reply is taken as the answer to
                    // ending it: 0 leads to readyToFinish, and any other value sends control back
                    // through prepareToFinishRuning.
                    if(mSmartRunningStarted) {
                        if (result == 0) {
                            readyToFinish();
                        } else {
                            prepareToFinishRuning();
                        }
                    } else {
                        // Before the run has started, the reply answers startRun. On success the
                        // status listener is registered, voice play begins and the run starts; on
                        // failure the user can only leave through the dialog.
                        if (result == 0) {
                            mBluetoothLeService.getRunningManager().addRunningStatusListener(mRSListener);
                            mSmartRunningStarted = true;
                            RunningVoicePlayManager.getInstance().startRunning();
                            startRunning(RunningManager.RunType.INDOOR_MODE);
                        } else {
                            mSendCommandFailStringId = R.string.dialog_send_command_fail_startrun;
                            showSendCommandFailDialog();
                        }
                    }
                }
                break;
            // get device mode result
            case BLEService.MSG_GET_DEVICE_MODE:
                getTimeOut().cancel();
                result = bd.getInt("extra_get_device_mode", -1);
                Log.d(TAG, "MSG_GET_DEVICE_MODE: " + result);
                // Mode 0 goes straight to time sync. Any other value first resets the chip with
                // stopRun; for example, a reply of 2 sets FLAG_DOING_RESET_DEVICE_MODE, so the
                // next run action reply is read as the reset result.
                if (result == 0) {
                    mBluetoothLeService.getSyncManager().syncTime(new Date());
                    mSendCommandFailStringId = R.string.dialog_send_command_timeout_synctime;
                    getTimeOut().start();
                } else {
                    FLAG_DOING_RESET_DEVICE_MODE = true;
                    mBluetoothLeService.getSyncManager().stopRun();
                    mSendCommandFailStringId = R.string.dialog_send_command_timeout_reset_device_mode;
                    getTimeOut().start();
                }
                break;
            // connect failed
            case BLEService.MSG_CONNECT_FAILED:
                Log.d(TAG, "MSG_CONNECT_FAILED");
                handleBTConnectFailed();
                break;
            // periodic auto connect to the chip
            case MSG_AUTO_CONNECT_CHIP:
                // While finishing, the timer chain ends here and prepareToFinishRuning drives the
                // connection itself.
                if(isPrepareToFinishRunning) {
                    Log.d(TAG, "MSG_AUTO_CONNECT_CHIP: isPrepareToFinishRunning is true");
                    return;
                }
                Log.d(TAG, "MSG_AUTO_CONNECT_CHIP: isPrepareToFinishRunning is false");
                // The message reschedules itself every AUTO_CONNECT_INTERVAL while the chip is
                // connected, the service is absent, or autoConnect declines. When an attempt
                // really starts, the chain stops until MSG_DISCONNECT_RESULT schedules it again.
                if(mBluetoothLeService != null) {
                    if(mBluetoothLeService.isBTConnected()) {
                        mHandler.sendEmptyMessageDelayed(MSG_AUTO_CONNECT_CHIP, AUTO_CONNECT_INTERVAL);
                    } else {
                        boolean realDoConnectResponse = mBluetoothLeService.autoConnect();
                        if(realDoConnectResponse) {
                            FLAG_IS_DOING_AUTO_CONNECT = true;
                            Log.d(TAG, "MSG_AUTO_CONNECT_CHIP: FLAG_IS_DOING_AUTO_CONNECT is true");
                        } else {
                            mHandler.sendEmptyMessageDelayed(MSG_AUTO_CONNECT_CHIP, AUTO_CONNECT_INTERVAL);
                        }
                    }
                } else {
                    mHandler.sendEmptyMessageDelayed(MSG_AUTO_CONNECT_CHIP, AUTO_CONNECT_INTERVAL);
                }
                break;
            default:
                super.handleMessage(msg);
                break;
            }
        };
    };
    /**
     * Registered with the RunningManager once the run starts. Both updates go through
     * runOnUiThread so that views change on the UI thread whichever thread calls back.
     */
    private RunningManager.RunningStatusListener mRSListener = new RunningManager.RunningStatusListener() {
        
        @Override
        public void onUpdate() {
            runOnUiThread(action);
        }
        
        @Override
        public void onUpdateOnlyTime() {
            runOnUiThread(actionOnlyTime);
        }
        
        @Override
        public void onLocationChanged() {
        }
    };
    
    /**
     * Full refresh: each figure goes both into the view and into its field for the map screen. The
     * distance string is parsed for the voice manager, so for example "1.25" becomes 1.25f
     * alongside the elapsed-time integer.
     */
    private Runnable action = new Runnable() {
        @Override
        public void run() {
            String time = mBluetoothLeService.getRunningManager().getEllapsedTime();
            mTime = time;
            mTimeView.setText(time);
            String speed = mBluetoothLeService.getRunningManager().getSpeed();
            mSpeed = speed;
            mSpeedView.setText(speed);
            String calorie = mBluetoothLeService.getRunningManager().getCallorie();
            mCalorie = calorie;
            mCalorieView.setText(calorie);
            String distance = mBluetoothLeService.getRunningManager().getDistance();
            mDistance = distance;
            mDistanceView.setText(distance);
            mBluetoothLeService.getRunningManager().getDistanceFloat();
            int ellapsedTime = mBluetoothLeService.getRunningManager().getEllapsedTimeInt();
            RunningVoicePlayManager.getInstance().updateRunningData(Float.valueOf(distance), ellapsedTime);
        }
    };
    /**
     * Updates only the view, so mTime keeps the value from the last full refresh.
     */
    private Runnable actionOnlyTime = new Runnable() {
        @Override
        public void run() {
            String time = mBluetoothLeService.getRunningManager().getEllapsedTime();
            mTimeView.setText(time);
        }
    };
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_activity_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean itemSelected = false;
        int id = item.getItemId();
        // The map item opens the track map; every other item falls back to the base class.
        if(id == R.id.menu_map) {
            showRunningTrackMap();
            itemSelected = true;
        }  else {
            itemSelected = super.onOptionsItemSelected(item);
        }
        return itemSelected;
    }
	
	private void initActionBar() {
        // The toolbar replaces the action bar and shows only the logo, with the title hidden.
        Toolbar toolbar = (Toolbar) findViewById(R.id.run_indoor_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setLogo(R.drawable.anta_logo_a);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        
    }
	
	
	/**
	 * Must run after setContentView because every view is looked up by id here. The chip indicator
	 * is shown only for a smart run; INVISIBLE keeps its space in the layout.
	 */
	private void initUI() {
        initCtrlUI();
        mIndicatorView = (ImageView) findViewById(R.id.chip_Btn);
        if(isSmartRun()) {
            mIndicatorView.setVisibility(View.VISIBLE);
        } else {
            mIndicatorView.setVisibility(View.INVISIBLE);
        }
        mTimeView = (TextView) findViewById(R.id.run_time_value);
        mSpeedView = (TextView) findViewById(R.id.run_speed_value);
        mCalorieView = (TextView) findViewById(R.id.main_total_consume);
        mDistanceView = (TextView) findViewById(R.id.run_miles_value);
        mCtrlLayoutView = findViewById(R.id.contrl_layout);
        mUserLocation = (TextView) findViewById(R.id.main_user_location);
        mLocationMarker = (ImageView) findViewById(R.id.gps_view);
        mGPSSwitch = (ImageView) findViewById(R.id.gps_Btn);
        mMusicButton = findViewById(R.id.music_button);
        mCameraButton = findViewById(R.id.camera_button);
        mVoiceButton = (TextView) findViewById(R.id.voice_button);
        mMusicButton.setOnLongClickListener(mMusicLongClickListener);
        mMusicButton.setOnClickListener(this);
        mCameraButton.setOnClickListener(this);
        mVoiceButton.setOnClickListener(this);
        mCtrlLayoutView.setOnClickListener(this);
        mGPSSwitch.setOnClickListener(this);
        
        // Reading the preference before refreshVoiceBton makes the button match the saved choice
        // when the screen opens.
        mPlayVoice = Utils.getSharedPreferenceBooleanValue(this, "key_voice_switch", true);
        refreshVoiceBton();
        
        mPairingShoesView = (PairingShoesStateView)findViewById(R.id.pairing_shoes_view);
	}
	
	/**
	 * update the location switch and the current location
	 */
	private void updateGpsStatus() {
		mGPSSwitch.setActivated(SystemTool.isLocatingOn(mContext));
		// location on
		if(SystemTool.isLocatingOn(mContext)&&(!mLocationMarker.isActivated())){
			String cityName=SystemTool.getDefaultPreferences(mContext).getString(AntaActivity.USER_LOCATION_CITY_NAME, "");
			mUserLocation.setText(cityName);
			mLocationMarker.setActivated(true);
		}
		
		// location off
		if(!SystemTool.isLocatingOn(mContext)){
			mLocationMarker.setActivated(false);
			mUserLocation.setText(getResources().getString(R.string.main_open_gps_hint));
		}
	}
	
	/**
	 * Sets the voice button's background and label from mPlayVoice; it is called at start-up and
	 * after every toggle.
	 */
	public void refreshVoiceBton() {
	    if(mPlayVoice) {
            mVoiceButton.setBackgroundResource(R.drawable.run_btn_voice);
            mVoiceButton.setText(R.string.run_voice_on_str);
	    } else {
	        mVoiceButton.setBackgroundResource(R.drawable.run_btn_novoice);
	        mVoiceButton.setText(R.string.run_voice_off_str);
	    }
	}
	
	@Override
	public void onClick(View v) {
		
		// Views are told apart by id; a click from any other view does nothing.
		switch(v.getId()){
			  // open the location settings
			  case R.id.gps_Btn:
				  // Opens the system location settings; onResume calls updateGpsStatus when the
				  // user comes back.
				  Intent in = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			   	  startActivity(in);
				  break;
				  
			  case R.id.camera_button:
			      takePicture();
			      break;
			      
			  case R.id.voice_button:
			      // Saved straight away so that initUI reads the same choice the next time the
			      // screen is created.
			      mPlayVoice = !mPlayVoice;
			      Utils.setSharedPreferenceValue(this, "key_voice_switch", mPlayVoice);
			      refreshVoiceBton();
			      break;
			      
			  case R.id.music_button:
			      LaunchMuiscAppUtils.startMusicApp(this);
			      break;
			      
			  case R.id.contrl_layout:
			      // Tapping the control panel itself hides it again.
			      mCtrlLayoutView.setVisibility(View.GONE);
			      break;
		 }
		  
	}
	
	/**
	 * In smart mode the control button shows the resume look and only hides the panel. In plain
	 * mode it toggles pause: the first tap sets isRunPaused to true, calls pauseRunning and shows
	 * resume; the second tap resumes, shows pause and hides the panel.
	 */
	private void initCtrlUI() {
        final TextView runCtrlBtn = (TextView) findViewById(R.id.pause_resume_btn);
        if(isSmartRun()) {
            runCtrlBtn.setBackgroundResource(R.drawable.run_btn_control_resume);
            runCtrlBtn.setText(R.string.run_resume_str);
            runCtrlBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCtrlLayoutView.setVisibility(View.GONE);
                    
                }
            });
        } else {
            runCtrlBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isRunPaused = !isRunPaused;
                    if(!isRunPaused) {
                        resumeRunning();
                        runCtrlBtn.setBackgroundResource(R.drawable.run_btn_control_pause);
                        runCtrlBtn.setText(R.string.run_pause_str);
                        mCtrlLayoutView.setVisibility(View.GONE);
                    } else {
                        pauseRunning();
                        runCtrlBtn.setBackgroundResource(R.drawable.run_btn_control_resume);
                        runCtrlBtn.setText(R.string.run_resume_str);
                    }
                    
                }
            });
        }
        final Button finishBtn = (Button) findViewById(R.id.run_finish_button);
        // Finishing always goes through the confirmation dialog, never straight to
        // prepareToFinishRuning.
        finishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCtrlLayoutView.setVisibility(View.GONE);
                showFinishRunDialog();
            }
        });
        SlideView slideView = (SlideView) findViewById(R.id.run_slide_view);
        // Sliding to unlock is the only shown way to reveal the control panel; tapping it,
        // pressing back, resuming or finishing hides it again.
        slideView.setOnSlideUnlcokListener(new SlideView.onSlideUnlcokListener() {
            @Override
            public void onUpdateState(boolean unLockable) {
                
            }
            
            @Override
            public void onUnlock() {
                mCtrlLayoutView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "RunIndoorActivity->onDestroy() " + this);
        // Pending auto-connect messages are removed before the handler is dropped, so no timer
        // message outlives the screen; onServiceConnected checks for the null handler.
        if (mHandler != null) {
            mHandler.removeMessages(MSG_AUTO_CONNECT_CHIP);
        }
        mHandler = null;
    }
    
    @Override
    public void onBackPressed() {
        // Back closes the control panel first, and asks to exit only when the panel is not
        // showing.
        if(mCtrlLayoutView.isShown()) {
            mCtrlLayoutView.setVisibility(View.GONE);
        } else {
            showExitConfirmDialog();
        }
    }

    private void showRunningTrackMap() {
        // Passes along the last figures from the latest full update, plus the type extra set to
        // false.
        Intent intent = new Intent(this, OutdoorMapActivity.class);
        intent.putExtra("com.melrolia.smartsports.outdoor_intent_extra_speed", mSpeed);
        intent.putExtra("com.melrolia.smartsports.outdoor_intent_extra_calorie", mCalorie);
        intent.putExtra("com.melrolia.smartsports.outdoor_intent_extra_time", mTime);
        intent.putExtra("com.melrolia.smartsports.outdoor_intent_extra_distance", mDistance);
        intent.putExtra("com.melrolia.smartsports.outdoor_intent_extra_type", false);
        startActivity(intent);
    }
    
    private void showFinishRunDialog() {
        final Dialog finishRunDialog = new Dialog(this, R.style.CustomDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_finish_run_layout, null);
        finishRunDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        finishRunDialog.setContentView(view);
        
        Window dialogWindow = finishRunDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = getResources().getDisplayMetrics();
        // Sizes the dialog from the screen, so for example a 1080 by 1920 display gives a 972 by
        // 960 dialog.
        lp.width = (int)(d.widthPixels * 0.9); 
        lp.height = (int)(d.heightPixels * 0.5); 
        dialogWindow.setAttributes(lp);
        
        finishRunDialog.setCanceledOnTouchOutside(false);
        finishRunDialog.show();
        final TextView shortTimeTextView = (TextView)view.findViewById(R.id.short_time_text_id);
        // An elapsed-time integer under 60 shows the short-run notice; its visibility then
        // decides, in the finish handler, whether the result page opens.
        if(mBluetoothLeService.getRunningManager().getEllapsedTimeInt() < 60) {
            shortTimeTextView.setVisibility(View.VISIBLE);
        } else {
            shortTimeTextView.setVisibility(View.GONE);
        }
        Button continueRunBtn = (Button)view.findViewById(R.id.continue_run_btn);
        Button finishRunBtn = (Button)view.findViewById(R.id.finish_run_btn);
        continueRunBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finishRunDialog.dismiss();
            }
        });
        finishRunBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finishRunDialog.dismiss();
                // For a short run the flag stays false, so readyToFinish closes the screen without
                // the result page.
                if(shortTimeTextView.getVisibility() != View.VISIBLE) {
                    isFinishToRunResultPage = true;
                }
                prepareToFinishRuning();
                
            }
        });
    }
    
    private void showExitConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dialog_confirm_title);
        builder.setMessage(R.string.dialog_confirm_message);
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
            }
        });
        // Confirming the exit ends the run without setting isFinishToRunResultPage, so no result
        // page follows.
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                prepareToFinishRuning();
            }
        });
        builder.create();
        builder.show();
    }
    
    private void showSendCommandFailDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dialog_confirm_title);
        builder.setMessage(mSendCommandFailStringId);
        // Not cancelable, so OK, which leaves the screen, is the only way out after a failed or
        // timed-out command.
        builder.setCancelable(false);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                exitToMainPage();
            }
        });
        builder.create();
        builder.show();
    }
    
    /**
     * Opens the result page and finishes this screen so that back does not return to it.
     */
    private void finishToRunResultPage() {
        Intent intent = new Intent();
            intent.setClass(RunIndoorActivity.this, IndoorRunningResultActivity.class);
            startActivity(intent); 
            finish();
    }
	
    private void exitToMainPage() {
        // If a run is active it is stopped and the shared run type reset; otherwise only the
        // Bluetooth link is dropped.
        if (RunningManager.FLAG_RUN_STATUS) {
            stopRunning(mRSListener);
            RunningManager.NOW_RUN_TYPE = RunningManager.RunType.NONE;
        } else {
            disconnectBT();
        }
        finish();
    }
    
    /**
     * Ends the run by a path that depends on the mode. A plain run stops if running and closes at
     * once. A smart run needs Bluetooth on; when startBTEnable returns true the method stops here
     * and resumes from onActivityResult with request code 123. Without a chip connection it starts
     * one, and MSG_CONNECT_RESULT re-enters here. With a connection it stops an active run or
     * calls readyToFinish.
     */
    private void prepareToFinishRuning() {
        isPrepareToFinishRunning = true;
        // first connect to chip then finish run
        if(isSmartRun()) {
            if(!Utility.startBTEnable(this,BluetoothAdapter.getDefaultAdapter(),123)){
                mPairingShoesView.setPairingState(PairingShoesStateView.PAIR_STATE_PAIRING);
                if (mBluetoothLeService!=null && !mBluetoothLeService.isBTConnected()) {
                    if(FLAG_IS_DOING_AUTO_CONNECT) {
                        Log.d(TAG, "prepareToFinishRuning(): FLAG_IS_DOING_AUTO_CONNECT is true");
                    } else {
                        Log.d(TAG, "prepareToFinishRuning(): FLAG_IS_DOING_AUTO_CONNECT is false");
                        // The pending timer message is removed so it cannot start a second
                        // connection attempt alongside this one.
                        mHandler.removeMessages(MSG_AUTO_CONNECT_CHIP);
                        mBluetoothLeService.autoConnect();
                    }
                } else {
                    if(isRunningStatus()) {
                        // readyToFinish is not called here for a running smart run; the handler
                        // calls it when a run action reply of 0 arrives.
                        stopRunning(mRSListener);
                    } else {
                        readyToFinish();
                    }
                }
            }
        } else {
            if(isRunningStatus()) {
                stopRunning(mRSListener);
            }
            readyToFinish();
        }
        
    }
    
    
    public boolean isRunningStatus(){
        // Reads the static flag, so the answer reflects the run state shared across screens rather
        // than this activity alone.
        return RunningManager.FLAG_RUN_STATUS;
    }
    
    public void readyToFinish() {
        // Either opens the result page, or resets the shared run type, drops the chip link for a
        // smart run, closes the screen and cancels voice play.
        if(isFinishToRunResultPage) {
            finishToRunResultPage();
        } else {
            RunningManager.NOW_RUN_TYPE = RunningManager.RunType.NONE;
            if(isSmartRun()) {
                disconnectBT();
            }
            finish();
            RunningVoicePlayManager.getInstance().cancelVoicePlay();
        }
    }
    

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "RunIndoorActivity->onResume() " + this);
        // Re-registering on every resume sends the service's replies to this handler again,
        // provided the service is already bound.
        if(mBluetoothLeService != null) {
            mBluetoothLeService.setCallbackHandler(mHandler);
        }
        updateGpsStatus();
        updateIndicatorStatus();
    }

    private void updateIndicatorStatus() {
        if(mBluetoothLeService != null && mBluetoothLeService.isBTConnected()) {
            mIndicatorView.setImageResource(R.drawable.icon_smart_on); 
        } else {
            mIndicatorView.setImageResource(R.drawable.icon_smart_off);
        }
    }

    @Override
    public void onServiceConnected() {
        // After onDestroy the handler is null, so a late binding does not register it.
        if(mHandler != null) {
            mBluetoothLeService.setCallbackHandler(mHandler);
        }
        syncStatus();
        updateIndicatorStatus();
    }

    @Override
    public void onServiceDisconnected() {
        updateIndicatorStatus();
    }
    
    /**
     * If the shared run type is already indoor mode, the screen rejoins the run that is going or
     * shows the result when it has ended. Otherwise a smart run starts the chip handshake with
     * getDeviceMode and its timeout, and a plain run starts at once.
     */
    private void syncStatus() {
        
        if(RunningManager.NOW_RUN_TYPE == RunningManager.RunType.INDOOR_MODE) {
            if(RunningManager.FLAG_RUN_STATUS) {
                mSmartRunningStarted = true;
                switchToRunningStatus();
            } else {
                switchToFinishStatus();
            }
        } else {
            // connect to chip
            if(isSmartRun()) {
                mBluetoothLeService.getSyncManager().getDeviceMode();
                mSendCommandFailStringId = R.string.dialog_send_command_timeout_get_device_mode;
                getTimeOut().start();
            } else {
                mBluetoothLeService.getRunningManager().addRunningStatusListener(mRSListener);
                RunningVoicePlayManager.getInstance().startRunning();
                startRunning(RunningManager.RunType.INDOOR_MODE);
            }
        }
    }
    /**
     * Re-attaches the status listener to a run that is already going; it is skipped if the service
     * is not bound.
     */
    private void switchToRunningStatus(){
        if(mBluetoothLeService != null) {
            mBluetoothLeService.getRunningManager().addRunningStatusListener(mRSListener);
        }
    }
    private void switchToFinishStatus(){
        Intent intent = new Intent(this,IndoorRunningResultActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onReceiveCommandTimeOut() {
        showSendCommandFailDialog();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "requestCode="+requestCode + "resultCode="+resultCode);
        // 123 is the request code passed to startBTEnable. If Bluetooth was enabled, a finish in
        // progress carries on. If it was declined, finishing is abandoned and the auto-connect
        // timer starts again from a single fresh message.
        if(requestCode==123) {
            if(resultCode == Activity.RESULT_OK){
                // do connect
                if(isPrepareToFinishRunning) {
                    prepareToFinishRuning();
                }
            } else {
                isPrepareToFinishRunning = false;
                mHandler.removeMessages(MSG_AUTO_CONNECT_CHIP);
                mHandler.sendEmptyMessageDelayed(MSG_AUTO_CONNECT_CHIP, AUTO_CONNECT_INTERVAL);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    private void handleBTConnectFailed() {
        // Acts only for a smart run that has started and is finishing. The first listener stops
        // the run without the chip, clears the shared run type, cancels voice play and closes the
        // screen. The second listener retries the finish path while it is still wanted.
        if(isSmartRun() && mSmartRunningStarted) {
            if(isPrepareToFinishRunning) {
                Utils.showReconnectBTDialog(this, new DialogInterface.OnClickListener() {
    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        stopRunning(mRSListener);
                        RunningManager.NOW_RUN_TYPE = RunningManager.RunType.NONE;
                        RunningVoicePlayManager.getInstance().cancelVoicePlay();
                        finish();
                    }
                }, new DialogInterface.OnClickListener() {
    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(isPrepareToFinishRunning) {
                            prepareToFinishRuning();
                        }
                    }
                });
            }
        }
    }
}
