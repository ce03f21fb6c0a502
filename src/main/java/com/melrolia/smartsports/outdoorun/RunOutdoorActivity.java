/*
 * Runs the outdoor-run screen: it shows live time, pace, calorie and distance values pushed by the
 * running manager, and lets the user pause, finish, toggle voice prompts, open music or the
 * camera, and view the track map. Once the base class reports the service connected, syncStatus
 * does one of three things: it reattaches to a run already in progress, starts a plain run at
 * once, or, for a smart run, drives a chain of chip commands (device mode, time sync, start run).
 * The replies to those commands arrive in mHandler, and each step arms a timeout whose failure
 * text is kept in mSendCommandFailStringId. Finishing goes through prepareToFinishRuning. For a
 * smart run it may first wait for Bluetooth to be enabled or reconnected, and it is re-entered
 * from onActivityResult and the connect reply while isPrepareToFinishRunning stays set. A
 * location-provider receiver keeps the GPS controls current and warns when location is switched
 * off.
 */
package com.melrolia.smartsports.outdoorun;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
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
 * Serves as its own click listener for the GPS, camera, voice, music and control-layout views, and
 * as the service-connection listener registered in onCreate.
 */
public class RunOutdoorActivity extends RunBaseActivity implements
		RunBaseActivity.OnServiceConnectedChangeListener, View.OnClickListener {
	private static final String TAG = "RunOutdoorActivity";
	/**
	 * Used only by the pause/resume button of a non-smart run; false means running, so the first
	 * tap pauses.
	 */
	private boolean isRunPaused = false;
	private TextView mTimeView, mSpeedView, mCalorieView, mDistanceView, mUserLocation;
	/**
	 * Last values put on screen, kept as strings so showRunningTrackMap can pass them to the map
	 * page; these defaults are what it sends if the map opens before the first update.
	 */
	private String mTime = "00:00:00";
	private String mSpeed = "0'0\"";// 配速
	private String mCalorie = "0.00";
	private String mDistance = "0.00";
	private ImageView mIndicatorView, mGPSSwitch, mLocationMarker;
	private View mCtrlLayoutView,mMusicButton,mCameraButton;
	private TextView mVoiceButton;
	PairingShoesStateView mPairingShoesView;
	/**
	 * Voice-prompt switch, read from the shared preference "key_voice_switch" (default true) and
	 * written back on each toggle.
	 */
	boolean mPlayVoice;
	private boolean isGpsDialogShowing = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "RunOutdoorActivity->onCreate()");
		setContentView(R.layout.activity_run_outdoor);
		// Registering here lets the base class's connection callbacks reach onServiceConnected,
		// which starts or resumes the run.
		setOnServiceConnectedChangeListener(this);
		initActionBar();
		initUI();
		// Sets only the switch state; the city text and location marker are filled later by
		// updateGpsStatus in onResume.
		updateGpsSwitcherStatus();
		// Must stay paired with the unregisterReceiver call in onDestroy.
		regGpsReceiver();
	}
	
	private void regGpsReceiver()
	{
		IntentFilter intentFilter = new IntentFilter (LocationManager.PROVIDERS_CHANGED_ACTION);
		registerReceiver(mGpsStatusReceiver, intentFilter);
	}
	
	private void initActionBar()
	{
		Toolbar toolbar = (Toolbar) findViewById(R.id.run_outdoor_toolbar);
		setSupportActionBar(toolbar);
		toolbar.setLogo(R.drawable.anta_logo_a);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
	}

	private void initUI() {
		initCtrlUI();
		mCtrlLayoutView = findViewById(R.id.contrl_layout);
		mIndicatorView = (ImageView) findViewById(R.id.chip_Btn);
		// The chip indicator applies only to smart runs; INVISIBLE keeps its layout space for
		// plain runs.
		if (isSmartRun()) {
			mIndicatorView.setVisibility(View.VISIBLE);
		}else {
			mIndicatorView.setVisibility(View.INVISIBLE);
		}
		mGPSSwitch = (ImageView) findViewById(R.id.gps_Btn);
		mTimeView = (TextView) findViewById(R.id.run_time_value);
		mSpeedView = (TextView) findViewById(R.id.run_speed_value);
		mCalorieView = (TextView) findViewById(R.id.main_total_consume);
		mDistanceView = (TextView) findViewById(R.id.run_miles_value);
		mUserLocation = (TextView) findViewById(R.id.main_user_location);
		mLocationMarker = (ImageView) findViewById(R.id.gps_view);
		
		mMusicButton = findViewById(R.id.music_button);
		mCameraButton = findViewById(R.id.camera_button);
		mVoiceButton = (TextView)findViewById(R.id.voice_button);

		mGPSSwitch.setOnClickListener(this);
		mMusicButton.setOnClickListener(this);
		mCameraButton.setOnClickListener(this);
		mVoiceButton.setOnClickListener(this);
		mCtrlLayoutView.setOnClickListener(this);

		mMusicButton.setOnLongClickListener(mMusicLongClickListener);
		
		mPlayVoice = Utils.getSharedPreferenceBooleanValue(this, "key_voice_switch", true);
		refreshVoiceBton();
		
		mPairingShoesView = (PairingShoesStateView) findViewById(R.id.pairing_shoes_view);
	}
	
	public void refreshVoiceBton()
	{
		if (mPlayVoice) {
			mVoiceButton.setBackgroundResource(R.drawable.run_btn_voice);
			mVoiceButton.setText(R.string.run_voice_on_str);
		}else {
			mVoiceButton.setBackgroundResource(R.drawable.run_btn_novoice);
			mVoiceButton.setText(R.string.run_voice_off_str);
		}
	}
	
	private void updateGpsSwitcherStatus() {
		mGPSSwitch.setActivated(SystemTool.isLocatingOn(mContext));
	}

	private void updateGpsStatus() {
		mGPSSwitch.setActivated(SystemTool.isLocatingOn(mContext));
		// The marker's activated state records that the city text is already shown, so the
		// preference is read only when location goes from off to on. A missing city gives empty
		// text.
		if (SystemTool.isLocatingOn(mContext) && !mLocationMarker.isActivated()) {
			String cityName = SystemTool.getDefaultPreferences(mContext)
					.getString(AntaActivity.USER_LOCATION_CITY_NAME, "");
			mUserLocation.setText(cityName);
			mLocationMarker.setActivated(true);
		}
		// Clearing the marker here is what lets the next switch back on re-read the city name.
		if (!SystemTool.isLocatingOn(mContext)) {
			mLocationMarker.setActivated(false);
			mUserLocation.setText(getResources().getString(R.string.main_open_gps_hint));
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gps_Btn:
			// Opens the system location settings; the switch and city text catch up in onResume
			// when the user returns.
			Intent intent = new Intent(
					Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			startActivity(intent);
			break;
		case R.id.camera_button:
			takePicture();
			break;
		case R.id.voice_button:
			// The new value is persisted before the button is redrawn, so the choice survives
			// leaving the screen.
			mPlayVoice = !mPlayVoice;
			Utils.setSharedPreferenceValue(this, "key_voice_switch", mPlayVoice);
			refreshVoiceBton();
			break;
		case R.id.music_button:
			LaunchMuiscAppUtils.startMusicApp(this);
			break;
		case R.id.contrl_layout:
			// Tapping the control overlay itself dismisses it.
			mCtrlLayoutView.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	private View.OnLongClickListener mMusicLongClickListener = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			LaunchMuiscAppUtils.reselectPreferedMusicApp(RunOutdoorActivity.this);
			// Returning false leaves the long press unconsumed, so the framework still delivers
			// the normal click on release, which launches the music app.
			return false;
		}
	};

	
	private void initCtrlUI() {
		final TextView runCtrlBtn = (TextView) findViewById(R.id.pause_resume_btn);
		// A smart run has no pause: the button keeps the resume look and only closes the overlay.
		if (isSmartRun()) {
			runCtrlBtn.setBackgroundResource(R.drawable.run_btn_control_resume);
			runCtrlBtn.setText(R.string.run_resume_str);
			runCtrlBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mCtrlLayoutView.setVisibility(View.GONE);
					
				}
			});
		}else {
			runCtrlBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Starting from false, the first tap sets it true and pauses; the second sets
					// it false, resumes, restores the pause label and closes the overlay.
					isRunPaused = !isRunPaused;
					if (!isRunPaused) {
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
		
		
		Button finishBtn = (Button) findViewById(R.id.run_finish_button);
		finishBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The overlay is hidden before the dialog so it is not left open behind it.
				mCtrlLayoutView.setVisibility(View.GONE);
				showFinishRunDialog();
			}
		});

		SlideView slideView = (SlideView) findViewById(R.id.run_slide_view);
		slideView.setOnSlideUnlcokListener(new SlideView.onSlideUnlcokListener() {

			@Override
			public void onUpdateState(boolean isLocked) {

			}

			@Override
			public void onUnlock() {
				// Sliding to unlock is the only path here that shows the control overlay.
				mCtrlLayoutView.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main_activity_menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		int id = item.getItemId();
		// The map item is handled here; every other item goes to the superclass.
		if (id == R.id.menu_map) {
			showRunningTrackMap();
			handled = true;
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "RunOutdoorActivity->onDestroy()");
		// Pending auto-connect polls are removed before the handler is dropped; the handler itself
		// also ignores messages once the activity is finishing or destroyed.
		if (mHandler != null) {
			mHandler.removeMessages(MSG_AUTO_CONNECT_CHIP);
		}
		unregisterReceiver(mGpsStatusReceiver);
		mHandler = null;
	}
	@Override
	public void onBackPressed() {
		 // Back first closes an open control overlay and asks for exit confirmation only after
		 // that.
		 if (mCtrlLayoutView.isShown()) {
			mCtrlLayoutView.setVisibility(View.GONE);
		}else {
			showExitConfirmDialog();
		}
	}

	private void showFinishRunDialog() {
		final Dialog finishRunDialog = new Dialog(this, R.style.CustomDialog);
		View view = LayoutInflater.from(this).inflate(
				R.layout.dialog_finish_run_layout, null);
		finishRunDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		finishRunDialog.setContentView(view);
		Window dialogWindow = finishRunDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// For a 1080x1920 screen, this gives a 972x960 dialog.
		lp.width = (int) (dm.widthPixels * 0.9);
		lp.height = (int) (dm.heightPixels * 0.5);
		dialogWindow.setAttributes(lp);
		// Touching outside does not dismiss it, so one of its two buttons must be used.
		finishRunDialog.setCanceledOnTouchOutside(false);
		finishRunDialog.show();
		final TextView shortTimeTextView = (TextView) view
				.findViewById(R.id.short_time_text_id);

		int timeValue = mBluetoothLeService.getRunningManager()
				.getEllapsedTimeInt();
		// The short-run hint shows for an elapsed-time value below 60: 45 shows it, while 60 hides
		// it.
		if (timeValue >= 60) {
			shortTimeTextView.setVisibility(View.GONE);
		} else {
			shortTimeTextView.setVisibility(View.VISIBLE);
		}

		Button continueRunBtn = (Button) view
				.findViewById(R.id.continue_run_btn);
		Button finishRunBtn = (Button) view
				.findViewById(R.id.finish_run_btn);
		continueRunBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finishRunDialog.dismiss();
			}

		});
		finishRunBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finishRunDialog.dismiss();
				// The hint's visibility acts as the flag: only a run long enough to hide it goes
				// to the result page; a short run just exits.
				if (shortTimeTextView.getVisibility() != View.VISIBLE) {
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
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Confirming exit runs the same finish path, leaving isFinishToRunResultPage as it
				// is.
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
		// The dialog cannot be cancelled, so OK and exitToMainPage is the only way out.
		builder.setCancelable(false);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				exitToMainPage();
			}
		});
		builder.create();
		builder.show();
	}

	private void finishToRunResultPage() {
		Intent intent = new Intent();
		intent.setClass(this, OutdoorRunningResultActivity.class);
		startActivity(intent);
		// Finishing here keeps back navigation from returning to the run screen.
		finish();
	}

	/**
	 * Marks that the user asked to finish. It makes connect replies and an OK Bluetooth-enable
	 * result re-enter prepareToFinishRuning, and it stops the auto-connect poll. Only declining
	 * Bluetooth clears it.
	 */
	private boolean isPrepareToFinishRunning = false;
	/**
	 * Set only by the finish dialog for a run past the short-run threshold; readyToFinish uses it
	 * to choose the result page over a plain exit.
	 */
	private boolean isFinishToRunResultPage = false;
	private void prepareToFinishRuning() {
		// Set first so each asynchronous re-entry (connect reply, enable result, reconnect dialog)
		// knows finishing is still wanted.
		isPrepareToFinishRunning = true;
		if (isSmartRun()) {
			// whether open BT
			if (!Utility.startBTEnable(this,
					BluetoothAdapter.getDefaultAdapter(), 123)) {

				// 要记得setPairingState
				mPairingShoesView
						.setPairingState(PairingShoesStateView.PAIR_STATE_PAIRING);

				// Not connected: start a connection, or let a running one finish, and wait for
				// MSG_CONNECT_RESULT to call this method again. The pending poll is removed so it
				// cannot start a second attempt.
				if (mBluetoothLeService != null && !mBluetoothLeService.isBTConnected()) {
					
					if (FLAG_IS_DOING_AUTO_CONNECT) {
						Log.d(TAG, "prepareToFinishRuning(): FLAG_IS_DOING_AUTO_CONNECT is true");
					}else {
						Log.d(TAG, "prepareToFinishRuning(): FLAG_IS_DOING_AUTO_CONNECT is false");
						mHandler.removeMessages(MSG_AUTO_CONNECT_CHIP);
						mBluetoothLeService.autoConnect();
					}
					
				} else {
						// Reached when connected, and also when the service is still null. The
						// stop path ends in readyToFinish through mHandler's MSG_RUN_ACTION_RESULT
						// branch.
						if (isRunningStatus()) {
							stopRunning(mRSListener);
						} else {
							readyToFinish();
						}
				}
			}

		} else {
			// A plain run needs no chip reply, so it stops and finishes immediately.
			if (isRunningStatus()) {
				stopRunning(mRSListener);
			}
			readyToFinish();
		}
	}
	
	
	public boolean isRunningStatus(){
		// Reads RunningManager's static status flag, which is shared beyond this activity.
		return RunningManager.FLAG_RUN_STATUS;
	}
	
	public void readyToFinish() {
		if (isFinishToRunResultPage) {
			finishToRunResultPage();
		} else {
			// Resetting the global run type keeps syncStatus from treating the next screen as an
			// outdoor run in progress.
			RunningManager.NOW_RUN_TYPE=RunningManager.RunType.NONE;
			if (isSmartRun()) {
				this.disconnectBT();
			}
			finish();
			RunningVoicePlayManager.getInstance().cancelVoicePlay();
		}
	}

	private void exitToMainPage() {
		// Used after a command failure: stop a live run, or else just drop the chip connection,
		// then close.
		if (RunningManager.FLAG_RUN_STATUS) {
			stopRunning(mRSListener);
			RunningManager.NOW_RUN_TYPE=RunningManager.RunType.NONE;
		} else {
			disconnectBT();
		}
		finish();
	}

	private void vibrateHint() {
		 Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		 // A 500 ms buzz accompanies the GPS-disabled dialog.
		 vibrator.vibrate(500);
	}
	
	
	private void showGpsDisabledDialog() {
		// Repeated provider-change broadcasts would otherwise stack dialogs. The two buttons and
		// cancelling clear the flag.
		if (!isGpsDialogShowing) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.dialog_confirm_title);
			builder.setMessage(R.string.outdoor_run_gps_hint_message);
			builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					isGpsDialogShowing = false;
				}
			});
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					openGpsSettingPage();
					isGpsDialogShowing = false;
				}
			});
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					isGpsDialogShowing = false;
				}
			});
			builder.create();
			builder.show();
			isGpsDialogShowing = true;
		}
	}

	private void openGpsSettingPage() {
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		startActivity(intent);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "RunOutdoorActivity->onResume()");
		// The service is null until binding completes; onServiceConnected attaches the handler in
		// that case.
		if (mBluetoothLeService != null) {
			mBluetoothLeService.setCallbackHandler(mHandler);
		}
        // Refreshes the GPS and chip state, which may have changed while another screen, such as
        // location settings, was in front.
        updateGpsStatus();
		updateIndicatorStatus();
	}
	
	private void updateIndicatorStatus() {
		if (mBluetoothLeService != null && mBluetoothLeService.isBTConnected()) {
			mIndicatorView.setImageResource(R.drawable.icon_smart_on);
		}else {
			mIndicatorView.setImageResource(R.drawable.icon_smart_off);
		}
	}

	@Override
	public void onServiceConnected() {
		// The null check matters because onDestroy clears mHandler.
		if (mHandler != null) {
			mBluetoothLeService.setCallbackHandler(mHandler);
		}
		syncStatus();
		updateIndicatorStatus();
	}

	@Override
	public void onServiceDisconnected() {
		updateIndicatorStatus();
	}

	private void syncStatus() {
		// Run type OUTDOOR_MODE means a run was already set up. If it is still running, this
		// reattaches to it and marks the smart run started; otherwise the run is over and its
		// result page is shown.
		if (RunningManager.NOW_RUN_TYPE==RunningManager.RunType.OUTDOOR_MODE) {
			if (RunningManager.FLAG_RUN_STATUS) {
				switchToRunningStatus();
				mSmartRunningStarted = true;
			}else {
				switchToFinishStatus();
			}
		}else if (isSmartRun()){
			// Starts the chip chain. The reply comes as MSG_GET_DEVICE_MODE, and if it never
			// arrives the timeout shows the device-mode failure text.
			mBluetoothLeService.getSyncManager().getDeviceMode();//读取之前芯片状态是否为非run模式
			mSendCommandFailStringId = R.string.dialog_send_command_timeout_get_device_mode;
			getTimeOut().start();
			
		}else {
			// A plain run needs no chip handshake, so the listener, voice and run start at once.
			mBluetoothLeService.getRunningManager().addRunningStatusListener(mRSListener);
			RunningVoicePlayManager.getInstance().startRunning();
			startRunning(RunningManager.RunType.OUTDOOR_MODE);
		}
	}
	
	private void switchToRunningStatus() {
		if (mBluetoothLeService != null) {
			mBluetoothLeService.getRunningManager().addRunningStatusListener(mRSListener);
		}
	}

	private void switchToFinishStatus() {
		// A run found already stopped goes straight to its result page, and this screen closes.
		Intent intent = new Intent(this, OutdoorRunningResultActivity.class);
		startActivity(intent);
		finish();
	}
	
	private void showRunningTrackMap() {
		Intent intent = new Intent(this, OutdoorMapActivity.class);
		intent.putExtra("com.melrolia.smartsports.outdoor_intent_extra_speed",
				mSpeed);
		intent.putExtra("com.melrolia.smartsports.outdoor_intent_extra_calorie",
				mCalorie);
		intent.putExtra("com.melrolia.smartsports.outdoor_intent_extra_time", mTime);
		intent.putExtra("com.melrolia.smartsports.outdoor_intent_extra_distance",
				mDistance);
		// The last extra, true, goes with the cached values.
		intent.putExtra("com.melrolia.smartsports.outdoor_intent_extra_type", true);
		startActivity(intent);
	}

	@Override
	protected void onReceiveCommandTimeOut() {
		// The failure text is whatever the last armed step stored in mSendCommandFailStringId.
		showSendCommandFailDialog();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "requestCode=" + requestCode + "resultCode=" + resultCode);
		if (requestCode == 123) {
			// 防止蓝牙没有打开的时候，需要打开蓝牙
			if (resultCode == Activity.RESULT_OK) {
				// 点击ok时候为打开蓝牙
				if (isPrepareToFinishRunning) {
					prepareToFinishRuning();
				}
			} else {
				// Declining Bluetooth cancels the finish request and restarts the auto-connect
				// poll; removing first keeps only one poll message pending.
				isPrepareToFinishRunning = false;
				mHandler.removeMessages(MSG_AUTO_CONNECT_CHIP);
				mHandler.sendEmptyMessageDelayed(MSG_AUTO_CONNECT_CHIP, AUTO_CONNECT_INTERVAL);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (isFinishing() || isDestroyed()) {
				return;
			}
			Bundle bd = msg.getData();
			// -1 is used when the extra is missing; since only 0 counts as success, a missing
			// result is treated as a failure.
			int reason = -1;
			switch (msg.what) {
			case BLEService.MSG_CONNECT_RESULT:
				Log.d(TAG, "MSG_CONNECT_RESULT: FLAG_IS_DOING_AUTO_CONNECT is false");
				updateIndicatorStatus();
				// A connection made while finishing resumes the finish path from the top.
				if (isPrepareToFinishRunning) {
					prepareToFinishRuning();
				}
				FLAG_IS_DOING_AUTO_CONNECT = false;
				break;
			case BLEService.MSG_DISCONNECT_RESULT:
				Log.d(TAG, "MSG_DISCONNECT_RESULT: FLAG_IS_DOING_AUTO_CONNECT is false");
				updateIndicatorStatus();

				FLAG_IS_DOING_AUTO_CONNECT = false;
				// A disconnect restarts polling, which otherwise stops after an attempt begins.
				mHandler.sendEmptyMessageDelayed(MSG_AUTO_CONNECT_CHIP, AUTO_CONNECT_INTERVAL);
				break;
			case BLEService.MSG_GET_DEVICE_MODE:
				getTimeOut().cancel();
				reason = bd.getInt("extra_get_device_mode", -1);
				Log.d(TAG, "MSG_GET_DEVICE_MODE: " + reason);
				// Mode 0 goes straight to time sync. Any other mode is reset first with stopRun,
				// and FLAG_DOING_RESET_DEVICE_MODE marks that reset.
				if (reason == 0) {
					mBluetoothLeService.getSyncManager().syncTime(new Date());
					mSendCommandFailStringId = R.string.dialog_send_command_timeout_synctime;
					getTimeOut().start();
				} else {
					// This flag tells the MSG_RUN_ACTION_RESULT case that the next run-action
					// reply answers this reset, not a start or stop.
					FLAG_DOING_RESET_DEVICE_MODE = true;
					mBluetoothLeService.getSyncManager().stopRun();
					mSendCommandFailStringId = R.string.dialog_send_command_timeout_reset_device_mode;
					getTimeOut().start();
				}
				break;
			case BLEService.MSG_SYNC_TIME_RESULT:
				getTimeOut().cancel();
				reason = bd.getInt("extra_sync_time_result", -1);
				Log.d(TAG, "MSG_SYNC_TIME_RESULT: " + reason);
				if (reason == 0) {
					// Successful time sync leads to startRun, whose reply also comes as
					// MSG_RUN_ACTION_RESULT.
					mBluetoothLeService.getSyncManager().startRun();
					mSendCommandFailStringId = R.string.dialog_send_command_timeout_startrun;
					getTimeOut().start();
				} else {
					mSendCommandFailStringId = R.string.dialog_send_command_fail_synctime;
					showSendCommandFailDialog();
				}
				break;
			case BLEService.MSG_RUN_ACTION_RESULT:
				getTimeOut().cancel();
				reason = bd.getInt("extra_run_action_result", -1);
				Log.d(TAG, "MSG_RUN_ACTION_RESULT: " + reason);
				if (FLAG_DOING_RESET_DEVICE_MODE) {
					// Reset device mode result
					FLAG_DOING_RESET_DEVICE_MODE = false;
					// After a successful reset the chain rejoins the time-sync step, as if mode 0
					// had been read.
					if (reason == 0) {
						Log.d(TAG, "reset device mode success");
						mBluetoothLeService.getSyncManager()
								.syncTime(new Date());
						mSendCommandFailStringId = R.string.dialog_send_command_timeout_synctime;
						getTimeOut().start();
					} else {
						Log.d(TAG, "reset device mode fail");
						mSendCommandFailStringId = R.string.dialog_send_command_fail_reset_device_mode;
						showSendCommandFailDialog();
					}
				} else {
					// Stop run result once started, start run result otherwise
					if (mSmartRunningStarted) {
						// A stop confirmed by the chip completes the finish; a failed stop retries
						// the whole finish path.
						if (reason == 0) {
							readyToFinish();
						}else {
							prepareToFinishRuning();
						}
					} else {
						if (reason == 0) {
							// The status listener is added only after the chip confirms the start,
							// so no updates arrive before then.
							mBluetoothLeService.getRunningManager().addRunningStatusListener(mRSListener);
							mSmartRunningStarted = true;
							RunningVoicePlayManager.getInstance().startRunning();
							startRunning(RunningManager.RunType.OUTDOOR_MODE);
						} else {
							mSendCommandFailStringId = R.string.dialog_send_command_fail_startrun;
							showSendCommandFailDialog();
						}
					}
				}
				break;
			case MSG_AUTO_CONNECT_CHIP:
				// While finishing, polling stops without rescheduling; prepareToFinishRuning
				// handles connecting itself.
				if (isPrepareToFinishRunning) {
					Log.d(TAG, "MSG_AUTO_CONNECT_CHIP: isPrepareToFinishRunning is true");
					break;
				}
				
				Log.d(TAG, "MSG_AUTO_CONNECT_CHIP: isPrepareToFinishRunning is false");
				if (mBluetoothLeService != null) {
					boolean realDoConnectResponse = false;
					// Already connected: nothing to do, but polling continues at
					// AUTO_CONNECT_INTERVAL.
					if (mBluetoothLeService.isBTConnected()) {
						mHandler.sendEmptyMessageDelayed(MSG_AUTO_CONNECT_CHIP, AUTO_CONNECT_INTERVAL);
						break;
					}else {
						realDoConnectResponse = mBluetoothLeService.autoConnect();
						//确实有去连接
						if (realDoConnectResponse) {
							FLAG_IS_DOING_AUTO_CONNECT = true;
							Log.d(TAG, "MSG_AUTO_CONNECT_CHIP: FLAG_IS_DOING_AUTO_CONNECT is true");
						}else {
							mHandler.sendEmptyMessageDelayed(MSG_AUTO_CONNECT_CHIP, AUTO_CONNECT_INTERVAL);
							break;
						}
					}
				}else {
					mHandler.sendEmptyMessageDelayed(MSG_AUTO_CONNECT_CHIP, AUTO_CONNECT_INTERVAL);
					break;
				}
				break;
			case BLEService.MSG_CONNECT_FAILED:
				Log.d(TAG, "MSG_CONNECT_FAILED");
				handleBTConnectFailed();
				break;

			default:
				// Message codes not listed here fall to the default Handler processing.
				super.handleMessage(msg);
				break;
			}
		};
	};
	
	/**
	 * True once the chip has confirmed the start, or the run was found already running; it decides
	 * whether a run-action reply means start or stop.
	 */
	private boolean mSmartRunningStarted = false;
	private RunningManager.RunningStatusListener mRSListener = new RunningManager.RunningStatusListener() {
		@Override
		public void onUpdate() {
			// The listener posts work onto the UI thread because the runnables write to views.
			RunOutdoorActivity.this.runOnUiThread(action);
		}

		@Override
		public void onLocationChanged() {
		}

		@Override
		public void onUpdateOnlyTime() {
			RunOutdoorActivity.this.runOnUiThread(actionOnlyTime);
		}
	};

	private Runnable action = new Runnable() {
		@Override
		public void run() {
			// 更新时间
			String time = mBluetoothLeService.getRunningManager().getEllapsedTime();
			// Each value is cached before display so the map page gets the latest figures.
			mTime = time;
			mTimeView.setText(time);
			// 更新速度
			String speed = mBluetoothLeService.getRunningManager().getSpeed();
			mSpeed = speed;
			mSpeedView.setText(speed);
			// 更新卡路里
			String callorie = mBluetoothLeService.getRunningManager().getCallorie();
			mCalorie = callorie;
			mCalorieView.setText(callorie);
			// 更新公里数
			String dis = mBluetoothLeService.getRunningManager().getDistance();
			mDistance = dis;
			mDistanceView.setText(dis);
			mBluetoothLeService.getRunningManager().getDistanceFloat();
			int durTime = mBluetoothLeService.getRunningManager().getEllapsedTimeInt();
			// The distance string must parse as a plain decimal: "3.25" gives 3.25f, which goes to
			// the voice manager with the integer elapsed time.
			RunningVoicePlayManager.getInstance().updateRunningData(
					Float.valueOf(dis), durTime);
		}
	};

	private Runnable actionOnlyTime = new Runnable() {
		@Override
		public void run() {
			// 更新时间
			String time = mBluetoothLeService.getRunningManager().getEllapsedTime();
			mTime = time;
			mTimeView.setText(time);
		}
	};

	private BroadcastReceiver mGpsStatusReceiver = new BroadcastReceiver () {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only provider changes are registered for, but the action is still checked before
			// acting.
			if (intent.getAction().equals(LocationManager.PROVIDERS_CHANGED_ACTION)) {
				updateGpsSwitcherStatus();
				// The dialog and vibration fire only when location is now off; turning it on just
				// updates the switch.
				if (!SystemTool.isLocatingOn(context)) {
					vibrateHint();
					showGpsDisabledDialog();
				}
			}
		}
	};
	
	private void handleBTConnectFailed() {
		// Connection failures matter here only for a smart run that has started and is being
		// finished; otherwise they are ignored.
		if (isSmartRun() && mSmartRunningStarted) {

			if (isPrepareToFinishRunning) {
				
				// The first listener abandons the finish (it stops the run, resets the run type,
				// cancels voice and closes). The second retries the finish path if it is still
				// requested.
				Utils.showReconnectBTDialog(this, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						stopRunning(mRSListener);
						RunningManager.NOW_RUN_TYPE=RunningManager.RunType.NONE;
						RunningVoicePlayManager.getInstance().cancelVoicePlay();
					    finish();
					}
				},
				new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (isPrepareToFinishRunning) {
							prepareToFinishRuning();
						}
					}
				});
					
			}
		}
	}
}
