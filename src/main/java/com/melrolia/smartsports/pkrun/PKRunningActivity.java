/*
 * Runs a whole PK or ground-run session, swapping the fragments in R.id.fragment from mode
 * selection through waiting, running, finish and result. A background thread holds a Netty socket
 * to the room server while a bound BLEService drives the shoe chip, and events from both arrive as
 * Messages on mHandler, which updates the UI and moves the flow on. createRoomSocketConn or
 * joinRoomSocketConn connects, sends one JSON request, then sends a heartbeat every
 * HEART_BEAT_TIME until isHeartBeatConnect turns false. Leaving goes through prepareToFinishPK,
 * which stops the chip run over Bluetooth and calls reallyFinish only after BLEService confirms,
 * so isChipRunning and hasStartedFinishWork carry the exit across several callbacks. A public
 * static helper also builds a point chart from a list of step data.
 */
package com.melrolia.smartsports.pkrun;

import android.app.Dialog;
import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solrovel.antarun.R;
import com.melrolia.smartsports.pairshoes.PairingShoesStateView;
import com.melrolia.smartsports.pairshoes.utils.Utility;
import com.melrolia.smartsports.runhistory.ChartCreateUtils;
import com.melrolia.smartsports.service.BLEService;
import com.melrolia.smartsports.service.runcore.RunningManager;
import com.melrolia.smartsports.utils.Utils;
import com.melrolia.smartsports.view.AntaLoadDailog;
import com.google.gson.Gson;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufAllocator;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.json.JsonObjectDecoder;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.listener.ColumnChartOnValueSelectListener;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.util.ChartUtils;
import lecho.lib.hellocharts.view.CustomLineChartView;

import org.json.JSONObject;

/**
 * Real run UI; all round will be run here;
 */
public class PKRunningActivity extends AppCompatActivity {
    private static final String TAG = "PKRunningActivity";
    /**
     * Countdown length handed to PKWaitingFragment as PK_TIME_KEY; the default 20 holds unless
     * setCountdown is called or a join reply overwrites it with the room's time.
     */
    private int mCountDownValue = 20;

    /**
     * Static, so it is shared by every caller of createStepFreqChart; each chart build with a
     * valid index overwrites avgData and maxData.
     */
    public  static ChartCreateUtils.ChartUtilData mChartUtilData = new ChartCreateUtils.ChartUtilData();
    /**
     * Filled only by MSG_PK_RUNNING_GET_AVGTIMES; created in onCreate, so that message must not
     * arrive before onCreate runs.
     */
    private ArrayList<Long> avgTimes ;
    private CustomLineChartView chart;
    Context mContext;
    public TextView mPKTitle;
    public PKWaitingFragment mPKWaitingFragment;
    public RunningFragment mRunningFragment;
    public FinishFragment   mFinishFragment;
    public AfterFinishFragment mAfterFinishFragment;
    private Fragment mRunHistoryChartFragment;
    private AlertDialog mIDDailog;
    private Thread mPKSocketThread;
    /**
     * Volatile because the socket thread writes it after connecting while the UI thread reads it
     * in onBackPressed and closeChannel.
     */
    private volatile Channel mChannel;
    private FrameLayout frameLayout1 ;
    private  RelativeLayout pkresearch_allrelativelayout;
    private TextView pkresearch_allrelativelayout_1_timetextview;
    private TextView pkresearch_allrelativelayout_2_timetextview;


    /**
     * Milliseconds the socket thread sleeps between heartbeats, so after the flag is cleared the
     * loop can take up to about three seconds to exit.
     */
    private static final int HEART_BEAT_TIME = 3000;//心跳的时间间隔
    public static final int MSG_PK_CREATE_ROOM_SUCCESS      = 0;
    public static final int MSG_PK_JOIN_ROOM_SUCCESS        = 1;
    public static final int MSG_PK_RUNNING_NETWORK_START    = 2;
    public static final int MSG_PK_RUNNING_NETWORK_END      = 3;
    public static final int MSG_PK_RUNNING_NETWORK_ERROR    = 4;
    public static final int MSG_PK_RUNNING_TERMINATED_BY_CREATOR_ERROR  = 5;
    public static final int MSG_PK_RUNNING_NETWORK_DISCONNECT           = 6;
    public static final int MSG_PK_RUNNING_HEART_BEAT_ERROR             = 7;
    public static final int MSG_SHOW_PK_RESULT_FOR_TEST             = 867;
    public static final int MSG_SHOW_PK_RESULT                      = 868;
    public static final int MSG_SHOW_REQUEST_FAIL_NOTICE            = 869;
    public static final int MSG_PK_RUNNING_GET_STEPS          = 21;
    public static final int MSG_PK_RUNNING_GET_AVGTIMES          = 22;
    public static final int MSG_PK_RUNNING_GETDATA_STEPGRUOND_UPDATEVIEW          = 23;

    public static final String EXTRA_PK_RUNNING_STEPS          = "extra_pk_running_steps";
    public static final String EXTRA_PK_RUNNING_AVGTIMES          = "extra_pk_running_groundavgtimes";

