/*
 * Shows one shoe's running history inside ShoesInfoActivity: lifetime totals, a ranked and dated
 * list of runs, and a wear-limit warning. onCreateView reads the shoe from the host and calls
 * loadRunTimes. loadRunTimes first runs Sorting to collect up to three longest runs and up to
 * three runs with the lowest average-speed value. It then sums every run of the shoe and appends
 * each run, newest first, after those ranked entries. The resulting display strings and start
 * times become showTime and recordsStartMillis, which onActivityCreated hands to MyListAdapter
 * along with the totals, the limit colours and the cached shoe picture.
 */
package com.melrolia.smartsports.shoes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrovel.antarun.R;
import com.melrolia.smartsports.provider.SportsProviderContract;
import com.melrolia.smartsports.runhistory.DateFormatUtils;
import com.melrolia.smartsports.runhistory.HistoryData;
import com.melrolia.smartsports.runhistory.HistoryMainActivity;
import com.melrolia.smartsports.runhistory.QueryRunningRecordsUtils;
import com.melrolia.smartsports.utils.MarqueeText;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Must be hosted by ShoesInfoActivity: onAttach casts the activity unconditionally, and the shoe
 * id, limit and image key are read from its static fields.
 */
public class RuningShoesHistoryFragment extends Fragment {
    
    public MyShoesInfoScrollView ScrollView1;
    RelativeLayout dr_antaimage_LinearLayout;
    RelativeLayout dr_antaimage_LinearLayout2;
    Button dr_antastring_toshoping;
    /**
     * Shoe taken from the host in onCreateView; Sorting and the image fallback dereference it
     * without a null check, so it must be set before loadRunTimes runs.
     */
    ShoesInfo mShoesInfo;
    //data
    ArrayList<Integer> sortDistance;
    /**
     * Row ids of the up to three speed-ranked runs; sortSpeedStartTime, sortSpeedEndTime and
     * sortSpeedData hold the matching values at the same index.
     */
    ArrayList<Integer> sortSpeed;
    /**
     * Start and end times of the distance-ranked runs, index-aligned with sortDistance and passed
     * pairwise to addToList.
     */
    ArrayList<Long> sortDistanceStartTime;
    ArrayList<Long> sortDistanceEndTime;
    ArrayList<Long> sortSpeedStartTime;
    ArrayList<Long> sortSpeedEndTime;
    /**
     * Start and end times of every run of this shoe, newest first, filled by loadRunTimes at index
     * times - 1.
     */
    public long[] startTime;
    public long[] endTime;
    /**
     * Growing display labels and raw start times for the list, kept index-aligned by appending to
     * both in the same step; ranked entries come first, then all runs.
     */
    ArrayList<String> temp_ShowTime;
    ArrayList<Long> temp_recordStartMillis;
    /**
     * Array copies of temp_recordStartMillis and temp_ShowTime; showTime left null when the shoe
     * has no runs, which skips building the list.
     */
    public long[] recordsStartMillis;
    public String[] showTime;
    /**
     * Per-row value for the ranked list: distances of the distance block, followed by the speed
     * values appended as floats by Sorting, so a list position indexes it directly.
     */
    ArrayList <Float>sortDistanceData;
    ArrayList <Integer>sortSpeedData;
    
    
    public String[] nameList = new String[]{ "Miley Cyruc", "Alice Keys","Jewel", "Dublin", "Kelly Clarkson", "Mariah Carey","Sheen", "Adele", "Avril Lavigne","Taylor Swift" };
    
    //shoes info
    public ShoesInfoActivity mShoesInfoActivity;
    TextView shoesinfo_f1_stepdata;
    TextView shoesinfo_f1_shoesinfo_distance;
    TextView shoesinfo_f1_todo;
    ImageView shoesinfo_f1_shoesimage;
    ImageView shoesinfo_f1_back;
    TextView mShoesNameTextView;
    ImageView mIsSmartView;
    public NoScrollListView lv;
    public ImageButton notitle;
    TextView indoor_result_speed;
    TextView timeSumText;
    MarqueeText runTimes;
    ImageView error;
    TextView errortext;
    /**
     * Number of runs counted by loadRunTimes; shown in runTimes and returned by it.
     */
    int times=0;

