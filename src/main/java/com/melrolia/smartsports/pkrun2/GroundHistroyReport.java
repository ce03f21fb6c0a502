/*
 * Builds a ground-contact history report from two content-provider queries. A CursorLoader fetches
 * the current user's smart runs and keeps the foot-strike figures of the last row in fields. A
 * background thread loads up to five of the user's newest science-history entries into the shared
 * list `data`. Both paths post a message to `mHandler`, which runs on the main thread, and all
 * view updates after loading happen there. `onDestroy` clears `runThread` so the loading loop
 * stops early, and it drops any pending messages.
 */
package com.melrolia.smartsports.pkrun2;

import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrovel.antarun.R;
import com.melrolia.smartsports.provider.SportsProviderContract;
import com.melrolia.smartsports.provider.SportsProviderContract.RunHistoryTable;
import com.melrolia.smartsports.provider.SportsProviderContract.ScienceHistoryTable;
import com.melrolia.smartsports.shoes.MyShoesInfoScrollView;
import com.melrolia.smartsports.shoes.NoScrollListView;
import com.melrolia.smartsports.utils.Utils;

import java.util.ArrayList;
import java.util.Locale;

public class GroundHistroyReport extends AppCompatActivity {
    public TextView mTitle;
    private MyShoesInfoScrollView ScrollView1;
    private NoScrollListView mListView; 
    private NoScrollListView mListView2; 
    ImageButton notitle;
    /**
     * Filled on the worker thread by loadShoesInfo, newest first, with at most five items. The
     * handler only reads it after MSG_UPDATELISTVIEW arrives, which is posted once loading ends.
     */
    ArrayList<SecienceHistoryDataItem> data;
    TextView listViewnodata;
    private View mScienceInfoView;
    private View mScienceEmptyView;
    private TextView mChipFootForceTextView;
    private TextView mChipFootForceTimesTextView;
    private TextView mChipFootFrontTextView;
    private TextView mChipFootMiddleTextView;
    private TextView mChipFootTailTextView;
    private TextView mChipFootInTextView;
    private TextView mChipFootOutTextView;
    private TextView mChipFootNormalTextView;    
    private TextView mChipAvgOffsetTextView;
    private TextView mWarnPostureTextView;
    private ImageView mWarnPostureIcon;
    
    GroundHistroyReportListAdapter mAdapter;
    GroundHistroyReportListAdapter2 mAdapter2;
	/**
	 * Message codes for `mHandler`: show the foot-strike figures, show the empty view, or build
	 * both lists.
	 */
	private static final int MSG_REFRESH_SCIENCE_UI = 1;
	private static final int MSG_NO_SCIENCE_DATA = 2;
	private static final int MSG_UPDATELISTVIEW = 3;
	/**
	 * Written by the loader's onLoadFinished and read by refreshScienceUI. The five ints are
	 * percentages.
	 */
	int   chipFootFront;
	int   chipFootTail;
	int   chipFootMiddle;
	int   chipFootIn;
	int   chipFootOut;
	float chipAvgOffset;
	float chipFootForce;
	
	/**
	 * Set to false in onDestroy and checked before each row in loadShoesInfo, so a closing screen
	 * stops adding items.
	 */
	boolean runThread = true;

