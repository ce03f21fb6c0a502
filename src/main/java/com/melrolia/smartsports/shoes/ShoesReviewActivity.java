/*
 * Shows the reviews of one shoe and lets the logged-in user rate it, switching between a write
 * panel (mViewMode 1) and a read panel holding the review list (mViewMode 2). Network calls run on
 * plain threads through Runnables. These store their results in shared fields (data, averageData,
 * getAverageStar, sumNum, imagePath, imageArray) and then post a message id to mHandler, which
 * updates the views on the main thread. Fetching the list always leads to fetching the average,
 * and the average result closes the loading dialog. Reviewer avatars are downloaded in the
 * background and then redrawn through an UPDATELISTVIEW message.
 */
package com.melrolia.smartsports.shoes;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solrovel.antarun.R;
import com.melrolia.smartsports.cloud.CloudApi;
import com.melrolia.smartsports.cloud.CloudRequestData;
import com.melrolia.smartsports.cloud.CloudRequestDataItem;
import com.melrolia.smartsports.cloud.CloudResponeseData;
import com.melrolia.smartsports.cloud.GetRatingAverageByShoeNumberResponseData;
import com.melrolia.smartsports.cloud.GetRatingByShoeNumberResponseData;
import com.melrolia.smartsports.cloud.GetRatingByShoeNumberResponseItems;
import com.melrolia.smartsports.utils.MarqueeText;
import com.melrolia.smartsports.utils.Utils;
import com.melrolia.smartsports.view.AntaLoadDailog;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ShoesReviewActivity extends AppCompatActivity {
	private static String TAG = "ShoesReviewActivity";
	String mShoesBrandStr;
	String mShoesNameStr;
	String mShoesSerialNumberStr;
	String mShoesImageUrl;
	ImageView shoesinfo_f2_shoesimage;
	ImageView review_shoesimage;
	String mShoesIdStr;
	/**
	 * Star value sent with a new review; starts at 5, and the rating bar listener keeps it at 1 or
	 * more.
	 */
	int setRating=5;
	private Context mContext;
	Button start,cancel;
	private TextView t_star;
	private Button seeother;
	EditText edit;
	ImageView isSmart,review__issmart;
	private RelativeLayout reviewFragment1Layout,review_fragment2_layout;
	/**
	 * Id of the logged-in user from shared preferences; compared with the creator of the first
	 * review to decide whether the user has already reviewed this shoe.
	 */
	String userID="";
	/**
	 * Read from the "isSmart" extra, defaulting to 0; 0 hides both smart icons and any other value
	 * shows them.
	 */
	long mIsSmart;
	private ListView listView;
	/**
	 * Set in onResume and cleared in onPause; most handler branches switch panels only while this
	 * is true, so results that arrive while paused update data but not visibility.
	 */
	private boolean activityIsResume = false;
	/**
	 * Message ids posted by the worker Runnables and handled by mHandler.
	 */
	private static final int SHOESREVIEW_CREATETRUE = 1;
	private static final int SHOESREVIEW_CREATEFALSE = 2;
	private static final int SHOESREVIEW_GETTRUE = 3;
	private static final int SHOESREVIEW_GETFALSE = 4;
	private static final int SHOESREVIEW_GETRATEAVERAGETRUE = 5;
	private static final int SHOESREVIEW_GETRATEAVERAGEFALSE = 6;
	private static final int UPDATELISTVIEW = 7;
	private static final int GOTOWRITEUI = 8;
	private static final int GOTOREADUI = 9;
	/**
	 * Base URL for avatar downloads; a reviewer's photo name from imagePath is appended to it.
	 */
	private static final String USERPHOTOFILE = CloudApi.BaseUri + "/files/download/users/";
	/**
	 * 1 while the write panel is shown, 2 while the review list and summary are shown.
	 */
	private int mViewMode = 1;
	private ReviewListAdapter mSelectShoesListAdapter = null;
	private ProgressDialog mProgressDialog;
	private ProgressDialog mProgressDialog1;
	RatingBar rating_first,rating,rating2;
	GetRatingByShoeNumberResponseData data;
	TextView allCommentText,rating2Text,ratingFirstText,review_foodratingtext2;
	/**
	 * Average star value from the server; it is cast to int before display, so 4.7 shows as 4.
	 */
	float getAverageStar = 5;
	/**
	 * Total review count from the average request; the "see others" button only loads the list
	 * when this is above 0.
	 */
	int sumNum=0;
	/**
	 * Scroll window recorded by onScroll (first visible row, visible count, total rows); the -1
	 * defaults stop ThreadLoadData2 until a scroll has been seen.
	 */
	int mPostion = -1;
	int mNum = -1;
	int mMaxNum = -1;
	/**
	 * True when the first review in the latest list belongs to userID; the cancel button then
	 * returns to the list instead of closing.
	 */
	boolean haveUserComments = false;
	GetRatingAverageByShoeNumberResponseData averageData;
	/**
	 * Decoded avatars, indexed like imagePath and the items in data; a null slot means not
	 * downloaded yet.
	 */
	private Bitmap[] imageArray;
	private ArrayList<String> imagePath;
	/**
	 * Runs on the main thread and turns each worker result into view changes; the worker threads
	 * never touch views themselves.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// A new review was saved: show the list panel and fetch the list again. The
				// loading dialog stays open through that fetch and the average fetch that follows
				// it.
				case SHOESREVIEW_CREATETRUE:
					if (activityIsResume) {
						Toast.makeText(mContext, getString(R.string.shoesreview_sendok), Toast.LENGTH_SHORT).show();
						reviewFragment1Layout.setVisibility(View.INVISIBLE);
						listView.setVisibility(View.VISIBLE);
						review_fragment2_layout.setVisibility(View.VISIBLE);
						new Thread(sendableGetRatting).start();
						mViewMode = 2;
					}
					break;
				// Saving failed: stay on the write panel and close the dialog, since no follow-up
				// request is started.
				case SHOESREVIEW_CREATEFALSE:
					if(activityIsResume) {
						Toast.makeText(mContext, getString(R.string.shoesreview_senderror), Toast.LENGTH_SHORT).show();
						reviewFragment1Layout.setVisibility(View.VISIBLE);
						listView.setVisibility(View.INVISIBLE);
						review_fragment2_layout.setVisibility(View.INVISIBLE);
						mViewMode = 1;
					}
					destroyLoadingDailog();
					break;
				// The list fetch succeeded; the average fetch is chained even when paused, so the
				// summary and dialog state still get updated.
				case SHOESREVIEW_GETTRUE:
					if(activityIsResume) {
						reviewFragment1Layout.setVisibility(View.INVISIBLE);
						listView.setVisibility(View.VISIBLE);
						review_fragment2_layout.setVisibility(View.VISIBLE);
						mViewMode=2;
					}
					new Thread(sendableGetRattingAverage).start();
					break;
				// The list fetch failed or the first load failed; go to the write panel and still
				// fetch the average so the summary can be filled.
				case SHOESREVIEW_GETFALSE:
					if(activityIsResume) {
						reviewFragment1Layout.setVisibility(View.VISIBLE);
						listView.setVisibility(View.INVISIBLE);
						review_fragment2_layout.setVisibility(View.INVISIBLE);
						mViewMode=1;
					}
					new Thread(sendableGetRattingAverage).start();
					break;
				case SHOESREVIEW_GETRATEAVERAGETRUE:
				{
					Log.e("wxd5", "111");
					// Truncates the average for both summary bars, then rebinds the list adapter
					// to the latest data.
					int star = (int)getAverageStar;
					rating_first.setRating(star);
					ratingFirstText.setText(String.valueOf(star));
					allCommentText.setText(getResources().getString(R.string.commenttotal)+"  "+String.valueOf(sumNum)+getResources().getString(R.string.num));
					rating2.setNumStars(5);
					rating2.setRating(star);
					rating2Text.setText(String.valueOf(star));
					review_foodratingtext2.setText(getResources().getString(R.string.commenttotal)+"  "+String.valueOf(sumNum)+getResources().getString(R.string.num));
					showSelectShoesInfoView();
					destroyLoadingDailog();
					break;
				}
				case SHOESREVIEW_GETRATEAVERAGEFALSE:
					destroyLoadingDailog();
					break;
				// Posted after each avatar download so visible rows pick up the new bitmap.
				case UPDATELISTVIEW:
					if(activityIsResume) {
						mSelectShoesListAdapter.notifyDataSetChanged();
					}
					break;
				// First load decided the user has no review yet: fill both summaries and show the
				// write panel. This is not gated on activityIsResume.
				case GOTOWRITEUI:
				{
					int star = (int)getAverageStar;
					rating_first.setRating(star);
					ratingFirstText.setText(String.valueOf(star));
					allCommentText.setText(getResources().getString(R.string.commenttotal)+"  "+String.valueOf(sumNum)+getResources().getString(R.string.num));
					rating2.setNumStars(5);
					rating2.setRating(star);
					rating2Text.setText(String.valueOf(star));
					review_foodratingtext2.setText(getResources().getString(R.string.commenttotal) + "  " + String.valueOf(sumNum) + getResources().getString(R.string.num));
					showSelectShoesInfoView();
					mViewMode = 1;
					reviewFragment1Layout.setVisibility(View.VISIBLE);
					listView.setVisibility(View.INVISIBLE);
					review_fragment2_layout.setVisibility(View.INVISIBLE);
					destroyLoadingDailog();
					break;
				}
				// First load found the user's own review first: fill the summaries, then show the
				// list if resumed.
				case GOTOREADUI:
				{
					int star = (int)getAverageStar;
					rating_first.setRating(star);
					ratingFirstText.setText(String.valueOf(star));
					allCommentText.setText(getResources().getString(R.string.commenttotal)+"  "+String.valueOf(sumNum)+getResources().getString(R.string.num));
					rating2.setNumStars(5);
					rating2.setRating(star);
					rating2Text.setText(String.valueOf(star));
					review_foodratingtext2.setText(getResources().getString(R.string.commenttotal) + "  " + String.valueOf(sumNum) + getResources().getString(R.string.num));
					showSelectShoesInfoView();
					if(activityIsResume) {
						reviewFragment1Layout.setVisibility(View.INVISIBLE);
						listView.setVisibility(View.VISIBLE);
						review_fragment2_layout.setVisibility(View.VISIBLE);
						mViewMode=2;
					}
					destroyLoadingDailog();
					break;
				}
				default:
					break;
			}
		}
	};

	/**
	 * Uses the layout's toolbar as the action bar, with a logo and no title text.
	 */
	private void initActionBar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.shoesreview_actionbar);
		setSupportActionBar(toolbar);
		toolbar.setLogo(R.drawable.anta_logo_a);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shoesreviewfinish);
		initActionBar();
		mContext = this;
		Intent it = getIntent();
		mShoesImageUrl = it.getStringExtra("pic");
		mShoesNameStr = it.getStringExtra("name");
		mShoesSerialNumberStr = it.getStringExtra("serialnumber");
		mShoesBrandStr = it.getStringExtra("brand");
		mShoesIdStr = it.getStringExtra("shoesid");
		mIsSmart = it.getLongExtra("isSmart",0);
		userID = Utils.getSharedPreferenceStringValue(ShoesReviewActivity.this, "ID", "");
		Log.e("wxd", "mShoesSerialNumberStr ="+mShoesSerialNumberStr);
		isSmart = (ImageView)findViewById(R.id.shoesinfo_f2_issmart);
		review__issmart = (ImageView)findViewById(R.id.review__issmart);
		if (mIsSmart==0) {
			isSmart.setVisibility(View.INVISIBLE);
			review__issmart.setVisibility(View.INVISIBLE);
		}else {
			isSmart.setVisibility(View.VISIBLE);
			review__issmart.setVisibility(View.VISIBLE);
		}
		review_shoesimage= (ImageView)findViewById(R.id.review_shoesimage);
		shoesinfo_f2_shoesimage = (ImageView)findViewById(R.id.shoesinfo_f2_shoesimage);

		// Looks for a cached image named after the serial number under the cache directory;
		// decodeFile returns null when it is missing or not decodable, and then the placeholder is
		// used.
		Bitmap bb =  BitmapFactory.decodeFile(getCacheDir() + "/myshoes/" + mShoesSerialNumberStr + ".png");
		if(bb == null) {
			review_shoesimage.setBackgroundResource(R.drawable.image_anta_shose_load);
			shoesinfo_f2_shoesimage.setBackgroundResource(R.drawable.image_anta_shose_load);
		}else {
			// One drawable is set as the background of both image views, on the write panel and
			// the read panel.
			BitmapDrawable bd = new BitmapDrawable(bb);
			review_shoesimage.setBackgroundDrawable(bd);
			shoesinfo_f2_shoesimage.setBackgroundDrawable(bd);
		}
		reviewFragment1Layout = (RelativeLayout)findViewById(R.id.review_fragment1);
		review_fragment2_layout = (RelativeLayout)findViewById(R.id.review_fragment2_layout);
		listView =(ListView)findViewById(android.R.id.list);
		listView.setVisibility(View.INVISIBLE);
		review_fragment2_layout.setVisibility(View.INVISIBLE);
		mViewMode = 1;
		start = (Button)findViewById(R.id.start);
		cancel = (Button)findViewById(R.id.cancel);
		t_star = (TextView)findViewById(R.id.my_num);
		seeother = (Button)findViewById(R.id.seeother);
		// Sends the review off the main thread; the result comes back as SHOESREVIEW_CREATETRUE or
		// SHOESREVIEW_CREATEFALSE.
		start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showLoadingDailog(getResources().getString(R.string.waitserver_togetstar));
				new Thread(sendableSend).start();
			}
		});
		// With an existing own review, cancel reloads the list and returns to read mode; otherwise
		// it closes the screen.
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Log.e("wxdss", "haveUserComments = "+haveUserComments);
				if(haveUserComments) {
					showLoadingDailog(getResources().getString(R.string.waitserver_togetstar));
					new Thread(sendableGetRatting).start();
				}else {
					finish();
				}
			}
		});
		rating_first = (RatingBar)findViewById(R.id.ratingbarId);
		ratingFirstText =(TextView)findViewById(R.id.other_num);
		allCommentText = (TextView)findViewById(R.id.foodratingtext2);
		allCommentText.setText(getResources().getString(R.string.commenttotal)+"  "+String.valueOf(0)+getResources().getString(R.string.num));
		rating = (RatingBar)findViewById(R.id.mythink_ratingbarId);
		rating2 = (RatingBar)findViewById(R.id.review_ratingbarId);
		rating2Text = (TextView)findViewById(R.id.review_other_num);
		review_foodratingtext2 = (TextView)findViewById(R.id.review_foodratingtext2);
		edit = (EditText)findViewById(R.id.edit);
		edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				edit.setHint(null);
			}
		});
		// Keeps the star count at 1 or more and truncates fractions: a drag to 0.5 snaps the bar
		// to 1, and 3.5 is stored as 3.
		rating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar arg0, float arg1, boolean arg2) {
				Log.e(TAG,"arg1 = "+arg1);
				if(arg1 <= 1){
					rating.setRating(1);
					setRating = 1;
				}else{
					setRating =(int)arg1;
				}
				t_star.setText(String.valueOf(setRating));
			}
		});
		// Loads the list only when the last average reported reviews; otherwise it shows a toast.
		seeother.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (sumNum > 0) {
					showLoadingDailog(getResources().getString(R.string.waitserver_togetstar));
					new Thread(sendableGetRatting).start();
				} else {
					Toast.makeText(mContext, getString(R.string.shoesreview_nodata), Toast.LENGTH_SHORT).show();
				}

			}
		});

		// When scrolling stops, avatars for the recorded window are loaded on a new thread. Any
		// other scroll state clears runThread2, which ends running avatar loops at their next
		// check.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) {
					runThread2 = true;
					new Thread(ThreadLoadData2).start();
				} else {
					runThread2 = false;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {

				// Only recorded here; ThreadLoadData2 reads these values when the scroll becomes
				// idle.
				mPostion = firstVisibleItem;
				mNum = visibleItemCount;
				mMaxNum = totalItemCount;

			}

		});

		// First load: the list and then the average, resolved to GOTOREADUI, GOTOWRITEUI or
		// SHOESREVIEW_GETFALSE.
		showLoadingDailog(getResources().getString(R.string.waitserver_togetstar));
		new Thread(sendableGetRattingFirstCreate).start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
		}
		return false;
	}
	@Override
	protected void onResume() {
		super.onResume();
		activityIsResume = true;
	}
	@Override
	protected void onPause() {
		super.onPause();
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
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		mHandler.removeMessages(SHOESREVIEW_CREATETRUE);
		mHandler.removeMessages(SHOESREVIEW_CREATEFALSE);
		mHandler.removeMessages(SHOESREVIEW_GETTRUE);
		mHandler.removeMessages(SHOESREVIEW_GETFALSE);
		mHandler.removeMessages(SHOESREVIEW_GETRATEAVERAGETRUE);
		mHandler.removeMessages(SHOESREVIEW_GETRATEAVERAGEFALSE);
		mHandler.removeMessages(UPDATELISTVIEW);
		mHandler.removeMessages(GOTOWRITEUI);
		mHandler.removeMessages(GOTOREADUI);
		destroyLoadingDailog();
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
	/**
	 * Posts the result of rattingRequest as a create message.
	 */
	Runnable sendableSend = new Runnable(){
		@Override
		public void run() {
			boolean sendOK = rattingRequest();
			if(sendOK) {
				mHandler.sendEmptyMessageDelayed(SHOESREVIEW_CREATETRUE,0);
			}else {
				mHandler.sendEmptyMessageDelayed(SHOESREVIEW_CREATEFALSE,0);
			}
		};
	};

	/**
	 * Rows come from the item list of mData; getItem returns null, so rows are looked up by
	 * position.
	 */
	class ReviewListAdapter extends BaseAdapter {
		GetRatingByShoeNumberResponseData mData;
		int mPosition = -1;

		public ReviewListAdapter(GetRatingByShoeNumberResponseData data) {
			mData = data;
		}

		/**
		 * Swaps in new data; showSelectShoesInfoView sets the adapter on the list again
		 * afterwards.
		 */
		public void ResetAdapter(GetRatingByShoeNumberResponseData data) {
			mData = data;
		}

		@Override
		public int getCount() {
			return mData.getItem().getItems().size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup group) {
			// Reuses a recycled row when given one and inflates the row layout only when none is
			// passed.
			if(convertView == null) {
				LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = layoutInflater.inflate(R.layout.activity_myshoes_reviewlist, null);
			}

			Log.e(TAG,"position = "+position );
			ImageView _shoesimageIcon = (ImageView) convertView.findViewById(R.id.list_manimage_icon);
			ImageView _shoesimage = (ImageView) convertView.findViewById(R.id.list_manimage);
			TextView _shoesname = (TextView) convertView.findViewById(R.id.list_shoesname);
			TextView _shoesdate = (TextView) convertView.findViewById(R.id.list_foodratingtext);
			RatingBar r1 =(RatingBar)convertView.findViewById(R.id.list_ratingbarId);
			TextView list_other_num = (TextView)convertView.findViewById(R.id.list_other_num);
			ImageButton back = (ImageButton) convertView.findViewById(R.id.back);
			MarqueeText list_manimage_text = (MarqueeText) convertView.findViewById(R.id.list_manimage_text);

			// The first entry is the logged-in user's own review when its creator matches the user id
			if(mData.getItem().getItems().get(0).CreateUser != null && mData.getItem().getItems().get(0).CreateUser.getId() != null && position == 0 && mData.getItem().getItems().get(0).CreateUser.getId().equals(userID)) {
				back.setVisibility(View.VISIBLE);
				_shoesimageIcon.setVisibility(View.VISIBLE);
				haveUserComments = true;
			} else {
				back.setVisibility(View.INVISIBLE);
				_shoesimageIcon.setVisibility(View.INVISIBLE);
			}

			// The edit button on the user's own row returns to the write panel with an empty text
			// box and the hint restored.
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					mViewMode = 1;
					edit.setHint(mContext.getString(R.string.myshoes_writecomment));
					edit.setText(null);
					reviewFragment1Layout.setVisibility(View.VISIBLE);
					listView.setVisibility(View.INVISIBLE);
					review_fragment2_layout.setVisibility(View.INVISIBLE);
				}
			});

			// The review text is shown in this row's name view.
			_shoesname.setText(mData.getItem().getItems().get(position).getRating().toString());
			// Dates are parsed as millisecond strings; a ModifyDate of 0 means the review was not
			// modified, so the creation time is shown instead.
			long creatDate = Long.parseLong(mData.getItem().getItems().get(position).getCreateDate());
			long ModifyDate = Long.parseLong(mData.getItem().getItems().get(position).getModifyDate());
			Date d ;
			if (ModifyDate == 0) {
				d = new Date(Long.parseLong(mData.getItem().getItems().get(position).getCreateDate()));
			}else {
				d = new Date(ModifyDate);
			}
			// Formats the chosen time as year-month-day hours:minutes:seconds in the device's
			// default time zone.
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String str =  sf.format(d);

			Log.e(TAG,"mData.getItem().getItems().get(position).getCreateDate() = "+str);
			_shoesdate.setText(str);
			r1.setNumStars(5);
			r1.setRating(mData.getItem().getItems().get(position).getStarPoint());
			list_other_num.setText(String.valueOf(mData.getItem().getItems().get(position).getStarPoint()));
			if (mData.getItem().getItems().get(position).CreateUser != null) {
				list_manimage_text.setText(mData.getItem().getItems().get(position).CreateUser.getNickname());
			}
			// Uses the downloaded avatar only when its slot exists and is filled; otherwise the
			// placeholder photo is shown.
			if (imageArray != null && position < imageArray.length && imageArray[position] != null) {
				BitmapDrawable bd = new BitmapDrawable(imageArray[position]);
				_shoesimage.setBackgroundDrawable(bd);

			} else {
				_shoesimage.setBackgroundResource(R.drawable.user_photo_b);
			}

			return convertView;
		}

	}

	/**
	 * Fetches the list and posts SHOESREVIEW_GETTRUE or SHOESREVIEW_GETFALSE; the handler then
	 * chains the average fetch.
	 */
	Runnable sendableGetRatting = new Runnable(){
		@Override
		public void run() {
			boolean GetOK = getRattingRequest();
			Log.e(TAG,"GetOK = " +GetOK);
			if(GetOK) {
				mHandler.sendEmptyMessageDelayed(SHOESREVIEW_GETTRUE,0);
			}else {
				mHandler.sendEmptyMessageDelayed(SHOESREVIEW_GETFALSE,0);
			}
		};
	};

	/**
	 * Runs both fetches on one thread, in order. Read mode is chosen only when both succeed and
	 * the first item's creator id equals userID; any other success goes to write mode, and any
	 * failure posts SHOESREVIEW_GETFALSE.
	 */
	Runnable sendableGetRattingFirstCreate = new Runnable(){
		@Override
		public void run() {
			// This runs after getRattingRequest, so it sees the imageArray and imagePath of this
			// fetch. Any exception in its avatar loop is caught on its
			// own and does not affect the returned result.
			boolean GetOK = getRattingRequest();
			boolean GetOK1 = getRattingAverageRequest();
			Log.e(TAG,"GetOK = " +GetOK);
			if(GetOK1 && GetOK) {
				Log.e("wxdss", "userID = " + userID);
				if(data != null && data.getItem().getTotal() > 0 && data.getItem().getItems().size() >0) {
					Log.e("wxdss", "data.getItem().getItems().get(0).get_id() = " +(data.getItem().getItems().get(0).CreateUser != null ? data.getItem().getItems().get(0).CreateUser.getId() : null));
					if(data.getItem().getItems().get(0).CreateUser != null && data.getItem().getItems().get(0).CreateUser.getId()!= null && data.getItem().getItems().get(0).CreateUser.getId().equals(userID)) {
						haveUserComments = true;
						mHandler.sendEmptyMessageDelayed(GOTOREADUI,0);
					}else {
						haveUserComments = false;
						mHandler.sendEmptyMessageDelayed(GOTOWRITEUI,0);
					}
				}else {
					haveUserComments = false;
					mHandler.sendEmptyMessageDelayed(GOTOWRITEUI,0);
				}
			}else {
				haveUserComments = false;
				mHandler.sendEmptyMessageDelayed(SHOESREVIEW_GETFALSE,0);
			}
		};
	};

	/**
	 * Fetches only the average and posts the result; both outcomes close the loading dialog in the
	 * handler.
	 */
	Runnable sendableGetRattingAverage = new Runnable(){
		@Override
		public void run() {
			boolean GetOK = getRattingAverageRequest();
			Log.e(TAG,"GetOK = " +GetOK);
			if(GetOK) {
				mHandler.sendEmptyMessageDelayed(SHOESREVIEW_GETRATEAVERAGETRUE,0);
			}else {
				mHandler.sendEmptyMessageDelayed(SHOESREVIEW_GETRATEAVERAGEFALSE,0);
			}
		};
	};
	private void initActivity() {

	}
	/**
	 * Sends three key-value items (serial number, star count, typed text) to CreateRating. It
	 * returns true only for status 200, and any exception is logged and reported as false.
	 */
	private boolean rattingRequest() {
		boolean sendOK = false;
		String et = null;
		try{
			et = edit.getText().toString();
			Log.e(TAG,"rattingRequest star = "+setRating);
			Log.e(TAG,"rattingRequest editText = "+et);
			CloudApi cloudApi = new CloudApi(this);
			CloudRequestData requestData = new CloudRequestData();
			requestData.getDatalist().clear();
			CloudRequestDataItem requestItem = new CloudRequestDataItem();
			requestItem.setKey("UserShoeNumber");
			requestItem.setValue(mShoesSerialNumberStr);
			requestData.getDatalist().add(requestItem);
			requestItem = new CloudRequestDataItem();
			requestItem.setKey("StarPoint");
			requestItem.setValue(setRating);
			requestData.getDatalist().add(requestItem);
			requestItem = new CloudRequestDataItem();
			requestItem.setKey("Rating");
			requestItem.setValue(et);
			requestData.getDatalist().add(requestItem);
			CloudResponeseData responseData = cloudApi.CreateRating(requestData);
			Log.e(TAG,"responseData.getStatusCode() "+responseData.getStatusCode());
			if (responseData.getStatusCode() == 200) {
				sendOK = true;
			}

		}catch (Exception e) {
			Log.e("wxd" , "ThreadLoadData= run() e=" +e.toString());
		}
		return sendOK;
	}

	private boolean getRateAverage() {
		boolean getOK = false;
		try{
			CloudApi cloudApi = new CloudApi(this);
			CloudResponeseData responseData = cloudApi.getAverageRatingByNumber(mShoesSerialNumberStr);
			if (responseData.getStatusCode() == 200) {
				if (responseData.getData() == null) {
					return getOK;
				}
				Gson g = new Gson();
				data = g.fromJson(responseData.getData().toString(), GetRatingByShoeNumberResponseData.class);
				if(data != null && data.getItem().getTotal() > 0 && data.getItem().getItems().size() >0) {
					getOK = true;
				}
			}
		}catch (Exception e) {
			Log.e("wxd" , "getRateAverage error=" +e.toString());
		}

		return getOK;
	}
	/**
	 * Copies the stream in 1024-byte chunks until read returns -1, then closes both streams and
	 * returns the bytes.
	 */
	public static byte[] readStream(InputStream inStream) throws Exception {
		ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		while( (len=inStream.read(buffer)) != -1){
			outSteam.write(buffer, 0, len);
		}
		outSteam.close();
		inStream.close();
		return outSteam.toByteArray();
	}

	/**
	 * Downloads with a 5-second connect timeout and returns null for any status other than 200.
	 * The stream is closed and the connection disconnected in finally blocks, while exceptions
	 * still reach the caller.
	 */
	public byte[] getImage(String path) throws Exception{
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection)url.openConnection();
		conn.setConnectTimeout(5*1000);
		conn.setRequestMethod("GET");
		byte[] data = null;
		InputStream inStream = null;
		try {
			if(conn.getResponseCode() == 200){
				inStream = conn.getInputStream();
				data = readStream(inStream);
			}
		} finally {
			try {
				if (inStream != null) {
					inStream.close();
				}
			} finally {
				conn.disconnect();
			}
		}
		return data;
	}

	/**
	 * Downloads avatars for the visible rows, clamping the end to the total: start 10, 6 visible
	 * and 14 rows gives an end of 16, clamped to 14, so rows 10 to 13 are loaded.
	 */
	private void loadImagesToDisplay(int mPostion, int mNum2, int mMaxNum) throws Exception {
		int mNum = mPostion + mNum2;
		if (mNum > mMaxNum) {
			mNum = mMaxNum;
		}
		for (int i = mPostion; i < mNum && runThread2; i++) {
			// Skips rows whose bitmap is already loaded; each download attempt, whether or not it
			// decodes, posts a list refresh.
			if (imageArray[i] == null && imagePath.get(i) != null) {
				String path = USERPHOTOFILE;
				path = path + imagePath.get(i);
				byte[] data = getImage(path);
				if (data != null) {
					Bitmap bb=BitmapFactory.decodeByteArray(data, 0, data.length);
					imageArray[i] = bb;
				}
				mHandler.sendEmptyMessageDelayed(UPDATELISTVIEW, 0);
			} else {
				Log.e(TAG, "Can't get image");
			}
		}
	}

	/**
	 * Runs only after onScroll has recorded a real window; exceptions from downloads are logged
	 * and end this pass.
	 */
	Runnable ThreadLoadData2 = new Runnable() {
		@Override
		public void run() {
			try {

				if (mPostion >= 0 && mNum > 0 && mMaxNum > 0) {
					 loadImagesToDisplay(mPostion, mNum, mMaxNum);
				}

			} catch (Exception e) {
				Log.e(TAG, "e+" + e.toString());
				e.printStackTrace();
			}
		}

	};
	/**
	 * Shared between the main thread and the download threads: the scroll listener sets it, and
	 * both avatar loops stop once it is false.
	 */
	boolean runThread2 = true;
	/**
	 * Requests this serial number's ratings with fixed arguments and parses them into data. It
	 * returns true only for status 200 with a non-empty list.
	 */
	private boolean getRattingRequest() {
		boolean getOK = false;
		try{
			CloudApi cloudApi = new CloudApi(this);
			CloudResponeseData responseData = cloudApi.getRatingByLoginUserOrNumber(mShoesSerialNumberStr,"1","50","CreateDate","asc");
			if (responseData.getStatusCode() == 200) {
				if (responseData.getData() == null) {
					return getOK;
				}
				Gson g = new Gson();
				data = g.fromJson(responseData.getData().toString(), GetRatingByShoeNumberResponseData.class);
				if(data != null && data.getItem().getTotal() >0 && data.getItem().getItems().size() >0 ) {
					getOK = true;
					// Builds one photo name per item, using an empty string when the photo is null
					// or blank, so indexes match the items. It then allocates a fresh imageArray
					// of the same size, which drops all earlier bitmaps.
					imagePath = new ArrayList<String>();
					for (int i = 0; i < data.getItem().getItems().size(); i++) {
						Log.e("wxdss", "1111 get_id() = " +data.getItem().getItems().get(i).get_id());
						if(data.getItem().getItems().get(i).CreateUser.getPhoto() !=null &&!data.getItem().getItems().get(i).CreateUser.getPhoto().trim().equals("")) {
							imagePath.add(data.getItem().getItems().get(i).CreateUser.getPhoto());
						}else {
							imagePath.add("");
						}
					}
					if (imagePath != null && imagePath.size() > 0) {
						imageArray = new Bitmap[imagePath.size()];
					}
				}
			}
		}catch (Exception ex) {
			Log.e(TAG, "getRattingRequest error=" +ex.toString());
		}
		return getOK;
	}
	
	/**
	 * Creates the adapter on the first non-empty data and resets it on later non-empty data. When
	 * data is empty, an existing adapter keeps its old rows; setting the adapter again redraws the
	 * list.
	 */
	private void showSelectShoesInfoView() {
		
		if(mSelectShoesListAdapter == null && data !=null && data.getItem().getTotal() >0 && data.getItem().getItems().size() > 0) {
			mSelectShoesListAdapter = new ReviewListAdapter(data);
			Log.e(TAG,"data.getItem().getTotal()=" +data.getItem().getTotal());
		}else if(mSelectShoesListAdapter !=null && data !=null && data.getItem().getTotal() >0 && data.getItem().getItems().size() > 0){

			mSelectShoesListAdapter.ResetAdapter(data);
		}
		if(mSelectShoesListAdapter !=null) {
			listView.setAdapter(mSelectShoesListAdapter);
		}
		
	}
	/**
	 * Parses the average response. On success, when total and average are both above 0, it updates
	 * getAverageStar and sumNum; otherwise they keep their earlier values (5 and 0 at the start).
	 */
	private boolean getRattingAverageRequest() {
		boolean getOK = false;
		try{
			CloudApi cloudApi = new CloudApi(this);
			CloudResponeseData responseData = cloudApi.getAverageRatingByNumber(mShoesSerialNumberStr);
			Log.e("wxd5", "responseData.getStatusCode() = "+responseData.getStatusCode());
			if (responseData.getStatusCode() == 200) {
				if (responseData.getData() == null) {
					return getOK;
				}
				Gson g = new Gson();
				averageData = g.fromJson(responseData.getData().toString(), GetRatingAverageByShoeNumberResponseData.class);
				if(averageData != null && averageData.getItem().getTotal() > 0 && averageData.getItem().getAverage() >0) {
					Log.e("wxd5", "averageData.getItem().getTotal() = "+averageData.getItem().getTotal());
					Log.e("wxd5", "averageData.getItem().getAverage() = "+averageData.getItem().getAverage());
					getOK =true;
					 
						getAverageStar = averageData.getItem().getAverage();
						sumNum = averageData.getItem().getTotal();
					
					String path = USERPHOTOFILE;
					// Preload the avatars of at most the first four reviewers
					try {
						if (sumNum > 4) {
							mNum = 4;
						} else {
							mNum = sumNum;
						}
						for (int i = 0; i < mNum && runThread2; i++) {
							if (imageArray[i] == null) {
								String getpath = path + imagePath.get(i);
								if (getpath.indexOf(".png") != -1 || getpath.indexOf(".jpg") != -1) {
									byte[] data = getImage(getpath);
									if (data != null) {
										Bitmap bb = BitmapFactory.decodeByteArray(data, 0, data.length);
										imageArray[i] = bb;
									}
								}
							}else {
								Log.e(TAG, "Can't get image");
							}
						}

					} catch (Exception e) {
						Log.e(TAG, "e+" + e.toString());
						e.printStackTrace();
					}
				}
			}
		}catch (Exception e) {
			Log.e("wxd" , "getRattingAverageRequest error=" +e.toString());
		}

		return getOK;
	}
	/**
	 * Created when first shown and reused until destroyLoadingDailog clears it.
	 */
	private AntaLoadDailog mLoadingDialog = null;

	private void showLoadingDailog(String text) {

		if (mLoadingDialog == null) {
			mLoadingDialog = new AntaLoadDailog(this);
		}
		mLoadingDialog.show(text);
	}

	private void dismissLoadingDailog() {
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
		}
	}

	/**
	 * Dismisses the dialog and drops it, so the next showLoadingDailog creates a new one.
	 */
	private void destroyLoadingDailog() {
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
			mLoadingDialog = null;
		}
	}
}
