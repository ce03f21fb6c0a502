/*
 * Lets the user view and edit a profile, send it to the server, and keep a local copy in the
 * profile content provider and in shared preferences. On start, a worker thread copies the bundled
 * region database to disk and reads the provinces. For a user who is not newly signed up, the
 * handler then loads the local profile row on another thread, shows it, and fetches the server
 * profile, which overwrites the form. Worker threads report back only through mHandler messages,
 * and handleMessage turns them into dialogs, toasts and follow-up work on the main thread. Saving
 * runs isAllMustInput, then sendUpdateProfileRequest, then MSG_UPDATE_PROFILE_SUCCESS, which
 * writes preferences and the database and leaves the screen; separate dialogs change the password
 * and the user id.
 */
package com.melrolia.smartsports.login;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.solrovel.antarun.R;
import com.melrolia.smartsports.AntaActivity;
import com.melrolia.smartsports.cloud.CloudHttpApiError;
import com.melrolia.smartsports.cloud.CloudApi;
import com.melrolia.smartsports.cloud.CloudRequestData;
import com.melrolia.smartsports.cloud.CloudRequestDataItem;
import com.melrolia.smartsports.cloud.CloudResponeseData;
import com.melrolia.smartsports.cloud.UserShoesDataItem;
import com.melrolia.smartsports.cloud.getUsersResponseData;
import com.melrolia.smartsports.provider.CityDatabaseHelper;
import com.melrolia.smartsports.provider.SportsProviderContract;
import com.melrolia.smartsports.utils.PhotoChooserUtility;
import com.melrolia.smartsports.utils.Utils;
import com.melrolia.smartsports.view.AntaLoadDailog;
import com.melrolia.smartsports.view.ChooserDialog;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Implements Handler.Callback so that mHandler, built with this as its callback, sends every
 * message to handleMessage on the main thread. Implements ChooserDialog.onCompleteResultLisener to
 * receive the height, weight and birthday picks in onResult.
 */
public class UpdateProfileActivity extends AppCompatActivity implements Handler.Callback, View.OnClickListener , ChooserDialog.onCompleteResultLisener{

    private static final String TAG = "UpdateProfileActivity";
    /**
     * File name of the region database. copyDatabase writes it from the raw resource into the
     * app's database directory, and each CityDatabaseHelper opens it under this name.
     */
    public static final String DB_NAME = "city.db3";
    public static final String PACKAGE_NAME  = "com.solrovel.antarun";
    /**
     * The *_KEY constants down to ACTVCODE_KEY are the field names placed into CloudRequestData
     * items for the profile update request. The same names appear in the server's profile model
     * read back through getUsersResponseData.
     */
    public static final String NICKNAME_KEY = "NickName";

    public static final String NAME_KEY = "Name";

    public static final String EMAIL_KEY = "Email";

    public static final String PHONE_KEY = "Phone";

    public static final String GENDER_KEY = "Gender";

    public static final String BIRTHDAY_KEY = "Birthday";

    public static final String HEIGHT_KEY = "Height";

    public static final String BODY_WEIGHT_KEY = "BodyWeight";

    public static final String SHOES_SIZE_KEY = "ShoeSize";

    public static final String CLOTHES_SIZE_KEY = "ClothingSize";

    public static final String ADDRESS_PROVINCE_KEY = "ResidenceProvince";

    public static final String ADDRESS_CITY_KEY = "ResidenceCity";

    public static final String ADDRESS_DETAIL_KEY = "ResidenceDetail";

    public static final String PROFESSION_KEY = "Profession";

    public static final String EDUCATION_KEY = "Education";

    public static final String PHOTO_KEY = "UserPhoto";

    public static final String ACTVCODE_KEY = "ActVCode";

    /**
     * The three password keys are used only by changePWRequest, one item for each of the old
     * password, the new password and its repeat.
     */
    public static final String NEW_PASSWORD_KEY = "nPassword";

    public static final String ORIGIN_PASSWORD_KEY = "oPassword";

    public static final String NEW_PASSWORD_AGAIN_KEY = "cPassword";

    /**
     * What codes for mHandler messages. Worker threads send them, and handleMessage switches on
     * them on the main thread; the numbers only need to be distinct.
     */
    private static final int MSG_NETWORK_REQUEST_CHANGE_PASSWORD_START = 1;
    private static final int MSG_NETWORK_REQUEST_UPDATE_USER_PHOTO_START = 2;
    private static final int MSG_NETWORK_REQUEST_UPDATE_PROFILE_START = 3;
    private static final int MSG_NETWORK_REQUEST_FINISH = 4;
    private static final int MSG_NETWORK_REQUEST_ERROR = 5;
    private static final int MSG_GET_CODE_SUCCESS = 6;
    private static final int MSG_CHECK_VERIFICATION_SUCCESS = 7;
    private static final int MSG_READ_DB_PROVINCE_SUCCESS = 8;
    private static final int MSG_CHANGE_PASSWORD_SUCCESS = 9;
    private static final int MSG_UPDATE_PROFILE_SUCCESS = 10;
    private static final int MSG_READ_USER_INFO_FROM_DB_SUCCESS = 11;
    private static final int MSG_SET_SERVER_USER_INFO_INTO_UI = 12;
    private static final int MSG_SET_SERVER_USER_INFO_INTO_DB = 13;
    private static final int MSG_DOWNLOAD_USER_PHOTO_SUCCESS = 14;
    private static final int MSG_NETWORK_ERROR = 15;
    private static final int MSG_NETWORK_REQUEST_CANCEL = 16;
    private static final int MSG_MODIFY_UID_SUCCESS = 17;
    private static final int MSG_NETWORK_REQUEST_MODIFY_UID_START = 18;
    private static final int MSG_SET_PROVINCE_FROM_SERVER = 19;
    private static final int MSG_SET_CITY_FROM_SERVER = 20;
    private static final int MSG_NETWORK_REQUEST_CHECK_UID_START = 21;
    private static final int MSG_NETWORK_REQUEST_CHECK_UID_SUCCESS = 22;
    private static final int MSG_NETWORK_REQUEST_CHECK_UID_HAS_SAME_ID = 23;

    private EditText mPhoneEditText;
    private EditText mEmailEditText;
    private EditText mAddrZoneEditText;
    private EditText mNameEditText;
    private EditText mNickNameEditText;
    private RadioGroup mGenderRadioGroup;
    private RadioButton mManRadioButton;
    private RadioButton mWemanRadioButton;
    /**
     * Option lists for the pickers. Profession, education and clothes come from resource arrays.
     * The shoe list is swapped between the male and female arrays by gender. The province list is
     * filled by readProvinceFromDB. Weight labels are built in initUI.
     */
    private String[] mProfessionItems;
    private String[] mEducationItems;
    private String[] mShoeSizeItems;
    private String[] mClothesSizeItems;
    private String[] mProvinceItems;
    private String[] mWeightItems;
    private TextView mProvinceLabel;
    private TextView mDateYearLabel;
    private TextView mDateMonthLabel;
    private TextView mDateDayLabel;
    private TextView mHeightTextView;
    private TextView mWeightTextView;
    private TextView mUsersContentTextView;
    private TextView mUserIdTextView;
    private TextView mPasswordTextView;
    private TextView mShoeSizeLabel;
    private TextView mClothesSizeLabel;
    private TextView mCityLabel;
    private TextView mProfessionLabel;
    private TextView mEducationLabel;
    private ImageView mUserImageView;
    private ImageView mPhotoImageView;
    private Button mOKButton;
    private SharedPreferences mSharedPreferences;
    private Button mChangePWButton;
    private Button mModifyUserIdButton;
    private Button mUploadPhotoButton;
    private TextView mUsersTitleTextView;
    private View mUserNameLayout;
    private View mPasswordLayout;
    private View mUserIdLayout;
    private View mModifyUIDPasswrdLayout;
    /**
     * Year list; nothing in this class reads or writes it after construction.
     */
    private ArrayList<String> dataYear = new ArrayList<String>();
    private String mDateBirthday = null;

	//real name title
	private TextView mRealNameTitleTextView;
	//nick name title
	private TextView mNickNameTitleTextView;
	//email title
	private TextView mEmailTitleTextView;
	//phone title
	private TextView mPhoneTitleTextView;
	//gender title
	private TextView mGenderTitleTextView;
	//birthday title
	private TextView mBirthdayTitleTextView;
	//height layout
	private View mHeightLayout;
	//height title
	private TextView mHeightTitleTextView;
	//weight layout
	private View mWeightLayout;
	//weight title
	private TextView mWeightTitleTextView;

	/**
	 * Given focus by isAllMustInput when any part of the birthday is empty.
	 */
	private View mBirthdayContextLayout;
      
    private ProgressBar mProgressBar;

    
    /**
     * Cities of the province selected last, rebuilt by readCityFromDB. Labels are matched against
     * CityName to turn a shown city back into its code for upload and storage.
     */
    private List<CityItem> mCityList = new ArrayList<CityItem>();
    /**
     * Created lazily by showLoadingDailog and reused, so repeated START messages show the same
     * dialog again.
     */
    private AntaLoadDailog mLoadingDialog = null;
    private Thread mChangePWThread = null;
    private Thread mCheckIdThread = null;
    private Thread mUpdateProfileThread= null;
    /**
     * Built on the main thread during field initialisation, so handleMessage runs on the main
     * thread whichever thread sends.
     */
    private Handler mHandler = new Handler(this);
    private String mUser = null;
    private String mPassword = null;
    /**
     * Set only for users who are not newly signed up, from the "UID" preference, and shown in the
     * user id row.
     */
    private String mUserId = null;
    /**
     * Local profile key read from the "ID" preference. loadUserInfo, findSameID and both save
     * methods match or write profile rows by it.
     */
    private String mID = null;
    /**
     * Rows of the region table whose parent is "1", in query order. Picker indexes for provinces
     * are indexes into this list.
     */
    private List<ProvinceItem> mProvinceList = new ArrayList<ProvinceItem>();
    private AlertDialog mModifyPasswordDailog = null;
    private AlertDialog mModifyUserIdDailog = null;
    private AlertDialog mNetworkCheckDailog = null;
    private AlertDialog mSignUpSuccessDailog = null;
    private ImageView mCheckUserIdImageView = null;
    private TextView mCheckUserIdTextView = null;
    /**
     * Path of the photo on screen. It comes from the local row, a download into the cache
     * directory, a gallery pick or a crop.
     */
    private String mPhotoPath = null; 
    /**
     * Request code that openGallery passes to startActivityForResult and onActivityResult checks
     * for.
     */
    private static int RESULT_LOAD_IMAGE = 1;
    /**
     * -1 means no gender chosen yet. The radio listener sets it to the ordinal of
     * Utils.GenderType.MAN or WEMAN, and shoe picking and the default height and weight depend on
     * it.
     */
    private int mGender = -1;
    private UserInfo mUserInfo = new UserInfo();
    /**
     * True only after the user picks or crops a new photo in onActivityResult. Only then is the
     * photo path uploaded and written by saveUserInfo2DB.
     */
    private boolean isSetUserPhoto = false;
    /**
     * Set from the "isSigned" extra. When true, the local and server profile loads are skipped and
     * a successful save ends with the sign-up dialog.
     */
    private boolean isSigned = false;
    boolean isSpinnerFirst = true;
    private View mInputPhoneLayout;
    private View mInputEmailLayout;
    /**
     * Set on MSG_READ_DB_PROVINCE_SUCCESS. Province picks made before then are ignored, because
     * mProvinceList may still be filling on the worker thread.
     */
    private boolean isReadProvinceFinish = false;
    /**
     * Ordinal of Utils.LoginOrSignType, from the "LOGIN_TYPE" preference, possibly remapped in
     * onCreate. It decides which account field is fixed and which rows are hidden.
     */
    private int mLoginType = -1;
    Date mSelectDate = new Date();
    
    
    /**
     * One province row of the region table. proCode is what the profile stores and uploads;
     * proName is what the label shows.
     */
    private class ProvinceItem {
        public String id;
        public String parent;
        public String proCode;
        public String proName;
    }
    
    /**
     * One city row of the region table under the selected province. CityCode is stored and
     * uploaded; CityName is shown.
     */
    private class CityItem {
        public String id;
        public String CityName;
        public String CityCode;
    }
        
    /**
     * Values read from the local profile row by loadUserInfo, then shown by setUserInfoFromDB.
     */
    private class UserInfo {
        public String userId;
        public String realName;
        public String nickName;
        public String phoneNum;
        public String email;
        public int weight;
        public int height;
        public int gender;
        /**
         * Encoded as in saveUserInfo2DB: male sizes as list index + 100, female sizes as list
         * index + 1.
         */
        public int shoeSizeIndex;
        public String clotheSize;
        public String addrProvince;
        public String addrCity;
        public String addrZone;
        public String profession;
        public String education;
        public String birthday;
        public String password;
        public String userPhotoPath;
    }


