/*
 * Runs a timed test with a pair of shoes in one of two modes, switching a single fragment
 * container from a prepare page to a running page and then a finish page. It binds BLEService and
 * hands it mHandler, so connection results, start and stop command results, step counts and
 * per-step ground-contact samples all arrive as messages and drive the flags isPrepareForRunning,
 * hasStartedFinishWork and isChipRunning. Both starting and leaving first make sure Bluetooth is
 * enabled and the shoes connected, re-entering the same method after each asynchronous answer. In
 * mode 4 the collected samples are averaged, written as one history row through the content
 * provider and plotted as a point chart.
 */
package com.melrolia.smartsports.pkrun2;

import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solrovel.antarun.R;
import com.melrolia.smartsports.pairshoes.PairingShoesStateView;
import com.melrolia.smartsports.pairshoes.utils.Utility;
import com.melrolia.smartsports.provider.SportsProviderContract;
import com.melrolia.smartsports.runhistory.ChartCreateUtils;
import com.melrolia.smartsports.service.BLEService;
import com.melrolia.smartsports.service.runcore.RunningManager;
import com.melrolia.smartsports.service.runcore.StepGroundData;
import com.melrolia.smartsports.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.listener.ColumnChartOnValueSelectListener;
import lecho.lib.hellocharts.listener.LineChartOnValueSelectListener;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.util.ChartUtils;
import lecho.lib.hellocharts.view.CustomLineChartView;

public class PKRunningActivity2 extends AppCompatActivity{
    public static final String TAG = "PKRunningActivity2";
    public static final String EXTRA_KEY_RUNNING_TIME = "RUNNING_TIME";
    public static final String EXTRA_KEY_STEP_VALUE = "STEP_VALUE";
    public static final String SHOES_ID = "shoes_id";
    public static final String IS_SMART_SHOES = "is_smart_shoes";
    public static final String EMPTY_SHOES_ID = "";
    public static final String EXTRA_MSG_PK_RUNNING_GET_STEP1 = "extra_pk_running_groundstep1";
    public static final String EXTRA_MSG_PK_RUNNING_GET_STEP2 = "extra_pk_running_groundstep2";
    public static final String EXTRA_MSG_PK_RUNNING_GET_STEP3 = "extra_pk_running_groundstep3";
    public static final String EXTRA_MSG_PK_RUNNING_GET_SUMSTEPS = "extra_pk_running_groundsumsteps";
    public static final String EXTRA_PK_RUNNING_AVGTIMES = "extra_pk_running_groundavgtimes";
    public static final String EXTRA_PK_RUNNING_STEPS = "extra_pk_running_steps";
    public static final int MSG_PK_RUNNING_GET_STEPS = 21;
    public static final int MSG_PK_RUNNING_GETDATA_STEPGRUOND = 22;
    public static final int MSG_PK_RUNNING_GETDATA_STEPGRUOND_UPDATEVIEW = 23;
    public static final int MSG_SHOW_PK_RESULT = 868;
    public static final int MSG_SHOW_REQUEST_FAIL_NOTICE = 869;
    /**
     * Test length in seconds, shown with the "second" string on the result page and stored as the
     * running time; it stays 20 until setCountdown changes it.
     */
    private int mCountDownValue = 20;
    /**
     * Selects the mode: 3 gives the PK titles and a PK_MODE run; 4 gives the ground titles, the
     * database row and the result chart; any value other than 3 starts RESEARCH_MODE. onCreate
     * overwrites it from the "mSportType" extra.
     */
    private int mSportType = 3;
    /**
     * Shoe id taken from the SHOES_ID extra and copied into the history row.
     */
    private String shoesID = " ";

    PairingShoesStateView mPairingShoesView;

    public TextView mPKTitle;

    /**
     * 跑步对应的Fragment
     */
    public GroundRunningFragment mRunningFragment;

