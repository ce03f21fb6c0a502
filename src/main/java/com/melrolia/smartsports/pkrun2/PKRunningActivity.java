/*
 * Runs a ground-running session in PK mode (type 3) or research mode (type 4), swapping prepare,
 * running and finish fragments in one container while a bound BLE service drives the run. onCreate
 * binds the service and shows the prepare fragment. Once the binding arrives, the activity's
 * handler becomes the service callback: step counts go to the running fragment and average-time
 * samples pile up in a list. startRunning, stopRunning and perpareForRunning act only while the
 * service is bound and connected, and otherwise show a toast. In research mode, finishRunning
 * averages the collected samples and replaces a summary area's chart with a point chart built from
 * them.
 */
package com.melrolia.smartsports.pkrun2;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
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
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solrovel.antarun.R;
import com.melrolia.smartsports.pairshoes.utils.Utility;
import com.melrolia.smartsports.runhistory.ChartCreateUtils;
import com.melrolia.smartsports.service.BLEService;
import com.melrolia.smartsports.service.runcore.RunningManager;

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

public class PKRunningActivity extends AppCompatActivity {

    /**
     * Bundle keys for the time and step arguments that finishRunning hands to the finish fragment.
     */
    public static final String EXTRA_KEY_RUNNING_TIME = "RUNNING_TIME";
    public static final String EXTRA_KEY_STEP_VALUE = "STEP_VALUE";

    /**
     * Keys read from the message data in mHandler, one for a step count and one for an
     * average-time sample.
     */
    public static final String EXTRA_PK_RUNNING_STEPS = "extra_pk_running_steps";
    public static final String EXTRA_PK_RUNNING_AVGTIMES = "extra_pk_running_avgtimes";

    /**
     * Message codes; mHandler's switch has cases only for 21 and 22, and any other code goes to
     * the default Handler handling.
     */
    public static final int MSG_PK_RUNNING_GET_STEPS = 21;
    public static final int MSG_PK_RUNNING_GET_AVGTIMES = 22;
    public static final int MSG_SHOW_PK_RESULT = 868;
    public static final int MSG_SHOW_REQUEST_FAIL_NOTICE = 869;//Show "request fail"

    /**
     * Request code passed along with the Bluetooth enable request in initBTAdapter.
     */
    private static final int REQUEST_ENABLE_BT = 123;
    private BluetoothAdapter mBluetoothAdapter;
    private BLEService mBluetoothLeService;

    /**
     * One instance serves the whole activity, so the fragment that startRunningPage shows is the
     * same one whose step view mHandler updates.
     */
    public GroundRunningFragment mRunningFragment;
    /**
     * Seconds value shown in the research summary; it defaults to 20 unless setCountdown changes
     * it.
     */
    private int mCountDownValue = 20;
    // 3 = PK mode, 4 = research mode
    private int mSportType = 3;

