/*
 * Shows the GPS route of one run record on a map, with a selector for stepping between records and
 * switching to other tabs. onViewCreated reads the scope from HistoryMainActivity, wires the
 * selector and calls queryHistoryData, which hands mHandler to QueryRunningRecordsUtils. When
 * onDataLoadcompleted receives a list, it clamps mCurrentHistoryItem into range, updates the
 * selector and posts mGetLocationData to mLocationDataHandler. The runnable converts the record's
 * GPS points and reports success or failure by message, and the handler then draws the route.
 * mCurrentHistoryItem is the index shared by all these steps and is passed on to the chart and
 * analysis fragments.
 */
package com.melrolia.smartsports.runhistory;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.solrovel.antarun.R;
import com.melrolia.smartsports.cloud.GPSUploadData;
import com.melrolia.smartsports.map.CustMapFragment;
import com.melrolia.smartsports.service.gps.CustLocation;
import com.melrolia.smartsports.service.gps.GpsTransformer;
import com.melrolia.smartsports.service.gps.GpsUtils;

import java.util.ArrayList;
import java.util.List;

public class RunHistoryTrackFragment extends LoadingDataFragment {
    private static final String TAG = "RunHistoryStatisticRecordsListFragment";
    private static final String PER = "%";
    private View mCongratulateView;
    private CustMapFragment mCustMapFragment;
    RunHistoryDataSelectorView mRunHistoryDataSelectorView;

    int dataScope;