    Context mContext;
    /**
     * Sum of Step1, Step2 and Step3 averaged over the collected samples, computed by insertDB and
     * shown on the result page; stays 0 if no sample arrived.
     */
    float avgtime_a = 0;
    //时间区间点
    public long StartTimeIntenal = 0;
    public long EndTimeIntenal = 0;

    /**
     * Receives the value at the chart's times index as avgData and the chart's fixed maximum as
     * maxData each time the step chart is built.
     */
    public ChartCreateUtils.ChartUtilData mChartUtilData = new ChartCreateUtils.ChartUtilData();

    private CustomLineChartView chart;

    private FrameLayout frameLayout1;
    private RelativeLayout pkresearch_allrelativelayout;
    private TextView pkresearch_allrelativelayout_1_timetextview;
    private TextView pkresearch_allrelativelayout_2_timetextview;
    /**
     * One entry per ground message with a positive step total, appended together with stepTimes so
     * index i of both lists refers to the same sample; the chart relies on this to map a touched
     * point back to its three step times.
     */
    private ArrayList<StepGroundData> avgTimes;

    TextView t1;
    TextView t2;
    TextView t3;
    Button cancle;
    Button next;

    private Fragment mRunHistoryChartFragment;

    /**
     * Step totals plotted as the chart's y values, one per avgTimes entry.
     */
    private ArrayList<Long> stepTimes;

    private BLEService mBluetoothLeService;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Request code shared by every Bluetooth-enable prompt; onActivityResult uses the two flow
     * flags, not the code, to tell which flow asked.
     */
    private static final int REQUEST_ENABLE_BT = 123;
    /**
     * 再次选择
     */
    private boolean hasSelectedOneMoreTime = false;

