/*
 * Wraps the app's cloud REST endpoints: each public method reads the session token and user id
 * from shared preferences, builds a URL from BaseUri plus a path constant and a query string, and
 * passes it to the shared CloudHTTPApi for a GET, POST, PUT or DELETE. The constructor must run
 * first, because it fetches the HTTP helper and init computes BaseUri from the stored server type,
 * host and port. The login methods write the token, expiry and ids back into preferences, and
 * later calls read them from there. Most token-bearing calls check for CloudHttpApiError.ACS_DENY
 * and then call callLoginActivity, which clears the stored session and restarts at LoginActivity.
 */
package com.melrolia.smartsports.cloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.solrovel.antarun.R;
import com.melrolia.smartsports.login.LoginActivity;
import com.melrolia.smartsports.utils.Utils;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CloudApi {
	private static final String TAG = "CloudApi";

	/**
	 * Used for preference access and resources, and cast to Activity in callLoginActivity, so it
	 * must be an Activity for any call that can receive ACS_DENY.
	 */
	private Context mContext;

	/**
	 * Static, so every instance shares one helper; each constructor reassigns it from
	 * CloudHTTPApi.getInstance with its own context.
	 */
	private static CloudHTTPApi mCloudHTTPApi;

	/**
	 * Paths appended to BaseUri. Paths that already hold "?op=..." get their extra parameters
	 * joined with "&"; the others start their query with "?".
	 */
	private static final String checkVerificationUri = "/api/users?op=v";
	private static final String forgetPwUri = "/api/users?op=r";
	private static final String registerUri = "/api/users/";
	private static final String checkUserIdUri = "/api/users/?op=c";
	private static final String getAllUserShoesUri = "/api/usershoes";
	private static final String changePWUri = "/api/users/";
	private static final String getShoesUri = "/api/shoes/";

	private static final String sendEmailUri = "/api/email/";
	private static final String getAllShoesUri = "/api/shoes/";
	private static final String getRatingByNumberUri = "/api/ratings/";
	private static final String loginStatusUri = "/api/auth/status/";
	private static final String createRatingUri = "/api/ratings/";

	private static final String getUsersUri = "/api/users/";
	private static final String updateProfileUri = "/api/users/";
	private static final String resendEmailUri = "/api/users/resend";
	private static final String changeUserIdUri = "/api/users/";
	private static final String getUserShoeStatusUri ="/api/usershoes?op=status";
	private static final String getUserPhotoUri = "/files/download/users/";

	private static final String loginUri = "/api/auth/login";
	private static final String logoutUri = "/api/auth/logout";

	private static final String addUserShoesUri = "/api/usershoes/";
	private static final String getUserShoesUri = "/api/usershoes/";

	private static final String updateUserShoeUri = "/api/usershoes/";
	private static final String removeUserShoeUri = "/api/usershoes/";
	/**
	 * Public path constants that other classes can read; uploadRunDataByIdUri is joined to a
	 * separate upload host and port rather than to BaseUri.
	 */
	public static final String getRunDataByIdUri = "/api/outrun";
	public static final String getRunDataTimesUri = "/api/outruntimes";

	public static final String uploadRunDataByIdUri = "/api/run";

	public static final String downloadUri = "/files/download/";
	public static final String getShoeSuggestsUri = "/api/shoesugs";
	public static final String getShoeSuggestsBitmapUri = "/files/download/anta/";
	public static final String createUserGiftsUri = "/api/gifts";
	public static final String wechatLoginUri = "/api/wechat";
	public static final String getFirmwareUri = "/files/firmwares?op=";
	public static final String getAdsVersionUri = "/api/ads?";
	public static final String getAdsPhotoUri = "/files/download/ads/";

	/**
	 * Passed to CloudHTTPApi to choose the body encoding: JSON for run uploads, URL-encoded form
	 * for most writes, multipart form data for profile updates.
	 */
	private static final String CONTENT_TYPE_JSON = "json";
	private static final String CONTENT_TYPE_X_WWW_FORM_URLENCODED = "x-www-form-urlencoded";
	private static final String CONTENT_TYPE_FORM_DATA = "form-data";
	
	public static final String getTotalRunCountsByUserShoeIdUri = "/api/runcounts/";

	/**
	 * Static and rewritten by every constructor, so the most recently built CloudApi sets the
	 * server for all instances; it stays null until the first one is built.
	 */
	public static String BaseUri;

	public static final String downloadUsersUri = "users/";

	public static final String sharedToSocialNetworkUri = "/api/users/";

	public CloudApi(Context context) {
		mContext = context;
		mCloudHTTPApi = CloudHTTPApi.getInstance(context);

		init(context);
	}

	private void init(Context context) {

		int serverType = Utils.getSharedPreferenceIntValue(context,
				"SET_PASSWORD_SETTING", 0);

		// fih-cloud password
		if (Utils.PasswordType.FIH.ordinal() == serverType) {
			String ip_address = Utils.getSharedPreferenceStringValue(context,
					"cloud_ip_address", "primary-cloud.example");
			String port = Utils.getSharedPreferenceStringValue(context,
					"cloud_port", "8081");
			BaseUri = "http://" + ip_address + ":" + port;
		} else if (Utils.PasswordType.ANTA.ordinal() == serverType) {
			String ip_address = Utils.getSharedPreferenceStringValue(context,
					"cloud_ip_address", "203.0.113.10");
			String port = Utils.getSharedPreferenceStringValue(context,
					"cloud_port", "8081");
			BaseUri = "http://" + ip_address + ":" + port;
		} else if (Utils.PasswordType.ANTA_DOMAIN.ordinal() == serverType) {
			String ip_address = Utils.getSharedPreferenceStringValue(context,
					"cloud_ip_address", "sports-service.example");
			String port = Utils.getSharedPreferenceStringValue(context,
					"cloud_port", "8081");
			BaseUri = "http://" + ip_address + ":" + port;
		} else {
			// default
			String ip_address = Utils.getSharedPreferenceStringValue(context,
					"cloud_ip_address", "sports-service.example");
			String port = Utils.getSharedPreferenceStringValue(context,
					"cloud_port", "8081");
			BaseUri = "http://" + ip_address + ":" + port;
		}

	}

	/**
	 * Posts the sign-up form without a token. The sign-up type is written to "SIGNUP_TYPE"
	 * whatever status comes back, so a failed registration still overwrites it.
	 */
	public CloudResponeseData register(CloudRequestData data, int SingupTypeConst) {
		Log.v(TAG, "register");

		CloudResponeseData response = mCloudHTTPApi.post(BaseUri + registerUri,
				CONTENT_TYPE_X_WWW_FORM_URLENCODED, data);

		// Save Sign Type
		Utils.setSharedPreferenceValue(mContext, "SIGNUP_TYPE", SingupTypeConst);
		
		return response;
	}

	/**
	 * GETs BaseUri + "/api/users/" + {ID} + "?sst=" + {TOKEN}. On SUCCESS with a body,
	 * saveUserInfo2SP caches the profile fields; on ACS_DENY the session is dropped through
	 * callLoginActivity.
	 */
	public CloudResponeseData getUsers() {
		Log.v(TAG, "getUsers");

		String sst = Utils.getSharedPreferenceStringValue(mContext,
				"TOKEN", "");
		String id = Utils.getSharedPreferenceStringValue(mContext, "ID", "");
		String UrlParams = "?sst=" + sst;

		CloudResponeseData response = mCloudHTTPApi.get(BaseUri + getUsersUri
				+ id + UrlParams);

		if (response.getStatusCode() == CloudHttpApiError.ACS_DENY) {
			callLoginActivity();

		} else if(response.getStatusCode() == CloudHttpApiError.SUCCESS){
			if(response.getData()!=null){
				saveUserInfo2SP(response.getData().toString());
			}
		}

		return response;
	}
	
	/**
	 * Fetches a user photo through getImage. photoPath is appended after /files/download/users/,
	 * no token is sent, and ACS_DENY is not handled.
	 */
	public CloudResponeseData getUserPhoto(String photoPath) {
		Log.v(TAG, "getUserPhoto");

		return mCloudHTTPApi.getImage(BaseUri + getUserPhotoUri + photoPath);

	}

	/**
	 * The path already carries "?op=v", so the parameters start with "&": userid u and code 1234
	 * give BaseUri + "/api/users?op=v&userid=u&code=1234". No token is sent.
	 */
	public CloudResponeseData checkVerification(String userid, String code) {
		String param = "&userid=" + userid + "&code=" + code;
		CloudResponeseData data = mCloudHTTPApi
				.get(BaseUri + checkVerificationUri + param);

		return data;
	}

	/**
	 * Same query pattern as checkVerification, with op=r and only userid; it needs no session.
	 */
	public CloudResponeseData forgetPw(String userid) {
		String param = "&userid=" + userid;
		CloudResponeseData data = mCloudHTTPApi.get(BaseUri + forgetPwUri
				+ param);

		return data;
	}

	/**
	 * The token goes in the form body rather than the URL, and the request is a PUT to
	 * /api/users/{ID}/cpw. addToken2RequestBody appends to the caller's list, so reusing one data
	 * object adds another sst item on each call.
	 */
	public CloudResponeseData changePW(CloudRequestData data) {
		Log.v(TAG, "changePW");

		// Add the sst to HttpEntity
		addToken2RequestBody(data);

		String id = Utils.getSharedPreferenceStringValue(mContext, "ID", "");

		CloudResponeseData response = mCloudHTTPApi.put(BaseUri + changePWUri
				+ id + "/cpw", CONTENT_TYPE_X_WWW_FORM_URLENCODED, data);

		if (response.getStatusCode() == CloudHttpApiError.ACS_DENY) {
			callLoginActivity();
		}
		return response;
	}

	/**
	 * Same shape as changePW, but the PUT goes to /api/users/{ID}/cid.
	 */
	public CloudResponeseData changeUserId(CloudRequestData data) {
		Log.v(TAG, "changeUserId");

		// Add the sst to HttpEntity
		addToken2RequestBody(data);

		String id = Utils.getSharedPreferenceStringValue(mContext, "ID", "");

		CloudResponeseData response = mCloudHTTPApi.put(BaseUri + changeUserIdUri
				+ id + "/cid", CONTENT_TYPE_X_WWW_FORM_URLENCODED, data);

		if (response.getStatusCode() == CloudHttpApiError.ACS_DENY) {
			callLoginActivity();
		}
		return response;
	}
	
	/**
	 * Unauthenticated query on "?op=c" with the given id sent as userid; the raw response is
	 * returned unchanged.
	 */
	public CloudResponeseData checkUserId(String id) {
		Log.v(TAG, "checkUserId");

		String UrlParams = "&userid=" + id;

		CloudResponeseData response = mCloudHTTPApi.get(BaseUri
				+ checkUserIdUri + UrlParams);

		return response;
	}

	/**
	 * Appends the token to the body, as addToken2RequestBody does, and POSTs it as multipart form
	 * data to /api/users/ followed by the "ID" read from preferences.
	 */
	public CloudResponeseData updateProfile(String id, CloudRequestData data) {
		Log.v(TAG, "updateProfile");

		String sst = Utils.getSharedPreferenceStringValue(mContext,
				"TOKEN", "");
		CloudRequestDataItem item = new CloudRequestDataItem();
		// Add the sst to HttpEntity
		item.setKey("sst");
		item.setValue(sst);
		data.getDatalist().add(item);

		String idId = Utils.getSharedPreferenceStringValue(mContext, "ID",
				"");

		CloudResponeseData response = mCloudHTTPApi.post(BaseUri
				+ updateProfileUri + idId, CONTENT_TYPE_FORM_DATA, data);

		if (response.getStatusCode() == CloudHttpApiError.ACS_DENY) {
			callLoginActivity();
		}

		return response;
	}
	
	/**
	 * POSTs the form to /api/email/ with no token and no ACS_DENY check.
	 */
	public CloudResponeseData sendMail(CloudRequestData data) {
		Log.v(TAG, "SendMail");

		CloudResponeseData response = mCloudHTTPApi.post(BaseUri
				+ sendEmailUri, CONTENT_TYPE_X_WWW_FORM_URLENCODED, data);

		return response;
	}

	/**
	 * Same as sendMail but targets /api/users/resend.
	 */
	public CloudResponeseData resendMail(CloudRequestData data) {
		Log.v(TAG, "resendMail");

		CloudResponeseData response = mCloudHTTPApi.post(BaseUri
				+ resendEmailUri, CONTENT_TYPE_X_WWW_FORM_URLENCODED, data);

		return response;
	}

	/**
	 * Resets stored user info through Utils.reinitUserInfoInSp before the request. It then appends
	 * "dev"="a" to the caller's list and POSTs the form.
	 */
	public CloudResponeseData login(CloudRequestData data, int LoginType) {
		Log.v(TAG, "login");
		
		Utils.reinitUserInfoInSp(mContext);
		
		CloudRequestDataItem dataItem = new CloudRequestDataItem();
		dataItem.setKey("dev");
		dataItem.setValue("a");
		data.getDatalist().add(dataItem);
		
		CloudResponeseData response = mCloudHTTPApi.post(BaseUri + loginUri,
				CONTENT_TYPE_X_WWW_FORM_URLENCODED, data);

		// Both SUCCESS and DATA_UN_COMP count as logged in. The body is parsed as LoginSucessData,
		// and its token, expiry and openid become "TOKEN", "EXPIRES" and "ID", which later calls
		// read. "Have_Login" is set to true even when the body is null.
		if (response.getStatusCode() == CloudHttpApiError.SUCCESS || response.getStatusCode() == CloudHttpApiError.DATA_UN_COMP) {

			if (response.getData() != null) {
				Gson gs = new Gson();
				LoginSucessData data_v = gs.fromJson(response.getData()
						.toString(), LoginSucessData.class);
				Log.v(TAG, "LoginSucessData received");

				Utils.setSharedPreferenceValue(mContext, "TOKEN",
						data_v.getItem().getToken());
				Utils.setSharedPreferenceValue(mContext, "EXPIRES",
						data_v.getItem().getExpires());
				Utils.setSharedPreferenceValue(mContext, "ID", data_v
						.getItem().getOpenid());
				Utils.setSharedPreferenceValue(mContext, "LOGIN_TYPE",
						LoginType);

				// Copies the first request item keyed "UserId" into "USERS"; if the caller sent no
				// such item, "USERS" is not written. Every item key must be non-null, because
				// equals is called on it.
				for (int i = 0; i < data.getDatalist().size(); i++) {
					Log.v(TAG,
							"Utils.USERS key = "
									+ data.getDatalist().get(i).getKey());
					if (data.getDatalist().get(i).getKey().equals("UserId")) {
						Utils.setSharedPreferenceValue(mContext, "USERS",
								data.getDatalist().get(i).getValue().toString());
						break;
					}
				}

			}
			Utils.setSharedPreferenceValue(mContext, "Have_Login", true);

		} else if (response.getStatusCode() == CloudHttpApiError.DATA_UN_ACT) {
			Utils.setSharedPreferenceValue(mContext, "LOGIN_TYPE",
					LoginType);

			for (int i = 0; i < data.getDatalist().size(); i++) {
				Log.v(TAG,
						"Utils.USERS key = "
								+ data.getDatalist().get(i).getKey());
				if (data.getDatalist().get(i).getKey().equals("UserId")) {
					Utils.setSharedPreferenceValue(mContext, "USERS", data
							.getDatalist().get(i).getValue().toString());
					break;
				}
			}
		}

		return response;
	}

	/**
	 * The token goes in the query string. Session preferences are cleared only on SUCCESS; any
	 * failure other than ACS_DENY leaves them untouched.
	 */
	public CloudResponeseData logout() {
		Log.v(TAG, "logout");

		String sst = Utils.getSharedPreferenceStringValue(mContext,
				"TOKEN", "");

		String UrlParams = "?sst=" + sst;

		CloudResponeseData response = mCloudHTTPApi.get(BaseUri + logoutUri
				+ UrlParams);

		if (response.getStatusCode() == CloudHttpApiError.SUCCESS) {
			Utils.clearSharepreferenceWhenLogout(mContext);
		} else if (response.getStatusCode() == CloudHttpApiError.ACS_DENY) {
			callLoginActivity();
		}

		return response;
	}

	/**
	 * The token goes in the body, and the shoe is added with a PUT, not a POST, to
	 * /api/usershoes/.
	 */
	public CloudResponeseData addUserShoes(CloudRequestData data) {
		Log.v(TAG, "addUserShoes");

		String sst = Utils.getSharedPreferenceStringValue(mContext,
				"TOKEN", "");
		CloudRequestDataItem item = new CloudRequestDataItem();
		// Add the sst to HttpEntity
		item.setKey("sst");
		item.setValue(sst);
		data.getDatalist().add(item);

		CloudResponeseData response = mCloudHTTPApi.put(BaseUri
				+ addUserShoesUri, CONTENT_TYPE_X_WWW_FORM_URLENCODED, data);

		if (response.getStatusCode() == CloudHttpApiError.ACS_DENY) {
			callLoginActivity();
		}

		return response;
	}

	/**
	 * GETs /api/usershoes?sst={TOKEN}; this path has no trailing slash, unlike the per-shoe paths.
	 */
	public CloudResponeseData getAllUserShoes() {
		Log.v(TAG, "getAllUserShoes");

		String sst = Utils.getSharedPreferenceStringValue(mContext,
				"TOKEN", "");
		String UrlParams = "?sst=" + sst;

		CloudResponeseData response = mCloudHTTPApi.get(BaseUri
				+ getAllUserShoesUri + UrlParams);

		// Handle Timeout
		if (response.getStatusCode() == CloudHttpApiError.ACS_DENY) {
			callLoginActivity();
		}

		return response;

	}

	/**
	 * shoeid is appended directly after "/api/usershoes/": shoe s1 gives
	 * "/api/usershoes/s1?sst={TOKEN}".
	 */
	public CloudResponeseData getUserShoes(String shoeid) {
		Log.v(TAG, "getUserShoes");
		String sst = Utils.getSharedPreferenceStringValue(mContext,
				"TOKEN", "");

		String UrlParams = "?sst=" + sst;
		
		CloudResponeseData response = mCloudHTTPApi.get(BaseUri + getUserShoesUri + shoeid + UrlParams);
		// Handle Timeout
		if (response.getStatusCode() == CloudHttpApiError.ACS_DENY) {
			callLoginActivity();
		}

		return response;
	}

	/**
	 * The token travels in the query string, while data is sent as the form body of a PUT to
	 * /api/usershoes/{shoesid}.
	 */
	public CloudResponeseData updateUserShoes(String shoesid,
			CloudRequestData data) {
		Log.v(TAG, "updateUserShoes");

		String sst = Utils.getSharedPreferenceStringValue(mContext,
				"TOKEN", "");
		String UrlParams = "?sst=" + sst;

		CloudResponeseData response = mCloudHTTPApi.put(BaseUri
				+ updateUserShoeUri + shoesid + UrlParams,
				CONTENT_TYPE_X_WWW_FORM_URLENCODED, data);

		if (response.getStatusCode() == CloudHttpApiError.ACS_DENY) {
			callLoginActivity();
		}

		return response;
	}

	/**
	 * DELETE with the token in the query; a content type is still passed although no body is
	 * supplied.
	 */
	public CloudResponeseData removeUserShoe(String shoesid) {
		Log.v(TAG, "removeUserShoe");

		String sst = Utils.getSharedPreferenceStringValue(mContext,
				"TOKEN", "");
		String UrlParams = "?sst=" + sst;

		CloudResponeseData response = mCloudHTTPApi.delete(BaseUri
				+ removeUserShoeUri + shoesid + UrlParams,
				CONTENT_TYPE_X_WWW_FORM_URLENCODED);

		if (response.getStatusCode() == CloudHttpApiError.ACS_DENY) {
			callLoginActivity();
		}

		return response;
	}

	/**
	 * Token-bearing GET of the full shoe list at /api/shoes/.
	 */
	public CloudResponeseData getAllShoes() {
		Log.v(TAG, "getAllShoes");
		String sst = Utils.getSharedPreferenceStringValue(mContext,
				"TOKEN", "");
		String UrlParams = "?sst=" + sst;

		CloudResponeseData response = mCloudHTTPApi.get(BaseUri
				+ getAllShoesUri + UrlParams);

		if (response.getStatusCode() == CloudHttpApiError.ACS_DENY) {
			callLoginActivity();
		}

		return response;

	}

	/**
	 * Looks up one shoe by serial number with no token and no ACS_DENY handling; getShoesUri and
	 * getAllShoesUri hold the same path.
	 */
	public CloudResponeseData getShoes(String SerialNumber) {
		Log.v(TAG, "getShoes");

		return mCloudHTTPApi.get(BaseUri + getShoesUri + SerialNumber);
	}

	/**
	 * Queries /api/auth/status/ with the token; an ACS_DENY reply triggers the same session reset
	 * as the other calls.
	 */
	public CloudResponeseData LoginStatus() {
		Log.v(TAG, "LoginStatus");
		String sst = Utils.getSharedPreferenceStringValue(mContext,
				"TOKEN", "");
		String UrlParams = "?sst=" + sst;

		CloudResponeseData response = mCloudHTTPApi.get(BaseUri
				+ loginStatusUri + UrlParams);

		if (response.getStatusCode() == CloudHttpApiError.ACS_DENY) {
			callLoginActivity();
		}

		return response;

	}

	/**
	 * Appends the token to the body, then POSTs the rating form to /api/ratings/.
	 */
	public CloudResponeseData CreateRating(CloudRequestData data) {
		Log.v(TAG, "CreateRating");
		String sst = Utils.getSharedPreferenceStringValue(mContext,
				"TOKEN", "");
		CloudRequestDataItem item = new CloudRequestDataItem();
		// Add the sst to HttpEntity
		item.setKey("sst");
		item.setValue(sst);
		data.getDatalist().add(item);

		CloudResponeseData response = mCloudHTTPApi.post(BaseUri
				+ createRatingUri, CONTENT_TYPE_X_WWW_FORM_URLENCODED, data);

		if (response.getStatusCode() == CloudHttpApiError.ACS_DENY) {
			callLoginActivity();
		}

		return response;
	}

	/**
	 * ascOrdesc is inserted verbatim as its own query segment, so callers must pass a full
	 * "key=value" pair. For example, page 1, size 10, order date and ascOrdesc "asc=1" give
	 * "/api/ratings/{serialNumber}?op=p&page=1&size=10&order=date&asc=1&sst={TOKEN}".
	 */
	public CloudResponeseData getRatingByLoginUserOrNumber(String serialNumber,
			String page, String size, String order, String ascOrdesc) {
		Log.v(TAG, "getRatingByLoginUserOrNumber");
		String sst = Utils.getSharedPreferenceStringValue(mContext,
				"TOKEN", "");

		String UrlParams = "?op=p" + "&page=" + page + "&size=" + size
				+ "&order=" + order + "&" + ascOrdesc + "&sst=" + sst;

		CloudResponeseData response = mCloudHTTPApi.get(BaseUri
				+ getRatingByNumberUri + serialNumber + UrlParams);

		if (response.getStatusCode() == CloudHttpApiError.ACS_DENY) {
			callLoginActivity();
		}

		return response;

	}

	/**
	 * Same ratings path with op=a; only the op value differs from the grouping and paged variants.
	 */
	public CloudResponeseData getAverageRatingByNumber(String serialNumber) {
		Log.v(TAG, "getAverageRatingByNumber");

		String sst = Utils.getSharedPreferenceStringValue(mContext,
				"TOKEN", "");
		String UrlParams = "?op=a" + "&sst=" + sst;

		CloudResponeseData response = mCloudHTTPApi.get(BaseUri
				+ getRatingByNumberUri + serialNumber + UrlParams);

		if (response.getStatusCode() == CloudHttpApiError.ACS_DENY) {
			callLoginActivity();
		}

		return response;

	}

	/**
	 * Uses op=g, which builds the same URL as getRatingByShoeNumber.
	 */
	public CloudResponeseData getRatingByShoeNumberGrouping(String serialNumber) {
		Log.v(TAG, "getRatingByShoeNumberGrouping");

		String sst = Utils.getSharedPreferenceStringValue(mContext,
				"TOKEN", "");
		String UrlParams = "?op=g" + "&sst=" + sst;

		CloudResponeseData response = mCloudHTTPApi.get(BaseUri
				+ getRatingByNumberUri + serialNumber + UrlParams);

		if (response.getStatusCode() == CloudHttpApiError.ACS_DENY) {
			callLoginActivity();
		}

		return response;

	}

	/**
	 * Resulting URL: BaseUri + "/api/usershoes?op=status&sst=" + {TOKEN}.
	 */
	public CloudResponeseData getUserShoeStatus() {
		Log.v(TAG, "getUserShoeStatus");

		String sst = Utils.getSharedPreferenceStringValue(mContext,
				"TOKEN", "");
		// The URI already carries a query string
		String UrlParams = "&sst=" + sst;

		CloudResponeseData response = mCloudHTTPApi.get(BaseUri
				+ getUserShoeStatusUri + UrlParams);

		if (response.getStatusCode() == CloudHttpApiError.ACS_DENY) {
			callLoginActivity();
		}

		return response;

	}

	/**
	 * picPath must already be a full URL, because BaseUri is not prepended here.
	 */
	public CloudResponeseData downloadImage(String picPath) {
		Log.v(TAG, "downloadImage");

		return mCloudHTTPApi.getImage(picPath);

	}

	/**
	 * Forwards to the CloudHTTPApi instance that every CloudApi shares through the static field.
	 */
	public void cancel() {
		Log.v(TAG, "cancel");

		mCloudHTTPApi.cancel();
	}

	/**
	 * Null dates become empty bdate and edate values rather than being dropped. Non-null dates are
	 * formatted as yyyy/MM/dd by Utils.formatDate, and the query goes to /api/outruntimes.
	 */
	public CloudResponeseData getRunDataTime(Date bdate, Date edate) {
		Log.v(TAG, "getRunDataTime");

		String bdateStr = "";
		String edateStr = "";

		String sst = Utils.getSharedPreferenceStringValue(mContext,
				"TOKEN", "");

		if (bdate != null) {
			bdateStr = Utils.formatDate(bdate, "yyyy/MM/dd");
		}

		if (edate != null) {
			edateStr = Utils.formatDate(edate, "yyyy/MM/dd");
		}

		String UrlParams = "?sst=" + sst + "&bdate=" + bdateStr + "&edate="
				+ edateStr;

		CloudResponeseData response = mCloudHTTPApi.get(BaseUri
				+ getRunDataTimesUri + UrlParams);

		if (response.getStatusCode() == CloudHttpApiError.ACS_DENY) {
			callLoginActivity();
		}

		return response;
	}

	/**
	 * GETs /api/outrun with the token and id passed as query parameters.
	 */
	public CloudResponeseData getRunDataById(String id) {
		Log.v(TAG, "getRunDataById");

		String sst = Utils.getSharedPreferenceStringValue(mContext,
				"TOKEN", "");

		String UrlParams = "?sst=" + sst + "&id=" + id;

		CloudResponeseData response = mCloudHTTPApi.get(BaseUri
				+ getRunDataByIdUri + UrlParams);

		if (response.getStatusCode() == CloudHttpApiError.ACS_DENY) {
			callLoginActivity();
		}

		return response;
	}

	/**
	 * Uses the same /api/outrun path as getRunDataById but filters by a date range instead of an
	 * id. Null dates and date formatting are handled as in getRunDataTime.
	 */
	public CloudResponeseData getRunDataByBDateEDate(Date bdate, Date edate) {
		Log.v(TAG, "getRunDataByBDateEDate");

		String bdateStr = "";
		String edateStr = "";

		String sst = Utils.getSharedPreferenceStringValue(mContext,
				"TOKEN", "");

		if (bdate != null) {
			bdateStr = Utils.formatDate(bdate, "yyyy/MM/dd");
		}

		if (edate != null) {
			edateStr = Utils.formatDate(edate, "yyyy/MM/dd");
		}

		String UrlParams = "?sst=" + sst + "&bdate=" + bdateStr + "&edate="
				+ edateStr;

		CloudResponeseData response = mCloudHTTPApi.get(BaseUri
				+ getRunDataByIdUri + UrlParams);

		if (response.getStatusCode() == CloudHttpApiError.ACS_DENY) {
			callLoginActivity();
		}

		return response;
	}
	
	
	/**
	 * Run uploads use different body keys: the token is sent as "Token" rather than "sst",
	 * together with "Expires", and the body is posted as JSON. ACS_DENY is not handled here, so a
	 * rejected token shows only in the returned status.
	 */
	public CloudResponeseData uploadRunData(CloudRequestData data) {
		Log.v(TAG, "uploadRunData");
		// Add the sst to HttpEntity

		String sst = Utils.getSharedPreferenceStringValue(mContext,
				"TOKEN", "");

		CloudRequestDataItem item = new CloudRequestDataItem();
		item.setKey("Token");
		item.setValue(sst);
		data.getDatalist().add(item);

		// "EXPIRES" is read as milliseconds since the epoch; when nothing is stored it is 0, which
		// formats as the epoch in the device's time zone.
		long expires = Utils.getSharedPreferenceLongValue(mContext, "EXPIRES", 0L);

		Date expiresDate = new Date(expires);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
		String expiresDateStr = sdf.format(expiresDate);

		CloudRequestDataItem item2 = new CloudRequestDataItem();
		item2.setKey("Expires");
		item2.setValue(expiresDateStr);
		data.getDatalist().add(item2);

		String uri = "";

		// Host selection mirrors init, but the port comes from "cloud_upload_history_data_port"
		// (default 8082), so uploads go to a different base URL than BaseUri.
		int serverType = Utils.getSharedPreferenceIntValue(mContext,
				"SET_PASSWORD_SETTING", 0);

		// fih-cloud password
		if (Utils.PasswordType.FIH.ordinal() == serverType) {
			String ip_address = Utils.getSharedPreferenceStringValue(mContext,
					"cloud_ip_address", "primary-cloud.example");
			String port = Utils.getSharedPreferenceStringValue(mContext,
					"cloud_upload_history_data_port", "8082");
			uri = "http://" + ip_address + ":" + port;
			
		} else if (Utils.PasswordType.ANTA.ordinal() == serverType) {
			String ip_address = Utils.getSharedPreferenceStringValue(mContext,
					"cloud_ip_address", "203.0.113.10");
			String port = Utils.getSharedPreferenceStringValue(mContext,
					"cloud_upload_history_data_port", "8082");
			uri = "http://" + ip_address + ":" + port;
		} else if (Utils.PasswordType.ANTA_DOMAIN.ordinal() == serverType) {
			String ip_address = Utils.getSharedPreferenceStringValue(mContext,
					"cloud_ip_address", "sports-service.example");
			String port = Utils.getSharedPreferenceStringValue(mContext,
					"cloud_upload_history_data_port", "8082");
			uri = "http://" + ip_address + ":" + port;
		} else {
			// default
			String ip_address = Utils.getSharedPreferenceStringValue(mContext,
					"cloud_ip_address", "sports-service.example");
			String port = Utils.getSharedPreferenceStringValue(mContext,
					"cloud_upload_history_data_port", "8082");
			uri = "http://" + ip_address + ":" + port;
		}
		
		CloudResponeseData response = mCloudHTTPApi.post(uri+ uploadRunDataByIdUri,
				CONTENT_TYPE_JSON, data);

		response.getStatusCode();

		return response;
	}
	
	public CloudResponeseData getRatingByShoeNumber(String shoeSerialNumber) {
		Log.v(TAG, "getUsers");

		String sst = Utils.getSharedPreferenceStringValue(mContext,
				"TOKEN", "");

		String UrlParams = "?op=g"+"&sst=" + sst;

		CloudResponeseData response = mCloudHTTPApi.get(BaseUri
				+ getRatingByNumberUri + shoeSerialNumber + UrlParams);

		if (response.getStatusCode() == CloudHttpApiError.ACS_DENY) {
			callLoginActivity();

		}

		return response;

	}
	
	/**
	 * Acts only when mContext is non-null and, cast to Activity, not destroyed; a context that is
	 * not an Activity throws ClassCastException at the cast. It shows the token-timeout toast on
	 * the UI thread and clears the session preferences. It then starts LoginActivity and calls
	 * finishAffinity, which finishes this activity and those below it with the same affinity.
	 */
	protected void callLoginActivity() {

		if (mContext != null
				&& !((android.app.Activity) mContext).isDestroyed()) {

			if (mContext != null) {
				((android.app.Activity) mContext).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(
								mContext,
								mContext.getResources().getString(
										R.string.cloud_api_token_timeout_text),
								Toast.LENGTH_LONG).show();
					}
				});
			}

			// clean local SharedPreference value
			if (mContext != null) {
				Utils.clearSharepreferenceWhenLogout(mContext);
			}

			Intent intent = new Intent();
			if (mContext != null) {
				intent.setClass(mContext, LoginActivity.class);
			}

			if (mContext != null) {
				mContext.startActivity(intent);
			}
			
			if (mContext != null) {
				((Activity) mContext).finishAffinity();
			}
		}
	}
	
	/**
	 * Parses the getUsers body as getUsersResponseData and copies its fields into preferences. A
	 * blank nickname is stored as "SMART RUNNER". "RegPhone" holds a FirstRegType ordinal: PHONE
	 * when isRegPhone is true, otherwise EMAIL.
	 */
	protected void saveUserInfo2SP(Object data){
    	Gson gs = new Gson();
    	
    	if(data!=null){
    		getUsersResponseData usersData = gs.fromJson(data.toString(), getUsersResponseData.class);

    		if(usersData!=null){
                // save to SP
            	Utils.setSharedPreferenceValue(mContext, "ID",usersData.get_id());
            	Utils.setSharedPreferenceValue(mContext, "UID", usersData.getUserId());
        		Utils.setSharedPreferenceValue(mContext, "EMAIL", usersData.getEmail());
        		Utils.setSharedPreferenceValue(mContext, "PHONE", usersData.getPhone());
        		Utils.setSharedPreferenceValue(mContext, "NAME", usersData.getName());
        		Utils.setSharedPreferenceValue(mContext, "DOMAIN", usersData.getDomain());
        		Utils.setSharedPreferenceValue(mContext, "NICKNAME", usersData.getNickName().trim().equals("") ? "SMART RUNNER" : usersData.getNickName().trim());

        		Utils.setSharedPreferenceValue(mContext, "USER_PHOTO_IN_SERVER", usersData.getUserPhoto());

        		Utils.setSharedPreferenceValue(mContext, "Gender", usersData.getGender());
        		// Weight is stored as a string through String.valueOf, not as a number.
        		Utils.setSharedPreferenceValue(mContext, "Weight", String.valueOf(usersData.getBodyWeight()));
        		
        		
        		if (usersData.isRegPhone()) {
        			Utils.setSharedPreferenceValue(mContext, "RegPhone", Utils.FirstRegType.PHONE.ordinal());
				}else {
					Utils.setSharedPreferenceValue(mContext, "RegPhone", Utils.FirstRegType.EMAIL.ordinal());
				}
        		
        		
				Utils.setSharedPreferenceValue(mContext, "ID_SET", usersData.isIdSet());
        		// Also pushes the gender into Utils.setGender, in addition to the "Gender"
        		// preference.
        		Utils.setGender(usersData.getGender());
        		
        		// LOGIN_TYPE is overwritten only for these three domain values; any other domain
        		// keeps the value already stored.
        		if(usersData.getDomain().equals("wechat")){
        			Utils.setSharedPreferenceValue(mContext, "LOGIN_TYPE",Utils.LoginOrSignType.WECHAT.ordinal());
        		}else if(usersData.getDomain().equals("qq")){
        			Utils.setSharedPreferenceValue(mContext, "LOGIN_TYPE",Utils.LoginOrSignType.QQ.ordinal());
        		}else if(usersData.getDomain().equals("ANTA_EC")){
        			Utils.setSharedPreferenceValue(mContext, "LOGIN_TYPE",Utils.LoginOrSignType.ANTA_EC.ordinal());
        		}
            }
    	}
    }
	
	/**
	 * shoeid is appended after /api/runcounts/, with the token in the query.
	 */
	public CloudResponeseData getTotalRunCountsByUserShoeId(String shoeid) {
		Log.v(TAG, "getTotalRunCountsByUserShoeId");
		
		String sst = Utils.getSharedPreferenceStringValue(mContext,
				"TOKEN", "");
		
		String UrlParams = "?sst=" + sst;
		
		CloudResponeseData response = mCloudHTTPApi.get(BaseUri + getTotalRunCountsByUserShoeIdUri + shoeid + UrlParams);
		
		if (response.getStatusCode() == CloudHttpApiError.ACS_DENY) {
			callLoginActivity();
		}
		
		return response;
		
	}
	
	/**
	 * Sends the fixed "limit=y" parameter along with the token.
	 */
	public CloudResponeseData getShoeSuggests() {
		Log.v(TAG, "getShoeSuggests");
		
		String sst = Utils.getSharedPreferenceStringValue(mContext,
				"TOKEN", "");
		
		String UrlParams = "?sst=" + sst+"&limit=y";
		
		CloudResponeseData response = mCloudHTTPApi.get(BaseUri + getShoeSuggestsUri + UrlParams);
		
		if (response.getStatusCode() == CloudHttpApiError.ACS_DENY) {
			callLoginActivity();
		}
		
		return response;
		
	}
	
	/**
	 * Appends the token to the body and sends a PUT to /api/users/{ID}/srd.
	 */
	public CloudResponeseData sharedToSocialNetwork(CloudRequestData data) {
		Log.v(TAG, "sharedToSocialNetwork");

		String id = Utils.getSharedPreferenceStringValue(mContext, "ID", "");
		String sst = Utils.getSharedPreferenceStringValue(mContext,
				"TOKEN", "");
		CloudRequestDataItem item = new CloudRequestDataItem();
		// Add the sst to HttpEntity
		item.setKey("sst");
		item.setValue(sst);
		data.getDatalist().add(item);

		CloudResponeseData response = mCloudHTTPApi.put(BaseUri
				+ sharedToSocialNetworkUri + id + "/srd", CONTENT_TYPE_X_WWW_FORM_URLENCODED, data);
		
		if (response.getStatusCode() == CloudHttpApiError.ACS_DENY) {
			callLoginActivity();
		}
		return response;
	}
	
	/**
	 * Adds both the token and the stored "ID" (under the key "UserId") to the body before POSTing
	 * to /api/gifts.
	 */
	public CloudResponeseData createUserGifts(CloudRequestData data) {
		Log.v(TAG, "createUserGifts");

		String sst = Utils.getSharedPreferenceStringValue(mContext,
				"TOKEN", "");
		String id = Utils.getSharedPreferenceStringValue(mContext, "ID", "");
		
		CloudRequestDataItem item = new CloudRequestDataItem();
		// Add the sst to HttpEntity
		item.setKey("sst");
		item.setValue(sst);
		data.getDatalist().add(item);
		
		CloudRequestDataItem itemId = new CloudRequestDataItem();
		// Add the id to HttpEntity
		itemId.setKey("UserId");
		itemId.setValue(id);
		data.getDatalist().add(itemId);

		CloudResponeseData response = mCloudHTTPApi.post(BaseUri
				+ createUserGiftsUri, CONTENT_TYPE_X_WWW_FORM_URLENCODED, data);
		
		if (response.getStatusCode() == CloudHttpApiError.ACS_DENY) {
			callLoginActivity();
		}
		return response;
	}
	
	/**
	 * Unlike login, this does not reset stored user info first, and it fixes LOGIN_TYPE to the
	 * WECHAT ordinal. It sets "Have_Login" only when a body is present, and an ACS_DENY reply also
	 * triggers callLoginActivity.
	 */
	public CloudResponeseData wechatLogin(CloudRequestData data) {
		Log.v(TAG, "wechatLogin");
		
		CloudRequestDataItem dataItem = new CloudRequestDataItem();
		dataItem.setKey("dev");
		dataItem.setValue("a");
		data.getDatalist().add(dataItem);

		CloudResponeseData response = mCloudHTTPApi.post(BaseUri + wechatLoginUri,
				CONTENT_TYPE_X_WWW_FORM_URLENCODED, data);

		if (response.getStatusCode() == CloudHttpApiError.SUCCESS || response.getStatusCode() == CloudHttpApiError.DATA_UN_COMP) {

			if (response.getData() != null) {
				Gson gs = new Gson();
				LoginSucessData data_v = gs.fromJson(response.getData()
						.toString(), LoginSucessData.class);
				Log.v(TAG, "LoginSucessData received");

				Utils.setSharedPreferenceValue(mContext, "TOKEN",
						data_v.getItem().getToken());
				Utils.setSharedPreferenceValue(mContext, "EXPIRES",
						data_v.getItem().getExpires());
				Utils.setSharedPreferenceValue(mContext, "ID", data_v
						.getItem().getOpenid());
				Utils.setSharedPreferenceValue(mContext, "LOGIN_TYPE",
						Utils.LoginOrSignType.WECHAT.ordinal());
				Utils.setSharedPreferenceValue(mContext, "Have_Login", true);

				for (int i = 0; i < data.getDatalist().size(); i++) {
					Log.v(TAG,"Utils.USERS key = "+ data.getDatalist().get(i).getKey());
					if (data.getDatalist().get(i).getKey().equals("UserId")) {
						Utils.setSharedPreferenceValue(mContext, "USERS",data.getDatalist().get(i).getValue().toString());
						break;
					}
				}
			}
		}
		if (response.getStatusCode() == CloudHttpApiError.ACS_DENY) {
			callLoginActivity();
		}
		return response;
	}
	
	/**
	 * Builds "/files/firmwares?op=v" for the version query. getFirmwaresFile uses op=d and fetches
	 * the file through getImage.
	 */
	public CloudResponeseData getFirmwaresVersion() {
		Log.v(TAG, "getFirmwaresVersion");

		CloudResponeseData response = mCloudHTTPApi.get(BaseUri + getFirmwareUri + "v");

		return response;

	}
	
	public CloudResponeseData getFirmwaresFile() {
		Log.v(TAG, "getFirmwaresFile");

		CloudResponeseData response = mCloudHTTPApi.getImage(BaseUri + getFirmwareUri + "d");

		return response;

	}
	
	/**
	 * getAdsVersionUri ends in "?", so this builds "/api/ads?&op=v"; getAdsFilesName differs only
	 * in using op=r.
	 */
	public CloudResponeseData getAdsVersion() {
		Log.v(TAG, "getAdsVersion");

		String UrlParams = "&op=v";
		
		CloudResponeseData response = mCloudHTTPApi.get(BaseUri + getAdsVersionUri + UrlParams);

		return response;

	}
	
	public CloudResponeseData getAdsFilesName() {
		Log.v(TAG, "getAdsFilesName");

		String UrlParams = "&op=r";
		
		CloudResponeseData response = mCloudHTTPApi.get(BaseUri + getAdsVersionUri + UrlParams);

		return response;

	}
	
	/**
	 * Downloads an ad image by name from /files/download/ads/ with no token.
	 */
	public CloudResponeseData getAdsPhoto(String photoName) {
		Log.v(TAG, "getAdsPhoto");

		return mCloudHTTPApi.getImage(BaseUri + getAdsPhotoUri + photoName);

	}
	
	/**
	 * Helper used by changePW and changeUserId: appends an "sst" item holding the stored token to
	 * the caller's request list.
	 */
	private void addToken2RequestBody(CloudRequestData data) {
		String sst = Utils.getSharedPreferenceStringValue(mContext,"TOKEN", "");

		CloudRequestDataItem item = new CloudRequestDataItem();
		// Add the sst to HttpEntity
		item.setKey("sst");
		item.setValue(sst);
		data.getDatalist().add(item);	
	}
	
}
