/*
 * Saves a logged-in user's server JSON into local content-provider tables and shared preferences.
 * saveUserInfoWhenLogin is the entry point. It first writes or updates the profile row through
 * saveUserInfo2DB. It then parses the same JSON a second time to replace the shoe table, but only
 * when a shoe list is present. Finally it records the shoe version both in the static
 * Utils.ShoeVersion field and in the version table. saveJson2SP is separate: it only stores the
 * raw response under a preference key.
 */
package com.melrolia.smartsports.login;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.melrolia.smartsports.cloud.CloudApi;
import com.melrolia.smartsports.cloud.UserShoesDataItem;
import com.melrolia.smartsports.cloud.getUsersResponseData;
import com.melrolia.smartsports.provider.SportsProviderContract;
import com.melrolia.smartsports.utils.Utils;
import com.google.gson.Gson;

import java.util.List;

public class SaveUserInfo {
	/**
	 * A null selection matches every row, so the whole shoe table is emptied before the fresh list
	 * is inserted.
	 */
	private static void deleteLastMyShoesDB(Context context) {
		ContentResolver contentResolver = context.getContentResolver();
		contentResolver.delete(SportsProviderContract.URI_MYSHOES,null,null);
	}
	/**
	 * Stores the unparsed response string; no other method here calls this.
	 */
	public void saveJson2SP(Context context,String responseJson ){
		Utils.setSharedPreferenceValue(context,"WECHAT_AUTO_LOGIN_INFO",responseJson);
	}
	public static void saveUserInfoWhenLogin(Context context,String jsStr){
 		saveUserInfo2DB(context,jsStr);
        Gson gson = new Gson();
		getUsersResponseData getUsersResponseData = gson.fromJson(jsStr , getUsersResponseData.class);
		int mServerVerion =getUsersResponseData.getShoeVersion();
		Utils.ShoeVersion = mServerVerion;
		List<UserShoesDataItem> UserShoes = getUsersResponseData.getUserShoes();
		// A missing list leaves the stored shoes untouched. An empty list clears the table and
		// inserts nothing.
		if (UserShoes != null) {
			deleteLastMyShoesDB(context);
			insertUserShoesToDataBase(context,UserShoes);
		}
		// The version is written even when no shoe list arrived, so it can advance without the
		// shoe rows changing.
		updateVersionToDataBase(context,mServerVerion);
	}
	/**
	 * Inserts one row per enabled item; disabled items are dropped. One insert is issued per item
	 * rather than a batch.
	 */
	private static void insertUserShoesToDataBase(Context context, List<UserShoesDataItem> UserShoes) {
		for(UserShoesDataItem userShoesDataItem:UserShoes){
			if (userShoesDataItem.isEnable()) {              
				ContentValues values = new ContentValues();
				String _id = userShoesDataItem.get_id();
				String serialNumber = userShoesDataItem.getSerialNumber();
				String brand = userShoesDataItem.getBrand();
				String name = userShoesDataItem.getName();
				boolean isSmart = userShoesDataItem.isIsSmart();
				// The thumbnail is derived from the serial number, not read from the response. For
				// example, serial "X1" gives BaseUri + "/files/download/anta/X1.png".
				String thumbUrl = CloudApi.BaseUri + "/files/download/anta/"
						+ userShoesDataItem.getSerialNumber() + ".png";
				String mappingDate = userShoesDataItem.getMappingDate();
				String color = userShoesDataItem.getColor();
				String size = Utils.formatServerShoesSize(userShoesDataItem.getSize());
				String purchaseDate = userShoesDataItem.getPurchaseDate();	
				String bindMac = userShoesDataItem.getBTMac();
				String sensor = userShoesDataItem.getSensor();
				int feet = userShoesDataItem.getFeet();
				int limit = userShoesDataItem.getLimit();
				String series = userShoesDataItem.getSeries();
				values.put(SportsProviderContract.MyShoesTable.COLUMN_SHOES_ID, _id);
				values.put(SportsProviderContract.MyShoesTable.COLUMN_SERIAL_NUMBER, serialNumber);
				values.put(SportsProviderContract.MyShoesTable.COLUMN_BRAND, brand);
				values.put(SportsProviderContract.MyShoesTable.COLUMN_NAME, name);
				values.put(SportsProviderContract.MyShoesTable.COLUMN_IS_SMART, isSmart);
				values.put(SportsProviderContract.MyShoesTable.COLUMN_THUMB_URL, thumbUrl);
				values.put(SportsProviderContract.MyShoesTable.COLUMN_MAPPINGDATE, mappingDate);
				values.put(SportsProviderContract.MyShoesTable.COLUMN_COLOR, color);
				values.put(SportsProviderContract.MyShoesTable.COLUMN_SIZE, size);
				values.put(SportsProviderContract.MyShoesTable.COLUMN_PURCHASE_DATE, purchaseDate);
				values.put(SportsProviderContract.MyShoesTable.COLUMN_BIND_MAC, bindMac);
				values.put(SportsProviderContract.MyShoesTable.COLUMN_SENSOR, sensor);
				values.put(SportsProviderContract.MyShoesTable.COLUMN_FEET, feet);
				values.put(SportsProviderContract.MyShoesTable.COLUMN_LIMIT, limit);
				values.put(SportsProviderContract.MyShoesTable.COLUMN_SERIES, series);
				context.getContentResolver().insert(SportsProviderContract.URI_MYSHOES, values);
			}
	    }
	 }
	/**
	 * With no selection this rewrites the version column on every row, storing the number as text,
	 * so 3 becomes "3". If the table has no row, nothing is inserted.
	 */
	private static void updateVersionToDataBase(Context context, int version) {
		ContentValues updateValues = new ContentValues();
		updateValues.put(SportsProviderContract.VersionTable.COLUMN_VERSION,Integer.toString(version));
		ContentResolver contentResolver = context.getContentResolver(); 
		contentResolver.update(SportsProviderContract.URI_VERSION, updateValues, null, null);
	}
	/**
	 * The argument is turned back into text with toString before parsing, so any object whose
	 * string form is the JSON works.
	 */
	private static void saveUserInfo2DB(Context context, Object responseJson) {
		Gson gson = new Gson();
		if(responseJson != null){
			getUsersResponseData auth = gson.fromJson(responseJson.toString(), getUsersResponseData.class);
			if(auth != null) {
				 ContentValues updateValues = new ContentValues();
				 updateValues.put(SportsProviderContract.ProfileTable.COLUMN_USER_ID,auth.get_id());
				 updateValues.put(SportsProviderContract.ProfileTable.COLUMN_EMAIL, auth.getEmail());
				 updateValues.put(SportsProviderContract.ProfileTable.COLUMN_REAL_NAME,auth.getName());
				 updateValues.put(SportsProviderContract.ProfileTable.COLUMN_NICK_NAME,auth.getNickName());
				 updateValues.put(SportsProviderContract.ProfileTable.COLUMN_PHONE_NUMBER, auth.getPhone());	  
				 updateValues.put(SportsProviderContract.ProfileTable.COLUMN_GENDER,auth.getGender());
				 // keep only the date part of the server timestamp
				 if(auth.getBirthday()!=null){
					 // For example, "1990-05-01T08:00:00Z" keeps "1990-05-01". A value without "T"
					 // is stored whole.
					 String[] str = auth.getBirthday().split("T");
					 if(str[0]!=null)
						 updateValues.put(SportsProviderContract.ProfileTable.COLUMN_BIRTHDAY, str[0]);
				 }
				 updateValues.put(SportsProviderContract.ProfileTable.COLUMN_HEIGHT,auth.getHeight() );
				 updateValues.put(SportsProviderContract.ProfileTable.COLUMN_WEIGHT,auth.getBodyWeight() );
				 updateValues.put(SportsProviderContract.ProfileTable.COLUMN_SHOES_SIZE,auth.getShoeSize() );
				 updateValues.put(SportsProviderContract.ProfileTable.COLUMN_CLOTHES_SIZE,auth.getClothingSize() );
				 updateValues.put(SportsProviderContract.ProfileTable.COLUMN_ADDRESS_PROVIENCE,auth.getResidenceProvince() );
				 updateValues.put(SportsProviderContract.ProfileTable.COLUMN_ADDRESS_CITY,auth.getResidenceCity() );
				 updateValues.put(SportsProviderContract.ProfileTable.COLUMN_USER_PHOTO,auth.getUserPhoto() ); 
				 // Only the sign of the result matters: any position at or above 0 means a row
				 // with this user id already exists.
				 int ret = findSameID(context, auth.get_id());
				   if(ret >= 0) {
					  // The update is limited to rows whose user id equals this one, so other
					  // stored profiles are untouched.
					  String userID = new String(SportsProviderContract.ProfileTable.COLUMN_USER_ID + "=?"); 	
					  ContentResolver contentResolver = context.getContentResolver(); 
					  contentResolver.update(SportsProviderContract.URI_PROFILE, updateValues, userID, new String[]{auth.get_id()});
				  }else {
					  context.getContentResolver().insert(SportsProviderContract.URI_PROFILE, updateValues);
				  }		
				// Mirrors gender, weight, height and birthday into preferences so they can be read
				// without querying the provider. Numbers are stored as their String.valueOf text.
				Utils.setSharedPreferenceValue(context, "Gender", auth.getGender());
				Utils.setSharedPreferenceValue(context, "Weight", String.valueOf(auth.getBodyWeight()));
				Utils.setSharedPreferenceValue(context, "Height", String.valueOf(auth.getHeight()));
				if(auth.getBirthday()!=null){
					 String[] str = auth.getBirthday().split("T");
					 if(str[0]!=null)
					 Utils.setSharedPreferenceValue(context, "Birthday",str[0]);
				 }
				   
			}
		}
	}
	/**
	 * Scans all profile rows in cursor order and returns the position of the first row whose user
	 * id equals strID. It returns -1 for a null cursor, an empty table, or no match; a null strID
	 * never matches. The cursor is closed on both exit paths.
	 */
	private static int findSameID(Context context, String strID) {
		ContentResolver contentResolver = context.getContentResolver();  
		Cursor cursor = contentResolver.query(SportsProviderContract.URI_PROFILE, null, null, null,null);
		if(cursor!=null)
		if((cursor.getCount() > 0)) {
			for(int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				// Rows with a null user id are skipped, so equals is never called on null.
				if(cursor.getString(cursor.getColumnIndex(SportsProviderContract.ProfileTable.COLUMN_USER_ID))!=null&&
						cursor.getString(cursor.getColumnIndex(SportsProviderContract.ProfileTable.COLUMN_USER_ID)).equals(strID)){
					cursor.close();
					return i;
				}  	
			}
		}
		if (cursor!=null)
			cursor.close();	
		return -1;
	} 
}