    /**
     * Changed only by MSG_RUN_ACTION_RESULT: a successful start result sets it, a successful stop
     * result clears it.
     */
    boolean isChipRunning = false;  // 芯片是否在运行
    /**
     * 是否已开始结束流程
     */
    boolean hasStartedFinishWork = false;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groundrunning);

        Intent mIntent = new Intent();
        mIntent = getIntent();
        // A missing extra yields 4, not the field's initial 3.
        mSportType = mIntent.getIntExtra("mSportType", 4);
        shoesID = mIntent.getStringExtra(PKRunningActivity2.SHOES_ID);
        avgTimes = new ArrayList<>();
        stepTimes = new ArrayList<Long>();

        pkresearch_allrelativelayout = (RelativeLayout) findViewById(R.id.pkresearch_allrelativelayout);
        frameLayout1 = (FrameLayout)findViewById(R.id.fragment);
        pkresearch_allrelativelayout_1_timetextview = (TextView)findViewById(R.id.pkresearch_allrelativelayout_1_timetextview);
        pkresearch_allrelativelayout_2_timetextview = (TextView)findViewById(R.id.pkresearch_allrelativelayout_2_textview1);

        t1 = (TextView) findViewById(R.id.ground_layout_left_data);
        t2 = (TextView) findViewById(R.id.ground_layout_mid_data);
        t3 = (TextView) findViewById(R.id.ground_layout_right_data);
        cancle = (Button) findViewById(R.id.cancle);
        next = (Button)findViewById(R.id.next);
        // initActionBar picks the title from mSportType, so the extra has to be read before this
        // call.
        initActionBar();
        mContext = this;
        // The service reference arrives later in onServiceConnected, so mBluetoothLeService is
        // null until then and every use of it checks for that.
        bindService();
        getFragmentManager().beginTransaction()
                .add(R.id.fragment, new GroundPrepareFragment())
                .commitAllowingStateLoss();
        // Created once and reused: startRunningPage swaps this instance in, and step-count
        // messages update it.
        mRunningFragment = new GroundRunningFragment();

        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prepareToFinishGround();
            }
        });

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting the flag before the finish flow makes reallyFinish launch a fresh
                // instance in the same mode instead of disconnecting the shoes.
                hasSelectedOneMoreTime = true;
                prepareToFinishGround();
            }
        });

        mPairingShoesView = (PairingShoesStateView) findViewById(R.id.pairing_shoes_view);
    }

    private void initActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.pk_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setLogo(R.drawable.anta_logo_a);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mPKTitle = (TextView) findViewById(R.id.pk_toolbar_title);
        // Any mode other than 3 or 4 keeps the title from the layout.
        if (mSportType == 3){
            mPKTitle.setText(R.string.pk_prepare_title);
        }else if(mSportType == 4){
            mPKTitle.setText(R.string.select_test_time);
        }
    }

    /**
     * 初始化BluetoothAdapter对象。
     */
    private void initBTAdapter() {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        Utility.startBTEnable(this, mBluetoothAdapter, REQUEST_ENABLE_BT);
    }

    /**
     * 绑定BLEService。
     */
    private void bindService() {
        Intent gattServiceIntent = new Intent(this, BLEService.class);
        bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
    }

    /**
     * 用户同意打开蓝牙后执行操作。
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "requestCode=" + requestCode + "resultCode=" + resultCode);
        // A Bluetooth-enable answer resumes whichever flow asked for it, the finish flow taking
        // priority; a refusal closes the screen. Other request codes only reach the superclass.
        if (requestCode == REQUEST_ENABLE_BT) {
            if (hasStartedFinishWork) {
                if (resultCode == RESULT_OK) {
                    prepareToFinishGround();
                } else {
                    finish();
                }
            } else if (isPrepareForRunning) {
                if (resultCode == RESULT_OK) {
                    prepareForRunning();
                } else {
                    finish();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Pending messages, such as the result update queued two seconds after finishing, are
        // dropped before the handler field is cleared; onServiceConnected checks mHandler for null
        // because of this.
        mHandler.removeMessages(MSG_PK_RUNNING_GET_STEPS);
        mHandler.removeMessages(MSG_PK_RUNNING_GETDATA_STEPGRUOND);
        mHandler.removeMessages(MSG_PK_RUNNING_GETDATA_STEPGRUOND_UPDATEVIEW);
        unbindService(mServiceConnection);
        mHandler = null;
        super.onDestroy();
    }

    public void disconnectBT() {
        // Disconnects only when the service is bound and reports a live connection.
        if (mBluetoothLeService != null && mBluetoothLeService.isBTConnected()) {
            mBluetoothLeService.disconnect();
        }
    }


    @Override
    public void onBackPressed() {
        prepareToFinishGround();
    }


    /**
     * 点击取消或按BACK时调用
     */
    public void prepareToFinishGround() {
        // Setting the flag first lets connection results, connection failures and the enable
        // answer route back into this method. If the chip is idle the screen closes at once;
        // otherwise Bluetooth is enabled, the shoes reconnected if needed (MSG_CONNECT_RESULT
        // calls back here), and once connected a stop is sent whose successful
        // MSG_RUN_ACTION_RESULT calls reallyFinish.
        hasStartedFinishWork = true;
        if (isChipRunning) {
            // Only a false return continues here; a REQUEST_ENABLE_BT answer re-enters this method
            // through onActivityResult.
            if (!Utility.startBTEnable(this, BluetoothAdapter.getDefaultAdapter(), REQUEST_ENABLE_BT)) {
                mPairingShoesView.setPairingState(2); // 连接中
                // A null service falls to the else branch, where stopRunning only shows the
                // not-connected toast.
                if (mBluetoothLeService!=null && !mBluetoothLeService.isBTConnected()) {
                    mBluetoothLeService.autoConnect();
                } else {
                    stopRunning();
                }
            }

        } else {
            reallyFinish();
        }
    }

    public boolean isRunningStatus() {
        // Reads the global run flag kept by RunningManager, not isChipRunning.
        return RunningManager.FLAG_RUN_STATUS;
    }

    public void reallyFinish() {
        // Clears the global run type before leaving, whether or not a new test is started.
        RunningManager.NOW_RUN_TYPE = RunningManager.RunType.NONE;
        if (hasSelectedOneMoreTime) {
            Intent mIntent = new Intent();
            // Only the mode is forwarded to the new instance.
            mIntent.putExtra("mSportType",mSportType);
            mIntent.setClass(getApplicationContext(), PKRunningActivity2.class);
            startActivity(mIntent);
        } else {
            disconnectBT();
        }
        finish();
    }

    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            mBluetoothLeService = ((BLEService.LocalBinder) service).getService();
            // The handler is registered at once unless onDestroy has already cleared it.
            if (mHandler != null) {
                mBluetoothLeService.setCallbackHandler(mHandler);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mBluetoothLeService = null;
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Passes mHandler to the service again on every resume; before the first connection the
        // service is null and onServiceConnected does it instead.
        if (mBluetoothLeService != null) {
            mBluetoothLeService.setCallbackHandler(mHandler);
        }
    }

    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Messages arriving while the activity is finishing or destroyed are dropped, so no
            // view is touched after teardown.
            if (PKRunningActivity2.this.isFinishing() || PKRunningActivity2.this.isDestroyed()){
                return;
            }
            switch (msg.what) {

                case BLEService.MSG_CONNECT_RESULT: // 设备通知
                    // A new connection resumes the pending flow; the finish flow wins when both
                    // flags are set.
                    if(hasStartedFinishWork){
                        prepareToFinishGround();
                    } else if (isPrepareForRunning) {
                        prepareForRunning();
                    }
                    break;
                case BLEService.MSG_DISCONNECT_RESULT:
                    break;
                case BLEService.MSG_RUN_ACTION_RESULT: // 跑步指令结果
                    Bundle b = msg.getData();
                    // A result of 0 counts as success; a missing value reads as -1 and counts as
                    // failure.
                    int runRet = b.getInt("extra_run_action_result", -1);
                    Log.d(TAG, "MSG_RUN_ACTION_RESULT: " + runRet);
                    // Decides by the current chip state: while running, 0 means the stop succeeded
                    // and any other result resends stop; while idle, only 0 marks the chip running
                    // and a failed start changes nothing.
                    if (isChipRunning) {
                        if (runRet == 0) {
                            isChipRunning = false;
                            if (hasStartedFinishWork) {
                                reallyFinish();
                            }
                        } else {
                            stopRunning();
                        }
                    } else {
                        if (runRet == 0) {
                            isChipRunning = true;
                        }
                    }
                    break;
                case MSG_PK_RUNNING_GET_STEPS:
                    Bundle mBundle = msg.getData();
                    final int steps = mBundle.getInt(EXTRA_PK_RUNNING_STEPS, -1);
                    Log.d("runner_dev", "steps= " + steps);
                    // The handler was created on the main thread, so runOnUiThread here runs the
                    // update immediately.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The fragment is given twice the reported count, e.g. 15 from the
                            // device shows 30.
                            mRunningFragment.updateStepView(steps*2);
                        }
                    });
                    break;
                case MSG_PK_RUNNING_GETDATA_STEPGRUOND:
                    Bundle bGrounds = msg.getData();
                    final long sumSteps = bGrounds.getLong(EXTRA_MSG_PK_RUNNING_GET_SUMSTEPS,0);
                    final long Step1 = bGrounds.getLong(EXTRA_MSG_PK_RUNNING_GET_STEP1,0);
                    final long Step2 = bGrounds.getLong(EXTRA_MSG_PK_RUNNING_GET_STEP2,0);
                    final long Step3 = bGrounds.getLong(EXTRA_MSG_PK_RUNNING_GET_STEP3,0);
                    final float AverageTimes = bGrounds.getFloat(EXTRA_PK_RUNNING_AVGTIMES,0);
                    // Samples with a zero step total are discarded; missing extras all read as 0,
                    // so an empty bundle adds nothing.
                    if(sumSteps>0){
                        StepGroundData stepGroundData = new StepGroundData(sumSteps,Step1,Step2,Step3,AverageTimes);
                        avgTimes.add(stepGroundData);
                        stepTimes.add(stepGroundData.getSumStep());
                    }
                    break;

                case MSG_PK_RUNNING_GETDATA_STEPGRUOND_UPDATEVIEW:
                    // Sent with a two-second delay by finishRunning in mode 4, after insertDB has
                    // set avgtime_a; this swaps the fragment area for the result panel.
                    mPKTitle.setText(R.string.ground_result);
                    pkresearch_allrelativelayout.setVisibility(View.VISIBLE);
                    frameLayout1.setVisibility(View.INVISIBLE);
                    pkresearch_allrelativelayout_1_timetextview.setText(String.valueOf(mCountDownValue) + mContext.getResources().getString(R.string.second));
                    // String.valueOf on the float always shows a decimal part, e.g. 765.0 followed
                    // by the ms string.
                    pkresearch_allrelativelayout_2_timetextview.setText(String.valueOf(avgtime_a) + mContext.getResources().getString(R.string.ms));
                    Log.e(TAG, "MSG_PK_RUNNING_GETDATA_STEPGRUOND_UPDATEVIEW  avgtime_a = " + avgtime_a);

                    // 更新界面
                    RelativeLayout rv = (RelativeLayout)findViewById(R.id.fragment2);
                    // Clearing the host first makes a repeated update replace the chart instead of
                    // adding a second one.
                    rv.removeAllViews();
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    if(stepTimes != null && stepTimes.size()>0){
                        for(int i=0;i<stepTimes.size();i++){
                            Log.e(TAG, "stepTimes = " + stepTimes.get(i));
                        }
                        // times 0 makes the builder test and report the first sample.
                        chart = createStepFreqChart(PKRunningActivity2.this, stepTimes, 1,0);
                        rv.addView(chart,params);
                    }
                    else{
                        Log.v(TAG, "Don't get data");
                    }
                    break;

                case BLEService.MSG_CONNECT_FAILED: // 蓝牙连接失败
                    // Failures are acted on only while a start or finish flow is pending.
                    handleBTConnectFailed();
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }

        }
    };

    boolean isPrepareForRunning = false;
    /**
     * 点击开始按钮或开始后连接蓝牙失败时,
     */
    public void prepareForRunning() {
        // As in the finish flow, the flag lets MSG_CONNECT_RESULT, the enable answer and the
        // reconnect dialog call back here until the shoes are connected; then the prepare page's
        // animation starts and the flag is cleared.
        isPrepareForRunning = true;
        if (!Utility.startBTEnable(this, BluetoothAdapter.getDefaultAdapter(), REQUEST_ENABLE_BT)) {
            mPairingShoesView.setPairingState(2); // 连接中
            if (mBluetoothLeService!=null && !mBluetoothLeService.isBTConnected()) {
                mBluetoothLeService.autoConnect();
            } else {
                mPairingShoesView.setPairingState(3); // 已连接
                mPairingShoesView.hideSelf();
                Fragment f = getFragmentManager().findFragmentById(R.id.fragment);
                // The animation runs only if the prepare fragment still occupies the container.
                if (f instanceof GroundPrepareFragment) {
                    ((GroundPrepareFragment) f).startAnimation();
                }
                isPrepareForRunning = false;
            }
        }
    }

    public void startRunningPage() {
        // commitAllowingStateLoss lets the swap proceed even after state has been saved, at the
        // cost that the change may not survive a restore.
        getFragmentManager().beginTransaction().replace(R.id.fragment, mRunningFragment).commitAllowingStateLoss();
        if (mSportType == 3){
            mPKTitle.setText(R.string.pk_running_title);
        }else if(mSportType == 4){
            mPKTitle.setText(R.string.ground_running);
        }
    }

    /**
     * @see:向芯片发送终止
     */
    public void stopStopRunning() {
        stopRunning();
    }

    /**
     * 显示完成页
     * @param runningTime
     * @param stepValue
     */
    public void finishRunning(int runningTime, int stepValue) {
        if (mSportType == 3){
            mPKTitle.setText(R.string.pk_finish_title);
        }else if(mSportType == 4){
            mPKTitle.setText(R.string.ground_end);
        }
        GroundFinishFragment groundFinishFragment = new GroundFinishFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_KEY_RUNNING_TIME, runningTime);
        bundle.putInt(EXTRA_KEY_STEP_VALUE, stepValue);
        groundFinishFragment.setArguments(bundle);
        getFragmentManager().beginTransaction().replace(R.id.fragment, groundFinishFragment).commitAllowingStateLoss();
        // Only mode 4 stores the result and schedules the result panel, which hides the finish
        // page two seconds later.
        if (mSportType == 4){
            insertDB();
            mHandler.sendEmptyMessageDelayed(MSG_PK_RUNNING_GETDATA_STEPGRUOND_UPDATEVIEW,2000);
        }
    }

    private void insertDB(){
        //插入数据库
        String userID = Utils.getSharedPreferenceStringValue(mContext, "ID", "");

        // With no samples avgtime_a keeps its previous value, 0 on a fresh screen.
        if(avgTimes != null && avgTimes.size()>0){
            long sumtime = 0;
            for(int i=0;i< avgTimes.size();i++){
                sumtime += avgTimes.get(i).getStep1();
                sumtime += avgTimes.get(i).getStep2();
                sumtime += avgTimes.get(i).getStep3();
            }
            // Long division by the sample count happens before conversion to float, so the
            // fraction is dropped: samples summing to 780 and 751 give 1531 / 2 = 765, stored as
            // 765.0.
            avgtime_a = sumtime/avgTimes.size();
        }
        Log.e(TAG, "userID = " + userID);
        Log.e(TAG, "StartTimeIntenal = " + StartTimeIntenal);
        Log.e(TAG, "shoesID = " + shoesID);
        Log.e(TAG, "mCountDownValue = " + mCountDownValue);
        Log.e(TAG, "insertDB avgtime_a = " + avgtime_a);

        ContentValues contentValues = new ContentValues();
        contentValues.put(SportsProviderContract.ScienceHistoryTable.COLUMN_USER_ID, userID);
        contentValues.put(SportsProviderContract.ScienceHistoryTable.COLUMN_START_TIME_INTENAL, StartTimeIntenal);
        // End time is always stored as 0 and run type as 4; the running time goes in as a string
        // of the countdown seconds.
        contentValues.put(SportsProviderContract.ScienceHistoryTable.COLUMN_END_TIME_INTENAL, 0);
        contentValues.put(SportsProviderContract.ScienceHistoryTable.COLUMN_RUN_TYPE, 4);
        contentValues.put(SportsProviderContract.ScienceHistoryTable.COLUMN_SHOE_ID, shoesID);
        contentValues.put(SportsProviderContract.ScienceHistoryTable.COLUMN_RUNING_TIME, String.valueOf(mCountDownValue));
        contentValues.put(SportsProviderContract.ScienceHistoryTable.COLUMN_AVG_GROUND_TIME, avgtime_a);
        getContentResolver().insert(SportsProviderContract.URI_SCIENCEHISTORY, contentValues);
    }

    public void setCountdown(int countdownValue) {
        mCountDownValue = countdownValue;
    }

    public int getCountdown() {
        return mCountDownValue;
    }

    public boolean startRunning() {
        boolean ret = true;
        // Returns true once the start command is handed to the service; the outcome arrives later
        // as MSG_RUN_ACTION_RESULT, which sets isChipRunning.
        if (mBluetoothLeService!=null && mBluetoothLeService.isBTConnected()) {  // 已连接
            if (mSportType == 3){
                mBluetoothLeService.startRunning(RunningManager.RunType.PK_MODE, true, "");
            }else{
                mBluetoothLeService.startRunning(RunningManager.RunType.RESEARCH_MODE, true, "");
            }

        } else {
            ret = false;
            Toast.makeText(mContext, R.string.not_connect_shoes, Toast.LENGTH_SHORT).show();
        }
        return ret;
    }

    public boolean stopRunning() {
        boolean ret = false;
        // Returns true only when the stop command was sent; without a connection it shows a toast,
        // returns false and leaves isChipRunning set.
        if (mBluetoothLeService!=null && mBluetoothLeService.isBTConnected()) {  // 已连接
            mBluetoothLeService.stopRunning();
            ret = true;
        } else {
            Toast.makeText(mContext, R.string.not_connect_shoes, Toast.LENGTH_SHORT).show();
        }
        return ret;
    }

    private void handleBTConnectFailed() {
        // The dialog appears only while a start or finish flow is pending; its first listener
        // closes the screen, its second retries the pending flow, finish flow first.
        if (isPrepareForRunning || hasStartedFinishWork) {
            Utils.showReconnectBTDialog(this, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (hasStartedFinishWork) {
                                prepareToFinishGround();
                            } else if (isPrepareForRunning) {
                                prepareForRunning();
                            }
                        }
                    });
        }
    }

    public CustomLineChartView createStepFreqChart(Context mContext, List<Long> dataStepFreq, int countDataPoints, int times) {
        // times is an index into dataStepFreq; that element feeds the null check and avgData.
        return createStepFreqChartTimes(mContext, dataStepFreq, countDataPoints, times);
    }