    /**
     * Shows a non-cancelable notice. If isFinishActivity is true, its button closes the screen.
     * Otherwise its button leaves the screen open but disables saving, password change and photo
     * upload.
     */
    private void showCheckNetworkDailog(final boolean isFinishActivity) {
        if (this == null || this.isDestroyed()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.update_profile_network_check_dailog_message));
        builder.setTitle(getResources().getString(R.string.update_profile_network_check_dailog_title));
        builder.setNegativeButton(getResources().getString(R.string.update_profile_network_check_dailog_btn),new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (isFinishActivity) {
                    UpdateProfileActivity.this.finish();
                } else {
	                showThoast(getResources().getString(R.string.update_profile_network_check_toast));
	                mOKButton.setEnabled(false);
	                mChangePWButton.setEnabled(false);
	                mUploadPhotoButton.setEnabled(false);
                }
            }
        });
        mNetworkCheckDailog = builder.create();
        mNetworkCheckDailog.setCanceledOnTouchOutside(false);
        mNetworkCheckDailog.show();
    }
    
   
    /**
     * Returns true when Utils reports a network. Otherwise it shows the notice described above and
     * returns false.
     */
    private boolean checkNetworkStatus(boolean isFinishActivity) {
        if (!Utils.isNetworkAvailable(this)) {
            showCheckNetworkDailog(isFinishActivity);
            return false;
        }
        return true;
    }
    
    /**
     * Resets state, builds the toolbar and reads the sign-up flag before initUI, because initUI
     * branches on isSigned and mLoginType.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_profile_activity);
        reinit();
        initActionBar();
        
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            isSigned = bundle.getBoolean("isSigned");
        }
		// A user id login is remapped to email or phone according to the "RegPhone" preference, so
		// the rest of the class treats it as that type. Example: LOGIN_TYPE USERID with RegPhone
		// equal to the EMAIL ordinal behaves as an email login.
		mLoginType = Utils.getSharedPreferenceIntValue(this, "LOGIN_TYPE", -1);
		if( mLoginType == Utils.LoginOrSignType.USERID.ordinal() && Utils.getSharedPreferenceIntValue(this, "RegPhone", 0) == Utils.FirstRegType.EMAIL.ordinal()){
			mLoginType = Utils.LoginOrSignType.EMAIL.ordinal();
		}else if( mLoginType == Utils.LoginOrSignType.USERID.ordinal() && Utils.getSharedPreferenceIntValue(this, "RegPhone", 0) == Utils.FirstRegType.PHONE.ordinal()){
			mLoginType = Utils.LoginOrSignType.PHONE.ordinal();
		}
        mUser = Utils.getSharedPreferenceStringValue(this, "USERS", "");
		Log.v("itemtao","mLoginType = "+mLoginType);
        // A newly signed-up user skips the network check and the spinner. Anyone else without a
        // network gets the finishing notice, and initUI never runs.
        if (isSigned) {
            mProgressBar.setVisibility(View.GONE);
            initUI();
        } else {
            if (checkNetworkStatus(true)) {
                initUI();
            }
        }
    }
    
    /**
     * Runs on a worker thread. It scans every profile row for the one whose user id equals mID,
     * copies its columns into mUserInfo, and sends MSG_READ_USER_INFO_FROM_DB_SUCCESS even when no
     * row matched. In that case mUserInfo keeps its defaults.
     */
    private void loadUserInfo(Context context) {
        
        Cursor cursor = context.getContentResolver().query(SportsProviderContract.URI_PROFILE, null, null, null, null);
        
        Log.v(TAG, "cursor.getCount() = " + cursor.getCount());
        if (cursor != null && cursor.getCount() > 0) {
            
            for (int i=0; i<cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                if (cursor.getString(cursor.getColumnIndex(SportsProviderContract.ProfileTable.COLUMN_USER_ID)) != null && cursor.getString(cursor.getColumnIndex(SportsProviderContract.ProfileTable.COLUMN_USER_ID)).equals(mID)) {
                    
                    mUserInfo.realName = cursor.getString(cursor.getColumnIndex(SportsProviderContract.ProfileTable.COLUMN_REAL_NAME));
                    mUserInfo.nickName = cursor.getString(cursor.getColumnIndex(SportsProviderContract.ProfileTable.COLUMN_NICK_NAME));
                    mUserInfo.phoneNum = cursor.getString(cursor.getColumnIndex(SportsProviderContract.ProfileTable.COLUMN_PHONE_NUMBER));
                    mUserInfo.email = cursor.getString(cursor.getColumnIndex(SportsProviderContract.ProfileTable.COLUMN_EMAIL));
                    mUserInfo.gender = cursor.getInt(cursor.getColumnIndex(SportsProviderContract.ProfileTable.COLUMN_GENDER));
                    mUserInfo.birthday = cursor.getString(cursor.getColumnIndex(SportsProviderContract.ProfileTable.COLUMN_BIRTHDAY));
                    mUserInfo.height = cursor.getInt(cursor.getColumnIndex(SportsProviderContract.ProfileTable.COLUMN_HEIGHT));
                    mUserInfo.weight = cursor.getInt(cursor.getColumnIndex(SportsProviderContract.ProfileTable.COLUMN_WEIGHT));
                    mUserInfo.shoeSizeIndex = cursor.getInt(cursor.getColumnIndex(SportsProviderContract.ProfileTable.COLUMN_SHOES_SIZE));
                    mUserInfo.clotheSize = cursor.getString(cursor.getColumnIndex(SportsProviderContract.ProfileTable.COLUMN_CLOTHES_SIZE));
                    mUserInfo.addrProvince = cursor.getString(cursor.getColumnIndex(SportsProviderContract.ProfileTable.COLUMN_ADDRESS_PROVIENCE));
                    mUserInfo.addrCity = cursor.getString(cursor.getColumnIndex(SportsProviderContract.ProfileTable.COLUMN_ADDRESS_CITY));
                    mUserInfo.addrZone = cursor.getString(cursor.getColumnIndex(SportsProviderContract.ProfileTable.COLUMN_ADDRESS_ZONE));
                    mUserInfo.profession = cursor.getString(cursor.getColumnIndex(SportsProviderContract.ProfileTable.COLUMN_PROFESSION));
                    mUserInfo.education = cursor.getString(cursor.getColumnIndex(SportsProviderContract.ProfileTable.COLUMN_EDUCATION));
                    // Only a non-null stored path replaces userPhotoPath, so an empty column
                    // leaves the field as it was.
                    if (cursor.getString(cursor.getColumnIndex(SportsProviderContract.ProfileTable.COLUMN_USER_PHOTO)) != null) {
                        mUserInfo.userPhotoPath = cursor.getString(cursor.getColumnIndex(SportsProviderContract.ProfileTable.COLUMN_USER_PHOTO));
                    }
                    
                    Log.v(TAG, "mUserInfo.realName = " + mUserInfo.realName);
                    Log.v(TAG, "mUserInfo.userPhotoPath = " + mUserInfo.userPhotoPath);
                    break;
                }
            }
        } 
        if (cursor != null) {
            cursor.close();
        }
        mHandler.sendEmptyMessage(MSG_READ_USER_INFO_FROM_DB_SUCCESS);
    }
    
    /**
     * Formats a date as year-month-day with dashes; nothing in this class calls it.
     */
    public String formatDate(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(date);
    }
    /**
     * Binds every view and picker listener, starts the region database load, and hides rows that
     * do not fit the login type. It must run after mLoginType and isSigned are set.
     */
    private void initUI() {
        
        mSharedPreferences = getSharedPreferences("LoginActivity", MODE_PRIVATE);
		mID = Utils.getSharedPreferenceStringValue(this, "ID", "");
		mPassword = Utils.getSharedPreferenceStringValue(this, "PASSWORD", "");
		//get title
		mRealNameTitleTextView = (TextView)findViewById(R.id.user_name_title_textview);
		mNickNameTitleTextView = (TextView)findViewById(R.id.user_nickname_title_textview);
		mEmailTitleTextView = (TextView)findViewById(R.id.email_input_title_textview);
		mPhoneTitleTextView = (TextView)findViewById(R.id.phone_title_textview);
		mGenderTitleTextView =(TextView)findViewById(R.id.gender_title_textview);
		mBirthdayTitleTextView = (TextView)findViewById(R.id.birthday_title_textview);
		mHeightTitleTextView = (TextView)findViewById(R.id.height_title_textview);
		mWeightTitleTextView = (TextView)findViewById(R.id.weight_title_textview);

        mBirthdayContextLayout = findViewById(R.id.birthday_context_ll);
		mHeightLayout = findViewById(R.id.height_rl);
		mWeightLayout = findViewById(R.id.weight_rl);
		
        mUsersTitleTextView = (TextView) findViewById(R.id.username_title_textview);
        mUserImageView = (ImageView) findViewById(R.id.username_imageview);
        mUsersContentTextView = (TextView) findViewById(R.id.username_context_textview);
        mPasswordTextView = (TextView) findViewById(R.id.password_context_textview);
        mUserIdTextView = (TextView) findViewById(R.id.userid_context_textview);
        // Shows the stored login password in plain text in the password row.
        mPasswordTextView.setText(mPassword);
        mModifyUserIdButton = (Button) findViewById(R.id.modify_userid_btn);
        
        mUserNameLayout = findViewById(R.id.username_rl);
        mPasswordLayout = findViewById(R.id.password_rl);
        mUserIdLayout = findViewById(R.id.userid_rl);
        mModifyUIDPasswrdLayout = findViewById(R.id.modify_userid_password_rl);
        
        mChangePWButton = (Button) findViewById(R.id.modify_password_btn);
        // Only existing users get the user id row and working change-password and change-id
        // buttons. A new sign-up sees the login name instead.
        if (!isSigned) {
            mUserId = Utils.getSharedPreferenceStringValue(this, "UID", "");
            mUserIdTextView.setText(mUserId);
            mChangePWButton.setOnClickListener(this);
            mModifyUserIdButton.setOnClickListener(this);
        } else {
            mUserIdTextView.setVisibility(View.GONE);
            mModifyUserIdButton.setVisibility(View.GONE);
            mUserIdLayout.setVisibility(View.GONE);
            mModifyUIDPasswrdLayout.setVisibility(View.GONE);
            mUsersContentTextView.setText(mUser);
        }
        
        mProfessionLabel = (TextView) findViewById(R.id.update_profile_activity_profession_textview);
        mProfessionItems = getResources().getStringArray(R.array.update_profile_profession_array);
        // Each list picker writes the chosen entry into its label. Profession and education are
        // later converted back to a 1-based index by matching the label text.
        mProfessionLabel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(UpdateProfileActivity.this);
                builder.setTitle(R.string.update_profile_select_profession_title);
                builder.setItems(mProfessionItems, new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        refreshProfessionUI(which);
                    }

                });
                builder.create().show();
            }
        });
        
        mEducationLabel = (TextView) findViewById(R.id.update_profile_activity_education_textview);
        mEducationItems = getResources().getStringArray(R.array.update_profile_education_array);
        mEducationLabel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(UpdateProfileActivity.this);
                builder.setTitle(R.string.update_profile_select_education_title);
                builder.setItems(mEducationItems, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        refreshEducationLabelUI(which);
                    }
                });
                builder.create().show();
            }
        });
       
        mDateYearLabel = (TextView) findViewById(R.id.update_profile_activity_year_textview);
        mDateMonthLabel = (TextView) findViewById(R.id.update_profile_activity_month_textview);
        mDateDayLabel = (TextView) findViewById(R.id.update_profile_activity_day_textview);

        mDateYearLabel.setOnClickListener(mDateLabelClickListener);
        mDateMonthLabel.setOnClickListener(mDateLabelClickListener);
        mDateDayLabel.setOnClickListener(mDateLabelClickListener);

        mShoeSizeLabel = (TextView) findViewById(R.id.update_profile_activity_shoes_size_textview);
        mShoeSizeLabel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The shoe picker needs a gender, because male and female sizes come from
                // different arrays. With no gender chosen it shows a toast and opens nothing.
                if (mGender == Utils.GenderType.WEMAN.ordinal()) {
                    mShoeSizeItems = getResources().getStringArray(R.array.shoes_size_selector_female);
                } else if (mGender == Utils.GenderType.MAN.ordinal()) {
                    mShoeSizeItems =getResources().getStringArray(R.array.shoes_size_selector_male);
                } else {
                    showThoast(getResources().getString(R.string.update_profile_must_check_gender_thoast_text));
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(UpdateProfileActivity.this);
                builder.setTitle(R.string.select_shoes_size_title);
                builder.setItems(mShoeSizeItems, new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        refreshShoesSizeUI(which);
                    }
                });
                builder.create().show();
            }
        });
        
        mClothesSizeLabel = (TextView) findViewById(R.id.update_profile_activity_clothes_size_textview);
        mClothesSizeItems = getResources().getStringArray(R.array.update_profile_clothesize_selector);
        mClothesSizeLabel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(UpdateProfileActivity.this);
                builder.setTitle(R.string.update_profile_select_clothes_size_title);
                builder.setItems(mClothesSizeItems, new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        refreshClothesSizeUI(which);
                    }

                });
                builder.create().show();
            }
        });
        
        mProvinceLabel = (TextView) findViewById(R.id.address_province_textview);        
        mProvinceLabel.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(UpdateProfileActivity.this);
                builder.setTitle(R.string.update_profile_select_addr_title);
                // mProvinceItems is filled by readProvinceFromDB on a worker thread, so this list
                // can be empty if the picker opens before the load ends.
                builder.setItems(mProvinceItems, new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (isReadProvinceFinish) {
                            if (mProvinceList == null || mProvinceList.size() == 0) {
                                Log.v(TAG, "mProvinceList == null || mProvinceList.size() == 0");
                            }
                            // The cities must be loaded before the label refresh, because
                            // refreshProvinceLabelUI shows the first city and leaves both labels
                            // alone when the city list is empty.
                            readCityFromDB(which);
                            refreshProvinceLabelUI(which);
                        }
                    }
                });
                builder.create().show();
            }
        });
        
        mCityLabel = (TextView) findViewById(R.id.address_city_textview);
        mCityLabel.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Builds the picker from the current city list. It is empty until a province is
                // chosen or restored from the local or server profile.
                String city[] = new String[mCityList.size()];
                for (int i=0; i<mCityList.size(); i++) {
                    city[i] = mCityList.get(i).CityName;
                    Log.v(TAG, "city = " + city[i]);
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(UpdateProfileActivity.this);
                builder.setTitle(R.string.update_profile_select_addr_title);
                builder.setItems(city, new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        refreshCityUI(which);
                    }
                });
                builder.create().show();
            }
        });
        
        mNameEditText = (EditText) findViewById(R.id.user_name_context_edittext);
        mNickNameEditText = (EditText) findViewById(R.id.user_nickname_context_edittext);
        mPhoneEditText = (EditText) findViewById(R.id.phone_context_edittext);
        mEmailEditText = (EditText) findViewById(R.id.email_input_context_textview);
        mHeightTextView = (TextView) findViewById(R.id.height_context_textview);
        mHeightTextView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                showSelectHeightDailog();
            }
        });
        
        mWeightTextView = (TextView) findViewById(R.id.weight_context_textview);
        // 230 weight labels from 20 to 249, each followed by the weight unit text. Index i stands
        // for i + 20.
        mWeightItems = new String[230];
        for (int i=0; i<mWeightItems.length; i++) {
            mWeightItems[i] = String.valueOf(i+20) + getResources().getString(R.string.update_profile_weight_unit_text);
        }
        mWeightTextView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
				showSelectWeightDailog();
            }
        });
     
        mAddrZoneEditText = (EditText) findViewById(R.id.address_zone_context_textview);

        mGenderRadioGroup = (RadioGroup) findViewById(R.id.gender_radiogroup);
        mManRadioButton = (RadioButton) findViewById(R.id.gender_man_radiobutton);
        mWemanRadioButton = (RadioButton) findViewById(R.id.gender_weman_radiobutton);
        // Choosing a gender swaps the shoe size array. If a size was already shown, the label
        // resets to the first entry of the new array, because indexes mean different sizes in the
        // two arrays.
        mGenderRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == mManRadioButton.getId()) {
                    mGender = Utils.GenderType.MAN.ordinal();
                    mShoeSizeItems = getResources().getStringArray(R.array.shoes_size_selector_male);
                    if (mShoeSizeLabel.getText().toString().trim() != null &&!mShoeSizeLabel.getText().toString().trim().equals("")) {
                        mShoeSizeLabel.setText(mShoeSizeItems[0]);
                    }
                } else if (checkedId == mWemanRadioButton.getId()) {
                    mGender = Utils.GenderType.WEMAN.ordinal();
                    mShoeSizeItems = getResources().getStringArray(R.array.shoes_size_selector_female);
                    if (mShoeSizeLabel.getText().toString().trim() != null &&!mShoeSizeLabel.getText().toString().trim().equals("")) {
                        mShoeSizeLabel.setText(mShoeSizeItems[0]);
                    }
                }
            }
        });

        mOKButton = (Button) findViewById(R.id.upload_all_btn);
        mOKButton.setOnClickListener(this);

        mPhotoImageView = (ImageView) findViewById(R.id.photo_imageview);
        mPhotoImageView.setOnClickListener(this);
        
        mUploadPhotoButton = (Button) findViewById(R.id.photo_upload_btn);
        mUploadPhotoButton.setOnClickListener(this);

        mInputPhoneLayout = findViewById(R.id.phone_rl);
        mInputEmailLayout = findViewById(R.id.email_rl);
        
        
        // Copies the bundled database, reads the provinces, and only then posts
        // MSG_READ_DB_PROVINCE_SUCCESS. That message starts the local profile load, so province
        // codes can be matched when it is shown.
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                Log.v(TAG, "copyDatabase = " + getDatabasePath(DB_NAME));
                copyDatabase(getDatabasePath(DB_NAME).getPath());
                readProvinceFromDB();
                mHandler.sendEmptyMessage(MSG_READ_DB_PROVINCE_SUCCESS);
            }
        }).start();
        
        // For email or phone logins, the login value is shown in the fixed account row, and the
        // matching editable row is hidden to avoid showing it twice.
        if(Utils.LoginOrSignType.EMAIL.ordinal() == mLoginType){
            mUsersTitleTextView.setText(getResources().getString(R.string.update_profile_email));
            mUserImageView.setImageDrawable(getResources().getDrawable(R.drawable.login_icon_01_mail));
			mInputEmailLayout.setVisibility(View.GONE);
        } else if(Utils.LoginOrSignType.PHONE.ordinal() == mLoginType){
            mUsersTitleTextView.setText(getResources().getString(R.string.update_profile_login_phone));
            mUserImageView.setImageDrawable(getResources().getDrawable(R.drawable.login_icon_04_mobile));
			mInputPhoneLayout.setVisibility(View.GONE);
		} else if(Utils.LoginOrSignType.WECHAT.ordinal() == mLoginType || Utils.LoginOrSignType.QQ.ordinal() == mLoginType ){
			mUserNameLayout.setVisibility(View.GONE);
			mPasswordLayout.setVisibility(View.GONE);
			mUserIdLayout.setVisibility(View.GONE);
			mModifyUIDPasswrdLayout.setVisibility(View.GONE);
		}
		if( mLoginType == Utils.LoginOrSignType.WECHAT.ordinal() ){
			findViewById(R.id.third_login_ll).setVisibility(View.VISIBLE);
		} else if( mLoginType == Utils.LoginOrSignType.QQ.ordinal() ){
			((ImageView)findViewById(R.id.third_login_imageview)).setImageResource(R.drawable.third_icon_qq_on);
			((TextView)findViewById(R.id.third_login_textview)).setText(R.string.update_profile_qq_login_text);
			findViewById(R.id.third_login_ll).setVisibility(View.VISIBLE);
		} else{
			// For other logins, a specific value of the "DOMAIN" preference shows a branded
			// third-party row and hides the account rows in the same way.
			if(Utils.getSharedPreferenceStringValue(this, "DOMAIN", "").trim().equals("ANTA_EC")){
				((ImageView)findViewById(R.id.third_login_imageview)).setImageResource(R.drawable.anta_logo_a);
				((TextView)findViewById(R.id.third_login_textview)).setText(R.string.update_profile_ec_login_text);
				findViewById(R.id.third_login_ll).setVisibility(View.VISIBLE);
				mUserNameLayout.setVisibility(View.GONE);
				mPasswordLayout.setVisibility(View.GONE);
				mUserIdLayout.setVisibility(View.GONE);
				mModifyUIDPasswrdLayout.setVisibility(View.GONE);
			}
		}
      
    }
    
    /**
     * Runs on the worker thread started in initUI. It rebuilds mProvinceList from region rows
     * whose parent is "1", then mirrors their names into mProvinceItems in the same order, so a
     * picker index addresses both.
     */
    protected void readProvinceFromDB() {
        
        String selection = "parent = ? ";
        String selectionArgs[] = {"1"};
        
        // Clearing first keeps the list from doubling if this runs again.
        mProvinceList.clear();
        CityDatabaseHelper dbHelper = new CityDatabaseHelper(UpdateProfileActivity.this,
                DB_NAME, 1);
        SQLiteDatabase sqliteDatabase = dbHelper.getReadableDatabase();
		Cursor cursor = sqliteDatabase.query("nation", null, selection, selectionArgs, null, null, null);
        while(cursor.moveToNext()) { 
            ProvinceItem item = new ProvinceItem();
            item.id = cursor.getString(cursor.getColumnIndex("id"));
            item.proCode = cursor.getString(cursor.getColumnIndex("code"));
            item.proName = cursor.getString(cursor.getColumnIndex("province"));
            item.parent = cursor.getString(cursor.getColumnIndex("parent"));
            mProvinceList.add(item);
        }
        cursor.close();
        dbHelper.close();
        mProvinceItems = new String[mProvinceList.size()];
        for (int i=0; i<mProvinceList.size(); i++) {
            mProvinceItems[i] = mProvinceList.get(i).proName;
        }
        Log.v("Item", "mProvinceList = " + mProvinceList.size());
    }
    
    /**
     * Rebuilds mCityList for the province at position sort in mProvinceList. Callers pass picker
     * indexes or positions found by code, so sort must be in range.
     */
    protected void readCityFromDB(int sort) {
        
        SQLiteDatabase sqliteDatabase;
        String selection = null;
        String[] selectionArgs = null;
        Cursor cursor;
        
        mCityList.clear();
        
        // With no provinces loaded, the city list stays empty and callers show nothing.
        if (mProvinceList == null || mProvinceList.size() == 0) {
            return;
        }
        
        Log.v(TAG, "mProvinceList.get(sort).name = " + mProvinceList.get(sort).proName);
        Log.v(TAG, "mProvinceList.get(sort).id = " + mProvinceList.get(sort).id);
        CityDatabaseHelper dbHelper = new CityDatabaseHelper(UpdateProfileActivity.this,
                DB_NAME, 1);
        sqliteDatabase = dbHelper.getReadableDatabase();
        // Selection stays null when the province's parent is not "1". The query below then has no
        // filter and reads every row of the table.
        if (mProvinceList.get(sort).parent.equals("1")) {
            
            // For these seven province codes, the city is the province's own row with parent "1",
            // matched by name. Every other province lists the rows whose parent is the province
            // id.
            if (mProvinceList.get(sort).proCode.equals("110000") ||
            mProvinceList.get(sort).proCode.equals("120000") ||
            mProvinceList.get(sort).proCode.equals("310000") ||
            mProvinceList.get(sort).proCode.equals("500000") ||
            mProvinceList.get(sort).proCode.equals("710000") ||
            mProvinceList.get(sort).proCode.equals("810000") ||
            mProvinceList.get(sort).proCode.equals("820000") 
            ) {
                // these regions are their own single city entry
                selection = "parent = ? AND province = ? ";
                selectionArgs = new String[2];
                selectionArgs[0] = String.valueOf("1");
                selectionArgs[1] = mProvinceList.get(sort).proName;
            } else {
                selection = "parent = ?";
                selectionArgs = new String[1];
                selectionArgs[0] = String.valueOf(mProvinceList.get(sort).id);
            }    
        }
        
        // Each matched row becomes a CityItem carrying the city name and its code.
        cursor = sqliteDatabase.query("nation", null, selection, selectionArgs, null, null, null);
        while(cursor.moveToNext()) { 
            CityItem item = new CityItem();
            item.id = cursor.getString(cursor.getColumnIndex("id"));
            item.CityName = cursor.getString(cursor.getColumnIndex("city"));
            item.CityCode = cursor.getString(cursor.getColumnIndex("code"));
            
            mCityList.add(item);
        }
        cursor.close();
        dbHelper.close();
        Log.v(TAG, "mCityList.size() = " + mCityList.size());
        return;
    }
    
    /**
     * Creates the parent directory if needed, then writes the raw city resource over the database
     * file in 1 KB chunks. Because FileOutputStream truncates, every start replaces the file.
     * Failures are only logged, and the later queries then use whatever file exists.
     */
    private void copyDatabase(String dbfile) {
        try {
            File file = new File(dbfile).getParentFile();       
            if (file.exists()) {
                Log.v(TAG,"DB_PATH is exist!");
            } else {
                Log.v(TAG,"DB_PATH mkdirs");
                file.mkdirs();
            }

            InputStream is = this.getResources().openRawResource(R.raw.city);
    
            FileOutputStream fos = new FileOutputStream(dbfile);
           
            byte[] buffer = new byte[1024];
            int count = 0;
            while ((count = is.read(buffer)) > 0) {
                fos.write(buffer, 0, count);
            }
            fos.close();
            is.close();

        } catch (FileNotFoundException e) {
            Log.e(TAG, "File not found");
            e.printStackTrace();
        } catch (IOException e) {
            Log.e(TAG, "IO exception");
            e.printStackTrace();
        }
    }

    /**
     * Installs the toolbar as the action bar without a title and looks up the progress spinner
     * that MSG_NETWORK_REQUEST_FINISH and the photo code hide.
     */
    private void initActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.update_profile_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setLogo(R.drawable.anta_logo_a);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_spinner);
    }

    /**
     * Reuses one dialog instance and only changes its message, so consecutive requests do not
     * stack dialogs.
     */
    private void showLoadingDailog(String msg) {

		if (mLoadingDialog == null) {
			mLoadingDialog = new AntaLoadDailog(this);
		}
		mLoadingDialog.show(msg);
    }
    private void dismissLoadingDailog() {

		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
		}
    }

	/**
	 * Unlike dismissLoadingDailog, this drops the instance too. onDestory calls it so no dialog
	 * outlives the activity.
	 */
	private void destroyLoadingDailog() {
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
			mLoadingDialog = null;
		}
    }

    private void showThoast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }
    /**
     * Runs on the main thread for every message sent to mHandler. Returning false lets the
     * handler's own handleMessage run afterwards.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
        case MSG_NETWORK_REQUEST_CHANGE_PASSWORD_START:
            showLoadingDailog(getResources().getString(R.string.update_profile_changepw_loading_dailog_text));
            break;
        case MSG_NETWORK_REQUEST_UPDATE_USER_PHOTO_START:
            showLoadingDailog(getResources().getString(R.string.update_profile_user_photo_loading_dailog_text));
            break;
        case MSG_NETWORK_REQUEST_UPDATE_PROFILE_START:
            showLoadingDailog(getResources().getString(R.string.update_profile_all_loading_dailog_text));
            break;
        // Sent at the end of each request thread, whatever the result, to close the loading dialog
        // and hide the spinner.
        case MSG_NETWORK_REQUEST_FINISH:
            dismissLoadingDailog();
            mProgressBar.setVisibility(View.GONE);
            break;
        case MSG_GET_CODE_SUCCESS:
            showThoast("check email");
            break;
        case MSG_NETWORK_REQUEST_ERROR:
			// The server's duplicate-phone text is swapped for a localized message. Any other
			// error object is shown as its own text.
			if(msg.obj.toString().trim().equals("The same Phone is found!")){
				showThoast(getResources().getString(R.string.update_profile_check_same_mobile));
			}else {
				showThoast(msg.obj.toString());
			}
            break;

        case MSG_NETWORK_ERROR:
            showCheckNetworkDailog(false);
            break;
            
        case MSG_CHECK_VERIFICATION_SUCCESS:
            
            showThoast("check verification success");
            Intent intent = new Intent();
            intent.setClass(UpdateProfileActivity.this, AntaActivity.class); 
            startActivity(intent);
            finishAffinity();
            break;
        // Provinces are ready. For existing users, the local profile is read next on another
        // thread, and its completion message drives the rest of the load.
        case MSG_READ_DB_PROVINCE_SUCCESS:
            isReadProvinceFinish = true;
            if (!isSigned) {
                new Thread(new Runnable() {
                    
                    @Override
                    public void run() {
                        loadUserInfo(UpdateProfileActivity.this);
                    }
                }).start();
            }
            break;
        case MSG_CHANGE_PASSWORD_SUCCESS:
            // The new password is written to the "LoginActivity" preferences under "password" and
            // to "PASSWORD", which the auto-login reads, and the text view shows it.
            mModifyPasswordDailog.dismiss();
            mModifyPasswordDailog = null;
            showThoast(getResources().getString(R.string.update_profile_modify_password_success));
            
            // The new password comes in msg.obj from changePWRequest.
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString("password", msg.obj.toString());
            editor.commit();
            Utils.setSharedPreferenceValue(this, "PASSWORD", msg.obj.toString());
            mPassword = msg.obj.toString();
            mPasswordTextView.setText(mPassword);
            break;
        // The upload succeeded. Preferences and the database are written on a worker thread, and
        // MSG_SET_SERVER_USER_INFO_INTO_DB then decides how the screen is left.
        case MSG_UPDATE_PROFILE_SUCCESS:
            new Thread(new Runnable() {
                
                @Override
                public void run() {
                    saveUserInfo2SP();
                    saveUserInfo2DB();
                    // A new sign-up also fetches the server profile, replaces the local shoe list
                    // with its enabled shoes, and stores the shoe version in the version table and
                    // in Utils.ShoeVersion.
                    if (isSigned) {
                    	try {
                            CloudApi cloudApi = new CloudApi(UpdateProfileActivity.this);
                            CloudResponeseData responseData = cloudApi.getUsers();
                            if (responseData.getStatusCode() == HttpURLConnection.HTTP_OK) {
                                Gson gson = new Gson();
                                getUsersResponseData data = gson.fromJson(responseData.getData().toString(), getUsersResponseData.class);
                                
                                int mServerVerion = data.getShoeVersion();
                                Utils.ShoeVersion = mServerVerion;
                                List<UserShoesDataItem> UserShoes = data.getUserShoes();
                                // The shoe table is cleared only when the server sent a shoe list,
                                // so a missing list keeps the old rows.
                                if (UserShoes != null) {
                                    deleteLastMyShoesDB();
                                    insertUserShoesToDataBase(UserShoes);
                                }
                                updateVersionToDataBase(mServerVerion);
                            } else {
                                // On cancel the thread returns before its final message, so the
                                // screen is not left. Other failures show the error text and the
                                // non-finishing network notice.
                                if (responseData.getStatusCode() == CloudHttpApiError.NET_CONNECT_CANCEL) {
                                    mHandler.sendEmptyMessage(MSG_NETWORK_REQUEST_CANCEL);
                                    return;
                                } else {
                                    if (responseData.getData() != null) {
                                        Message msg = new Message();
                                        msg.what = MSG_NETWORK_REQUEST_ERROR;
                                        msg.obj = responseData.getData();
                                        mHandler.sendMessage(msg);
                                    } else {
                                        Message msg = new Message();
                                        msg.what = MSG_NETWORK_REQUEST_ERROR;
                                        msg.obj = getResources().getString(R.string.network_error);
                                        mHandler.sendMessage(msg);
                                    }
                                    mHandler.sendEmptyMessage(MSG_NETWORK_ERROR);
                                }
                            }
                            
                        } catch (Exception e) {
                            Log.e(TAG, "MSG_UPDATE_PROFILE_SUCCESS -- run() e = " + e.toString());
                        }
                    }
                    // Reached after the saves whether or not the signed-up refresh succeeded,
                    // including when it threw an exception.
                    mHandler.sendEmptyMessage(MSG_SET_SERVER_USER_INFO_INTO_DB);
                }
            }).start();
            break;
        // Local values fill the form first, then the server fetch replaces them when it returns.
        case MSG_READ_USER_INFO_FROM_DB_SUCCESS:
            setUserInfoFromDB();
            getUserInfoFromServer();
            break;
        case MSG_SET_SERVER_USER_INFO_INTO_UI:
            showServerUserInfo2UI(msg.obj);
            break;
        // New sign-ups see the success dialog, whose button leaves the screen. Existing users
        // leave at once.
        case MSG_SET_SERVER_USER_INFO_INTO_DB:
            if (isSigned) {
                showRegisterSuccessDailog();
            } else {
                startAntaActivity();
            }
            break;
        // Sent by downloadUserPhoto after the file is saved, so the image is decoded here on the
        // main thread.
        case MSG_DOWNLOAD_USER_PHOTO_SUCCESS:
            if (mPhotoImageView != null) {
                if (mPhotoPath != null && !mPhotoPath.trim().equals("")) {
                    Bitmap bitmap = BitmapFactory.decodeFile(mPhotoPath);
                    if (bitmap != null) {
                        mPhotoImageView.setImageBitmap(bitmap);
                    }
                }
            }
            break;
        // A canceled request leaves the screen open but disables saving, password change and photo
        // upload.
        case MSG_NETWORK_REQUEST_CANCEL:
            showThoast("request canceled by use");
            mOKButton.setEnabled(false);
            mChangePWButton.setEnabled(false);
            mUploadPhotoButton.setEnabled(false);
            break;
        case MSG_NETWORK_REQUEST_MODIFY_UID_START:
            showLoadingDailog(getResources().getString(R.string.update_profile_uid_loading_dailog_text));
            break;
        // msg.obj is the new user id. Setting "ID_SET" makes the change-id button show a toast
        // instead of the dialog from then on.
        case MSG_MODIFY_UID_SUCCESS:
            
            String newID =  (String) msg.obj;
            if(mUserIdTextView != null && newID != null){
                mUserIdTextView.setText(newID);
            }
            showThoast(getResources().getString(R.string.update_profile_modify_id_success));
            if (mModifyUserIdDailog != null && mModifyUserIdDailog.isShowing()) {
                mModifyUserIdDailog.dismiss();
            }
			Utils.setSharedPreferenceValue(this, "ID_SET", true);
            break;
            
        // Province and city names come from setProvinceFromServer and setCityFromServer on a
        // worker thread and are set here, because views must be changed on the main thread.
        case MSG_SET_PROVINCE_FROM_SERVER:
            
            String privinceName = msg.obj.toString();
            Log.v("Item", "privinceName = " + privinceName);
            mProvinceLabel.setText(privinceName);
            
            break;
            
        case MSG_SET_CITY_FROM_SERVER:
            String cityName = msg.obj.toString();
            mCityLabel.setText(cityName);
            break;
        // The availability result is drawn into the open change-id dialog only while its views
        // exist.
        case MSG_NETWORK_REQUEST_CHECK_UID_SUCCESS:
            if (mCheckUserIdImageView != null && mCheckUserIdTextView != null) {
                mCheckUserIdImageView.setVisibility(View.VISIBLE);
                mCheckUserIdImageView.setImageDrawable(getResources().getDrawable(R.drawable.user_icon_id_ok));
                mCheckUserIdTextView.setVisibility(View.VISIBLE);
                mCheckUserIdTextView.setText(getResources().getString(R.string.update_profile_modify_id_checkid_visible_message));
                mCheckUserIdTextView.setTextColor(0xff05989c);
            }
            break;
        case MSG_NETWORK_REQUEST_CHECK_UID_HAS_SAME_ID: 
            if (mCheckUserIdImageView != null && mCheckUserIdTextView != null) {
                mCheckUserIdImageView.setVisibility(View.VISIBLE);
                mCheckUserIdImageView.setImageDrawable(getResources().getDrawable(R.drawable.user_icon_id_no));
                mCheckUserIdTextView.setVisibility(View.VISIBLE);
                mCheckUserIdTextView.setText(getResources().getString(R.string.update_profile_modify_id_checkid_invisible_message));
                mCheckUserIdTextView.setTextColor(0xffff0000);
            }
            break;
        default:
            break;
        }
        return false;
    }
    
    /**
     * Stores the local id, trimmed names, gender and current photo path in preferences, and gives
     * the gender to Utils as well.
     */
    protected void saveUserInfo2SP() {
	  Utils.setSharedPreferenceValue(UpdateProfileActivity.this, "ID",mID);
	  Utils.setSharedPreferenceValue(UpdateProfileActivity.this, "NAME",mNameEditText.getText().toString().trim());
	  Utils.setSharedPreferenceValue(UpdateProfileActivity.this, "NICKNAME",mNickNameEditText.getText().toString().trim());
	  Utils.setSharedPreferenceValue(UpdateProfileActivity.this, "Gender", mGender);
	  Utils.setSharedPreferenceValue(UpdateProfileActivity.this, "USER_PHOTO_LOCAL", mPhotoPath);
	  Utils.setGender(mGender);
    }
    
    /**
     * Non-cancelable dialog sized to 90% of the screen width and half its height. Its button is
     * the only way out, and it calls startAntaActivity.
     */
    private void showRegisterSuccessDailog() {
        View view = LayoutInflater.from(UpdateProfileActivity.this).inflate(R.layout.signup_success_dailog_layout, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(UpdateProfileActivity.this);
        builder.setView(view);
        mSignUpSuccessDailog = builder.create();

        Window window = mSignUpSuccessDailog.getWindow();
        window.setGravity(Gravity.CENTER);
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = window.getAttributes();
        params.height = (int) (display.getHeight() * 0.5);
        params.width = (int) (display.getWidth() * 0.9);
        window.setAttributes(params);
        mSignUpSuccessDailog.setCancelable(false);

        mSignUpSuccessDailog.setCanceledOnTouchOutside(false);
        mSignUpSuccessDailog.show();

        Button changeBtn = (Button)view.findViewById(R.id.signup_success_dailog_button);
        changeBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mSignUpSuccessDailog.dismiss();
                startAntaActivity();
            }
        });
    }
    
    /**
     * msg.obj is the server's JSON user record. It is parsed, applied to the form, then written to
     * the local database, so the local row matches the server once the fetch succeeds.
     */
    private void showServerUserInfo2UI(Object obj) {
        if (obj == null) {
            return;
        }
        Gson gson = new Gson();
        getUsersResponseData data = gson.fromJson(obj.toString(), getUsersResponseData.class);
        
        if (data == null) {
            return;
        }
        Log.v(TAG, "data = " + data.getBirthday());
        Log.v(TAG, "data = " + data.getName());
        Log.v(TAG, "data = " + data.getEmail());
        Log.v(TAG, "data = " + data.getBirthday());
        Log.v(TAG, "data = " + data.getClothingSize());
        Log.v(TAG, "data = " + data.getResidenceProvince());
        Log.v(TAG, "data = " + data.getResidenceCity());
        Log.v(TAG, "data(user photo) = " + data.getUserPhoto());
        
        setUserInfoFromServer(data);
        saveUserInfo2DB();
    }
    
    /**
     * Copies server fields into the views. Order matters: checking a gender radio button runs the
     * gender listener, which sets mGender and mShoeSizeItems that the shoe size code below reads.
     */
    private void setUserInfoFromServer(getUsersResponseData data) {
		// The fixed account row shows the server's email or phone, to match the login type.
		if(mLoginType == Utils.LoginOrSignType.EMAIL.ordinal() && data.getEmail() != null){
			mUsersContentTextView.setText(data.getEmail());
		} else if(mLoginType == Utils.LoginOrSignType.PHONE.ordinal() && data.getPhone() != null){
			mUsersContentTextView.setText(data.getPhone());
		}
        if (data.getName() != null) {
            mNameEditText.setText(data.getName());
        }
        // A blank server nickname is shown as the fixed default nickname that saveUserInfo2DB also
        // stores for blank input. A null nickname leaves the field alone.
        if (data.getNickName() != null) {
            if (data.getNickName().trim().equals("")) {
                mNickNameEditText.setText("ANTA RUNNER");
            } else {
                mNickNameEditText.setText(data.getNickName());
            }
        }
        if (data.getPhone() != null) {
            mPhoneEditText.setText(data.getPhone());
        }
        if (data.getEmail() != null) {
            mEmailEditText.setText(data.getEmail());
        }
        // A server gender of 0 checks the female button; every other value checks the male one.
        if (data.getGender() == 0) {
            mWemanRadioButton.setChecked(true);
        } else {
            mManRadioButton.setChecked(true);
        }
        // The server birthday is a timestamp such as "1990-05-03T00:00:00.000Z". Splitting on "T"
        // and then "-" gives year "1990", month "05" and day "03".
        if (data.getBirthday() != null) {
            String tmpBirth1[] = data.getBirthday().split("T");
            String tmpBirth[] = tmpBirth1[0].split("-");
            for (int i=0; i<tmpBirth1.length; i++) {
                Log.v(TAG, "tmpBirth1[] = " + tmpBirth1[i]);
            }
            for (int i=0; i<tmpBirth.length; i++) {
                Log.v(TAG, "tmpBirth[] = " + tmpBirth[i]);
            }

    	    // The day is read from the date part of Birthday: Birthday_s, a float, is rounded by
    	    // up to half a minute, which moves a midnight into the day before.
    	    int year = Integer.valueOf(tmpBirth[0]);
            // Zero-based like Calendar.MONTH: a month of 4 becomes 5 after the increment below
            // and is shown as "05".
            int month = Integer.valueOf(tmpBirth[1]) - 1; 
            // Example: "03" parses to 3 and is shown as "03"; "12" stays "12".
            int day = Integer.valueOf(tmpBirth[2]);
            
            ++month;  
            String monthStr = (month < 10)? ("0" + month):(month+"");  
            String dayStr = (day < 10)? ("0" + day):(day+"");  
    	 
            mDateYearLabel.setText(year+"");  
            mDateMonthLabel.setText(monthStr);  
            mDateDayLabel.setText(dayStr);  

        }
        // Height and weight are shown as the number followed by the unit text, the same form
        // onResult writes and the save code strips back to the number.
        mHeightTextView.setText(String.valueOf(data.getHeight())+getResources().getString(R.string.update_profile_height_unit_text));
        mWeightTextView.setText(String.valueOf(data.getBodyWeight())+getResources().getString(R.string.update_profile_weight_unit_text));
		Log.d(TAG,"get from sever shoes index: " + data.getShoeSize());
        // Decoding the server size: values 1 to 99 are female list index + 1, and values from 100
        // are male list index + 100. Example: 105 shows male entry 5, and 7 shows female entry 6.
        // An index past the end shows the last entry, and 0 changes nothing.
        if (data.getShoeSize() >= 0) {
            if (mGender == Utils.GenderType.WEMAN.ordinal()) {
                mShoeSizeItems = getResources().getStringArray(R.array.shoes_size_selector_female);
            } else if (mGender == Utils.GenderType.MAN.ordinal()) {
                mShoeSizeItems = getResources().getStringArray(R.array.shoes_size_selector_male);
            }
            if (mShoeSizeItems != null && mShoeSizeItems.length > 0) {
                if (data.getShoeSize() < 100) {
                    if (data.getShoeSize() > 0) {
                        if (mShoeSizeItems.length > data.getShoeSize() -1) {
                            mShoeSizeLabel.setText(mShoeSizeItems[data.getShoeSize() -1]);
                        } else {
                            mShoeSizeLabel.setText(mShoeSizeItems[mShoeSizeItems.length - 1]);
                        }
                    }
                } else {
                    if (mShoeSizeItems.length > data.getShoeSize() - 100) {
                        mShoeSizeLabel.setText(mShoeSizeItems[data.getShoeSize() -100]);
                    } else {
                        mShoeSizeLabel.setText(mShoeSizeItems[mShoeSizeItems.length - 1]);
                    }
                }
            }
        }
        // Profession and education arrive as 1-based indexes and are shown as the matching array
        // entry. A value outside the array leaves the label as it was.
        mClothesSizeLabel.setText(data.getClothingSize());
        for (int i=0; i<mProfessionItems.length; i++) {
            if (i + 1 == Integer.valueOf(data.getProfession()).intValue()) {
                mProfessionLabel.setText(mProfessionItems[i]);
                break;
            }
        }
        
        if (data.getResidenceDetail() != null) {
            mAddrZoneEditText.setText(data.getResidenceDetail());
        }
        
        // The region lookup runs only when both codes are non-zero.
        if (data.getResidenceProvince() != 0 && data.getResidenceCity() != 0) {
            setProvinceAndCity(data);
        }
        
        for (int i=0; i<mEducationItems.length; i++) {
            if (i + 1 == Integer.valueOf(data.getEducation()).intValue()) {
                mEducationLabel.setText(mEducationItems[i]);
                break;
            }
        }
        
        // A photo name starts a download that hides the spinner when done. With no photo the
        // spinner is hidden here.
        if (data.getUserPhoto() != null && !data.getUserPhoto().trim().equals("")) {
            downloadUserPhoto(data.getUserPhoto());
        } else {
            mProgressBar.setVisibility(View.GONE);
        }
    }
    
    /**
     * Resolves region codes to names on a worker thread. The final post goes to the same handler
     * queue as the city list reload and both label messages, so saveUserInfo2DB runs after them
     * and can turn the new labels back into codes.
     */
    private void setProvinceAndCity(final getUsersResponseData data) {
        

        new Thread(new Runnable() {
            
            @Override
            public void run() {
                
                Log.v("Item", "data.getResidenceProvince() = " + data.getResidenceProvince());
                Log.v("Item", "data.getResidenceCity() = " + data.getResidenceCity());
                setCityFromServer(data);
                setProvinceFromServer(data);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        saveUserInfo2DB();
                    }
                });
            }
        }).start();
    }
    
    /**
     * Finds the province whose proCode equals the server's province code, and posts a reload of
     * its cities to the main thread. It then looks up the city name by its code and posts it with
     * MSG_SET_CITY_FROM_SERVER.
     */
    private void setCityFromServer(getUsersResponseData data) {
        String selection = "code = ? ";
        String selectionArgs[] = null;
        String cityName = null;
                
        if (data != null) {
            Log.v("tao", "mUserInfo != null && mUserInfo.addrProvince != null");
            Log.v("tao", "mProvinceList.size() = " + mProvinceList.size());
            Log.v("tao", "mUserInfo.addrProvince " + mUserInfo.addrProvince);
            for (int i=0; i<mProvinceList.size(); i++) {
                if (Integer.valueOf(mProvinceList.get(i).proCode).intValue() ==
                        data.getResidenceProvince()) {
                    final int index = i;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            readCityFromDB(index);
                        }
                    });
                    break;
                }
            }
        }
        // Uses the last row whose code equals the city code. With no match, no message is sent and
        // the label keeps its text.
        selectionArgs = new String[1];
        selectionArgs[0] = String.valueOf(data.getResidenceCity());
        CityDatabaseHelper dbHelper = new CityDatabaseHelper(UpdateProfileActivity.this,
                DB_NAME, 1);
        SQLiteDatabase sqliteDatabase = dbHelper.getReadableDatabase();
        Cursor cursor = sqliteDatabase.query("nation", null, selection, selectionArgs, null, null, null);
        while(cursor.moveToNext()) { 
            cityName = cursor.getString(cursor.getColumnIndex("city"));
            Log.v("Item", "cityName = " + cityName);
        }
        cursor.close();
        dbHelper.close();
        
        if (cityName != null) {
            Message message = new Message();
            message.what = MSG_SET_CITY_FROM_SERVER;
            message.obj = cityName;
            mHandler.sendMessage(message);
        }
    }
    
    /**
     * Looks up the province name by the server's province code and posts it with
     * MSG_SET_PROVINCE_FROM_SERVER. With no match, nothing is posted.
     */
    protected void setProvinceFromServer(getUsersResponseData data) {
        String selection = "code = ? ";
        String selectionArgs[] = null;
        String provinceName = null;
        
        selectionArgs = new String[1];
        selectionArgs[0] = String.valueOf(data.getResidenceProvince());
        CityDatabaseHelper dbHelper = new CityDatabaseHelper(UpdateProfileActivity.this,
                DB_NAME, 1);
        SQLiteDatabase sqliteDatabase = dbHelper.getReadableDatabase();
        Cursor cursor = sqliteDatabase.query("nation", null, selection, selectionArgs, null, null, null);
        while(cursor.moveToNext()) { 
            provinceName = cursor.getString(cursor.getColumnIndex("province"));
            Log.v("Item", "provinceName = " + provinceName);
        }
        cursor.close();
        dbHelper.close();
        if (provinceName != null) {
            Message message = new Message();
            message.what = MSG_SET_PROVINCE_FROM_SERVER;
            message.obj = provinceName;
            mHandler.sendMessage(message);
        }
    }
    
    /**
     * Downloads the named photo on a worker thread, decodes it, saves it under the cache directory
     * through Utils.saveMyBitmap, and stores that path through saveUserPhoto2DB. A blank name
     * returns at once.
     */
    private void downloadUserPhoto(final String userPhoto) {
        if (userPhoto == null || userPhoto.trim().equals("")) {
            return;
        }
        final String uri = CloudApi.BaseUri + "/files/download/" + "users/" + userPhoto;
        Log.v("tao","url = " + uri);
        
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                
                CloudApi cloudApi = new CloudApi(UpdateProfileActivity.this);
                CloudResponeseData responseData = cloudApi.downloadImage(uri);
                if (responseData.getStatusCode() == HttpURLConnection.HTTP_OK) {
                    //Handle respone
                    if (responseData.getData() != null) {
                        // The response body is an input stream. It is decoded into a bitmap first
                        // and closed afterwards.
                        Bitmap bitmap = BitmapFactory.decodeStream((InputStream) (responseData.getData()));
                        try {
                            ((InputStream) responseData.getData()).close();
                        } catch (IOException e) {
                            Log.v(TAG, "close photo stream failed", e);
                        }

						// The saved file's path becomes mPhotoPath. isSetUserPhoto stays false, so
						// a later profile save neither uploads nor rewrites this downloaded photo.
						mPhotoPath = Utils.saveMyBitmap(bitmap, userPhoto, getCacheDir().getPath());
                        saveUserPhoto2DB();
                    }
                    mHandler.sendEmptyMessage(MSG_DOWNLOAD_USER_PHOTO_SUCCESS);
                } else {
                    // A canceled download returns before the finish message, so the loading dialog
                    // and spinner are left as they are.
                    if (responseData.getStatusCode() == CloudHttpApiError.NET_CONNECT_CANCEL) {
                        mHandler.sendEmptyMessage(MSG_NETWORK_REQUEST_CANCEL);
                        return;
                    } else {
                        if (responseData.getData() != null) {
                            Message msg = new Message();
                            msg.what = MSG_NETWORK_REQUEST_ERROR;
                            msg.obj = responseData.getData();
                            mHandler.sendMessage(msg);
                        } else {
                            Message msg = new Message();
                            msg.what = MSG_NETWORK_REQUEST_ERROR;
                            msg.obj = getResources().getString(R.string.network_error);
                            mHandler.sendMessage(msg);
                        }
                    }
                }
                mHandler.sendEmptyMessage(MSG_NETWORK_REQUEST_FINISH);
            }
        }).start();
    }
    
    /**
     * Fetches the server profile on a worker thread. On HTTP 200 the raw response data goes to
     * MSG_SET_SERVER_USER_INFO_INTO_UI for parsing on the main thread.
     */
    private void getUserInfoFromServer() {
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                CloudApi cloudApi = new CloudApi(UpdateProfileActivity.this);
                CloudResponeseData responseData = cloudApi.getUsers();
                if (responseData.getStatusCode() == HttpURLConnection.HTTP_OK) {
					Log.v("UpdateProfileActivity","responseData = "+responseData.getData());
                    Message msg = new Message();
                    msg.what = MSG_SET_SERVER_USER_INFO_INTO_UI;
                    msg.obj = responseData.getData();
                    mHandler.sendMessage(msg);
                } else {
                    if (responseData.getStatusCode() == CloudHttpApiError.NET_CONNECT_CANCEL) {
                        mHandler.sendEmptyMessage(MSG_NETWORK_REQUEST_CANCEL);
                    } else {
                        // An ACS_DENY status returns with no message, so the user sees no error
                        // and no network notice.
                        if (responseData.getStatusCode() == CloudHttpApiError.ACS_DENY) {
                            return;
                        }
                        if (responseData.getData() != null) {
                            Message msg = new Message();
                            msg.what = MSG_NETWORK_REQUEST_ERROR;
                            msg.obj = responseData.getData();
                            mHandler.sendMessage(msg);
                        } else {
                            Message msg = new Message();
                            msg.what = MSG_NETWORK_REQUEST_ERROR;
                            msg.obj = getResources().getString(R.string.network_error);
                            mHandler.sendMessage(msg);
                        }
                        // Other failures show the error text, then the non-finishing network
                        // notice, which disables saving.
                        mHandler.sendEmptyMessage(MSG_NETWORK_ERROR);
                    }
                }
            }
        }).start();
    }
 
    /**
     * Fills the form from mUserInfo. Gender is set before the shoe size because the gender
     * listener loads mShoeSizeItems. Provinces are set before cities because readCityFromDB fills
     * the list that the city codes are matched against.
     */
    private void setUserInfoFromDB() {
		if(Utils.LoginOrSignType.EMAIL.ordinal() == mLoginType){
            mUsersContentTextView.setText(mUserInfo.email);
		} else if(Utils.LoginOrSignType.PHONE.ordinal() == mLoginType){
            mUsersContentTextView.setText(mUserInfo.phoneNum);
		}
        if (mUserInfo != null && mUserInfo.realName != null) {
            mNameEditText.setText(mUserInfo.realName);
        }
        if (mUserInfo != null && mUserInfo.nickName != null) {
            mNickNameEditText.setText(mUserInfo.nickName);
        }
        if (mUserInfo != null && mUserInfo.phoneNum != null) {
            mPhoneEditText.setText(mUserInfo.phoneNum);
        }
        if (mUserInfo != null && mUserInfo.email != null) {
            mEmailEditText.setText(mUserInfo.email);
        }
        // Only 0 and 1 check a button; any other stored value leaves gender unchosen.
        if (mUserInfo != null && mUserInfo.gender == 0) {
            mWemanRadioButton.setChecked(true);
        } else if (mUserInfo != null && mUserInfo.gender == 1){
            mManRadioButton.setChecked(true);
        }
        // The local birthday is stored as year-month-day with dashes, for example "1990-05-03", so
        // splitting on "-" fills the three labels directly.
        if (mUserInfo != null && mUserInfo.birthday != null) {
            String tmpBirth[] = mUserInfo.birthday.split("-");
            mDateYearLabel.setText(tmpBirth[0]);
            mDateMonthLabel.setText(tmpBirth[1]);
            mDateDayLabel.setText(tmpBirth[2]);
        }
        if (mUserInfo != null) {
            mHeightTextView.setText(String.valueOf(mUserInfo.height)+getResources().getString(R.string.update_profile_height_unit_text));
        }
        if (mUserInfo != null) {
            mWeightTextView.setText(String.valueOf(mUserInfo.weight)+getResources().getString(R.string.update_profile_weight_unit_text));
        }
        if (mUserInfo != null) {
		  Log.v("UpdateProfileActivity","mUserInfo.shoeSize = " + mUserInfo.shoeSizeIndex);
            // male sizes are stored as index + 100, female sizes as index + 1
            if (mUserInfo.shoeSizeIndex > 99) {
            	// Example: a stored 105 shows male entry 5, and a stored 3 shows female entry 2.
            	// Values out of range or 0 leave the label empty.
            	if (mShoeSizeItems.length > mUserInfo.shoeSizeIndex - 100)
            		mShoeSizeLabel.setText(mShoeSizeItems[mUserInfo.shoeSizeIndex - 100]);
            } else if (mShoeSizeItems.length >= mUserInfo.shoeSizeIndex && mUserInfo.shoeSizeIndex > 0) {
            	mShoeSizeLabel.setText(mShoeSizeItems[mUserInfo.shoeSizeIndex - 1]);
            }
        }
        if (mUserInfo != null && mUserInfo.clotheSize != null) {
            mClothesSizeLabel.setText(mUserInfo.clotheSize);
        }
        // The stored province code selects the label and reloads that province's cities, so the
        // city code below can be matched.
        if (mUserInfo != null && mUserInfo.addrProvince != null) {
            Log.v("tao", "mUserInfo != null && mUserInfo.addrProvince != null");
            Log.v("tao", "mProvinceList.size() = " + mProvinceList.size());
            Log.v("tao", "mUserInfo.addrProvince " + mUserInfo.addrProvince);
            for (int i=0; i<mProvinceList.size(); i++) {
                if (mProvinceList.get(i).proCode.equals(mUserInfo.addrProvince)) {
                    mProvinceLabel.setText(mProvinceList.get(i).proName);
                    readCityFromDB(i);
                    break;
                }
            }
        }
        if (mUserInfo != null && mUserInfo.addrCity != null) {
            Log.v("tao", "mUserInfo != null && mUserInfo.addrProvince != null");
			Log.v("tao","mCityList.size() = "+mCityList.size());
			Log.v("tao","mUserInfo.addrProvince "+mUserInfo.addrProvince);
            // The loop does not stop at a match, so if several cities share a code, the last one
            // is shown.
            for (int i=0; i<mCityList.size(); i++) {
                if (mCityList.get(i).CityCode.equals(mUserInfo.addrCity)) {
					mCityLabel.setText(mCityList.get(i).CityName);
                }
            }
        }
        if (mUserInfo != null && mUserInfo.addrZone != null) {
            Log.v("UpdateProfileActivity", "mUserInfo.addrZone = "+ mUserInfo.addrZone);
            mAddrZoneEditText.setText(mUserInfo.addrZone);
        }
        if (mUserInfo != null && mUserInfo.profession != null) {
            mProfessionLabel.setText(mUserInfo.profession);
        }
        if (mUserInfo != null && mUserInfo.education != null) {
            mEducationLabel.setText(mUserInfo.education);
        }
        // A stored photo path is shown and becomes mPhotoPath. isSetUserPhoto stays false, so it
        // is not uploaded again.
        if (mUserInfo != null && mUserInfo.userPhotoPath != null && !mUserInfo.userPhotoPath.trim().equals("")) {
            if (mPhotoImageView != null) {
                mPhotoPath = mUserInfo.userPhotoPath;
                Bitmap bitmap = BitmapFactory.decodeFile(mUserInfo.userPhotoPath);
                if (bitmap != null) {
                    mPhotoImageView.setImageBitmap(bitmap);
                }
            }
        }
    }

	/**
	 * Handles the change-id, change-password, photo and save buttons. Every network call starts
	 * its own thread, with START and FINISH messages around the request.
	 */
	@Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.modify_userid_btn:
			Log.v("UpdateProfileActivity","Utils.getSharedPreferenceBooleanValue(this, Utils.ID_SET, false) = "+ Utils.getSharedPreferenceBooleanValue(this, "ID_SET", false));
			// The "ID_SET" preference is set after one successful change, which blocks the dialog
			// from then on.
			if (Utils.getSharedPreferenceBooleanValue(this, "ID_SET", false)) {
				showThoast(getResources().getString(R.string.update_profile_have_modified_uid));
			}else {
            showModifyUserIdDailog();
			}
            break;
        case R.id.modify_password_btn:
            
            final View view = LayoutInflater.from(UpdateProfileActivity.this).inflate(R.layout.changepw_dailog, null);
            // Builds the password dialog at 90% of the screen width and half its height. Touches
            // outside it do not close it, and a success message closes it.
            AlertDialog.Builder builder = new AlertDialog.Builder(UpdateProfileActivity.this, R.style.CustomDialog);
            builder.setView(view);

            mModifyPasswordDailog = builder.create();

            Window window = mModifyPasswordDailog.getWindow();
            window.setGravity(Gravity.CENTER);
            Display display = getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams params = window.getAttributes();
            params.height = (int) (display.getHeight() * 0.5);
            params.width = (int) (display.getWidth() * 0.9);
            window.setAttributes(params);

            mModifyPasswordDailog.setCanceledOnTouchOutside(false);
            mModifyPasswordDailog.show();

            Button changeBtn = (Button)view.findViewById(R.id.ok_btn);
            final EditText originPasswordEditText = (EditText)view.findViewById(R.id.origin_password_edittext);
            final EditText passwordEditText = (EditText)view.findViewById(R.id.new_password_edittext);
            final EditText passwordAgainEditText = (EditText)view.findViewById(R.id.new_again_password_edittext);

            changeBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Checks in order: each field must be filled, the two new entries must match
                    // after trimming, and the new password must differ from the old. The first
                    // failing check shows its toast.
                    if (originPasswordEditText.getText().toString().equals("")) {
                        showThoast(getResources().getString(R.string.update_profile_modify_password_warning_old_password_not_null));
                    } else if (passwordEditText.getText().toString().equals("")) {
                        showThoast(getResources().getString(R.string.update_profile_modify_password_warning_new_password_not_null));
                    } else if (passwordAgainEditText.getText().toString().equals("")) {
                        showThoast(getResources().getString(R.string.update_profile_modify_password_warning_new_double_password_not_null));
                    } else if (!(passwordEditText.getText().toString().trim().equals(passwordAgainEditText.getText().toString().trim()))) {
                        showThoast(getResources().getString(R.string.update_profile_modify_password_warning_password_not_same));
                    } else if (passwordEditText.getText().toString().trim().equals(originPasswordEditText.getText().toString().trim())) {
                        showThoast(getResources().getString(R.string.update_profile_modify_password_warning_new_password_is_same_to_original_text));
                    } else if (passwordEditText.getText().toString().trim().equals(passwordAgainEditText.getText().toString().trim())) {
                        if (!(Utils.isLetterOrDigit(originPasswordEditText.getText().toString().trim())) ||
                        !(Utils.isLetterOrDigit(passwordEditText.getText().toString().trim())) ||
                        !(Utils.isLetterOrDigit(passwordAgainEditText.getText().toString().trim())) ) {
                            Toast.makeText(UpdateProfileActivity.this, getResources().getString(R.string.home_sign_up_password_illegal_text), Toast.LENGTH_SHORT).show();
                        } else {
                            // The request runs off the main thread. mUser is the login name sent
                            // to changePWRequest, and the trimmed field values are read inside the
                            // thread.
                            mChangePWThread = new Thread(new Runnable() {
                                public void run() {
                                    mHandler.sendEmptyMessage(MSG_NETWORK_REQUEST_CHANGE_PASSWORD_START);
                                    changePWRequest(mUser, originPasswordEditText.getText().toString().trim(),
                                                    passwordEditText.getText().toString().trim(),
                                                    passwordAgainEditText.getText().toString().trim());
                                    mHandler.sendEmptyMessage(MSG_NETWORK_REQUEST_FINISH);
                                }
                            });
                            mChangePWThread.start();
                        }

                    }
                }
            });
            break;
        // Both the photo image and the upload button open the phone photo chooser. Its result
        // arrives in onActivityResult under the PhotoChooserUtility request codes.
        case R.id.photo_imageview:
            PhotoChooserUtility.choosePhotoFromPhone(UpdateProfileActivity.this);
            break;
        case R.id.photo_upload_btn:
            PhotoChooserUtility.choosePhotoFromPhone(UpdateProfileActivity.this);
            break;
        case R.id.upload_all_btn:
            // The update is sent only when gender, all three birthday parts, height and weight are
            // filled.
            if (isAllMustInput()) {
                mUpdateProfileThread = new Thread(new Runnable() {
                    public void run() {
                        mHandler.sendEmptyMessage(MSG_NETWORK_REQUEST_UPDATE_PROFILE_START);
                        sendUpdateProfileRequest();
                        mHandler.sendEmptyMessage(MSG_NETWORK_REQUEST_FINISH);
                    }
                });
                mUpdateProfileThread.start();
            }
            break;
        default:
            break;
        }
    }
    
    /**
     * Recolours the required titles first, then stops at the first empty required field. It gives
     * that field focus, shows one toast and returns false; it returns true only when all are set.
     */
    private boolean isAllMustInput() {

		setUserInfoTitleColor();

        if (!mManRadioButton.isChecked() && !mWemanRadioButton.isChecked()) {
            mGenderRadioGroup.requestFocus();
            showThoast(getResources().getString(R.string.update_profile_must_input_thoast_text));
			mGenderTitleTextView.requestFocus();
            return false;
        } else if (mDateYearLabel.getText() == null || mDateYearLabel.getText().toString().trim().equals("")) {
			mBirthdayContextLayout.requestFocus();
            showThoast(getResources().getString(R.string.update_profile_must_input_thoast_text));
			mBirthdayTitleTextView.requestFocus();
            return false;
        } else if (mDateMonthLabel.getText() == null || mDateMonthLabel.getText().toString().trim().equals("")){
			mBirthdayContextLayout.requestFocus();
            showThoast(getResources().getString(R.string.update_profile_must_input_thoast_text));
			mBirthdayTitleTextView.requestFocus();
            return false;
        } else if (mDateDayLabel.getText() == null || mDateDayLabel.getText().toString().trim().equals("")){
			mBirthdayContextLayout.requestFocus();
            showThoast(getResources().getString(R.string.update_profile_must_input_thoast_text));
			mBirthdayTitleTextView.requestFocus();
            return false;
        } else if ( mHeightTextView.getText() == null || mHeightTextView.getText().toString().trim().equals("")){
			mHeightLayout.requestFocus();
            showThoast(getResources().getString(R.string.update_profile_must_input_thoast_text));
			mHeightTitleTextView.requestFocus();
            return false;
        } else if ( mWeightTextView.getText() == null || mWeightTextView.getText().toString().trim().equals("")){
			mWeightLayout.requestFocus();
            showThoast(getResources().getString(R.string.update_profile_must_input_thoast_text));
			mWeightTitleTextView.requestFocus();
            return false;
        } else {
            return true;
        }
    }
    
    /**
     * Builds the change-id dialog. The check button asks the server whether the id is free, and
     * the OK button submits it once Utils.isUserIdRule accepts it. Results come back as handler
     * messages that update the dialog's check views or close it.
     */
    private void showModifyUserIdDailog() {
        
        View view = LayoutInflater.from(UpdateProfileActivity.this).inflate(R.layout.modify_userid_dailog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(UpdateProfileActivity.this, R.style.CustomDialog);
        builder.setView(view);

        mModifyUserIdDailog = builder.create();

        Window window = mModifyUserIdDailog.getWindow();
        window.setGravity(Gravity.CENTER);
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = window.getAttributes();
        params.height = (int) (display.getHeight() * 0.5);
        params.width = (int) (display.getWidth() * 0.9);
        window.setAttributes(params);

        mModifyUserIdDailog.setCanceledOnTouchOutside(false);

        Button userIdBtn = (Button)view.findViewById(R.id.ok_btn);
        Button checkIdBtn = (Button)view.findViewById(R.id.check_id_btn);
        mCheckUserIdImageView = (ImageView)view.findViewById(R.id.check_userid_dailog_id_is_useful_imageview);
        mCheckUserIdTextView = (TextView)view.findViewById(R.id.check_userid_dailog_id_is_useful_textview);
        final EditText useridEditText = (EditText)view.findViewById(R.id.userid_edittext);
        
        checkIdBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // A blank id is not checked at all, and no message is shown.
                if (!useridEditText.getText().toString().trim().equals("")) {
                    
                    mCheckIdThread = new Thread(new Runnable() {
                        
                        @Override
                        public void run() {
                            mHandler.sendEmptyMessage(MSG_NETWORK_REQUEST_MODIFY_UID_START);
                            checkUserIdRequest(useridEditText.getText().toString().trim());
                            mHandler.sendEmptyMessage(MSG_NETWORK_REQUEST_FINISH);
                        }
                    });
                    mCheckIdThread.start();
                }
            }
        });
        
        userIdBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (useridEditText.getText().toString().trim().equals("") || 
                        !Utils.isUserIdRule(useridEditText.getText().toString().trim())) {
                    showThoast(getResources().getString(R.string.update_profile_modify_uid_format_error));
                } else {
                    // Submitting the id reuses the mChangePWThread field for its request thread.
                    mChangePWThread = new Thread(new Runnable() {
                        
                        @Override
                        public void run() {
                            mHandler.sendEmptyMessage(MSG_NETWORK_REQUEST_MODIFY_UID_START);
                            modifyUserIdRequest(useridEditText.getText().toString().trim());
                            mHandler.sendEmptyMessage(MSG_NETWORK_REQUEST_FINISH);
                        }
                    });
                    mChangePWThread.start();
                }
            }
        });
        
        mModifyUserIdDailog.show();
    }
    
    /**
     * Opens the system image picker. The result comes back under RESULT_LOAD_IMAGE and is read
     * through the MediaStore DATA column.
     */
    private void openGallery(){
        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(i, RESULT_LOAD_IMAGE);
    }
    
    /**
     * Sends the old password, the new one and its repeat as three request items. The id parameter
     * is not part of the request. Success passes the new password on for storing; a cancel sends
     * nothing, and other failures send the error text.
     */
    private void changePWRequest(String id, String oPassword, String nPassword, String cPassword) {
        CloudApi cloudApi = new CloudApi(UpdateProfileActivity.this);
        final CloudRequestData requestData = new CloudRequestData();
        requestData.getDatalist().clear();
        CloudRequestDataItem item = new CloudRequestDataItem();
        item.setKey(ORIGIN_PASSWORD_KEY);
        item.setValue(oPassword);
        requestData.getDatalist().add(item);
        
        CloudRequestDataItem item1 = new CloudRequestDataItem();
        item1.setKey(NEW_PASSWORD_KEY);
        item1.setValue(nPassword);
        requestData.getDatalist().add(item1);
        
        CloudRequestDataItem item2 = new CloudRequestDataItem();
        item2.setKey(NEW_PASSWORD_AGAIN_KEY);
        item2.setValue(cPassword);
        requestData.getDatalist().add(item2);

        CloudResponeseData responseData = cloudApi.changePW(requestData);
        if (responseData.getStatusCode() == HttpURLConnection.HTTP_OK) {
            Message msg = new Message();
            msg.what = MSG_CHANGE_PASSWORD_SUCCESS;
            msg.obj = nPassword;
            mHandler.sendMessage(msg);
        } else if (responseData.getStatusCode() != CloudHttpApiError.NET_CONNECT_CANCEL) {
            if (responseData.getData() != null) {
                Message msg = new Message();
                msg.what = MSG_NETWORK_REQUEST_ERROR;
                msg.obj = responseData.getData();
                mHandler.sendMessage(msg);
            } else {
                Message msg = new Message();
                msg.what = MSG_NETWORK_REQUEST_ERROR;
                msg.obj = getResources().getString(R.string.network_error);
                mHandler.sendMessage(msg);
            }
        }
    }
    
    /**
     * Sends the new id under "UserId". On success the id goes to the handler, and the "UID"
     * preference is updated from this worker thread.
     */
    private void modifyUserIdRequest(String userid) {
        CloudApi cloudApi = new CloudApi(UpdateProfileActivity.this);
        final CloudRequestData requestData = new CloudRequestData();
        
        requestData.getDatalist().clear();
        CloudRequestDataItem item = new CloudRequestDataItem();
        item.setKey("UserId");
        item.setValue(userid);
        requestData.getDatalist().add(item);
        
        CloudResponeseData responseData = cloudApi.changeUserId(requestData);
        if (responseData.getStatusCode() == HttpURLConnection.HTTP_OK) {
            Message msg = new Message();
            msg.what = MSG_MODIFY_UID_SUCCESS;
            msg.obj = userid;
            mHandler.sendMessage(msg);
            Utils.setSharedPreferenceValue(this, "UID", userid);
        } else if (responseData.getStatusCode() != CloudHttpApiError.NET_CONNECT_CANCEL) {
            if (responseData.getData() != null) {
                Message msg = new Message();
                msg.what = MSG_NETWORK_REQUEST_ERROR;
                msg.obj = responseData.getData();
                mHandler.sendMessage(msg);
            } else {
                Message msg = new Message();
                msg.what = MSG_NETWORK_REQUEST_ERROR;
                msg.obj = getResources().getString(R.string.network_error);
                mHandler.sendMessage(msg);
            }
        }
    }
    
    /**
     * HTTP 200 means the id is free. BAD_REQ means it is already taken. A cancel sends nothing,
     * and other failures show an error toast.
     */
    private void checkUserIdRequest(String userid) {
        CloudApi cloudApi = new CloudApi(UpdateProfileActivity.this);
        CloudResponeseData responseData = cloudApi.checkUserId(userid);
        if (responseData.getStatusCode() == HttpURLConnection.HTTP_OK) {
            mHandler.sendEmptyMessage(MSG_NETWORK_REQUEST_CHECK_UID_SUCCESS);
        } else if (responseData.getStatusCode() != CloudHttpApiError.NET_CONNECT_CANCEL) {
            if (responseData.getStatusCode() == CloudHttpApiError.BAD_REQ) {
                mHandler.sendEmptyMessage(MSG_NETWORK_REQUEST_CHECK_UID_HAS_SAME_ID);
            } else if (responseData.getData() != null) {
                Message msg = new Message();
                msg.what = MSG_NETWORK_REQUEST_ERROR;
                msg.obj = responseData.getData();
                mHandler.sendMessage(msg);
            } else {
                Message msg = new Message();
                msg.what = MSG_NETWORK_REQUEST_ERROR;
                msg.obj = getResources().getString(R.string.network_error);
                mHandler.sendMessage(msg);
            }
        }
    }
    
    /**
     * Builds one request item for each profile field and sends it for mUser. Runs on a worker
     * thread, so its toast goes through runOnUiThread. An early return still lets the caller send
     * MSG_NETWORK_REQUEST_FINISH.
     */
    private void sendUpdateProfileRequest() {
        
		CloudApi cloudApi = new CloudApi(UpdateProfileActivity.this);
        final CloudRequestData requestData = new CloudRequestData();
        requestData.getDatalist().clear();
        
        String phone = null;
        String email = null;
        
		// The account's own email or phone is taken from the fixed account row, and the other one
		// from its edit box. Third-party logins take both from the edit boxes.
		if(mLoginType == Utils.LoginOrSignType.EMAIL.ordinal()){
            phone = mPhoneEditText.getText().toString().trim();
            email = mUsersContentTextView.getText().toString().trim();
        } else if(mLoginType == Utils.LoginOrSignType.PHONE.ordinal()){
            phone = mUsersContentTextView.getText().toString().trim();
            email = mEmailEditText.getText().toString().trim();
		} else {
            phone = mPhoneEditText.getText().toString().trim();
            email = mEmailEditText.getText().toString().trim();
        }

        // A non-empty phone that Utils.isMobileNO rejects stops the whole update. An empty phone
        // is allowed and sent as empty.
        if (!phone.trim().equals("") && !Utils.isMobileNO(phone)) {
            runOnUiThread(new Runnable() {
                
                @Override
                public void run() {
                    showThoast(getResources().getString(R.string.update_profile_check_mobile_format_illegal));
                }
            });
            return;
        }

        CloudRequestDataItem item1 = new CloudRequestDataItem();
        CloudRequestDataItem item55 = new CloudRequestDataItem();
        
        item1.setKey(EMAIL_KEY);
        item1.setValue(email);
        requestData.getDatalist().add(item1); 

        item55.setKey(PHONE_KEY);
        item55.setValue(phone);

        requestData.getDatalist().add(item55); 
        
        String nickName = mNickNameEditText.getText().toString().trim();
        CloudRequestDataItem item2 = new CloudRequestDataItem();
        item2.setKey(NICKNAME_KEY);
        item2.setValue(nickName);
        requestData.getDatalist().add(item2);
        
        String name = mNameEditText.getText().toString().trim();
        CloudRequestDataItem item3 = new CloudRequestDataItem();
        item3.setKey(NAME_KEY);
        item3.setValue(name);
        requestData.getDatalist().add(item3);

        String tmpYear = mDateYearLabel.getText().toString().trim();
        String tmpMouth = mDateMonthLabel.getText().toString().trim();
        String tmpDay = mDateDayLabel.getText().toString().trim();
        // Example: labels "1990", "05" and "03" give "1990-05-03T00:00:00.000Z", the timestamp
        // form the server returns.
        String birthday = tmpYear + "-" +tmpMouth + "-" + tmpDay + "T00:00:00.000Z" ;

        CloudRequestDataItem item4 = new CloudRequestDataItem();
        item4.setKey(BIRTHDAY_KEY);
        item4.setValue(birthday);
        requestData.getDatalist().add(item4);
        
        CloudRequestDataItem item5 = new CloudRequestDataItem();
        item5.setKey(GENDER_KEY);
        item5.setValue(mGender);
        requestData.getDatalist().add(item5);

        String heightStrTmp = mHeightTextView.getText().toString().trim();    	
        // Removes the unit suffix by its length. With a two-character unit, "170" plus the unit
        // becomes "170" again.
        String height = heightStrTmp.substring(0, heightStrTmp.length() - getResources().getString(R.string.update_profile_height_unit_text).length());
        CloudRequestDataItem item6 = new CloudRequestDataItem();
        item6.setKey(HEIGHT_KEY);
        item6.setValue(height);
        requestData.getDatalist().add(item6);
        
    	String weightStrTmp = mWeightTextView.getText().toString().trim();   	
    	String weight = weightStrTmp.substring(0, weightStrTmp.length() - getResources().getString(R.string.update_profile_weight_unit_text).length());
    	CloudRequestDataItem item7 = new CloudRequestDataItem();
        item7.setKey(BODY_WEIGHT_KEY);
        item7.setValue(weight);
        requestData.getDatalist().add(item7);
        // The server size is the gender ordinal followed by a two-digit number. Men send the list
        // index and women the index + 1. Example: the sixth female entry (index 5) gives the WEMAN
        // ordinal followed by "06".
        if (mShoeSizeLabel.getText().toString().trim() != null &&!mShoeSizeLabel.getText().toString().trim().equals("")) {
			CloudRequestDataItem item8 = new CloudRequestDataItem();
			item8.setKey(SHOES_SIZE_KEY);
			for (int i = 0; i < mShoeSizeItems.length; i++) {
				if (mShoeSizeItems[i].equals(mShoeSizeLabel.getText().toString().trim())) {
					String text;
					if (mGender == Utils.GenderType.MAN.ordinal()) {
							text = String.valueOf(Utils.GenderType.MAN.ordinal());
							if (i < 10) {
								text += "0";
								text += i;
							} else
								text += i;
					} else {
							text = String.valueOf(Utils.GenderType.WEMAN.ordinal());
							if (i + 1 < 10) {
								text += "0";
								text += (i + 1);
							} else
								text += (i + 1);
					}
					Log.d(TAG,"upload to sever shoes index: " + text);
					item8.setValue(text);
					break;
				}
			}
			requestData.getDatalist().add(item8);
        }
        if (mClothesSizeLabel.getText().toString().trim() != null &&!mClothesSizeLabel.getText().toString().trim().equals("")) {
            CloudRequestDataItem item9 = new CloudRequestDataItem();
            item9.setKey(CLOTHES_SIZE_KEY);
            item9.setValue(mClothesSizeLabel.getText().toString().trim());
            requestData.getDatalist().add(item9);
        }
        // Names are turned back into codes by exact match against the loaded lists. The item is
        // added even when no name matches.
        if (mProvinceLabel.getText() != null && mProvinceLabel.getText().toString().trim() != null && !mProvinceLabel.getText().toString().trim().equals("")) {
            CloudRequestDataItem item10 = new CloudRequestDataItem();
            item10.setKey(ADDRESS_PROVINCE_KEY);
            for (ProvinceItem item : mProvinceList) {
                if (item.proName.equals(mProvinceLabel.getText().toString().trim())) {
                    item10.setValue(item.proCode);
                    break;
                }
            }
            requestData.getDatalist().add(item10);
        }
        
        if (mCityLabel.getText() != null && mCityLabel.getText().toString().trim() != null && !mCityLabel.getText().toString().trim().equals("")) {
            CloudRequestDataItem item11 = new CloudRequestDataItem();
            item11.setKey(ADDRESS_CITY_KEY);
            for (CityItem item : mCityList) {
                if (item.CityName.equals(mCityLabel.getText().toString().trim())) {
                    item11.setValue(item.CityCode);
                    break;
                }
            }
            requestData.getDatalist().add(item11);
        }
        if (mAddrZoneEditText.getText() != null && mAddrZoneEditText.getText().toString().trim() != null && !mAddrZoneEditText.getText().toString().trim().equals("")) {
            CloudRequestDataItem item12 = new CloudRequestDataItem();
            item12.setKey(ADDRESS_DETAIL_KEY);
            item12.setValue(mAddrZoneEditText.getText().toString().trim());
            requestData.getDatalist().add(item12);
        }
        // Only a photo the user picked or cropped in this session is sent, as its local file path.
        if (mPhotoPath != null&& !mPhotoPath.equals("")  && isSetUserPhoto) {
            CloudRequestDataItem item13 = new CloudRequestDataItem();
            item13.setKey(PHOTO_KEY);
            item13.setValue(mPhotoPath);
            requestData.getDatalist().add(item13);
        }
        
        // Profession and education are sent as the 1-based position of the label text in their
        // arrays. This is the reverse of setUserInfoFromServer.
        if (mProfessionLabel.getText() != null && mProfessionLabel.getText().toString().trim() != null && !mProfessionLabel.getText().toString().trim().equals("")) {
            CloudRequestDataItem item14 = new CloudRequestDataItem();
            item14.setKey(PROFESSION_KEY);
            for (int i=0; i<mProfessionItems.length; i++) {
                if (mProfessionItems[i].equals(mProfessionLabel.getText().toString().trim())) {
                    item14.setValue(i+1);
                    break;
                }
            }
            requestData.getDatalist().add(item14);
        }
        
        if (mEducationLabel.getText() != null && mEducationLabel.getText().toString().trim() != null && !mEducationLabel.getText().toString().trim().equals("")) {
            CloudRequestDataItem item16 = new CloudRequestDataItem();
            item16.setKey(EDUCATION_KEY);
            for (int i=0; i<mEducationItems.length; i++) {
                if (mEducationItems[i].equals(mEducationLabel.getText().toString().trim())) {
                    item16.setValue(i+1);
                    break;
                }
            }
            requestData.getDatalist().add(item16);
        }

        CloudResponeseData responseData = cloudApi.updateProfile(mUser,requestData);
        
        // Only HTTP 200 continues to the local saves. A cancel is silent, and other failures send
        // the error text.
        if (responseData.getStatusCode() == HttpURLConnection.HTTP_OK) {
            mHandler.sendEmptyMessage(MSG_UPDATE_PROFILE_SUCCESS);
        } else if (responseData.getStatusCode() != CloudHttpApiError.NET_CONNECT_CANCEL) {
            if (responseData.getData() != null) {
                Message msg = new Message();
                msg.what = MSG_NETWORK_REQUEST_ERROR;
                msg.obj = responseData.getData();
                mHandler.sendMessage(msg);
            } else {
                Message msg = new Message();
                msg.what = MSG_NETWORK_REQUEST_ERROR;
                msg.obj = getResources().getString(R.string.network_error);
                mHandler.sendMessage(msg);
            }
        }
    }
    
    /**
     * Handles three results: a direct gallery pick under RESULT_LOAD_IMAGE; a pick from
     * PhotoChooserUtility, which starts cropping at size 170; and the crop result, read from
     * PhotoChooserUtility's temporary file. The first and last set mPhotoPath and mark the photo
     * for upload.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && null != data) {
            Uri selectedImage = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            // Turns the content URI into a file path through the DATA column, so BitmapFactory can
            // decode it and the path can be uploaded.
            Cursor cursor = getContentResolver().query(selectedImage,filePathColumn, null, null, null);
            cursor.moveToFirst();

            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            mPhotoPath = cursor.getString(columnIndex);
            cursor.close();
            Log.v(TAG, "picturePath = " + mPhotoPath);

            if (mPhotoImageView != null) {
                isSetUserPhoto = true;
                Bitmap bitmap = BitmapFactory.decodeFile(mPhotoPath);
                if (bitmap != null) {
                    mPhotoImageView.setImageBitmap(bitmap);
                }
            }
        } else if (requestCode == PhotoChooserUtility.REQUEST_PICK_PHOTO && resultCode == this.RESULT_OK && data != null) {
            // picked from gallery, crop it next
            Uri uriImage = data.getData();
            PhotoChooserUtility.startPhotoZoom(this, uriImage, 170);
        } else if (requestCode == PhotoChooserUtility.REQUEST_CROP_PHOTO && resultCode == this.RESULT_OK) {
            // cropped photo is ready
            Uri uri = PhotoChooserUtility.getTempUri();
            if (uri != null) {
                mPhotoPath = PhotoChooserUtility.getTempFilePath();
                Log.v(TAG, "picturePath = " + mPhotoPath);
                if (mPhotoImageView != null) {
                    isSetUserPhoto = true;
                    Bitmap bitmap = BitmapFactory.decodeFile(mPhotoPath);
                    if (bitmap != null) {
                        mPhotoImageView.setImageBitmap(bitmap);
                    }
                }
            }
        }
    }
    
    /**
     * Writes the form into the profile row for mID, updating when findSameID finds the row and
     * inserting otherwise. It also copies birthday, gender, height and weight into preferences. It
     * is called from both the main and worker threads.
     */
    private void saveUserInfo2DB() {
        ContentValues values = new ContentValues();
        
        values.put(SportsProviderContract.ProfileTable.COLUMN_USER_ID, mID);
		// For email and phone logins, the account column is filled from mUser rather than from the
		// screen.
		if(mLoginType == Utils.LoginOrSignType.EMAIL.ordinal()){
            values.put(SportsProviderContract.ProfileTable.COLUMN_EMAIL, mUser);
            values.put(SportsProviderContract.ProfileTable.COLUMN_PHONE_NUMBER, mPhoneEditText.getText().toString().trim());
        } else if(mLoginType == Utils.LoginOrSignType.PHONE.ordinal()){
            values.put(SportsProviderContract.ProfileTable.COLUMN_PHONE_NUMBER, mUser);
            values.put(SportsProviderContract.ProfileTable.COLUMN_EMAIL, mEmailEditText.getText().toString().trim());
		} else {
            values.put(SportsProviderContract.ProfileTable.COLUMN_PHONE_NUMBER, mPhoneEditText.getText().toString().trim());
            values.put(SportsProviderContract.ProfileTable.COLUMN_EMAIL, mEmailEditText.getText().toString().trim());
        }
        values.put(SportsProviderContract.ProfileTable.COLUMN_PASSWORD, mPassword);
        values.put(SportsProviderContract.ProfileTable.COLUMN_REAL_NAME, mNameEditText.getText().toString().trim());
        // A blank nickname is stored as the fixed default nickname, the same one shown for a blank
        // server nickname.
        values.put(SportsProviderContract.ProfileTable.COLUMN_NICK_NAME,
		mNickNameEditText.getText().toString().trim().equals("") ? "ANTA RUNNER"
        : mNickNameEditText.getText().toString().trim());
        values.put(SportsProviderContract.ProfileTable.COLUMN_GENDER, mGender);
        // The birthday is stored, for example as "1990-05-03", only when all three parts are
        // present. Otherwise the column and the preference keep their old values.
        if (mDateYearLabel.getText() != null && mDateMonthLabel.getText() != null && mDateDayLabel.getText() != null ) {
            if (!mDateYearLabel.getText().toString().trim().equals("") 
            && !mDateMonthLabel.getText().toString().trim().equals("") 
            && !mDateDayLabel.getText().toString().trim().equals("") ) {
                values.put(SportsProviderContract.ProfileTable.COLUMN_BIRTHDAY, mDateYearLabel.getText().toString().trim()+"-"
                           +mDateMonthLabel.getText().toString().trim()+"-"
                           +mDateDayLabel.getText().toString().trim());
                Utils.setSharedPreferenceValue(UpdateProfileActivity.this,"Birthday",mDateYearLabel.getText().toString().trim()+"-"
                    +mDateMonthLabel.getText().toString().trim()+"-"
                    +mDateDayLabel.getText().toString().trim());
            } 
        }

        // Same suffix removal as the upload. Height and weight are stored as the bare number text.
        String heightStrTmp = mHeightTextView.getText().toString().trim();    	
        String height = heightStrTmp.substring(0, heightStrTmp.length() - getResources().getString(R.string.update_profile_height_unit_text).length());
    	String weightStrTmp = mWeightTextView.getText().toString().trim();   	
    	String weight = weightStrTmp.substring(0, weightStrTmp.length() - getResources().getString(R.string.update_profile_weight_unit_text).length());
        values.put(SportsProviderContract.ProfileTable.COLUMN_HEIGHT, height);
        values.put(SportsProviderContract.ProfileTable.COLUMN_WEIGHT, weight);
		Utils.setSharedPreferenceValue(this, "Gender", mGender);
		Utils.setSharedPreferenceValue(this, "Weight", weight);
		Utils.setSharedPreferenceValue(this, "Height", height);
        // Local shoe encoding: men store index + 100 and women index + 1. Example: male index 3
        // becomes 103, and female index 3 becomes 4. setUserInfoFromDB decodes this.
        if (mShoeSizeLabel.getText() != null &&!mShoeSizeLabel.getText().toString().trim().equals("")) {
            for (int i=0; i<mShoeSizeItems.length; i++) {
                if (mShoeSizeItems[i].equals(mShoeSizeLabel.getText().toString().trim())) {
                    if (mGender == Utils.GenderType.MAN.ordinal()) {
                        values.put(SportsProviderContract.ProfileTable.COLUMN_SHOES_SIZE, i+100);
                    } else {
                        values.put(SportsProviderContract.ProfileTable.COLUMN_SHOES_SIZE, i+1);
                    }
                    break;
                }
            }
        }
        if (mClothesSizeLabel.getText() != null) {
            values.put(SportsProviderContract.ProfileTable.COLUMN_CLOTHES_SIZE, mClothesSizeLabel.getText().toString().trim());
        }
        
        // Province and city are stored as codes found by name in the loaded lists. With no match,
        // the column is not written.
        if (mProvinceLabel.getText() != null) {
            Log.v(TAG, "mProvinceLabel.getText() = " + mProvinceLabel.getText().toString());
            for (int i=0; i<mProvinceList.size(); i++) {
                if (mProvinceLabel.getText() != null && mProvinceLabel.getText().toString().trim().equals(mProvinceList.get(i).proName)) {
                    values.put(SportsProviderContract.ProfileTable.COLUMN_ADDRESS_PROVIENCE, mProvinceList.get(i).proCode);
                    break;
                }
            }
        }
        if (mCityLabel.getText() != null) {
            for (int i=0; i<mCityList.size(); i++) {
                if (mCityLabel.getText() != null && mCityLabel.getText().toString().trim().equals(mCityList.get(i).CityName)) {
                    values.put(SportsProviderContract.ProfileTable.COLUMN_ADDRESS_CITY, mCityList.get(i).CityCode);
                    break;
                }
            }
        }
        if (mAddrZoneEditText.getText() != null && mAddrZoneEditText.getText().toString() != null && !mAddrZoneEditText.getText().toString().trim().equals("")) {
            values.put(SportsProviderContract.ProfileTable.COLUMN_ADDRESS_ZONE, mAddrZoneEditText.getText().toString().trim());
        }
        if (mProfessionLabel.getText() != null && !mProfessionLabel.getText().toString().trim().equals("")) {
            values.put(SportsProviderContract.ProfileTable.COLUMN_PROFESSION, mProfessionLabel.getText().toString().trim());
        }
        if (mEducationLabel.getText() != null && !mEducationLabel.getText().toString().trim().equals("")) {
            values.put(SportsProviderContract.ProfileTable.COLUMN_EDUCATION, mEducationLabel.getText().toString().trim());
        }
        // Only a photo chosen in this session overwrites the stored path. Downloaded photos are
        // written by saveUserPhoto2DB instead.
        if (isSetUserPhoto && mPhotoPath!= null&& !mPhotoPath.equals("")) {
            values.put(SportsProviderContract.ProfileTable.COLUMN_USER_PHOTO, mPhotoPath);
        }
        
        int ret = findSameID(mID);
        if (ret >= 0) {
            //update
            Log.v(TAG, "findSameID ==  " + ret);
            String tmp = new String(SportsProviderContract.ProfileTable.COLUMN_USER_ID + "=?");
            Log.v(TAG, "tmp = " + tmp);
            getContentResolver().update(SportsProviderContract.URI_PROFILE, values, tmp, new String[] { mID });
        } else {
            Log.v(TAG, "findSameID < 0 ");
            //insert
            getContentResolver().insert(SportsProviderContract.URI_PROFILE,values);
        }
    }
    
    /**
     * Upserts only the photo column. If no profile row exists yet, the inserted row holds just the
     * user id and the photo path.
     */
    private void saveUserPhoto2DB() {
        // An empty path writes nothing, so an existing photo column is kept.
        ContentValues values = new ContentValues();
        if (mPhotoPath != null && !mPhotoPath.equals("")) {
            values.put(SportsProviderContract.ProfileTable.COLUMN_USER_PHOTO, mPhotoPath);
            int ret = findSameID(mID);
            if (ret >= 0) {
                //update
                Log.v(TAG, "findSameID ==  " + ret);
                String tmp = new String(SportsProviderContract.ProfileTable.COLUMN_USER_ID + "=?");
                Log.v(TAG, "tmp = " + tmp);
                getContentResolver().update(SportsProviderContract.URI_PROFILE, values, tmp, new String[] { mID });
            } else {
                Log.v(TAG, "findSameID < 0 ");
                //insert
                values.put(SportsProviderContract.ProfileTable.COLUMN_USER_ID, mID);
                getContentResolver().insert(SportsProviderContract.URI_PROFILE,values);
            }
        } else {
            Log.v(TAG, "mPhotoPath!= null && !mPhotoPath.equals('')");
        }
    }
    /**
     * Scans every profile row and returns the position of the first whose user id equals the field
     * mID, or -1. Callers only test for a negative result.
     */
    private int findSameID(String id) {
        
        Cursor cursor = getContentResolver().query(SportsProviderContract.URI_PROFILE, null, null, null, null);
        Log.v(TAG, "cursor.getCount() = "+cursor.getCount());
        if (cursor != null && cursor.getCount() > 0) {
            
            for (int i=0; i<cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                if (cursor.getString(cursor.getColumnIndex(SportsProviderContract.ProfileTable.COLUMN_USER_ID)) != null && cursor.getString(cursor.getColumnIndex(SportsProviderContract.ProfileTable.COLUMN_USER_ID)).equals(mID)) {
                    cursor.close();
                    return i;
                }
            }
        } 
        if (cursor != null) {
            cursor.close();
        }
        return -1;
    }
    
    /**
     * which is an index into the current mShoeSizeItems, the array the picker was built from.
     */
    private void refreshShoesSizeUI(int which) {
        mShoeSizeLabel.setText(mShoeSizeItems[which]);
    }
    

	/**
	 * Opens the date chooser, type 3, with today's date as "year,month,day". The month is made
	 * 1-based, so May 3 of 1990 is "1990,5,3". The pick comes back through onResult.
	 */
	View.OnClickListener mDateLabelClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Calendar calendar = Calendar.getInstance();
			int year = calendar.get(Calendar.YEAR); // 当前年份
			int month = calendar.get(Calendar.MONTH) + 1;// 获取当前月份
			int day = calendar.get(Calendar.DAY_OF_MONTH);// 获取当日期
			String birthdayStr = new StringBuilder(String.valueOf(year)).append(",").append(month).append(",").append(day).toString();
			String dateValue[] = new String[1];
			dateValue[0] = birthdayStr;
			ChooserDialog dialog = new ChooserDialog(UpdateProfileActivity.this, 3, dateValue, UpdateProfileActivity.this);
			dialog.show();
		}
	};  

    private void refreshClothesSizeUI(int which) {
        mClothesSizeLabel.setText(mClothesSizeItems[which]);
    }
    
    private void refreshProfessionUI(int which) {
        mProfessionLabel.setText(mProfessionItems[which]);
    }
    
    private void refreshEducationLabelUI(int which) {
        mEducationLabel.setText(mEducationItems[which]);
    }
    
    /**
     * Shows the chosen province and selects the first of its cities by default. Both labels stay
     * unchanged if readCityFromDB found no cities.
     */
    private void refreshProvinceLabelUI(int which) {   
        if (mCityList == null || mCityList.size() == 0) {
            return;
        }
        mProvinceLabel.setText(mProvinceItems[which]);
        mCityLabel.setText(mCityList.get(0).CityName);
    }
    
    private void refreshCityUI(int which){
        if (mCityList == null || mCityList.size() == 0) {
            return;
        }
        mCityLabel.setText(mCityList.get(which).CityName);
    }
    
    private void refreshHeightUI(String height) {
        mHeightTextView.setText(height);
    }
    
    private void refreshWeightUI(String weight) {
        mWeightTextView.setText(weight);
    }
    
    /**
     * A new sign-up starts the other activity and finishes every activity in this task. An
     * existing user just returns to the previous screen. Both show the success toast.
     */
    private void startAntaActivity() {
        if (isSigned) {
            Intent i = new Intent();
            i.setClass(UpdateProfileActivity.this, AntaActivity.class); 
            startActivity(i);
            finishAffinity();
        } else {
            finish();
        }
        showThoast(getResources().getString(R.string.update_profile_modify_success));
    }
    /**
     * Opens the height chooser, type 1, starting at 160 for women and 170 otherwise. The value
     * returns through onResult.
     */
    private void showSelectHeightDailog() {
		String heightValue[];
		if (Utils.GenderType.MAN.ordinal() == mGender) {
			heightValue = new String[] { String.valueOf("170"), String.valueOf("0") };
		} else if (Utils.GenderType.WEMAN.ordinal() == mGender) {
			heightValue = new String[] { String.valueOf("160"), String.valueOf("0") };
		} else {
			heightValue = new String[] { String.valueOf("170"), String.valueOf("0") };
		}
		ChooserDialog dialog = new ChooserDialog(this, 1, heightValue, UpdateProfileActivity.this);
		dialog.show();
    }

	/**
	 * Opens the weight chooser, type 2, starting at 50 for women and 60 otherwise.
	 */
	private void showSelectWeightDailog() {
		String weightValue[];
		if (Utils.GenderType.MAN.ordinal() == mGender) {
			weightValue = new String[] { String.valueOf("60"), String.valueOf("0") };
		} else if (Utils.GenderType.WEMAN.ordinal() == mGender) {
			weightValue = new String[] { String.valueOf("50"), String.valueOf("0") };
		} else {
			weightValue = new String[] { String.valueOf("60"), String.valueOf("0") };
		}
		ChooserDialog dialog = new ChooserDialog(this, 2, weightValue, UpdateProfileActivity.this);
		dialog.show();
	}
    
    @Override
    public void onStop() {
        super.onStop();
        Log.v(TAG, "onStop");
    }
    
    /**
     * Delegates to onDestory, which calls super.onDestroy first and then releases messages and
     * dialogs.
     */
    @Override
    protected void onDestroy() {
        onDestory();
    }

    public void onDestory() {
        super.onDestroy();
        removeMessage();
        hideNetworkCheckDailog();
        destroyLoadingDailog();
        Log.v(TAG, "onDestory");
    }
    
    /**
     * Drops pending MSG_NETWORK_ERROR messages, so a late failure does not open the network notice
     * after teardown.
     */
    private void removeMessage() {
        mHandler.removeMessages(MSG_NETWORK_ERROR);
    }
    
    private void hideNetworkCheckDailog() {
        if (mNetworkCheckDailog != null) {
            mNetworkCheckDailog.dismiss();
            mNetworkCheckDailog = null;
        }
    }

	/**
	 * Puts every piece of per-user state back to its default before onCreate reads extras and
	 * preferences.
	 */
	private void reinit() {
		mUser = null;
		mPassword = null;
		mUserId = null;
        mID = null;
        mGender = -1;
        mPhotoPath = null; 
        mGender = -1;
        if(mUserInfo != null) {
            mUserInfo = null;
        }
        mUserInfo = new UserInfo();
        isSetUserPhoto = false;
        isSigned = false;
        isSpinnerFirst = true;
        isReadProvinceFinish = false;
		mLoginType = -1;
	}

    /**
     * Deletes every row of the shoes table so insertUserShoesToDataBase can write the server's
     * list fresh.
     */
    private void deleteLastMyShoesDB() {
        getContentResolver().delete(SportsProviderContract.URI_MYSHOES, null, null);
    }

    /**
     * Inserts one row per enabled server shoe and skips disabled ones. The thumbnail URL is built
     * from the serial number under the download path, and the size is normalised by
     * Utils.formatServerShoesSize.
     */
    public void insertUserShoesToDataBase(List<UserShoesDataItem> userShoes) {
        for (UserShoesDataItem userShoe : userShoes) {
			if (userShoe.isEnable()) {
				ContentValues values = new ContentValues();
				values.put(SportsProviderContract.MyShoesTable.COLUMN_SHOES_ID, userShoe.get_id());
				values.put(SportsProviderContract.MyShoesTable.COLUMN_SERIAL_NUMBER, userShoe.getSerialNumber());
				values.put(SportsProviderContract.MyShoesTable.COLUMN_BRAND, userShoe.getBrand());
				values.put(SportsProviderContract.MyShoesTable.COLUMN_NAME, userShoe.getName());
				values.put(SportsProviderContract.MyShoesTable.COLUMN_IS_SMART, userShoe.isIsSmart());
				values.put(SportsProviderContract.MyShoesTable.COLUMN_THUMB_URL, CloudApi.BaseUri + "/files/download/anta/" + userShoe.getSerialNumber() + ".png");
				values.put(SportsProviderContract.MyShoesTable.COLUMN_MAPPINGDATE, userShoe.getMappingDate());
				values.put(SportsProviderContract.MyShoesTable.COLUMN_COLOR, userShoe.getColor());
				values.put(SportsProviderContract.MyShoesTable.COLUMN_SIZE, Utils.formatServerShoesSize(userShoe.getSize()));
				values.put(SportsProviderContract.MyShoesTable.COLUMN_PURCHASE_DATE, userShoe.getPurchaseDate());
				values.put(SportsProviderContract.MyShoesTable.COLUMN_BIND_MAC, userShoe.getBTMac());
				values.put(SportsProviderContract.MyShoesTable.COLUMN_SENSOR, userShoe.getSensor());
				values.put(SportsProviderContract.MyShoesTable.COLUMN_FEET, userShoe.getFeet());
				values.put(SportsProviderContract.MyShoesTable.COLUMN_LIMIT, userShoe.getLimit());
				values.put(SportsProviderContract.MyShoesTable.COLUMN_SERIES, userShoe.getSeries());
				getContentResolver().insert(SportsProviderContract.URI_MYSHOES, values);
			}
		}
	}

	/**
	 * Writes the version as text into every row of the version table, since the update has no
	 * selection.
	 */
	public void updateVersionToDataBase(int version) {
		ContentValues values = new ContentValues();
		values.put(SportsProviderContract.VersionTable.COLUMN_VERSION, Integer.toString(version));
		getContentResolver().update(SportsProviderContract.URI_VERSION, values, null, null);
	}
	
	/**
	 * Colours each required title with the red constant when its field is empty and the black
	 * constant otherwise. isAllMustInput calls it first, so all missing fields are marked, not
	 * only the first.
	 */
	private void setUserInfoTitleColor(){

		int mColorBlack = 0xff002633;
		int mColorRed = 0xffeb1e79;


		if (!mManRadioButton.isChecked() && !mWemanRadioButton.isChecked()) {
		mGenderTitleTextView.setTextColor(mColorRed);
		}else {
		mGenderTitleTextView.setTextColor(mColorBlack);
		}
		if (mDateYearLabel.getText() == null || mDateYearLabel.getText().toString().trim().equals("")
			|| mDateMonthLabel.getText() == null || mDateMonthLabel.getText().toString().trim().equals("")
				|| mDateDayLabel.getText() == null || mDateDayLabel.getText().toString().trim().equals("")) {
			mBirthdayTitleTextView.setTextColor(mColorRed);
		}else {
			mBirthdayTitleTextView.setTextColor(mColorBlack);
		}
		if (mHeightTextView.getText() == null  || mHeightTextView.getText().toString().trim().equals("")) {
			mHeightTitleTextView.setTextColor(mColorRed);
		}else {
			mHeightTitleTextView.setTextColor(mColorBlack);
		}
		if ( mWeightTextView.getText() == null || mWeightTextView.getText().toString().trim().equals("")) {
			mWeightTitleTextView.setTextColor(mColorRed);
		}else {
			mWeightTitleTextView.setTextColor(mColorBlack);
		}
	}

	/**
	 * Receives chooser results: type 1 is height, 2 is weight and 3 is the birthday. value[0]
	 * holds the number, or the date as "year,month,day".
	 */
	@Override
	public void onResult(String value[], int dialogType) {
		switch(dialogType){
		// Weights under 20 are rejected with a toast. Accepted values are shown with the unit
		// suffix.
		case 2:
			if(Integer.valueOf(value[0]) < 20){
				Toast.makeText(this,this.getResources().getString(R.string.update_profile_weight_data_illegal_text),Toast.LENGTH_LONG).show();
			}else{
				refreshWeightUI(value[0] + getResources().getString(R.string.update_profile_weight_unit_text));
			}
			break;
		// Heights under 60 are rejected with a toast.
		case 1:
			if(Integer.valueOf(value[0]) < 60){
				Toast.makeText(this,this.getResources().getString(R.string.update_profile_height_data_illegal_text),Toast.LENGTH_LONG).show();
			}else{
				refreshHeightUI(value[0]+ getResources().getString(R.string.update_profile_height_unit_text));
			}
			break;
		// Pads month and day to two digits. Example: "1990,5,13" shows "1990", "05" and "13", the
		// form the save code joins with dashes.
		case 3:
			String birthday[] = value[0].split(",");
			mDateYearLabel.setText(birthday[0]);
			mDateMonthLabel.setText(Integer.valueOf(birthday[1]) > 9 ? birthday[1] : "0"+birthday[1]);
			mDateDayLabel.setText(Integer.valueOf(birthday[2]) > 9 ? birthday[2] : "0"+birthday[2]);
			break;
		}
	}

}
