/*
 * Shows one stored pair of shoes as a tabbed pager (history, information and, for smart shoes
 * only, chip settings) and drives the shoe's BLE chip through a bound BLEService. onCreate loads
 * the shoe row from the content provider with queryShoesInfo, builds pages and tabs only when a
 * row was found, and binds the service; the connection callback registers mHandler as the
 * service's callback target. mHandler receives connect, battery, version, profile, calibration and
 * OTA results and forwards them to the chip settings page or the pairing overlay, often issuing
 * the next request in a chain. Edits are sent to the cloud on a worker thread, written to the
 * local table with a version bump only after the server accepts them, and the outcome returns to
 * mHandler as a SELECTSHOES_* message.
 */
package com.melrolia.smartsports.shoes;

import static com.melrolia.smartsports.provider.SportsProviderContract.URI_MYSHOES;
import static com.melrolia.smartsports.provider.SportsProviderContract.URI_VERSION;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.solrovel.antarun.R;
import com.melrolia.smartsports.cloud.CloudApi;
import com.melrolia.smartsports.cloud.CloudRequestData;
import com.melrolia.smartsports.cloud.CloudRequestDataItem;
import com.melrolia.smartsports.cloud.CloudResponeseData;
import com.melrolia.smartsports.pairshoes.FihCaptureActivity;
import com.melrolia.smartsports.pairshoes.PairingShoesStateView;
import com.melrolia.smartsports.pairshoes.utils.LogApp;
import com.melrolia.smartsports.pairshoes.utils.Utility;
import com.melrolia.smartsports.provider.SportsProviderContract.MyShoesTable;
import com.melrolia.smartsports.provider.SportsProviderContract.VersionTable;
import com.melrolia.smartsports.service.BLEService;
import com.melrolia.smartsports.utils.Utils;
import com.melrolia.smartsports.view.AntaLoadDailog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Holds the pager, tab host, service binding and the loaded ShoesInfo. Most methods read
 * mShoesInfo, so they may only run after onCreate has passed its null check; onCreate returns
 * early when the query finds no row.
 */
public class ShoesInfoActivity extends AppCompatActivity {
    private final static String TAG = "ShoesInfoActivity";

    /**
     * Page positions match the tab indices and the VIEW_TAB_* constants, so one index moves both.
     */
    ViewPager pager = null;

    /**
     * Order is fixed: history at 0, information at 1, chip settings at 2 only for smart shoes,
     * giving two or three entries.
     */
    ArrayList<Fragment> fragments = null;
    PagerAdapter adapter = null;


    TextView mTitleTextView;
    Dialog mConfirmUpdateChipDialog;
    /**
     * Foot value from the last setWhichFoot call; it is copied into ShoesInfo only when message 17
     * reports result 0.
     */
    int mSelectedFoot;

    /**
     * Bundle keys read by mHandler when the service reports the chip version and battery level.
     */
    public final static String EXTRA_USER_SETTING_VERSION = "extra_user_setting_version";
    public final static String EXTRA_USER_SETTING_BATTERY = "extra_user_setting_battery";
    /**
     * Intent extra naming the page to open first; a missing extra gives 0, the history page.
     */
    public final static String KEY_VIEW_TAB = "KEY_VIEW_TAB";
    public final static String EXTRA_SERIAL_NUMBER = "SerialNumber";
    public final static String EXTRA_BRAND = "Brand";
    public final static String EXTRA_PHOTO = "Photo";
    public final static String EXTRA_NAME = "Name";
    public final static String EXTRA_ISSMART = "IsSmart";
    /**
     * Also compared with TabHost.getCurrentTab, which works because tabs and pages share indices.
     */
    public final static int VIEW_TAB_HISTORY = 0;
    public final static int VIEW_TAB_SHOES = 1;
    public final static int VIEW_TAB_CHIP = 2;

    /**
     * Set in onCreate and cleared by the first onResume, so the jump to the default page happens
     * once per creation.
     */
    private boolean isFirstStart = false;
    private int mDefaultTab = 0;

    String mShoesIdStr;
    ShoesInfo mShoesInfo;

    /**
     * Static, so every instance in the process shares them and each onCreate overwrites them from
     * its intent; until then they hold the literal string "null", 0 and "".
     */
    public static String shoesID = "null";
    public static String shoesUrl = "null";
    public static int shoesLimit = 0;
    public static String mSeries = "";


    /**
     * Local codes handled in the same switch as the BLEService codes; a new code must differ from
     * every other case label, or the switch will not compile.
     */
    private static final int MSG_CONNECTING = 3013;
    private static final int MSG_CONNECT_FAIL = 3015;
    /**
     * Results of sendableSend: server status 200 leads to CREATETRUE, -199 to CANCEL, and any
     * other status or an exception to CREATEFALSE.
     */
    private static final int SELECTSHOES_CREATETRUE = 6;
    private static final int SELECTSHOES_CREATEFALSE = 7;
    private static final int SELECTSHOES_CANCEL = 8;

    private TabHost mTabHost;
    TabWidget tabWidget;
    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected; every BLE call path checks
     * it for null first.
     */
    private BLEService mBluetoothLeService;
    PairingShoesStateView mPairingShoesView;
    BluetoothAdapter mBluetoothAdapter;
    /**
     * Matched in onActivityResult, where a cancelled request to turn Bluetooth on closes this
     * screen.
     */
    private final static int REQUEST_OPEN_BLUETOOTH_CODE = 102;

    /**
     * Must run after queryShoesInfo, because isSmart reads mShoesInfo and decides whether a third
     * page exists.
     */
    private void initFragment() {
        fragments = new ArrayList<Fragment>();
        fragments.add(new RuningShoesHistoryFragment());
        fragments.add(new RuningShoesInfomationFragment());
        if (isSmart()) {
            fragments.add(new RuningShoesChipSettingsFragment());
        }
    }

    /**
     * The adapter keeps a reference to this same list, so findChipSettingsPage reading
     * fragments.get(2) reaches the instance the pager shows.
     */
    private void initPager() {
        adapter = new MyPagerAdapter(getSupportFragmentManager(), fragments);
        pager.setAdapter(adapter);
    }

