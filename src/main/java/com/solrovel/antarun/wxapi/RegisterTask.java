/*
 * Completes a WeChat sign-in against the app's cloud service on a background thread. The token
 * JSON obtained from WeChat is cached in shared preferences, split into six key/value request
 * items and sent to the cloud login call. On success the user record is fetched and saved. The
 * constructor shows a loading dialog at once, and onPostExecute dismisses it and, by the integer
 * result, opens the main screen, opens the profile completion screen or shows an error, then
 * finishes the hosting activity. The context passed in must be an Activity, since it is cast to
 * one. The remaining helpers write shoes, version and profile rows through the content resolver.
 */
package com.solrovel.antarun.wxapi;

import static com.melrolia.smartsports.provider.SportsProviderContract.URI_MYSHOES;
import static com.melrolia.smartsports.provider.SportsProviderContract.URI_PROFILE;
import static com.melrolia.smartsports.provider.SportsProviderContract.URI_VERSION;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.melrolia.smartsports.login.SaveUserInfo;
import com.melrolia.smartsports.login.UpdateProfileActivity;
import com.melrolia.smartsports.provider.SportsProviderContract.MyShoesTable;
import com.melrolia.smartsports.provider.SportsProviderContract.ProfileTable;
import com.melrolia.smartsports.provider.SportsProviderContract.VersionTable;
import com.melrolia.smartsports.utils.Utils;
import com.melrolia.smartsports.view.AntaLoadDailog;
import com.google.gson.Gson;

import java.util.List;

public class RegisterTask extends AsyncTask<String, Void, Integer> {

	private Context mContext = null;
	private AntaLoadDailog mLoadingDialog = null;
	
	/**
	 * The loading dialog is shown here, so the task must be built on the UI thread. The dialog
	 * stays up until onPostExecute dismisses it.
	 */
	public RegisterTask(Context ctx) {
		mContext = ctx;
		showLoadingDailog(mContext.getResources().getString(R.string.wechat_login_loading_message));
	}
	
	/**
	 * Creates the dialog on first use and reuses that instance on later calls.
	 */
	private void showLoadingDailog(String msg) {
		if (mLoadingDialog == null) {
			mLoadingDialog = new AntaLoadDailog(mContext);
		}
		mLoadingDialog.show(msg);
	}