/**
 * 图表
 * @param mContext
 * @param dataStepFreq
 * @param countDataPoints
 * @return CustomLineChartView
 */
private CustomLineChartView createStepFreqChartTimes(Context mContext, List<Long> dataStepFreq, int countDataPoints, int times) {
    // Needs a non-empty list: even with zero points, dataStepFreq.get(times) further down would
    // throw IndexOutOfBoundsException.
    final int numberOfLines = 1;
    int maxNumberOfLines = 1;
    int numberOfPoints = 0;

    CustomLineChartView mColumnChart = new CustomLineChartView(mContext);
    mColumnChart.setCompareValueUnit(mContext.getResources().getString(R.string.ms));
    mColumnChart.setCompareLabel(mContext.getResources().getString(R.string.compare_label_text_step));
    mColumnChart.setZoomType(ZoomType.HORIZONTAL);
    mColumnChart.setValueSelectionEnabled(true);
    mColumnChart.setDrawZeroPoint(false);
    String mAxisXLabelText = mContext.getResources().getString(R.string.chart_axis_label_step);
    String mAxisYLabelText = mContext.getResources().getString(R.string.ms);

    mColumnChart.setOnValueTouchListener(new LineChartOnValueSelectListener() {

        @Override
        public void onValueSelected(int lineIndex, int pointIndex, PointValue value) {
            Log.e(TAG, "PKRunningActivity2 lineIndex=" + lineIndex + "pointIndex=" + pointIndex);
            // The point index is used directly on avgTimes, which lines up because both lists grow
            // together; the size check skips indexes past its end.
            if(avgTimes.size() > pointIndex){
                t1.setText(avgTimes.get(pointIndex).getStep1()+PKRunningActivity2.this.mContext.getResources().getString(R.string.ms));
                t2.setText(avgTimes.get(pointIndex).getStep2()+PKRunningActivity2.this.mContext.getResources().getString(R.string.ms));
                t3.setText(avgTimes.get(pointIndex).getStep3()+PKRunningActivity2.this.mContext.getResources().getString(R.string.ms));
            }
        }

        @Override
        public void onValueDeselected() {
        }

    });

    float tempValue = 0;
    int tempPointIndex = 0;

    // An empty list leaves numberOfPoints at 0 and the array empty.
    if (dataStepFreq.size() > 0) {
        tempPointIndex = dataStepFreq.size();
        numberOfPoints = tempPointIndex;
    }
    float[][] randomNumbersTab = new float[maxNumberOfLines][numberOfPoints];
    for (int i = 0; i < numberOfLines; ++i) {
        for (int j = 0; j < numberOfPoints; ++j) {
            // The check reads the element at index times, not j, so it admits every point or none;
            // when it passes, each j copies its value and tempValue tracks the largest.
            if (dataStepFreq.get(times) != null){
                randomNumbersTab[i][j] = dataStepFreq.get(j).longValue();
                if (tempValue < randomNumbersTab[i][j]) {
                    tempValue = randomNumbersTab[i][j];
                }
            }
        }
    }
    // The maximum found above is replaced by a fixed 2000, which is what maxData receives.
    tempValue = 2000;

    List<Line> lines = new ArrayList<Line>();
    for (int i = 0; i < numberOfLines; ++i) {

        List<PointValue> values = new ArrayList<PointValue>();
        for (int j = 0; j < numberOfPoints; ++j) {
            values.add(new PointValue(j, randomNumbersTab[i][j]));
        }

        Line line = new Line(values);
        line.setColor(ChartUtils.COLORS[i]);
        line.setShape(ValueShape.CIRCLE);
        line.setCubic(false);
        line.setFilled(false);
        line.setHasLabels(false);
        // Labels appear only for a selected point and no connecting lines are drawn, so the chart
        // is a scatter of dots with radius 3.
        line.setHasLabelsOnlyForSelected(true);
        line.setHasLines(false);
        line.setHasPoints(true);
        line.setPointRadius(3);

        lines.add(line);
    }

    List<AxisValue> axisXValues = new ArrayList<AxisValue>();
    for (int i=0; i< numberOfPoints;i++){
        // Only every fourth point gets an x label, numbered from 1: indexes 3, 7 and 11 show 4, 8
        // and 12.
        if ((i+1)%4 == 0) {
            axisXValues.add(new AxisValue(i).setLabel(String.valueOf(i+1)));
        }

    }

    List<AxisValue> axisYValues = new ArrayList<AxisValue>();
    int length  = 500;
    // Y labels every 50 from 0 to 500 inclusive, eleven in all, regardless of the data.
    for (int i = 0; i <= length; i++) {
        if (i%50 == 0) {
            axisYValues.add(new AxisValue(i).setLabel(String.valueOf((i))));
        }
    }

    LineChartData data = new LineChartData(lines);

    Axis axisX = new Axis();
    Axis axisY = new Axis().setHasLines(true);

    axisX.setName(mAxisXLabelText);
    axisY.setName(mAxisYLabelText);

    axisX.setValues(axisXValues);
    axisY.setValues(axisYValues);
    data.setAxisXBottom(axisX);
    data.setAxisYLeft(axisY);
    data.setBaseValue(Float.NEGATIVE_INFINITY);
    mColumnChart.setLineChartData(data);
    mColumnChart.setValueSelectionEnabled(true);

    // avgData takes the value at index times, the first sample when called with 0, not an average.
    if (dataStepFreq.get(times) != null){
        mChartUtilData.avgData = dataStepFreq.get(times).longValue();
        mChartUtilData.maxData = tempValue;
    }

    Viewport v = mColumnChart.getMaximumViewport();
    // The arguments are left, top, right, bottom: x from -0.3 to numberOfPoints + 1 and y from 150
    // to 500; with 10 samples x spans -0.3 to 11, and values outside 150 to 500 ms fall off the
    // visible area. Using it as both maximum and current viewport keeps zooming within that range.
    v.set(-0.3f, 500, numberOfPoints+1, 150);
    mColumnChart.setMaximumViewport(v);
    mColumnChart.setCurrentViewport(v);

    return mColumnChart;
}


    private class ValueTouchListener implements ColumnChartOnValueSelectListener {

        @Override
        public void onValueSelected(int columnIndex, int subcolumnIndex, SubcolumnValue value) {
        }

        @Override
        public void onValueDeselected() {
        }

    }

}
