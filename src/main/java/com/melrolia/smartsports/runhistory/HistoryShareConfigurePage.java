/*
 * Builds a share-configuration screen for one finished run: it shows the run's map track, basic
 * stats, foot-chip analysis and an optional user photo, each with its own share switch. onCreate
 * binds the views and reads the HistoryData extra, then fills the sections on the main looper
 * through mHandler. Publishing hides the switch title buttons and shows a blocking loading dialog.
 * It then either asks CustMapFragment for a map snapshot or sends MSG_RUN_RESULT_NO_MAP, and both
 * paths lead to getImageRunnable. That runnable joins the drawing caches of the checked sections
 * into one bitmap, which is saved to a file and handed to SharePageActivity. The preview's result
 * either finishes this screen or restores the switches for another try.
 */
package com.melrolia.smartsports.runhistory;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.solrovel.antarun.R;
import com.melrolia.smartsports.cloud.GPSUploadData;
import com.melrolia.smartsports.map.CustMapFragment;
import com.melrolia.smartsports.service.gps.CustLocation;
import com.melrolia.smartsports.service.gps.GpsTransformer;
import com.melrolia.smartsports.service.gps.GpsUtils;
import com.melrolia.smartsports.utils.BitmapUtils;
import com.melrolia.smartsports.utils.DialogAdapter;
import com.melrolia.smartsports.utils.ShoesImageTask;
import com.melrolia.smartsports.utils.Utils;
import com.melrolia.smartsports.view.AntaLoadDailog;
import com.melrolia.smartsports.view.SharePageActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HistoryShareConfigurePage extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "RunningResultBaseActvity";
    /**
     * Suffix appended to each foot-analysis value, so a chipFootFront of 30 shows as "30%".
     */
    private static final String PER = "%";

    /**
     * Intent extra key under which callers must put a Serializable HistoryData; getData finishes
     * the activity when it is absent.
     */
    public static final String EXTRA_HISTORY_DATA = "com.melrolia.smartsports.history.share.list";

    protected TextView mTitleTextView;
    /**
     * True only while a gallery or camera photo is shown. isNoItemSelected and createShareImage
     * ignore the photo switch unless this is set, and onClick clears it when the switch is turned
     * off.
     */
    private boolean mHasSetPhoto = false;

    private TextView mDistanceTextView;
    private TextView mRuntimeTextView;
    private TextView mCalTextView;
    private TextView mSpeedPerHourTextView;
    private TextView mTotalStepTextView;
    private TextView mStepFreqTextView;
    private TextView mStepStrideTextView;
    private TextView mAvgSpeedTextView;
    private TextView mMaxSpeedTextView;
    private TextView mMinSpeedTextView;
    private TextView mClimbTextView;
    private TextView mClimbUnitTextView;
    private TextView mChipAvgOffsetTextView;
    private TextView mChipFootFrontTextView;
    private TextView mChipFootMiddleTextView;
    private TextView mChipFootTailTextView;
    private TextView mChipFootInTextView;
    private TextView mChipFootOutTextView;
    private TextView mChipFootForceTextView;
    private TextView mChipFootForceTimesTextView;
    private TextView mChipFootNormalTextView;
    private TextView mChipRunningPostureTextView;

    private Switch mBasicShareSwitch;
    private Switch mScienceShareSwitch;
    private Switch mMapShareSwitch;
    private Switch mPhotoShareSwitch;

    private View mAnalysisTitleView;
    private View mAnalysisView;
    private View mCongratulateView;

    /**
     * Messages sent by mGetLocationData to mLocationDataHandler; both end in drawing the track,
     * the failed case also shows a toast.
     */
    public static final int MSG_DATA_CONVERT_COMPLETED = 37;
    public static final int MSG_DATA_CONVERT_FAILED = 38;

    /**
     * Replaced, not appended to, on every run of mGetLocationData; the list after conversion and
     * transformation is what drawRunningTrack draws.
     */
    private List<CustLocation> mLocationData = new ArrayList<CustLocation>();

    private View mMapContainerView;

    private ImageView mChipImageView;
    private ImageView mShoesImageView;
    private ImageView mPhotoImageView;
    private ImageView mPhotoBgView;
    private ImageView mSnapshotImageView;
    private ImageView mRunningPostureWarnningIcon;

    private Button mSaveAndUploadBtn;
    private TextView mNoThanks;

    /**
     * Set by takePicture before launching the camera and read again in onActivityResult when the
     * camera result carries no Uri.
     */
    private String mPhotoPath;
    private HistoryData mHistoryData;
    private CustMapFragment mCustMapFragment;

    private AntaLoadDailog mLoadingDialog;

    private Context mContext;

    /**
     * Message codes for mHandler. LOAD_IMAGE, TAKE_PICTURE and SHARE_PREVIEW also serve as
     * startActivityForResult request codes, so onActivityResult switches on the same values.
     */
    private static final int MSG_RUN_RESULT_DATA_LOADED = 31;
    private static final int MSG_RUN_RESULT_UPDATE_VIEW = 32;
    private static final int MSG_RUN_RESULT_IMAGE_CREATED = 33;
    private static final int MSG_RUN_RESULT_LOAD_IMAGE = 34;
    private static final int MSG_RUN_RESULT_TAKE_PICTURE = 35;
    private static final int MSG_RUN_RESULT_NO_MAP = 36;
    private static final int MSG_RUN_RESULT_SHARE_PREVIEW = 39;

    private View mBottomBarView;
    private View mShareContentView;
    private View mMapContentView;
    private View mBasicContentView;
    private View mScienceContentView;
    private View mPhotoContentView;

    private View mPhotoTitleButtonView;
    private View mMapTitleButtonView;
    private View mBasicTitleButtonView;
    private View mScienceTitleButtonView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        setContentView(R.layout.activity_running_result);
        initActionBar();
        insertMapFragment();
        initUi();
        initShareView();
        initButtons();
        showShareConfigButtuns();
        setupUi();

        // Called after every view is bound because a valid extra leads to refreshUi, which writes
        // into those views; the refresh runs only once onCreate has returned and mHandler gets its
        // message.
        getData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        switch (requestCode) {
            case MSG_RUN_RESULT_LOAD_IMAGE:
            case MSG_RUN_RESULT_TAKE_PICTURE:
                // Gallery picks and camera captures share one path: a returned Uri is resolved
                // through the media store, otherwise the photo is decoded from mPhotoPath.
                if (Activity.RESULT_OK == resultCode) {
                    Bitmap photo;
                    if ((null != intent) && (null != intent.getData())) {
                        photo = getBitmapFromUri(intent.getData());

                    } else {
                        // With EXTRA_OUTPUT set, the camera writes to the given file and may
                        // return no data Uri; the file is decoded directly and then scanned so the
                        // media store learns about it.
                        photo = getBitmapFromPath(mPhotoPath);
                        BitmapUtils.scanImageFile(mContext, mPhotoPath);
                    }
                    handleGalleryImage(photo);
                    // A null decode leaves mHasSetPhoto false, so the switch the user turned on is
                    // turned back off here.
                    if (!mHasSetPhoto) {
                        mPhotoShareSwitch.setChecked(false);
                    }

                } else {
                    // A cancelled pick or capture keeps any photo already set. With none set, the
                    // switch is turned back off to match mHasSetPhoto.
                    if (!mHasSetPhoto) {
                        mPhotoShareSwitch.setChecked(false);
                    }
                }
                break;

            case MSG_RUN_RESULT_SHARE_PREVIEW:
                // RESULT_OK from the preview means the share went through and this screen closes.
                // RESULT_CANCELED brings the switches and bottom bar back. Other codes do neither.
                if (Activity.RESULT_OK == resultCode) {
                    this.finish();
                }
                if (Activity.RESULT_CANCELED == resultCode) {
                    showShareConfigButtuns();
                }
                break;

            default:
                break;
        }
    }

    private void setupUi() {
        mTitleTextView.setText(R.string.share_configure_title);
        mSaveAndUploadBtn.setText(R.string.run_publish_str);
    }

    private void getData() {
        // A missing or non-HistoryData extra ends the screen at once; otherwise the UI refresh is
        // queued on mHandler rather than run inline.
        mHistoryData = (HistoryData) getIntent().getSerializableExtra(EXTRA_HISTORY_DATA);
        if (null == mHistoryData) {
            this.finish();
            Toast.makeText(mContext, "Data invalid!!!", Toast.LENGTH_SHORT).show();
        } else {
            mHandler.sendEmptyMessage(MSG_RUN_RESULT_DATA_LOADED);
        }
    }

    /**
     * Called once per MSG_RUN_RESULT_DATA_LOADED. The map part is deferred through
     * mLocationDataHandler, while the basic, science and shoe views are filled synchronously.
     */
    private void refreshUi() {
        refreshMapData();
        refreshBasicData();
        refreshScienceData();
        refreshShoesView();
    }

    private void refreshMapData() {
        // Posts the conversion runnable instead of calling it. mLocationDataHandler was created on
        // the activity's main thread, so the work still runs on the main looper, just after the
        // current message.
        mLocationDataHandler.post(mGetLocationData);
    }

    /**
     * Created with the no-argument constructor, so it binds to the looper of the thread that
     * builds the activity, the main thread; drawRunningTrack therefore touches the map fragment on
     * the UI thread.
     */
    private Handler mLocationDataHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MSG_DATA_CONVERT_COMPLETED:
                    drawRunningTrack();
                    break;

                case MSG_DATA_CONVERT_FAILED:
                    // The track is still drawn on failure, passing whatever mLocationData holds
                    // (possibly empty), before the toast is shown.
                    drawRunningTrack();
                    Toast.makeText(mContext, "Download running track failed!", Toast.LENGTH_SHORT).show();
                    break;

                default:
                    break;
            }
        };
    };

    private void drawRunningTrack() {
        mCustMapFragment.drawAllPath(mContext, mLocationData);
    }

    private Runnable mGetLocationData = new Runnable() {
        @Override
        public void run() {
            // Reads GPS points from the history's chart data, converts them to CustLocation, then
            // passes them through GpsTransformer.transform_To_BD09. The result replaces
            // mLocationData.
            List<GPSUploadData> gpsUploadDataList = mHistoryData.chartData.getGPSData();
            mLocationData = GpsUtils.convertToCustLocation(gpsUploadDataList);
            mLocationData = GpsTransformer.transform_To_BD09(mLocationData);

            // A null or empty list after conversion counts as failure; any non-empty list counts
            // as success.
            if (null != mLocationData && !mLocationData.isEmpty()) {
                mLocationDataHandler.sendEmptyMessage(MSG_DATA_CONVERT_COMPLETED);
            } else {
                mLocationDataHandler.sendEmptyMessage(MSG_DATA_CONVERT_FAILED);
            }
        }
    };

    /**
     * Each value that is zero or negative is shown as "--" rather than a number, and each metric
     * has its own formatter.
     */
    private void refreshBasicData() {
        if (mHistoryData.speedPerHour <= 0) {
            mSpeedPerHourTextView.setText("--");
        } else {
            mSpeedPerHourTextView.setText(Utils.floatFormat().format(mHistoryData.speedPerHour));
        }

        if (mHistoryData.stepStride <= 0) {
            mStepStrideTextView.setText("--");
        } else {
            mStepStrideTextView.setText(Utils.floatFormat1().format(mHistoryData.stepStride));
        }

        if (mHistoryData.totalSteps <= 0) {
            mTotalStepTextView.setText("--");
        } else {
            mTotalStepTextView.setText(String.valueOf(mHistoryData.totalSteps));
        }

        if (mHistoryData.stepFreq <= 0) {
            mStepFreqTextView.setText("--");
        } else {
            mStepFreqTextView.setText(String.valueOf(mHistoryData.stepFreq));
        }

        if (mHistoryData.distance <= 0) {
            mDistanceTextView.setText("--");
        } else {
            mDistanceTextView.setText(String.format(Locale.ENGLISH, "%.2f", mHistoryData.distance));
        }

        if (mHistoryData.climb <= 0) {
            mClimbTextView.setText("--");
        } else {
            mClimbTextView.setText(String.format(Locale.ENGLISH, "%.2f", mHistoryData.climb));
        }

        if (mHistoryData.totalCal <= 0) {
            mCalTextView.setText("--");
        } else {
            mCalTextView.setText(Utils.intFormat().format(Math.round(mHistoryData.totalCal)));
        }

        // totalRuntime goes through Integer.valueOf both for the check and for Utils.secToTime,
        // which formats it as a time string.
        if (Integer.valueOf(mHistoryData.totalRuntime) <= 0) {
            mRuntimeTextView.setText("--");
        } else {
            mRuntimeTextView.setText(Utils.secToTime(Integer.valueOf(mHistoryData.totalRuntime)));
        }

        // Pace values are split by integer division and remainder into minutes and seconds:
        // avgSpeed 330 gives 5 and 30, shown as 5'30''. Seconds are not zero-padded, so 305 shows
        // as 5'5''. Only a total of 0 shows "--".
        int avgSpeedMinute = mHistoryData.avgSpeed / 60;
        int avgSpeedSecond = mHistoryData.avgSpeed % 60;
        if (0 == avgSpeedMinute && 0 == avgSpeedSecond) {
            mAvgSpeedTextView.setText("--");
        } else {
            String avgSpeedTmp = new StringBuilder(String.valueOf(avgSpeedMinute)).append("'").append(avgSpeedSecond)
                    .append("''").toString();
            mAvgSpeedTextView.setText(avgSpeedTmp);
        }

        int maxSpeedMinute = mHistoryData.maxSpeed / 60;
        int maxSpeedSecond = mHistoryData.maxSpeed % 60;
        if (0 == maxSpeedMinute && 0 == maxSpeedSecond) {
            mMaxSpeedTextView.setText("--");
        } else {
            String maxSpeedTmp = new StringBuilder(String.valueOf(maxSpeedMinute)).append("'").append(maxSpeedSecond)
                    .append("''").toString();
            mMaxSpeedTextView.setText(maxSpeedTmp);
        }

        int minSpeedMinute = mHistoryData.minSpeed / 60;
        int minSpeedSecond = mHistoryData.minSpeed % 60;
        if (0 == minSpeedMinute && 0 == minSpeedSecond) {
            mMinSpeedTextView.setText("--");
        } else {
            String minSpeedTmp = new StringBuilder(String.valueOf(minSpeedMinute)).append("'").append(minSpeedSecond)
                    .append("''").toString();
            mMinSpeedTextView.setText(minSpeedTmp);
        }
    }

    private void refreshShoesView() {
        mShoesImageView.setTag(mHistoryData.shoeid);
        // The shoe id is stored as the view's tag before the task runs, so ShoesImageTask can find
        // which shoe image to load from the view it receives.
        new ShoesImageTask(mContext).execute(mShoesImageView);
    }

    private void refreshScienceData() {
        // Non-smart runs leave the analysis views as the layout defines them. isNoItemSelected and
        // createShareImage also ignore the science switch for such runs.
        if (mHistoryData.isSmart) {
            mAnalysisTitleView.setVisibility(View.VISIBLE);
            mAnalysisView.setVisibility(View.VISIBLE);
            mChipImageView.setVisibility(View.VISIBLE);
            mChipFootFrontTextView.setText(new StringBuilder(String.valueOf(mHistoryData.chipFootFront)).append(PER).toString());
            mChipFootMiddleTextView.setText(new StringBuilder(String.valueOf(mHistoryData.chipFootMiddle)).append(PER).toString());
            mChipFootTailTextView.setText(new StringBuilder(String.valueOf(mHistoryData.chipFootTail)).append(PER).toString());

            int footInD = mHistoryData.chipFootIn;
            int footOutD = mHistoryData.chipFootOut;
            // The normal share is whatever remains of 100 after inward and outward: in 20 and out
            // 15 give normal 65.
            int footNormal = 100 - footInD - footOutD;
            mChipFootInTextView.setText(new StringBuilder(String.valueOf(footInD)).append(PER).toString());
            mChipFootOutTextView.setText(new StringBuilder(String.valueOf(footOutD)).append(PER).toString());
            mChipFootNormalTextView.setText(new StringBuilder(String.valueOf(footNormal)).append(PER).toString());

            // Posture is normal only when the normal share is strictly larger than both others.
            // With in 45 and out 20, normal is 35, so a warning is shown. A tie between in and out
            // falls to the outward message.
            if (footNormal > footOutD && footNormal > footInD) {
                mChipRunningPostureTextView.setText(R.string.run_history_track_record_normal_posture_text);
                mChipRunningPostureTextView.setBackgroundResource(R.color.history_track_recored_warning_normal_color);
                mRunningPostureWarnningIcon.setImageResource(R.drawable.icon_fine_a);
            } else {
                mRunningPostureWarnningIcon.setImageResource(R.drawable.icon_alarm_a);

                mChipRunningPostureTextView.setBackgroundResource(R.color.history_track_recored_warning_textcolor);
                if (footInD > footOutD) {
                    mChipRunningPostureTextView.setText(R.string.run_history_track_record_warn_posture_in_text);
                    // Only the larger of the two deviation figures is recoloured with the warning
                    // colour; the other keeps its layout colour.
                    mChipFootInTextView.setTextColor(getResources().getColor(
                            R.color.history_track_recored_warning_textcolor));
                } else {
                    mChipRunningPostureTextView.setText(R.string.run_history_track_record_warn_posture_out_text);
                    mChipFootOutTextView.setTextColor(getResources().getColor(
                            R.color.history_track_recored_warning_textcolor));
                }
            }

            // An exact 0.0 offset is treated as no data and shown as "--"; any other value shows
            // with one decimal in English locale.
            if (0.0f == mHistoryData.chipAvgOffset) {
                mChipAvgOffsetTextView.setText("--");
            } else {
                String str = String.format(Locale.ENGLISH, "%.1f", mHistoryData.chipAvgOffset);
                mChipAvgOffsetTextView.setText(String.valueOf(str));
            }

            if (0.0f == mHistoryData.chipFoot_force) {
                mChipFootForceTextView.setText("--");
                mChipFootForceTimesTextView.setText("--");
            } else {
                // Weight comes from shared preferences as a string, and "0" is the default when
                // unset. In that case the absolute force text keeps its layout value and only the
                // multiple is written.
                String weightStr = Utils.getSharedPreferenceStringValue(this, "Weight", "0");
                if (!weightStr.equals("0")) {
                    int weight = Integer.valueOf(weightStr);
                    // Force times stored weight, formatted as an integer: chipFoot_force 2.5 with
                    // weight 60 gives 150.
                    mChipFootForceTextView.setText(Utils.intFormat().format(mHistoryData.chipFoot_force * weight));
                }
                // Force divided by 9.8 before formatting, so 2.5 becomes about 0.26.
                mChipFootForceTimesTextView.setText(Utils.floatFormat().format(mHistoryData.chipFoot_force / 9.8));
            }

        }
    }

    /**
     * Resolves a content Uri to a file path by reading the MediaStore DATA column of the first
     * row, then decodes that file. The cursor is closed even if reading fails.
     */
    private Bitmap getBitmapFromUri(Uri uri) {
        Bitmap bitmap = null;
        try {
            String[] filePathColumn = {MediaStore.Images.Media.DATA};

            Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
            String path;
            try {
                cursor.moveToFirst();

                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                path = cursor.getString(columnIndex);
            } finally {
                cursor.close();
            }
            bitmap = getBitmapFromPath(path);
        } catch (Exception e) {
        }

        return bitmap;
    }

    /**
     * Mirrors the conditions createShareImage uses for each section apart from the bottom bar. A
     * checked photo switch counts only with a photo set, and a checked science switch only for
     * smart runs, so both methods must change together.
     */
    private boolean isNoItemSelected() {
        if (mPhotoShareSwitch.isChecked() && mHasSetPhoto) {
            return false;
        }
        if (mBasicShareSwitch.isChecked() || mMapShareSwitch.isChecked()) {
            return false;
        }
        if (mScienceShareSwitch.isChecked() && mHistoryData.isSmart) {
            return false;
        }
        return true;
    }

    private Bitmap getBitmapFromPath(String path) {
        // BitmapFactory.decodeFile returns null for a path it cannot decode, which is how failures
        // reach handleGalleryImage.
        return BitmapFactory.decodeFile(path);
    }

    private void handleGalleryImage(Bitmap photo) {
        // A null photo changes nothing here; the caller then unchecks the switch when no photo
        // is set. Photo sharing still depends on mHasSetPhoto.
        if (null != photo) {
            // Photos wider than the screen are shrunk by BitmapUtils.getSmallBitmap before
            // display; narrower ones are used as decoded.
            if (photo.getWidth() > BitmapUtils.getScreenWidth(mContext)) {
                photo = BitmapUtils.getSmallBitmap(mContext, photo);
            }
            mPhotoImageView.setImageBitmap(photo);
            // The background is a blurred copy at alpha 128, about half of the 255 maximum, scaled
            // to fill its view behind the sharp photo.
            BitmapDrawable bitmapDrawable = new BitmapDrawable(BitmapUtils.blurBitmap(mContext, photo));
            bitmapDrawable.setAlpha(128);
            mPhotoBgView.setImageDrawable(bitmapDrawable);
            mPhotoBgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mHasSetPhoto = true;
            // Setting a photo also shows the photo switch row and turns the switch on, so a fresh
            // photo is included by default.
            mPhotoTitleButtonView.setVisibility(View.VISIBLE);
            mPhotoShareSwitch.setChecked(true);
        }
    }

    private void initActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.run_indoor_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setLogo(R.drawable.anta_logo_a);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    private void insertMapFragment() {
        // The map fragment is inserted before initUi runs, into the same container that
        // replaceMapWithSnapshot later hides.
        mCustMapFragment = CustMapFragment.getInstance(this, false);
        mCustMapFragment.insertToContainer(getSupportFragmentManager(), R.id.running_result_map_container);
    }

    private void initUi() {
        mMapContainerView = findViewById(R.id.running_result_map_container);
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

        // Drawing caches are enabled here so that createShareImage can read each section's
        // getDrawingCache bitmap when the share image is built.
        mMapContentView.setDrawingCacheEnabled(true);
        mShareContentView.setDrawingCacheEnabled(true);
        mBottomBarView.setDrawingCacheEnabled(true);
        mBasicContentView.setDrawingCacheEnabled(true);
        mScienceContentView.setDrawingCacheEnabled(true);
        mPhotoContentView.setDrawingCacheEnabled(true);
    }

    private void initButtons() {
        mSaveAndUploadBtn = (Button) findViewById(R.id.running_result_publish_button);
        mNoThanks = (TextView) findViewById(R.id.running_result_no_button);
        mPhotoImageView = (ImageView) findViewById(R.id.running_result_user_photo);

        // Only these four views route clicks to onClick; the other share switches just toggle and
        // are read when publishing.
        mPhotoShareSwitch.setOnClickListener(this);
        mSaveAndUploadBtn.setOnClickListener(this);
        mPhotoImageView.setOnClickListener(this);
        mNoThanks.setOnClickListener(this);
    }

    private void replaceMapWithSnapshot(Bitmap bm) {
        mSnapshotImageView.setImageBitmap(bm);
        mMapContainerView.setVisibility(View.GONE);
    }

    /**
     * Hides the switch rows before the sections are captured. showShareConfigButtuns puts them
     * back when the preview is cancelled.
     */
    private void dismissSwitches() {
        mBasicTitleButtonView.setVisibility(View.GONE);
        mScienceTitleButtonView.setVisibility(View.GONE);
        mMapTitleButtonView.setVisibility(View.GONE);
        mPhotoTitleButtonView.setVisibility(View.GONE);
    }

    private void showShareConfigButtuns() {
        mCongratulateView.setVisibility(View.GONE);
        mBasicTitleButtonView.setVisibility(View.VISIBLE);
        mScienceTitleButtonView.setVisibility(View.VISIBLE);
        mMapTitleButtonView.setVisibility(View.VISIBLE);
        // The photo row is restored only when a photo is set, matching handleGalleryImage, which
        // is what first makes it visible.
        if (mHasSetPhoto) {
            mPhotoTitleButtonView.setVisibility(View.VISIBLE);
        }
        mBottomBarView.setVisibility(View.VISIBLE);
        mSaveAndUploadBtn.setText(getString(R.string.run_publish_str));
        // Also run from onCreate, so the first screen and the screen after a cancelled preview
        // share one layout state.
        mPhotoContentView.setVisibility(View.VISIBLE);
    }

    private void transformMapView() {
        // Both branches end in a message to mHandler: the fragment's snapshot message carries the
        // bitmap, and MSG_RUN_RESULT_NO_MAP carries none.
        if (mMapShareSwitch.isChecked()) {
            mCustMapFragment.requestSnapshot(mHandler);
        } else {
            mHandler.sendEmptyMessage(MSG_RUN_RESULT_NO_MAP);
        }
    }

    private Bitmap createShareImage() {
        // Sections are spliced onto the growing bitmap in a fixed order: map, science, basic,
        // photo, then the bottom bar. The first call starts from null, and the result stays null
        // if nothing qualifies.
        Bitmap shareBitmap = null;

        if (mMapShareSwitch.isChecked()) {
            shareBitmap = BitmapUtils.spliceBitmap(shareBitmap, mMapContentView.getDrawingCache());
        }
        if (mScienceShareSwitch.isChecked() && mHistoryData.isSmart) {
            shareBitmap = BitmapUtils.spliceBitmap(shareBitmap, mScienceContentView.getDrawingCache());
        }
        if (mBasicShareSwitch.isChecked()) {
            shareBitmap = BitmapUtils.spliceBitmap(shareBitmap, mBasicContentView.getDrawingCache());
        }
        if (mPhotoShareSwitch.isChecked() && mHasSetPhoto) {
            shareBitmap = BitmapUtils.spliceBitmap(shareBitmap, mPhotoContentView.getDrawingCache());
        }
        // isShown checks this view and all its ancestors for visibility, so the bottom bar is
        // added only when it is actually on screen.
        if (mBottomBarView.isShown()) {
            shareBitmap = BitmapUtils.spliceBitmap(shareBitmap, mBottomBarView.getDrawingCache());
        }
        return shareBitmap;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.running_result_photo_publish_checkbox:
                // By the time onClick runs, the Switch has already toggled. Unchecked means
                // discard the current photo and restore the placeholder; checked with no photo
                // opens the picker.
                if (!mPhotoShareSwitch.isChecked()) {
                    mPhotoImageView.setImageBitmap(null);
                    mPhotoBgView.setImageDrawable(getResources().getDrawable(R.drawable.photo_icon));
                    mPhotoBgView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    mHasSetPhoto = false;
                } else {
                    if (!mHasSetPhoto) {
                        showImageDialog();
                    }
                }
                break;

            case R.id.running_result_user_photo:
                showImageDialog();
                break;

            case R.id.running_result_publish_button:
                // An empty selection only shows a toast and leaves the switches visible. Otherwise
                // the capture sequence starts and the non-cancelable dialog stays up until
                // MSG_RUN_RESULT_IMAGE_CREATED.
                if (isNoItemSelected()) {
                    Toast.makeText(mContext, R.string.share_no_column_selected, Toast.LENGTH_SHORT).show();
                } else {
                    dismissSwitches();
                    showLoadingDailog(getResources().getString(R.string.share_please_wait));
                    transformMapView();
                }
                break;

            case R.id.running_result_no_button:
                this.finish();
                break;
        }
    }

    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MSG_RUN_RESULT_DATA_LOADED:
                    refreshUi();
                    break;

                case MSG_RUN_RESULT_UPDATE_VIEW:
                    Log.d(TAG, "MSG_RUN_RESULT_UPDATE_VIEW");
                    dismissLoadingDailog();
                    break;

                case MSG_RUN_RESULT_NO_MAP:
                // map snapshot result delivered to this handler by requestSnapshot
                case CustMapFragment.MSG_SNAPSHOT_CREATED:
                    // msg.obj is null for MSG_RUN_RESULT_NO_MAP because it was sent as an empty
                    // message. Only a real snapshot replaces the live map container.
                    if (null != msg.obj) {
                        replaceMapWithSnapshot((Bitmap) msg.obj);
                    }

                    // The image is built on a later turn of the main looper instead of inline,
                    // after the snapshot swap and hidden switch rows above have been queued.
                    mHandler.post(getImageRunnable);
                    break;

                case MSG_RUN_RESULT_IMAGE_CREATED:
                    Bitmap bm = (Bitmap) msg.obj;
                    // The bitmap is written to a file first; the loading dialog closes whether or
                    // not that succeeds, and the preview opens only with a saved file path.
                    String url = getShareImageUrl(bm);

                    dismissLoadingDailog();
                    if (null != url) {
                        Intent i = new Intent();
                        // The file path is passed under the key SharePageActivity reads, and its
                        // result comes back to onActivityResult as MSG_RUN_RESULT_SHARE_PREVIEW.
                        i.putExtra("com.melrolia.smartsports.sharepage.imge.url", url);
                        i.setClass(HistoryShareConfigurePage.this, SharePageActivity.class);
                        startActivityForResult(i, MSG_RUN_RESULT_SHARE_PREVIEW);
                    }

                    break;

                default:
                    super.handleMessage(msg);
                    break;
            }
        };
    };

    private Runnable getImageRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs on the main looper through mHandler.post, so reading drawing caches happens on
            // the UI thread; the result goes back through the same handler.
            Bitmap shareBitmap = createShareImage();

            Message msg = Message.obtain();
            msg.what = MSG_RUN_RESULT_IMAGE_CREATED;
            msg.obj = shareBitmap;
            mHandler.sendMessage(msg);
        }
    };

    private String getShareImageUrl(Bitmap bm) {
        String url = null;

        // A null bitmap or a failed save both give null, so no preview is started.
        if (null != bm) {
            String s = BitmapUtils.createShareImageUrl();
            boolean isSucceed = BitmapUtils.saveMyBitmap(s, bm);
            if (isSucceed) {
                url = s;
            }
        }

        return url;
    }

    private void showImageDialog() {
        DialogAdapter adapter = new DialogAdapter(HistoryShareConfigurePage.this);
        // The row order fixes the click indexes handled below: row 0 is the gallery and row 1 is
        // the camera.
        adapter.addAll(new int[][] { { R.drawable.note_picture_icon, R.string.share_gallery_text },
                { R.drawable.note_camera_icon, R.string.run_camera_str } });

        AlertDialog imageDialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AppTheme_Base))
                .setTitle(R.string.share_insert_picture).setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (0 == which) {
                            openGallery();
                        }

                        if (1 == which) {
                            takePicture();
                        }
                    }
                }).create();

        imageDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Closing the dialog without a choice undoes a switch-on that was waiting for a
                // photo, keeping the switch in line with mHasSetPhoto.
                if (mPhotoShareSwitch.isChecked() && !mHasSetPhoto) {
                    mPhotoShareSwitch.setChecked(false);
                }
            }
        });

        imageDialog.show();
    }

    private void showLoadingDailog(String msg) {
        // Created once and reused across publish attempts. It is made non-cancelable so the
        // capture sequence cannot be interrupted from the dialog.
        if (null == mLoadingDialog) {
            mLoadingDialog = new AntaLoadDailog(HistoryShareConfigurePage.this);
        }
        mLoadingDialog.setCancelable(false);
        mLoadingDialog.show(msg);
    }

    private void dismissLoadingDailog() {
        if (null != mLoadingDialog) {
            mLoadingDialog.dismiss();
        }
    }

    private void openGallery() {
        Intent i;

        // Picks from the external images collection; the chosen item's Uri comes back in the
        // result data and is resolved by getBitmapFromUri.
        i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(i, MSG_RUN_RESULT_LOAD_IMAGE);
    }

    private void takePicture() {
        String status = Environment.getExternalStorageState();
        // The camera is launched only with external storage mounted, since the photo file path
        // from BitmapUtils.createPhotoUrl is given as EXTRA_OUTPUT.
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
            // The path is kept in mPhotoPath before launching because the capture result may carry
            // no Uri and onActivityResult must decode this file.
            mPhotoPath = BitmapUtils.createPhotoUrl();
            getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mPhotoPath)));
            getImageByCamera.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            startActivityForResult(getImageByCamera, MSG_RUN_RESULT_TAKE_PICTURE);
        } else {
            Toast.makeText(getApplicationContext(), "No SD card detected!", Toast.LENGTH_LONG).show();
        }
    }
}
