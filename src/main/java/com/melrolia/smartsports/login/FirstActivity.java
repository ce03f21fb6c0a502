/*
 * Decides where the app goes at launch, based on the login state saved in shared preferences. With
 * no saved login it opens HomeActivity. With a saved login it either opens the main screen
 * directly or re-authenticates first, by WeChat task, QQ user-info fetch or account login. Network
 * work runs on worker threads, which report back through mHandler messages; handleMessage then
 * shows or dismisses the loading dialog, shows toasts or moves to the next screen. A successful
 * user-info fetch replaces the local shoes table and stores the server's shoe version.
 */
package com.melrolia.smartsports.login;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.solrovel.antarun.R;
import com.solrovel.antarun.wxapi.RegisterTask;
import com.melrolia.smartsports.AntaActivity;
import com.melrolia.smartsports.cloud.CloudHttpApiError;
import com.melrolia.smartsports.cloud.CloudApi;
import com.melrolia.smartsports.cloud.CloudRequestData;
import com.melrolia.smartsports.cloud.CloudRequestDataItem;
import com.melrolia.smartsports.cloud.CloudResponeseData;
import com.melrolia.smartsports.cloud.UserShoesDataItem;
import com.melrolia.smartsports.cloud.getUsersResponseData;
import com.melrolia.smartsports.provider.SportsProviderContract;
import com.melrolia.smartsports.utils.Utils;
import com.melrolia.smartsports.view.AntaLoadDailog;
import com.google.gson.Gson;

import java.util.List;

public class FirstActivity extends AppCompatActivity implements Handler.Callback {

    private final static String TAG = "FirstActivity";
    private final static String USER_NAME_KEY = "UserId";
    private final static String PASSWORD_KEY = "Password";

    /**
     * Message codes sent from worker threads to mHandler; handleMessage maps each one to a UI
     * action on the main thread.
     */
    private final static int NETWORK_REQUEST_START = 0x1;
    private final static int NETWORK_REQUEST_FINISH = 0x2;
    private final static int NETWORK_REQUEST_ERROR = 0x3;
    private final static int MSG_GET_USER_INFO_SUCCESS = 0x4;
    private final static int NETWORK_PROFILE_INCOMPLETE = 0x5;

