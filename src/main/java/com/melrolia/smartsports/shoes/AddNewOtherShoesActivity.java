/*
 * Lets the user describe a shoe by brand, name, a size from a gender-dependent list and a purchase
 * date, then registers it with the cloud. Tapping add copies the size and date into fields on the
 * UI thread, then a new worker thread sends the add request and fetches the user record. If the
 * record's shoe version is above Utils.ShoeVersion, the worker inserts the last listed shoe into
 * the local content provider and bumps the version row. The worker reports through mHandler
 * messages that show or hide the loading dialog or toast an error, but it opens the finish screen
 * itself.
 */
package com.melrolia.smartsports.shoes;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solrovel.antarun.R;
import com.melrolia.smartsports.cloud.CloudApi;
import com.melrolia.smartsports.cloud.CloudRequestData;
import com.melrolia.smartsports.cloud.CloudRequestDataItem;
import com.melrolia.smartsports.cloud.CloudResponeseData;
import com.melrolia.smartsports.cloud.UserShoesDataItem;
import com.melrolia.smartsports.cloud.getUsersResponseData;
import com.melrolia.smartsports.pairshoes.PairShoesActivity;
import com.melrolia.smartsports.provider.SportsProviderContract;
import com.melrolia.smartsports.runhistory.DateFormatUtils;
import com.melrolia.smartsports.utils.Utils;
import com.melrolia.smartsports.view.AntaLoadDailog;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AddNewOtherShoesActivity extends AppCompatActivity implements View.OnClickListener,Handler.Callback {
	/**
	 * 用于跟踪log的标记
	 * */
	private static String TAG = AddNewOtherShoesActivity.class.getSimpleName();
	
	/**
	 * Created on first use in showLoadingDailog and reused after that; dismissLoadingDailog only
	 * hides it.
	 */
	private AntaLoadDailog mLoadingDialog = null;
	private Thread mCreateShoeThread = null;
    /**
     * These what codes are posted from the worker thread. handleMessage maps START to showing the
     * loading dialog, FINISH to hiding it and ERROR to a toast of msg.obj.
     */
    private static final int NETWORK_REQUEST_START = 1;
    private static final int NETWORK_REQUEST_FINISH = 2;
    private static final int NETWORK_REQUEST_ERROR = 3;
    /**
     * Request code for the finish screen; onActivityResult closes this activity when that screen
     * returns 9, 10 or 11.
     */
    public static final int FINISH_RESULT_ADDNEWOTHERSHOE = 0;
    /**
     * Uses this activity as its callback and the looper of the thread that constructs the
     * activity, so messages from the worker are handled on that thread.
     */
    private Handler mHandler = new Handler(this);
    
    /**
     * BRAND_KEY, NAME_KEY and PURCHASE_DATE_KEY name both cloud request items and extras for the
     * finish screen. SIZE_KEY and ISSMART_KEY appear only in the request, and SHOW_SIZE_KEY only
     * in the extras.
     */
    public static final String BRAND_KEY = "Brand";
    public static final String NAME_KEY = "Name";
    
    public static final String SERIAL_NUMBER__KEY = "SerialNumber";
    public static final String PHOTO_KEY = "Photo";
    public static final String SIZE_KEY = "Size";
    public static final String PURCHASE_DATE_KEY = "PurchaseDate";
    
    public static final String SHOW_SIZE_KEY = "ShoeSize";
    public static final String ISSMART_KEY = "IsSmart";
    
    /**
     * Request code for the pairing screen; a RESULT_OK reply opens the selection screen in smart
     * mode.
     */
    protected static final int REQ_PAIR_SMART_SHOES = 15;
    
    TextView mDateDayLabel, mDateMonthLabel, mDateYearLabel;
	
	private Button mAddShoeBtn;
    //content of view
    private EditText mBrandEditText, mNameEditText;
    private TextView mShoeSizeSpinner;

    /**
     * Display labels of the size dialog; getSize turns a label's index into the size code that is
     * sent.
     */
    String[] mSizeItems;
    
    //shoes info
    String mSeries, mShoesColor,mShoesNameStr, mShoesBrandStr, mShoesIdStr, mShoesImageUrl, mShoesSize,mShoesBuyDate,mShoesSerialNumberStr;

    private void initActionBar() {
		Toolbar toolbar = findViewById(R.id.addothershoes_actionbar);
		setSupportActionBar(toolbar);
		toolbar.setLogo(R.drawable.anta_logo_a);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addothershoes);
		initActionBar();
		mAddShoeBtn = (Button) findViewById(R.id.activity_addothershoes_addshos_btn);
		mAddShoeBtn.setOnClickListener(this);

        mBrandEditText = (EditText) findViewById(R.id.activity_addothershoes_brand_edittext);
        mNameEditText = (EditText) findViewById(R.id.activity_addothershoes_name_edittext);

        mShoeSizeSpinner = (TextView) findViewById(R.id.activity_addothershoes_shoesize_spinner);

        //get shoes size set
        if(Utils.getGender() == Utils.GenderType.WEMAN.ordinal()) {
            // The female list is used when Utils.getGender() equals the WEMAN ordinal;
            // addShoeRequest adds one to the size code in that same case.
            mSizeItems = getResources().getStringArray(R.array.shoes_size_selector_female);
        } else {
            mSizeItems = getResources().getStringArray(R.array.shoes_size_selector_male);
        }
        // Shows the first label by default, so the chosen array must not be empty.
        refreshShoesSizeUI(0);
        mShoeSizeSpinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        AddNewOtherShoesActivity.this);
                builder.setTitle(R.string.select_shoes_size_title);
                builder.setItems(mSizeItems, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which indexes mSizeItems, the same array that was passed to setItems.
                        refreshShoesSizeUI(which);
                    }
                });
                builder.create().show();
            }
        });

        //get buy date
        mDateYearLabel = (TextView)findViewById(R.id.buy_date_year_value);
        mDateMonthLabel = (TextView)findViewById(R.id.buy_date_month_value);
        mDateDayLabel = (TextView)findViewById(R.id.buy_date_day_value);
        mDateYearLabel.setOnClickListener(mDateLabelClickListener);
        mDateMonthLabel.setOnClickListener(mDateLabelClickListener);
        mDateDayLabel.setOnClickListener(mDateLabelClickListener);
        // mSelectDate starts at the current moment, so the labels first show today.
        fillDateLabel();
	}

    public void refreshShoesSizeUI(int which) {
        mShoeSizeSpinner.setText(mSizeItems[which]);
    }

    /**
     * The selected purchase date, replaced by the date picker. It feeds the labels, the purchase
     * date sent in the request and the display date passed to the finish screen.
     */
    Date mSelectDate = new Date();

    // called when create view and update selected date
    public void fillDateLabel() {
        final String dateStr = formatDate(mSelectDate);

        // Uses fixed offsets into the yyyy/MM/dd text: chars 0-3 are the year, 5-6 the month and
        // 8-9 the day, with separators at 4 and 7.
        mDateYearLabel.setText(dateStr.subSequence(0, 4) + getString(R.string.menu_text_year));
        mDateMonthLabel.setText(dateStr.subSequence(5, 7) + getString(R.string.menu_text_month));
        mDateDayLabel.setText(dateStr.subSequence(8, 10) + getString(R.string.menu_text_day));

    }

    public String formatDate(Date date) {
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        return sdf.format(date);
    }

    /**
     * The pattern comes from a string resource; the result is used only as the purchase date extra
     * for the finish screen.
     */
    public String formatDateCNForUI(Date date) {
        final SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.purchase_format_str));
        return sdf.format(date);
    }

    View.OnClickListener mDateLabelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //pop up date chooser dlg
            Calendar cal= Calendar.getInstance();
            // Seeds the picker with the current selection. Calendar.MONTH is zero-based, which is
            // what DatePickerDialog expects.
            cal.setTime(mSelectDate);
            DatePickerDialog dpd = new DatePickerDialog(
                    AddNewOtherShoesActivity.this,
                    mOnDateSetListener,
                    cal.get(Calendar.YEAR),
                    cal.get(Calendar.MONTH),
                    cal.get(Calendar.DAY_OF_MONTH)
            );
            dpd.setCanceledOnTouchOutside(true);
            dpd.show();
        }
    };

    DatePickerDialog.OnDateSetListener mOnDateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
            // Starts from now, so the time of day in mSelectDate is the moment of picking.
            // monthOfYear is already zero-based, like Calendar.MONTH.
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.YEAR, year);
            cal.set(Calendar.MONTH, monthOfYear);
            cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            mSelectDate = cal.getTime();

            fillDateLabel();
        }
    };

    /**
     * Holds 1 or 0 for the IS_SMART column; it is set from the server's item before insertion.
     */
    int mIsSmart = 0;
    /**
     * Writes one row built from the shoe fields into URI_MYSHOES, then bumps the version row.
     * Returns true only if both steps finish without an exception; any exception is logged and
     * swallowed. LIMIT is always 0, matching the Limit item sent to the cloud.
     */
    private boolean insertDataToDB() {
		boolean flag = false;
		try {
			ContentValues myShoesValues = new ContentValues();
			myShoesValues.put(SportsProviderContract.MyShoesTable.COLUMN_SHOES_ID,
					mShoesIdStr);
			myShoesValues.put(SportsProviderContract.MyShoesTable.COLUMN_SERIAL_NUMBER,
					mShoesSerialNumberStr);
			myShoesValues.put(SportsProviderContract.MyShoesTable.COLUMN_BRAND,
					mShoesBrandStr);
			myShoesValues.put(SportsProviderContract.MyShoesTable.COLUMN_NAME,
					mShoesNameStr);
			myShoesValues.put(SportsProviderContract.MyShoesTable.COLUMN_IS_SMART,
					mIsSmart);
			myShoesValues.put(SportsProviderContract.MyShoesTable.COLUMN_THUMB_URL,
					mShoesImageUrl);
			myShoesValues.put(SportsProviderContract.MyShoesTable.COLUMN_COLOR,
					mShoesColor);
			myShoesValues.put(SportsProviderContract.MyShoesTable.COLUMN_SIZE,
					mShoesSize);
			myShoesValues.put(SportsProviderContract.MyShoesTable.COLUMN_PURCHASE_DATE,
					mShoesBuyDate);
			myShoesValues.put(SportsProviderContract.MyShoesTable.COLUMN_LIMIT,
					0);
			myShoesValues.put(SportsProviderContract.MyShoesTable.COLUMN_SERIES,
					mSeries);

			this.getContentResolver().insert(
					SportsProviderContract.URI_MYSHOES, myShoesValues);
			updateDBVersion();
			Log.e("wxd", "insertDB OK");
			flag = true;
		} catch (Exception e) {
			Log.e("wxd", "insertDataToDB e="+e.toString()); 
		}
		return flag; 
	}
    
    /**
     * Reads the first version row, parses its string as an int and writes back that value plus
     * one, so 7 becomes 8. With a null or empty cursor nothing is written. A non-numeric value
     * throws, and insertDataToDB turns that into false even though its row was inserted.
     */
    private void updateDBVersion(){
		int mDBVersion = -1;
		Cursor cur = getContentResolver().query(
				SportsProviderContract.URI_VERSION, null, null, null, null);
		if (cur != null && cur.getCount() > 0) {
			cur.moveToPosition(0);
			mDBVersion = Integer.valueOf(cur.getString(cur
					.getColumnIndex(SportsProviderContract.VersionTable.COLUMN_VERSION))) + 1;
		}
		if (cur != null) {
			cur.close();
		}
		if (mDBVersion != -1) {
			ContentValues values = new ContentValues();
			values.put(SportsProviderContract.VersionTable.COLUMN_VERSION, mDBVersion);
			this.getContentResolver().update(SportsProviderContract.URI_VERSION,
					values, null, null);
		}
	}
    
    /**
     * Runs on the worker thread because both cloud calls block. On status 200 it refreshes the
     * user record, may update the local table and opens the finish screen. On any other status
     * except -199 it posts an error message.
     */
    private void addShoeRequest(){
		CloudApi cloudApi = new CloudApi(this);
		CloudRequestData cloudRequestData = new CloudRequestData();
		// Empties the list so the request holds only the six items added below.
		cloudRequestData.getDatalist().clear();
		
		CloudRequestDataItem brandItem = new CloudRequestDataItem();
		brandItem.setKey(BRAND_KEY);
		brandItem.setValue(mBrandEditText.getText());
		cloudRequestData.getDatalist().add(brandItem);
		
		CloudRequestDataItem nameItem = new CloudRequestDataItem();
		nameItem.setKey(NAME_KEY);
		nameItem.setValue(mNameEditText.getText());
		cloudRequestData.getDatalist().add(nameItem);
		
		CloudRequestDataItem isSmartItem = new CloudRequestDataItem();
		isSmartItem.setKey(ISSMART_KEY);
		// This path always registers the shoe as not smart.
		isSmartItem.setValue(false);
		cloudRequestData.getDatalist().add(isSmartItem);
		
		CloudRequestDataItem sizeItem = new CloudRequestDataItem();
		sizeItem.setKey(SIZE_KEY);
		// mShoesSize is null when the shown label matched no entry, and is then sent as null. For
		// WEMAN the code grows by one, so 5 is sent as 6. getUserSettings resets the field on
		// every click, so the increment happens once per request.
		if(mShoesSize != null) {
		    int dSize = Integer.valueOf(mShoesSize);
            if(Utils.getGender() == Utils.GenderType.WEMAN.ordinal()) {
                dSize ++;
            }
            mShoesSize = "" + dSize;
		}
		sizeItem.setValue(mShoesSize);
		Log.e("wxd", "other shoes -- mShoesSize = "+mShoesSize );
		cloudRequestData.getDatalist().add(sizeItem);
		
		CloudRequestDataItem buyDateItem = new CloudRequestDataItem();
		buyDateItem.setKey(PURCHASE_DATE_KEY);
		buyDateItem.setValue(mShoesBuyDate);
		cloudRequestData.getDatalist().add(buyDateItem);
		
		CloudRequestDataItem limitItem = new CloudRequestDataItem();
		limitItem.setKey("Limit");
		// Always 0, the same value insertDataToDB stores.
		limitItem.setValue(0);
		cloudRequestData.getDatalist().add(limitItem);
		
		CloudResponeseData cloudResponeseData = cloudApi.addUserShoes(cloudRequestData);
		if (cloudResponeseData.getStatusCode() == 200)
        {
			if(cloudResponeseData.getData()!= null) {
				Log.v(TAG, "responseData.getData() = "+cloudResponeseData.getData());
			}
			
			// The second call fetches the user record, which carries the shoe version and the
			// user's shoe list.
			CloudApi cloudApi1 = new CloudApi(this);
			cloudResponeseData = cloudApi1.getUsers();
			if (cloudResponeseData.getStatusCode() == 200) {
				Log.v(TAG, "responseData = "+cloudResponeseData.getData());
				// Any failure while parsing or reading the reply is dropped silently, including
				// get(-1) throwing on an empty list. The finish screen still opens afterwards.
				try{
				    Gson gson = new Gson();
				    
				    getUsersResponseData mDataResponse = gson.fromJson(cloudResponeseData.getData().toString(), getUsersResponseData.class);
				    int mServerVerion = mDataResponse.getShoeVersion();
				    Log.e(TAG,"server version = "+mDataResponse.getShoeVersion());
				    // Local data is written only when the server version is above
				    // Utils.ShoeVersion, and the new shoe is taken to be the last one in the list.
				    if(Utils.ShoeVersion < mServerVerion) {
				    	List<UserShoesDataItem> mlist = mDataResponse.getUserShoes();
			            UserShoesDataItem usdItem = mlist.get(mlist.size() -1);
			            mShoesIdStr = usdItem.get_id();
			        	mShoesSerialNumberStr = usdItem.getSerialNumber();
			        	mShoesBrandStr = usdItem.getBrand();
			        	mShoesNameStr = usdItem.getName();
			        	mIsSmart = (usdItem.isIsSmart() == true)?1:0;
			        	mShoesColor = usdItem.getColor();
			        	mSeries = usdItem.getSeries();
				    	// mShoesSize is not taken from the server, so the local row keeps the size
				    	// code as sent, including the WEMAN increment.
				    	mShoesBuyDate = usdItem.getPurchaseDate();
				    	
				    	insertDataToDB();
	            	}
                } catch(Exception ex) {		
				}
			}	
			
			// Opened on any 200 from the add call, whatever the second call returned.
			Intent intent = new Intent();
			intent.setClass(AddNewOtherShoesActivity.this, AddNewOtherShoesFinishActivity.class);
			Bundle mInformation = new Bundle();

			// The extras carry the typed brand and name and the shown size label, not the size
			// code.
			if(mBrandEditText.getText() != null) {
				mInformation.putString(BRAND_KEY,mBrandEditText.getText().toString());
			} else {
                mInformation.putString(BRAND_KEY,null);
            }

			if(mNameEditText.getText() != null) {
				mInformation.putString(NAME_KEY,mNameEditText.getText().toString());
			} else {
                mInformation.putString(NAME_KEY,null);
            }

            if(mShoeSizeSpinner.getText() != null) {
                mInformation.putString(SHOW_SIZE_KEY,mShoeSizeSpinner.getText().toString());
            } else {
                mInformation.putString(SHOW_SIZE_KEY,null);
            }
            // The purchase date goes as a localized display string built from mSelectDate, not as
            // the server's value.
            intent.putExtra(PURCHASE_DATE_KEY,formatDateCNForUI(mSelectDate) );
			intent.putExtras(mInformation);
			startActivityForResult(intent, FINISH_RESULT_ADDNEWOTHERSHOE);
        } 
		else if(cloudResponeseData.getStatusCode() != -199) {
			// Reached for any status other than 200 and -199; status -199 posts nothing. The toast
			// shows the server's data when present, otherwise the generic network error string.
			if(cloudResponeseData.getData() != null) {
				Message msg = new Message();
				msg.what = NETWORK_REQUEST_ERROR;
				msg.obj = cloudResponeseData.getData();
				mHandler.sendMessage(msg);
			} else {
				Message msg = new Message();
				msg.what = NETWORK_REQUEST_ERROR;
				msg.obj = getResources().getString(R.string.network_error);
				mHandler.sendMessage(msg);
			}
        }
    }

	/**
	 * Opens the pairing screen; its RESULT_OK reply is handled in onActivityResult.
	 */
	public void startPairSmartShoes() {
		Intent intent = new Intent();
		intent.setClass(AddNewOtherShoesActivity.this, PairShoesActivity.class);
		startActivityForResult(intent, REQ_PAIR_SMART_SHOES);
	}
    
	@Override
	protected void onResume() {
        super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onStart() {
		super.onStart();
	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

	/**
	 * Results 9, 10 and 11 from the finish screen close this activity; any other reply leaves it
	 * open.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//Pair smart success,we jump to UI of add new shoes to select
		if (requestCode == REQ_PAIR_SMART_SHOES && resultCode == RESULT_OK) {
			startSelectShoesToAddPage(true);
		}else if(requestCode == FINISH_RESULT_ADDNEWOTHERSHOE && resultCode == 10) {
			this.finish();
		} else if(requestCode == FINISH_RESULT_ADDNEWOTHERSHOE && resultCode == 11) {
			this.finish();
		}  else if(requestCode == FINISH_RESULT_ADDNEWOTHERSHOE && resultCode == 9) {
			this.finish();
		}
    }
	/**
	 * The flag is passed as the isSmartMode extra.
	 */
	protected void startSelectShoesToAddPage(boolean value) {
		Intent intent = new Intent();
		intent.setClass(AddNewOtherShoesActivity.this, AddNewShoesToSelectActivity.class);
		intent.putExtra("isSmartMode", value);
		startActivity(intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}


	private void initActivity() {
	}

	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_addothershoes_addshos_btn:
                // Must run first and on the UI thread, so size and date are set before the worker
                // reads them.
                getUserSettings();
                sendAddShoeRequest();
			break;

		default:
			break;
		}
	}
	private void getUserSettings() {
        mShoesSize = getSize(mShoeSizeSpinner.getText().toString());
        mShoesBuyDate = DateFormatUtils.formatShoesBuyDate(mSelectDate);
	}
	/**
	 * Does a linear search for an exact label match and passes the match's index to
	 * Utils.getShoesSizeCode, so the third label gives getShoesSizeCode(2). Returns null when no
	 * label matches.
	 */
	private String getSize(String string) {
		String text = null;
		for(int i=0;i<mSizeItems.length;i++) {
			if(mSizeItems[i].equals(string)) {
				text = Utils.getShoesSizeCode(i);
				break;
			}
		} 
		return text;
	}
	/**
	 * Each click starts a new thread. START is posted before the request and FINISH after it, so
	 * the loading dialog covers the whole exchange.
	 */
	private void sendAddShoeRequest() {
		mCreateShoeThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				mHandler.sendEmptyMessage(NETWORK_REQUEST_START);
				addShoeRequest();
				mHandler.sendEmptyMessage(NETWORK_REQUEST_FINISH);
			}
		});
		mCreateShoeThread.start();
	}
	private void showLoadingDailog(String message) {
        if (mLoadingDialog == null) {
            mLoadingDialog = new AntaLoadDailog(this);
        }
        mLoadingDialog.show(message);
    }

    private void dismissLoadingDailog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();

        }
    }
    /**
     * Unlike dismissLoadingDailog, this drops the instance, so the next show creates a new dialog.
     */
    private void destroyLoadingDailog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
    }

    private void showThoast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
	/**
	 * Returning false lets the Handler's own handleMessage run afterwards.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case NETWORK_REQUEST_START:
            showLoadingDailog(getResources().getString(R.string.addothershoe_loading_dailog_text));
            break;
		case NETWORK_REQUEST_FINISH:
            dismissLoadingDailog();
            break;
		case NETWORK_REQUEST_ERROR:
            // obj is either the server's data or the network error string posted by
            // addShoeRequest.
            showThoast(msg.obj.toString());
            break;
		default:
			break;
		}
		return false;
	}
	
	/**
	 * Replaces the default back behaviour: opens AddNewShoesActivity and finishes this screen.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.setClass(AddNewOtherShoesActivity.this, AddNewShoesActivity.class);
		startActivity(intent);
        finish();
    }
}