    /**
     * Keeps the heartbeat loop of the socket thread alive; volatile so that a false written on the
     * UI thread (onDestroy or setIsHeartBeatConnect) is seen by that thread.
     */
    private volatile boolean isHeartBeatConnect = true;
    /**
     * 3 selects the PK titles and RunType.PK_MODE; any other value starts RESEARCH_MODE, and 4
     * selects the ground-run titles. It arrives as the "mSportType" extra and is passed on again
     * when the session restarts.
     */
    private int mSportType = 3 ;
    UploadPKResultResponce uploadPKResultResponce;

    long avgtime_a = 0 ;

    public static final String EXTRA_KEY_RUNNING_TIME = "RUNNING_TIME";
    public static final String EXTRA_KEY_STEP_VALUE= "STEP_VALUE";
    /**
     * True after BLEService reports a successful start (result 0) and false after a successful
     * stop; prepareToFinishPK uses it to decide whether the chip must be stopped before the
     * activity closes.
     */
    boolean isChipRunning = false;
    PairingShoesStateView mPairingShoesView;

    public void setIsHeartBeatConnect(boolean isHeartBeatConnect) {
        this.isHeartBeatConnect = isHeartBeatConnect;
    }

    public boolean isHeartBeatConnect() {

        return isHeartBeatConnect;
    }


    /**
     * Every icon task in the list is cancelled and the list emptied in onDestroy, so tasks added
     * through the getter do not outlive the activity.
     */
    private List<PKDownloadIconTask> mPKDownloadIconTaskList = new ArrayList<PKDownloadIconTask>();
    /** Get the list for the task of download image**/
    public List<PKDownloadIconTask> getPKDownloadIconTaskList(){
        return  mPKDownloadIconTaskList;
    }

    public Channel getChannel() {
        return mChannel;
    }

    public Handler getUIHander(){
        return mHandler;
    }

    /**
     * One handler instance is put into the pipeline of every channel that conntectServer opens, so
     * it sees the replies for both create and join connections.
     */
    private PKClientHandler mPKClientHandler = new PKClientHandler(this);

    public PKClientHandler getPKClientHandler(){
        return mPKClientHandler;
    }

    private int resultTime = 0;
    private int resultStepValue = 0;
    /**
     * Set by prepareToFinishPK and never cleared; while true, BLE connect results, a successful
     * chip stop and a granted Bluetooth-enable request all resume the exit flow.
     */
    boolean hasStartedFinishWork = false;

    //creating the step frequency chart
    public static CustomLineChartView createStepFreqChart(Context context,List<Long> datas,int maxStepFreq,int maxStepFreqYPos){
        // Delegates unchanged; the caller must pass a maxStepFreqYPos that is a valid index into
        // datas whenever datas is non-empty, because the point loop reads that element.
        return  createStepFreqChartTimes(context,datas,maxStepFreq,maxStepFreqYPos);
    }