    /**
     * Filled from preferences in onCreate before autoLogin starts its thread, which reads them.
     */
    private String mUsers = null;
    private String mPassword = null;
    private AntaLoadDailog mLoadingDialog = null;
    private Thread mLoginThread = null;
    /**
     * Created while the activity is constructed, which happens on the main thread, so
     * handleMessage runs there even when worker threads send the messages.
     */
    private Handler mHandler = new Handler(this);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When an existing task is only brought forward, this activity closes at once so the
        // launch logic does not run over screens that are already open.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            Log.w(TAG, "not need to start this activity!!!");
            finish();
        } else {
            initActionBar();
            Intent intent = new Intent();
            // Indicates there is anta account record
            boolean haveLogin = Utils.getSharedPreferenceValue(FirstActivity.this, "Have_Login", false);
            if (haveLogin) {
                mUsers = Utils.getSharedPreferenceStringValue(FirstActivity.this, "USERS", "");
                mPassword = Utils.getSharedPreferenceStringValue(FirstActivity.this, "PASSWORD", "");
                // Defaults to the EMAIL ordinal, so a missing login type falls through to the
                // account-login branch below.
                int type = Utils.getSharedPreferenceIntValue(FirstActivity.this, "LOGIN_TYPE", Utils.LoginOrSignType.EMAIL.ordinal());

                // Test accounts open the main screen without a server login
                if (mUsers.trim().equals("TestUserA") || mUsers.trim().equals("TestUserB")) {
                    intent.setClass(FirstActivity.this, AntaActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    // Offline users go straight to the main screen with their local data; no login
                    // is attempted.
                    if (!Utils.isNetworkAvailable(this)) {
                        startAntaActivity();
                    } else {
                        // Stored types are compared by enum ordinal, so reordering LoginOrSignType
                        // would change what saved values mean.
                        if (type == Utils.LoginOrSignType.WECHAT.ordinal()) { //wechat auto login
                            String wechatLoginInfo = Utils.getSharedPreferenceStringValue(FirstActivity.this, "WECHAT_AUTO_LOGIN_INFO","");
                            RegisterTask reg = new RegisterTask(this);
                            reg.execute(wechatLoginInfo);
                        } else if (type == Utils.LoginOrSignType.QQ.ordinal()) { // qq auto login
                            // The QQ path does not repeat the credential login; it only fetches
                            // user info. When the fetch fails, getUserInfoFromServer may itself
                            // post the success, error or incomplete-profile message.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    String sst = Utils.getSharedPreferenceStringValue(FirstActivity.this, "TOKEN", "");
                                    // Logs only whether a token is stored, never its value.
                                    Log.v(TAG, "!!!!!!!!! sst present = " + (sst != null && !sst.isEmpty()));
                                    boolean reasult = getUserInfoFromServer();
                                    if (reasult) {
                                        mHandler.sendEmptyMessage(MSG_GET_USER_INFO_SUCCESS);
                                    }
                                }
                            }).start();
                        } else { // anta auto login
                            autoLogin();
                        }
                    }
                }
            } else {
                intent.setClass(FirstActivity.this, HomeActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }

    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setLogo(R.drawable.anta_logo_a);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
    }

    private void autoLogin() {
        mLoginThread = new Thread(new Runnable() {

            @Override
            public void run() {
                // START and FINISH bracket the request, so the loading dialog is shown and then
                // dismissed even when loginRequest has already started another activity.
                mHandler.sendEmptyMessage(NETWORK_REQUEST_START);
                loginRequest(mUsers, mPassword);
                mHandler.sendEmptyMessage(NETWORK_REQUEST_FINISH);
            }
        });
        mLoginThread.start();
    }

    /**
     * Runs on the login worker thread. Clearing the list first means the request carries exactly
     * two items, UserId and Password.
     */
    private void loginRequest(String username, String password) {
        CloudApi cloudApi = new CloudApi(this);
        final CloudRequestData reqData = new CloudRequestData();
        reqData.getDatalist().clear();
        CloudRequestDataItem mCloudRequestDataItem = new CloudRequestDataItem();
        mCloudRequestDataItem.setKey(USER_NAME_KEY);
        mCloudRequestDataItem.setValue(username);
        reqData.getDatalist().add(mCloudRequestDataItem);

        mCloudRequestDataItem = new CloudRequestDataItem();
        mCloudRequestDataItem.setKey(PASSWORD_KEY);
        mCloudRequestDataItem.setValue(password);
        reqData.getDatalist().add(mCloudRequestDataItem);

        // The login type is derived from the username's form by Utils, not from the saved
        // LOGIN_TYPE preference.
        int loginType = Utils.getLoginTypeByName(username);
        CloudResponeseData reqResponeseData = cloudApi.login(reqData, loginType);
        // DATA_UN_COMP counts as a successful login; the user-info fetch that follows then reports
        // the incomplete profile through its own message.
        if (reqResponeseData.getStatusCode() == CloudHttpApiError.SUCCESS || reqResponeseData.getStatusCode() == CloudHttpApiError.DATA_UN_COMP) {
            boolean result = getUserInfoFromServer();
            if (result) {
                // The password is saved only after the user info was received and stored.
                Utils.setSharedPreferenceValue(FirstActivity.this, "PASSWORD", password);

                final Intent intent = new Intent();
                intent.setClass(FirstActivity.this, AntaActivity.class);
                startActivity(intent);
                finishAffinity();
            }
        } else {
            // autoLogin is only reached when onCreate saw this flag as true, so a failed login
            // normally still opens the main screen, without an error toast.
            boolean haveLogin = Utils.getSharedPreferenceValue(FirstActivity.this, "Have_Login", false);
            if (haveLogin) {
                final Intent intent = new Intent();
                intent.setClass(FirstActivity.this, AntaActivity.class);
                startActivity(intent);
                finishAffinity();
            } else {
                final Intent intent = new Intent();
                intent.setClass(FirstActivity.this, HomeActivity.class);
                startActivity(intent);
                finishAffinity();
                // The toast shows the server's response data when present, otherwise the generic
                // network error string.
                if (reqResponeseData.getData() != null) {
                    Message msg = new Message();
                    msg.what = NETWORK_REQUEST_ERROR;
                    msg.obj = reqResponeseData.getData();
                    mHandler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = NETWORK_REQUEST_ERROR;
                    msg.obj = getResources().getString(R.string.network_error);
                    mHandler.sendMessage(msg);
                }
            }
        }
    }

    /**
     * Returns false, so the Handler also passes each message to its own handleMessage.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case NETWORK_REQUEST_START:
                showLoadingDailog(getResources().getString(R.string.login_loading_dailog_text));
                break;
            case NETWORK_REQUEST_FINISH:
                dismissLoadingDailog();
                break;
            case NETWORK_REQUEST_ERROR:
                // Any message object is shown through its toString.
                if (msg.obj != null)
                    showThoast(msg.obj.toString());
                break;
            case MSG_GET_USER_INFO_SUCCESS:
                startAntaActivity();
                finishAffinity();
                break;
            case NETWORK_PROFILE_INCOMPLETE:
                startProfileUpdateActivity();
                break;
            default:
                break;
        }
        return false;
    }

    private void startProfileUpdateActivity() {
        Intent i = new Intent();
        Bundle bundle = new Bundle();
        // Tells UpdateProfileActivity that the user is already signed in.
        bundle.putBoolean("isSigned", true);
        i.putExtras(bundle);
        i.setClass(FirstActivity.this, UpdateProfileActivity.class);
        startActivity(i);
        finishAffinity();
    }

    private void showLoadingDailog(final String msg) {
        // The dialog is created on first use and reused for later shows.
        if (mLoadingDialog == null)
            mLoadingDialog = new AntaLoadDailog(this);
        mLoadingDialog.show(msg);
    }

    private void dismissLoadingDailog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * Dropping the reference after dismissing keeps the dialog from being reused once the activity
     * is destroyed.
     */
    private void destroyLoadingDailog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyLoadingDailog();
    }

    private void showThoast(String str) {
        Toast.makeText(FirstActivity.this, str, Toast.LENGTH_SHORT).show();
    }

    /**
     * Get Anta record and shoes info from server; returns true when the info was received and stored
     */
    private boolean getUserInfoFromServer() {
        // Outcomes: SUCCESS with a shoe list stores the data and returns true; NET_CONNECT_CANCEL
        // only logs; DATA_UN_COMP posts the incomplete-profile message; any other status posts an
        // error toast.
        boolean result = false;
        CloudApi cloudApi = new CloudApi(FirstActivity.this);
        CloudResponeseData reqResponeseData = cloudApi.getUsers();
        if (reqResponeseData.getStatusCode() == CloudHttpApiError.SUCCESS) {
            try {
                Gson gson = new Gson();
                // The response data is re-serialised with toString and parsed as JSON. Null data
                // or malformed JSON throws, is logged, and leaves result false.
                getUsersResponseData data = gson.fromJson(reqResponeseData.getData().toString(), getUsersResponseData.class);
                int mServerVerion = data.getShoeVersion();
                List<UserShoesDataItem> UserShoes = data.getUserShoes();
                // A null list leaves the database untouched. An empty list still clears the table
                // and updates the version.
                if (UserShoes != null) {
                    // Delete, insert, then version: afterwards the table holds only the server's
                    // enabled shoes, and the version matches them.
                    deleteLastMyShoesDB();
                    insertUserShoesToDataBase(UserShoes);
                    updateVersionToDataBase(mServerVerion);
                    result = true;
                }
            } catch (Exception e) {
                Log.e(TAG, "getUserInfoFromServer than e = " + e.toString());
            }

        } else if (reqResponeseData.getStatusCode() == CloudHttpApiError.NET_CONNECT_CANCEL) {
            Log.v(TAG, "CloudHttpApiError.NET_CONNECT_CANCEL");
        } else if (reqResponeseData.getStatusCode() == CloudHttpApiError.DATA_UN_COMP) {
            mHandler.sendEmptyMessage(NETWORK_PROFILE_INCOMPLETE);
        } else {
            if (reqResponeseData.getData() != null) {
                Message msg = new Message();
                msg.what = NETWORK_REQUEST_ERROR;
                msg.obj = reqResponeseData.getData();
                mHandler.sendMessage(msg);
            } else {
                Message msg = new Message();
                msg.what = NETWORK_REQUEST_ERROR;
                msg.obj = getResources().getString(R.string.network_error);
                mHandler.sendMessage(msg);
            }
        }
        // Fallback after a failed fetch: every status except DATA_UN_COMP and ACS_DENY still opens
        // the main screen. For example, NET_CONNECT_CANCEL gives result false and then a success
        // message, while a generic error shows a toast and also opens the main screen. ACS_DENY
        // only shows the toast.
        if (!result && reqResponeseData.getStatusCode() != CloudHttpApiError.DATA_UN_COMP && reqResponeseData.getStatusCode() != CloudHttpApiError.ACS_DENY) {
            mHandler.sendEmptyMessage(MSG_GET_USER_INFO_SUCCESS);
        }
        return result;
    }

    private void startAntaActivity() {
        final Intent intent = new Intent();
        intent.setClass(FirstActivity.this, AntaActivity.class);
        startActivity(intent);
        finishAffinity();
    }

    private void deleteLastMyShoesDB() {
        // Null selection and arguments delete every row of the shoes table.
        getContentResolver().delete(SportsProviderContract.URI_MYSHOES, null, null);
    }

    /**
     * Skips disabled items. Each inserted row gets a thumbnail URL built from CloudApi.BaseUri and
     * the shoe's serial number plus ".png".
     */
    public void insertUserShoesToDataBase(List<UserShoesDataItem> userShoesList) {
        for (UserShoesDataItem userShoe : userShoesList) {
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
                // The server's size value is converted by Utils before it is stored.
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
     * The version is stored as a string. The null selection updates every row of the version
     * table.
     */
    public void updateVersionToDataBase(int version) {
        ContentValues values = new ContentValues();
        values.put(SportsProviderContract.VersionTable.COLUMN_VERSION, Integer.toString(version));
        getContentResolver().update(SportsProviderContract.URI_VERSION, values, null, null);
    }
}
