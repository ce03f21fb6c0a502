/*
 * Shows a confirmation screen for a shoe chosen on an earlier screen, lets the user pick a size
 * and purchase date, then registers the shoe with the cloud service and records it in the local
 * content provider. The shoe details arrive as intent extras in onCreate. The save button copies
 * the chosen values into fields on the UI thread, then a worker thread runs insertDataToServer
 * and, when that succeeds, insertDataToDB. The worker reports the outcome to mHandler, which
 * either reveals the finished panel or closes the screen; a failure that arrives while paused is
 * held until onResume. The other buttons and the back key finish with RESULT_CANCELED plus a
 * FINISHFLG extra that tells the caller where to go next.
 */
package com.melrolia.smartsports.shoes;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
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
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solrovel.antarun.R;
import com.melrolia.smartsports.cloud.CloudApi;
import com.melrolia.smartsports.cloud.CloudRequestData;
import com.melrolia.smartsports.cloud.CloudRequestDataItem;
import com.melrolia.smartsports.cloud.CloudResponeseData;
import com.melrolia.smartsports.cloud.UserShoesDataItem;
import com.melrolia.smartsports.cloud.getUsersResponseData;
import com.melrolia.smartsports.pairshoes.utils.Utility;
import com.melrolia.smartsports.provider.SportsProviderContract;
import com.melrolia.smartsports.runhistory.DateFormatUtils;
import com.melrolia.smartsports.utils.Utils;
import com.melrolia.smartsports.view.AntaLoadDailog;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AddNewShoesFinishActivity extends AppCompatActivity {
	public static final String EXTRA_PHOTO = "Photo";
	public static final String EXTRA_NAME = "Name";
	public static final String EXTRA_BRAND = "Brand";
	public static final String EXTRA_ISSMART = "IsSmart";
	public static final String EXTRA_SERIAL_NUMBER = "SerialNumber";

	private static String TAG = "AddNewShoesFinishActivity";

	/**
	 * Message codes the worker posts to mHandler, one per outcome of insertDataToServer: 1 maps to
	 * CREATETRUE, 2 to CANCEL, and any other value to CREATEFALSE.
	 */
	private static final int SELECTSHOES_CREATETRUE = 6;
	private static final int SELECTSHOES_CREATEFALSE = 7;
	private static final int SELECTSHOES_CANCEL = 8;

	TextView mShoesNameLabel, mShoesNameLabel2;
	TextView mAddshoesfinishtitle;// add new shoes finish page
	TextView mSizeSpinner, mColorSpinner;

	String[] mSizeItems;
	TextView mDateYearLabel,mDateYearLabel2;
	TextView mDateMonthLabel,mDateMonthLabel2;
	TextView mDateDayLabel,mDateDayLabel2;
	TextView mSerialText,mSizeSpinner2,mColorSpinner2;
	Button lookMyShoses,save,start;
	RelativeLayout relativelayout_finish,relativelayout_finish2;
	ImageButton mAddNewShoes;
	/**
	 * Filled from intent extras in onCreate; mShoesIdStr can be replaced during save by the id the
	 * server returns.
	 */
	String mShoesImageUrl, mShoesNameStr, mShoesSerialNumberStr,
			mShoesBrandStr, mShoesIdStr, mShoesColor,mGender;
	/**
	 * Set by getUserSettings on the UI thread just before the worker thread starts, then read by
	 * that thread for the request and the database row.
	 */
	String mShoesSize, mShoesBuyDate,mSeries;
	long mIsSmart;
	TextView shoesinfo_f2_shoesid_data,shoesinfo_f2_shoesid_data22;
	/**
	 * Mileage limit sent to the server and stored locally; it is 1500 when the caller passes no
	 * "limit" extra.
	 */
	int limit = 0;
	/* finish page */
	ImageView shoesinfo_f2_shoesimage,isSmart;

	int flg = -1;

	AlertDialog.Builder builder;

	private void initActionBar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.addshoesfinish_actionbar);
		setSupportActionBar(toolbar);
		toolbar.setLogo(R.drawable.anta_logo_a);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("wxd", "111");
		setContentView(R.layout.activity_addshoesfinish);

		initActionBar();
		/* finish page start */
		shoesinfo_f2_shoesid_data22 = (TextView) findViewById(R.id.shoesinfo_f2_shoesid_data22);
		shoesinfo_f2_shoesid_data = (TextView) findViewById(R.id.shoesinfo_f2_shoesid_data);
		mShoesNameLabel = (TextView) findViewById(R.id.shoesinfo_f2_shoesinfotext);
		mShoesNameLabel2 = (TextView) findViewById(R.id.shoesinfo_f2_shoesinfotext22);
		mDateYearLabel = (TextView) findViewById(R.id.spinner_buydata_year_string);
		mDateMonthLabel = (TextView) findViewById(R.id.spinner_buydata_month_string);
		mDateDayLabel = (TextView) findViewById(R.id.spinner_buydata_day_string);
		mDateYearLabel.setOnClickListener(mDateLabelClickListener);
		mDateMonthLabel.setOnClickListener(mDateLabelClickListener);
		mDateDayLabel.setOnClickListener(mDateLabelClickListener);

		mSizeSpinner = (TextView) findViewById(R.id.spinner_size_data);
		mColorSpinner = (TextView) findViewById(R.id.spinner_color_data);
		mAddshoesfinishtitle = (TextView) findViewById(R.id.addshoesfinishtitle);//add new shoes finish
		mAddNewShoes = (ImageButton) findViewById(R.id.add_newshoes);
		/* finish page end */
		relativelayout_finish = (RelativeLayout) findViewById(R.id.relativelayout_finish);
		relativelayout_finish2 = (RelativeLayout) findViewById(R.id.relativelayout_finish2);
		mDateYearLabel2 = (TextView) findViewById(R.id.spinner_buydata_year_string22);
		mDateMonthLabel2 = (TextView) findViewById(R.id.spinner_buydata_month_string22);
		mDateDayLabel2 = (TextView) findViewById(R.id.spinner_buydata_day_string22);
		mSizeSpinner2 = (TextView) findViewById(R.id.spinner_size_data22);
		mColorSpinner2= (TextView) findViewById(R.id.spinner_color_data22);

		// Extras are read by lowercase keys ("pic", "name", "serialnumber", …), not by the EXTRA_
		// constants, which are used only as request keys; a missing "isSmart" reads as 0.
		Intent intent = getIntent();
		mShoesImageUrl = intent.getStringExtra("pic");
		mShoesNameStr = intent.getStringExtra("name");
		mShoesSerialNumberStr = intent
				.getStringExtra("serialnumber");
		mShoesBrandStr = intent.getStringExtra("brand");
		mShoesColor = intent.getStringExtra("color");
		mShoesIdStr = intent.getStringExtra("shoesid");
		mIsSmart = intent.getLongExtra("isSmart", 0);
		limit = intent.getIntExtra("limit", 1500);
		mSeries = intent.getStringExtra("series");
		mGender = intent.getStringExtra("gender");
		mShoesNameLabel.setText(mShoesNameStr);
		mShoesNameLabel2.setText(mShoesNameStr);
		Log.e("wxd", "mShoesImageUrl ="+mShoesImageUrl);
		Log.e("wxd", "mShoesNameStr ="+mShoesNameStr);
		Log.e("wxd", "mShoesSerialNumberStr ="+mShoesSerialNumberStr);
		Log.e("wxd", "mShoesBrandStr ="+mShoesBrandStr);
		Log.e("wxd", "mShoesIdStr ="+mShoesIdStr);
		Log.e("wxd", "mIsSmart ="+mIsSmart);
		Log.e("wxd", "series ="+mSeries);
		Log.e("wxd", "mGender ="+mGender);
		shoesinfo_f2_shoesid_data22.setText(mSeries);
		shoesinfo_f2_shoesid_data.setText(mSeries);
		isSmart = (ImageView) findViewById(R.id.shoesinfo_f2_issmart);
		// Only a value of exactly 0 hides the smart icon; any other value shows it.
		if(mIsSmart==0)
		{
			isSmart.setVisibility(View.INVISIBLE);
		}
		else{
			isSmart.setVisibility(View.VISIBLE);
		}
		
		shoesinfo_f2_shoesimage = (ImageView) findViewById(R.id.shoesinfo_f2_shoesimage);
		// Looks for a cached image named after the serial number; if the file is missing or cannot
		// be decoded, the placeholder drawable is shown instead.
		Bitmap bb = BitmapFactory.decodeFile(getCacheDir() + "/myshoes/"+mShoesSerialNumberStr+".png");
		if(bb==null)
		{
			shoesinfo_f2_shoesimage.setBackgroundResource(R.drawable.image_anta_shose_load);
		}
		else
		{
			BitmapDrawable bd = new BitmapDrawable(bb);
			shoesinfo_f2_shoesimage.setBackgroundDrawable(bd);
		}
		start=(Button) findViewById(R.id.start);
		lookMyShoses=(Button) findViewById(R.id.lookmyhoses);
		save=(Button) findViewById(R.id.save);
		// Both this button and lookMyShoses report RESULT_CANCELED, so the caller tells them apart
		// only by FINISHFLG: 0 here, 1 for lookMyShoses, and -1 from the back key.
		start.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent();
				mIntent.putExtra("FINISHFLG", 0);
				AddNewShoesFinishActivity.this.setResult(RESULT_CANCELED, mIntent);
				AddNewShoesFinishActivity.this.finish();
			}
		});
		lookMyShoses.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent();
				mIntent.putExtra("FINISHFLG", 1);
				AddNewShoesFinishActivity.this.setResult(RESULT_CANCELED, mIntent);
				AddNewShoesFinishActivity.this.finish();
			}
		});
		save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Order matters: getUserSettings must fill mShoesSize and mShoesBuyDate before the
				// worker thread reads them. The loading dialog stays up until mHandler handles the
				// result.
				showLoadingDailog(AddNewShoesFinishActivity.this.getResources().getString(R.string.waitserver_toget));
				getUserSettings();
				new Thread(sendableSend).start();
			}
		});

		fillDateLabel();
		// The size list depends on the gender extra matching the localized "woman" string. Any
		// other value selects the male list, and getSize makes the same check so that indexes
		// match the list shown.
		if(mGender.equals(getResources().getString(R.string.update_profile_gender_weman))){
			mSizeItems = getResources().getStringArray(R.array.shoes_size_selector_female);
		}else{
			mSizeItems = getResources().getStringArray(R.array.shoes_size_selector_male);
		}
		
		// Shows the first size as the default, so a save without opening the picker sends that
		// size.
		refreshShoesSizeUI(0);

		mSizeSpinner.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				builder = new AlertDialog.Builder(AddNewShoesFinishActivity.this);
				builder.setTitle(R.string.select_shoes_size_title);
				// which is the position in mSizeItems, and getSize later maps that text back to
				// the same position.
				builder.setItems(mSizeItems,new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							refreshShoesSizeUI(which);
						}
					});
				builder.create().show();
			}
		});
		
		mColorSpinner.setText(mShoesColor);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handles only the back key here, finishing with FINISHFLG -1. The method returns false
		// for every key, including back.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			Intent mIntent = new Intent();
			mIntent.putExtra("FINISHFLG", -1);
			AddNewShoesFinishActivity.this.setResult(RESULT_CANCELED, mIntent);
			AddNewShoesFinishActivity.this.finish();
		}
		
		return false;
	}
	/**
	 * Set only between onResume and onPause. mHandler checks it before it closes the screen on
	 * failure; a failure that comes while paused closes it in onResume.
	 */
	private boolean activityIsResume = false;
	private boolean mPendingCreateFail = false;
	@Override
	protected void onResume() {
		super.onResume();
		activityIsResume = true;
		// Completes a close that mHandler deferred because the failure result arrived while the
		// activity was paused.
		if (mPendingCreateFail) {
			mPendingCreateFail = false;
			destroyLoadingDailog();
			finish();
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		activityIsResume = false;
	}
	@Override
	public void onStart(){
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
		// Drops any result still queued so mHandler does not touch views or finish an activity
		// that is already destroyed.
		mHandler.removeMessages(SELECTSHOES_CREATETRUE);
		mHandler.removeMessages(SELECTSHOES_CREATEFALSE);
		mHandler.removeMessages(SELECTSHOES_CANCEL);
		
		destroyLoadingDailog();
	}
	
	/**
	 * Runs off the UI thread because both steps do blocking network or provider I/O. The local
	 * insert happens only after the server accepted the shoe, so the row can carry the server id.
	 */
	Runnable sendableSend = new Runnable() {
		@Override
		public void run() {
			int isCreateFinish = insertDataToServer();
			if (isCreateFinish == 1) {
				insertDataToDB();
				mHandler.sendEmptyMessageDelayed(SELECTSHOES_CREATETRUE, 0L);
			} else if (isCreateFinish == 2) {
				mHandler.sendEmptyMessageDelayed(SELECTSHOES_CANCEL, 0L);
			} else {
				mHandler.sendEmptyMessageDelayed(SELECTSHOES_CREATEFALSE, 0L);
			}
			
		}
	};

	/**
	 * Created during field initialisation on the UI thread, so handleMessage runs there and may
	 * change views and dialogs.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// On success, hides the editing panel (relativelayout_finish2) and shows the finished
			// panel and title, whose labels getUserSettings already filled.
			case SELECTSHOES_CREATETRUE:
				destroyLoadingDailog();
				mAddshoesfinishtitle.setVisibility(View.VISIBLE);
				relativelayout_finish.setVisibility(View.VISIBLE);
				relativelayout_finish2.setVisibility(View.INVISIBLE);
				break;
			// Server failure closes the screen with no result set; a toast was already shown by
			// insertDataToServer.
			case SELECTSHOES_CREATEFALSE:
				if(activityIsResume){
					destroyLoadingDailog();
					finish();
				} else {
					mPendingCreateFail = true;
				}
				break;
			// Status -199 from the server also closes the screen, but without the failure toast.
			case SELECTSHOES_CANCEL:
				if(activityIsResume){
					destroyLoadingDailog();
					finish();
				} else {
					mPendingCreateFail = true;
				}
				break;
			}
		}
	};


	/**
	 * Defaults to the moment the activity was created, so the labels show today until a date is
	 * picked.
	 */
	Date mSelectDate = new Date();

	View.OnClickListener mDateLabelClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Seeds the picker with the current selection; DatePickerDialog and Calendar both use
			// zero-based months, so no adjustment is needed.
			Calendar cal = Calendar.getInstance();
			cal.setTime(mSelectDate);
			DatePickerDialog dpd = new DatePickerDialog(
					AddNewShoesFinishActivity.this, mOnDateSetListener,
					cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
					cal.get(Calendar.DAY_OF_MONTH));
			dpd.setCanceledOnTouchOutside(true);
			dpd.show();
		}
	};
	DatePickerDialog.OnDateSetListener mOnDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// Starts from the current time and overwrites only the year, month and day, so the
			// time of day comes from when the date was set.
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.YEAR, year);
			cal.set(Calendar.MONTH, monthOfYear);
			cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			mSelectDate = cal.getTime();
			fillDateLabel();
		}
	};
	public void fillDateLabel() {
		String dateStr = formatDate(mSelectDate);
		// Relies on the fixed "yyyy/MM/dd" layout: characters 0–3 are the year, 5–6 the month and
		// 8–9 the day, with slashes at positions 4 and 7.
		mDateYearLabel.setText(dateStr.subSequence(0, 4) + getString(R.string.menu_text_year));
		mDateMonthLabel.setText(dateStr.subSequence(5, 7) + getString(R.string.menu_text_month));
		mDateDayLabel.setText(dateStr.subSequence(8, 10) + getString(R.string.menu_text_day));
	}
	public String formatDate(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
		return sdf.format(date);
	}

	public void refreshShoesSizeUI(int which) {
		mSizeSpinner.setText(mSizeItems[which]);
	}
	
	private void initActivity() {
	}
	
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.setClass(this, AddNewShoesActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Finds the position of sizeText in mSizeItems and passes it with the gender flag to
	 * Utils.getShoesSizeCode_Gender. It returns null when no entry matches, and the first match
	 * wins if there are duplicates.
	 */
	private String getSize(String sizeText) {
		String text = null;
		boolean isMan = true;
		if(mGender.equals(getResources().getString(R.string.update_profile_gender_weman))){
			isMan = false;
		}
		for (int i = 0; i < mSizeItems.length; i++) {
			if (mSizeItems[i].equals(sizeText)) {
				text = Utils.getShoesSizeCode_Gender(i, isMan);
				break;
			}
		}
		return text;

	}

	/**
	 * Also copies the chosen date, size and colour into the finished panel's labels, so that panel
	 * already shows the saved values when mHandler reveals it.
	 */
	private void getUserSettings() {
		mShoesSize = getSize(mSizeSpinner.getText().toString());
		mShoesBuyDate = DateFormatUtils.formatShoesBuyDate(mSelectDate);
		mDateYearLabel2.setText(mDateYearLabel.getText().toString());
		mDateMonthLabel2.setText(mDateMonthLabel.getText().toString());
		mDateDayLabel2.setText(mDateDayLabel.getText().toString());
		mSizeSpinner2.setText(mSizeSpinner.getText().toString());
		mColorSpinner2.setText(mColorSpinner.getText().toString());
	}

	/**
	 * Builds a list of key/value items, one per shoe attribute, clearing the list first so it
	 * holds only this request's items. It then makes a blocking call to the cloud API, so it must
	 * run off the UI thread.
	 */
	private int insertDataToServer() { //return 1:saved;return 2:server status -199;return 0:failure
		try {
			CloudRequestData requestData = new CloudRequestData();
			requestData.getDatalist().clear();
			
			CloudRequestDataItem mBrand = new CloudRequestDataItem();
			mBrand.setKey(EXTRA_BRAND);
			mBrand.setValue(mShoesBrandStr);
			requestData.getDatalist().add(mBrand);
			
			CloudRequestDataItem mName = new CloudRequestDataItem();
			mName.setKey(EXTRA_NAME);
			mName.setValue(mShoesNameStr);
			requestData.getDatalist().add(mName);

			CloudRequestDataItem msn = new CloudRequestDataItem();
			msn.setKey(EXTRA_SERIAL_NUMBER);
			msn.setValue(mShoesSerialNumberStr);
			requestData.getDatalist().add(msn);
			
			// The server receives true only when mIsSmart is exactly 1, while the local row stores
			// the raw long.
			boolean isSmart = mIsSmart == 1? true:false;
			
			CloudRequestDataItem is = new CloudRequestDataItem();
			is.setKey(EXTRA_ISSMART);
			is.setValue(isSmart);
			requestData.getDatalist().add(is);

			CloudRequestDataItem murl = new CloudRequestDataItem();
			murl.setKey(EXTRA_PHOTO);
			murl.setValue(mShoesImageUrl);
			requestData.getDatalist().add(murl);

			CloudRequestDataItem mseries = new CloudRequestDataItem();
			mseries.setKey("Series");
			mseries.setValue(mSeries);

			requestData.getDatalist().add(mseries);

			CloudRequestDataItem mcolor = new CloudRequestDataItem();
			mcolor.setKey("Color");
			mcolor.setValue(mShoesColor);
			requestData.getDatalist().add(mcolor);

			CloudRequestDataItem msize = new CloudRequestDataItem();
			msize.setKey("Size");
			msize.setValue(mShoesSize);
			requestData.getDatalist().add(msize);

			CloudRequestDataItem mpurchasedate = new CloudRequestDataItem();
			mpurchasedate.setKey("PurchaseDate");
			mpurchasedate.setValue(mShoesBuyDate);
			requestData.getDatalist().add(mpurchasedate);
			
			CloudRequestDataItem ml = new CloudRequestDataItem();
			ml.setKey("Limit");
			ml.setValue(limit);
			requestData.getDatalist().add(ml);
			Log.e("wxd", "insertDataToServer limit =" +limit);

			CloudResponeseData m_MyShoesDatas = new CloudApi(this)
					.addUserShoes(requestData);

			if (m_MyShoesDatas.getStatusCode() == 200) {
				Log.e("wxd", "insertDataToServer OK");
				// After a successful add, fetches the user record. If its shoe version is newer
				// than Utils.ShoeVersion, the last entry in the returned shoe list is taken as the
				// new shoe's id. Any parse error is ignored, and the method still returns 1 with
				// mShoesIdStr unchanged.
				CloudResponeseData responseData = new CloudApi(this).getUsers();
				if (responseData.getStatusCode() == 200) {
					Log.v(TAG, "responseData = " + responseData.getData());
					try {
						Gson gson = new Gson();
						getUsersResponseData m_Data = gson.fromJson(
								responseData.getData().toString(),
								getUsersResponseData.class);
						int mServerVerion = m_Data.getShoeVersion();
						Log.e(TAG, "server version = " + m_Data.getShoeVersion());
						if (Utils.ShoeVersion < mServerVerion) {
							List<UserShoesDataItem> userShoesList = m_Data.getUserShoes();
							mShoesIdStr = userShoesList.get(userShoesList.size()-1).get_id();
						}
					} catch (Exception e) {
					}
				}
				return 1;
			} else {
				// A -199 status is reported as 2, with no toast; every other non-200 status shows
				// a toast and returns 0.
				if (m_MyShoesDatas.getStatusCode() == (-199)) {
					return 2;
				} else {
					String erroString = "Can't set Data to Server.";
					// The toast must be posted to the UI thread because this method runs on the
					// worker thread.
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(getApplicationContext(), erroString, Toast.LENGTH_SHORT).show();
						}
					});
				}
				return 0;
			}
		} catch (Exception e) {
			return 0;
		}
	}

	private boolean insertDataToDB() { //return false:exception
		try {
			ContentValues values = new ContentValues();
			values.put(SportsProviderContract.MyShoesTable.COLUMN_SHOES_ID,mShoesIdStr);
			values.put(SportsProviderContract.MyShoesTable.COLUMN_SERIAL_NUMBER, mShoesSerialNumberStr);
			values.put(SportsProviderContract.MyShoesTable.COLUMN_BRAND, mShoesBrandStr);
			values.put(SportsProviderContract.MyShoesTable.COLUMN_NAME, mShoesNameStr);
			values.put(SportsProviderContract.MyShoesTable.COLUMN_IS_SMART, mIsSmart);
			values.put(SportsProviderContract.MyShoesTable.COLUMN_THUMB_URL, mShoesImageUrl);
			values.put(SportsProviderContract.MyShoesTable.COLUMN_COLOR, mShoesColor);
			values.put(SportsProviderContract.MyShoesTable.COLUMN_SIZE, mShoesSize);
			values.put(SportsProviderContract.MyShoesTable.COLUMN_PURCHASE_DATE, mShoesBuyDate);
			values.put(SportsProviderContract.MyShoesTable.COLUMN_LIMIT, limit);
			values.put(SportsProviderContract.MyShoesTable.COLUMN_SERIES, mSeries);
			// For smart shoes, also stores the saved BLE address from shared preferences, or an
			// empty string if none is saved.
			if ( mIsSmart != 0 ){
				String  add = Utility.getSharedPreferenceValue(this, "BLE_ADRESS", "");
				values.put(SportsProviderContract.MyShoesTable.COLUMN_BIND_MAC, add);
			}
			
			// After the insert, bumps the stored data version, probably so that readers of the
			// provider can detect the change.
			this.getContentResolver().insert(SportsProviderContract.URI_MYSHOES, values);
			updateDBVersion();
			Log.e("wxd", "insertDB OK");
			return true;
		} catch (Exception e) {
			Log.e("wxd", "insertDataToDB e=" +e.toString());
			return false;
		}
	}
	/**
	 * Reads the first row of the version table, parses its text as an int and writes back that
	 * value plus one; for example, a stored "5" becomes 6. If the table has no rows or the query
	 * returns null, -1 is written instead.
	 */
	private void updateDBVersion(){
		int version = -1;
		Cursor cursor = null;
		cursor = this.getContentResolver().query(SportsProviderContract.URI_VERSION, null, null, null, null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToPosition(0);
			version = Integer.valueOf(cursor.getString(cursor.getColumnIndex(SportsProviderContract.VersionTable.COLUMN_VERSION)));
			version += 1;
		}
		if(cursor != null){
			cursor.close();
		}
		ContentValues values2 = new ContentValues();
		values2.put(SportsProviderContract.VersionTable.COLUMN_VERSION, version);
		this.getContentResolver().update(SportsProviderContract.URI_VERSION, values2, null, null);
	}
	private AntaLoadDailog mLoadingDialog = null;
	private void showLoadingDailog(String msg){ 
        if(mLoadingDialog == null){ 
        	mLoadingDialog = new AntaLoadDailog(this); 
        }
        
        mLoadingDialog.show(msg); 
    } 
    
    private void dismissLoadingDailog(){ 
        if(mLoadingDialog != null){ 
        	mLoadingDialog.dismiss(); 
        } 
    }
    
    /**
     * Unlike dismissLoadingDailog, this also drops the reference, so the next showLoadingDailog
     * builds a fresh dialog.
     */
    private void destroyLoadingDailog(){ 
        if(mLoadingDialog != null){ 
        	mLoadingDialog.dismiss(); 
        	mLoadingDialog = null;
        } 
    }
}
