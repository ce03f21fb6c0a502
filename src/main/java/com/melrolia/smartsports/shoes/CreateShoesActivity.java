/*
 * Runs the first step of adding a shoe. It reads the shoe's details from the launching intent,
 * shows the name, series, smart marker and colour, and lets the user pick a size from a
 * gender-specific list and a purchase date. On a background thread it loads the shoe image from
 * the cache, or downloads it, and hands it to the main thread through mHandler. Next forwards the
 * incoming extras plus colour, a size code and the purchase date to CreateShoesGuideActivity and
 * closes this screen. Back asks for confirmation and then returns to AddNewShoesActivity.
 */
package com.melrolia.smartsports.shoes;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solrovel.antarun.R;
import com.melrolia.smartsports.cloud.CloudResponeseData;
import com.melrolia.smartsports.pairshoes.utils.Utility;
import com.melrolia.smartsports.provider.SportsProviderContract;
import com.melrolia.smartsports.runhistory.DateFormatUtils;
import com.melrolia.smartsports.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CreateShoesActivity extends AppCompatActivity {
	TextView mNameText;
	TextView mSerialText;
	ImageView mSmartIcon;
	ImageView mShoesImageView;
	Button mNextButton;	
    ProgressBar mProgressBar;
    View mLoadingView;
    TextView mStateTextView;
    String mShoesBuyDate;
    String mShoesSize;
    String mShoesIdStr;
    String mShoesNameStr;
    String mShoesSerialNumberStr;
    String mShoesBrandStr;
    String mShoesImageUrl;
    /**
     * A nonzero value marks a smart shoe; it controls the smart icon and whether a BLE address is
     * stored on update.
     */
    long mIsSmart;
    ImageDownloader mDownloader;
    /**
     * The background image thread writes this field and the handler later displays it; onDestroy
     * recycles it.
     */
    Bitmap mShoesBitmap;
    
    String mColorValue;
    String mSizeValue;
    String mBuyDateValue;
    TextView mTitleView;
	
	AlertDialog.Builder builder;
	/**
	 * This holds the female or male size list picked in onCreate, and getSize turns a position in
	 * it into a size code.
	 */
	String[] mSizeItems;
    /**
     * The value comes from the "limit" extra, defaulting to 1500, and is only passed on to the
     * next step.
     */
    int limit=0;
     String mSeries;
     String mGender;
    public static final String EXTRA_NAME = "Name";
    public static final String EXTRA_BRAND = "Brand";
    public static final String EXTRA_SERIAL_NUMBER = "SerialNumber";
    public static final String EXTRA_PHOTO = "Photo";
    public static final String EXTRA_ISSMART = "IsSmart";
    
	public static final int MSG_CREATE_FAIL = 362;
	public static final int MSG_CREATE_SUCCESS = 363;
	public static final int MSG_UPDATE_SHOES_IMAGE = 3611;

	CloudResponeseData m_MyShoesDatas;
	
    TextView mColorSpinner;
    TextView mSizeSpinner;
    TextView mDateYearLabel;
    TextView mDateMonthLabel;
    TextView mDateDayLabel;
    
    
    /**
     * The picker starts at the current date and is replaced each time the user picks one.
     */
    Date mSelectDate = new Date();
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_shoes);
		initActionBar();
		Intent intent = getIntent();
		mShoesImageUrl = intent.getStringExtra("pic");
		mShoesNameStr = intent.getStringExtra("name");
		mShoesSerialNumberStr = intent.getStringExtra("serialnumber");
		mShoesBrandStr = intent.getStringExtra("brand");
		mColorValue = intent.getStringExtra("color");
		mShoesIdStr = intent.getStringExtra("shoesid");
		// The extra is read as a long, so senders must put a long; startShoesGuideActivity
		// forwards it the same way.
		mIsSmart = intent.getLongExtra("isSmart", 0);
		limit = intent.getIntExtra("limit", 1500);
		mSeries = intent.getStringExtra("series");
		mGender = intent.getStringExtra("gender");
		mNameText = (TextView)findViewById(R.id.shoes_name);
		
		mSerialText = (TextView)findViewById(R.id.series_value);
		mSmartIcon = (ImageView)findViewById(R.id.shoes_type_smart);
		mShoesImageView = (ImageView)findViewById(R.id.shoes_image);
		if (mIsSmart != 0) {
			mSmartIcon.setVisibility(View.VISIBLE);
		} else {
			mSmartIcon.setVisibility(View.GONE);
		}
		mNameText.setText(mShoesNameStr);
		mSerialText.setText(mSeries);
		
		mDateYearLabel = (TextView)findViewById(R.id.buy_date_year_value);
		mDateMonthLabel = (TextView)findViewById(R.id.buy_date_month_value);
		mDateDayLabel = (TextView)findViewById(R.id.buy_date_day_value);
		
		mDateYearLabel.setOnClickListener(mDateLabelClickListener);
		mDateMonthLabel.setOnClickListener(mDateLabelClickListener);
		mDateDayLabel.setOnClickListener(mDateLabelClickListener);
		
		fillDateLabel();
		mNextButton = (Button)findViewById(R.id.next);
		mNextButton.setOnClickListener(mNextClickListener);
		
		mSizeSpinner = (TextView)findViewById(R.id.size_value);
		mColorSpinner = (TextView)findViewById(R.id.color_value);
		
			// The "gender" extra must be present. Only an exact match with the localized female
			// string picks the female list; any other value picks the male one.
			if (mGender.equals(getResources().getString(R.string.update_profile_gender_weman))) {
				mSizeItems = getResources().getStringArray(R.array.shoes_size_selector_female);
			} else {
				mSizeItems = getResources().getStringArray(R.array.shoes_size_selector_male);
			}
			// The size label starts on the first entry of the chosen list.
			refreshShoesSizeUI(0);
		 
		 mSizeSpinner.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				builder=new AlertDialog.Builder(CreateShoesActivity.this); 
				builder.setTitle(R.string.select_shoes_size_title);
				builder.setItems(mSizeItems, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The dialog's item index lines up with mSizeItems, because the same array
						// fills the dialog.
						refreshShoesSizeUI(which);
					}
				});
				builder.create().show();
			}
		});
		
		mColorSpinner.setText(mColorValue);
		
		GuideProgressView progressView = (GuideProgressView)findViewById(R.id.guide_progress_view);
		// Step 0 makes the title show the first step's text.
		progressView.setActivedStepCount(0);
		mTitleView = (TextView) findViewById(R.id.addshoes_title);
		mTitleView.setText(progressView.getCurrentStepDescription());

		// The image may need a network download, so it loads off the main thread.
		new Thread(mShoesImageRunnable).start();
	}
	
	public void refreshShoesSizeUI(int which) {
		// which must be a valid index into mSizeItems.
		mSizeSpinner.setText(mSizeItems[which]);
	}
	
	public void startShoesGuideActivity() {
		Intent intent = new Intent();
		intent.setClass(CreateShoesActivity.this, CreateShoesGuideActivity.class);
		intent.putExtra("pic", mShoesImageUrl);
		intent.putExtra("name", mShoesNameStr);
		intent.putExtra("serialnumber", mShoesSerialNumberStr);
		intent.putExtra("brand", mShoesBrandStr);
		intent.putExtra("shoesid", mShoesIdStr);
		intent.putExtra("isSmart", mIsSmart);
		intent.putExtra("action_mode", 3);
		intent.putExtra("limit", limit);
		intent.putExtra("series", mSeries);
		intent.putExtra("gender", mGender);
		// This must run before the Size and PurchaseDate extras are put, because it fills
		// mShoesSize and mShoesBuyDate.
		getUserSettings();
		intent.putExtra("Color", mColorValue);
		intent.putExtra("Size", mShoesSize);
		intent.putExtra("PurchaseDate", mShoesBuyDate);
		startActivity(intent);
		// Finishing removes this step from the back stack, so Back from the guide does not land
		// here.
		finish();
	}
	
	public void fillDateLabel() {
		String dateStr = formatDate(mSelectDate);
		// The offsets depend on the "yyyy/MM/dd" pattern of formatDate: characters 0–4 are the
		// year, 5–7 the month and 8–10 the day. Changing the pattern would shift these substrings.
		mDateYearLabel.setText(dateStr.subSequence(0, 4) + getString(R.string.menu_text_year));
		mDateMonthLabel.setText(dateStr.subSequence(5, 7) + getString(R.string.menu_text_month));
		mDateDayLabel.setText(dateStr.subSequence(8, 10) + getString(R.string.menu_text_day));
	}
	
	View.OnClickListener mDateLabelClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// All three date labels open the same picker, seeded from mSelectDate. Calendar.MONTH
			// is zero-based, as DatePickerDialog expects.
			final Calendar cal = Calendar.getInstance();
			cal.setTime(mSelectDate);
			DatePickerDialog dpd = new DatePickerDialog(CreateShoesActivity.this, mOnDateSetListener,
					cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
			dpd.setCanceledOnTouchOutside(true);
			dpd.show();
		}
	};
	
	View.OnClickListener mNextClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			startShoesGuideActivity();
		}
	};
	
	DatePickerDialog.OnDateSetListener mOnDateSetListener = new DatePickerDialog.OnDateSetListener() {
		
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// The calendar starts from the current instant, so only year, month and day change and
			// the time of day stays at now.
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.YEAR, year);
			cal.set(Calendar.MONTH, monthOfYear);
			cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			mSelectDate = cal.getTime();
		    fillDateLabel();
		}
	};
	
	public String formatDate(Date date) {
		// A new formatter is built on each call with the default locale. Its output feeds both the
		// date labels and the mapping-date column.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
		return sdf.format(date);
	}
	    private void initActionBar() {
	        Toolbar toolbar = (Toolbar) findViewById(R.id.createshoes_actionbar);
	        setSupportActionBar(toolbar);
	        toolbar.setLogo(R.drawable.anta_logo_a);
	        getSupportActionBar().setDisplayShowTitleEnabled(false); 
	    }
	    
	    /**
	     * Handler() with no looper binds to the thread that builds the activity, so messages from
	     * the image thread are handled on the UI thread.
	     */
	    Handler mHandler = new Handler() {
			@Override
			public void handleMessage(final Message msg) {
				
				// The image thread can finish after the activity closes, so late messages are
				// dropped here instead of touching views.
				if (isFinishing() || isDestroyed()) {
					return;
				}
				
				switch (msg.what) {
					case MSG_CREATE_FAIL: {
						mStateTextView.setText(R.string.create_shoes_fail);
						break;
					}
					case MSG_CREATE_SUCCESS: {
						mLoadingView.setVisibility(View.GONE);
						break;
					}
					case MSG_UPDATE_SHOES_IMAGE: {
						mShoesImageView.setImageBitmap(mShoesBitmap);
						break;
					}
				}
			}
		};
		
		/**
		 * This stamps today's date as the mapping date on the row whose shoe id equals
		 * mShoesIdStr. For a smart shoe it also stores the saved "BLE_ADRESS" preference, or ""
		 * when none is saved.
		 */
		public void updateShoesToDataBase() {
			
			ContentValues values = new ContentValues();
			
			values.put(SportsProviderContract.MyShoesTable.COLUMN_MAPPINGDATE, formatDate(new Date()));
			
			if (this.mIsSmart != 0) {
				String address = Utility.getSharedPreferenceValue(
						CreateShoesActivity.this, "BLE_ADRESS", "");
				values.put(SportsProviderContract.MyShoesTable.COLUMN_BIND_MAC, address);	
			}
			
			String selection = SportsProviderContract.MyShoesTable.COLUMN_SHOES_ID + " = ? ";
			String[] selectionArgs = { String.valueOf(mShoesIdStr) };
			getContentResolver().update(SportsProviderContract.URI_MYSHOES,
					values, selection, selectionArgs);
			
		}
		
		@Override
		protected void onDestroy() {
			super.onDestroy();
			
			// The bitmap is released only if the image thread produced one.
			if (mShoesBitmap != null) {
				mShoesBitmap.recycle();
			}
		}
		
		// Load the shoes image from the local cache, or download it if missing
		  public Runnable mShoesImageRunnable = new Runnable() {
		        @Override
		        public void run() {
		        	// The cache file is <cacheDir>/myshoes/<serial>.png. decodeFile yields null
		        	// when the file is absent, and that null triggers the download.
		        	mShoesBitmap = BitmapFactory.decodeFile(getCacheDir() + "/myshoes/"+ mShoesSerialNumberStr+".png");
				if(mShoesBitmap == null )
				{
					ImageDownloader imageDownLoad = new ImageDownloader();
					// With no URL and no cached file, no image is shown and no message is sent.
					if(TextUtils.isEmpty(mShoesImageUrl)) {
						return;
					}

						mShoesBitmap = imageDownLoad.imageDownload(mShoesImageUrl,"",CreateShoesActivity.this);
		               }
				// The UI is notified only when the cache or the download produced a bitmap.
				if (mShoesBitmap != null) {
					mHandler.sendEmptyMessage(MSG_UPDATE_SHOES_IMAGE);
				}
				
		        }
		    };
		@Override
		public void onBackPressed() {
			// The default back behaviour is replaced, so leaving always goes through the
			// confirmation dialog.
			showConfirmDialog();
		}
		
		private void showConfirmDialog() {
			AlertDialog.Builder builder = new AlertDialog.Builder(CreateShoesActivity.this);
			builder.setTitle(R.string.dialog_confirm_title);
			builder.setMessage(R.string.dialog_create_smart_shoes_guide_confirm_message);
			// Cancel only closes the dialog and keeps the user on this screen.
			builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
				}
			});
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					// Confirming starts AddNewShoesActivity and finishes this screen.
					Intent intent = new Intent();
					intent.setClass(CreateShoesActivity.this, AddNewShoesActivity.class);
					startActivity(intent);
					finish();
				}
			});
			builder.create();
			builder.show();
		}
		
		private void getUserSettings() {
			mShoesSize = getSize(mSizeSpinner.getText().toString());
			// The buy date format is decided by DateFormatUtils, which is separate from the
			// "yyyy/MM/dd" labels.
			mShoesBuyDate = DateFormatUtils.formatShoesBuyDate(mSelectDate);
		}
		
		/**
		 * The method finds the position of the shown size text in mSizeItems and passes that index
		 * with a gender flag to Utils. The flag is false only for the female string. For example,
		 * if the third entry is shown, i is 2, and the method returns null when no entry matches.
		 */
		private String getSize(String size){
			String sizeStr = null;
			boolean userGender = true;
			String gender = mGender;
			Resources resource = getResources();
			String girl = resource.getString(R.string.update_profile_gender_weman);
			if(gender.equals(girl)){
				userGender = false;
			}
			for(int i=0;i<mSizeItems.length;i++){
				if(mSizeItems[i].equals(size)){
					sizeStr = Utils.getShoesSizeCode_Gender(i, userGender);
					break;
				}
			}
			return sizeStr;
		}
}
