/*
 * Runs a QQ OAuth login inside a WebView and turns the server's final redirect into a stored
 * session. A WebViewClient watches every page start and finish. When a finished URL begins with
 * the success address, it splits the query into key/value pairs, saves token, openid and expires
 * to shared preferences, and branches on statusCode. An incomplete-profile code opens the profile
 * editor. A success code starts a worker thread that fetches the user record and posts back to the
 * main-thread Handler, which opens the main activity. The Handler callback also drives the loading
 * dialog and error toasts, and onDestroy clears queued messages and the dialog.
 */
package com.melrolia.smartsports.login;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.solrovel.antarun.R;
import com.melrolia.smartsports.AntaActivity;
import com.melrolia.smartsports.cloud.CloudHttpApiError;
import com.melrolia.smartsports.cloud.CloudApi;
import com.melrolia.smartsports.cloud.CloudResponeseData;
import com.melrolia.smartsports.cloud.UserShoesDataItem;
import com.melrolia.smartsports.cloud.getUsersResponseData;
import com.melrolia.smartsports.provider.SportsProviderContract;
import com.melrolia.smartsports.utils.Utils;
import com.melrolia.smartsports.view.AntaLoadDailog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class SignQQActivity extends AppCompatActivity implements  Handler.Callback, View.OnClickListener{

	private static final String TAG = "SignQQActivity";
	// The QQ page is served by the cloud server of the settings; onCreate puts its address in front.
	private String SUCESS_URL = "/oauth2/success?token=";
	private String ERROR_URL = "/oauth2/success?error=";
	private String URL = "/oauth2/qq/login?dev=a";
	private static final String TOKEN_KEY = "token";
	private static final String OPENID_KEY = "openid";
	private static final String EXPIRES_KEY = "expires"; 
	private static final String STATUSCODE_KEY = "statusCode";
	private static final String LOGIN_TYPE_KEY = "loginType";
	private static final int NETWORK_REQUEST_START = 1;
	private static final int NETWORK_REQUEST_FINISH = 2;
	private static final int NETWORK_REQUEST_ERROR = 3;
	private static final int MSG_CANNOT_CONNECT_SERVER = 4;
	private static final int MSG_CAN_CONNECT_SERVER = 5;
	private static final int MSG_GET_USER_INFO_SUCCESS = 6;
	/**
	 * Built on the main thread with this activity as its Callback, so messages the worker thread
	 * posts are handled in handleMessage on the main thread, where dialogs and toasts can be
	 * touched.
	 */
	private Handler mHandler = new Handler(this);
	private WebView mWebView;
	private AntaLoadDailog mLoadingDialog = null;
	/**
	 * Becomes true once a success URL has started or finished loading; after that, onPageStarted
	 * stops any further navigation.
	 */
	private boolean isLogin =  false;
	/**
	 * Volatile because the main thread sets it and the worker thread may reset it; it keeps
	 * repeated success-page finishes from launching a second user fetch.
	 */
	private volatile boolean mUserFetchStarted = false;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_up_qq_activity);
		// The CloudApi instance is not kept; it is constructed before CloudApi.BaseUri is read
		// below.
		new CloudApi(this);
		// The fields are per instance and onCreate runs once per instance, so the prefix is added
		// once, e.g. URL becomes BaseUri followed by /oauth2/qq/login?dev=a.
		SUCESS_URL = CloudApi.BaseUri + SUCESS_URL;
		ERROR_URL = CloudApi.BaseUri + ERROR_URL;
		URL = CloudApi.BaseUri + URL;
		mWebView = (WebView) findViewById(R.id.sign_up_qq_activity_webview);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);

		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

		mWebView.loadUrl(URL);
		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {				
				// Loading the URL here and returning true keeps every redirect inside this
				// WebView, so the client sees the final success or error address.
				view.loadUrl(url);

				Log.v(TAG,"shouldOverrideUrlLoading");
				return true;
			}

			@Override
			public void onPageStarted(WebView view, final String url,
					Bitmap favicon) {
				// Fires on every page start; showLoadingDailog ignores it while the dialog is
				// already up.
				mHandler.sendEmptyMessage(NETWORK_REQUEST_START);

				// the query part may carry the login token, so it is not logged
				Log.v("mywebview", "url = "+url.split("\\?")[0]);
				if(url.startsWith(ERROR_URL)){
					showThoast(getResources().getString(R.string.check_verification_server_error));
					mWebView.stopLoading();			
					mHandler.sendEmptyMessage(NETWORK_REQUEST_FINISH);
				} else if(url.startsWith(SUCESS_URL) && !isLogin) {
					isLogin = true;
				} else if(url.startsWith(SUCESS_URL) && isLogin){
					mWebView.stopLoading();			
					mHandler.sendEmptyMessage(NETWORK_REQUEST_FINISH);
				} else if(isLogin){
					mWebView.stopLoading();			
					mHandler.sendEmptyMessage(NETWORK_REQUEST_FINISH);
				}
				

				Log.v(TAG,"onPageStarted");

			}

			@Override
			public void onPageFinished(WebView view, String url) {
				mHandler.sendEmptyMessage(NETWORK_REQUEST_FINISH);
				Log.v(TAG,"onPageFinished");
				if(url.startsWith(SUCESS_URL)){
					isLogin = true;
					// SUCESS_URL itself contains "?token=", so a matching URL always splits into
					// at least two parts and urlContext[1] is the query.
					String[] urlContext = url.split("\\?");
					String[] paramTempStr = urlContext[1].split("&");
					List<UrlParam> urlParamList = new ArrayList<UrlParam>();
					urlParamList.clear();
					int statusCode = 0;
					for (int i=0;i<paramTempStr.length;i++){
						// Only exact key=value pairs are kept: "token=" splits to one part and
						// "a=b=c" to three, so both are skipped. For "statusCode=0&token=t1" the
						// list gets (statusCode,0) and (token,t1).
						String[] param = paramTempStr[i].split("=");
						if (param!=null && param.length == 2){
							UrlParam urlparam = new UrlParam();
							urlparam.key = param[0];
							urlparam.value = param[1];
							urlParamList.add(urlparam);
							if(urlparam.key.equals(STATUSCODE_KEY))
								statusCode = Integer.valueOf(urlparam.value);
							saveinfoIntoSP(urlparam);
							Log.v(TAG,urlparam.key + " = "+ (TOKEN_KEY.equals(urlparam.key) ? "***" : urlparam.value));
						}
					}
					// Login type and Have_Login are stored before the status check, so they are
					// written for every status code, including one matching neither branch below.
					Utils.setSharedPreferenceValue(SignQQActivity.this, "LOGIN_TYPE", Utils.LoginOrSignType.QQ.ordinal());
					Utils.setSharedPreferenceValue(SignQQActivity.this, "Have_Login", true);
					Log.v(TAG,"statusCode = "+statusCode);
					if(CloudHttpApiError.DATA_UN_COMP == statusCode){
						startUpdateProfileActivity();
						// finishAffinity also closes the activities below this one in the task, so
						// Back does not return to the login screens.
						finishAffinity();
					} else if(CloudHttpApiError.SUCCESS == statusCode && !mUserFetchStarted) {
						mUserFetchStarted = true;
						new Thread(new Runnable() {

							@Override
							public void run() {
								// Reads the token saveinfoIntoSP stored on the main thread moments
								// earlier; only its presence is logged.
								String sst = Utils.getSharedPreferenceStringValue(SignQQActivity.this, "TOKEN", "");
								Log.v(TAG, "!!!!!!!!! sst present = "+(sst != null && sst.length() > 0));
								if(getUserInfoFromServer()) {
									mHandler.sendEmptyMessage(MSG_GET_USER_INFO_SUCCESS);
								} else {
									// On failure the flag is cleared so a later success-page
									// finish can retry; getUserInfoFromServer has already posted
									// the error text.
									mUserFetchStarted = false;
								}

							}
						}).start();
					}
				}

			}

		});

	}
	
	/**
	 * Maps the three known URL keys to the preference names TOKEN, ID and EXPIRES and ignores any
	 * other key; expires must parse as a long or Long.valueOf throws.
	 */
	protected void saveinfoIntoSP(UrlParam param){
		if(param.key.equals(TOKEN_KEY)) {
			Utils.setSharedPreferenceValue(this, "TOKEN", param.value);
		} else if (param.key.equals(OPENID_KEY)) {
			Utils.setSharedPreferenceValue(this, "ID", param.value);
		} else if (param.key.equals(EXPIRES_KEY)) {
			Utils.setSharedPreferenceValue(this, "EXPIRES", Long.valueOf(param.value).longValue());
		} 
	}

	private void showThoast(String text) {
		Toast.makeText(SignQQActivity.this, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Parses obj's string form as JSON into getUsersResponseData and returns its shoe version, or
	 * -1 when obj is null or Gson yields null.
	 */
	private int getShoeVersion(Object obj){
		int ret = -1;
		Gson gson = new Gson();
		if(obj != null) {
			getUsersResponseData data = gson.fromJson(obj.toString(), getUsersResponseData.class);
			if(data != null){
				ret = data.getShoeVersion();
			}
		}
		return ret;
	}

	/**
	 * Blocking network call, run on the worker thread. Only a success status with data saves the
	 * user and returns true. A cancelled connection is only logged; any other status posts either
	 * the response data text or the generic network error as a toast.
	 */
	private boolean getUserInfoFromServer(){
		boolean result = false;
		CloudApi cloudApi = new CloudApi(this);
		CloudResponeseData responseData = cloudApi.getUsers();
		if (responseData.getStatusCode() == CloudHttpApiError.SUCCESS && responseData.getData() != null )
		{
			SaveUserInfo.saveUserInfoWhenLogin(this, responseData.getData().toString());
			result = true;

		}else if ( responseData.getStatusCode() == CloudHttpApiError.NET_CONNECT_CANCEL) {
			Log.v(TAG, "CloudHttpApiError.NET_CONNECT_CANCEL");
		} else 	if (responseData.getData() != null)
		{
			Message msg = new Message();
			msg.what = NETWORK_REQUEST_ERROR;
			msg.obj = responseData.getData().toString();
			mHandler.sendMessage(msg);
		}
		else
		{
			Message msg = new Message();
			msg.what = NETWORK_REQUEST_ERROR;
			msg.obj = getResources().getString(R.string.network_error);
			mHandler.sendMessage(msg);
		}
		return result;
	}

	/**
	 * Builds one profile row from the parsed user record and updates the row with the same user id
	 * if findSameID finds one, otherwise inserts a new row.
	 */
	private void saveUserInfo2DB(Object obj){
		Gson gson = new Gson();
		if(obj != null){
			getUsersResponseData data = gson.fromJson(obj.toString(), getUsersResponseData.class);
			if(data != null) {
				ContentValues values = new ContentValues();
				values.put(SportsProviderContract.ProfileTable.COLUMN_USER_ID, data.get_id());
				values.put(SportsProviderContract.ProfileTable.COLUMN_EMAIL, data.getEmail());
				values.put(SportsProviderContract.ProfileTable.COLUMN_REAL_NAME, data.getName());
				values.put(SportsProviderContract.ProfileTable.COLUMN_NICK_NAME, data.getNickName());
				values.put(SportsProviderContract.ProfileTable.COLUMN_PHONE_NUMBER, data.getPhone());
				values.put(SportsProviderContract.ProfileTable.COLUMN_GENDER, data.getGender());
				if(data.getBirthday() != null) {
					// Keeps the date before "T", e.g. "1990-01-02T00:00:00" is stored as
					// "1990-01-02".
					String[] tmpBirth = data.getBirthday().split("T");
					if(tmpBirth[0] != null)
						values.put(SportsProviderContract.ProfileTable.COLUMN_BIRTHDAY, tmpBirth[0]);
				}
				values.put(SportsProviderContract.ProfileTable.COLUMN_HEIGHT, data.getHeight());
				values.put(SportsProviderContract.ProfileTable.COLUMN_WEIGHT, data.getBodyWeight());
				values.put(SportsProviderContract.ProfileTable.COLUMN_SHOES_SIZE, data.getShoeSize());
				values.put(SportsProviderContract.ProfileTable.COLUMN_CLOTHES_SIZE, data.getClothingSize());
				values.put(SportsProviderContract.ProfileTable.COLUMN_ADDRESS_PROVIENCE,data.getResidenceProvince());
				values.put(SportsProviderContract.ProfileTable.COLUMN_ADDRESS_CITY,data.getResidenceCity());
				values.put(SportsProviderContract.ProfileTable.COLUMN_USER_PHOTO, data.getUserPhoto());
				int ret = findSameID(data.get_id());
				if(ret >= 0) {
					Log.v(TAG, "findSameID ==  " + ret);
					String tmp = new String(SportsProviderContract.ProfileTable.COLUMN_USER_ID + "=?");
					Log.v(TAG, "tmp = "+tmp);
					getContentResolver().update(SportsProviderContract.URI_PROFILE, values, tmp, new String[]{data.get_id()});
				} else {
					Log.v(TAG, "findSameID < 0 ");
					getContentResolver().insert(SportsProviderContract.URI_PROFILE,values);
				}
			}
		}
	}

	/**
	 * Scans the profile rows in cursor order and returns the position of the first whose user id
	 * equals id, or -1; the cursor is closed on both paths.
	 */
	private int findSameID(String id) {
		Cursor cursor = getContentResolver().query(SportsProviderContract.URI_PROFILE, null, null, null, null);
		Log.v(TAG, "cursor.getCount() = " + cursor.getCount());
		if (cursor != null && cursor.getCount() > 0) {
			for(int i = 0; i < cursor.getCount(); i++){
				cursor.moveToPosition(i);
				if(cursor.getString(cursor.getColumnIndex(SportsProviderContract.ProfileTable.COLUMN_USER_ID)) != null
						&&cursor.getString(cursor.getColumnIndex(SportsProviderContract.ProfileTable.COLUMN_USER_ID)).equals(id)) {
					cursor.close();
					return i;
				}
			}
		}
		if(cursor != null){
			cursor.close();
		}
		return -1;
	}

	/**
	 * The isSigned extra tells UpdateProfileActivity that the account already exists; the login
	 * type is stored again before launching.
	 */
	private void startUpdateProfileActivity(){
		Utils.setSharedPreferenceValue(this, "LOGIN_TYPE", Utils.LoginOrSignType.QQ.ordinal());
		Intent intent = new Intent();
		Bundle bundle = new Bundle();

		bundle.putBoolean("isSigned",true);
		intent.putExtras(bundle);
		intent.setClass(this,UpdateProfileActivity.class);
		startActivity(intent);

	}

	private void startAntaActivity() {
		Intent intent = new Intent();
		intent.setClass(this, AntaActivity.class);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Returning false lets the Handler's own handleMessage run as well. MSG_CAN_CONNECT_SERVER
	 * reloads the login page, and MSG_CANNOT_CONNECT_SERVER is received without any action.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch(msg.what){
			case NETWORK_REQUEST_START:
				showLoadingDailog(getResources().getString(R.string.login_loading_dailog_text));
				break;
			case NETWORK_REQUEST_FINISH:
				dismissLoadingDailog();
				break;
			case NETWORK_REQUEST_ERROR:
				if(msg.obj!=null)
					showThoast(msg.obj.toString());
				break;
			case MSG_CANNOT_CONNECT_SERVER:
				break;
			case MSG_CAN_CONNECT_SERVER:
				mWebView.loadUrl(URL);
				break;
			// Sent by the worker thread only after getUserInfoFromServer returned true.
			case MSG_GET_USER_INFO_SUCCESS:
				startAntaActivity();
				finishAffinity();
				break;
		}
		return false;
	}
	
	@Override
	protected  void onDestroy(){
		super.onDestroy();
		isLogin = false;
		removeAllMessage();
		if(mLoadingDialog != null && mLoadingDialog.isShowing()){
			mLoadingDialog.dismiss();
			mLoadingDialog = null;
		}
	}

	/**
	 * One key=value pair taken from the success URL's query string.
	 */
	private class UrlParam{
		public String key;
		public String value;
	}

	private void deleteLastMyShoesDB(){
		// A null selection deletes every row of the my-shoes table.
		getContentResolver().delete(SportsProviderContract.URI_MYSHOES,null,null);
	}

	/**
	 * Inserts one my-shoes row per enabled item and skips disabled ones. The thumbnail URL is
	 * BaseUri plus "/files/download/anta/" plus the serial number and ".png", and the size goes
	 * through Utils.formatServerShoesSize.
	 */
	public void insertUserShoesToDataBase(List<UserShoesDataItem> shoes){
		for(UserShoesDataItem item : shoes){
			if(item.isEnable()) {
				ContentValues values = new ContentValues();
				values.put(SportsProviderContract.MyShoesTable.COLUMN_SHOES_ID, item.get_id());
				values.put(SportsProviderContract.MyShoesTable.COLUMN_SERIAL_NUMBER, item.getSerialNumber());
				values.put(SportsProviderContract.MyShoesTable.COLUMN_BRAND, item.getBrand());
				values.put(SportsProviderContract.MyShoesTable.COLUMN_NAME, item.getName());
				values.put(SportsProviderContract.MyShoesTable.COLUMN_IS_SMART, item.isIsSmart());
				values.put(SportsProviderContract.MyShoesTable.COLUMN_THUMB_URL, CloudApi.BaseUri + "/files/download/anta/" + item.getSerialNumber() + ".png");
				values.put(SportsProviderContract.MyShoesTable.COLUMN_MAPPINGDATE, item.getMappingDate());
				values.put(SportsProviderContract.MyShoesTable.COLUMN_COLOR, item.getColor());
				values.put(SportsProviderContract.MyShoesTable.COLUMN_SIZE, Utils.formatServerShoesSize(item.getSize()));
				values.put(SportsProviderContract.MyShoesTable.COLUMN_PURCHASE_DATE, item.getPurchaseDate());
				values.put(SportsProviderContract.MyShoesTable.COLUMN_BIND_MAC, item.getBTMac());
				values.put(SportsProviderContract.MyShoesTable.COLUMN_SENSOR, item.getSensor());
				values.put(SportsProviderContract.MyShoesTable.COLUMN_FEET, item.getFeet());
				values.put(SportsProviderContract.MyShoesTable.COLUMN_LIMIT, item.getLimit());
				values.put(SportsProviderContract.MyShoesTable.COLUMN_SERIES, item.getSeries());
				getContentResolver().insert(SportsProviderContract.URI_MYSHOES, values);
			}
		}

	}

	/**
	 * The version is stored as a string, and the null selection updates every row of the version
	 * table; if the table is empty, nothing is written.
	 */
	public void updateVersionToDataBase(int version){
		ContentValues values = new ContentValues();
		values.put(SportsProviderContract.VersionTable.COLUMN_VERSION,Integer.toString(version));
		getContentResolver().update(SportsProviderContract.URI_VERSION,values,null,null);
	}

	/**
	 * Creates the dialog on first use and shows it only when hidden, so repeated page-start
	 * messages do not stack dialogs.
	 */
	private void showLoadingDailog(String msg){
		if(mLoadingDialog ==null)
			mLoadingDialog = new AntaLoadDailog(SignQQActivity.this);
		if(!mLoadingDialog.isShowing())
			mLoadingDialog.show(msg);
	}

	private void dismissLoadingDailog(){
		if(mLoadingDialog != null && mLoadingDialog.isShowing()){
			mLoadingDialog.dismiss();
		}
	}

	/**
	 * Removes queued messages of each of the six codes this Handler uses.
	 */
	private void removeAllMessage(){
		mHandler.removeMessages(NETWORK_REQUEST_START);
		mHandler.removeMessages(NETWORK_REQUEST_FINISH);
		mHandler.removeMessages(NETWORK_REQUEST_ERROR);
		mHandler.removeMessages(MSG_CANNOT_CONNECT_SERVER);
		mHandler.removeMessages(MSG_CAN_CONNECT_SERVER);
		mHandler.removeMessages(MSG_GET_USER_INFO_SUCCESS);
	}

}