    Context mContext;
    public TextView mPKTitle;
    /**
     * Samples from MSG_PK_RUNNING_GET_AVGTIMES; the list is only ever appended to, so it holds
     * every sample since onCreate.
     */
    private ArrayList<Long> avgTimes;
    private Fragment mRunHistoryChartFragment;
    private CustomLineChartView chart;
    /**
     * Integer mean of avgTimes set by finishRunning; it keeps its earlier value, initially 0, when
     * no samples have arrived.
     */
    long avgtime_a = 0;
    private RelativeLayout pkresearch_allrelativelayout;
    private FrameLayout frameLayout1;
    private TextView pkresearch_allrelativelayout_1_timetextview;
    private TextView pkresearch_allrelativelayout_2_timetextview;
    /**
     * Static, so the summary written by createStepFreqChartTimes is shared by every instance of
     * this activity and outlives it.
     */
    public static ChartCreateUtils.ChartUtilData mChartUtilData = new ChartCreateUtils.ChartUtilData();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pkrunning);
        Intent intent = new Intent();
        // Read before initActionBar because the toolbar title depends on the mode; a missing extra
        // means PK mode.
        mSportType =  getIntent().getIntExtra("mSportType", 3);
        avgTimes = new ArrayList<Long>();
        pkresearch_allrelativelayout = (RelativeLayout) findViewById(R.id.pkresearch_allrelativelayout);
        frameLayout1 = (FrameLayout) findViewById(R.id.fragment);
        pkresearch_allrelativelayout_1_timetextview = (TextView) findViewById(R.id.pkresearch_allrelativelayout_1_timetextview);
        pkresearch_allrelativelayout_2_timetextview = (TextView) findViewById(R.id.pkresearch_allrelativelayout_2_textview1);
        initActionBar();
        // Set before any service callback or button action can fire, because the toasts in the
        // start/stop/prepare guards use it.
        mContext = this;
        initBTAdapter();
        // Binding is asynchronous, so mBluetoothLeService stays null until onServiceConnected
        // runs.
        bindService();
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // commitAllowingStateLoss lets the commit go through even after state was saved, at the
        // cost of possibly losing it on restore.
        transaction.add(R.id.fragment, new GroundPrepareFragment()).commitAllowingStateLoss();
        // Created now but only added to the container later by startRunningPage.
        mRunningFragment = new GroundRunningFragment();
    }


    private void initActionBar(){
        Toolbar mToolbar = (Toolbar) findViewById(R.id.pk_toolbar);
        setSupportActionBar(mToolbar);
        mToolbar.setLogo(R.drawable.anta_logo_a);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mPKTitle = ((TextView)findViewById(R.id.pk_toolbar_title));
        // Any sport type other than 3 or 4 leaves the layout's default title text.
        if (mSportType == 3)
            mPKTitle.setText(R.string.pk_prepare_title);
        else if(mSportType== 4){
            mPKTitle.setText(R.string.select_test_time);
        }
    }

    private void initBTAdapter(){
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Hands the adapter and REQUEST_ENABLE_BT to the shared utility that asks for Bluetooth to
        // be switched on.
        Utility.startBTEnable(this, mBluetoothAdapter, REQUEST_ENABLE_BT);
    }

    private void bindService(){
        Intent gattServiceIntent = new Intent(this, BLEService.class);
        // BIND_AUTO_CREATE starts the service if needed; mServiceConnection receives the binder.
        bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    // Code to manage Service lifecycle.
    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            // The cast assumes an in-process LocalBinder. The handler is registered at this point
            // because the first onResume usually runs before the binding completes.
            mBluetoothLeService = ((BLEService.LocalBinder) service).getService();
            if(mHandler != null){
                mBluetoothLeService.setCallbackHandler(mHandler);
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Clearing the reference makes startRunning, stopRunning and perpareForRunning take
            // their toast branch.
            mBluetoothLeService = null;
        }
    };

    @Override
    protected void onDestroy() {
        // An active run is stopped through the service; otherwise only the BLE link is dropped.
        // Both need the service, so they come before unbindService.
        if(RunningManager.FLAG_RUN_STATUS){
            stopRunning();
        }else{
            disconnectBT();
        }
        unbindService(mServiceConnection);
        mHandler = null;
        super.onDestroy();
    }

    public void disconnectBT(){
        if(mBluetoothLeService != null){
            if(mBluetoothLeService.isBTConnected()){
                mBluetoothLeService.disconnect();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(mBluetoothLeService != null){
            // Registers the handler again on every resume once the service is bound.
            mBluetoothLeService.setCallbackHandler(mHandler);
        }
    }
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Drops messages that arrive while the activity is finishing or already destroyed, so
            // no fragment or view is touched after teardown.
            if (isFinishing() || isDestroyed()) {
                return;
            }
            switch (msg.what) {
                case MSG_PK_RUNNING_GET_STEPS: {
                    // A missing key yields -1. The value is doubled before display, so 150 becomes
                    // 300.
                    final int steps = msg.getData().getInt(EXTRA_PK_RUNNING_STEPS, -1);
                    Log.d("gengqiang","steps= "+steps);
                    // The handler belongs to the main looper, having been created during
                    // construction, so runOnUiThread runs the update at once.
                    runOnUiThread(new Runnable() {
                        @Override public void run() {
                            mRunningFragment.updateStepView(steps*2);
                        }
                    });
                    break;
                }
                case MSG_PK_RUNNING_GET_AVGTIMES: {
                    // A missing key appends -1, and that value is then counted in the research
                    // average.
                    long ab = msg.getData().getLong(EXTRA_PK_RUNNING_AVGTIMES, -1);
                    avgTimes.add(ab);
                    break;
                }
                default:
                    super.handleMessage(msg);
            }
        }
    };

    public boolean startRunning() {
        boolean result = false;
        // Returns true only when the service is bound and connected. Any mode other than 3 starts
        // a research-mode run.
        if(mBluetoothLeService != null && mBluetoothLeService.isBTConnected()){
            result = true;
            if(mSportType==3) {
                Log.e("wxd", "startRunning -- 111");
                mBluetoothLeService.startRunning(RunningManager.RunType.PK_MODE, true, "");
            }else {
                Log.e("wxd", "startRunning -- 222");
                mBluetoothLeService.startRunning(RunningManager.RunType.RESEARCH_MODE, true, "");
            }
        }else{
            Toast.makeText(mContext,R.string.not_connect_shoes,Toast.LENGTH_SHORT).show();
        }
        return result;
    }
    public boolean stopRunning() {
        boolean result = false;
        if(mBluetoothLeService != null && mBluetoothLeService.isBTConnected()){
            result = true;
            mBluetoothLeService.stopRunning();
        }else{
            Toast.makeText(mContext,R.string.not_connect_shoes,Toast.LENGTH_SHORT).show();
        }
        return result;
    }

    /**
     * Checks the same bound-and-connected condition as startRunning without starting anything.
     */
    public boolean perpareForRunning(){
        boolean result = false;
        if(mBluetoothLeService != null && mBluetoothLeService.isBTConnected()){
            result = true;
        }else{
            Toast.makeText(mContext,R.string.not_connect_shoes,Toast.LENGTH_SHORT).show();
        }
        return result;
    }

    public void startRunningPage(){
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // Replaces whatever is in the container, normally the prepare fragment, with the reused
        // running fragment.
        transaction.replace(R.id.fragment, mRunningFragment).commitAllowingStateLoss();
        if (mSportType == 3)
            mPKTitle.setText(R.string.pk_running_title);
        else if(mSportType== 4){
            mPKTitle.setText(R.string.ground_running);
        }
    }


    /**
     * Stops the run and discards the success flag returned by stopRunning.
     */
    public void stopStopRunning() {
        stopRunning();

    }

    public void finishRunning(int time, int stepValue) {
        if (mSportType == 3)
            mPKTitle.setText(R.string.pk_finish_title);
        else if(mSportType== 4){
            mPKTitle.setText(R.string.ground_end);
        }

        GroundFinishFragment f = new GroundFinishFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_KEY_RUNNING_TIME,time);
        bundle.putInt(EXTRA_KEY_STEP_VALUE,stepValue);
        f.setArguments(bundle);
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // The finish fragment replaces the container's content in both modes; the research summary
        // below is added on top of it.
        transaction.replace(R.id.fragment, f).commitAllowingStateLoss();

        // Mean in integer division, e.g. samples 100, 200 and 301 sum to 601, and 601 / 3 gives
        // 200. The size check avoids dividing by zero.
        if(mSportType== 4){
            long avg = 0l;
            for (int i=0; i<avgTimes.size(); i++){
                avg +=avgTimes.get(i);
            }
            if (avgTimes.size() > 0)
                avgtime_a = avg / avgTimes.size();
            pkresearch_allrelativelayout.setVisibility(View.VISIBLE);
            // INVISIBLE hides the fragment container but keeps its layout space, while the summary
            // layout is shown in its place.
            frameLayout1.setVisibility(View.INVISIBLE);
            pkresearch_allrelativelayout_1_timetextview.setText(String.valueOf(mCountDownValue) + mContext.getResources().getString(R.string.second));
            pkresearch_allrelativelayout_2_timetextview.setText(String.valueOf(avgtime_a) + mContext.getResources().getString(R.string.ms));

            RelativeLayout lay = (RelativeLayout) findViewById(R.id.fragment2);
            // Clearing first keeps repeated calls from stacking several charts.
            lay.removeAllViews();
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            // Passes countIndex 1 and targetIndex 0, so the chart summary records the first
            // sample.
            chart = createStepFreqChart(this,avgTimes,1,0);
            lay.addView(chart,lp);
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

    public static CustomLineChartView createStepFreqChart(Context ctx, List<Long> dataList,int countIndex,
                                                          int targetIndex){
        return createStepFreqChartTimes(ctx,dataList,countIndex,targetIndex);
    }

    /**
     * Builds a single line of unconnected points from the samples. Only indices divisible by 4
     * keep their value and the rest are set to 0. X labels appear every tenth point, and Y ticks
     * run every 100 up to a fixed 2000.
     */
    private static CustomLineChartView createStepFreqChartTimes(Context ctx, List<Long> dataList,int countIndex,
                                                                int targetIndex){
        CustomLineChartView mColumnChart = new CustomLineChartView(ctx);
        mColumnChart.setCompareLabel(ctx.getResources().getString(R.string.chart_axis_label_step));
        mColumnChart.setZoomType(ZoomType.HORIZONTAL);
        mColumnChart.setValueSelectionEnabled(true);
        mColumnChart.setDrawZeroPoint(false);
        String mAxisXLabelText = ctx.getResources().getString(R.string.chart_axis_label_step);
        String mAxisYLabelText = ctx.getResources().getString(R.string.ms);
        int numberOfLines = 1;
        int numberOfPoints = 0;
        // An empty list gives zero points, so the loops below do nothing and the target element is
        // never read.
        if(dataList.size()>0){
            numberOfPoints = dataList.size();
        }
        float[][] randomNumbersTab = new float[numberOfLines][numberOfPoints];
        float maxStepfreq = 0;
        for (int i = 0; i < numberOfPoints; ++i) {
            // The check is on the target element, not element i, so a null target leaves every
            // point at 0.
            if (dataList.get(targetIndex) != null) {
                // only every fourth sample is plotted
                if (i % 4 == 0) {
                    randomNumbersTab[0][i] = dataList.get(i);
                } else {
                    randomNumbersTab[0][i] = 0;
                }

                if (maxStepfreq < randomNumbersTab[0][i]) {
                    maxStepfreq = randomNumbersTab[0][i];
                }
            }
        }
        // fixed upper bound of the Y axis
        maxStepfreq = 2000;



        List<Line> lines = new ArrayList<Line>();
        for (int i = 0; i < numberOfLines; ++i) {

            List<PointValue> values = new ArrayList<PointValue>();
            for (int j = 0; j < numberOfPoints; ++j) {
                values.add(new PointValue(j, randomNumbersTab[i][j]));
            }

            Line line = new Line(values);
            // Uses the first palette color, since there is exactly one line.
            line.setColor(ChartUtils.COLORS[i]);
            line.setShape(ValueShape.CIRCLE);
            line.setCubic(false);
            line.setFilled(false);
            line.setHasLabels(false);
            line.setHasLabelsOnlyForSelected(true);
            // Points only, with no segments between them, so the zeroed samples are not joined to
            // the real ones.
            line.setHasLines(false);
            line.setHasPoints(true);
            line.setPointRadius(3);
            lines.add(line);
        }

        List<AxisValue> axisValuesX = new ArrayList<AxisValue>();
        for (int i = 0; i < numberOfPoints; i++) {
            // Labels the tenth, twentieth and later points as 1, 2 and so on; with 25 points,
            // indices 9 and 19 get labels 1 and 2.
            if((i+1)%10==0){
                axisValuesX.add(new AxisValue(i).setLabel((i+1)/10+""));
            }

        }

        List<AxisValue> axisValuesY = new ArrayList<AxisValue>();
        // Steps through 0 to 2000 and keeps multiples of 100, giving 21 labels.
        for (int i = 0; i <= maxStepfreq; i++) {
            if(i%100==0){
                axisValuesY.add(new AxisValue(i).setLabel(i+""));
            }
        }

        LineChartData data = new LineChartData(lines);
        Axis axisX = new Axis();
        Axis axisY = new Axis().setHasLines(true);
        axisX.setName(mAxisXLabelText);
        axisY.setName(mAxisYLabelText);

        axisX.setValues(axisValuesX);
        axisY.setValues(axisValuesY);
        data.setAxisXBottom(axisX);
        data.setAxisYLeft(axisY);
        data.setBaseValue(Float.NEGATIVE_INFINITY);
        mColumnChart.setLineChartData(data);
        mColumnChart.setValueSelectionEnabled(true);
        // Guarded so that an empty list or a null target leaves the shared summary unchanged;
        // otherwise max is recorded as the fixed 2000.
        if(targetIndex < dataList.size() && dataList.get(targetIndex)!=null){
            mChartUtilData.avgData = dataList.get(targetIndex);
            mChartUtilData.maxData = maxStepfreq;
        }
        return mColumnChart;

    }
    /**
     * Only changes the seconds text written by finishRunning in research mode.
     */
    public void setCountdown(int v){
        mCountDownValue = v;
    }
    public int getCountdown(){
        return mCountDownValue;
    }
}
