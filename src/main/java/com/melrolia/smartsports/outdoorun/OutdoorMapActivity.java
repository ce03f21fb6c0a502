/*
 * Full-screen map of a run in progress, fed by a bound BLEService. onCreate places the shared
 * CustMapFragment, reads starting time, speed, calorie and distance strings plus a type flag from
 * the intent, and binds the service. Once connected, the activity draws the current track,
 * subscribes to RunningManager updates and installs a map click handler. From then on, updates
 * refresh the text views on the UI thread and redraw the path on each location change, until
 * onDestroy unsubscribes and unbinds. A more-info panel with calorie and speed is toggled by taps
 * and shown briefly on first use.
 */
package com.melrolia.smartsports.outdoorun;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.solrovel.antarun.R;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.model.LatLng;
import com.melrolia.smartsports.map.CustMapFragment;
import com.melrolia.smartsports.service.BLEService;
import com.melrolia.smartsports.service.gps.CustLocation;
import com.melrolia.smartsports.service.runcore.RunningManager;
import com.melrolia.smartsports.utils.SystemTool;

import java.util.List;

public class OutdoorMapActivity extends FragmentActivity implements
		View.OnClickListener {
	private static final boolean DEBUG = false;

	/**
	 * Extras read by handleIntent: the four strings fill the views before live data arrives, and
	 * the type flag is passed on to drawTrackingPath.
	 */
	public static final String INTENT_EXTRA_TIME = "com.melrolia.smartsports.outdoor_intent_extra_time";
	public static final String INTENT_EXTRA_SPEED = "com.melrolia.smartsports.outdoor_intent_extra_speed";
	public static final String INTENT_EXTRA_CALORIE = "com.melrolia.smartsports.outdoor_intent_extra_calorie";
	public static final String INTENT_EXTRA_DISTANCE = "com.melrolia.smartsports.outdoor_intent_extra_distance";
	public static final String INTENT_EXTRA_TYPE = "com.melrolia.smartsports.outdoor_intent_extra_type";

	private CustMapFragment mCustMapFragment;

	/**
	 * Default-preference key recording that the more-info panel has been auto-shown once.
	 */
	public static final String SHOWED_MORE_INFO_PANEL = "com.melrolia.note.map.view_more_info_panel_showed";

	private BLEService mBleService;

	/**
	 * Result of bindService; decides whether unbindTrackService calls unbindService.
	 */
	private boolean mBound;

	private TextView mTimeView;
	private TextView mCalorieView;
	private TextView mDistanceView;
	private TextView mSpeedView;

	private ImageButton mCloseButton;

	private String mTime;
	private String mSpeed;
	private String mCalorie;

	private String mDistance;

	private boolean mType;

	private View mInfoLayoutView;
	private View mMoreInfoLayoutView;

	/**
	 * Placeholder values shown when the activity starts without intent extras. mType starts true
	 * here, but handleIntent sets it to false when extras exist without the type key.
	 */
	public OutdoorMapActivity() {
		super();
		mTime = "00:00:00";
		mSpeed = "0\'0\"";
		mCalorie = "0.00";
		mDistance = "0.00";
		mType = true;

	}

	/**
	 * onUpdate and onUpdateOnlyTime post their view updates with runOnUiThread, while
	 * onLocationChanged redraws the map directly on the calling thread.
	 */
	private RunningManager.RunningStatusListener mRunningStatusListener = new RunningManager.RunningStatusListener() {
		@Override
		public void onUpdate() {
			runOnUiThread(action);
		}

		@Override
		public void onLocationChanged() {
			updatePolyline();
		}

		@Override
		public void onUpdateOnlyTime() {
			runOnUiThread(actionOnlyTime);
			
		}
	};

	/**
	 * Hides the panel; posted one second after mAutoShowMoreInfo shows it.
	 */
	private Runnable mAutoHideMoreInfo = new Runnable() {

		@Override
		public void run() {
			if (mMoreInfoLayoutView != null) {
				mMoreInfoLayoutView.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Posted once from initMoreInfoPanel on first use, one second after creation, so the panel
	 * appears for about one second.
	 */
	private Runnable mAutoShowMoreInfo = new Runnable() {

		@Override
		public void run() {
			if (mMoreInfoLayoutView != null) {
				mMoreInfoLayoutView.setVisibility(View.VISIBLE);
				new Handler().postDelayed(mAutoHideMoreInfo, 1000);
			}
		}
	};

	/**
	 * Pulls fresh values from the running manager. Speed and calorie are written only while their
	 * views are shown, so a hidden panel keeps its older text. Runs only after the service has
	 * connected, since the listener is added then.
	 */
	private Runnable action = new Runnable() {

		@Override
		public void run() {
			String time = mBleService.getRunningManager().getEllapsedTime();
			mTimeView.setText(time);
			String speed = mBleService.getRunningManager().getSpeed();
			if (mSpeedView.isShown()) {
				mSpeedView.setText(speed);
			}
			String calorie = mBleService.getRunningManager().getCallorie();
			if (mCalorieView.isShown()) {
				mCalorieView.setText(calorie + getString(R.string.run_cal_suffix));
			}

			String distance = mBleService.getRunningManager().getDistance();
			mDistanceView.setText(distance);

		}
	};

	/**
	 * Lighter update that touches only the elapsed time.
	 */
	private Runnable actionOnlyTime = new Runnable() {

		@Override
		public void run() {
			String time = mBleService.getRunningManager().getEllapsedTime();
			mTimeView.setText(time);
		}
	};

	/**
	 * Order matters: the map fragment must exist before the service connects and draws, and the
	 * intent must be read before initUI and initMoreInfoPanel copy its values into views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gps_tracking);
		insertMapFragment();
		handleIntent();
		initUI();
		initMoreInfoPanel();
		bindTrackService();

	}

	@Override
	protected void onDestroy() {
		// Removes the listener before unbinding so the running manager stops calling into this
		// activity.
		super.onDestroy();
		if (mBleService != null) {
			mBleService.getRunningManager().delRunningStatusListener(mRunningStatusListener);
		}
		unbindTrackService();
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open more-info panel; only a further press leaves, with the
		// slide-down animation.
		if (mMoreInfoLayoutView.isShown()) {
			mMoreInfoLayoutView.setVisibility(View.GONE);
		} else {
			finish();
			overridePendingTransition(R.anim.slide_down_in, R.anim.slide_down_out);
		}
	}

	private void handleIntent() {
		Intent i = getIntent();
		// Overwrites the defaults only when extras exist; missing string extras become null and a
		// missing type becomes false.
		if (i != null && i.getExtras() != null) {
			mTime = i.getStringExtra(INTENT_EXTRA_TIME);
			mSpeed = i.getStringExtra(INTENT_EXTRA_SPEED);
			mCalorie = i.getStringExtra(INTENT_EXTRA_CALORIE);
			mDistance = i.getStringExtra(INTENT_EXTRA_DISTANCE);
			mType = i.getBooleanExtra(INTENT_EXTRA_TYPE,false);
		}
	}

	private void initUI() {
		mTimeView = (TextView) findViewById(R.id.map_view_time_counter);
		mDistanceView = (TextView) findViewById(R.id.map_view_distance_number);
		mInfoLayoutView = findViewById(R.id.map_view_basic_info);
		mCloseButton = (ImageButton) findViewById(R.id.map_view_close_button);
		mTimeView.setText(mTime);
		mDistanceView.setText(mDistance);
		mCloseButton.setOnClickListener(this);
		mInfoLayoutView.setOnClickListener(this);

	}

	private void initMoreInfoPanel() {
		mMoreInfoLayoutView = findViewById(R.id.map_view_more_info);
		mCalorieView = (TextView) findViewById(R.id.map_view_calorie_info);
		mSpeedView = (TextView) findViewById(R.id.map_view_speed_info);
		mCalorieView.setText(mCalorie);
		mSpeedView.setText(mSpeed);

		// show the more-info panel briefly the first time only
		SharedPreferences defaultPreference = SystemTool
				.getDefaultPreferences(this.getApplicationContext());
		boolean isMoreInfoShowed = defaultPreference.getBoolean(
				SHOWED_MORE_INFO_PANEL, false);
		// The flag is written before the panel is scheduled, so the auto-show happens on first
		// launch only, even if this activity closes early.
		if (!isMoreInfoShowed) {
			SharedPreferences.Editor editor = defaultPreference.edit();
			editor.putBoolean(SHOWED_MORE_INFO_PANEL, true);
			editor.commit();
			new Handler().postDelayed(mAutoShowMoreInfo, 1000);
		}
		mMoreInfoLayoutView.setOnClickListener(this);
	}

	private void insertMapFragment() {
		// Requests a draggable map; the shared fragment replaces whatever is in map_container.
		mCustMapFragment = CustMapFragment.getInstance(this, true);
		mCustMapFragment.insertToContainer(getSupportFragmentManager(),
				R.id.map_container);
	}

	private void setMapOnClickListener() {

		// Tapping anywhere on the map hides an open panel.
		BaiduMap.OnMapClickListener baiduClickListener = new BaiduMap.OnMapClickListener() {

			@Override
			public boolean onMapPoiClick(MapPoi mappoi) {
				return false;
			}

			@Override
			public void onMapClick(LatLng latlng) {
				if (mMoreInfoLayoutView.isShown()) {
					mMoreInfoLayoutView.setVisibility(View.GONE);
				}
			}
		};
		mCustMapFragment.getBaiduMap().setOnMapClickListener(baiduClickListener);

	}

	private void bindTrackService() {
		Intent srvc = new Intent(this, BLEService.class);
		mBound = bindService(srvc, srvcConn, BIND_AUTO_CREATE);
	}

	private void unbindTrackService() {
		// Unbinds whenever bindService succeeded, even if the connection never arrived.
		if (mBound) {
			unbindService(srvcConn);
			mBound = false;
		}
	}

	private ServiceConnection srvcConn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mBleService = null;

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder is cast to BLEService.LocalBinder, so the service must run in this
			// process. Drawing comes before subscribing, so the current track is on screen before
			// any update arrives.
			mBleService = ((BLEService.LocalBinder) service).getService();
			updatePolyline();
			setLocationUpdateListener();
			setMapOnClickListener();
		}
	};

	/**
	 * Both getters need a connected service; they are reached only from the connection callback
	 * and the status listener.
	 */
	private List<CustLocation> getGpsList() {
		return mBleService.getRunningManager().getGpsTracking();
	}

	private CustLocation getLatestLcoation() {
		return mBleService.getRunningManager().getLatestLocation();
	}

	private void setLocationUpdateListener() {
		mBleService.getRunningManager().addRunningStatusListener(
				mRunningStatusListener);
	}

	private void updatePolyline() {
		// Passes mType as drawTrackingPath's type: with a single point and mType false the
		// full-path view with its marker is drawn, otherwise a red line.
		mCustMapFragment.drawTrackingPath(this, getGpsList(),
				getLatestLcoation(),mType);
	}

	@Override
	public void onClick(View v) {
		// The basic-info bar toggles the panel, tapping the panel hides it, and the close button
		// finishes with the same slide-down animation as back.
		switch (v.getId()) {
		case R.id.map_view_basic_info:
			if (!mMoreInfoLayoutView.isShown()) {
				mMoreInfoLayoutView.setVisibility(View.VISIBLE);
			} else {
				mMoreInfoLayoutView.setVisibility(View.GONE);
			}
			break;
		case R.id.map_view_more_info:
			mMoreInfoLayoutView.setVisibility(View.GONE);
			break;
		case R.id.map_view_close_button:
			finish();
			overridePendingTransition(R.anim.slide_down_in, R.anim.slide_down_out);
			break;
		}
	}

}
