/*
 * Guides the user through adding or re-binding a pair of smart shoes in four steps: put the shoes
 * on, pick the foot that holds the chip, calibrate, then finish. Picking a foot sends a command
 * through the bound BLEService. When the service posts message 17 to mHandler with a zero result,
 * a worker thread writes the shoe to the cloud and to the local content provider. The worker then
 * posts a SELECTSHOES_* code back to mHandler, which either moves on to the calibrate step or
 * closes the screen. Fields filled from the launch intent in onCreate are shared by the UI thread
 * and those workers. mHandler is handed to the service on connect and on resume, and is set to
 * null in onDestroy so later results are dropped.
 */
package com.melrolia.smartsports.shoes;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrovel.antarun.R;
import com.melrolia.smartsports.cloud.CloudApi;
import com.melrolia.smartsports.cloud.CloudRequestData;
import com.melrolia.smartsports.cloud.CloudRequestDataItem;
import com.melrolia.smartsports.cloud.CloudResponeseData;
import com.melrolia.smartsports.cloud.UserShoesDataItem;
import com.melrolia.smartsports.cloud.getUsersResponseData;
import com.melrolia.smartsports.pairshoes.utils.Utility;
import com.melrolia.smartsports.provider.SportsProviderContract;
import com.melrolia.smartsports.provider.SportsProviderContract.MyShoesTable;
import com.melrolia.smartsports.provider.SportsProviderContract.VersionTable;
import com.melrolia.smartsports.service.BLEService;
import com.melrolia.smartsports.utils.ChipDataConstructor;
import com.melrolia.smartsports.utils.ChipDataUploadUtil;
import com.melrolia.smartsports.utils.Utils;
import com.melrolia.smartsports.view.AntaLoadDailog;
import com.google.gson.Gson;

import java.util.List;

/**
 * Hosts the guide. Each step is shown by making exactly one of the step layouts visible and
 * setting the progress view's active step, whose description becomes the title.
 */
public class CreateShoesGuideActivity extends AppCompatActivity {
	/**
	 * The mode decides whether the cloud and database writes create a new shoe or update the shoe
	 * named by mShoesIdStr. If the launch intent has no action_mode extra, create mode is used.
	 */
	public static final int ACTION_MODE_CREATE = 3;
	public static final int ACTION_MODE_UPDATE = 4;
	public static final String EXTRA_ACTION_MODE = "action_mode";
	public static final String EXTRA_SERIAL_NUMBER = "SerialNumber";
	public static final String EXTRA_BRAND = "Brand";
	public static final String EXTRA_NAME = "Name";
	public static final String EXTRA_PHOTO = "Photo";
	public static final String EXTRA_ISSMART = "IsSmart";
	/**
	 * Request code passed to Utility.startBTEnable when the activity asks for Bluetooth to be
	 * turned on.
	 */
	private static final int REQUEST_ENABLE_BT = 123;
	/**
	 * Result codes that the create and update runnables post through sendResultMessage; mHandler's
	 * switch acts on them on the main thread.
	 */
	private static final int SELECTSHOES_CREATETRUE = 6;
	private static final int SELECTSHOES_CREATEFALSE = 7;
	private static final int SELECTSHOES_CANCEL = 8;
	public static final String EXTRA_USER_SETTING_CALIBRATION = "extra_user_setting_calibration";
	Button mStartValidateButton;
	Button mStartRunButton;
	Button mDressAlreadyButton;
    String mGender;
    View mDressLayout;
    View mValidateControlLayout;
    View mValidateInprogressLayout;
    View mValidateFinishLayout;
    View mSelectChipLayout;//select chip
    ImageView mLeftShoeView;
    ImageView mRightShoeView;
    Button mSelectLeftButton;//select chip
    Button mSelectRightButton;//select chip
    GuideProgressView mGuideProgressView;
    TextView mTitleView;
    Button mViewMyShoesButton;
    AnimationDrawable mLoadingAnimation;
    Dialog mValidateFailDialog;
    /**
     * Handler message codes. The fail dialog's retry button posts MSG_START_CALIBRATION. The
     * service's calibration result arrives as MSG_USER_SETTING_CALIBRATION, with its outcome
     * stored in the Bundle under EXTRA_USER_SETTING_CALIBRATION.
     */
    public static final int MSG_START_CALIBRATION = 11;
    public static final int MSG_FINISH_CALIBRATION = 12;
    public static final int MSG_USER_SETTING_CALIBRATION = 13;
    public static final String TAG = "CreateShoesGuideActivity";

    View mProgressView;
    
    BLEService mBluetoothLeService;

	private BluetoothAdapter mBluetoothAdapter;
    /**
     * Read as a long extra that defaults to 0. After a create it is rewritten to 1 or 0 from the
     * server record. insertDataToServer and updateDataToDB test it with == 1, while the create
     * runnable and insertDataToDB test it with != 0.
     */
    long mIsSmart;
    String mShoesNameStr;
    String mShoesSerialNumberStr;
    String mShoesImageUrl;
    String mShoesIdStr;
    String mShoesBrandStr;
    /**
     * Set to 1 for the left shoe and 0 for the right by the select listeners. Sent to the server
     * as the "Feet" string and stored in the feet column.
     */
    int mSelectedFoot;
    int mActionMode;
    String mShoesBTMAC;
    String mShoesSensor;
    String mShoesColor;
    String mShoesSize;
    String mShoesBuyDate;
    String mSeries;
    /**
     * Taken from the "limit" extra, defaulting to 1500. It is sent as "Limit" on create, stored
     * locally and passed on to ShoesInfoActivity.
     */
    int limit = 0;
    
