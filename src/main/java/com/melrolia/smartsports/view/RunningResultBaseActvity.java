/*
 * Shows the results of a finished run and lets the user upload them and then share them as a
 * single image. On creation the activity binds to BLEService. Once connected, it reads the
 * RunningManager results, draws the GPS route on a map fragment and, when smart shoes are worn,
 * syncs chip data from the shoes before the results count as ready. Worker threads, the service
 * and the map fragment report back by sending message codes to mHandler on the main looper, which
 * drives dialogs, view updates and the share preview. The publish button works in two steps: the
 * first press saves and uploads. Later presses splice the drawing caches of the checked sections
 * into one bitmap, after the live map has been swapped for a snapshot. The flags mHasUploaded,
 * mHasSetPhoto and mHasSyncSuccessed decide which branch each action takes.
 */
package com.melrolia.smartsports.view;

import static com.melrolia.smartsports.service.runcore.RunningManager.IS_WEARING_SMART_SHOES;
import static com.melrolia.smartsports.service.runcore.RunningManager.NOW_RUN_TYPE;
import static com.melrolia.smartsports.utils.BitmapUtils.blurBitmap;
import static com.melrolia.smartsports.utils.BitmapUtils.getScreenWidth;
import static com.melrolia.smartsports.utils.BitmapUtils.getSmallBitmap;
import static com.melrolia.smartsports.utils.BitmapUtils.spliceBitmap;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.solrovel.antarun.R;
import com.melrolia.smartsports.map.CustMapFragment;
import com.melrolia.smartsports.pairshoes.utils.Utility;
import com.melrolia.smartsports.service.BLEService;
import com.melrolia.smartsports.service.gps.CustLocation;
import com.melrolia.smartsports.service.gps.GpsTransformer;
import com.melrolia.smartsports.service.runcore.DataManager;
import com.melrolia.smartsports.service.runcore.OverViewData;
import com.melrolia.smartsports.service.runcore.RunningManager;
import com.melrolia.smartsports.service.runcore.RunningManager.RunType;
import com.melrolia.smartsports.service.sync.SyncManager;
import com.melrolia.smartsports.service.sync.SyncingListener;
import com.melrolia.smartsports.utils.BitmapUtils;
import com.melrolia.smartsports.utils.DialogAdapter;
import com.melrolia.smartsports.utils.RunningVoicePlayManager;
import com.melrolia.smartsports.utils.ShoesImageTask;
import com.melrolia.smartsports.utils.Utils;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class RunningResultBaseActvity extends AppCompatActivity implements
		OnClickListener {
	/**
	 * Log tag used when decoding a picked image fails.
	 */
	private static final String TAG = "RunningResultBaseActvity";

	/**
	 * Message codes handled in mHandler.handleMessage; MSG_SYNC_FAIL is raised by the sync
	 * listener on failure.
	 */
	private static final int MSG_SYNC_FAIL = 30;
	private static final int MSG_RUN_RESULT_REMIND_SYNC = 31;
	private static final int MSG_RUN_RESULT_UPDATE_VIEW = 32;
	private static final int MSG_RUN_RESULT_SAVE_UPLOAD_START = 33;
	private static final int MSG_RUN_RESULT_SAVE_UPLOAD_FINISH = 34;
	private static final int MSG_RUN_RESULT_IMAGE_CREATED = 35;
	/**
	 * These codes are also passed to startActivityForResult as request codes and matched in
	 * onActivityResult.
	 */
	private static final int MSG_RUN_RESULT_LOAD_IMAGE = 36;
	private static final int MSG_RUN_RESULT_TAKE_PICTURE = 37;
	/**
	 * Used only as a request code: the share preview's result either finishes this activity or
	 * brings back the share switches.
	 */
	private static final int MSG_RUN_RESULT_SHARE_PREVIEW = 38;

	/**
	 * Sent by transformMapView when the map is not shared; it falls through to the snapshot case
	 * with a null obj, so the image is built without a snapshot.
	 */
	private static final int MSG_RUN_RESULT_NO_MAP = 39;

	/**
	 * Created lazily by showLoadingDailog and reused afterwards; only destroyLoadingDailog drops
	 * the reference.
	 */
	private AntaLoadDailog mLoadingDialog = null;
	private CustMapFragment mCustMapFragment;

	/**
	 * Set by bindService so that unbindService in onDestroy runs only after a bind was made.
	 */
	private boolean mIsBindServiceActionHappened = false;
	private Context mContext;
	/**
	 * Both this field and mDataManager are filled in startGettingData and stay null until the
	 * service connection has produced data.
	 */
	private RunningManager mRunningManager;
	/**
	 * Set in onServiceConnected and cleared in onServiceDisconnected; most refresh methods
	 * dereference it directly.
	 */
	private BLEService mBluetoothLeService;
	private DataManager mDataManager;
	private TextView mRuntimeTextView;
	private TextView mDistanceTextView;
	private TextView mCalTextView;
	private TextView mStepFreqTextView;
	private TextView mAvgSpeedTextView;
	private TextView mMaxSpeedTextView;
	private TextView mMinSpeedTextView;
	private TextView mClimbTextView;
	private TextView mChipAvgOffsetTextView;
	private TextView mSpeedPerHourTextView;
	private TextView mTotalStepTextView;
	private TextView mStepStrideTextView;
	private TextView mChipFootFrontTextView;
	private TextView mChipFootTailTextView;
	private TextView mChipFootInTextView;
	private TextView mChipFootOutTextView;
	private TextView mChipFootForceTextView;
	private TextView mChipFootForceTimesTextView;
	private TextView mChipFootNormalTextView;
	private TextView mChipRunningPostureTextView;
	protected TextView mTitleTextView;
	private TextView mChipFootMiddleTextView;
	private ImageView mPhotoImageView;

	private ImageView mSnapshotImageView;
	private ImageView mChipImageView;
	private ImageView mRunningPostureWarnningIcon;
	private ImageView mShoesImageView;
	private ImageView mPhotoBgView;
	private TextView mClimbUnitTextView;

	private View mScrollView;
	private View mMapContainerView;
	private View mMapContentView;
	private View mBasicContentView;
	private View mScienceContentView;
	private View mShareContentView;
	private View mBottomBarView;
	private View mPhotoContentView;
	private View mMapTitleButtonView;
	private View mBasicTitleButtonView;
	private View mScienceTitleButtonView;
	private View mPhotoTitleButtonView;
	private View mCongratulateView;
	private View mAnalysisView;
	private View mAnalysisTitleView;

	private Switch mPhotoShareSwitch;
	private Switch mMapShareSwitch;
	private Switch mBasicShareSwitch;
	private Switch mScienceShareSwitch;

	private Button mSaveAndUploadBtn;
	private TextView mNoThanks;

	/**
	 * Output file chosen in takePicture; onActivityResult decodes it when the camera returns no
	 * data Uri.
	 */
	private String mPhotoPath;

	private static final String PER = "%";

	/**
	 * True once a decoded picture is shown in the photo section; unchecking the photo switch
	 * clears it. It decides whether the photo section counts for sharing.
	 */
	private boolean mHasSetPhoto = false;
	/**
	 * Set when the first upload attempt finishes, whether it succeeded or failed. From then on the
	 * publish button builds the share image instead of uploading.
	 */
	private boolean mHasUploaded = false;
	/**
	 * Result of the last shoe sync; while smart shoes are worn, isRunningDataReady returns this
	 * value.
	 */
	private boolean mHasSyncSuccessed = false;
	/**
	 * Kept so that a retry dialog still on screen is dismissed before a new one is shown.
	 */
	AlertDialog mRetryDialog;

	/**
	 * On connect, without smart shoes the results are read at once. With shoes, when
	 * Utility.startBTEnable returns false the service either connects (the result arrives later as
	 * MSG_CONNECT_RESULT) or, if already connected, the results are read now. When it returns
	 * true, nothing happens here; request code 123 in onActivityResult repeats the same
	 * connect-or-read step after an OK result.
	 */
	private final ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName componentName,
				IBinder service) {
			mBluetoothLeService = ((BLEService.LocalBinder) service)
					.getService();
			// Routes the service's connect and disconnect results into this activity's handler.
			mBluetoothLeService.setCallbackHandler(mHandler);
			if (!RunningManager.IS_WEARING_SMART_SHOES) {
				startGettingData();
			} else {
				if (!Utility.startBTEnable(RunningResultBaseActvity.this,
						BluetoothAdapter.getDefaultAdapter(), 123)) {
					if (!mBluetoothLeService.isBTConnected()) {
						mBluetoothLeService.autoConnect();
					} else {
						startGettingData();

					}
				}

			}
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			mBluetoothLeService = null;

		}

	};
	/**
	 * Bound to the main looper so messages sent from worker threads are handled on the UI thread,
	 * where views may be touched.
	 */
	protected Handler mHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// connection result reported by the BLE service
			case BLEService.MSG_CONNECT_RESULT:
				Log.d("RunningResultBaseActvity", "MSG_CONNECT_RESULT");
				// Reached after autoConnect; reading starts only once the shoes are connected.
				startGettingData();
				break;
			case BLEService.MSG_DISCONNECT_RESULT:
				break;
			case MSG_RUN_RESULT_REMIND_SYNC:
				Log.d("RunningResultBaseActvity", "MSG_RUN_RESULT_REMIND_SYNC");
				showToast();
				break;
			case MSG_RUN_RESULT_UPDATE_VIEW:
				Log.d("RunningResultBaseActvity", "MSG_RUN_RESULT_UPDATE_VIEW");
				dismissLoadingDailog();
				break;
			case MSG_RUN_RESULT_SAVE_UPLOAD_START:
				Log.d("RunningResultBaseActvity",
						"MSG_RUN_RESULT_SAVE_UPLOAD_START");
				showLoadingDailog(getResources().getString(
						R.string.save_upload_dailog_text));
				break;
			case MSG_RUN_RESULT_SAVE_UPLOAD_FINISH:

				Log.d("RunningResultBaseActvity",
						"MSG_RUN_RESULT_SAVE_UPLOAD_FINISH");
				// obj carries the Boolean boxed in publishResult's worker thread.
				boolean uploadResult = (boolean) msg.obj;
				if (uploadResult) {
					mTitleTextView.setText(R.string.share_page_title);
					Toast.makeText(mContext, R.string.upload_success,
							Toast.LENGTH_SHORT).show();
				}
				else {
					showUploadFailDialog();
				}
				// Both success and failure fall through to here: the page scrolls up, the upload
				// counts as done and the share switches appear, so the next publish press shares.
				mHandler.post(scrollUp);
				mHasUploaded = true;
				dismissLoadingDailog();
				showShareConfigButtuns();
				break;
			case MSG_RUN_RESULT_IMAGE_CREATED:

				// obj is null when createShareImage found no section to splice. getShareImageUrl
				// then returns null, so only the dialog is dismissed and no preview opens.
				Bitmap bm = (Bitmap) msg.obj;
				String url = getShareImageUrl(bm);
				dismissLoadingDailog();
				if (null != url) {
					Intent i = new Intent();
					i.putExtra("com.melrolia.smartsports.sharepage.imge.url", url);
					i.setClass(RunningResultBaseActvity.this,
							SharePageActivity.class);
					// The preview result comes back under MSG_RUN_RESULT_SHARE_PREVIEW in
					// onActivityResult.
					startActivityForResult(i, MSG_RUN_RESULT_SHARE_PREVIEW);
				}
				break;
			case MSG_SYNC_FAIL:
				showRetryDialog();
				break;
			// Both the map and no-map paths end here; only a non-null snapshot replaces the live
			// map.
			case MSG_RUN_RESULT_NO_MAP:
			// map snapshot result from the map fragment
			case CustMapFragment.MSG_SNAPSHOT_CREATED:
				if (null != msg.obj) {
					replaceMapWithSnapshot((Bitmap) msg.obj);
				}
				// Posted rather than called, so the share image is built in a later handler turn,
				// after the map container has been hidden.
				mHandler.post(getImageRunnable);
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}
	};
	/**
	 * Runs on the main thread via mHandler. It reads the drawing caches and hands the spliced
	 * bitmap back through the handler as MSG_RUN_RESULT_IMAGE_CREATED.
	 */
	private Runnable getImageRunnable = new Runnable() {
		@Override
		public void run() {
			final Bitmap shareBitmap = createShareImage();
			Message msg = Message.obtain();
			msg.what = MSG_RUN_RESULT_IMAGE_CREATED;
			msg.obj = shareBitmap;
			mHandler.sendMessage(msg);
		}
	};
	/**
	 * Posted by updateView with a one-second delay so the filled-in results are scrolled into
	 * view.
	 */
	private Runnable scrollDown = new Runnable() {
		@Override
		public void run() {
			scroll2Bottom();
		}
	};
	/**
	 * Posted when an upload attempt finishes.
	 */
	private Runnable scrollUp = new Runnable() {
		@Override
		public void run() {
			scroll2Top();
		}
	};
	/**
	 * Registered on the SyncManager by doSync. UI work in onSyncEnd goes through mHandler.post
	 * instead of touching views from the caller's thread.
	 */
	SyncingListener mListener = new SyncingListener() {

        public void onSyncSlotData2OneRunningStart() {
        }

        public void onSyncStart() {
            Log.d("SyncManager", "onSyncStart() called in RunningResultBaseActivity");
        }

        public void onSyncSlotData2OneRunningEnd(boolean successed) {
        }

        public void onSyncEnd(final boolean successed) {
            Log.d("SyncManager", "onSyncEnd("+successed+") called in RunningResultBaseActivity");
            // Stored before the UI refresh is posted, so the updateView call below sees
            // isRunningDataReady as true and the result voice plays.
            mHasSyncSuccessed = successed;
            if (successed) {
                new Thread(new Runnable() {
                    public void run() {
                        // Chip data is imported on its own thread; the loading dialog stays up
                        // until this returns and the refresh is posted.
                        final int id = mDataManager.inputAllChipData_transmitLastRunnging(mContext);
                        mHandler.post(new Runnable() {public void run() {
                        	dismissLoadingDailog();
                        	updateView();
							if (id == -1) {
								Toast.makeText(mContext,
										R.string.sync_success_toast,
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(mContext,
										R.string.sync_success_toast,
										Toast.LENGTH_SHORT).show();
							}
						}});
                    }
                }).start();
                // Runs right after the import thread starts, without waiting for it to finish.
                disconnectBT();
            } else {
            	mHandler.post(new Runnable() {
            		public void run() {
                        Toast.makeText(mContext, "Error, Sync Fail, You can clear data and try again!!!", Toast.LENGTH_SHORT).show();
            			dismissLoadingDailog();
            			// After the error toast, the retry dialog is raised through the handler.
            			mHandler.sendEmptyMessage(MSG_SYNC_FAIL);
            		}
            	});
            }
        }
    };

	/**
	 * Turns a speed in seconds into minutes and seconds for the run_indoor_speed string; for
	 * example, 345 gives min 5 and sec 45. Zero shows "--". It formats through
	 * mBluetoothLeService, so the service must be connected.
	 */
	private String getSpeedString(int speedInSec) {
		String speed;
		if (speedInSec == 0) {
			speed = "--";
		} else {
			int min = speedInSec / 60;
			int sec = speedInSec % 60;
			speed = mBluetoothLeService.getString(R.string.run_indoor_speed,
					min, sec);
		}
		return speed;
	}

	/**
	 * Called only from updateView, which has already checked that the service is non-null. The
	 * result voice plays only when data is ready: always without shoes, and with shoes only after
	 * a successful sync. The first refresh from startGettingData is therefore silent when shoes
	 * are worn.
	 */
	private void refreshBasicData() {
		final RunningManager runningManager = mBluetoothLeService
				.getRunningManager();

		final float velocity = runningManager.getVelocity_result();
		Log.d("gengqiang", "refreshBasicData->velocity:" + velocity);
		updateCongratulateView(velocity);
		// Locale.ENGLISH keeps a dot as the decimal separator, so 10.5 shows as "10.50".
		mSpeedPerHourTextView.setText(String.format(Locale.ENGLISH, "%.2f",
				velocity));
		mStepStrideTextView.setText(runningManager.getStepStride_result());
		mTotalStepTextView.setText(runningManager.getStepCount_result());
		mStepFreqTextView.setText(runningManager.getStepFreq_result());
		mDistanceTextView.setText(runningManager.getDistance_result());
		mRuntimeTextView.setText(runningManager.getEllapsedTime());
		mCalTextView.setText(runningManager.getCallorie_result());

		mAvgSpeedTextView.setText(getSpeedString(runningManager.getAvgSpeed()));
		mMaxSpeedTextView.setText(getSpeedString(runningManager.getMaxSpeed()));
		mMinSpeedTextView.setText(getSpeedString(runningManager.getMinSpeed()));
		mClimbTextView.setText(runningManager.getAllClimb_result());
		if (isRunningDataReady()) {
			playRunningResultVoice();
		}
	}

	/**
	 * Stores the current shoes id as the image view's tag before handing the view to
	 * ShoesImageTask.
	 */
	private void refreshShoesView() {
		final RunningManager runningManager = mBluetoothLeService
				.getRunningManager();
		mShoesImageView.setTag(runningManager.getCurrentShoesId());
		new ShoesImageTask(mContext).execute(mShoesImageView);
	}

	/**
	 * The distance result is a string parsed with Float.valueOf; text that is not numeric throws
	 * NumberFormatException.
	 */
	public void playRunningResultVoice() {
		final RunningManager runningManager = mBluetoothLeService
				.getRunningManager();
		RunningVoicePlayManager.getInstance().playRunningEnd(
				Float.valueOf(runningManager.getDistance_result()),
				runningManager.getEllapsedTimeInt(),
				runningManager.getAvgSpeed());
	}

	/**
	 * Fills the chip analysis section, shown only with smart shoes. The normal share is 100 minus
	 * the in and out shares; for example, in 20 and out 15 give normal 65, which is the largest,
	 * so the posture counts as normal. If normal is not strictly the largest, a warning is shown
	 * for whichever of in or out is larger, and a tie goes to out. For example, in 45, out 10 and
	 * normal 45 give an in-foot warning.
	 */
	private void refreshSmartShoesData() {

		mAnalysisTitleView.setVisibility(View.VISIBLE);
		mAnalysisView.setVisibility(View.VISIBLE);
		mChipImageView.setVisibility(View.VISIBLE);
		OverViewData overViewData = mBluetoothLeService.getRunningManager()
				.getDataManager().getOverViewData();

		mChipFootFrontTextView.setText(overViewData.mChipFootFrontD + PER);
		mChipFootTailTextView.setText(overViewData.mChipFootTailD + PER);
		int footInD = overViewData.mChipFootInD;
		int footOutD = overViewData.mChipFootOutD;
		int footNormalD = 100 - footInD - footOutD;
		mChipFootInTextView.setText(footInD + PER);
		mChipFootOutTextView.setText(footOutD + PER);
		mChipFootNormalTextView.setText(footNormalD + PER);

		if (footNormalD > footOutD && footNormalD > footInD) {
			mChipRunningPostureTextView
					.setText(R.string.run_history_track_record_normal_posture_text);
			mChipRunningPostureTextView
					.setBackgroundResource(R.color.history_track_recored_warning_normal_color);
			mRunningPostureWarnningIcon.setImageResource(R.drawable.icon_fine_a);
		} else {
			mRunningPostureWarnningIcon.setImageResource(R.drawable.icon_alarm_a);
			mChipRunningPostureTextView
					.setBackgroundResource(R.color.history_track_recored_warning_textcolor);
			if (footInD > footOutD) {
				mChipRunningPostureTextView
						.setText(R.string.run_history_track_record_warn_posture_in_text);
				mChipFootInTextView
						.setTextColor(getResources().getColor(
								R.color.history_track_recored_warning_textcolor));
			} else {
				mChipRunningPostureTextView
						.setText(R.string.run_history_track_record_warn_posture_out_text);
				mChipFootOutTextView
						.setTextColor(getResources().getColor(
								R.color.history_track_recored_warning_textcolor));
			}
		}

		mChipAvgOffsetTextView.setText(String.format(Locale.ENGLISH, "%.1f",
				overViewData.mChipAvgOffSet));

		// Middle share is what remains after front and tail; front 30 and tail 25 give "45%".
		mChipFootMiddleTextView.setText((100 - overViewData.mChipFootFrontD
				- overViewData.mChipFootTailD) + PER);

		// Weight is stored as a string with "0" meaning unset, in which case the force text is
		// left as it was. Integer.valueOf throws on text that is not a whole number, such as
		// "60.5".
		String sWeight = Utils.getSharedPreferenceStringValue(mContext,
				"Weight", "0");
		if (!sWeight.equals("0")) {
			int weight = Integer.valueOf(sWeight);
			mChipFootForceTextView.setText(Utils.intFormat().format(
					overViewData.mChipAvgForce * weight));
		}
		// Average force divided by 9.8 and shown with the float format.
		mChipFootForceTimesTextView.setText(Utils.floatFormat().format(
				overViewData.mChipAvgForce / 9.8));
	}

	/**
	 * The worker thread does nothing when the service is gone or the data is not ready (shoes worn
	 * and no successful sync); then no start or finish message is sent. A retry skips
	 * saveRunningData so the run is not saved again, and only the upload repeats.
	 */
	private void publishResult(final boolean retry) {
		new Thread(new Runnable() {
			public void run() {
				if (mBluetoothLeService != null && isRunningDataReady()) {
					mHandler.sendEmptyMessage(MSG_RUN_RESULT_SAVE_UPLOAD_START);

					if (!retry) {
						mDataManager.saveRunningData();
					}

					boolean uploadResult = mDataManager.uploadRunningData();

					Message msg = Message.obtain();
					msg.what = MSG_RUN_RESULT_SAVE_UPLOAD_FINISH;
					msg.obj = uploadResult;
					mHandler.sendMessage(msg);
				}
			}
		}).start();

		boolean connected = RunningManager.IS_WEARING_SMART_SHOES;
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_running_result);
		bindService();
		initActionBar();
		insertMapFragment();
		initUi();
		initShareView();
		initButtons();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroyLoadingDailog();
		unbindService();
		NOW_RUN_TYPE = RunType.NONE;
		RunningVoicePlayManager.getInstance().cancelVoicePlay();
	}

	@Override
	public void onBackPressed() {
		showNoThanksDialog();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) {
		case MSG_RUN_RESULT_LOAD_IMAGE:
		case MSG_RUN_RESULT_TAKE_PICTURE:
			if (resultCode == RESULT_OK) {
				Bitmap picture = null;
				if (intent == null || intent.getData() == null) {
					// The camera wrote the picture to mPhotoPath
					picture = getBitmapFromPath(mPhotoPath);
					BitmapUtils.scanImageFile(mContext, mPhotoPath);

				} else {
					// A gallery pick returns a content Uri, which is resolved to a file path
					// before decoding.
					picture = getBitmapFromUri(intent.getData());
				}
				handleGalleryImage(picture);
				// If decoding failed and no earlier photo exists, the switch is turned off so it
				// never stays on without a photo.
				if (!mHasSetPhoto) {
					mPhotoShareSwitch.setChecked(false);
				}
			} else {
				// A cancelled or failed pick keeps any photo already set. With none set, the photo
				// switch is unchecked, so it never stays on without a photo.
				if (!mHasSetPhoto) {
					mPhotoShareSwitch.setChecked(false);
				}
			}
			break;
		case MSG_RUN_RESULT_SHARE_PREVIEW:
			if (resultCode == RESULT_OK) {
				finish();
			}
			// Result codes other than OK and CANCELED leave the page unchanged.
			if (resultCode == RESULT_CANCELED) {
				showShareConfigButtuns();
			}
			break;
		// Matches the request code passed to Utility.startBTEnable in onServiceConnected.
		case 123:
			if (resultCode == RESULT_OK) {
				if (!mBluetoothLeService.isBTConnected()) {
					mBluetoothLeService.autoConnect();
				} else {
					startGettingData();
				}
			}
			break;
		}

	}

	/**
	 * Shows the congratulation view when this run's velocity is at least the stored top speed.
	 * With nothing stored the default is 0, so any velocity, even 0.0, qualifies.
	 */
	private void updateCongratulateView(float velocity) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		float topspeed = preferences.getFloat("total_run_top_speed", 0.0f);
		if (velocity >= topspeed) {
			mCongratulateView.setVisibility(View.VISIBLE);
		} else {
			mCongratulateView.setVisibility(View.GONE);
		}
	}

	/**
	 * Looks up the file path in the MediaStore DATA column and decodes that file. Any failure,
	 * such as a null or empty cursor or a missing column, is logged and yields null; the cursor is
	 * closed either way.
	 */
	private Bitmap getBitmapFromUri(Uri uri) {
		Bitmap bitmap = null;
		Cursor cursor = null;
		try {
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			cursor = getContentResolver().query(uri, filePathColumn,
					null, null, null);
			cursor.moveToFirst();

			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			String picturePath = cursor.getString(columnIndex);
			bitmap = getBitmapFromPath(picturePath);
		} catch (Exception e) {
			Log.e(TAG, "getBitmapFromUri failed", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return bitmap;
	}

	/**
	 * True when no content section would be spliced into the share image. The photo counts only if
	 * checked and set, and the science section only if checked while smart shoes are worn,
	 * matching createShareImage.
	 */
	private boolean isNoItemSelected() {
		return (!mPhotoShareSwitch.isChecked() || !mHasSetPhoto)
				&& !mBasicShareSwitch.isChecked()
				&& !mMapShareSwitch.isChecked()
				&& (!mScienceShareSwitch.isChecked() || !IS_WEARING_SMART_SHOES);
	}

	private Bitmap getBitmapFromPath(String filePath) {
		return BitmapFactory.decodeFile(filePath);
	}

	/**
	 * A null photo leaves everything unchanged. A photo wider than the screen is shrunk with
	 * getSmallBitmap, and the background gets a blurred copy at alpha 128 of 255, about half
	 * transparent. Loading a photo turns the photo switch on.
	 */
	private void handleGalleryImage(Bitmap photo) {
		if (null != photo) {
			if (photo.getWidth() > getScreenWidth(mContext)) {
				photo = getSmallBitmap(mContext, photo);
			}
			mPhotoImageView.setImageBitmap(photo);
			BitmapDrawable bitmapDrawable = new BitmapDrawable(
					blurBitmap(this, photo));
			bitmapDrawable.setAlpha(128);
			mPhotoBgView.setImageDrawable(bitmapDrawable);
			mPhotoBgView.setScaleType(ScaleType.CENTER_CROP);
			mHasSetPhoto = true;
			mPhotoTitleButtonView.setVisibility(View.VISIBLE);
			mPhotoShareSwitch.setChecked(true);
		}
	}

	/**
	 * Looks up the result, analysis and switch views; initButtons and the refresh methods expect
	 * these fields to be set.
	 */
	private void initUi() {
		mMapContainerView = findViewById(R.id.running_result_map_container);
		mScrollView = findViewById(R.id.running_result_scroll_view);
		mAnalysisTitleView = findViewById(R.id.running_result_science_title);
		mAnalysisView = findViewById(R.id.running_result_analysis_context_rl);
		mCongratulateView = findViewById(R.id.running_result_congratulation_ll);

		mPhotoShareSwitch = (Switch) findViewById(R.id.running_result_photo_publish_checkbox);
		mMapShareSwitch = (Switch) findViewById(R.id.running_result_map_publish_checkbox);
		mBasicShareSwitch = (Switch) findViewById(R.id.running_result_info_publish_checkbox);
		mScienceShareSwitch = (Switch) findViewById(R.id.running_result_science_publish_checkbox);

		mChipImageView = (ImageView) findViewById(R.id.running_result_use_shoes_chip);
		mShoesImageView = (ImageView) findViewById(R.id.running_result_use_shoes);
		mPhotoBgView = (ImageView) findViewById(R.id.running_result_user_photo_background);
		mSnapshotImageView = (ImageView) findViewById(R.id.running_result_map_snapshot);
		mRunningPostureWarnningIcon = (ImageView) findViewById(R.id.running_result_warning_icon);

		mTitleTextView = (TextView) findViewById(R.id.running_result_toolbar_title);
		mDistanceTextView = (TextView) findViewById(R.id.running_result_distance_textview);
		mRuntimeTextView = (TextView) findViewById(R.id.running_result_runtime_textview);
		mCalTextView = (TextView) findViewById(R.id.running_result_cal_textview);
		mAvgSpeedTextView = (TextView) findViewById(R.id.running_result_avg_speed);
		mMaxSpeedTextView = (TextView) findViewById(R.id.running_result_max_speed);
		mMinSpeedTextView = (TextView) findViewById(R.id.running_result_min_speed);
		mClimbTextView = (TextView) findViewById(R.id.running_result_climb_textview);
		mChipAvgOffsetTextView = (TextView) findViewById(R.id.running_result_chip_avg_offset_textview);
		mSpeedPerHourTextView = (TextView) findViewById(R.id.running_result_speed_per_hour_textview);
		mTotalStepTextView = (TextView) findViewById(R.id.running_result_total_step_textview);
		mStepFreqTextView = (TextView) findViewById(R.id.running_result_stepfreq_textview);
		mStepStrideTextView = (TextView) findViewById(R.id.running_result_stepstride_textview);
		mChipFootFrontTextView = (TextView) findViewById(R.id.running_result_analysis_foot_front_textview);
		mChipFootMiddleTextView = (TextView) findViewById(R.id.running_result_analysis_foot_middle_textview);
		mChipFootTailTextView = (TextView) findViewById(R.id.running_result_analysis_foot_tail_textview);
		mChipFootInTextView = (TextView) findViewById(R.id.running_result_analysis_foot_in_textview);
		mChipFootOutTextView = (TextView) findViewById(R.id.running_result_analysis_foot_out_textview);
		mChipFootForceTextView = (TextView) findViewById(R.id.running_result_analysis_foot_force_textview);
		mChipFootForceTimesTextView = (TextView) findViewById(R.id.running_result_analysis_foot_force_times_textview);
		mChipFootNormalTextView = (TextView) findViewById(R.id.running_result_analysis_foot_normal_textview);
		mChipRunningPostureTextView = (TextView) findViewById(R.id.running_result_analysis_posture_textview);
		mClimbUnitTextView = (TextView) findViewById(R.id.run_history_track_record_climb_unit_textview);
	}

	/**
	 * Drawing caches are enabled here so createShareImage can read each section with
	 * getDrawingCache.
	 */
	private void initShareView() {
		mBottomBarView = findViewById(R.id.running_result_image_bottom_bar);
		mShareContentView = findViewById(R.id.running_result_content_view);
		mMapContentView = findViewById(R.id.running_result_map_content_view);
		mBasicContentView = findViewById(R.id.running_result_basic_content_view);
		mScienceContentView = findViewById(R.id.running_result_science_content_view);
		mPhotoContentView = findViewById(R.id.running_result_photo_content_view);
		mPhotoTitleButtonView = findViewById(R.id.running_result_photo_title_button);
		mMapTitleButtonView = findViewById(R.id.running_result_map_title_button);
		mBasicTitleButtonView = findViewById(R.id.running_result_basic_title_button);
		mScienceTitleButtonView = findViewById(R.id.running_result_science_title_button);

		mMapContentView.setDrawingCacheEnabled(true);
		mShareContentView.setDrawingCacheEnabled(true);
		mBottomBarView.setDrawingCacheEnabled(true);
		mBasicContentView.setDrawingCacheEnabled(true);
		mScienceContentView.setDrawingCacheEnabled(true);
		mPhotoContentView.setDrawingCacheEnabled(true);
	}

	/**
	 * Only these four views report clicks here; the map, basic and science switches toggle without
	 * a callback and are read when the image is built.
	 */
	private void initButtons() {
		mSaveAndUploadBtn = (Button) findViewById(R.id.running_result_publish_button);
		mNoThanks = (TextView) findViewById(R.id.running_result_no_button);
		mPhotoImageView = (ImageView) findViewById(R.id.running_result_user_photo);

		mPhotoShareSwitch.setOnClickListener(this);
		mSaveAndUploadBtn.setOnClickListener(this);
		mPhotoImageView.setOnClickListener(this);
		mNoThanks.setOnClickListener(this);
	}

	/**
	 * Starts from null and passes each included section to spliceBitmap together with the result
	 * so far, in the order map, science, basic, photo, bottom bar. The result stays null if
	 * nothing is included. The bottom bar is added only once showShareConfigButtuns has made it
	 * visible.
	 */
	private Bitmap createShareImage() {
		Bitmap shareBitmap = null;
		if (mMapShareSwitch.isChecked()) {
			shareBitmap = spliceBitmap(shareBitmap,
					mMapContentView.getDrawingCache());
		}
		if (mScienceShareSwitch.isChecked() && IS_WEARING_SMART_SHOES) {
			shareBitmap = spliceBitmap(shareBitmap,
					mScienceContentView.getDrawingCache());
		}
		if (mBasicShareSwitch.isChecked()) {
			shareBitmap = spliceBitmap(shareBitmap,
					mBasicContentView.getDrawingCache());
		}
		if (mPhotoShareSwitch.isChecked() && mHasSetPhoto) {
			shareBitmap = spliceBitmap(shareBitmap,
					mPhotoContentView.getDrawingCache());
		}
		if (mBottomBarView.isShown()) {
			shareBitmap = spliceBitmap(shareBitmap,
					mBottomBarView.getDrawingCache());
		}
		return shareBitmap;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.running_result_photo_publish_checkbox:
			// Turning the switch on without a photo opens the picker. Turning it off drops the
			// photo and restores the placeholder icon centred inside the view.
			if (mPhotoShareSwitch.isChecked()) {
				if (!mHasSetPhoto) {
					showImageDialog();
				}
			} else {
				mPhotoImageView.setImageBitmap(null);
				mPhotoBgView.setImageDrawable(getResources().getDrawable(
						R.drawable.photo_icon));
				mPhotoBgView.setScaleType(ScaleType.CENTER_INSIDE);
				mHasSetPhoto = false;
			}
			break;
		case R.id.running_result_user_photo:
			showImageDialog();
			break;
		case R.id.running_result_publish_button:
			if (isNoItemSelected()) {
				Toast.makeText(mContext, R.string.share_no_column_selected,
						Toast.LENGTH_SHORT).show();
				return;
			}
			// After an upload, a press hides the section switches, shows a wait dialog and starts
			// the snapshot chain, which ends in MSG_RUN_RESULT_IMAGE_CREATED. Before an upload, it
			// saves and uploads instead.
			if (mHasUploaded) {
				dismissSwitches();
				showLoadingDailog(getResources().getString(
						R.string.share_please_wait));
				transformMapView();
			} else {
				publishResult(false);
			}
			break;

		case R.id.running_result_no_button:
			showNoThanksDialog();
			break;
		}
	}

	/**
	 * Offers two items, where index 0 opens the gallery and index 1 the camera. Cancelling the
	 * dialog unchecks the photo switch if no photo is set.
	 */
	private void showImageDialog() {
		DialogAdapter adapter = new DialogAdapter(this);
		adapter.addAll(new int[][] {
				{ R.drawable.note_picture_icon, R.string.share_gallery_text },
				{ R.drawable.note_camera_icon, R.string.run_camera_str } });
		AlertDialog imageDialog = new AlertDialog.Builder(
				new ContextThemeWrapper(this, R.style.AppTheme_Base))
				.setTitle(R.string.share_insert_picture)
				.setAdapter(adapter, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							openGallery();
						}
						if (which == 1) {
							takePicture();
						}
					}
				}).create();
		imageDialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (mPhotoShareSwitch.isChecked() && !mHasSetPhoto) {
					mPhotoShareSwitch.setChecked(false);
				}
			}
		});
		imageDialog.show();
	}

	private void openGallery() {
		Intent i = new Intent(Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(i, MSG_RUN_RESULT_LOAD_IMAGE);
	}

	/**
	 * Requires mounted external storage. The camera writes to mPhotoPath through EXTRA_OUTPUT, so
	 * onActivityResult reads that file when no data Uri comes back.
	 */
	private void takePicture() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			Intent getImageByCamera = new Intent(
					"android.media.action.IMAGE_CAPTURE");
			mPhotoPath = BitmapUtils.createPhotoUrl();
			getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(mPhotoPath)));
			getImageByCamera.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
			startActivityForResult(getImageByCamera,
					MSG_RUN_RESULT_TAKE_PICTURE);
		} else {
			Toast.makeText(getApplicationContext(), "No SD card detected!",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Either way the handler's snapshot case runs next: the fragment replies with
	 * MSG_SNAPSHOT_CREATED, or a MSG_RUN_RESULT_NO_MAP with a null obj is sent here.
	 */
	private void transformMapView() {
		if (mMapShareSwitch.isChecked()) {
			mCustMapFragment.requestSnapshot(mHandler);
		} else {
			Message msg = Message.obtain();
			msg.what = RunningResultBaseActvity.MSG_RUN_RESULT_NO_MAP;
			msg.obj = null;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Writes the bitmap to a new file and returns its path; returns null when the bitmap is null
	 * or the save fails.
	 */
	private String getShareImageUrl(Bitmap bm) {
		if (null != bm) {
			String shareImageUrl = BitmapUtils.createShareImageUrl();
			boolean result = BitmapUtils.saveMyBitmap(shareImageUrl, bm);
			if (result) {
				return shareImageUrl;
			}
		}
		return null;
	}

	/**
	 * Non-cancelable, so the user cannot dismiss it while an upload, sync or image build is
	 * running; each of those paths dismisses it when done.
	 */
	private void showLoadingDailog(String info) {
		if (mLoadingDialog == null) {
			mLoadingDialog = new AntaLoadDailog(this);
		}
		mLoadingDialog.setCancelable(false);
		mLoadingDialog.show(info);
	}

	private void dismissLoadingDailog() {
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
		}
	}

	/**
	 * Unlike dismissLoadingDailog, this drops the reference, so any later show creates a fresh
	 * dialog; it is called from onDestroy.
	 */
	private void destroyLoadingDailog() {
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
			mLoadingDialog = null;
		}
	}

	private void dismissSwitches() {
		mBasicTitleButtonView.setVisibility(View.GONE);
		mScienceTitleButtonView.setVisibility(View.GONE);
		mMapTitleButtonView.setVisibility(View.GONE);
		mPhotoTitleButtonView.setVisibility(View.GONE);
	}

	/**
	 * Reveals the per-section switches, showing the photo switch only when a photo is set. It also
	 * makes the bottom bar visible, which createShareImage then includes, and relabels the button
	 * for publishing.
	 */
	private void showShareConfigButtuns() {
		mCongratulateView.setVisibility(View.GONE);
		mBasicTitleButtonView.setVisibility(View.VISIBLE);
		mScienceTitleButtonView.setVisibility(View.VISIBLE);
		mMapTitleButtonView.setVisibility(View.VISIBLE);
		if (mHasSetPhoto) {
			mPhotoTitleButtonView.setVisibility(View.VISIBLE);
		}
		mBottomBarView.setVisibility(View.VISIBLE);
		mSaveAndUploadBtn.setText(getString(R.string.run_publish_str));
	}

	private void showToast() {
		Toast.makeText(this,
				getResources().getString(R.string.sync_button_text),
				Toast.LENGTH_LONG).show();
	}

	/**
	 * BIND_AUTO_CREATE starts the service if needed; the connection result arrives in
	 * mServiceConnection.
	 */
	private void bindService() {
		Intent gattServiceIntent = new Intent(this, BLEService.class);
		bindService(gattServiceIntent, mServiceConnection,
				Context.BIND_AUTO_CREATE);
		mIsBindServiceActionHappened = true;
	}

	private void unbindService() {
		if (mIsBindServiceActionHappened) {
			unbindService(mServiceConnection);
			mIsBindServiceActionHappened = false;
		}
	}

	/**
	 * Uses mRunningManager, so it must run after startGettingData has set it. The route is
	 * converted by GpsTransformer.transform_To_BD09 before it is drawn.
	 */
	private void syncGpsData() {
		List<CustLocation> gpslist = mRunningManager.getGpsRoadMap();
		gpslist = GpsTransformer.transform_To_BD09(gpslist);
		mCustMapFragment.drawAllPath(mContext, gpslist);
	}

	/**
	 * Does nothing while the service is unbound. It refreshes the basic, shoes and, with smart
	 * shoes, the chip sections, then scrolls down one second later.
	 */
	private void updateView() {
		if (mBluetoothLeService != null) {
			refreshBasicData();
			refreshShoesView();
			if (IS_WEARING_SMART_SHOES) {
				refreshSmartShoesData();
			}
			mHandler.postDelayed(scrollDown, 1000);
		}
	}

	/**
	 * Animates scrollY to the scroll view's own height over 1.5 seconds.
	 */
	private void scroll2Bottom() {
		ObjectAnimator animscroll2bottom = ObjectAnimator.ofInt(mScrollView,
				"scrollY", new int[] { mScrollView.getHeight() });
		animscroll2bottom.setDuration(1500);
		animscroll2bottom.start();
	}

	/**
	 * Scrolls back to the top over 1.5 seconds. When it ends, touches work again and the photo
	 * section is shown.
	 */
	private void scroll2Top() {
		ObjectAnimator animScrollUp = ObjectAnimator.ofInt(mScrollView,
				"scrollY", new int[] { 0 });
		animScrollUp.setDuration(1500);
		animScrollUp.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator arg0) {
				// Block touches on the scroll view while it animates
				mScrollView.setOnTouchListener(new OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return true;
					}
				});
			}

			@Override
			public void onAnimationRepeat(Animator arg0) {

			}

			@Override
			public void onAnimationEnd(Animator arg0) {
				mScrollView.setOnTouchListener(null);
				mPhotoContentView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationCancel(Animator arg0) {

			}
		});
		animScrollUp.start();
	}

	/**
	 * Runs only with smart shoes. Without a connected service it shows only an error toast, so
	 * mHasSyncSuccessed stays false and publishResult does nothing.
	 */
	private void doSync() {
		if (IS_WEARING_SMART_SHOES) {
			if (mBluetoothLeService != null && mBluetoothLeService.isBTConnected()) {
				showLoadingDailog(getResources().getString(
						R.string.sync_dailog_text));

				SyncManager syncManager = mBluetoothLeService.getSyncManager();
				syncManager.setSyncingListener(mListener);
				syncManager.startSync();
				
			} else {
                Toast.makeText(mContext, "Error, mBluetoothLeService is null or not connected", Toast.LENGTH_SHORT).show();
			}
			
		}
	}

	/**
	 * The support action bar exists only after setSupportActionBar, so the title is hidden after
	 * that call.
	 */
	private void initActionBar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.run_indoor_toolbar);
		setSupportActionBar(toolbar);
		toolbar.setLogo(R.drawable.anta_logo_a);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
	}

	/**
	 * Puts the map fragment into the container that replaceMapWithSnapshot later hides.
	 */
	private void insertMapFragment() {
		mCustMapFragment = CustMapFragment.getInstance(this, false);
		mCustMapFragment.insertToContainer(getSupportFragmentManager(),
				R.id.running_result_map_container);
	}

	/**
	 * Hides the live map container so the snapshot image takes its place in the map section.
	 */
	private void replaceMapWithSnapshot(Bitmap map) {
		mSnapshotImageView.setImageBitmap(map);
		mMapContainerView.setVisibility(View.GONE);
	}

	private void disconnectBT() {

		if (mBluetoothLeService != null && mBluetoothLeService.isBTConnected()) {
			mBluetoothLeService.disconnect();
		}
	}

	/**
	 * Requires a connected mBluetoothLeService. The managers are fetched first because the route
	 * drawing, the refresh and the sync listener all use them; then the route is drawn, the
	 * current results shown, and a sync started when shoes are worn.
	 */
	private void startGettingData() {
		mRunningManager = mBluetoothLeService.getRunningManager();
		mDataManager = mRunningManager.getDataManager();
		syncGpsData();
		updateView();
		doSync();
	}

	/**
	 * Without smart shoes this is always true; with them it follows the last sync result.
	 */
	private boolean isRunningDataReady() {
		boolean readyFlag = false;
		if (IS_WEARING_SMART_SHOES) {
			if (mHasSyncSuccessed) {
				readyFlag = true;
			}
		} else {
			readyFlag = true;
		}
		return readyFlag;
	}

	/**
	 * Retry calls doSync again with the same listener; cancel disconnects the shoes and closes the
	 * page.
	 */
	private void showRetryDialog() {
		if (mRetryDialog != null && mRetryDialog.isShowing()) {
			mRetryDialog.dismiss();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.sync_result_fail);
		builder.setMessage(R.string.dialog_msg_sync_fail);
		builder.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						disconnectBT();
						finish();
					}
				});
		builder.setPositiveButton(R.string.dialog_button_retry,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						doSync();
					}
				});
		mRetryDialog = builder.create();
		mRetryDialog.show();
	}

	/**
	 * Sized to 90% of the display width and 50% of its height; for example, a 1080 by 1920 display
	 * gives 972 by 960. OK closes the activity and back only closes the dialog. The message
	 * depends on whether the upload has happened.
	 */
	private void showNoThanksDialog() {
		final Dialog dialog = new Dialog(this, R.style.CustomDialog);
		View view = LayoutInflater.from(this).inflate(
				R.layout.dialog_result_confirm, null);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);

		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();

		DisplayMetrics d = getResources().getDisplayMetrics();
		lp.width = (int) (d.widthPixels * 0.9);
		lp.height = (int) (d.heightPixels * 0.5);
		dialogWindow.setAttributes(lp);
		dialog.setCanceledOnTouchOutside(false);

		dialog.show();

		TextView quitTextView = (TextView) view.findViewById(R.id.quit_text_id);
		if (mHasUploaded) {
			quitTextView.setText(R.string.result_quit_share);
		} else {
			quitTextView.setText(R.string.result_quit_upload);
		}
		Button okBtn = (Button) view.findViewById(R.id.result_ok_btn);
		Button backBtn = (Button) view.findViewById(R.id.result_back_btn);
		okBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Shown when the upload returns false. OK keeps the page with sharing enabled, while retry
	 * calls publishResult(true), which uploads again without saving a second time.
	 */
	private void showUploadFailDialog() {
		final Dialog dialog = new Dialog(this, R.style.CustomDialog);
		View view = LayoutInflater.from(this).inflate(
				R.layout.dialog_upload_fail, null);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);

		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();

		DisplayMetrics d = getResources().getDisplayMetrics();
		lp.width = (int) (d.widthPixels * 0.9);
		lp.height = (int) (d.heightPixels * 0.5);
		dialogWindow.setAttributes(lp);
		dialog.setCanceledOnTouchOutside(false);

		dialog.show();
		Button okBtn = (Button) view.findViewById(R.id.upload_fail_ok_btn);
		Button retryBtn = (Button) view.findViewById(R.id.upload_fail_retry_btn);
		okBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});

		retryBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				publishResult(true);
				dialog.dismiss();
			}
		});
	}
}