    private List<CustLocation> mLocationData = new ArrayList<CustLocation>();
    List<HistoryData> mHistoryList;
    /**
     * Converts the current record's GPS points to CustLocation, then to BD-09 coordinates, and
     * stores them in mLocationData. It is posted to mLocationDataHandler, so it runs on that
     * handler's thread, and the drawing happens in a later message.
     */
    private Runnable mGetLocationData = new Runnable() {
        @Override
        public void run() {
            List<GPSUploadData> data = null;
            // No record at the current index is handled like a record without GPS data
            if (mHistoryList != null && mCurrentHistoryItem >= 0 && mCurrentHistoryItem < mHistoryList.size()) {
                data = mHistoryList.get(mCurrentHistoryItem).chartData.getGPSData();
            }
            if (data != null && !data.isEmpty()) {
                mLocationData = GpsUtils.convertToCustLocation(data);
                mLocationData = GpsTransformer.transform_To_BD09(mLocationData);
                mLocationDataHandler.sendEmptyMessage(DATA_CONVERT_COMPLETED);
            } else {
                mLocationDataHandler.sendEmptyMessage(DATA_CONVERT_FAILED);
            }
        }
    };
    /**
     * Message codes read only by mLocationDataHandler.
     */
    public static final int DATA_CONVERT_COMPLETED = 256;
    public static final int DATA_CONVERT_FAILED = 257;
    private View mMapView;
    private Handler mLocationDataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A message can arrive after the fragment left its activity; it is then dropped, and
            // nothing is drawn and no toast is shown.
            if (getActivity() != null && !getActivity().isFinishing() && !isDetached()) {
                switch (msg.what) {
                    case DATA_CONVERT_COMPLETED:
                        drawRunningTrack();
                        break;
                    case DATA_CONVERT_FAILED:
                        // The failure path also redraws, with an empty mLocationData so no
                        // earlier route stays on the map.
                        mLocationData = new ArrayList<CustLocation>();
                        drawRunningTrack();
                        Toast toast = Toast.makeText(getContext(), R.string.history_no_gps_data, Toast.LENGTH_SHORT);
                        toast.show();
                        break;
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The map goes into R.id.map_container through the child fragment manager, so it belongs
        // to this fragment rather than to the activity.
        insertMapFragment();
        return inflateAndSetupView(inflater, container, savedInstanceState,
                R.layout.fragment_running_history_track_record_times);
    }

    private View inflateAndSetupView(LayoutInflater inflater,
                                     ViewGroup container, Bundle savedInstanceState, int layoutResId) {
        View rootView = inflater.inflate(layoutResId, container, false);

        Log.v("tao", "onActivityCreated TrackRecordEverTimeFragment");

        mCongratulateView = rootView.findViewById(R.id.track_record_activity_congratulation_ll);
        mMapView = rootView.findViewById(R.id.map_container);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only when dataScope is 1 does the fragment take its starting index from the arguments
        // and move it with the arrows. In other scopes the index stays as it is and every arrow
        // just queries again.
        dataScope = ((HistoryMainActivity) getActivity()).getViewScope();
        mRunHistoryDataSelectorView = (RunHistoryDataSelectorView) view.findViewById(R.id.data_selector);
        mRunHistoryDataSelectorView.setDataScope(dataScope);
        mRunHistoryDataSelectorView.setViewType(0);
        mRunHistoryDataSelectorView.setHandler(mHandler);
        if(dataScope == 1){
            // Bundle.getInt returns 0 when the key is absent. An out-of-range value is later
            // clamped by onDataLoadcompleted.
            mCurrentHistoryItem = getArguments().getInt("key_select_index");
            refreshCurrentIndex(mCurrentHistoryItem);
        }

        mRunHistoryDataSelectorView.refresh();
        mRunHistoryDataSelectorView.setOnTabChangedListener(new RunHistoryDataSelectorView.OnTabChangedListener() {
            @Override
            public void onTabChanged(int tabIndex, int subTabIndex) {
                // Tabs 2 and 1 replace this fragment with the chart or times-analysis fragment,
                // passing the same "key_select_index" so the selected record carries over. Any
                // other tab does nothing here.
                if (tabIndex == 2) {
                    RunHistoryChartFragment fragment = new RunHistoryChartFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("key_select_index", mCurrentHistoryItem);
                    fragment.setArguments(bundle);
                    ((HistoryMainActivity) getActivity()).setContent(fragment);
                } else if (tabIndex == 1) {
                    RunHistoryTimesAnalysisFragment f;
                    f = new RunHistoryTimesAnalysisFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("key_select_index", mCurrentHistoryItem);
                    f.setArguments(bundle);
                    ((HistoryMainActivity) getActivity()).setContent(f);
                }
            }
        });

        mRunHistoryDataSelectorView.setOnDirectionClickListener(new RunHistoryDataSelectorView.OnDirectionClickListener() {
            @Override
            public void onNextClick() {
                if (dataScope == 1) {
                    // There is no bounds check here: at the last of 3 records (index 2) this gives
                    // 3, and the next list load clamps it back to 2.
                    mCurrentHistoryItem++;
                    refreshCurrentIndex(mCurrentHistoryItem);
                }
                queryHistoryData();
            }

            @Override
            public void onLastClick() {
                if (dataScope == 1) {
                    mCurrentHistoryItem--;
                    refreshCurrentIndex(mCurrentHistoryItem);
                }
                queryHistoryData();
            }
        });
        queryHistoryData();
    }

    /**
     * The result returns through mHandler.
     */
    public void queryHistoryData(){
        QueryRunningRecordsUtils.queryHistoryDataInBackground(mHandler, getContext(), dataScope);
    }

    public void refreshUI(){

        // The stored top speed defaults to 0 when unset. For example, a stored 12.5 and a record
        // at 12.5 show the congratulation view, while 12.49 hides it.
        float topSpeed = PreferenceManager.getDefaultSharedPreferences(getContext()).getFloat("total_run_top_speed", 0.0f);
        // Speeds are compared exactly. A record with no speed never shows the congratulation
        // view, whatever is stored.
        if(mHistoryList != null && mHistoryList.size()>mCurrentHistoryItem) {
            float speed = mHistoryList.get(mCurrentHistoryItem).speedPerHour;
            if(speed > 0 && topSpeed == speed){
                mCongratulateView.setVisibility(View.VISIBLE);
            }else{
                mCongratulateView.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void onDataLoadcompleted(List<HistoryData> list) {
        super.onDataLoadcompleted(list);
        mHistoryList = list;
        // With 3 records, index 5 becomes 2 and -1 becomes 0. For a null or empty list, the index
        // and selector time are left alone, and the runnable then takes the failure path: it
        // clears the map and shows the no-GPS toast.
        if(mHistoryList!=null && mHistoryList.size()>0) {
            if(mCurrentHistoryItem<0){
                mCurrentHistoryItem = 0;
            }else if(mCurrentHistoryItem>mHistoryList.size()-1){
                mCurrentHistoryItem = mHistoryList.size()-1;
            }
            HistoryData data = mHistoryList.get(mCurrentHistoryItem);
            mRunHistoryDataSelectorView.setSelectedDataTime(data.getStartTimeMillis(), data.getEndTimeMillis());
        }
        mRunHistoryDataSelectorView.refresh();
        // Posting rather than calling directly puts the conversion after this method returns, on
        // the handler's queue.
        mLocationDataHandler.post(mGetLocationData);
        // The map container is shown only once a load has completed.
        mMapView.setVisibility(View.VISIBLE);

        refreshUI();
    }

    private void insertMapFragment() {
        mCustMapFragment = CustMapFragment.getInstance(getContext(),true);
        mCustMapFragment.insertToContainer(getChildFragmentManager(), R.id.map_container);
    }

    private void drawRunningTrack() {
        // mLocationData may be empty after a failed conversion, which leaves the map with no
        // route.
        mCustMapFragment.drawAllPath(getContext(), mLocationData);
    }

    @Override
    public void onResume() {
        super.onResume();
        // mCustMapFragment is set in onCreateView, so after the view has been created, every
        // resume inserts the map again and queries again, including the first resume.
        if (mCustMapFragment != null){
            insertMapFragment();
            queryHistoryData();
        }
    }

    /**
     * Until a list load clamps it, this may be outside the list's range.
     */
    public int getCurrentItemIndex(){
        return mCurrentHistoryItem;
    }
    /**
     * Starts at 0.
     */
    int mCurrentHistoryItem = 0;
}