    /**
     * Root view from onCreateView; onActivityCreated looks up all child views through it.
     */
    private View mListView;
    int mChipStepValue=0;
    int runtime=0;
    /**
     * Lifetime distance of the shoe, taken from phone columns or chip columns depending on
     * get_isSmart, rounded to two decimals after each addition.
     */
    float mChipDistanceValue=0;
    /**
     * Recomputed on every click of the recommend button from the current distance total.
     */
    boolean showBuy=true;
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        
        // Kept as the Context for loadRunTimes and for the adapter's inflater; a host of another
        // type throws ClassCastException here.
        mShoesInfoActivity = (ShoesInfoActivity) activity;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Reads the shoe before loadRunTimes, because Sorting and the totals choose phone or chip
        // columns by get_isSmart.
        if(getActivity() != null && getActivity() instanceof ShoesInfoActivity){
            ShoesInfoActivity activity = (ShoesInfoActivity)getActivity();
            mShoesInfo = activity.getShoesInfo();
        }
        
        // Data is loaded synchronously on the calling thread, before the layout exists; the fields
        // it fills are only pushed into views in onActivityCreated.
        loadRunTimes(mShoesInfoActivity,ShoesInfoActivity.shoesID);
      return inflateAndSetupView(inflater, container, savedInstanceState, R.layout.fragment_shoesinfo_1);
    }
    
    private View inflateAndSetupView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState, int layoutResId) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View listView = inflater.inflate(layoutResId, container, false);
        mListView = listView;
        
          
        
        return listView;
      }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without any run there is no list adapter and no click handling; the rest of the screen
        // is still filled below.
        if (showTime != null && showTime.length > 0) {
           
           lv = (NoScrollListView)mListView.findViewById(R.id.fragment1_listView);
           // The adapter gets sortDistance.size() as both the distance-block and the speed-block
           // length, which decides how many leading rows get rank badges.
           adapter2 = new MyListAdapter(showTime,recordsStartMillis,sortDistance.size(),sortDistance.size());
           lv.setAdapter(adapter2);
           lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1,
                        int position, long arg3) {
                    // getItemId returns the run's raw start time stored by addToList or
                    // loadRunTimes, so the id identifies the tapped run.
                    long selectedTimeMillis =
                            adapter2.getItemId(position);
                    if (getActivity() != null) {
                        // Loads all runs of the day containing that start time so the history
                        // screen can page among them.
                        List<HistoryData> list = QueryRunningRecordsUtils
                                .queryDailyRecordsByLocaleTimeMillis(
                                        getActivity(),
                                        selectedTimeMillis);
                        // Finds the tapped run within that day by exact start time; if none
                        // matches, index 0 (the first run of the day) is passed.
                        int selectIndex = 0;
                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i).getStartTimeMillis() == selectedTimeMillis) {
                                selectIndex = i;
                                break;
                            }
                        }
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putLong("time_select",
                                selectedTimeMillis);
                        bundle.putInt("key_select_index",
                                selectIndex);
                        // Extras: the selected time, its index in the day list, and a flag asking
                        // HistoryMainActivity to show the track.
                        bundle.putBoolean("key_view_track",
                                true);
                        intent.putExtras(bundle);
                        intent.setClass(getActivity(),
                                HistoryMainActivity.class);
                        getActivity().startActivity(intent);
                    }
                }
            });
       
        }
        
        Button recommendBtn = (Button) mListView.findViewById(R.id.recommend_shoes);
        recommendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // Strictly above 3 distance units enables the buy option, so exactly 3.0 passes
              // false; the flag goes to RecommendActivity as "ShowType".
              if(mChipDistanceValue>3){
                showBuy=true;
              }else{
                showBuy=false;
              }
              Intent i = new Intent(RuningShoesHistoryFragment.this.getActivity(),
                  RecommendActivity.class);
              i.putExtra("ShowType", showBuy);
              RuningShoesHistoryFragment.this.startActivity(i);
            }
          });
        notitle=(ImageButton) mListView.findViewById(R.id.notitle);
        // Letting this button take focus in touch mode keeps focus here as the screen opens.
        notitle.setFocusableInTouchMode(true);  
                ScrollView1 = (MyShoesInfoScrollView) mListView.findViewById(R.id.shoesinfo_f1_ScrollView1);
                // Starts the scroll view 20 pixels down.
                ScrollView1.smoothScrollTo(0, 20);
                mShoesNameTextView = (TextView) mListView.findViewById(R.id.shoesinfo_f1_shoesinfotext);
                mIsSmartView = (ImageView) mListView.findViewById(R.id.shoesinfo_f1_isintelligent);
                
                runTimes = (MarqueeText) mListView.findViewById(R.id.shoesinfo_f1_data);
                timeSumText = (TextView) mListView.findViewById(R.id.shoesinfo_f1_indoor_result_time);
                indoor_result_speed = (TextView) mListView.findViewById(R.id.shoesinfo_f1_indoor_result_speed);
                shoesinfo_f1_stepdata = (TextView) mListView.findViewById(R.id.shoesinfo_f1_stepdata);
                shoesinfo_f1_shoesinfo_distance = (TextView) mListView.findViewById(R.id.shoesinfo_f1_shoesinfo);//distance
                runTimes.setText(String.valueOf(times));
                // Totals from loadRunTimes; e.g. runtime 3725 shows 01:02:05 and with 10.0
                // distance the pace is 372 seconds, shown as 6 and 12.
                timeSumText.setText(getEllapsedTime(runtime));
                indoor_result_speed.setText(getSpeed(runtime,mChipDistanceValue));
                shoesinfo_f1_stepdata.setText(String.valueOf(mChipStepValue));
                shoesinfo_f1_shoesinfo_distance.setText(String.valueOf(mChipDistanceValue));
                dr_antaimage_LinearLayout=(RelativeLayout)mListView.findViewById(R.id.dr_antaimage_LinearLayout);
                dr_antaimage_LinearLayout2=(RelativeLayout)mListView.findViewById(R.id.dr_antaimage_LinearLayout2);
                shoesinfo_f1_back=(ImageView)mListView.findViewById(R.id.shoesinfo_f1_back);
                error= (ImageView) mListView.findViewById(R.id.error);
                errortext= (TextView) mListView.findViewById(R.id.errortext);
                shoesinfo_f1_todo= (TextView) mListView.findViewById(R.id.shoesinfo_f1_todo);
                // A limit of zero or less means no limit is set, so the warning stays hidden and
                // the normal blue styling is used.
                if(ShoesInfoActivity.shoesLimit>0){
                  if(mChipDistanceValue>=ShoesInfoActivity.shoesLimit){
                    dr_antaimage_LinearLayout.setVisibility(View.VISIBLE);
                    dr_antaimage_LinearLayout2.setVisibility(View.VISIBLE);
                    shoesinfo_f1_back.setBackgroundResource(R.drawable.circle_red);
                    error.setVisibility(View.VISIBLE);
                    errortext.setVisibility(View.VISIBLE);
                    shoesinfo_f1_todo.setTextColor(0xFFFF0000);
                    }else{
                      dr_antaimage_LinearLayout.setVisibility(View.GONE);
                    dr_antaimage_LinearLayout2.setVisibility(View.GONE);
                    shoesinfo_f1_back.setBackgroundResource(R.drawable.circle_blue);
                    error.setVisibility(View.GONE);
                    errortext.setVisibility(View.GONE);
                    // Teal colour of the normal state, used in both non-warning branches.
                    shoesinfo_f1_todo.setTextColor(0xFF00CFC1);
                      }
                }else{
                dr_antaimage_LinearLayout.setVisibility(View.GONE);
                dr_antaimage_LinearLayout2.setVisibility(View.GONE);
                shoesinfo_f1_back.setBackgroundResource(R.drawable.circle_blue);
                error.setVisibility(View.GONE);
                errortext.setVisibility(View.GONE);
                shoesinfo_f1_todo.setTextColor(0xFF00CFC1);
                }              
                // Smart icon is visible by default and hidden only for a known non-smart shoe.
                if(mShoesInfo != null && mShoesInfo.get_isSmart() == 0){//not a smart shoe: hide the smart icon
                  mIsSmartView.setVisibility(View.GONE);
                }
                if(mShoesInfo != null && mShoesInfo.get_shoesName() != null){
                  mShoesNameTextView.setText(mShoesInfo.get_shoesName());
                }
                shoesinfo_f1_shoesimage = (ImageView) mListView.findViewById(R.id.shoesinfo_f1_shoesimage);

                // Picture is cached as <cacheDir>/myshoes/<shoesUrl>.png; decodeFile returns null
                // when the file is absent or unreadable.
                String kk=getActivity().getCacheDir() + "/myshoes/";
                Bitmap bb=BitmapFactory.decodeFile(kk+ShoesInfoActivity.shoesUrl+".png");
                if (bb == null) {
                  // With a non-empty serial number a loading placeholder is shown, otherwise the
                  // default shoe picture.
                  if(mShoesInfo.get_serialNumber() != null && !mShoesInfo.get_serialNumber().equals("")){
                    shoesinfo_f1_shoesimage.setBackgroundResource(R.drawable.image_anta_shose_load);
                  }else{
                    shoesinfo_f1_shoesimage.setBackgroundResource(R.drawable.image_b_anta_shose_b);
                  }
                } else {
                  BitmapDrawable bd= new BitmapDrawable(bb);
                  shoesinfo_f1_shoesimage.setBackgroundDrawable(bd);
                }
        
    }
    /**
     * Pace as time per distance unit, truncated to whole seconds and split into minutes and
     * seconds for the run_indoor_speed format; e.g. 1800 s over 5.0 gives 360, shown as 6 and 0. A
     * zero time or zero distance shows 0 and 0 and avoids dividing by zero.
     */
    public String getSpeed(int mEllapsedTime,float mSensorDistance){
                String speed;
            if(mEllapsedTime != 0 && mSensorDistance != 0){
                int s = (int)(mEllapsedTime/mSensorDistance);
                int speed_min = s/60;
                int speed_sec = s%60;
                speed = getString(R.string.run_indoor_speed,speed_min,speed_sec);
            }else{
                speed = getString(R.string.run_indoor_speed,0,0);
            }
            return speed;
    }
    /**
     * Splits seconds into hours, minutes and seconds with Locale.ENGLISH digits; hours are not
     * wrapped at 24, so 90000 gives 25:00:00.
     */
    public String getEllapsedTime(int mEllapsedTime) {
        int hours = mEllapsedTime / 3600;
        int minutes = (mEllapsedTime / 60) % 60;
        int seconds = mEllapsedTime % 60;
        String str = String.format(Locale.ENGLISH, "%02d:%02d:%02d", hours, minutes, seconds);
        return str;
      }
    
    /**
     * Appends one list label and its raw start time to the two temp lists in the same step,
     * keeping their indexes aligned; the label is the local start date in purchase_format_str
     * followed by the start time as HH:mm:ss.
     */
    private void addToList(long startTime, long endTime){
        // Only the displayed text uses the local time; the stored start time stays raw because it
        // is later matched against history records by exact value.
        Date eventStartDate = new Date(DateFormatUtils.convertUTC2LocaleTime(startTime));
        Date eventEndDate = new Date(DateFormatUtils.convertUTC2LocaleTime(endTime));
        SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.purchase_format_str));
        SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm:ss");
        SimpleDateFormat sdf3 = new SimpleDateFormat("HH:mm:ss");
        sdf.format(eventStartDate);
        sdf2.format(eventStartDate);
        sdf3.format(eventEndDate);
        temp_ShowTime.add(sdf.format(eventStartDate) + " " + sdf2.format(eventStartDate));
        temp_recordStartMillis.add(startTime);
    }
    /**
     * Shows the combined list: rows below mDistanceNum are distance ranks, the next mSpeedNum rows
     * are speed ranks, and the rest are plain dated runs. Values come from sortDistanceData at the
     * same position, so its layout must match showTime's.
     */
    class MyListAdapter extends BaseAdapter {
        
        String mshowtime[];
        long[] mRecordStartMillis;
        int mDistanceNum = 0;
        int mSpeedNum = 0;
        public MyListAdapter(String showtime[],long[] startMillis,int sortDistanceNum,int sortSpeedNum){
            mshowtime=showtime;
            mDistanceNum = sortDistanceNum;
            mSpeedNum = sortSpeedNum;
            mRecordStartMillis = startMillis;
        }
      
        @Override
        public int getCount() {
            // Row count is the label count; a null or empty array gives 0 rows.
            return (mshowtime != null && mshowtime.length > 0) ? mshowtime.length : 0;
        }
        public Object getItem(int position) {
            return null;
        }
        @Override
        public long getItemId(int position) {
            // Returns the start time stored for the row, or 0 when no start times were given.
            return (mRecordStartMillis == null) ? 0 : mRecordStartMillis[position];
        }
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, so every branch below sets the visibility of the badges it
            // depends on.
            if (convertView == null) {
                LayoutInflater inflater  = (LayoutInflater) mShoesInfoActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated without a parent; the ListView attaches the row itself.
                convertView = inflater.inflate(R.layout.myshoesinfo_simple_list_item_1, null);
            }
            ImageView _TitleImage=(ImageView)convertView.findViewById(R.id.toplogo);
            TextView _LogoNum=(TextView)convertView.findViewById(R.id.topnum);
            ImageView _logoImage=(ImageView)convertView.findViewById(R.id.toplogo2);
            TextView _date = (TextView) convertView.findViewById(R.id.shoes_running_date);
            TextView toplogo2_text=(TextView)convertView.findViewById(R.id.toplogo2_text);
            TextView _dateData = (TextView) convertView.findViewById(R.id.shoes_running_date_data);
            TextView _dateData_kilomater = (TextView) convertView.findViewById(R.id.shoes_running_date_data_kilomater);
            int mPostion = position;
            Resources resources = getResources();  
            
            if (position < mDistanceNum) {
                _TitleImage.setVisibility(View.VISIBLE);
                // Distance ranks are numbered from 1, e.g. position 0 shows rank 1.
                _LogoNum.setText(""+(mPostion+1));
                _logoImage.setVisibility(View.VISIBLE);
                _logoImage.setBackgroundResource(R.drawable.rank_dis_icon);
                _date.setText(mshowtime[mPostion]);
                toplogo2_text.setVisibility(View.VISIBLE);
                toplogo2_text.setText(getString(R.string.run_history_graphics_distance_tab_name));
                    toplogo2_text.setBackgroundColor(resources.getColor(R.color.myshoes_info_color1));
                _dateData.setVisibility(View.VISIBLE);
                _dateData.setText(""+String.valueOf(sortDistanceData.get(mPostion)));
                _dateData_kilomater.setVisibility(View.VISIBLE);
            }else if (position >= mDistanceNum && position < (mDistanceNum+mSpeedNum)) {
                _TitleImage.setVisibility(View.VISIBLE);
                // Speed ranks restart at 1: with mDistanceNum 3, position 3 shows rank 1 and
                // position 5 shows rank 3.
                _LogoNum.setText(""+(mPostion-mDistanceNum+1));
                _logoImage.setVisibility(View.VISIBLE);
                _logoImage.setBackgroundResource(R.drawable.rank_speed_icon);
                _date.setText(mshowtime[mPostion]);
                toplogo2_text.setVisibility(View.VISIBLE);
                toplogo2_text.setText(getString(R.string.run_history_graphics_speed_tab_name));
                toplogo2_text.setBackgroundColor(resources.getColor(R.color.myshoes_info_color2));
                _dateData.setVisibility(View.VISIBLE);
                // The speed value appended by Sorting is truncated to an int and formatted by
                // getSpeed with distance 1, so it is shown directly as minutes and seconds, e.g.
                // 330 shows 5 and 30.
                int aa = sortDistanceData.get(mPostion).intValue();
                _dateData.setText(""+getSpeed(aa,1));
                // Pace has no kilometre suffix, so the unit label is hidden rather than removed,
                // keeping the row layout.
                _dateData_kilomater.setVisibility(View.INVISIBLE);
            }else {
                _TitleImage.setVisibility(View.INVISIBLE);
                _logoImage.setVisibility(View.INVISIBLE);
                _date.setText(mshowtime[mPostion]);
                toplogo2_text.setVisibility(View.INVISIBLE);
                _dateData.setVisibility(View.INVISIBLE);
                _dateData_kilomater.setVisibility(View.INVISIBLE);
            }
            
            
            

            return convertView;

        }  

    }
    MyListAdapter adapter2;
    /**
     * Fills the ranking lists for one shoe: two queries sorted by distance descending and by
     * average speed ascending, each limited in code to its first three rows. Only runs whose
     * average speed is greater than 0 are considered. The phone columns are used for a non-smart
     * shoe and the chip columns otherwise. Every list is recreated, so each call starts from
     * empty.
     */
    private void Sorting(Context context, String UserID){
        // Recreating the temp lists here also clears labels from any earlier load before
        // loadRunTimes appends all runs after the ranked ones.
        sortDistance = new ArrayList<Integer>();
        sortSpeed = new ArrayList<Integer>();
        sortDistanceStartTime = new ArrayList<Long>();
        sortDistanceEndTime = new ArrayList<Long>();
        sortSpeedStartTime = new ArrayList<Long>();
        sortSpeedEndTime = new ArrayList<Long>();
        temp_ShowTime = new ArrayList<String>();
        temp_recordStartMillis = new ArrayList<Long>();
        sortDistanceData = new ArrayList<Float>();
        sortSpeedData = new ArrayList<Integer>();
     
        
        //sorting by distance
        if(mShoesInfo.get_isSmart()==0){
            Cursor cursor_Distance1 = context.getContentResolver().query(
                    SportsProviderContract.URI_RUNHISTORY,
                    null,
                    SportsProviderContract.RunHistoryTable.COLUMN_SHOE_ID
                    + "="
                    + "'"
                    + UserID + "'"
                    +" and " + SportsProviderContract.RunHistoryTable.COLUMN_PHONE_AVG_SPEED + ">" + "'0'"
                    , null,
                    SportsProviderContract.RunHistoryTable.COLUMN_PHONE_DISTENCE
                            + " DESC ");
            if (cursor_Distance1.getCount() > 0) {
                // Takes at most three rows, fewer when the shoe has fewer qualifying runs.
                for (int i = 0; i <cursor_Distance1.getCount()&&i<3; i++) {
                   cursor_Distance1.moveToPosition(i);
                   sortDistance.add(cursor_Distance1.getInt(cursor_Distance1.getColumnIndex(SportsProviderContract.RunHistoryTable.COLUMN_ID)));
                   sortDistanceStartTime.add(cursor_Distance1.getLong(cursor_Distance1.getColumnIndex(SportsProviderContract.RunHistoryTable.COLUMN_START_TIME_INTENAL)));
                   sortDistanceEndTime.add(cursor_Distance1.getLong(cursor_Distance1.getColumnIndex(SportsProviderContract.RunHistoryTable.COLUMN_END_TIME_INTENAL)));
                   sortDistanceData.add(cursor_Distance1.getFloat(cursor_Distance1.getColumnIndex(SportsProviderContract.RunHistoryTable.COLUMN_PHONE_DISTENCE)));
                 }
            }
            if(cursor_Distance1 != null){
                cursor_Distance1.close();
            }
        }else{
            Cursor cursor_Distance1 = context.getContentResolver().query(
                    SportsProviderContract.URI_RUNHISTORY,
                    null,
                    SportsProviderContract.RunHistoryTable.COLUMN_SHOE_ID
                    + "="
                    + "'"
                    + UserID + "'"
                    +" and " + SportsProviderContract.RunHistoryTable.COLUMN_CHIP_AVG_SPEED + ">" + "'0'"
                    , null,
                    SportsProviderContract.RunHistoryTable.COLUMN_CHIP_DISTENCE
                            + " DESC ");
            if (cursor_Distance1.getCount() > 0) {
                for (int i = 0; i <cursor_Distance1.getCount()&&i<3; i++) {
                   cursor_Distance1.moveToPosition(i);
                   sortDistance.add(cursor_Distance1.getInt(cursor_Distance1.getColumnIndex(SportsProviderContract.RunHistoryTable.COLUMN_ID)));
                   sortDistanceStartTime.add(cursor_Distance1.getLong(cursor_Distance1.getColumnIndex(SportsProviderContract.RunHistoryTable.COLUMN_START_TIME_INTENAL)));
                   sortDistanceEndTime.add(cursor_Distance1.getLong(cursor_Distance1.getColumnIndex(SportsProviderContract.RunHistoryTable.COLUMN_END_TIME_INTENAL)));
                   sortDistanceData.add(cursor_Distance1.getFloat(cursor_Distance1.getColumnIndex(SportsProviderContract.RunHistoryTable.COLUMN_CHIP_DISTENCE)));
                 }
            }
            if(cursor_Distance1 != null){
                cursor_Distance1.close();
            }
          
        }

        
        // Distance-ranked labels go first so their positions 0 to 2 match the distance values
        // already in sortDistanceData.
        if(sortDistance.size()>0){
            for (int i = 0; i <sortDistance.size(); i++) {
               addToList(sortDistanceStartTime.get(i),sortDistanceEndTime.get(i));                
              }
        }
        //sorting by speed
        if(mShoesInfo.get_isSmart()==0){
            Cursor cursor_speed1 = context.getContentResolver().query(
                    SportsProviderContract.URI_RUNHISTORY,
                    null,
                    SportsProviderContract.RunHistoryTable.COLUMN_SHOE_ID
                    + "="
                    + "'"
                    + UserID + "'"
                    +" and " + SportsProviderContract.RunHistoryTable.COLUMN_PHONE_AVG_SPEED + ">" + "'0'"
                    , null,
                    SportsProviderContract.RunHistoryTable.COLUMN_PHONE_AVG_SPEED
                            + " ASC ");
            if (cursor_speed1.getCount() > 0) {
                for (int i = 0; i <cursor_speed1.getCount()&&i<3; i++) {
                   cursor_speed1.moveToPosition(i);
                   sortSpeed.add(cursor_speed1.getInt(cursor_speed1.getColumnIndex(SportsProviderContract.RunHistoryTable.COLUMN_ID)));
                   sortSpeedStartTime.add(cursor_speed1.getLong(cursor_speed1.getColumnIndex(SportsProviderContract.RunHistoryTable.COLUMN_START_TIME_INTENAL)));
                   sortSpeedEndTime.add(cursor_speed1.getLong(cursor_speed1.getColumnIndex(SportsProviderContract.RunHistoryTable.COLUMN_END_TIME_INTENAL)));
                   sortSpeedData.add(cursor_speed1.getInt(cursor_speed1.getColumnIndex(SportsProviderContract.RunHistoryTable.COLUMN_PHONE_AVG_SPEED)));
                 }
            }
            if(cursor_speed1 != null){
                cursor_speed1.close();
            }
           
        }else{
            Cursor cursor_speed1 = context.getContentResolver().query(
                    SportsProviderContract.URI_RUNHISTORY,
                    null,
                    SportsProviderContract.RunHistoryTable.COLUMN_SHOE_ID
                    + "="
                    + "'"
                    + UserID + "'"
                    +" and " + SportsProviderContract.RunHistoryTable.COLUMN_CHIP_AVG_SPEED + ">" + "'0'"
                    , null,
                    SportsProviderContract.RunHistoryTable.COLUMN_CHIP_AVG_SPEED
                            + " ASC ");
            if (cursor_speed1.getCount() > 0) {
                for (int i = 0; i <cursor_speed1.getCount()&&i<3; i++) {
                   cursor_speed1.moveToPosition(i);
                   sortSpeed.add(cursor_speed1.getInt(cursor_speed1.getColumnIndex(SportsProviderContract.RunHistoryTable.COLUMN_ID)));
                   sortSpeedStartTime.add(cursor_speed1.getLong(cursor_speed1.getColumnIndex(SportsProviderContract.RunHistoryTable.COLUMN_START_TIME_INTENAL)));
                   sortSpeedEndTime.add(cursor_speed1.getLong(cursor_speed1.getColumnIndex(SportsProviderContract.RunHistoryTable.COLUMN_END_TIME_INTENAL)));
                   sortSpeedData.add(cursor_speed1.getInt(cursor_speed1.getColumnIndex(SportsProviderContract.RunHistoryTable.COLUMN_CHIP_AVG_SPEED)));
                 }
            }
            if(cursor_speed1 != null){
                cursor_speed1.close();
            }
           
        }
        
        if(sortSpeed.size()>0){
            for (int i = 0; i <sortSpeed.size(); i++) {
               addToList(sortSpeedStartTime.get(i),sortSpeedEndTime.get(i));
               // The speed value is appended to sortDistanceData in the same loop as the label, so
               // the value sits at the same position as its row; e.g. with three distance rows,
               // the first speed lands at index 3.
               sortDistanceData.add((float) sortSpeedData.get(i));
              }
        }
      
    }
    /**
     * Runs Sorting, then walks every run of the shoe newest first to sum run count, distance,
     * steps and running time into the fields read by onActivityCreated. Each run's start and end
     * are stored in startTime and endTime, and its label is appended after the ranked labels.
     * Finally the temp lists are copied into showTime and recordsStartMillis. With no runs the
     * totals keep their previous values and showTime is not rebuilt.
     */
    private int loadRunTimes(Context context, String UserID) {
        Sorting(context,UserID);
        Cursor cursor = context.getContentResolver().query(
                SportsProviderContract.URI_RUNHISTORY,
                null,
                SportsProviderContract.RunHistoryTable.COLUMN_SHOE_ID
                        + "="
                        + "'"
                        + UserID + "'",
                null,
                SportsProviderContract.RunHistoryTable.COLUMN_START_TIME_INTENAL
                        + " DESC ");
      if (cursor.getCount() > 0) {

        Calendar cal = Calendar.getInstance();
        // Totals are reset only when rows exist, so repeated calls do not add up old sums.
        times=0;
        mChipDistanceValue=0;
        mChipStepValue=0;
        runtime=0;
        startTime = new long[cursor.getCount()];
        endTime = new long[cursor.getCount()];
        for (int i = 0; i < cursor.getCount(); i++) {
          cursor.moveToPosition(i);
          cursor.getString(cursor.getColumnIndex(SportsProviderContract.RunHistoryTable.COLUMN_SHOE_ID));
          times++;
          if (times > cursor.getCount()) {
            times = cursor.getCount();
          }
          if(mShoesInfo != null && mShoesInfo.get_isSmart() == 0){//not a smart shoe: use the phone's data
            mChipDistanceValue += cursor.getFloat(cursor.getColumnIndex(SportsProviderContract.RunHistoryTable.COLUMN_PHONE_DISTENCE));
            // Rounds half up to two decimals after each addition, e.g. a running sum of 3.456
            // becomes 3.46 before the next run is added.
            mChipDistanceValue = new BigDecimal(mChipDistanceValue).setScale(2,BigDecimal.ROUND_HALF_UP).floatValue();
            mChipStepValue = mChipStepValue + cursor.getInt(cursor.getColumnIndex(SportsProviderContract.RunHistoryTable.COLUMN_PHONE_STEPS));
          }else{
            mChipDistanceValue += cursor.getFloat(cursor.getColumnIndex(SportsProviderContract.RunHistoryTable.COLUMN_CHIP_DISTENCE));
            mChipDistanceValue = new BigDecimal(mChipDistanceValue).setScale(2,BigDecimal.ROUND_HALF_UP).floatValue();
            mChipStepValue = mChipStepValue + cursor.getInt(cursor.getColumnIndex(SportsProviderContract.RunHistoryTable.COLUMN_CHIP_STEPS));
          }
         
          
          // Running time is summed as whole seconds, matching the seconds expected by
          // getEllapsedTime and getSpeed.
          runtime += cursor.getInt(cursor.getColumnIndex(SportsProviderContract.RunHistoryTable.COLUMN_RUNING_TIME));
          // times was just incremented, so times - 1 is the index of the current row.
          startTime[times - 1] =
              cursor.getLong(cursor.getColumnIndex(SportsProviderContract.RunHistoryTable.COLUMN_START_TIME_INTENAL));
          endTime[times - 1] =
              cursor.getLong(cursor.getColumnIndex(SportsProviderContract.RunHistoryTable.COLUMN_END_TIME_INTENAL));
          
          // Start and end are shifted to local time for display only; the raw start time is what
          // gets stored for the row id.
          Date eventStartDate = new Date(DateFormatUtils.convertUTC2LocaleTime(startTime[times - 1]));
          Date eventEndDate = new Date(DateFormatUtils.convertUTC2LocaleTime(endTime[times - 1]));
          cal.setTime(eventStartDate);
          SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.purchase_format_str));
          SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm:ss");
          SimpleDateFormat sdf3 = new SimpleDateFormat("HH:mm:ss");
          sdf.format(eventStartDate);
          sdf2.format(eventStartDate);
          sdf3.format(eventEndDate);
          temp_ShowTime.add(sdf.format(eventStartDate) + " " + sdf2.format(eventStartDate));
          temp_recordStartMillis.add(startTime[times - 1]);
        }
        // Both arrays are sized from the label list, which includes the ranked entries as well as
        // every run.
        showTime = new String[temp_ShowTime.size()];
        recordsStartMillis = new long[temp_ShowTime.size()];
          if (temp_ShowTime != null && temp_ShowTime.size() > 0) {
            for (int j = 0; j < temp_ShowTime.size(); j++) {
              showTime[j] = temp_ShowTime.get(j).toString();
              recordsStartMillis[j] = temp_recordStartMillis.get(j);
            }
        }
      
      }
      if (cursor != null) {
          cursor.close();
      }
      // Returns the number of runs counted, or the previous count when the shoe has no runs.
      return times;
    }
}
