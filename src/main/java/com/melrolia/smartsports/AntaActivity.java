/*
 * Home screen for the user stored under the preference "ID": it shows that user's accumulated run
 * totals, the connection state of BLEService and the current city, and opens the run, history and
 * location-settings screens. onCreate runs the Bluetooth enable request, binds and starts
 * BLEService, registers a location-provider receiver and starts a cursor loader over the run
 * history table. The loader callback sums the user's rows, stores formatted strings in fields and
 * posts MSG_LOGIN_USER_DATA to mHandler, which writes them to the views. The same handler also
 * receives connection, run-result and battery messages from the service. onResume refreshes GPS
 * and indicator state and reopens an indoor or outdoor run page while a run is in progress.
 */
package com.melrolia.smartsports;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.LoaderManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrovel.antarun.R;
import com.melrolia.smartsports.coachs.CoachLesson_CountDownDialog;
import com.melrolia.smartsports.indoorun.RunIndoorActivity;
import com.melrolia.smartsports.login.FirstActivity;
import com.melrolia.smartsports.outdoorun.RunOutdoorActivity;
import com.melrolia.smartsports.pairshoes.utils.Utility;
import com.melrolia.smartsports.provider.SportsProviderContract;
import com.melrolia.smartsports.runhistory.HistoryMainActivity;
import com.melrolia.smartsports.service.BLEService;
import com.melrolia.smartsports.service.gps.BaiduGpsTracker;
import com.melrolia.smartsports.service.gps.CityNameListener;
import com.melrolia.smartsports.service.runcore.RunningManager;
import com.melrolia.smartsports.shoes.SelectShoesActivity;
import com.melrolia.smartsports.shoes.SelectShoesModeActivity;
import com.melrolia.smartsports.utils.SystemTool;
import com.melrolia.smartsports.utils.Utils;

import java.text.DecimalFormat;

/**
 * Overrides the restartLoader and Finish hooks of SlideMenuActivity and handles clicks itself for
 * all nine views wired in initView.
 */