	private void dismissLoadingDailog() {
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
		}
	}
	
	/**
	 * Returns CloudHttpApiError.SUCCESS only when both wechatLogin and getUsers succeed, and
	 * DATA_UN_COMP when the login reports it. It returns -1 for null JSON, any exception, any
	 * other login status, or a failed user fetch.
	 */
	@Override
	protected Integer doInBackground(String... params) {
		String json = params[0];
		// The JSON is stored before the null check below, so whatever arrived is cached even if it
		// cannot be used.
		saveJson2SP(json);
		
		if (json != null) {
			try {
				// Gson maps JSON keys onto WXJson's public fields by name; absent keys leave the
				// field null, or 0 for expires_in.
				WXEntryActivity.WXJson wxjson = new Gson().fromJson(json, WXEntryActivity.WXJson.class);
				
				CloudApi cloudApi = new CloudApi(mContext);
				CloudRequestData requestData = new CloudRequestData();
				// The list is cleared so the request carries only the six items added below, in
				// this order.
				requestData.getDatalist().clear();

				CloudRequestDataItem item = new CloudRequestDataItem();
				item.setKey("access_token");
				item.setValue(wxjson.access_token);
				requestData.getDatalist().add(item);

				item = new CloudRequestDataItem();
				item.setKey("expires_in");
				// expires_in is an int, so it is sent as text; for example, 7200 becomes "7200".
				item.setValue(String.valueOf(wxjson.expires_in));
				requestData.getDatalist().add(item);

				item = new CloudRequestDataItem();
				item.setKey("refresh_token");
				item.setValue(wxjson.refresh_token);
				requestData.getDatalist().add(item);

				item = new CloudRequestDataItem();
				item.setKey("openid");
				item.setValue(wxjson.openid);
				requestData.getDatalist().add(item);

				item = new CloudRequestDataItem();
				item.setKey("scope");
				item.setValue(wxjson.scope);
				requestData.getDatalist().add(item);

				item = new CloudRequestDataItem();
				item.setKey("unionid");
				item.setValue(wxjson.unionid);
				requestData.getDatalist().add(item);

				CloudResponeseData responseData = null;
				responseData = cloudApi.wechatLogin(requestData);
				int status = responseData.getStatusCode();
				if (status == CloudHttpApiError.SUCCESS) {
					CloudResponeseData resp_user = null;
					// The user fetch is attempted only after the login call has returned SUCCESS.
					resp_user = cloudApi.getUsers();
					if (resp_user.getStatusCode() == CloudHttpApiError.SUCCESS) {
						// The user data is saved through SaveUserInfo before success is reported.
						SaveUserInfo.saveUserInfoWhenLogin(mContext, resp_user.getData().toString());
						return CloudHttpApiError.SUCCESS;
					}
				} else if (status == CloudHttpApiError.DATA_UN_COMP) {
					return CloudHttpApiError.DATA_UN_COMP;
				}
			} catch (Exception e) {
				// Any failure, including a JSON parse error or a null response object, falls
				// through to -1.
				e.printStackTrace();
			}
		}
		return -1;
	}

	@Override
	protected void onPostExecute(Integer result) {
		// -1 covers parsing, network and status failures: the dialog is dismissed, the network
		// failure toast is shown and the activity is closed.
		if (result == -1) {
			dismissLoadingDailog();
			Toast.makeText(mContext, R.string.wechat_login_network_fail_message, Toast.LENGTH_LONG).show();
			((Activity) mContext).finish();
		} else{
			dismissLoadingDailog();

			switch (result) {
			case CloudHttpApiError.SUCCESS:
			        // finishAffinity closes this activity and those below it in the same task, so
			        // Back does not return into the login flow.
			        Intent i = new Intent();
			        i.setClass(mContext, AntaActivity.class);
				mContext.startActivity(i);
				((Activity) mContext).finishAffinity();
				break;
			case CloudHttpApiError.DATA_UN_COMP:
				Intent in = new Intent();
				Bundle bundle = new Bundle();
				// Sends isSigned set to true in the extras to the profile completion screen.
				bundle.putBoolean("isSigned", true);
				in.putExtras(bundle);
				in.setClass(mContext, UpdateProfileActivity.class);
				((Activity)mContext).startActivity(in);
				((Activity)mContext).finishAffinity();
				break;
			default:
				Toast.makeText(mContext, R.string.update_profile_network_check_dailog_message, Toast.LENGTH_LONG).show();
				break;
			}
			((Activity)mContext).finish();
		}
	}

	private void deleteLastMyShoesDB() {
		// Null selection and arguments remove every row under URI_MYSHOES.
		mContext.getContentResolver().delete(URI_MYSHOES, null, null);
	}

	public void saveJson2SP(String json) {
		// Caches the raw token JSON under the key WECHAT_AUTO_LOGIN_INFO.
		Utils.setSharedPreferenceValue(mContext, "WECHAT_AUTO_LOGIN_INFO", json);
	}

	/**
	 * Inserts one row per shoe, skipping those whose isEnable() is false. The thumbnail URL is
	 * built from the cloud base URI and the serial number; for example, serial "A1" gives BaseUri
	 * + "/files/download/anta/A1.png".
	 */
	public void insertUserShoesToDataBase(List<UserShoesDataItem> usList) {
		ContentValues values = null;

		for (UserShoesDataItem u : usList) {
			if (u.isEnable() != true) {
				continue;
			}
			values = new ContentValues();
			values.put(MyShoesTable.COLUMN_SHOES_ID, u.get_id());
			values.put(MyShoesTable.COLUMN_SERIAL_NUMBER, u.getSerialNumber());
			values.put(MyShoesTable.COLUMN_BRAND, u.getBrand());
			values.put(MyShoesTable.COLUMN_NAME, u.getName());
			values.put(MyShoesTable.COLUMN_IS_SMART, u.isIsSmart());
			values.put(MyShoesTable.COLUMN_THUMB_URL,
					CloudApi.BaseUri
							+ "/files/download/anta/"
							+ u.getSerialNumber()
							+ ".png");
			values.put(MyShoesTable.COLUMN_MAPPINGDATE, u.getMappingDate());
			values.put(MyShoesTable.COLUMN_COLOR, u.getColor());
			// The server size is passed through Utils.formatServerShoesSize before it is stored.
			values.put(MyShoesTable.COLUMN_SIZE, Utils.formatServerShoesSize(u.getSize()));
			values.put(MyShoesTable.COLUMN_PURCHASE_DATE, u.getPurchaseDate());
			values.put(MyShoesTable.COLUMN_BIND_MAC, u.getBTMac());
			values.put(MyShoesTable.COLUMN_SENSOR, u.getSensor());
			values.put(MyShoesTable.COLUMN_FEET, u.getFeet());
			values.put(MyShoesTable.COLUMN_LIMIT, u.getLimit());
			values.put(MyShoesTable.COLUMN_SERIES, u.getSeries());
			mContext.getContentResolver().insert(URI_MYSHOES, values);
		}
	}

	/**
	 * A null selection updates every version row, storing the number as text; for example, 3
	 * becomes "3".
	 */
	public void updateVersionToDataBase(int version) {
		ContentValues values = new ContentValues();
		values.put(VersionTable.COLUMN_VERSION, Integer.toString(version));
		mContext.getContentResolver().update(URI_VERSION, values, null, null);
	}

	/**
	 * Parses the string form of the user object into getUsersResponseData. It then updates the
	 * profile row with the matching user id or inserts a new one, and copies gender, weight,
	 * height and birthday into shared preferences. A null object writes nothing.
	 */
	private void saveUserInfo2DB(Object obj) {
		getUsersResponseData userGetdata;
		Gson gson = new Gson();
		if (obj == null) {
			return;
		}
		userGetdata = gson.fromJson(obj.toString(), getUsersResponseData.class);
		if (userGetdata != null) {
			ContentValues values = new ContentValues();
			values.put(ProfileTable.COLUMN_USER_ID, userGetdata.get_id());
			values.put(ProfileTable.COLUMN_EMAIL, userGetdata.getEmail());
			values.put(ProfileTable.COLUMN_REAL_NAME, userGetdata.getName());
			values.put(ProfileTable.COLUMN_NICK_NAME,
				userGetdata.getNickName());
			values.put(ProfileTable.COLUMN_PHONE_NUMBER,
					userGetdata.getPhone());
			values.put(ProfileTable.COLUMN_GENDER, userGetdata.getGender());
			if (userGetdata.getBirthday() != null) {
				// The birthday is cut at the first "T"; for example, "1990-05-01T00:00:00Z" is
				// stored as "1990-05-01".
				String[] tmp_birth = userGetdata.getBirthday().split("T");
				if (tmp_birth[0] != null) {
					values.put(ProfileTable.COLUMN_BIRTHDAY, tmp_birth[0]);
				}
			}
			values.put(ProfileTable.COLUMN_HEIGHT, userGetdata.getHeight());
			values.put(ProfileTable.COLUMN_WEIGHT, userGetdata.getBodyWeight());
			values.put(ProfileTable.COLUMN_SHOES_SIZE,
					userGetdata.getShoeSize());
			values.put(ProfileTable.COLUMN_CLOTHES_SIZE,
					userGetdata.getClothingSize());

			values.put(ProfileTable.COLUMN_ADDRESS_PROVIENCE,
					userGetdata.getResidenceProvince());
			values.put(ProfileTable.COLUMN_ADDRESS_CITY,
					userGetdata.getResidenceCity());
			values.put(ProfileTable.COLUMN_USER_PHOTO,
					userGetdata.getUserPhoto());

			// findSameID returns the matching row's cursor position or -1, so any position of 0 or
			// more means this user already has a row.
			int ret = findSameID(userGetdata.get_id());
			if (ret >= 0) {
				String tmp = new String(ProfileTable.COLUMN_USER_ID + "=?");
				mContext.getContentResolver().update(URI_PROFILE, values, tmp,
						new String[] { userGetdata.get_id() });
			} else {
				mContext.getContentResolver().insert(URI_PROFILE, values);
			}
			Utils.setSharedPreferenceValue(mContext, "Gender",
					userGetdata.getGender());
			Utils.setSharedPreferenceValue(mContext, "Weight",
					String.valueOf(userGetdata.getBodyWeight()));
			Utils.setSharedPreferenceValue(mContext, "Height",
					String.valueOf(userGetdata.getHeight()));
			if (userGetdata.getBirthday() != null) {
				String[] tmp_birth = userGetdata.getBirthday().split("T");
				if (tmp_birth[0] != null) {
					Utils.setSharedPreferenceValue(mContext, "Birthday",
							tmp_birth[0]);
				}
			}
		}
	}

	/**
	 * Scans the profile rows in cursor order, skipping rows with a null user id, and returns the
	 * position of the first row whose id equals the argument, else -1. The cursor is closed on
	 * both paths.
	 */
	private int findSameID(String id) {
		Cursor cursor = mContext.getContentResolver().query(URI_PROFILE, null,
				null, null, null);
		if (cursor != null && cursor.getCount() > 0){
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				if(cursor.getString(cursor.getColumnIndex(ProfileTable.COLUMN_USER_ID)) == null){
					continue;
				}
				if (cursor.getString(cursor.getColumnIndex(ProfileTable.COLUMN_USER_ID)).equals(id)) {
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
}