    /**
     * The toolbar's own title is hidden; page titles go to mTitleTextView through changeTitleText.
     */
    private void initActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.myshoes_actionbar);
        setSupportActionBar(toolbar);
        toolbar.setLogo(R.drawable.anta_logo_a);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mTitleTextView = (TextView) findViewById(R.id.myshoes_title);
    }

    /**
     * Restyles every tab title: the current tab gets one background and text colour, all others a
     * second pair.
     */
    @SuppressWarnings("deprecation")
    private void updateTab(final TabHost tabHost) {
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            View view = tabHost.getTabWidget().getChildAt(i);
            TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i)
                    .findViewById(android.R.id.title);
            tv.setTextSize(16);
            tv.setTypeface(Typeface.SERIF, Typeface.ITALIC);
            if (tabHost.getCurrentTab() == i) {
                view.setBackgroundDrawable(getResources().getDrawable(
                        android.graphics.Color.RED));
                tv.setTextColor(getResources().getColorStateList(
                        android.R.color.black));
            } else {
                view.setBackgroundDrawable(getResources().getDrawable(
                        android.graphics.Color.WHITE));
                tv.setTextColor(getResources().getColorStateList(
                        android.R.color.white));
            }
        }
    }

    /**
     * Any non-zero flag counts as smart; mShoesInfo must already be loaded, or the call throws
     * NullPointerException.
     */
    protected boolean isSmart() {
        return mShoesInfo.get_isSmart() != 0;

    }


    public String getShoesIdStr() {
        return mShoesIdStr;
    }

    public ShoesInfo getShoesInfo() {
        return mShoesInfo;
    }

    /**
     * Reads the "shoesid" extra and closes the screen when it is null or empty. It then loads the
     * matching row into mShoesInfo and closes the screen when no row matches.
     */
    public void queryShoesInfo() {
        Intent intent = getIntent();
        mShoesIdStr = intent.getStringExtra("shoesid");
        if (TextUtils.isEmpty(mShoesIdStr)) {
            finish();
            return;
        }
        Log.d(TAG, "getIntent:mShoesIdStr=" + mShoesIdStr);
        // Passes the id as a selection argument instead of splicing it into the SQL text.
        String whereClause = MyShoesTable.COLUMN_SHOES_ID + " = ? ";
        String[] selectionArgs = new String[]{mShoesIdStr};
        String[] dataLoad = new String[]{MyShoesTable.COLUMN_IS_SMART,
                MyShoesTable.COLUMN_SHOES_ID, MyShoesTable.COLUMN_NAME,
                MyShoesTable.COLUMN_SERIAL_NUMBER, MyShoesTable.COLUMN_BRAND,
                MyShoesTable.COLUMN_THUMB_URL, MyShoesTable.COLUMN_BIND_MAC, MyShoesTable.COLUMN_SENSOR,
                MyShoesTable.COLUMN_COLOR, MyShoesTable.COLUMN_SIZE,
                MyShoesTable.COLUMN_FEET, MyShoesTable.COLUMN_PURCHASE_DATE,
                MyShoesTable.COLUMN_LIMIT, MyShoesTable.COLUMN_SERIES};
        Cursor cursor = getContentResolver().query(URI_MYSHOES,
                dataLoad, whereClause,
                selectionArgs, null);
        if ((cursor != null) && cursor.getCount() > 0) {
            Log.d(TAG, "cursor.getCount()=" + cursor.getCount());
            // With two matching rows, the second overwrites mShoesInfo, so the last row read wins.
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                // The constructor takes nine of the fourteen projected columns; the remaining five
                // are set through the setters below.
                mShoesInfo = new ShoesInfo(
                        cursor.getLong(cursor
                                .getColumnIndex(MyShoesTable.COLUMN_IS_SMART)),
                        cursor.getString(cursor
                                .getColumnIndex(MyShoesTable.COLUMN_SHOES_ID)),
                        cursor.getString(cursor
                                .getColumnIndex(MyShoesTable.COLUMN_NAME)),
                        cursor.getString(cursor
                                .getColumnIndex(MyShoesTable.COLUMN_SERIAL_NUMBER)),
                        cursor.getString(cursor
                                .getColumnIndex(MyShoesTable.COLUMN_BRAND)),
                        cursor.getString(cursor
                                .getColumnIndex(MyShoesTable.COLUMN_THUMB_URL)),
                        cursor.getString(cursor
                                .getColumnIndex(MyShoesTable.COLUMN_COLOR)),
                        cursor.getInt(cursor
                                .getColumnIndex(MyShoesTable.COLUMN_LIMIT)),
                        cursor.getString(cursor
                                .getColumnIndex(MyShoesTable.COLUMN_SERIES)));
                mShoesInfo.set_btMacAddress(cursor.getString(cursor
                        .getColumnIndex(MyShoesTable.COLUMN_BIND_MAC)));
                mShoesInfo.set_size(cursor.getString(cursor
                        .getColumnIndex(MyShoesTable.COLUMN_SIZE)));
                mShoesInfo.set_purchaseDate(cursor.getString(cursor
                        .getColumnIndex(MyShoesTable.COLUMN_PURCHASE_DATE)));
                mShoesInfo.set_feet(cursor.getInt(cursor
                        .getColumnIndex(MyShoesTable.COLUMN_FEET)));
                mShoesInfo.set_sensor(cursor.getString(cursor
                        .getColumnIndex(MyShoesTable.COLUMN_SENSOR)));
            }
        }
        // Closed whether or not it returned rows; an empty cursor skips the loop above.
        if (cursor != null) {
            cursor.close();
        }

        // finish only schedules the close and does not stop the caller, so onCreate checks
        // mShoesInfo again itself.
        if (mShoesInfo == null) {
            finish();
        } else {
            Log.d(TAG, "mShoesInfo=" + mShoesInfo.toString());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myshoesinfo);

        Intent intent = getIntent();
        // "shoesid" is read again by queryShoesInfo into mShoesIdStr; the static copy here serves
        // other readers. A missing "shoeslimit" extra gives 1500.
        shoesID = intent.getStringExtra("shoesid");
        shoesUrl = intent.getStringExtra("shoesurl");
        shoesLimit = intent.getIntExtra("shoeslimit", 1500);
        mSeries = intent.getStringExtra("series");
        mDefaultTab = intent.getIntExtra(KEY_VIEW_TAB, 0);
        isFirstStart = true;
        changeTitleText(mDefaultTab);
        initActionBar();
        pager = (ViewPager) findViewById(R.id.myshoesinfo_viewpager);
        // A limit of 2 keeps all three pages alive even while the history page is showing, so the
        // chip settings page stays attached and findChipSettingsPage can return it from any tab.
        pager.setOffscreenPageLimit(2);
        // Returning on null also skips bindService; onDestroy unbinds only when mShoesInfo is
        // non-null, so binding and unbinding stay paired.
        queryShoesInfo();
        if (mShoesInfo == null) {
            return;
        }
        initFragment();
        initPager();


        // Every tab names the pager as its content, so tabs serve only as headers and switching
        // them never swaps views.
        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup();
        mTabHost.addTab(mTabHost
                .newTabSpec("one")
                .setIndicator(getString(R.string.myshoes_title1))
                .setContent(R.id.myshoesinfo_viewpager));
        mTabHost.addTab(mTabHost
                .newTabSpec("two")
                .setIndicator(getString(R.string.myshoes_title2))
                .setContent(R.id.myshoesinfo_viewpager));
        // The third tab is added under the same condition as the third fragment, keeping tab count
        // and page count equal.
        if (isSmart()) {
            mTabHost.addTab(mTabHost
                    .newTabSpec("three")
                    .setIndicator(getString(R.string.myshoes_title3))
                    .setContent(R.id.myshoesinfo_viewpager));
        }
        tabWidget = mTabHost.getTabWidget();
        int count = tabWidget.getChildCount();

        // These listeners replace the default tab click handling so one tap moves the tab host and
        // the pager together.
        for (int i = 0; i != count; i++) {
            final int index = i;

            tabWidget.getChildAt(i).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            mTabHost.setCurrentTab(index);
                            pager.setCurrentItem(index);
                        }
                    });
        }

        // Runs on every tab change, including those caused by onPageSelected. The selected title
        // gets tab_text_selected_color, all others tab_text_normal_color, and both styles are bold
        // at 18sp.
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {

                for (int i = 0; i < tabWidget.getChildCount(); i++) {
                    tabWidget.getChildAt(i);
                    if (mTabHost.getCurrentTab() == i) {
                        TextView tv = (TextView) mTabHost.getTabWidget()
                                .getChildAt(i)
                                .findViewById(android.R.id.title);
                        tv.setTextColor(getResources().getColor(R.color.tab_text_selected_color));
                        tv.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
                        tv.setTextSize(18f);
                    } else {
                        TextView tv = (TextView) mTabHost.getTabWidget()
                                .getChildAt(i)
                                .findViewById(android.R.id.title);
                        tv.setTextColor(getResources().getColor(R.color.tab_text_normal_color));
                        tv.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
                        tv.setTextSize(18f);
                    }
                }

            }

        });

        // Keeps the tab in step when the user swipes. setCurrentTab here fires onTabChanged but
        // not the click listeners, so the pager is not moved again.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                Log.i(TAG, "@--> onPageSelected: " + position);
                mTabHost.setCurrentTab(position);
                // Index 2 exists only for smart shoes, so plain shoes never start a connection
                // from here.
                if (position == VIEW_TAB_CHIP) {
                    connectDevice();
                }
                changeTitleText(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
                Log.i(TAG, "@--> onPageScrolled: " + position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                Log.i(TAG, "@--> onPageScrollStateChanged: " + state);

            }
        });



        // Overlay that shows connecting state, OTA progress and calibration progress; mHandler
        // hides it when a step finishes.
        mPairingShoesView = (PairingShoesStateView) findViewById(R.id.pairing_shoes_view);
        // Turning Bluetooth on is requested only for smart shoes; the answer comes back through
        // onActivityResult with REQUEST_OPEN_BLUETOOTH_CODE.
        if (isSmart()) {
            initBTAdapter();
        }
        // The service is bound for plain shoes too; with BIND_AUTO_CREATE it starts if needed, and
        // onServiceConnected is called later on the main thread.
        Intent gattServiceIntent = new Intent(this, BLEService.class);
        gattServiceIntent.setPackage(getPackageName());
        bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
    }


    /**
     * The request code is passed along so that a refusal can be recognised in onActivityResult.
     */
    private void initBTAdapter() {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        Utility.startBTEnable(this, mBluetoothAdapter, REQUEST_OPEN_BLUETOOTH_CODE);
    }

    /**
     * On connect, registers mHandler with the service and refreshes the bind state. If the chip
     * tab was reached before binding finished, onPageSelected found the service null, so the
     * connection is started here instead.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            mBluetoothLeService = ((BLEService.LocalBinder) service).getService();
            if (mBluetoothLeService != null) {
                LogApp.Logi(TAG, "onServiceConnected");
                mBluetoothLeService.setCallbackHandler(mHandler);
                LogApp.Logi(TAG, "onServiceConnected");
                updateBindStateUI();
                if (mTabHost != null && mTabHost.getCurrentTab() == VIEW_TAB_CHIP) {
                    connectDevice();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // mHandler is dropped with the service; sendableSend reads mHandler once and skips its
            // replies when it is null.
            mBluetoothLeService = null;
            mHandler = null;
            LogApp.Logi(TAG, "onServiceDisconnected");
        }
    };
    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs on the
     * UI thread and may touch views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            LogApp.Logi(TAG, "ShoesInfoActivity msg = " + msg.what);
            // Messages that arrive after finish or destroy are dropped, so no dialog or toast
            // targets a closing window.
            if (isFinishing() || isDestroyed()) {

                return;
            }
            switch (msg.what) {
                // connect result from the BLE service
                case BLEService.MSG_CONNECT_RESULT:
                    LogApp.Logi(TAG, "MSG_CONNECT_RESULT");
                    updateBindStateUI();
                    updateLoadingViewVisible(false);
                    break;
                // disconnect result from the BLE service
                case BLEService.MSG_DISCONNECT_RESULT:

                    LogApp.Logi(TAG, "MSG_DISCONNECT_RESULT");
                    // FLAG_OTA_ING is true only between upgradeChip and MSG_OTA_END, so only a
                    // link lost mid-upgrade shows the dialog that closes the screen; resetting the
                    // flag limits it to one dialog.
                    if (FLAG_OTA_ING) {
                        Log.d(TAG, "FLAG_OTA_ING is true");
                        handleOTABTOff();
                        FLAG_OTA_ING = false;
                    }
                    break;
                case MSG_CONNECTING:
                    updateLoadingViewVisible(true);
                    break;
                case MSG_CONNECT_FAIL:
                    updateLoadingViewVisible(false);
                    break;
                // battery level
                case 19: {
                    // Battery replies form the middle of a chain: a version reply requests the
                    // battery level, and this reply then requests the foot profile. A missing
                    // value shows as 0.
                    int level = msg.getData().getInt(EXTRA_USER_SETTING_BATTERY, 0);
                    Log.d(TAG, "level= " + level);
                    RuningShoesChipSettingsFragment csFragment = findChipSettingsPage();
                    if (csFragment != null) {
                        csFragment.fillBatteryData(level);
                    }

                    getProfileForWhichFoot();
                }
                break;
                // chip version
                case 34: {
                    // A missing version shows as the text "-1"; after filling it in, the battery
                    // level is requested next.
                    int version = msg.getData().getInt(EXTRA_USER_SETTING_VERSION, -1);
                    Log.d(TAG, "version= " + version);
                    RuningShoesChipSettingsFragment csFragment = findChipSettingsPage();
                    if (csFragment != null) {
                        csFragment.fillChipVersion(String.valueOf(version));
                    }
                    getBetteryLevel();
                }
                break;
                // which foot the chip is set to
                case BLEService.MSG_GET_PROFILE: {
                    // A missing value is treated as foot 1.
                    int whichFoot = msg.getData().getInt("extra_profile_which_foot", 1);
                    Log.d(TAG, "whichFoot= " + whichFoot);
                    RuningShoesChipSettingsFragment csFragment = findChipSettingsPage();
                    if (csFragment != null) {
                        csFragment.fillInitFoot(whichFoot);
                    }
                }
                break;
                // result of setting which foot
                case 17: {
                    Log.d(TAG, "handle COMMAND_ID_PROFILE");
                    int result = msg.getData().getInt("extra_run_action_result", 0);
                    // Only result 0 copies the chosen foot into ShoesInfo and starts the server
                    // and database save; any other result leaves the stored foot unchanged.
                    if (result == 0) {
                        getShoesInfo().set_feet(mSelectedFoot);
                        updateShoesData();
                    }
                }
                break;
                // connect failed
                case BLEService.MSG_CONNECT_FAILED:
                    handleConnectFailed();
                    break;
                // The save succeeded and the page was refreshed by sendableSend's post, so only
                // the loading dialog has to close.
                case SELECTSHOES_CREATETRUE:
                    destroyLoadingDailog();
                    break;
                case SELECTSHOES_CREATEFALSE:
                    // Finishing is skipped while paused, so a late server result does not close a
                    // screen the user has left. The loading dialog is closed either way.
                    destroyLoadingDailog();
                    if (activityIsResume) {
                        finish();
                    }
                    break;
                case SELECTSHOES_CANCEL:
                    destroyLoadingDailog();
                    if (activityIsResume) {
                        finish();
                    }
                    break;
                // calibration result
                case CreateShoesGuideActivity.MSG_USER_SETTING_CALIBRATION: {
                    // Hides the overlay that startCalibration showed; state 0 is reported as
                    // success and any other value, including a missing one (-1), as failure.
                    mPairingShoesView.hideSelf();
                    int calibrationState = msg.getData().getInt("extra_user_setting_calibration", -1);
                    if (calibrationState == 0) {
                        Toast.makeText(ShoesInfoActivity.this, R.string.create_smart_shoes_validate_success, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(ShoesInfoActivity.this, R.string.create_smart_shoes_validate_failed, Toast.LENGTH_LONG).show();
                    }
                    break;
                }
                // OTA runs as a chain of replies: upgradeChip requests fast connection, result 0
                // here calls init, init result 0 calls start, start result 0 calls end, and
                // MSG_OTA_END closes the flow. Any non-zero result stops the chain with
                // handleOTAFailed.
                case BLEService.MSG_FAST_CONNECT_ENABLE: {
                    Log.d(TAG, "MSG_FAST_CONNECT_ENABLE ");
                    int result = msg.getData().getInt("extra_run_action_result", 0);

                    if (result == 0) {
                        if (mBluetoothLeService != null) {
                            mBluetoothLeService.getOTAManager().init();
                        }
                    } else {
                        handleOTAFailed();
                    }
                }
                break;
                case BLEService.MSG_OTA_END: {
                    Log.d(TAG, "MSG_OTA_END ");
                    // isReconnectForOTARestart makes the next connect failure retry quietly, and
                    // clearing FLAG_OTA_ING keeps the disconnect that follows from being treated
                    // as Bluetooth switched off.
                    mPairingShoesView.setCompleted(null, getString(R.string.chip_upgrade_completed_text));
                    isReconnectForOTARestart = true;
                    FLAG_OTA_ING = false;
                }
                break;
                case BLEService.MSG_OTA_INIT_RESULT: {
                    Log.d(TAG, "MSG_OTA_INIT_RESULT ");
                    int result = msg.getData().getInt("extra_run_action_result", 0);

                    if (result == 0) {
                        if (mBluetoothLeService != null) {
                            mBluetoothLeService.getOTAManager().start();
                        }
                    } else {
                        handleOTAFailed();
                    }
                }
                break;
                case BLEService.MSG_OTA_UPDATE_PROGRESS: {
                    Log.d(TAG, "MSG_OTA_UPDATE_PROGRESS ");
                    if (mBluetoothLeService != null) {
                        // The percentage is read from the OTA manager rather than from the
                        // message, and shown as for example "42%".
                        int progress = mBluetoothLeService.getOTAManager().getProgress();
                        Log.d(TAG, "progress: " + progress);
                        mPairingShoesView.setProgress(String.valueOf(progress) + "%", getString(R.string.chip_upgrade_inprogress_text));
                    }
                }
                break;
                // OTA transfer finished, end the upgrade
                case BLEService.MSG_OTA_START_RESULT: {
                    Log.d(TAG, "MSG_OTA_INIT_RESULT ");
                    int result = msg.getData().getInt("extra_run_action_result", 0);

                    // Result 0 here ends the transfer; MSG_OTA_END follows from the service.
                    if (result == 0) {
                        if (mBluetoothLeService != null) {
                            mBluetoothLeService.getOTAManager().end();
                        }
                    } else {
                        handleOTAFailed();
                    }
                }
                break;
                default:
                    // Unknown codes go to the base Handler.
                    super.handleMessage(msg);
                    break;
            }
        }

    };
    /**
     * One-shot flag: set by MSG_OTA_END and cleared by the first handleConnectFailed that reads
     * it.
     */
    private boolean isReconnectForOTARestart = false;
    /**
     * True between onResume and onPause; failed or cancelled saves close the screen only while it
     * is in front.
     */
    private boolean activityIsResume = false;

    /**
     * Ends the link to whatever device the service holds, without comparing its MAC.
     */
    public void disconnect() {
        LogApp.Logi(TAG, "disconnect");
        if (mBluetoothLeService != null) {
            mBluetoothLeService.disconnect();
        }
    }

    /**
     * Does nothing without a stored MAC or a bound service, so no overlay appears then. Otherwise
     * MSG_CONNECTING shows the pairing overlay until MSG_CONNECT_RESULT or MSG_CONNECT_FAILED
     * arrives.
     */
    public void startConnectShoes() {
        LogApp.Logi(TAG, "Connect: " + getShoesMacAddress());
        if (!TextUtils.isEmpty(getShoesMacAddress()) && mBluetoothLeService != null) {
            mBluetoothLeService.connect(getShoesMacAddress());
            mHandler.sendEmptyMessage(MSG_CONNECTING);
        }
    }

    /**
     * Skips the request when this shoe is already linked. Any exception on the way is reported
     * with a toast instead of reaching the caller.
     */
    public void connectDevice() {
        try {

            if (mBluetoothLeService != null && !haveConnected()) {
                startConnectShoes();
            }
        } catch (Exception e) {
            Log.e(TAG, "Scan Error!");
            Toast.makeText(ShoesInfoActivity.this, "Scanned Error", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * True only when the service's connected device has exactly the stored MAC. A null stored MAC
     * gives false, because equals is called on the device's address.
     */
    public boolean haveConnected() {
        return mBluetoothLeService != null && mBluetoothLeService.getConnectedBLEdevices() != null
                && mBluetoothLeService.getConnectedBLEdevices().getAddress().equals(getShoesMacAddress());
    }

    /**
     * The reply arrives in mHandler as message 19, which then asks for the foot profile.
     */
    public void getBetteryLevel() {
        if (haveConnected()) {
            mBluetoothLeService.getBatteryLevel();
        }
    }

    /**
     * The reply arrives as BLEService.MSG_GET_PROFILE and fills the foot choice on the chip page.
     */
    public void getProfileForWhichFoot() {
        if (haveConnected()) {
            mBluetoothLeService.getProfile();
        }
    }

    /**
     * The reply arrives as message 34, whose handler then requests the battery level, starting the
     * reply chain.
     */
    public void getChipVersion() {
        if (haveConnected()) {
            mBluetoothLeService.getVersion();
        }
    }

    /**
     * Only checks that some device is connected, not that its MAC matches this shoe.
     */
    public void getProductID() {
        if (mBluetoothLeService != null && mBluetoothLeService.getConnectedBLEdevices() != null) {
            mBluetoothLeService.getProductID();
        }
    }

    /**
     * Comes from the bind MAC column and may be empty for shoes without a bound chip;
     * checkBTMacEmpty handles that case.
     */
    public String getShoesMacAddress() {
        return mShoesInfo.get_btMacAddress();
    }

    /**
     * Does nothing when the chip page does not exist, for example for plain shoes.
     */
    public void updateBindStateUI() {
        RuningShoesChipSettingsFragment csFragment = findChipSettingsPage();
        if (csFragment != null) {
            csFragment.updateBindState();
        }
    }

    /**
     * true shows the pairing state; false switches to the paired state and hides the overlay,
     * which also serves connection failures.
     */
    public void updateLoadingViewVisible(boolean visible) {
        if (visible) {
            mPairingShoesView.setPairingState(PairingShoesStateView.PAIR_STATE_PAIRING);
        } else {
            mPairingShoesView.setPairingState(PairingShoesStateView.PAIR_STATE_PAIRED);
            mPairingShoesView.hideSelf();
        }
    }

    public void updateLoadingView(boolean visible) {

    }

    /**
     * Returns the third page only after tabs were built (mTabHost non-null) and only for smart
     * shoes. For plain shoes isSmart is checked first, so get(2) never runs on a two-entry list. A
     * detached page returns null, so callers must check for null.
     */
    public RuningShoesChipSettingsFragment findChipSettingsPage() {
        if (mTabHost != null && fragments != null) {
            if (isSmart() && fragments.get(2) instanceof RuningShoesChipSettingsFragment) {
                RuningShoesChipSettingsFragment copy = (RuningShoesChipSettingsFragment) fragments.get(2);
                if (copy.isDetached())
                    return null;
                return copy;
            } else {
                return null;
            }
        } else {

            return null;

        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers mHandler again on every resume so service results reach this screen once it is
        // back in front.
        if (mBluetoothLeService != null) {
            mBluetoothLeService.setCallbackHandler(mHandler);
        }
        // Passing through page 1 makes onPageSelected fire for every default. With default 0 it
        // fires for 1 and then 0, setting the title; with default 2 it fires for 1 and then 2,
        // which also starts connectDevice.
        if (isFirstStart) {
            pager.setCurrentItem(1);
            pager.setCurrentItem(mDefaultTab);
            isFirstStart = false;
        }
        isSmart();
        activityIsResume = true;
    }

    /**
     * Maps a page index to its title, for example 2 to myshoes_title3; any other index gets
     * myshoes_title4.
     */
    public void changeTitleText(int item) {
        if (mTitleTextView != null) {

            if (item == 0) {
                mTitleTextView.setText(R.string.myshoes_title1);
            } else if (item == 1) {
                mTitleTextView.setText(R.string.myshoes_title2);
            } else if (item == 2) {
                mTitleTextView.setText(R.string.myshoes_title3);
            } else {
                mTitleTextView.setText(R.string.myshoes_title4);
            }
        }
    }

    /**
     * With no stored MAC, shows a dialog that cannot be dismissed by back or an outside tap: OK
     * opens the chip QR scan, and cancel closes the screen.
     */
    public void checkBTMacEmpty() {
        if (TextUtils.isEmpty(getShoesMacAddress())) {
            Dialog d = new AlertDialog.Builder(ShoesInfoActivity.this)
                    .setTitle(R.string.no_record_title)
                    .setMessage(R.string.no_record_message)
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    FihCaptureActivity
                                            .startChipQRScan(ShoesInfoActivity.this);
                                }
                            })
                    .setNegativeButton(android.R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    finish();
                                }
                            }).create();
            d.setCanceledOnTouchOutside(false);
            d.setCancelable(false);
            d.show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared so that SELECTSHOES_CREATEFALSE and SELECTSHOES_CANCEL leave the screen open
        // while it is in the background.
        activityIsResume = false;
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Refusing to turn Bluetooth on closes the screen; other results for that request are
        // ignored.
        if (REQUEST_OPEN_BLUETOOTH_CODE == requestCode
                && resultCode == RESULT_CANCELED) {
            finish();
        } else if (requestCode == FihCaptureActivity.REQUEST_CODE
                && RESULT_OK == resultCode) {
            String scanedBarcode = data.getStringExtra("EXTRA_GIFT_BARCODE");
            String mac = data.getStringExtra("EXTRA_CHIP_MAC");
            String sensor = data.getStringExtra("EXTRA_CHIP_SENSOR");
            int scanType = data.getIntExtra("EXTRA_SCAN_TYPE", 0);
            // 0: chip QR code, 1: gift barcode
            if (scanType == FihCaptureActivity.SCAN_TYPE_CHIP) {
                if (!TextUtils.isEmpty(mac) && !TextUtils.isEmpty(sensor)) {
                    startShoesGuideActivity();
                }
            } else if (scanType == FihCaptureActivity.SCAN_TYPE_GIFT) {
                // The barcode is stored in the field before the thread starts, so the runnable
                // reads the new value.
                if (!TextUtils.isEmpty(scanedBarcode)) {
                    mScanedBarcode = scanedBarcode;
                    Log.d(TAG, "Gift Barcode: " + mScanedBarcode);
                    new Thread(createShoesGiftRunnable).start();
                }
            }
        }
    }

    /**
     * Writes the mapping date and, for smart shoes, the connected device's address to this shoe's
     * row. For smart shoes a device must be connected, because its address is read without a
     * check.
     */
    public void updateShoesToDataBase() {

        ContentValues cv = new ContentValues();
        cv.put(MyShoesTable.COLUMN_MAPPINGDATE, formatDate(new Date()));
        if (isSmart()) {
            String address = mBluetoothLeService.getConnectedBLEdevices().getAddress();
            cv.put(MyShoesTable.COLUMN_BIND_MAC, address);
        }

        String whereClause = MyShoesTable.COLUMN_SHOES_ID + " = ? ";
        String[] whereArgs = {String.valueOf(mShoesIdStr)};
        getContentResolver()
                .update(URI_MYSHOES, cv, whereClause, whereArgs);
    }

    /**
     * Formats as zero-padded year, month and day separated by slashes, in the default locale and
     * time zone; a new formatter per call avoids sharing SimpleDateFormat across threads.
     */
    public String formatDate(Date date) {
        SimpleDateFormat sFormat = new SimpleDateFormat(
                "yyyy/MM/dd");
        return sFormat.format(date);

    }

    /**
     * Refuses with a toast unless linked to this shoe. The chosen foot is kept in mSelectedFoot
     * until message 17 confirms it.
     */
    public void setWhichFoot(int which) {
        if (haveConnected()) {
            Log.d(TAG, "setWhichFoot:" + which);
            mSelectedFoot = which;
            mBluetoothLeService.setWhichFoot(which);
        } else {
            Toast.makeText(this, R.string.not_connect_shoes, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Uses the service's own connected state rather than haveConnected, so it also drops a link to
     * a different MAC.
     */
    public void disconnectBT() {
        if (mBluetoothLeService != null && mBluetoothLeService.isBTConnected()) {
            mBluetoothLeService.disconnect();
        }
    }

    /**
     * The disconnect is skipped once startShoesGuideActivity has set isChangeChip, leaving the
     * link as it is for the next screen. Unbinding mirrors onCreate, which binds only after a shoe
     * row was found.
     */
    @Override
    public void onDestroy() {
        Log.e(TAG, "----onDestroy--");
        if (!isChangeChip) {
            disconnectBT();
        }
        if (mShoesInfo != null) {
            unbindService(mServiceConnection);
        }
        if (mHandler != null) {
            Log.d(TAG, "onDestroy");
            // Pending messages and posts are removed, and clearing the field makes worker threads
            // that read mHandler later skip their replies.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        super.onDestroy();
    }

    /**
     * Sizes the window at half the display height and 80% of its width; a 1080 by 1920 display
     * gives width 864 and height 960 (truncated casts).
     */
    public WindowManager.LayoutParams dialog() {
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();

        p.height = (int) (d.getHeight() * 0.5);
        p.width = (int) (d.getWidth() * 0.8);
        return p;
    }


    /**
     * The loading dialog stays up until mHandler receives one of the SELECTSHOES_* results posted
     * by sendableSend.
     */
    public void updateShoesData() {

        showLoadingDailog(getResources().getString(R.string.waitserver_toget));

        new Thread(sendableSend).start();

    }

    /**
     * Created on first show and reused by later shows; destroyLoadingDailog drops it so the next
     * show builds a new one.
     */
    private AntaLoadDailog mLoadingDialog = null;

    private void showLoadingDailog(String msg) {
        if (mLoadingDialog == null) {
            mLoadingDialog = new AntaLoadDailog(this);
        }
        mLoadingDialog.show(msg);
    }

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
     * Runs on a worker thread. The server is updated first and the local row only after status
     * 200, so the local table never gets ahead of the server. mHandler is read once into handler
     * so the null check and the sends below use the same value even if onDestroy clears the field
     * meanwhile.
     */
    Runnable sendableSend = new Runnable() {
        public void run() {
            final Handler handler = mHandler;
            int isCreateFinish = updateDataToServer();
            if (isCreateFinish == 1) {
                // The database write happens before the handler check, so it still runs when the
                // screen was destroyed during the network call.
                updateDataToDB();
                if (handler == null) {
                    return;
                }
                // Posted before the CREATETRUE message on the same looper, so the page is
                // refreshed before the loading dialog closes.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        // Checked again because the post may run after the activity has been
                        // closed.
                        if (isFinishing() || isDestroyed()) {
                            return;
                        }
                        RuningShoesChipSettingsFragment fragment = findChipSettingsPage();
                        if (fragment != null) {
                            fragment.refreshShoesPreferSettings();
                        }
                    }
                });
                handler.sendEmptyMessageDelayed(SELECTSHOES_CREATETRUE, 0);
            } else if (handler == null) {
                return;
            } else if (isCreateFinish == 2) {
                handler.sendEmptyMessageDelayed(SELECTSHOES_CANCEL, 0);

            } else {
                handler.sendEmptyMessageDelayed(SELECTSHOES_CREATEFALSE, 0);

            }

        }

    };

    String mScanedBarcode = "";
    /**
     * Only result 0 shows a toast, on the UI thread; result 1 and result 2 (status -199) stay
     * silent.
     */
    Runnable createShoesGiftRunnable = new Runnable() {
        public void run() {
            if (createShoesGift(mScanedBarcode) == 0) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getApplicationContext(), "Can't set Data to Server.", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    };

    /**
     * Sends the stored chip sensor and the scanned barcode as a key and value list. Status 200
     * gives 1, -199 gives 2, any other status or any exception gives 0.
     */
    private int createShoesGift(String barcode) {
        int result = 0;
        try {
            CloudRequestData req = new CloudRequestData();
            req.getDatalist().clear();
            CloudRequestDataItem sensor = new CloudRequestDataItem();
            sensor.setKey("Sensor");
            sensor.setValue(mShoesInfo.get_sensor());
            req.getDatalist().add(sensor);

            CloudRequestDataItem barcodeItem = new CloudRequestDataItem();
            barcodeItem.setKey("Barcode");
            barcodeItem.setValue(barcode);
            req.getDatalist().add(barcodeItem);
            CloudApi cApi = new CloudApi(this);
            CloudResponeseData res = cApi.createUserGifts(req);
            if (res.getStatusCode() == 200) {
                Log.e(TAG, "createShoesGift OK");
                result = 1;
            } else if (res.getStatusCode() == -199) {
                Log.e(TAG, "NET_CONNECT_CANCEL");
                result = 2;
            } else {
                Log.e(TAG, "Can't set Data to Server.");
            }
        } catch (Exception e) {
            Log.e(TAG, "createShoesGift e=" + e.toString());
        }
        return result;
    }

    /**
     * Builds the key and value list from the in-memory ShoesInfo and updates the shoe by its id on
     * the server. Status 200 returns 1 and -199 returns 2. Any other status returns 0 with a
     * toast, while an exception returns 0 without one.
     */
    private int updateDataToServer() {
        int result = 0;
        try {
            CloudRequestData req = new CloudRequestData();
            req.getDatalist().clear();
            CloudRequestDataItem brand = new CloudRequestDataItem();
            brand.setKey("Brand");
            brand.setValue(mShoesInfo.get_brand());
            req.getDatalist().add(brand);

            CloudRequestDataItem name = new CloudRequestDataItem();
            name.setKey("Name");
            name.setValue(mShoesInfo.get_shoesName());
            req.getDatalist().add(name);

            // Color is left out for one fixed series value; updateDataToDB applies the same test
            // so the server and the local row carry the same fields.
            if (!"ANTA".equals(mShoesInfo.get_Series())) {
                CloudRequestDataItem color = new CloudRequestDataItem();
                color.setKey("Color");
                color.setValue(mShoesInfo.get_color());
                req.getDatalist().add(color);
            }

            CloudRequestDataItem size = new CloudRequestDataItem();
            size.setKey("Size");
            size.setValue(mShoesInfo.get_size());
            req.getDatalist().add(size);

            CloudRequestDataItem purchaseDate = new CloudRequestDataItem();
            purchaseDate.setKey("PurchaseDate");
            purchaseDate.setValue(mShoesInfo.get_purchaseDate());
            req.getDatalist().add(purchaseDate);

            CloudRequestDataItem feet = new CloudRequestDataItem();
            feet.setKey("Feet");
            feet.setValue(mShoesInfo.get_feet());
            req.getDatalist().add(feet);
            CloudApi cApi = new CloudApi(this);
            CloudResponeseData res = cApi.updateUserShoes(
                    mShoesInfo.get_ID(), req);
            if (res.getStatusCode() == 200) {
                Log.e(TAG, "insertDataToServer OK");
                result = 1;
            } else if (res.getStatusCode() == -199) {
                result = 2;
            } else {
                result = 0;
                String strResult = "Can't set Data to Server.";
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getApplicationContext(), strResult, Toast.LENGTH_SHORT).show();
                    }
                });
            }

        } catch (Exception e) {
            result = 0;
        }
        return result;
    }


    /**
     * Copies the fields just sent to the server into the local row, then bumps the version table.
     * Any exception, including one from updateDBVersion, is logged and gives false.
     */
    private boolean updateDataToDB() {
        boolean result = true;
        try {
            ContentValues cv = new ContentValues();
            cv.put(MyShoesTable.COLUMN_BRAND,
                    mShoesInfo.get_brand());
            cv.put(MyShoesTable.COLUMN_NAME,
                    mShoesInfo.get_shoesName());
            if (!"ANTA".equals(mShoesInfo.get_Series())) {
                cv.put(MyShoesTable.COLUMN_COLOR,
                        mShoesInfo.get_color());
            }
            cv.put(MyShoesTable.COLUMN_SIZE,
                    mShoesInfo.get_size());
            cv.put(MyShoesTable.COLUMN_PURCHASE_DATE,
                    mShoesInfo.get_purchaseDate());
            // The foot is stored locally only for smart shoes, while the server request always
            // includes Feet.
            if (isSmart()) {
                cv.put(MyShoesTable.COLUMN_FEET,
                        mShoesInfo.get_feet());
            }
            String whereClause = MyShoesTable.COLUMN_SHOES_ID
                    + " =? ";
            String[] whereValues = new String[]{mShoesIdStr};
            getContentResolver().update(URI_MYSHOES, cv,
                    whereClause, whereValues);
            // Runs only after the row update, so a new version number always follows changed data.
            updateDBVersion();
            Log.e(TAG, "insertDB OK");
        } catch (Exception e) {
            Log.e(TAG, "insertDataToDB e=" + e.toString());
            result = false;
        }

        return result;
    }

    /**
     * Reads the version text from the first row, adds one and writes it back with no selection,
     * which affects every row; "7" becomes 8. With an empty table the -1 is written to no rows,
     * and non-numeric text throws NumberFormatException to the caller.
     */
    private void updateDBVersion() {
        int versionNumber = -1;
        Cursor mCursor = getContentResolver().query(URI_VERSION, null,
                null, null, null);
        if (mCursor != null && mCursor.getCount() > 0) {
            mCursor.moveToPosition(0);

            versionNumber = Integer.valueOf(mCursor
                    .getString(mCursor
                            .getColumnIndex(VersionTable.COLUMN_VERSION)))
                    .intValue() + 1;

        }
        if (mCursor != null) {
            mCursor.close();
        }
        ContentValues cv = new ContentValues();
        cv.put(VersionTable.COLUMN_VERSION,
                Integer.valueOf(versionNumber));
        getContentResolver().update(URI_VERSION, cv, null,
                null);
    }

    /**
     * OK opens the chip QR scan, whose result returns to onActivityResult; cancel only closes the
     * dialog.
     */
    public void confirmChangeChip() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.shoes_info_change_chip_dislog_msg);
        builder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FihCaptureActivity.startChipQRScan(ShoesInfoActivity.this);
                    }
                });
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.create().show();
    }

    /**
     * Set only when leaving for the guide screen and read by onDestroy.
     */
    boolean isChangeChip = false;

    /**
     * Hands the stored shoe data to CreateShoesGuideActivity with action_mode 4 and closes this
     * screen. The flag is set first so that onDestroy keeps the link.
     */
    public void startShoesGuideActivity() {
        isChangeChip = true;
        Intent intent = new Intent();
        intent.setClass(this, CreateShoesGuideActivity.class);
        intent.putExtra("pic", mShoesInfo.get_url());
        intent.putExtra("name", mShoesInfo.get_shoesName());
        intent.putExtra("serialnumber",
                mShoesInfo.get_serialNumber());
        intent.putExtra("brand", mShoesInfo.get_brand());
        intent.putExtra("shoesid", mShoesInfo.get_ID());
        intent.putExtra("isSmart", mShoesInfo.get_isSmart());
        intent.putExtra("Color", mShoesInfo.get_color());
        intent.putExtra("Size", mShoesInfo.get_size());
        intent.putExtra("PurchaseDate", mShoesInfo.get_purchaseDate());
        intent.putExtra("series", mShoesInfo.get_Series());
        intent.putExtra("limit", mShoesInfo.get_limit());
        // action mode for changing the chip
        intent.putExtra("action_mode", 4);

        startActivity(intent);
        finish();
    }

    /**
     * True from the fast connection request in upgradeChip until MSG_OTA_END or a disconnect
     * during the upgrade.
     */
    boolean FLAG_OTA_ING = false;

    /**
     * Right after an OTA the first failure retries after 2000 ms without a dialog; the flag is
     * cleared at once, so a second failure shows the dialog. In the dialog, the first listener
     * hides the overlay through MSG_CONNECT_FAIL and the second tries again.
     */
    public void handleConnectFailed() {

        if (isReconnectForOTARestart) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startConnectShoes();
                }
            }, 2000);
            isReconnectForOTARestart = false;
        } else {
            Utils.showReconnectBTDialog(this, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    mHandler.sendEmptyMessage(MSG_CONNECT_FAIL);
                }
            }, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    startConnectShoes();
                }
            });
        }
    }


    /**
     * Hides the progress overlay and shows a dialog that cannot be cancelled; its only button just
     * closes it and leaves the screen open.
     */
    public void handleOTAFailed() {
        mPairingShoesView.hideSelf();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.logout_prompt_dailog_title);
        builder.setMessage(R.string.dialog_ota_fail);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.logout_prompt_dailog_ok_btn, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(false);
        alert.show();
    }


    /**
     * Does nothing unless linked to this shoe. It shows 0% and starts the reply chain handled in
     * mHandler from MSG_FAST_CONNECT_ENABLE onward.
     */
    public void upgradeChip() {
        if (haveConnected()) {
            mPairingShoesView.setProgress("0%", getString(R.string.chip_upgrade_inprogress_text));
            if (mBluetoothLeService != null) {
                mBluetoothLeService.getOTAManager().enableFastConnection();
                FLAG_OTA_ING = true;
            }
        }
    }

    /**
     * Serves pages from the activity's list by position; the single-argument constructor leaves an
     * empty list, so no pages appear.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments = new ArrayList<Fragment>();

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public MyPagerAdapter(FragmentManager supportFragmentManager,
                              ArrayList<Fragment> fragments2) {
            super(supportFragmentManager);
            fragments = fragments2;
        }

        @Override
        public Fragment getItem(int index) {
            return fragments.get(index);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

    }

    /**
     * The scan result returns to onActivityResult as SCAN_TYPE_GIFT, which starts the gift upload.
     */
    public void startBarCodeScan() {
        FihCaptureActivity.startGiftBarcodeScan(ShoesInfoActivity.this);
    }


    public void showConfirmUpdateChipDialog() {

        // Any dialog still showing is dismissed first, so at most one copy is on screen.
        if (mConfirmUpdateChipDialog != null && mConfirmUpdateChipDialog.isShowing()) {
            mConfirmUpdateChipDialog.dismiss();
        }
        mConfirmUpdateChipDialog = new Dialog(this, R.style.CustomDialog);
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_confirm_change_chip_feet_layout, null);
        mConfirmUpdateChipDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mConfirmUpdateChipDialog.setContentView(contentView);
        mConfirmUpdateChipDialog.setCanceledOnTouchOutside(false);
        TextView textView = (TextView) contentView.findViewById(R.id.message_view);
        textView.setText(R.string.shoes_info_change_chip_dislog_msg);
        Button negativeBtn = (Button) contentView.findViewById(R.id.negative_btn);
        Button positiveBtn = (Button) contentView.findViewById(R.id.positive_btn);

        negativeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mConfirmUpdateChipDialog.dismiss();

            }
        });
        // Confirming closes the dialog and opens the chip QR scan; the scan result is handled in
        // onActivityResult.
        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mConfirmUpdateChipDialog.dismiss();
                FihCaptureActivity
                        .startChipQRScan(ShoesInfoActivity.this);
            }
        });
        mConfirmUpdateChipDialog.setCancelable(false);
        mConfirmUpdateChipDialog.show();
    }

    /**
     * Shown when the link drops during an upgrade; its button returns RESULT_CANCELED to the
     * caller and closes the screen.
     */
    private void handleOTABTOff() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.logout_prompt_dailog_title);
        builder.setMessage(R.string.dialog_ota_bt_off);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.logout_prompt_dailog_ok_btn, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(false);
        alert.show();
    }

    /**
     * Needs only some connected device, not a MAC match. The overlay shows text with no percentage
     * until the calibration result message hides it.
     */
    public void startCalibration() {
        if (mBluetoothLeService != null && mBluetoothLeService.isBTConnected()) {
            Log.d(TAG, "mBluetoothLeService.calibration");
            mPairingShoesView.setProgress(null, getString(R.string.create_smart_shoes_validating));
            mBluetoothLeService.calibration();
        } else {
            Toast.makeText(this, R.string.not_connect_shoes, Toast.LENGTH_SHORT).show();
        }
    }

}
