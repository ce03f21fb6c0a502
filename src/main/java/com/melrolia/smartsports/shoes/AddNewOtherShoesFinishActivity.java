/*
 * Shows a read-only summary of a shoe whose brand, name, size and purchase date arrive as intent
 * extras, and offers three buttons. onCreate reads the extras into fields, and initUI copies them
 * into the views and registers this activity as the click listener. onClick sets a result code for
 * the calling activity, then closes this screen. Two of the buttons also start another screen
 * first. The other lifecycle overrides only call super.
 */
package com.melrolia.smartsports.shoes;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.solrovel.antarun.R;

public class AddNewOtherShoesFinishActivity extends AppCompatActivity implements View.OnClickListener{
	private static String TAG = "AddNewOtherShoesFinishActivity";
	private ImageButton mAddNewshoeImageButton;
	private TextView mBrandEditText;
	private TextView mNameEditText;
	private Button mStartRunBtn;
	private Button mMyStoreBtn;
	private TextView mShoeSizeSpinner;
	private TextView mYearSpinner;
	
    private String mBrand;
    private String mName;
    private String mShoeSize;
    private String mShoesBuyDate;
	/**
	 * These result codes tell the calling activity which button closed this screen: 9 for adding
	 * another shoe, 10 for starting a run, 11 for the shoe store.
	 */
	public static final int RESULT_ADD_SHOE = 9;
	public static final int RESULT_START_RUN = 10;
	public static final int RESULT_CHECK_STORE = 11;
	
	private void initActionBar(){
		Toolbar toolbar=(Toolbar)findViewById(R.id.addothershoesfinish_actionbar);
		setSupportActionBar(toolbar);
		toolbar.setLogo(R.drawable.anta_logo_a);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addothershoesfinish);
        initActionBar();
        Bundle bundle=getIntent().getExtras();
        // Brand and Name are read without defaults, so they are null when absent, and initUI then
        // leaves those views unchanged.
        mBrand = bundle.getString("Brand");
        mName = bundle.getString("Name");
        // Size and date default to an empty string, so the size view is always given a string.
        mShoeSize=bundle.getString("ShoeSize", "");
        mShoesBuyDate=bundle.getString("PurchaseDate", "");
        initUI();
	}
	private void initUI(){
		mAddNewshoeImageButton=(ImageButton) findViewById(R.id.add_newshoes);
		mAddNewshoeImageButton.setOnClickListener(this);
		mBrandEditText=(TextView) findViewById(R.id.activity_addothershoesfinish_brand_edittext);
		mNameEditText=(TextView) findViewById(R.id.activity_addothershoesfinish_name_edittext);
		if (mBrand!=null) {
			mBrandEditText.setText(mBrand);
		}
		if (mName!=null) {
			mNameEditText.setText(mName);
		}

		mShoeSizeSpinner =(TextView) findViewById(R.id.activity_addothershoesfinish_shoesize_spinner);
		mShoeSizeSpinner.setText(mShoeSize);
		mYearSpinner=(TextView) findViewById(R.id.activity_addothershoesfinish_buyday_year_spinner);
		// The date is shown only when it is non-empty, so otherwise the view keeps its text from
		// the layout.
		if (!TextUtils.isEmpty(mShoesBuyDate)) {
			mYearSpinner.setText(mShoesBuyDate);
		}
		
		mStartRunBtn=(Button) findViewById(R.id.activity_addothershoesfinish_startrun_btn);
		mMyStoreBtn=(Button) findViewById(R.id.activity_addothershoesfinish_mystore_btn);
		mStartRunBtn.setOnClickListener(this);
		mMyStoreBtn.setOnClickListener(this);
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
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
    public void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onClick(View v) {
		// All three clickable views share this listener, so the view id selects the action.
		switch (v.getId()) {
		case R.id.add_newshoes:
			//跳转到新界面
			Intent newIntent= new Intent(); 
		    newIntent.setClass(AddNewOtherShoesFinishActivity.this, AddNewShoesActivity.class);
			// The next screen is started before finish(), and setResult comes before finish() so
			// that the code reaches the caller.
			startActivity(newIntent);
			setResult(RESULT_ADD_SHOE);
			finish();
			break;
		case R.id.activity_addothershoesfinish_startrun_btn:
			// Nothing is started here, so any follow-up to RESULT_START_RUN is left to the calling
			// activity.
			setResult(RESULT_START_RUN);
			finish();
			break;
		case R.id.activity_addothershoesfinish_mystore_btn:
			Intent myStoreIntent= new Intent(); 
			myStoreIntent.setClass(AddNewOtherShoesFinishActivity.this, MyShoesActivity.class);
			startActivity(myStoreIntent);
			setResult(RESULT_CHECK_STORE);
			finish();
			break;
		default:
			break;
		}
	}
}