    //create a single point line
    private static CustomLineChartView createStepFreqChartTimes(Context context,List<Long> datas,int maxStepFreq,int maxStepFreqYPos) {
        // Builds a single-series point chart: only every fourth sample is kept, the X axis is
        // labelled every ten points and the Y axis always spans 0 to 2000 in steps of 100.
        CustomLineChartView mColumnChart = new CustomLineChartView(context);
        mColumnChart.setCompareLabel(context.getResources().getString(R.string.chart_axis_label_step));
        mColumnChart.setZoomType(ZoomType.HORIZONTAL);
        mColumnChart.setValueSelectionEnabled(true);
        mColumnChart.setDrawZeroPoint(false);

        int numColumns     =  0;  //Number of figure of the histogram
        int numSubColumns  =  1;               //The number of parts per column
        float[][] randomNumbersTab;
        String mAxisXLabelText = context.getResources().getString(R.string.chart_axis_label_step);
        String mAxisYLabelText =  context.getResources().getString(R.string.ms);

        // An empty list leaves numColumns at 0, so the table has no columns, every loop below is
        // skipped and the chart has no points or X labels.
        if(datas.size()>0){
            numColumns = Math.max(datas.size(), numColumns);
            randomNumbersTab = new float[numSubColumns][numColumns];
        }else{
            randomNumbersTab = new float[numSubColumns][numColumns];
        }

        for (int i = 0; i < numColumns; ++i) {
            // Checks the same element (maxStepFreqYPos) on every pass, so either all samples are
            // copied or none are, leaving the table at its default zeros.
            if(datas.get(maxStepFreqYPos)!=null){
                // Keeps indexes 0, 4, 8 and so on; for 12 samples, points 0, 4 and 8 carry data
                // and the other nine are written as 0, which the chart is told not to draw through
                // setDrawZeroPoint(false).
                if(i%4==0)
                    randomNumbersTab[0][i] = (float)datas.get(i);
                else
                    randomNumbersTab[0][i] = 0;

                if(maxStepFreq < randomNumbersTab[0][i])
                    maxStepFreq = (int)randomNumbersTab[0][i];
            }

        }
        // The peak found in the loop above is discarded here, so the Y axis and
        // mChartUtilData.maxData are always 2000 whatever the data holds.
        maxStepFreq = 2000;
        List<Line> lines = new ArrayList<Line>();


        for (int i = 0; i < numSubColumns; ++i) {
            List<PointValue> values = new ArrayList<PointValue>();
            for (int j = 0; j < numColumns; ++j) {
                values.add(new PointValue(j, randomNumbersTab[i][j]));
            }

            Line line = new Line(values);
            line.setColor(ChartUtils.COLORS[i]);
            line.setShape(ValueShape.CIRCLE);
            line.setCubic(false);
            line.setFilled(false);
            line.setHasLabels(false);
            line.setHasLabelsOnlyForSelected(true);
            // Lines are turned off and points on, so each sample shows as a separate circle of
            // radius 3 with its label only when selected.
            line.setHasLines(false);
            line.setHasPoints(true);
            line.setPointRadius(3);

            lines.add(line);
        }

        List<AxisValue> axisXValues = new ArrayList<AxisValue>();
        for (int i = 0; i < numColumns; ++i) {
            // Labels every tenth point by its count of tens: i = 9 gets "1", i = 19 gets "2"; with
            // fewer than 10 samples the X axis has no labels.
            if((i+1)%10==0)
                axisXValues.add(new AxisValue(i).setLabel((i+1)/10 + ""));
        }

        List<AxisValue> axisYValues = new ArrayList<AxisValue>();

        // Steps 0..2000 and keeps the multiples of 100, giving 21 labels from 0 to 2000.
        for(int i=0;i<=maxStepFreq;i++){
            if(i%100==0){
                axisYValues.add(new AxisValue(i).setLabel(i + ""));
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
        data.setBaseValue(Float.NEGATIVE_INFINITY); // 设置数据的起点,从当前数据开始绘制，既负无穷大


        mColumnChart.setLineChartData(data);
        mColumnChart.setValueSelectionEnabled(true);
        // Updates the shared static result only when the index lies inside the list and points at
        // a non-null value; otherwise the previous chart's values remain.
        if(maxStepFreqYPos < datas.size() && datas.get(maxStepFreqYPos)!=null){
            mChartUtilData.avgData = datas.get(maxStepFreqYPos);
            mChartUtilData.maxData = maxStepFreq;//最大值
        }

        return mColumnChart;
    }

    /**
     * Created in a field initializer, so it is bound to the looper of the thread that builds the
     * activity. It receives server events from the socket side, BLE results once registered with
     * BLEService, and the step messages; messages that arrive while the activity is finishing or
     * destroyed are dropped by the first check.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if(isFinishing() || isDestroyed()){
                return;
            }
            switch (msg.what) {
                case MSG_PK_CREATE_ROOM_SUCCESS:
                    CreateRoomResponce cr = (CreateRoomResponce) msg.obj;
                    // The room ID arrives as a String and is parsed with Integer.parseInt, so a
                    // non-numeric ID throws here on the UI thread.
                    showIDDailog(true,Integer.parseInt(cr.getRoomId()));
                    clipRoomID(cr.getRoomId());
                    startPKWaitingPage(true,Integer.parseInt(cr.getRoomId()));
                    break;

                case MSG_PK_JOIN_ROOM_SUCCESS:
                    JoinRoomResponce jr = (JoinRoomResponce) msg.obj;
                    // A joiner takes the room's countdown from the reply before the waiting page
                    // is built, so PK_TIME_KEY carries the server value rather than the default
                    // 20.
                    mCountDownValue = jr.getPKTime();
                    startPKWaitingPage(false,Integer.valueOf(jr.getRoomId()));
                    // The reply is passed on to the waiting fragment's own handler after its
                    // replace transaction has been queued.
                    Message m = new Message();
                    m.what = PKWaitingFragment.MSG_PK_JOIN_ROOM_SUCCESS;
                    m.obj = jr;
                    mPKWaitingFragment.getUIHandler().sendMessage(m);
                    break;

                case MSG_PK_RUNNING_NETWORK_START:
                    showLoadingDailog(getResources().getString(R.string.pk_runing_waiting_loading_dailog_text));
                    break;


                case MSG_PK_RUNNING_NETWORK_END:
                    dismissLoadingDailog();
                    break;

                case MSG_PK_RUNNING_NETWORK_ERROR:
                    Log.v(TAG,"MSG_PK_RUNNING_NETWORK_ERROR ");
                    // Known server error texts are matched literally and mapped to localized
                    // messages; any other text is shown raw, and a null object (a failed connect)
                    // shows the network notice and closes the loading dialog.
                    if(msg.obj!=null){
                       String msgStr =  (String)msg.obj;
                       if(msgStr.equals("least two members or more")){
                          Toast.makeText(getApplicationContext(),getResources().getString(R.string.pk_runing_waiting_error_least_two_members_text),Toast.LENGTH_LONG).show();
                       }else if(msgStr.equals("not found this room")){
                           Utils.showPKErrorDailog(PKRunningActivity.this, getResources().getString(R.string.pk_input_room_id_overdue_dailog_title), "",false);
                       }else{
                           Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_LONG).show();
                       }
                    }else{
                        Toast.makeText(getApplicationContext(),getResources().getString(R.string.update_profile_network_check_dailog_message),Toast.LENGTH_LONG).show();
                        dismissLoadingDailog();
                    }
                    break;

                case MSG_PK_RUNNING_NETWORK_DISCONNECT:
                    Utils.showPKErrorDailog(PKRunningActivity.this, getResources().getString(R.string.pk_runing_waiting_warning_dailog_creator_cancel_pk_first_text), "",true);
                    break;

                case MSG_PK_RUNNING_HEART_BEAT_ERROR:
                    // Chooses between two texts: one when the device has no network, and a
                    // server-error text when the network is up but the heartbeat failed.
                    if(!Utils.isNetworkAvailable(PKRunningActivity.this)) {
                        Utils.showPKErrorDailog(PKRunningActivity.this, getResources().getString(R.string.pk_runing_waiting_warning_dailog_creator_cancel_pk_first_text), "", true);
                    }else{
                        Utils.showPKErrorDailog(PKRunningActivity.this, getResources().getString(R.string.pk_runing_waiting_error_server_error_text), "",true);
                    }
                    break;

                //The error is  bacause the game is cancelled by the  group creator
                case MSG_PK_RUNNING_TERMINATED_BY_CREATOR_ERROR:
                    // Shows the cancellation dialog only when the network is up and the text
                    // matches exactly; any other text is ignored.
                    if(Utils.isNetworkAvailable(PKRunningActivity.this)) {
                        if(msg.obj!=null && ((String) msg.obj).equals("this game is terminated by creator"))
                            Utils.showPKErrorDailog(PKRunningActivity.this, getResources().getString(R.string.pk_runing_waiting_error_canceled_by_creator_text), getResources().getString(R.string.pk_runing_waiting_warning_dailog_creator_cancel_pk_second_text), true);
                    }
                    break;

                case MSG_PK_RUNNING_GET_STEPS:
                    // The step count is doubled before it is shown, so 150 from the message
                    // appears as 300; a message without the extra arrives as -1 and shows -2.
                    final int steps = msg.getData().getInt(EXTRA_PK_RUNNING_STEPS, -1);
                    Log.d("gengqiang", "steps= " + steps);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mRunningFragment.updateStepView(steps *2);
                        }
                    });
                    break;
                case MSG_PK_RUNNING_GET_AVGTIMES:
                    // The value is read as a float and truncated to a whole number, so 412.8 is
                    // stored as 412; a missing extra becomes -1.
                    final long avgtime = (long) msg.getData().getFloat(EXTRA_PK_RUNNING_AVGTIMES, -1);
                    avgTimes.add(avgtime);
                    break;
                // messages sent by BLEService
                case BLEService.MSG_CONNECT_RESULT:
                    // A BLE connect result matters only during the exit flow: prepareToFinishPK is
                    // run again so the chip stop can go out now that the shoes may be connected.
                    if(hasStartedFinishWork){
                        prepareToFinishPK();
                    }
                    break;
                case BLEService.MSG_DISCONNECT_RESULT:
                case MSG_PK_RUNNING_GETDATA_STEPGRUOND_UPDATEVIEW:
                case MSG_SHOW_PK_RESULT_FOR_TEST:
                    break;
                case BLEService.MSG_RUN_ACTION_RESULT: {
                    int result = msg.getData().getInt("extra_run_action_result", -1);
                    Log.d(TAG, "MSG_RUN_ACTION_RESULT: " + result);
                    // The same result message answers both start and stop requests, and
                    // isChipRunning tells them apart: while running, 0 means the stop succeeded
                    // and any other code sends the stop again; while not running, 0 means the
                    // start succeeded.
                    if(isChipRunning){
                        if(result == 0){
                            isChipRunning = false;
                            // When the stop was part of leaving, finishing is deferred until the
                            // chip confirms, so the activity never closes with the chip still
                            // recording.
                            if(hasStartedFinishWork){
                                reallyFinish();
                            }
                        }else{
                            stopRunning();
                        }
                    }else{
                        if(result == 0){
                            isChipRunning = true;
                        }
                    }

                    break;
                }
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            // Also registers mHandler as BLEService's callback so start, stop and connect results
            // reach this activity; onServiceDisconnected clears the reference, and every caller
            // checks for null.
            mBluetoothLeService = ((BLEService.LocalBinder) service).getService();
            if (mHandler != null)
                mBluetoothLeService.setCallbackHandler(mHandler);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mBluetoothLeService = null;
        }
    };
/**
 * Set only by toRestart; it makes reallyFinish launch a fresh PKRunningActivity with the same
 * sport type instead of disconnecting the shoes.
 */
private boolean hasSelectedOneMoreTime = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pkrunning);
        // The check does not stop the setup below; the dialog only offers a button that runs the
        // exit flow.
        if(!Utils.isNetworkAvailable(this)){
            showCheckNetworkDailog();
        }

        mPKDownloadIconTaskList.clear();

        Intent intent = new Intent();
        // Read before initActionBar, which picks the toolbar title from it.
        mSportType = getIntent().getIntExtra("mSportType",3);
        avgTimes = new ArrayList<Long>();
        pkresearch_allrelativelayout = (RelativeLayout) findViewById(R.id.pkresearch_allrelativelayout);
        frameLayout1 = (FrameLayout)findViewById(R.id.fragment);
        pkresearch_allrelativelayout_1_timetextview = (TextView) findViewById(R.id.pkresearch_allrelativelayout_1_timetextview);
        pkresearch_allrelativelayout_2_timetextview = (TextView)findViewById(R.id.pkresearch_allrelativelayout_2_textview1);
        initActionBar();
        mContext = this;
        initBTAdapter();
        bindService();
        // Mode selection is the first page; the later fragments are created once here and reused
        // by the page-switching methods.
        getFragmentManager().beginTransaction().add(R.id.fragment, new SelectPKModeFragment()).commitAllowingStateLoss();

        mRunningFragment = new RunningFragment();
        mPKWaitingFragment = new PKWaitingFragment();
        mAfterFinishFragment = new AfterFinishFragment();
        mPairingShoesView = (PairingShoesStateView) findViewById(R.id.pairing_shoes_view);
    }