    /**
     * Moves from the dress step to the foot-selection step (step 2).
     */
    OnClickListener mDressAlreadyListener = new OnClickListener(){

		@Override
		public void onClick(View v) {
			mDressLayout.setVisibility(View.GONE);
			mValidateControlLayout.setVisibility(View.GONE);
			mSelectChipLayout.setVisibility(View.VISIBLE);//select chip
			mValidateInprogressLayout.setVisibility(View.GONE);
			mValidateFinishLayout.setVisibility(View.GONE);
			mGuideProgressView.setActivedStepCount(2);
			mTitleView.setText(mGuideProgressView.getCurrentStepDescription());
		}

    };
    
    OnClickListener mStartValidateListener = new OnClickListener(){

		@Override
		public void onClick(View v) {
			Log.d(TAG, "Click start validate");
			startCalibration();
		}
    	
    };
    
    /**
     * Closes the guide with result code 0 and a FINISHFLG extra of 0 for the calling activity.
     */
    OnClickListener mStartRunListener = new OnClickListener(){

		@Override
		public void onClick(View v) {
			Intent mIntent = new Intent();
			mIntent.putExtra("FINISHFLG", 0);
			setResult(0,mIntent);
			finish();
		}
    	
    };
    
    /**
     * Opens the shoe's detail screen and then finishes the guide. The serial number goes under the
     * "shoesurl" key. In update mode the detail screen is asked to open tab 2.
     */
    OnClickListener mViewMyShoesListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(CreateShoesGuideActivity.this, ShoesInfoActivity.class);
			intent.putExtra("shoesid", mShoesIdStr);
			intent.putExtra("shoesurl", mShoesSerialNumberStr);
			intent.putExtra("shoeslimit", limit);
			intent.putExtra("series", mSeries);
			if (mActionMode == ACTION_MODE_UPDATE) {
				intent.putExtra("KEY_VIEW_TAB", 2);
			}
			startActivity(intent);
			CreateShoesGuideActivity.this.finish();
		}
    	
    };

    /**
     * The left choice highlights the left image and sends foot value 1. Both the button and the
     * image use this listener.
     */
    OnClickListener mLeftShoeSelectListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            mLeftShoeView.setImageResource(R.drawable.sel_chip_left_on);
            mRightShoeView.setImageResource(R.drawable.sel_chip_right_off);
            setWhichFoot(1);
        }
    };

    /**
     * The right choice highlights the right image and sends foot value 0.
     */
    OnClickListener mRightShoeSelectListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            mLeftShoeView.setImageResource(R.drawable.sel_chip_left_off);
            mRightShoeView.setImageResource(R.drawable.sel_chip_right_on);
            setWhichFoot(0);
        }
    };

    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            // The handler is registered only while mHandler is non-null. It is null once onDestroy
            // has run, so a service that connects after destruction gets no callback.
            mBluetoothLeService = ((BLEService.LocalBinder) service).getService();
			if (mHandler != null) {
				mBluetoothLeService.setCallbackHandler(mHandler);
			}
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mBluetoothLeService = null;
        }

    };

    private Handler mHandler = new Handler(){
        
        @Override
        public void handleMessage(Message msg) {
			// Messages that arrive while the activity is finishing or destroyed are dropped, so no
			// view or dialog is touched after teardown.
			if ((CreateShoesGuideActivity.this.isFinishing()) || (CreateShoesGuideActivity.this.isDestroyed())) {
			  return;
			  }
            switch (msg.what) {
            case SELECTSHOES_CREATETRUE:
            	destroyLoadingDailog();
            	// The chip-statistics upload runs on its own thread and does not block the move to
            	// step 3 (calibration).
            	new Thread(runnableChipNumbserStat).start();
            	enterValidateView();
            	break;
            case SELECTSHOES_CREATEFALSE:
            	// Closing happens only while resumed. In the background, closing is deferred
            	// until onResume.
            	if (activityIsResume) {
            		destroyLoadingDailog();
            		finish();
            	} else {
            		mPendingCreateFail = true;
            	}
            	break;
            case SELECTSHOES_CANCEL:
            	if (activityIsResume) {
            		destroyLoadingDailog();
            		finish();
            	} else {
            		mPendingCreateFail = true;
            	}
            	break;
            case MSG_START_CALIBRATION:
            	startCalibration();
                break;
            case MSG_FINISH_CALIBRATION:
                break;
			case MSG_USER_SETTING_CALIBRATION:
				// A missing value reads as -1. Only 0 counts as success, so any other value,
				// including a missing one, shows the fail dialog.
				final int reason = msg.getData().getInt(EXTRA_USER_SETTING_CALIBRATION, -1);
				// mHandler is built on the activity's main thread, so this Runnable runs right
				// away. If the service has disconnected meanwhile, the whole UI update is skipped.
				CreateShoesGuideActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (mBluetoothLeService != null) {
							if (mLoadingAnimation != null) {
								mLoadingAnimation.stop();
							}							
							if (reason == 0) {
								Log.d(TAG, "Calibration OK");
								mValidateFinishLayout.setVisibility(View.VISIBLE);
								mValidateInprogressLayout.setVisibility(View.GONE);
								mGuideProgressView.setActivedStepCount(4);
								mTitleView.setText(mGuideProgressView.getCurrentStepDescription());
								// After a successful calibration the BLE link is dropped, so the
								// service no longer holds the shoe connection once the guide
								// reaches step 4.
								if ((mBluetoothLeService != null) && mBluetoothLeService.isBTConnected()) {
									mBluetoothLeService.disconnect();
								}
							} else {
								Log.d(TAG, "Calibration not OK");
								showValidateFailDialog(CreateShoesGuideActivity.this);
							}
						}
					}					
				});
				break;
			case 17:
				// result of the profile command sent to the shoes
	            int action_result = msg.getData().getInt("extra_run_action_result", 0);
	            // A nonzero result does nothing here. Because the loading dialog shown by
	            // setWhichFoot is closed only by the SELECTSHOES_* cases, it stays on screen.
	            if (action_result == 0){
	            	Log.d(TAG, "handle COMMAND_ID_PROFILE");
	            	// Modes other than create or update start no worker and post no result.
	            	if (mActionMode == ACTION_MODE_CREATE) {
	            		new Thread(runnableCreateShoes).start();
	    			} else if(mActionMode == ACTION_MODE_UPDATE){
	    				new Thread(runnableUpdateShoes).start();
	    			}
	            }
	            break;
            default:
                super.handleMessage(msg);
            }
        }
        
    };
    
    /**
     * Created on first use by showLoadingDailog and set back to null by destroyLoadingDailog, so
     * the next show builds a new instance.
     */
    private AntaLoadDailog mLoadingDialog = null;  
    
    /**
     * Runs off the main thread. It adds the shoe on the server, then re-reads the user's data to
     * learn the server-side id and fields, stores them locally, and posts exactly one
     * SELECTSHOES_* code. Server result 2 maps to cancel. Every other failure, including a non-200
     * reply or a parse exception, maps to CREATEFALSE.
     */
    Runnable runnableCreateShoes = new Runnable() {
		public void run(){
			int isCreateFinish = insertDataToServer();
			if(isCreateFinish == 1){
    			CloudApi api = new CloudApi(CreateShoesGuideActivity.this);
        		CloudResponeseData responseData = api.getUsers();
    			if (responseData.getStatusCode() == 200) {
    				Log.v(TAG, "responseData = " + responseData.getData());

    				try {
    					Gson gson = new Gson();
    					getUsersResponseData data = gson.fromJson(responseData.getData().toString(),getUsersResponseData.class);
    					int m_ServerVerion = data.getShoeVersion();
    					Log.e(TAG, "server version = " + data.getShoeVersion());
    					// The record is accepted only when the server's shoe version is strictly
    					// newer than Utils.ShoeVersion. For example, with a local version of 5, a
    					// server version of 6 proceeds, but a server version of 5 falls through to
    					// CREATEFALSE.
    					if(Utils.ShoeVersion < m_ServerVerion){
    						List<UserShoesDataItem> items = data.getUserShoes();
							// The last item in the list is taken as the shoe just created. An
							// empty list makes get(-1) throw, and the catch below turns that into
							// CREATEFALSE.
							int lastShoesIndex = items.size() - 1;
							UserShoesDataItem item = items.get(lastShoesIndex);
    						mShoesIdStr = item.get_id();
							mShoesSerialNumberStr = item.getSerialNumber();
    						mShoesBrandStr = item.getBrand();
    						mShoesNameStr = item.getName();
    						mIsSmart = item.isIsSmart()?1:0;
    						mShoesColor = item.getColor();
    						mShoesSize = item.getSize() + "";
							mShoesBuyDate = item.getPurchaseDate();
    						if(mIsSmart != 0){
								// The MAC and sensor values come from shared preferences rather
								// than the server record. The foot, however, is taken from the
								// server item.
								mShoesBTMAC = Utility.getSharedPreferenceValue(CreateShoesGuideActivity.this, "BLE_ADRESS", "");
    				            mShoesSensor = Utility.getSharedPreferenceValue(CreateShoesGuideActivity.this, "BLE_SENSOR_SI", "");
    				            mSelectedFoot = item.getFeet();
    						}
    						insertDataToDB();
    						sendResultMessage(SELECTSHOES_CREATETRUE);
    						// The return stops the success path from falling through to the
    						// CREATEFALSE post below.
    						return;
    					}
    				} catch (Exception e) {
    					 e.printStackTrace();
    				}
    			}
				sendResultMessage(SELECTSHOES_CREATEFALSE);
			}else if(isCreateFinish == 2){
				sendResultMessage(SELECTSHOES_CANCEL);
			}else{
				sendResultMessage(SELECTSHOES_CREATEFALSE);
			}
		}
	};
	
	/**
	 * The update counterpart of runnableCreateShoes. Only when the server update succeeds is the
	 * local row updated, and that happens before SELECTSHOES_CREATETRUE is posted.
	 */
	Runnable runnableUpdateShoes = new Runnable() {
		public void run(){
			int isUpdateFinish = updateDataToServer();
			if(isUpdateFinish == 1){
				updateDataToDB();
				sendResultMessage(SELECTSHOES_CREATETRUE);
			}else if(isUpdateFinish == 2){
				sendResultMessage(SELECTSHOES_CANCEL);
			}else{
				sendResultMessage(SELECTSHOES_CREATEFALSE);
			}
		}
	};
	
	/**
	 * Builds a log of the paired chip from its stored MAC, sensor id and chip version plus the
	 * shoe name, then uploads it. Any exception is only printed, so this upload never affects the
	 * guide's flow.
	 */
	Runnable runnableChipNumbserStat = new Runnable() {
		public void run(){
			try {
				String chip_mac = Utility.getSharedPreferenceValue(CreateShoesGuideActivity.this, "BLE_ADRESS", "");
		        String chip_pid = Utility.getSharedPreferenceValue(CreateShoesGuideActivity.this, "BLE_SENSOR_SI", "");
		        int chip_version =Utility.getSharedPreferenceValue(CreateShoesGuideActivity.this, "BLE_CHIP_VERSION", 0);
			
		        Log.d(TAG,TAG + "->" + "CHIP" + "->" + "mac: " + chip_mac);
		        Log.d(TAG,TAG + "->" + "CHIP" + "->" + "pid: " + chip_pid);
		        Log.d(TAG,TAG + "->" + "CHIP" + "->" + "version: " + chip_version);
		        
		        String chipDataLog = ChipDataConstructor.build(getApplicationContext(), chip_pid, chip_version, chip_mac, mShoesNameStr);
				ChipDataUploadUtil.upload(getApplicationContext(), chipDataLog);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_shoes_guide);
        initActionBar();
        Intent intent = getIntent();
        // Fields read here are later used as the payload by the worker threads, so they must be
        // set before any foot selection can start a write.
        mActionMode = intent.getIntExtra(EXTRA_ACTION_MODE, ACTION_MODE_CREATE);
        mShoesImageUrl = intent.getStringExtra("pic");
        mShoesNameStr = intent.getStringExtra("name");
        mShoesSerialNumberStr = intent.getStringExtra("serialnumber");
        mShoesBrandStr = intent.getStringExtra("brand");
        mShoesIdStr = intent.getStringExtra("shoesid");
        mIsSmart = intent.getLongExtra("isSmart", 0);
        limit = intent.getIntExtra("limit", 1500);
        mSeries = intent.getStringExtra("series");
        mShoesColor = intent.getStringExtra("Color");
        mShoesSize = intent.getStringExtra("Size");
        mShoesBuyDate = intent.getStringExtra("PurchaseDate");
        mGender = intent.getStringExtra("gender");
		mDressAlreadyButton = (Button) findViewById(R.id.dress_already);
		mStartValidateButton = (Button) findViewById(R.id.start_validate);
		mStartRunButton = (Button) findViewById(R.id.start_run);
		mViewMyShoesButton = (Button) findViewById(R.id.view_my_shoes);
		mDressLayout = findViewById(R.id.dress_guide_layout);
		mValidateControlLayout = findViewById(R.id.prepare_validate_layout);
		mValidateInprogressLayout = findViewById(R.id.in_progress_layout);
		mProgressView = mValidateInprogressLayout.findViewById(R.id.progress_scan);
		mValidateFinishLayout = findViewById(R.id.finish_layout);
		
		mDressAlreadyButton.setOnClickListener(mDressAlreadyListener);
		mStartValidateButton.setOnClickListener(mStartValidateListener);
		mStartRunButton.setOnClickListener(mStartRunListener);
		mViewMyShoesButton.setOnClickListener(mViewMyShoesListener);
		// In update mode the final button is relabelled, but it is still wired to
		// mViewMyShoesListener.
		if (mActionMode == ACTION_MODE_UPDATE) {
			mViewMyShoesButton.setText(R.string.create_smart_shoes_view_shoes_chip);
		}
        mSelectChipLayout = findViewById(R.id.select_foot_preference_layout);
        mLeftShoeView = (ImageView) findViewById(R.id.image_select_left);
        mRightShoeView = (ImageView) findViewById(R.id.image_select_right);
        mSelectLeftButton = (Button) findViewById(R.id.select_left);
        mSelectRightButton = (Button) findViewById(R.id.select_right);
        mSelectLeftButton.setOnClickListener(mLeftShoeSelectListener);
        mLeftShoeView.setOnClickListener(mLeftShoeSelectListener);
        mSelectRightButton.setOnClickListener(mRightShoeSelectListener);
        mRightShoeView.setOnClickListener(mRightShoeSelectListener);
		// Bluetooth enabling is requested and the service bind is started before the progress view
		// is set. The bind completes asynchronously in mServiceConnection.
		initBTAdapter();
		bindService();
		mGuideProgressView = (GuideProgressView) findViewById(R.id.guide_progress_view);
		mGuideProgressView.setActivedStepCount(1);
		mTitleView = (TextView) findViewById(R.id.addshoes_title);
		mTitleView.setText(mGuideProgressView.getCurrentStepDescription());
    }
	
    /**
     * Step 3: only the calibrate control layout is shown.
     */
    public void enterValidateView() {
    	mDressLayout.setVisibility(View.GONE);
		mValidateControlLayout.setVisibility(View.VISIBLE);
		mSelectChipLayout.setVisibility(View.GONE);
		mValidateInprogressLayout.setVisibility(View.GONE);
		mValidateFinishLayout.setVisibility(View.GONE);
		mGuideProgressView.setActivedStepCount(3);
		mTitleView.setText(mGuideProgressView.getCurrentStepDescription());
    }
    
	/**
	 * The in-progress layout and its loading animation start before the connection check. When the
	 * shoe is connected, the service's answer later arrives as MSG_USER_SETTING_CALIBRATION. When
	 * it is not connected, only a toast is shown.
	 */
	public void startCalibration() {
		mValidateInprogressLayout.setVisibility(View.VISIBLE);
		mValidateFinishLayout.setVisibility(View.GONE);
		mProgressView.setBackgroundResource(R.drawable.loading_animation);
		mLoadingAnimation = (AnimationDrawable) mProgressView.getBackground();
		mLoadingAnimation.start();
		if ((mBluetoothLeService != null) && mBluetoothLeService.isBTConnected()) {
			Log.d(TAG, "mBluetoothLeService.calibration");
			mBluetoothLeService.calibration();
		} else {
			showToatNoConnect();
		}
	}

	private void showToatNoConnect() {
		Toast.makeText(this, R.string.not_connect_shoes, Toast.LENGTH_SHORT).show();
	}

    private void initActionBar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.createshoes_actionbar);
		setSupportActionBar(toolbar);
		toolbar.setLogo(R.drawable.anta_logo_a);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    /**
     * Hands the default adapter to Utility.startBTEnable with REQUEST_ENABLE_BT.
     */
    private void initBTAdapter() {
    	int request = REQUEST_ENABLE_BT;
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		Utility.startBTEnable(this, mBluetoothAdapter, request);
	}
    
	@Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    
	@Override
	protected void onDestroy() {
		// Unbinding first and then clearing mHandler makes sendResultMessage a no-op for any
		// worker that finishes after destruction.
		this.unbindService(mServiceConnection);
		mHandler = null;
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (mBluetoothLeService != null) {
			// The handler is re-registered on every resume, so the service's callbacks point back
			// at this activity after it returns to the foreground.
			mBluetoothLeService.setCallbackHandler(mHandler);
		}
		activityIsResume = true;
		// Applies a failure or cancel that arrived while the activity was paused: the loading
		// dialog is closed and the guide finishes.
		if (mPendingCreateFail) {
			mPendingCreateFail = false;
			destroyLoadingDailog();
			finish();
		}
	}
	
    private void bindService() {
        Intent gattServiceIntent = new Intent(this, BLEService.class);
        // BIND_AUTO_CREATE starts the service if it is not already running. onServiceConnected
        // then stores it.
        bindService(gattServiceIntent, mServiceConnection,BIND_AUTO_CREATE);
    }
    
    /**
     *  Function:Get shoes address
     */
	public String getShoesMacAddress() {
		// Returns an empty string when no shoe address has been stored.
		String address = Utility.getSharedPreferenceValue(this, "BLE_ADRESS", "");
		return address;
	}
	
    /**
     *  Function:Whether to connect to the shoes
     */
    public boolean haveConnected() {
		// Connected means the service reports a connected device whose address equals the stored
		// shoe address. A null service or a null device yields false.
		return (mBluetoothLeService != null) && (mBluetoothLeService.getConnectedBLEdevices() != null) &&(mBluetoothLeService.getConnectedBLEdevices().getAddress().equals(getShoesMacAddress()));
	}
    
    public void setWhichFoot (int whichFoot) {
    	// The foot is stored before the connection check, so even without a connection a later
    	// server or database write still sends the last choice.
    	mSelectedFoot = whichFoot;
        if (haveConnected()) {
        	Log.d(TAG, "setWhichFoot:" + whichFoot);
        	mSelectedFoot = whichFoot;
            // A worker is started from this command only indirectly, when the service answers with
            // message 17.
            mBluetoothLeService.setWhichFoot(whichFoot);
            // The dialog is shown only when the command is sent. Only the SELECTSHOES_* handler
            // cases dismiss it.
            showLoadingDailog(getResources().getString(R.string.waitserver_toget));
        }else{
            Toast.makeText(this, R.string.not_connect_shoes,Toast.LENGTH_SHORT).show();
        }
    }
    
    @Override
    public void onBackPressed() {
        // Back never closes the guide directly; the user must confirm in a dialog first.
        showConfirmDialog();
    }
    
    private void showConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(CreateShoesGuideActivity.this);
        builder.setTitle(R.string.dialog_confirm_title);
        builder.setMessage(R.string.dialog_create_smart_shoes_guide_confirm_message);
        
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
            }
        });

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                // On confirm, create mode returns to AddNewShoesActivity and update mode returns
                // to that shoe's detail screen. The guide finishes in both cases, and also in any
                // other mode.
                if (mActionMode == ACTION_MODE_CREATE) {
                	Intent intent = new Intent();
	                intent.setClass(CreateShoesGuideActivity.this, AddNewShoesActivity.class);
	                startActivity(intent);
                } else if (mActionMode == ACTION_MODE_UPDATE) {
	                Intent intent = new Intent();
	                intent.setClass(CreateShoesGuideActivity.this, ShoesInfoActivity.class);
	                intent.putExtra("shoesid", mShoesIdStr);
	                startActivity(intent);
                }
                CreateShoesGuideActivity.this.finish();
            }
        });
        builder.create();
        builder.show();
    }
    
    /**
     * Reuses one dialog instance and only changes its message.
     */
    private void showLoadingDailog(String message) {  
        if (mLoadingDialog == null) {
        	mLoadingDialog = new AntaLoadDailog(this);  
		}
        mLoadingDialog.show(message);  
    }  
    
    /**
     * Hides the dialog but keeps the instance; destroyLoadingDailog also drops it.
     */
    private void dismissLoadingDailog() {
        if (mLoadingDialog != null) {
        	mLoadingDialog.dismiss();  
		}
    }
    
    private void destroyLoadingDailog() {
        if (mLoadingDialog != null) {
        	mLoadingDialog.dismiss();  
        	mLoadingDialog = null;
		}
    }
    
    
    /**
     * Blocking network call used from runnableUpdateShoes. It returns 1 for HTTP 200, 2 for status
     * -199, and 0 for any other status or any exception. Only the other-status path shows a toast.
     * The update does not send the serial number, photo, IsSmart, color or limit.
     */
    private int updateDataToServer(){
    	int taskFinish = 0;
		try {
			CloudApi api = new CloudApi(this);
			CloudRequestData acc = new CloudRequestData();
			
			// Clears the request list so only the items added below are sent.
			acc.getDatalist().clear();
			
			CloudRequestDataItem accDataBrand = new CloudRequestDataItem();
			accDataBrand.setKey("Brand");
			accDataBrand.setValue(mShoesBrandStr);
			acc.getDatalist().add(accDataBrand);

			CloudRequestDataItem accDataName = new CloudRequestDataItem();
			accDataName.setKey("Name");
			accDataName.setValue(mShoesNameStr);
			acc.getDatalist().add(accDataName);
			
			CloudRequestDataItem issmart = new CloudRequestDataItem();
			issmart.setKey("Series");
			issmart.setValue(mSeries);
			acc.getDatalist().add(issmart);

			CloudRequestDataItem accDataSize = new CloudRequestDataItem();
			accDataSize.setKey("Size");
			accDataSize.setValue(mShoesSize);
			acc.getDatalist().add(accDataSize);

			CloudRequestDataItem accDataPurchaseDate = new CloudRequestDataItem();
			accDataPurchaseDate.setKey("PurchaseDate");
			accDataPurchaseDate.setValue(mShoesBuyDate);
			acc.getDatalist().add(accDataPurchaseDate);
			
			String address = Utility.getSharedPreferenceValue(this, "BLE_ADRESS", "");
			String sensor = Utility.getSharedPreferenceValue(this, "BLE_SENSOR_SI", "");

			CloudRequestDataItem accDataSensor = new CloudRequestDataItem();
			accDataSensor.setKey("Sensor");
			accDataSensor.setValue(sensor);
			acc.getDatalist().add(accDataSensor);

			CloudRequestDataItem accDataBTMac = new CloudRequestDataItem();
			accDataBTMac.setKey("BTMac");
			accDataBTMac.setValue(address);
			acc.getDatalist().add(accDataBTMac);

			CloudRequestDataItem accDataFeet = new CloudRequestDataItem();
			accDataFeet.setKey("Feet");
			// The foot goes over the wire as a string, "1" for left or "0" for right.
			accDataFeet.setValue(String.valueOf(mSelectedFoot));
			acc.getDatalist().add(accDataFeet);
			
			// The server record to change is chosen by the shoe id from the launch intent.
			CloudResponeseData m_MyShoesDatas = api.updateUserShoes(mShoesIdStr, acc);
			if(m_MyShoesDatas.getStatusCode() == 200){
				Log.e("wxd","insertDataToServer OK");
				taskFinish = 1;
			}else if(m_MyShoesDatas.getStatusCode() == -199){
				taskFinish = 2;
			}else{
				String content = "Can't set Data to Server.";
				// This method runs on a worker thread, so the toast is posted to the UI thread.
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getApplicationContext(), content, Toast.LENGTH_SHORT).show();
					}
				});
				taskFinish = 0;
			}
		} catch (Exception e) {
			Log.e("wxd","updateDataToServer e="+e.toString());
		}
		return taskFinish;
    }
    
    /**
     * The BLE columns are written only when mIsSmart is exactly 1. The row is matched by shoe id,
     * and the data version is then increased. It returns false if any step throws.
     */
    private boolean updateDataToDB(){
    	boolean taskFinish = true;
    	
		try {
			ContentValues values = new ContentValues();
			values.put(MyShoesTable.COLUMN_BRAND, mShoesBrandStr);
			values.put(MyShoesTable.COLUMN_NAME, mShoesNameStr);
			values.put(MyShoesTable.COLUMN_SIZE, mShoesSize );
			values.put(MyShoesTable.COLUMN_PURCHASE_DATE, mShoesBuyDate);
			if(mIsSmart == 1){
				String address = Utility.getSharedPreferenceValue(this, "BLE_ADRESS", "");
				String sensor = Utility.getSharedPreferenceValue(this, "BLE_SENSOR_SI", "");

				values.put(MyShoesTable.COLUMN_BIND_MAC, address);
				values.put(MyShoesTable.COLUMN_SENSOR, sensor);
				values.put(MyShoesTable.COLUMN_FEET, mSelectedFoot);
			}

	        String where = MyShoesTable.COLUMN_SHOES_ID + " =? ";
	        String[] selectionArgs = { mShoesIdStr };
	        
	        getContentResolver().update(SportsProviderContract.URI_MYSHOES, values, where, selectionArgs);
	        updateDBVersion();
			Log.e("wxd","updateDataToDB OK");
		} catch (Exception e) {
			Log.e("wxd","updateDataToDB e="+e.toString());
			taskFinish = false;
		}
		return taskFinish;
	}
    
    /**
     * activityIsResume is written in onResume and onPause. mPendingCreateFail records a close that
     * came in while paused.
     */
    private boolean activityIsResume = false;
    private boolean mPendingCreateFail = false;

    private void sendResultMessage(int what) {
        // mHandler is copied to a local first, so onDestroy setting the field to null between the
        // check and the send cannot cause a null dereference.
        Handler handler = mHandler;
        if (handler != null) {
            // A delay of 0 still queues the message, so the handler always runs on the main thread
            // even though the caller is a worker.
            handler.sendEmptyMessageDelayed(what, 0);
        }
    }
    @Override
	protected void onPause() {
    	super.onPause();
    	// Cleared here so that failure results arriving in the background are deferred, not acted
    	// on.
    	activityIsResume = false;
	}
    
    /**
     * Blocking network call used from runnableCreateShoes, with the same return codes as
     * updateDataToServer: 1 for 200, 2 for -199, and 0 for anything else or an exception. Unlike
     * the update, it also sends the serial number, photo, color, limit and IsSmart.
     */
    private int insertDataToServer(){
    	int taskFinish = 0;	
		try {
			CloudApi api = new CloudApi(this);
			CloudRequestData acc = new CloudRequestData();
			
			acc.getDatalist().clear();
			
			CloudRequestDataItem accDataBrand = new CloudRequestDataItem();
			accDataBrand.setKey("Brand");
			accDataBrand.setValue(mShoesBrandStr);
			acc.getDatalist().add(accDataBrand);

			CloudRequestDataItem accDataName = new CloudRequestDataItem();
			accDataName.setKey("Name");
			accDataName.setValue(mShoesNameStr);
			acc.getDatalist().add(accDataName);
			
			CloudRequestDataItem accDataSerialNumber = new CloudRequestDataItem();
			accDataSerialNumber.setKey("SerialNumber");
			accDataSerialNumber.setValue(mShoesSerialNumberStr);
			acc.getDatalist().add(accDataSerialNumber);
			
			boolean issmart = false;
			// Only an mIsSmart value of exactly 1 is sent as true; any other value is sent as
			// false.
			if(mIsSmart == 1){
				issmart = true;
			}
			CloudRequestDataItem accDataIsSmart = new CloudRequestDataItem();
			accDataIsSmart.setKey("IsSmart");
			accDataIsSmart.setValue(issmart);
			acc.getDatalist().add(accDataIsSmart);

			CloudRequestDataItem accDataPhoto = new CloudRequestDataItem();
			accDataPhoto.setKey("Photo");
			accDataPhoto.setValue(mShoesImageUrl);
			acc.getDatalist().add(accDataPhoto);
			
			CloudRequestDataItem issmart2 = new CloudRequestDataItem();
			issmart2.setKey("Series");
			issmart2.setValue(mSeries);
			acc.getDatalist().add(issmart2);
			
			CloudRequestDataItem accDataColor =  new CloudRequestDataItem();
			accDataColor.setKey("Color");
			accDataColor.setValue(mShoesColor);
			acc.getDatalist().add(accDataColor);
			
			CloudRequestDataItem accDataSize = new CloudRequestDataItem();
			accDataSize.setKey("Size");
			accDataSize.setValue(mShoesSize);			
			acc.getDatalist().add(accDataSize);
			Log.e("wxd","smart mShoesSize =" + mShoesSize);
			
			CloudRequestDataItem accDataPurchaseDate = new CloudRequestDataItem();
			accDataPurchaseDate.setKey("PurchaseDate");
			accDataPurchaseDate.setValue(mShoesBuyDate);
			acc.getDatalist().add(accDataPurchaseDate);

			String sensor = Utility.getSharedPreferenceValue(this, "BLE_SENSOR_SI", "");
			CloudRequestDataItem accDataSensor = new CloudRequestDataItem();
			accDataSensor.setKey("Sensor");
			accDataSensor.setValue(sensor);
			acc.getDatalist().add(accDataSensor);

			String address = Utility.getSharedPreferenceValue(this, "BLE_ADRESS", "");
			CloudRequestDataItem accDataBTMac = new CloudRequestDataItem();
			accDataBTMac.setKey("BTMac");
			accDataBTMac.setValue(address);
			acc.getDatalist().add(accDataBTMac);

			CloudRequestDataItem accDataFeet = new CloudRequestDataItem();
			accDataFeet.setKey("Feet");
			accDataFeet.setValue(String.valueOf(mSelectedFoot));
			acc.getDatalist().add(accDataFeet);

			CloudRequestDataItem accDataLimit = new CloudRequestDataItem();
			accDataLimit.setKey("Limit");
			accDataLimit.setValue(limit);
			acc.getDatalist().add(accDataLimit);
			
			CloudResponeseData m_MyShoesDatas = api.addUserShoes(acc);
			if(m_MyShoesDatas.getStatusCode() == 200){
				Log.e("wxd","insertDataToServer OK");
				taskFinish = 1;
			}else if(m_MyShoesDatas.getStatusCode() == -199){
				taskFinish = 2;
			}else{
				String content = "Can't set Data to Server.";
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getApplicationContext(), content, Toast.LENGTH_SHORT).show();
					}
				});
				taskFinish = 0;
			}
		} catch (Exception e) {
			Log.e("wxd","insertDataToServer e="+e.toString());
		}
		return taskFinish;
    }

	/**
	 * Inserts the row built from the server-confirmed fields set in runnableCreateShoes. BLE
	 * columns are added only for smart shoes. The data version is then increased. It returns false
	 * if any step throws.
	 */
	private boolean insertDataToDB(){
		boolean taskFinish = true;
		try {
			ContentValues values = new ContentValues();
			values.put(MyShoesTable.COLUMN_SHOES_ID, mShoesIdStr );
			values.put(MyShoesTable.COLUMN_SERIAL_NUMBER, mShoesSerialNumberStr );
			values.put(MyShoesTable.COLUMN_BRAND, mShoesBrandStr);
			values.put(MyShoesTable.COLUMN_NAME, mShoesNameStr);
			values.put(MyShoesTable.COLUMN_IS_SMART, mIsSmart);
			values.put(MyShoesTable.COLUMN_THUMB_URL, mShoesImageUrl);
			values.put(MyShoesTable.COLUMN_COLOR, mShoesColor);
			values.put(MyShoesTable.COLUMN_SIZE, mShoesSize );
			values.put(MyShoesTable.COLUMN_PURCHASE_DATE, mShoesBuyDate);
			values.put(MyShoesTable.COLUMN_LIMIT, limit);
			values.put(MyShoesTable.COLUMN_SERIES, mSeries);
			if(mIsSmart != 0){
				values.put(MyShoesTable.COLUMN_BIND_MAC, mShoesBTMAC);
				values.put(MyShoesTable.COLUMN_SENSOR, mShoesSensor);
				values.put(MyShoesTable.COLUMN_FEET, mSelectedFoot);
			}
			getContentResolver().insert(SportsProviderContract.URI_MYSHOES, values);
			updateDBVersion();
			Log.e("wxd","insertDB OK");
		} catch (Exception e) {
			taskFinish = false;
			Log.e("wxd","insertDataToDB e="+e.toString());
		}
		return taskFinish;
	}
    
    /**
     * Reads the version from the first row and increases it by one. For example, a stored "7"
     * becomes 8, and the update with a null selection writes it to every row. If the cursor is
     * null or empty, version stays -1 and nothing is written. A non-numeric value throws to the
     * caller's catch.
     */
    private void updateDBVersion(){
    	int version = -1;
		Cursor c = getContentResolver().query(SportsProviderContract.URI_VERSION, null, null, null, null);
		if(c!=null && c.getCount() > 0){
			c.moveToPosition(0);
			version = Integer.valueOf(c.getString(c.getColumnIndex(VersionTable.COLUMN_VERSION))).intValue();
			version++;
		}
		if(c != null){
			c.close();
		}
		if(version != -1){
	        ContentValues values2 = new ContentValues();
			values2.put(VersionTable.COLUMN_VERSION, version);
			getContentResolver().update(SportsProviderContract.URI_VERSION, values2, null, null);
		}
    }

	public void showValidateFailDialog(Context context) {
		// The finish layout is made INVISIBLE rather than GONE, so it still takes up its space
		// behind the dialog.
		mValidateInprogressLayout.setVisibility(View.GONE);
		mValidateFinishLayout.setVisibility(View.INVISIBLE);
		// A fail dialog that is still showing is dismissed before a new one replaces it, so
		// repeated failures never stack dialogs.
		if (mValidateFailDialog != null) {
			if (mValidateFailDialog.isShowing()) {
				mValidateFailDialog.dismiss();
			}
		}
		mValidateFailDialog = new Dialog(context, R.style.CustomDialog);
		final LayoutInflater inflater = LayoutInflater.from(context);
		final View view = inflater.inflate(R.layout.dialog_validate_fail_layout, null);
		mValidateFailDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mValidateFailDialog.setContentView(view);
		mValidateFailDialog.setCanceledOnTouchOutside(false);
		Window dialogWindow = mValidateFailDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		DisplayMetrics d = context.getResources().getDisplayMetrics();
		// The dialog is sized from the screen. For example, a 1080x1920 display gives a dialog of
		// 864 by 768 pixels.
		lp.width = (int) (d.widthPixels * 0.8);
		lp.height = (int) (d.heightPixels * 0.4);
		dialogWindow.setAttributes(lp);
		Button tryAgainButton = (Button) view.findViewById(R.id.try_again_btn);
		tryAgainButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mValidateFailDialog.dismiss();
				// Retry goes through the handler after 500 ms instead of calling startCalibration
				// directly.
				mHandler.sendEmptyMessageDelayed(MSG_START_CALIBRATION, 500);
			}
		});
		// The dialog can be closed with back but not by touching outside it. Closing it this way
		// leaves the progress layout hidden and starts no new calibration.
		mValidateFailDialog.setCancelable(true);
		mValidateFailDialog.show();
	}
	 
}