public class AntaActivity extends SlideMenuActivity implements
		View.OnClickListener {

	/**
	 * Bundle key that message 19 in mHandler reads the battery level from; a level of 5 or below
	 * opens the low-battery dialog.
	 */
	public static final String EXTRA_USER_SETTING_BATTERY = "extra_user_setting_battery";

	public static final String GPS_ENABLED_CHANGE_ACTION = "android.location.GPS_ENABLED_CHANGE";
	
	private static final String TAG = "AntaActivity";
	// running types
	private static int RUNNING_TYPE_UNKNOWN = 0;
	private static int RUNNING_TYPE_OUTDOOR = 1;
	private static int RUNNING_TYPE_INDOOR = 2;
	private static int RUNNING_TYPE_PK = 3;
	private static int RUNNING_TYPE_STEPGROUND = 4;
	/**
	 * Default-preferences key under which setUserLocation stores the last resolved city name.
	 */
	public static String USER_LOCATION_CITY_NAME = "com.melrolia.smartsprots.user.city.name";

	private TextView mUserNameView;
	private TextView mOutsideRun;
	private TextView mIndoorRun;
	private TextView mScientificTest;
	private ImageView mIndicatorView;
	private TextView mUserLocation;
	private ImageView mLocationMarker;
	private ImageView mGPSSwitch;
	private TextView mGpsTextView;

	// 储存从数据库中查询的总数据
	private String mTotalTimesFromDataBase;
	private String mTotalLengthFromDataBase;
	private String mTotalConsumeFromDataBase;
	private String mTotalTimeFromDataBase;
	// 显示用户累计运动的总数据
	private TextView mTotalTimesTextView;
	private TextView mTotalLengthTextView;
	private TextView mTotalConsumeTextView;
	private TextView mTotalTimeTextView;
	private TextView mTotalTimeUnitTextView;

	/**
	 * String resource that onLoadFinished picks as the unit label for mTotalTimeFromDataBase; it
	 * switches to the hour-minute label once the total reaches an hour.
	 */
	private int mTotalTimeFromDataBaseUnitRes = R.string.main_total_time_text2;
	private View mRunTimesView;
	// record duration view
	private View mRunDurationView;

	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Set in onServiceConnected and cleared in onServiceDisconnected; null means the service is
	 * not bound, and every use checks for that.
	 */
	private BLEService mBluetoothLeService;

	/**
	 * Posted to mHandler once onLoadFinished has filled the four total strings and the unit
	 * resource.
	 */
	private final static int MSG_LOGIN_USER_DATA = 1;

	/**
	 * Request code passed to Utility.startBTEnable and matched in onActivityResult.
	 */
	private static final int REQUEST_ENABLE_BT = 123;

	

	/**
	 * Created in the instance initializer, so it exists before onCreate binds the service; set to
	 * null in onDestroy.
	 */
	private Handler mHandler;
	private Dialog mLowBatteryDialog;
	private Context mContext;
	/**
	 * Highest average velocity seen across loads; it is never reset, so it only grows while the
	 * activity lives, and updateTopSpeed persists it.
	 */
	private float mMaxSpeed;
	/**
	 * onLoadFinished counts only rows whose user column equals this id.
	 */
	private String mUserId;
	/**
	 * Created lazily by updateLocation; its request is cancelled once a city name arrives, or in
	 * onDestroy.
	 */
	private BaiduGpsTracker mGpsTracker;

	/**
	 * Registered in onCreate and unregistered in onDestroy; on each location-provider change it
	 * refreshes the GPS switch and the city text.
	 */
	private BroadcastReceiver mGpsStatusReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(LocationManager.PROVIDERS_CHANGED_ACTION)) {
				updateGpsStatus();
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d(TAG, "AntaActivity->onCreate()");
		mContext = this;
		// Read before initLoader so the user filter in onLoadFinished has an id; with the empty
		// default, only rows whose user id is empty are counted.
		mUserId = Utils.getSharedPreferenceStringValue(mContext, "ID", "");

		// 初始化蓝牙服务
		initBTAdapter();
		// Calls the private helper below, which both binds and starts BLEService.
		bindService();
		// 初始化页面控件
		initView();

		// 注册GPS监听，查询数据库数据
		regGpsReceiver();
		// restartLoader uses the same loader id 0, so both run the same query through
		// userSportInfo.
		getLoaderManager().initLoader(0, null, userSportInfo);
		// 通知检查未上传的历史数据
		Intent bdUploadIntent = new Intent("com.melrolia.smartsports.CHECK_NOT_UPLOADED_HISTORY_DATA");
		sendBroadcast(bdUploadIntent);
		// a coach reminder that found no task has the main page launch it (CoachLesson_CountDownDialog.relaunchMainPage)
		if (getIntent().getBooleanExtra("flag_let_main_page_launch_me", false)) {
			// Copies this launch intent, extras included, and retargets it at the countdown
			// dialog.
			startActivity(new Intent(getIntent()).setClass(this, CoachLesson_CountDownDialog.class));
		}
	}

	private void regGpsReceiver() {
        IntentFilter intentFilter = new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION);
        registerReceiver(mGpsStatusReceiver, intentFilter);
	}

	private void updateGpsStatus() {
		// The switch's activated state mirrors whether locating is on; updateLocationInfo then
		// decides whether to fetch the city or show the hint.
		mGPSSwitch.setActivated(SystemTool.isLocatingOn(mContext));
		updateLocationInfo();
	}

	// 初始化手机蓝牙服务
	private void initBTAdapter() {
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// If an enable request is made, its result comes back to onActivityResult under
		// REQUEST_ENABLE_BT.
		Utility.startBTEnable(this, mBluetoothAdapter, REQUEST_ENABLE_BT);
	}

	private void bindService() {
		Intent gattServiceIntent = new Intent(this, BLEService.class);
		bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
		Intent intentStart = new Intent(
				"com.melrolia.smartbracelet.COMMAND_START");
		intentStart.setClass(this, BLEService.class);
		// Starting the service as well as binding it keeps it running after onDestroy unbinds, so
		// a run in progress can keep its connection.
		startService(intentStart);
	}

	// Code to manage Service lifecycle
	private final ServiceConnection mServiceConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName componentName,
				IBinder service) {
			Log.d(TAG, "AntaActivity->onServiceConnected");
			mBluetoothLeService = ((BLEService.LocalBinder) service)
					.getService();
			// mHandler becomes null only in onDestroy, so this skips handing a dropped handler to
			// the service when the connection arrives after that.
			if (mHandler != null) {
				mBluetoothLeService.setCallbackHandler(mHandler);
			}
			mBluetoothLeService.initialize();

			// 更新图标
			updateIndicatorStatus();

		}

		public void onServiceDisconnected(ComponentName componentName) {
			mBluetoothLeService = null;
			// 更新图标
			updateIndicatorStatus();
		}
	};

	// 释放相关引用
	@Override
	protected void onDestroy() {

		Log.d(TAG, "AntaActivity->onDestroy()");
		if (mBluetoothLeService != null) {
			// While RunningManager.FLAG_RUN_STATUS is set the shoe link is left open, so the
			// running screens keep receiving data.
			if (!RunningManager.FLAG_RUN_STATUS)
				mBluetoothLeService.disconnect();
		}
		unbindService(mServiceConnection);
		// Cleared after unbinding; onServiceConnected checks it before passing it to the service.
		mHandler = null;
		unregisterReceiver(mGpsStatusReceiver);
		if (mGpsTracker != null) {
			mGpsTracker.cancelLocationUpdate();
		}
		if (mLowBatteryDialog != null && mLowBatteryDialog.isShowing()) {
			mLowBatteryDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	protected void restartLoader() {
		Log.v(TAG, "restartLoader");
		// Reruns loader 0 so that onLoadFinished recomputes the totals from the current rows.
		getLoaderManager().restartLoader(0, null, userSportInfo);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "AntaActivity->onResume()");
		updateGpsStatus();
		if (mBluetoothLeService != null) {
			// Hands the service this activity's handler again on each resume, so service messages
			// come back here.
			mBluetoothLeService.setCallbackHandler(mHandler);
			mBluetoothLeService.isBTConnected();
		}
		updateIndicatorStatus();
		// Runs on every resume, so coming back to this screen during an indoor or outdoor run
		// reopens that run page at once.
		checkIfNeedResumeRunningPage();
	}

	private void checkIfNeedResumeRunningPage() {
		// Both the in-progress flag and an indoor or outdoor run type are required; other run
		// types stay on this screen.
		if (RunningManager.FLAG_RUN_STATUS
				&& (RunningManager.NOW_RUN_TYPE == RunningManager.RunType.INDOOR_MODE || RunningManager.NOW_RUN_TYPE == RunningManager.RunType.OUTDOOR_MODE)) {
			Intent intent = new Intent();
			intent.putExtra("shoes_id", RunningManager.mCurrentShoesId);
			intent.putExtra("is_smart_shoes", RunningManager.IS_WEARING_SMART_SHOES);
			if (RunningManager.NOW_RUN_TYPE == RunningManager.RunType.INDOOR_MODE) {
				intent.setClass(getApplicationContext(), RunIndoorActivity.class);
			} else if (RunningManager.NOW_RUN_TYPE == RunningManager.RunType.OUTDOOR_MODE) {
				intent.setClass(getApplicationContext(), RunOutdoorActivity.class);
			}
			Log.d(TAG, "checkIfNeedResumeRunningPage()->true");
			startActivity(intent);
		}
	}

	private void updateLocationInfo() {
		// The marker is activated only after a city name has been shown, so one lookup runs per
		// period in which locating is on; turning locating off deactivates the marker and allows
		// the next lookup.
		if (SystemTool.isLocatingOn(mContext) && !mLocationMarker.isActivated()) {
			updateLocation();
		}
		if (!SystemTool.isLocatingOn(mContext)) {
			
			mLocationMarker.setActivated(false);
			mUserLocation.setText(getResources()
					.getString(R.string.main_open_gps_hint));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "requestCode" + "=" + requestCode + "" + "resultCode" + "=" + resultCode);
		if (requestCode == REQUEST_ENABLE_BT
				&& resultCode == RESULT_OK) {
			// If the service is not bound yet, onServiceConnected calls initialize itself once it
			// connects.
			if (mBluetoothLeService != null) {
				mBluetoothLeService.initialize();

			}
		}
		super.onActivityResult(requestCode, resultCode, data);

	}

	private void updateIndicatorStatus() {
		// Shows the on icon only when the service is bound and reports a connection.
		if (mBluetoothLeService != null && mBluetoothLeService.isBTConnected()) {
			mIndicatorView.setImageResource(R.drawable.icon_smart_on);
		} else {
			mIndicatorView.setImageResource(R.drawable.icon_smart_off);
		}

	}

	private void initView() {
		mIndicatorView = (ImageView) this.findViewById(R.id.chip_Btn);
		mOutsideRun = (TextView) this.findViewById(R.id.main_outdoor_sport);
		mIndoorRun = (TextView) this.findViewById(R.id.main_indoor_sport);
		mScientificTest = (TextView) this
				.findViewById(R.id.main_scientific_test);
		mGPSSwitch = (ImageView) this.findViewById(R.id.gps_Btn);
		mUserNameView = (TextView) this.findViewById(R.id.main_user_name);
		mTotalTimesTextView = (TextView) findViewById(R.id.main_total_times);
		mTotalLengthTextView = (TextView) this
				.findViewById(R.id.main_total_length);
		mTotalConsumeTextView = (TextView) this
				.findViewById(R.id.main_total_consume);
		mTotalTimeTextView = (TextView) this.findViewById(R.id.main_total_time);
		mTotalTimeUnitTextView = (TextView) this
				.findViewById(R.id.main_total_time_unit);
		mUserLocation = (TextView) findViewById(R.id.main_user_location);
		mLocationMarker = (ImageView) findViewById(R.id.gps_view);
		mGpsTextView = (TextView) findViewById(R.id.gps_text);

		mRunTimesView = findViewById(R.id.main_running_times_layout);
		mRunDurationView = findViewById(R.id.layout_time);
		mOutsideRun.setOnClickListener(this);
		mIndoorRun.setOnClickListener(this);
		mScientificTest.setOnClickListener(this);
		mGPSSwitch.setOnClickListener(this);
		mRunTimesView.setOnClickListener(this);
		mRunDurationView.setOnClickListener(this);
		mUserLocation.setOnClickListener(this);
		mLocationMarker.setOnClickListener(this);
		mGpsTextView.setOnClickListener(this);

	}

	

	/**
	 * Reuses one tracker; each call issues a new request with cityNameListener, which cancels it
	 * once a city name comes back.
	 */
	private void updateLocation() {
		// start an location update request
		if(mGpsTracker == null) {
			mGpsTracker = new BaiduGpsTracker(getApplicationContext());
		}
		mGpsTracker.requestLocationUpdate(2000, cityNameListener);
		
	}
	
	private void setUserLocation(String locationInfo) {
		mLocationMarker.setActivated(true);
		mUserLocation.setText(locationInfo);
		// mNavUserLocationView is inherited; when present it gets the same city text and the
		// active location icon.
		if (mNavUserLocationView != null) {
			mNavUserLocationView.setText(locationInfo);
			mNavUserLocationView.setCompoundDrawablesRelativeWithIntrinsicBounds(
					getResources().getDrawable(R.drawable.icon_loca_on), null, null,
					null);
		}
		
		SharedPreferences.Editor editor = SystemTool.getDefaultPreferences(mContext).edit();
		editor.putString(USER_LOCATION_CITY_NAME, locationInfo);
		// commit writes synchronously, so the city is stored before this method returns.
		editor.commit();
	}

	private CityNameListener cityNameListener = new CityNameListener() {

		@Override
		public void onReceiveCityName(String cityName) {
			// Null or empty names are ignored, and the request keeps running until a usable name
			// arrives.
			if (cityName != null && !cityName.isEmpty()) {
				setUserLocation(cityName);
				mGpsTracker.cancelLocationUpdate();
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gps_Btn:
		case R.id.gps_text:
			openGpsSettingPage();
			break;
		case R.id.gps_view:
		case R.id.main_user_location:
			// Tapping the city or the marker starts a new lookup even if a city is already shown,
			// unlike updateLocationInfo.
			if(SystemTool.isLocatingOn(mContext)) {
				updateLocation();
			} else {
				mUserLocation.setText(getResources()
						.getString(R.string.main_open_gps_hint));
			}
			break;
		case R.id.main_indoor_sport:
			startSport(RUNNING_TYPE_INDOOR);
			break;
		case R.id.main_outdoor_sport:
			// Outdoor runs check isGpsOn rather than isLocatingOn; when it is off, the dialog
			// offers the location settings page instead.
			if (SystemTool.isGpsOn(mContext))
				startSport(RUNNING_TYPE_OUTDOOR);
			else
				showGpsHintDialog();
			break;
		case R.id.main_scientific_test:
			startSport(RUNNING_TYPE_PK);
			break;
		// Both summary blocks open the same history view.
		case R.id.main_running_times_layout:
			viewRunningRecordsInCurrentMonth();
			break;
		case R.id.layout_time:
			viewRunningRecordsInCurrentMonth();
			break;
		default:
			break;
		}

	}

	private void showGpsHintDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.dialog_confirm_title);
		builder.setMessage(R.string.outdoor_run_gps_hint_message);
		builder.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						openGpsSettingPage();
					}
				});
		builder.create();
		builder.show();
	}

	private void openGpsSettingPage() {
		Intent i = new Intent(
				android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		startActivity(i);
	}

	/**
	 * 跳到选择运动模式界面
	 */
	private void startSport(int type) {
		Intent intent = new Intent();
		intent.putExtra("SportType", type);
		// The PK type goes to shoe-mode selection carrying only SportType; indoor and outdoor go
		// to shoe selection and also carry modeID 0.
		if (type == RUNNING_TYPE_PK) {
			intent.setClass(this, SelectShoesModeActivity.class);

		} else {
			intent.putExtra("modeID", 0);
			intent.setClass(this, SelectShoesActivity.class);
		}
		startActivity(intent);
	}

	// 点击“查看”按钮的时候调用
	private void viewRunningRecordsInCurrentMonth() {
		Intent intent = new Intent();
		intent.setClass(AntaActivity.this, HistoryMainActivity.class);
		Bundle bundle = new Bundle();
		// The history screen is opened with time_mode 1.
		bundle.putInt("time_mode", 1);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	// 显示电量不足的对话框
	public void showLowBATTERY(Context cxt) {
		// Dismisses any earlier dialog first, so mLowBatteryDialog tracks at most one; onDestroy
		// dismisses it too.
		if (mLowBatteryDialog != null && mLowBatteryDialog.isShowing()) {
			mLowBatteryDialog.dismiss();
		}

		mLowBatteryDialog = new Dialog(cxt, R.style.CustomDialog);
		View mView = LayoutInflater.from(cxt).inflate(
				R.layout.dialog_low_battery, null);
		mLowBatteryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mLowBatteryDialog.setContentView(mView);
		mLowBatteryDialog.setCanceledOnTouchOutside(false);

		Button positiveButton = (Button) mView.findViewById(R.id.positive_btn);

		positiveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				mLowBatteryDialog.dismiss();
			}
		});

		// With back-cancel and outside-touch dismissal both off, the positive button is the only
		// way to close the dialog.
		mLowBatteryDialog.setCancelable(false);
		mLowBatteryDialog.show();
	}

	private LoaderManager.LoaderCallbacks<Cursor> userSportInfo = new LoaderManager.LoaderCallbacks<Cursor>() {

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			Uri uri = SportsProviderContract.URI_RUNHISTORY;
			// Queries every run-history row with no selection; the per-user filtering happens in
			// onLoadFinished.
			return  new CursorLoader(getApplicationContext(), uri, null, null, null, null);
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

			// 总次数
			int totalTimes = 0;

			// 总里程
			float totalLengthInDB = 0.0f;
			// 总运动耗时
			int totalTimeInSec = 0;
			// 总消耗
			float totalConsume = 0.0f;

			float distance = 0.0f;
			float velocity = 0.0f;
			float consume = 0.0f;
			int time = 0;
			int isSmartShoe = 0;

			// Each row of the current user adds one run, and rows of other users are skipped.
			// Smart-shoe rows (COLUMN_IS_SMART equal to 1) take distance, velocity and calories
			// from the chip columns, all other rows from the phone columns. Running time always
			// comes from COLUMN_RUNING_TIME.
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					isSmartShoe = cursor
							.getInt(cursor
									.getColumnIndex(SportsProviderContract.RunHistoryTable.COLUMN_IS_SMART));
					if (!mUserId.equals(cursor.getString(cursor.getColumnIndex(SportsProviderContract.RunHistoryTable.COLUMN_USER_ID)))) {
						cursor.moveToNext();
						continue;
					}

					if (isSmartShoe == 1) {
						totalTimes = totalTimes + 1;
						distance = cursor
								.getFloat(cursor
										.getColumnIndex(SportsProviderContract.RunHistoryTable.COLUMN_CHIP_DISTENCE));
						// 找到对应的速度
						velocity = cursor
								.getFloat(cursor
										.getColumnIndex(SportsProviderContract.RunHistoryTable.COLUMN_CHIP_AVG_VELOCITY));
						consume = cursor
								.getFloat(cursor
										.getColumnIndex(SportsProviderContract.RunHistoryTable.COLUMN_CHIP_CAL));
						time = cursor
								.getInt(cursor
										.getColumnIndex(SportsProviderContract.RunHistoryTable.COLUMN_RUNING_TIME));

					} else {

						totalTimes = totalTimes + 1;
						distance = cursor
								.getFloat(cursor
										.getColumnIndex(SportsProviderContract.RunHistoryTable.COLUMN_PHONE_DISTENCE));
						velocity = cursor
								.getFloat(cursor
										.getColumnIndex(SportsProviderContract.RunHistoryTable.COLUMN_PHONE_AVG_VELOCITY));
						consume = cursor
								.getFloat(cursor
										.getColumnIndex(SportsProviderContract.RunHistoryTable.COLUMN_PHONE_CAL));
						time = cursor
								.getInt(cursor
										.getColumnIndex(SportsProviderContract.RunHistoryTable.COLUMN_RUNING_TIME));
					}
					// mMaxSpeed keeps the highest average velocity of any counted run.
					if (velocity > mMaxSpeed)
						mMaxSpeed = velocity;
					totalLengthInDB += distance;
					totalConsume += consume;
					totalTimeInSec += time;
					cursor.moveToNext();
				}
			}



			// 累计运动各数据

			DecimalFormat df = new DecimalFormat("#.##");
			mTotalTimesFromDataBase = String.valueOf(totalTimes);
			// "#.##" keeps at most two decimals and drops trailing zeros, so 12.5 shows as 12.5
			// and 3.0 as 3.
			mTotalLengthFromDataBase = df.format(totalLengthInDB);
			DecimalFormat df1 = new DecimalFormat("#.##");
			mTotalConsumeFromDataBase = df1.format(totalConsume);
			// Under an hour the text is minutes:seconds, e.g. 125 s gives 2:5. From an hour on,
			// the total is first reduced to minutes, e.g. 7384 s becomes 123 min and shows as 2:3
			// with the hour-minute label. Neither part is zero-padded.
			if (totalTimeInSec >= 3600) {
				totalTimeInSec = totalTimeInSec / 60;
				mTotalTimeFromDataBaseUnitRes = R.string.main_total_time_text2_hour_min;
			} else {
				mTotalTimeFromDataBaseUnitRes = R.string.main_total_time_text2;
			}
			mTotalTimeFromDataBase = String.valueOf(totalTimeInSec / 60) + ":"
					+ String.valueOf(totalTimeInSec % 60);
			// The strings are applied to the views in mHandler, which also persists the top speed.
			mHandler.sendEmptyMessage(MSG_LOGIN_USER_DATA);

		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
			
		}

	};

	private void updateTopSpeed() {
		// Stored under "total_run_top_speed" in the default preferences after every totals update.
		SharedPreferences defaultPreference = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor = defaultPreference.edit();
		editor.putFloat("total_run_top_speed", mMaxSpeed);
		editor.commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_activity_menu, menu);
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Removes the map item of the shared menu resource on this screen.
		menu.removeItem(R.id.menu_map);
		return super.onPrepareOptionsMenu(menu);
	}
	
		{
			// 处理蓝牙服务回调消息
			mHandler = new Handler() {

				// The handler is built in an instance initializer, which runs while the activity
				// is constructed on the main thread, so the no-argument Handler uses the main
				// looper and handleMessage may update views.
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case MSG_LOGIN_USER_DATA:
						mTotalTimesTextView.setText(mTotalTimesFromDataBase);
						mTotalLengthTextView.setText(mTotalLengthFromDataBase);
						mTotalConsumeTextView.setText(mTotalConsumeFromDataBase);
						mTotalTimeTextView.setText(mTotalTimeFromDataBase);
						mTotalTimeUnitTextView.setText(mTotalTimeFromDataBaseUnitRes);
						updateTopSpeed();
						break;
					// Connection changes from the service only refresh the indicator icon.
					case BLEService.MSG_CONNECT_RESULT:
					case BLEService.MSG_DISCONNECT_RESULT:
						updateIndicatorStatus();
						break;
					case BLEService.MSG_RUN_ACTION_RESULT:
						Log.d(TAG, "stop run finished");
						int action = msg.getData().getInt(
								"extra_run_action_result", -1);
						// When the service reports action result 0 while still connected, the shoe
						// link is dropped.
						if (action == 0 && mBluetoothLeService != null && mBluetoothLeService.isBTConnected()) {
							mBluetoothLeService.disconnect();
						}
						break;
					case 19:
						// Message 19 carries the battery level under EXTRA_USER_SETTING_BATTERY.
						int level = msg.getData().getInt(
								EXTRA_USER_SETTING_BATTERY, -1);

						Log.d("gengqiang", "level= " + level);
						if (level <= 5) {
							showLowBATTERY(AntaActivity.this);
						}
						break;
					}
				}
			};

		
	}

	@Override
	protected void Finish() {
		// Clears the Have_Login flag, opens FirstActivity and closes this screen, which signs the
		// user out.
		Utils.setSharedPreferenceValue(this, "Have_Login", false);
		Intent intent = new Intent();
		intent.setClass(this, FirstActivity.class);
		startActivity(intent);
		this.finish();
	}

}