    private void showCheckNetworkDailog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.update_profile_network_check_dailog_message));
        builder.setTitle(getResources().getString(R.string.update_profile_network_check_dailog_title));
        builder.setNegativeButton(getResources().getString(R.string.update_profile_network_check_dailog_btn),new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                toFinish();
            }
        });

        AlertDialog networkErrorDailog = builder.create();
        networkErrorDailog.setCanceledOnTouchOutside(false);
        networkErrorDailog.show();
    }

    private void initActionBar(){
        Toolbar toolbar = (Toolbar)findViewById(R.id.pk_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setLogo(R.drawable.anta_logo_a);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mPKTitle = (TextView)findViewById(R.id.pk_toolbar_title);
        // 3 shows the PK prepare title and 4 the test-time title; any other value leaves the title
        // from the layout.
        if(mSportType==3){
            mPKTitle.setText(R.string.pk_prepare_title);
        }else if(mSportType==4){
            mPKTitle.setText(R.string.select_test_time);
        }

    }

    private static final int REQUEST_ENABLE_BT = 123;
    private BluetoothAdapter mBluetoothAdapter;
    private BLEService mBluetoothLeService;
    private void initBTAdapter(){
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        Utility.startBTEnable(this, mBluetoothAdapter, REQUEST_ENABLE_BT);
    }

    private  void bindService(){
        Intent gattServiceIntent = new Intent(this, BLEService.class);
        bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "requestCode=" + requestCode + "resultCode=" + resultCode);
        // Handles the Bluetooth-enable request only during the exit flow: if the user agrees, the
        // flow resumes; if not, the activity closes without stopping the chip.
        if (requestCode == REQUEST_ENABLE_BT && hasStartedFinishWork) {
            if (resultCode == RESULT_OK) {
                prepareToFinishPK();
            } else {
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // The channel is closed and the heartbeat flag cleared before mHandler is set to null, so
        // the socket thread leaves its loop after at most one more sleep.
        closeChannel();
        stopHeartBeatTimer();
        destroyLoadingDailog();
        if(mPKSocketThread!=null && mPKSocketThread.isAlive()){
           this.isHeartBeatConnect = false;
        }

        if(mPKDownloadIconTaskList!=null){
            for(PKDownloadIconTask task:mPKDownloadIconTaskList){
                if(!task.isCancelled()){
                    task.cancel(true);
                }
            }

            mPKDownloadIconTaskList.clear();
        }

        unbindService(mServiceConnection);
        mHandler.removeMessages(MSG_PK_RUNNING_GETDATA_STEPGRUOND_UPDATEVIEW);
        // Nulling the handler means the checks in the socket thread skip any later posts;
        // handleMessage also drops messages once the activity is destroyed.
        mHandler = null;
        Log.v(TAG,"onDestroy");
        System.gc();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // While the room connection is open or active, Back asks for confirmation and leaves
        // through prepareToFinishPK instead of closing directly.
        if (mChannel != null && (mChannel.isOpen() || mChannel.isActive())) {
            showBackWarningDailog();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The exit entry point, reached from the dialogs, toFinish, toRestart and the BLE callbacks.
     * With no chip run it finishes at once. Otherwise it needs Bluetooth on, a connected service
     * and a confirmed stop: if the service is disconnected it calls autoConnect and waits for
     * MSG_CONNECT_RESULT, which calls this method again; if connected it sends the stop and waits
     * for MSG_RUN_ACTION_RESULT.
     */
    public void prepareToFinishPK(){
        hasStartedFinishWork = true;
        if(isChipRunning){
            // When this Utility call returns true, nothing more happens here and the flow
            // continues in onActivityResult under REQUEST_ENABLE_BT.
            if (!Utility.startBTEnable(this, BluetoothAdapter.getDefaultAdapter(), REQUEST_ENABLE_BT)) {
                mPairingShoesView.setPairingState(2);
                // If the service is not bound yet, the else branch runs and stopRunning only shows
                // the not-connected toast.
                if(mBluetoothLeService != null && !mBluetoothLeService.isBTConnected() ){
                    mBluetoothLeService.autoConnect();
                }else{
                    stopRunning();
                }
            }
        }else{
            reallyFinish();
        }
    }

    public void reallyFinish(){
        // The global run type is reset first so that no part of the code still sees a PK or
        // research run after this screen closes.
        RunningManager.NOW_RUN_TYPE = RunningManager.RunType.NONE;
        if (hasSelectedOneMoreTime) {
            Intent intent = new Intent();
            intent.putExtra("mSportType",mSportType);
            intent.setClass(getApplicationContext(), PKRunningActivity.class);
            startActivity(intent);
        }else{
            disconnectBT();
        }
        finish();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Re-registers the callback on every resume once bound; on the first resume binding may
        // not be done yet, and onServiceConnected covers that case.
        if(mBluetoothLeService!=null){
            mBluetoothLeService.setCallbackHandler(mHandler);
        }
    }

    /**
     * Returns true once the start request has been sent, not when the chip has started; the chip's
     * answer comes back later as MSG_RUN_ACTION_RESULT and sets isChipRunning.
     */
    public boolean startRunning() {
        boolean isSuccss = false;
        if (mBluetoothLeService != null && mBluetoothLeService.isBTConnected()) {
            if(mSportType == 3){
                Log.e("wxd", "startRunning -- 111");
                mBluetoothLeService.startRunning(RunningManager.RunType.PK_MODE, true,"");
            }else{
                Log.e("wxd", "startRunning -- 222");
                mBluetoothLeService.startRunning(RunningManager.RunType.RESEARCH_MODE, true,"");
            }
            isSuccss = true;
            return isSuccss;
        } else {
            Toast.makeText(mContext, R.string.not_connect_shoes, Toast.LENGTH_SHORT).show();
            return isSuccss;
        }
    }

    /**
     * Sends the stop only when the shoes are connected; the outcome arrives later as
     * MSG_RUN_ACTION_RESULT, where a non-zero code makes the handler call this method again.
     */
    public boolean stopRunning() {
        boolean isSuccess = false;
        if (mBluetoothLeService != null && mBluetoothLeService.isBTConnected()) {
            mBluetoothLeService.stopRunning();
            isSuccess = true;
        } else {
            Toast.makeText(mContext, R.string.not_connect_shoes, Toast.LENGTH_SHORT).show();
        }
        return isSuccess;
    }

    /**
     * Only checks that the shoes are connected, showing the not-connected toast if they are not;
     * nothing is sent to the chip.
     */
    public boolean perpareForRunning() {
        boolean isSuccess = false;
        if (mBluetoothLeService != null && mBluetoothLeService.isBTConnected()) {
            isSuccess = true;
        } else {
            Toast.makeText(mContext, R.string.not_connect_shoes, Toast.LENGTH_SHORT).show();
        }
        return isSuccess;
    }

    /**
     * The pktime argument is not read; only the fragment and the title change.
     */
    public void startRunningPage(int pktime){
        getFragmentManager().beginTransaction().replace(R.id.fragment, mRunningFragment).commitAllowingStateLoss();
        if(mSportType==3){
            mPKTitle.setText(R.string.pk_running_title);
        }else if(mSportType==4){
            mPKTitle.setText(R.string.ground_running);
        }

    }

    public void showIDDailog(boolean is_create_room,int roomid){
        // The dialog cannot be cancelled by Back or by an outside touch, so the button is the only
        // way to close it.
        View view = LayoutInflater.from(this).inflate(R.layout.pk_running_getid_dailog,null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.CustomDialog);
        builder.setView(view);
        mIDDailog = builder.create();
        Window window = mIDDailog.getWindow();
        window.setGravity(Gravity.CENTER);
        Display d = this.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
        // Sized from the display: on a 1080 x 1920 screen the window is 972 wide and 960 high.
        p.height = (int) (d.getHeight() * 0.5); // 高度设置为屏幕的0.5
        p.width = (int) (d.getWidth() * 0.9); // 宽度设置为屏幕的0.9
        window.setAttributes(p);
        mIDDailog.setCanceledOnTouchOutside(false);
        mIDDailog.setCancelable(false);

        TextView tv = (TextView)view.findViewById(R.id.pk_getid_dailog_roomid_textview);
        // The room ID is formatted with Utils.frontCompWithZore at width 5 before it is shown.
        tv.setText(Utils.frontCompWithZore(roomid,5));

        Button btn = (Button)view.findViewById(R.id.pk_runing_getid_dailog_button);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIDDailog.dismiss();
            }
        });
        mIDDailog.show();
    }

    public void startPKWaitingPage(boolean isCreateRoom,int pkroomid){
        Fragment fm = getFragmentManager().findFragmentById(R.id.fragment);
        // Skips the replace when the waiting page is already shown, so a repeated success message
        // does not rebuild it or reset its arguments.
        if(!(fm instanceof PKWaitingFragment)){
            Bundle bundle = new Bundle();
            bundle.putInt("PK_TIME_KEY",mCountDownValue);
            bundle.putInt("PK_ROOM_ID_KEY",pkroomid);
            bundle.putBoolean("IS_CREATE_ROOM",isCreateRoom);
            mPKWaitingFragment.setArguments(bundle);
            getFragmentManager().beginTransaction().replace(R.id.fragment, mPKWaitingFragment).commitAllowingStateLoss();
            if(mSportType==3){
                mPKTitle.setText(R.string.pk_waiting_title);
            }else if(mSportType==4){
                mPKTitle.setText(R.string.ground_running);
            }
        }
    }

    public void setTitle(String str){
        mPKTitle.setText(str);
    }

    /**
     * Delegates to stopRunning and drops its boolean result.
     */
    public void stopStopRunning() {
        stopRunning();
    }

    /**
     * runningTime goes to both the FinishFragment arguments and resultTime, stepValue to the
     * arguments and resultStepValue.
     */
    public void finishRunning(int runningTime,int stepValue) {
        // A new FinishFragment is built on each call so its arguments carry this run's values.
        Log.v("pkruning", "finishRunning");
        if(mSportType==3){
            mPKTitle.setText(R.string.pk_finish_title);
        }else if(mSportType==4){
            mPKTitle.setText(R.string.ground_end);
        }

        mFinishFragment = new FinishFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_KEY_RUNNING_TIME,runningTime);
        bundle.putInt(EXTRA_KEY_STEP_VALUE, stepValue);
        mFinishFragment.setArguments(bundle);
        resultTime = runningTime;
        resultStepValue = stepValue;
        getFragmentManager().beginTransaction().replace(R.id.fragment, mFinishFragment).commitAllowingStateLoss();

    }
    /**
     * Disconnects the shoes if they are connected.
     */
    public void disconnectBT() {
        if (mBluetoothLeService != null && mBluetoothLeService.isBTConnected()) {
            mBluetoothLeService.disconnect();
        }
    }

    public void setCountdown(int value){
        this.mCountDownValue = value;
    }

    public int getCountdown(){
        return mCountDownValue;
    }

    /**
     * Each connection gets its own NioEventLoopGroup. JsonObjectDecoder splits the byte stream
     * into whole JSON objects before mPKClientHandler sees them. sync() blocks the calling thread,
     * so this must run off the UI thread.
     */
    private Channel conntectServer(String ip,int port){
        final EventLoopGroup workerGroup = new NioEventLoopGroup(); //定义连接
        Bootstrap b = new Bootstrap();
        b.group(workerGroup);
        b.channel(NioSocketChannel.class);
        b.option(ChannelOption.SO_KEEPALIVE, true);
        b.handler(new ChannelInitializer<SocketChannel>() {
            @Override
            public void initChannel(SocketChannel ch) throws Exception {
                ch.pipeline().addLast(new JsonObjectDecoder(),mPKClientHandler);
            }
        });
        ChannelFuture f = null;
        try {
           f = b.connect(ip, port).sync();
        } catch (Exception e) {
            e.printStackTrace();
            // On a failed connect the group is shut down at once and null tells the caller to
            // report MSG_PK_RUNNING_NETWORK_ERROR.
            workerGroup.shutdownGracefully();
            return null;
        }
        // Ties the group's lifetime to the channel: whenever the channel closes, by closeChannel
        // or by the server, its threads are shut down.
        f.channel().closeFuture().addListener(new ChannelFutureListener() {
            @Override
            public void operationComplete(ChannelFuture future) {
                workerGroup.shutdownGracefully();
            }
        });
        return f.channel();
    }

    public void createRoomSocketConn(final String ip, final int port, final CreateRoomRequestBody playerInfo){
        // Everything below runs on a new thread because conntectServer blocks. The room request
        // goes out once, then the loop sends a heartbeat every HEART_BEAT_TIME until
        // isHeartBeatConnect is false, and closes the channel on the way out.
        mPKSocketThread = new Thread(new Runnable() {
            @Override
            public void run() {
                JSONInfo jsonInfo = new JSONInfo();
                JSONObject prepareObj = jsonInfo.prepareGame(playerInfo);

                mHandler.sendEmptyMessage(MSG_PK_RUNNING_NETWORK_START);
                Channel channel = conntectServer(ip, port);
                // Published before the null check so the UI thread sees the live channel (or null)
                // as soon as the connect attempt ends.
                mChannel = channel;

                if(channel != null){
                    // The request is sent as raw JSON bytes with no length prefix or delimiter.
                    byte[] requestBodyBte = prepareObj.toString().getBytes();
                    ByteBufAllocator allocator = channel.alloc();
                    ByteBuf bb = allocator.buffer(requestBodyBte.length);
                    bb.writeBytes(requestBodyBte);
                    channel.writeAndFlush(bb);

                    while(isHeartBeatConnect){
                        sendHeartBeatMessage();
                        try {
                            Thread.sleep(HEART_BEAT_TIME);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    closeChannel();
                }else{
                    // Copies the field once because onDestroy can set mHandler to null at any
                    // time; the error post is then skipped instead of failing.
                    Handler handler = mHandler;
                    if(handler != null)
                        handler.sendEmptyMessage(MSG_PK_RUNNING_NETWORK_ERROR);
                }
            }
        });
        mPKSocketThread.start();
    }

    public void joinRoomSocketConn(final String ip, final int port, final JoinRoomRequestBody playerInfo){
        // Same connect, send and heartbeat sequence as createRoomSocketConn; the request body here
        // is the Gson serialization of the join info instead of the JSONInfo game object.
        mPKSocketThread = new Thread(new Runnable() {
            @Override
            public void run() {

                Gson gson = new Gson();
                String requestBodyStr = gson.toJson(playerInfo);

                Log.v(TAG,"requestBodyStr = "+requestBodyStr);
                mHandler.sendEmptyMessage(MSG_PK_RUNNING_NETWORK_START);

                Channel channel = conntectServer(ip, port);
                mChannel = channel;
                if(channel != null){
                    byte[] requestBodyBte = requestBodyStr.getBytes();
                    ByteBufAllocator allocator = channel.alloc();
                    ByteBuf bb = allocator.buffer(requestBodyBte.length);
                    bb.writeBytes(requestBodyBte);
                    channel.writeAndFlush(bb);

                    while(isHeartBeatConnect){
                        sendHeartBeatMessage();
                        try {
                            Thread.sleep(HEART_BEAT_TIME);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    closeChannel();
                }else{
                    Handler handler = mHandler;
                    if(handler != null)
                        handler.sendEmptyMessage(MSG_PK_RUNNING_NETWORK_ERROR);
                }
            }
        });
        mPKSocketThread.start();
    }


    private AntaLoadDailog mLoadingDialog = null;
    /**
     * The dialog is created once and reused; destroyLoadingDailog drops it in onDestroy.
     */
    private void showLoadingDailog(String msg){
        if(mLoadingDialog ==null) {
            mLoadingDialog = new AntaLoadDailog(this);
        }
        mLoadingDialog.show(msg);
    }

    private void dismissLoadingDailog(){
        if(mLoadingDialog!=null) {
            mLoadingDialog.dismiss();
        }
    }

    private void destroyLoadingDailog(){
        if(mLoadingDialog!=null) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
    }


    /**
     * Reads the volatile field once because both the socket thread and the UI thread call this;
     * the field is cleared only when a live channel was closed.
     */
    public void closeChannel(){
        Channel channel = mChannel;
        if(channel!=null && (channel.isActive() || channel.isOpen())){
            channel.close();
            mChannel = null;
        }

    }

    private void showCancelPKByCreatorDailog(){
        Dialog  dialog = new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.pk_runing_waiting_error_canceled_by_creator_text)).setMessage(getResources().getString(R.string.pk_runing_waiting_error_canceled_by_creator_text))
                .setPositiveButton(getResources().getString(R.string.pk_runing_waiting_error_listen_canceled_by_creator_dailog_text), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        closeChannel();
                        toFinish();
                    }
                }).create();
        dialog.show();
    }

    public void showResult(String dst){
        // dst must be the JSON text of an UploadPKResultResponce; the parsed object is kept for
        // AfterFinishFragment, which reads it through getResultData.
        Log.v("wxdss", "PKRunningActivity showResult --- dst" + dst);
        Gson gson = new Gson();

        uploadPKResultResponce = gson.fromJson(new String(dst), UploadPKResultResponce.class);

        // The result page replaces the current fragment only when parsing produced an object.
        if (uploadPKResultResponce != null) {
            Log.e("wxdss", "000000 uploadPKResultResponce = " + uploadPKResultResponce.getResult().size());
            getFragmentManager().beginTransaction().replace(R.id.fragment, mAfterFinishFragment).commitAllowingStateLoss();
        }

    }

    public UploadPKResultResponce getResultData(){
        return uploadPKResultResponce;
    }

    public void toFinish() {
        prepareToFinishPK();
    }

    /**
     * Marks the exit as a restart so reallyFinish starts a new session with the same sport type
     * once the chip has stopped.
     */
    public void toRestart() {
        hasSelectedOneMoreTime = true;
        prepareToFinishPK();
    }

    private void clipRoomID(String roomID) {
        Utils.clipText(this,roomID);
        Toast.makeText(this,getResources().getString(R.string.pk_waiting_copy_roomid_into_clip),Toast.LENGTH_LONG).show();
    }

    public void showBackWarningDailog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.pk_runnning_leave_prompt_dailog_title_text));
        builder.setMessage(getResources().getString(R.string.pk_runnning_leave_prompt_text));
        builder.setPositiveButton(R.string.pk_runnning_leave_prompt_positive_btn_text,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                prepareToFinishPK();
            }
        });

        builder.setNegativeButton(R.string.pk_runnning_leave_prompt_negative_btn_text, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        Dialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Runs on the socket thread on each pass of the heartbeat loop. A missing network posts
     * MSG_PK_RUNNING_NETWORK_DISCONNECT, yet the write is still attempted. The message is JSON
     * with status "heartbeat" and an empty desc.
     */
    private void sendHeartBeatMessage(){

        if(!Utils.isNetworkAvailable(this)){
            mHandler.sendEmptyMessage(MSG_PK_RUNNING_NETWORK_DISCONNECT);
        }

        HeartBeatRequestResponse request = new HeartBeatRequestResponse();
        request.setStatus("heartbeat");
        request.setDesc("");
        Gson gson = new Gson();
        String jsonStr = gson.toJson(request);
        byte[] requestBodyBte = jsonStr.getBytes();

        ByteBuf bb = null;
        // Reads the channel once so the null check and the write use the same object even if
        // closeChannel clears the field in between.
        Channel channel = mChannel;
        if(channel!=null) {
            ByteBufAllocator allocator = channel.alloc();
             bb = allocator.buffer(requestBodyBte.length);
            bb.writeBytes(requestBodyBte);
        }
        if(channel!=null && bb!=null)
             channel.writeAndFlush(bb);
    }

    /**
     * Stops the timer held by mPKClientHandler; it is called from onDestroy.
     */
    private void stopHeartBeatTimer(){
        if(mPKClientHandler!=null){
            mPKClientHandler.stopTimer();
        }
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