    private String userID = " ";
    private LoaderManager.LoaderCallbacks<Cursor> mScienceDataLoader = new LoaderManager.LoaderCallbacks<Cursor>() {
		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			String sel = null;
			Uri uri = SportsProviderContract.URI_RUNHISTORY;
			// Selects rows whose smart flag is '1' and whose user column matches the "ID" shared
			// preference, read when the loader is created.
			sel = RunHistoryTable.COLUMN_IS_SMART + " = '" + 1 + "'"
					+ " and " + RunHistoryTable.COLUMN_USER_ID + " = '" + Utils.getSharedPreferenceStringValue(GroundHistroyReport.this, "ID", "") + "'";
            return new CursorLoader(getApplicationContext(), uri, null,
                    sel, null, null);
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
			// A null or empty result switches to the empty view.
			if ((cursor == null) || (cursor.getCount() == 0)) {
				mHandler.sendEmptyMessage(MSG_NO_SCIENCE_DATA);
				return ;
			}
			if(cursor!=null)
			{
			// Takes the last row. No sort order is passed, so this is the last row in the
			// provider's default order.
			if (cursor.moveToLast()) {
				chipFootFront = cursor.getInt(cursor.getColumnIndex(RunHistoryTable.COLUMN_CHIP_FOOT_FRONT_D));
				chipFootTail = cursor.getInt(cursor.getColumnIndex(RunHistoryTable.COLUMN_CHIP_FOOT_TAIL_D));
				// The middle share is what remains of 100 after front and tail. For example, front
				// 30 and tail 25 give middle 45.
				chipFootMiddle = 100 - chipFootFront - chipFootTail;
				chipFootIn = cursor.getInt(cursor.getColumnIndex(RunHistoryTable.COLUMN_CHIP_FOOT_IN_D)); 
				chipFootOut = cursor.getInt(cursor.getColumnIndex(RunHistoryTable.COLUMN_CHIP_FOOT_OUT_D));
				chipAvgOffset = cursor.getFloat(cursor.getColumnIndex(RunHistoryTable.COLUMN_CHIP_AVG_OFFSET));
				chipFootForce = cursor.getFloat(cursor.getColumnIndex(RunHistoryTable.COLUMN_CHIP_AVG_FORCE));
				
				// The fields are filled before the message is sent, so refreshScienceUI reads
				// complete values.
				mHandler.sendEmptyMessage(MSG_REFRESH_SCIENCE_UI);
			} else {
				mHandler.sendEmptyMessage(MSG_NO_SCIENCE_DATA);
				}
			}
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
		}
	};
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_REFRESH_SCIENCE_UI:
				refreshScienceUI();
				break;
			case MSG_NO_SCIENCE_DATA:
				hideScienceUI();
				break;
			case MSG_UPDATELISTVIEW:
				// An empty list only shows the no-data text. The second list is still built below.
				if (data!=null&&data.size()>0) {
					mAdapter = new GroundHistroyReportListAdapter(GroundHistroyReport.this, data);
					mListView.setAdapter(mAdapter);		
					listViewnodata.setVisibility(View.INVISIBLE);
				}else {
					listViewnodata.setVisibility(View.VISIBLE);
				}
				// This local array hides the field `data` and holds the fixed labels for the
				// second list.
				String[] data = getResources().getStringArray(R.array.ground_adapter2);
				mAdapter2 = new GroundHistroyReportListAdapter2(GroundHistroyReport.this, data);
				mListView2.setAdapter(mAdapter2);
				mListView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// The tapped row is highlighted, then the detail screen opens with its
							// position as "selectitem". That screen handles positions 0 to 4 and
							// closes itself for any other value.
							mAdapter2.setSelectPosition(position);
							mAdapter2.notifyDataSetChanged();
						Log.e("wxdss", "position = "+position);
							Intent in = new Intent();
							in.setClass(GroundHistroyReport.this, GroundHistroyReportDataAvtivity.class);
							in.putExtra("selectitem", position);
							startActivity(in);
						
					}
					
				});
				ScrollView1.smoothScrollTo(0, 20);
				break;
			}
		}
	};
	
	/**
	 * Runs off the main thread so the provider query does not block the UI. The zero-delay message
	 * hands the finished list back to the main thread.
	 */
	Runnable ThreadLoadData = new Runnable() {

		@Override
		public void run() {
			runThread = true;
			loadShoesInfo(GroundHistroyReport.this);
			mHandler.sendEmptyMessageDelayed(MSG_UPDATELISTVIEW, 0);
		}
	};
    
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_groundhistroyreport);
		
		initActionBar();
		initScienceView();
		// The list must exist before the thread starts at the end of onCreate, because
		// loadShoesInfo appends to it.
		data=new ArrayList<SecienceHistoryDataItem>();
        mListView =  (NoScrollListView)findViewById(R.id.listView);
        mListView2 =  (NoScrollListView)findViewById(R.id.listView2);
		ScrollView1 = (MyShoesInfoScrollView) findViewById(R.id.ScrollView1);
		ScrollView1.smoothScrollTo(0, 20);
        notitle=(ImageButton) findViewById(R.id.notitle);
		notitle.setFocusableInTouchMode(true);
		listViewnodata=(TextView) findViewById(R.id.listViewnodata);
		getLoaderManager().initLoader(0, null, mScienceDataLoader);
		
		// Starts last, after the views the handler needs are looked up, so MSG_UPDATELISTVIEW
		// never finds them unset.
		new Thread(ThreadLoadData).start();
	}

	private void initActionBar(){
		Toolbar mToolbar = (Toolbar) findViewById(R.id.pk_toolbar);
		setSupportActionBar(mToolbar);
		mToolbar.setLogo(R.drawable.anta_logo_a);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		mTitle=(TextView) findViewById(R.id.pk_toolbar_title);
		mTitle.setText(R.string.groundhistoryreport);
	}

	private void initScienceView() {
		mScienceInfoView = findViewById(R.id.science_info);
		mScienceEmptyView = findViewById(R.id.science_empty);
		mChipFootFrontTextView = (TextView)findViewById(R.id.track_record_activity_his_analysis_foot_front_textview);
		mChipFootMiddleTextView = (TextView)findViewById(R.id.track_record_activity_his_analysis_foot_middle_textview);
		mChipFootTailTextView = (TextView)findViewById(R.id.track_record_activity_his_analysis_foot_tail_textview);
		mChipFootInTextView = (TextView)findViewById(R.id.track_record_activity_his_analysis_foot_in_textview);
		mChipFootOutTextView = (TextView)findViewById(R.id.track_record_activity_his_analysis_foot_out_textview);
		mChipFootNormalTextView = (TextView)findViewById(R.id.track_record_activity_his_analysis_foot_normal_textview);
		mChipFootForceTextView = (TextView)findViewById(R.id.track_record_activity_his_analysis_foot_force_textview);
		mChipFootForceTimesTextView = (TextView)findViewById(R.id.track_record_activity_his_analysis_foot_force_times_textview);
		mChipAvgOffsetTextView = (TextView)findViewById(R.id.track_record_activity_his_chip_avg_offset_textview);
		mWarnPostureTextView = (TextView)findViewById(R.id.run_history_track_record_warn_posture);
		mWarnPostureIcon = (ImageView)findViewById(R.id.run_history_warning_icon);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		runThread = false;
		// Removing queued messages keeps the handler from touching views after the activity is
		// gone.
		mHandler.removeMessages(MSG_REFRESH_SCIENCE_UI);
		mHandler.removeMessages(MSG_NO_SCIENCE_DATA);
		mHandler.removeMessages(MSG_UPDATELISTVIEW);
		super.onDestroy();
	}
  
	/**
	 * Writes the loaded percentages and picks a posture message. For example, in 20 and out 15
	 * give normal 65, which beats both, so the normal posture is shown. In 40 and out 35 give
	 * normal 25, so the inward warning is shown and the in value turns to the warning colour. If
	 * in equals out, such as 40 and 40, the outward branch is taken.
	 */
	private void refreshScienceUI() {
		mChipFootFrontTextView.setText(String.valueOf(chipFootFront) + "%");
		mChipFootMiddleTextView.setText(String.valueOf(chipFootMiddle) + "%");
		mChipFootTailTextView.setText(String.valueOf(chipFootTail) + "%");
		
		int footInD = chipFootIn;
		int footOutD = chipFootOut;
		int footNormal = 100 - footInD - footOutD;
		mChipFootInTextView.setText(String.valueOf(footInD) + "%");
		mChipFootOutTextView.setText(String.valueOf(footOutD) + "%");
		mChipFootNormalTextView.setText(String.valueOf(footNormal) + "%");
		if((footNormal>footOutD) && (footNormal>footInD)) {
			mWarnPostureTextView.setText(R.string.run_history_track_record_normal_posture_text);
			mWarnPostureTextView.setBackgroundResource(R.color.history_track_recored_warning_normal_color);
			mWarnPostureIcon.setImageResource(R.drawable.icon_fine_a);
		} else {
			mWarnPostureIcon.setImageResource(R.drawable.icon_alarm_a);
			mWarnPostureTextView.setBackgroundResource(R.color.history_track_recored_warning_textcolor);
			if(footInD > footOutD) {
			    mWarnPostureTextView.setText(R.string.run_history_track_record_warn_posture_in_text);
			    mChipFootInTextView.setTextColor(getResources().getColor(R.color.history_track_recored_warning_textcolor));
				} else {
			    mWarnPostureTextView.setText(R.string.run_history_track_record_warn_posture_out_text);
			    mChipFootOutTextView.setTextColor(getResources().getColor(R.color.history_track_recored_warning_textcolor));
			}
		}
		// A zero offset is taken as no data and shows "--".
		if(0 == chipAvgOffset) {
		    mChipAvgOffsetTextView.setText("--");
		} else {
		    String str = String.format(Locale.ENGLISH, "%.1f", chipAvgOffset);
		    mChipAvgOffsetTextView.setText(String.valueOf(str));
		}
		if(0 == chipFootForce) {
			mChipFootForceTextView.setText("--");
			mChipFootForceTimesTextView.setText("--");
		} else {
			if (this != null) {
				// A stored weight of "0", which is also the default when none is saved, leaves the
				// force text unchanged. Otherwise the force is multiplied by the weight: 1.5 times
				// 60 gives 90.
				String weightStr = Utils.getSharedPreferenceStringValue(this, "Weight", "0");
				if (!weightStr.equals("0")) {
					int weight = Integer.valueOf(weightStr);
					mChipFootForceTextView
							.setText(Utils.intFormat().format(chipFootForce * weight));
				}
			}
			// Divides by 9.8, so a force of 19.6 shows as 2 in the format Utils.floatFormat gives.
			mChipFootForceTimesTextView.setText(Utils.floatFormat().format(chipFootForce /9.8));
		}
	}

	private void hideScienceUI() {
		mScienceInfoView.setVisibility(View.INVISIBLE);
		mScienceEmptyView.setVisibility(View.VISIBLE);
	}
	/**
	 * Queries the user's science history sorted by start time, newest first, and appends at most
	 * five rows to `data`. For example, eight matching rows yield five items. The cursor is closed
	 * whether or not it had rows.
	 */
	public void loadShoesInfo(Context mcontext) {
		userID = Utils.getSharedPreferenceStringValue(mcontext, "ID", "");
		Cursor resultCursor = mcontext.getContentResolver().query(SportsProviderContract.URI_SCIENCEHISTORY, 
				null, ScienceHistoryTable.COLUMN_USER_ID + "='" + userID + "'", null, ScienceHistoryTable.COLUMN_START_TIME_INTENAL + " DESC ");
		if((resultCursor != null) && (resultCursor.getCount() > 0)) {
			int dataNum = resultCursor.getCount() >5? 5: resultCursor.getCount();
			for(int i = 0; i < dataNum; i ++) {
				resultCursor.moveToPosition(i);
			// The flag is checked after moving to the row but before reading it, so a stop adds no
			// further item.
			if (runThread==false) {
				break;
			}				
				SecienceHistoryDataItem temp = new SecienceHistoryDataItem(resultCursor.getString(resultCursor.getColumnIndex(ScienceHistoryTable.COLUMN_USER_ID))
						, resultCursor.getLong(resultCursor.getColumnIndex(ScienceHistoryTable.COLUMN_START_TIME_INTENAL))
						, resultCursor.getString(resultCursor.getColumnIndex(ScienceHistoryTable.COLUMN_SHOE_ID))
						, resultCursor.getInt(resultCursor.getColumnIndex(ScienceHistoryTable.COLUMN_RUNING_TIME))
						, resultCursor.getFloat(resultCursor.getColumnIndex(ScienceHistoryTable.COLUMN_AVG_GROUND_TIME)));
				data.add(temp);
		    }
		}
		if(resultCursor!=null)
		{
		resultCursor.close();
		resultCursor=null;
		}
	}
}
