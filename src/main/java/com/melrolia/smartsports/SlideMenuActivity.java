/*
 * Runs the main screen of the app: a navigation drawer that greets the user, shows their photo,
 * opens other screens from drawer items, handles logout and copies run history from the cloud into
 * the local content provider. Network and database work runs on plain worker threads, which report
 * back by posting message codes to mHandler; handleMessage then updates views, toasts and dialogs
 * on the main thread. At creation, when a network is available, one thread downloads the profile
 * photo and another finds the newest locally stored run of the current user, asks the server for
 * runs from that point and inserts those not already stored. The isLoadRunningDataFromServer flag
 * links onCreate and onResume, so the first resume after that download starts does not call
 * restartLoader itself; the download thread posts MSG_RESTART_LOADER when it is done.
 */
package com.melrolia.smartsports;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solrovel.antarun.R;
import com.melrolia.smartsports.cloud.CloudHttpApiError;
import com.melrolia.smartsports.cloud.AltitudeData;
import com.melrolia.smartsports.cloud.CalorieData;
import com.melrolia.smartsports.cloud.ChartData;
import com.melrolia.smartsports.cloud.CloudApi;
import com.melrolia.smartsports.cloud.CloudRequestData;
import com.melrolia.smartsports.cloud.CloudResponeseData;
import com.melrolia.smartsports.cloud.GPSData;
import com.melrolia.smartsports.cloud.GPSUploadData;
import com.melrolia.smartsports.cloud.GetRunDataResponse;
import com.melrolia.smartsports.cloud.GetRunDataResponseItem;
import com.melrolia.smartsports.cloud.RunDataPerMinData;
import com.melrolia.smartsports.cloud.StepsFreqData;
import com.melrolia.smartsports.cloud.StrideData;
import com.melrolia.smartsports.cloud.VelocityData;
import com.melrolia.smartsports.cloud.getUsersResponseData;
import com.melrolia.smartsports.generalsettings.GeneralSettingsActivity;
import com.melrolia.smartsports.login.UpdateProfileActivity;
import com.melrolia.smartsports.pairshoes.utils.Utility;
import com.melrolia.smartsports.provider.SportsProviderContract;
import com.melrolia.smartsports.runhistory.DateFormatUtils;
import com.melrolia.smartsports.runhistory.HistoryMainActivity;
import com.melrolia.smartsports.shoes.MyShoesActivity;
import com.melrolia.smartsports.systemsetting.TestSettingActivity;
import com.melrolia.smartsports.utils.Utils;
import com.melrolia.smartsports.view.AntaLoadDailog;
import com.melrolia.smartsports.view.RoundImageView;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SlideMenuActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, Handler.Callback {
    private static final String TAG = "SlideMenuActivity";
    private TextView mNavUserNameView;
    private TextView mUserNameView;
    private SharedPreferences mSharedPreferences;
    /**
     * Email from the "LoginActivity" preferences file; empty string when nothing was saved there.
     */
    private String mEmail;
    /**
     * Current user id, read from the "ID" preference in onCreate; profile and run-history rows are
     * matched against it, and it is empty when no id is stored.
     */
    private String mUserId;
    /**
     * Header photo view; it is filled from a local file path, either from preferences on resume or
     * after a download.
     */
    private RoundImageView mPhotoView;
    //show loading dialog
    private AntaLoadDailog mLoadingDialog = null;
    /**
     * Location text view in the drawer header; nothing in this class writes to it after lookup.
     */
    public TextView mNavUserLocationView;
    /**
     * Kept in a field so the cancel button's listener can dismiss the same dialog it belongs to.
     */
    private Dialog mLogoutDialog;
    /**
     * Holds the thread most recently started by the logout confirm button; a new one is created on
     * each confirmation.
     */
    private Thread mLogoutThread = null;
    /**
     * Message codes that worker threads post to mHandler and that handleMessage switches on; each
     * value must stay distinct, or two actions would share one branch.
     */
    private static final int NETWORK_LOGOUT_REQUEST_START = 1;
    private static final int NETWORK_REQUEST_FINISH = 2;
    private static final int NETWORK_GET_USER_INFO_REQUEST_START = 3;
    private static final int NETWORK_REQUEST_ERROR = 5;
    private static final int FINISH_ACTIVITY = 6;
    private static final int DELETE_MY_SHOES_TABLE = 7;
    private static final int SET_SERVER_USER_INFO_INTO_UI = 8;
    private static final int MSG_DOWNLOAD_USER_PHOTO_SUCCESS = 9;

    /**
     * Codes 10 to 14 continue the same numbering; MSG_RESTART_LOADER is the one the history
     * download posts when it finishes.
     */
    private static final int MSG_READ_USER_INFO_FROM_DB_SUCCESS = 10;
    private static final int MSG_READ_DB_SUCCESS = 11;
    private static final int MSG_NETWORK_REQUEST_START = 12;
    private static final int MSG_NETWORK_REQUEST_FINISH = 13;
    private static final int MSG_RESTART_LOADER = 14;

    /**
     * Created during construction on the main thread, so the handler is bound to the main looper
     * and every posted message reaches handleMessage on the UI thread, whichever thread sent it.
     */
    private Handler mHandler = new Handler(this);

    /**
     * Spinner shown while the history download thread runs; that thread toggles it through
     * runOnUiThread, because views may only be touched on the main thread.
     */
    private ProgressBar mProgressBar;

    /**
     * Time window in milliseconds of the newest local run of the current user. Both fields start
     * at 0, and getDataFromServer reads a 0 in either one as "no usable local run".
     */
    private class Day {
        public long startTime;
        public long endTime;
    }

    /**
     * Reference to the history worker; it is replaced each time getAllHistoryRunDataFromServer
     * runs.
     */
    private Thread mSearchDBThread;

    // set while the history data is being loaded from the server, so the next onResume skips its reload
    private boolean isLoadRunningDataFromServer = false;

    /**
     * Builds the toolbar, drawer and header views, then starts the network work. The greeting set
     * here uses the "demo_user_name" preference with "John" as the default, and onResume
     * overwrites it with the saved nickname right after.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setLogo(R.drawable.anta_logo_a);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_spinner);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle adds the drawer button to the toolbar; syncState makes the icon match whether
        // the drawer is open right now.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        // A null tint list keeps each menu icon in its own colors instead of a shared tint.
        navigationView.setItemIconTintList(null);
        navigationView.setNavigationItemSelectedListener(this);
        // say hi word user_name
        mUserNameView = (TextView) findViewById(R.id.main_user_name);
        String userNameStr = Utils.getSharedPreferenceStringValue(this,
                "demo_user_name", "John");
        mUserNameView.setText(getString(R.string.say_hi_to_user_str, userNameStr));
        // Header views are looked up in header 0, the first header of the navigation view.
        mNavUserNameView = (TextView) (navigationView.getHeaderView(0)
                .findViewById(R.id.user_name));
        if (mNavUserNameView != null) {
            mNavUserNameView.setText(getString(R.string.say_hi_to_user_str, userNameStr));
        }
        mNavUserLocationView = (TextView) (navigationView.getHeaderView(0)
                .findViewById(R.id.user_location));
        // photo
        mPhotoView = (RoundImageView) (navigationView.getHeaderView(0)
                .findViewById(R.id.user_photograph));

        // Both lookups fall back to an empty string when the key is missing, so mEmail and mUserId
        // are never null here.
        mSharedPreferences = getSharedPreferences("LoginActivity", Context.MODE_PRIVATE);
        mEmail = mSharedPreferences.getString("email", "");
        mUserId = Utils.getSharedPreferenceStringValue(this, "ID", "");
        // logout
        Button logoutBtn = (Button) (navigationView.getHeaderView(0)
                .findViewById(R.id.user_logout));
        // The logout button only asks for confirmation; the network logout starts from the
        // dialog's positive button.
        logoutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v(TAG, "user_logout");
                showLogoutDailog();
            }
        });

        // With a network, the photo download and the history download start at once on separate
        // threads, and the flag is set so the coming onResume does not reload; without a network
        // the flag is cleared, so onResume calls restartLoader on local data.
        if (Utils.isNetworkAvailable(this)) {
            downloadUserPhoto(Utils.getSharedPreferenceStringValue(this, "USER_PHOTO_IN_SERVER", ""));
            getAllHistoryRunDataFromServer();
            isLoadRunningDataFromServer = true;
        } else {
            isLoadRunningDataFromServer = false;
        }

    }

    /**
     * Runs after onCreate and on every return to this screen. It applies the locally cached photo
     * path and the saved nickname, then reloads unless a server download was just started. The
     * flag is cleared, so only one resume is skipped; e.g. create with network, then resume,
     * skips, and a later resume after returning from another screen calls restartLoader.
     */
    @Override
    protected void onResume(){
        super.onResume();
        setSlideMenuPhoto(Utils.getSharedPreferenceStringValue(this, "USER_PHOTO_LOCAL", ""));
        setSlideMenuUI();
        if (isLoadRunningDataFromServer) {
            isLoadRunningDataFromServer = false;
        } else {
            restartLoader();
        }
    }

    /**
     * Logs how many rows the my-shoes table holds and closes the cursor; a null cursor only skips
     * the log.
     */
    public void queryTest(Context context) {
        Cursor cursor = context.getContentResolver().query(SportsProviderContract.URI_MYSHOES, null, null, null, null);
        if (cursor != null) {
            Log.d("querylog", "how many: " + cursor.getCount());
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Back first closes an open drawer; only when the drawer is already closed does it leave the
     * screen.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Maps each drawer item to its screen or action. Items without a branch, and the two no-action
     * items, fall through to the common drawer close at the end.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_user_info) {
            Intent intent = new Intent();
            intent.setClass(this, UpdateProfileActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_my_shoes) {
            Intent intent = new Intent();
            intent.setClass(this, MyShoesActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_history_record) {
            Intent intent = new Intent();
            final Bundle bundle = new Bundle();
            // The history screen is opened with "time_mode" set to 1 in its extras.
            bundle.putInt("time_mode", 1);
            intent.putExtras(bundle);
            intent.setClass(this, HistoryMainActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_coaching_coursee) {
            // the running plan's calendar, else the plan chooser
            Intent intent = new Intent();
            // The target is chosen from the stored course end time: an expired course opens the
            // creator so a new plan can be picked, otherwise the calendar of the current plan
            // opens.
            intent.setClass(this, com.melrolia.smartsports.coachs.provider.CoachProvider.isCourseExpired(
                    com.melrolia.smartsports.coachs.provider.CoachProvider.getCourseEndTime(this))
                    ? com.melrolia.smartsports.coachs.CoachCreatorActivity.class
                    : com.melrolia.smartsports.coachs.CoachCalenderActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_general_settings) {
            Intent intent = new Intent();
            intent.setClass(this, GeneralSettingsActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_anta_sotre) {
            // Opens the store address in whatever app handles ACTION_VIEW for a web URI, usually a
            // browser.
            Uri uri = Uri.parse("http://m.sportsstore.example");
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(it);
        } else if (id == R.id.nav_anta_help_number) {
            Intent intent = new Intent();
            intent.setClass(this, AppHelpOnline.class);
            startActivity(intent);
        } else if (id == R.id.nav_anta_help) {
            Intent intent = new Intent();
            intent.setClass(this, AppHelp.class);
            startActivity(intent);
        } else if (id == R.id.nav_connect_shoes) {
            // Pairing with the shoes is started through Utility instead of an intent built here.
            Utility.startPaired(this);
        } else if (id == R.id.nav_vioce) {
            // no action
        } else if (id == R.id.nav_anta_points) {
            // no action
        } else if (id == R.id.nav_system_setting) {
            Intent intent = new Intent();
            intent.setClass(this, TestSettingActivity.class);
            startActivity(intent);
        }

        // The drawer closes after every item, including the ones with no action, and returning
        // true shows the tapped item as selected.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Builds and shows the logout confirmation. On confirm, a worker thread posts
     * NETWORK_LOGOUT_REQUEST_START, runs the blocking logout request and posts
     * NETWORK_REQUEST_FINISH, so the loading dialog is shown before the request and hidden after
     * it.
     */
    private void showLogoutDailog() {
        mLogoutDialog = new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.logout_prompt_dailog_title))
                .setMessage(getResources().getString(R.string.logout_prompt_dailog_message))
                .setPositiveButton(getResources().getString(R.string.logout_prompt_dailog_ok_btn),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // logoutRequest may post DELETE_MY_SHOES_TABLE in between;
                                // messages from one thread to one handler are handled in the order
                                // sent, so the deletion starts before the loading dialog is
                                // dismissed.
                                mLogoutThread = new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mHandler.sendEmptyMessage(NETWORK_LOGOUT_REQUEST_START);
                                        logoutRequest();
                                        mHandler.sendEmptyMessage(NETWORK_REQUEST_FINISH);

                                    }
                                });
                                mLogoutThread.start();
                            }
                        })
                .setNegativeButton(
                        getResources()
                                .getString(R.string.logout_prompt_dailog_cancel_btn),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                mLogoutDialog.dismiss();
                            }

                        }).create();
        mLogoutDialog.show();
    }

    /**
     * Shows text as a long toast; it must be called on the main thread, which is why workers go
     * through NETWORK_REQUEST_ERROR.
     */
    private void showThoast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    /**
     * Runs each posted action on the main thread. It returns false, so the Handler then calls its
     * own handleMessage, which does nothing for a plain Handler.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // msg.obj must be non-null here; senders put either the server's error data or the
            // network_error string in it, and toString turns either one into the toast text.
            case NETWORK_REQUEST_ERROR:
                showThoast(msg.obj.toString());
                break;
            case NETWORK_LOGOUT_REQUEST_START:
                showLoadingDailog(getResources().getString(
                        R.string.anta_logout_loading_dailog_text));
                break;
            case NETWORK_GET_USER_INFO_REQUEST_START:
                showLoadingDailog(getResources().getString(
                        R.string.anta_get_userinfo_loading_dailog_text));
                break;
            case NETWORK_REQUEST_FINISH:
                dismissLoadingDailog();
                break;
            case FINISH_ACTIVITY:
                Finish();
                break;
            case DELETE_MY_SHOES_TABLE:
                deleteMyshoesTable();
                break;
            case SET_SERVER_USER_INFO_INTO_UI:
                setSlideMenuUI(msg.obj);
                break;
            case MSG_READ_USER_INFO_FROM_DB_SUCCESS:
                // Here msg.obj is a file name relative to the cache directory, e.g. "a.png" is
                // read from the cache path plus "/a.png"; a blank name or a file that does not
                // decode leaves the photo unchanged.
                if (msg.obj != null) {
                    String userPath = msg.obj.toString();
                    if (mPhotoView != null && userPath != null && !userPath.trim().equals("")) {
                        Log.v("photolog", "mPhotoView.setImageBitmap = " + userPath);
                        Bitmap bitmap = BitmapFactory.decodeFile(getCacheDir() + "/" + userPath);
                        if (bitmap != null) {
                            mPhotoView.setImageBitmap(bitmap);
                        }
                    }
                }
                break;
            // Unlike the case above, obj is the full path returned by Utils.saveMyBitmap in
            // downloadUserPhoto.
            case MSG_DOWNLOAD_USER_PHOTO_SUCCESS:
                setSlideMenuPhoto(msg.obj.toString());
                break;
            case MSG_NETWORK_REQUEST_START:
                // Uses a fixed English text instead of a string resource.
                showLoadingDailog("read history data");
                break;
            case MSG_NETWORK_REQUEST_FINISH:
                dismissLoadingDailog();
                break;
            case MSG_RESTART_LOADER:
                restartLoader();
                break;
            default:
                break;

        }
        return false;
    }

    /**
     * Decodes the file at path into the header photo. A null, blank or undecodable path leaves the
     * current image in place, so an empty "USER_PHOTO_LOCAL" value on resume is harmless.
     */
    private void setSlideMenuPhoto(String path) {
        if (mPhotoView != null && path != null && !path.trim().equals("")) {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap != null) {
                mPhotoView.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Parses a JSON user record from obj and writes its nickname into the drawer header and the
     * main greeting; a null obj or a null parse result leaves both views unchanged.
     */
    private void setSlideMenuUI(Object obj) {
        // get user info from server, set into slide menu and main activity
        Gson gson = new Gson();
        getUsersResponseData usersDB = null;
        if (obj != null) {
            usersDB = gson.fromJson(obj.toString(), getUsersResponseData.class);
            if (usersDB != null) {
                // update UI
                mNavUserNameView.setText(usersDB.getNickName());
                mUserNameView.setText(getString(R.string.say_hi_to_user_str, usersDB.getNickName()));
            }
        }
    }

    /**
     * The default "ANTA RUNNER" covers a missing key, and the trim check also replaces a stored
     * value that is empty or whitespace only, e.g. "  " becomes "ANTA RUNNER".
     */
    private void setSlideMenuUI() {
        // get the saved nickname, set into slide menu and main activity
        String nickname = Utils.getSharedPreferenceStringValue(this, "NICKNAME", "ANTA RUNNER");
        if (nickname.trim().equals(""))
            nickname = "ANTA RUNNER";
        mNavUserNameView.setText(nickname);
        mUserNameView.setText(getString(R.string.say_hi_to_user_str, nickname));
    }

    /**
     * The null selection deletes every row of the my-shoes table, not only the current user's.
     */
    private void delete() {
        getContentResolver().delete(SportsProviderContract.URI_MYSHOES, null, null);
    }

    /**
     * Deletes the my-shoes rows on a new thread; FINISH_ACTIVITY is then handled on a later pass of
     * the main looper rather than inside the current message.
     */
    private void deleteMyshoesTable() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                delete();
                mHandler.sendEmptyMessage(FINISH_ACTIVITY);

            }
        }).start();
    }

    /**
     * Its body is empty, so handling FINISH_ACTIVITY has no visible effect in this class and the
     * screen stays open.
     */
    protected void Finish() {
    }

    /**
     * Runs on the logout thread and blocks there until the cloud call returns. Any status other
     * than NET_CONNECT_CANCEL, error codes included, posts DELETE_MY_SHOES_TABLE; only a cancelled
     * connection keeps the local shoe rows.
     */
    private void logoutRequest() {
        CloudApi cloudApi = new CloudApi(this);
        CloudRequestData cloudRequestData = new CloudRequestData();
        cloudRequestData.getDatalist().clear();

        CloudResponeseData cloudResponeseData = cloudApi.logout();
        if (cloudResponeseData.getStatusCode() != CloudHttpApiError.NET_CONNECT_CANCEL) {
            mHandler.sendEmptyMessage(DELETE_MY_SHOES_TABLE);
        }
    }

    /**
     * The dialog is created on first use and then reused, so consecutive calls change the message
     * of one dialog instead of stacking new ones.
     */
    private void showLoadingDailog(String msg) {
        if (mLoadingDialog == null) {
            mLoadingDialog = new AntaLoadDailog(this);
        }
        mLoadingDialog.show(msg);
    }

    /**
     * Safe to call before any dialog exists; the null check turns it into a no-op.
     */
    private void dismissLoadingDailog() {
        if (mLoadingDialog != null)
            mLoadingDialog.dismiss();
    }

    /**
     * Parses a JSON user record and returns its shoe version, or -1 when obj is null or does not
     * parse to a record.
     */
    private int getShoeVersion(Object obj) {
        int ret = -1;
        Gson gson = new Gson();
        getUsersResponseData usersDB = null;
        if (obj != null) {
            // get data from server
            usersDB = gson.fromJson(obj.toString(), getUsersResponseData.class);
            if (usersDB != null) {
                ret = usersDB.getShoeVersion();
            }
        }
        return ret;
    }

    /**
     * Copies a JSON user record from the server into the profile table, keyed by mUserId: the row
     * is updated when one for this user exists and inserted otherwise. A null obj or a null parse
     * writes nothing.
     */
    private void saveUserInfo2DB(Object obj) {
        Gson gson = new Gson();
        getUsersResponseData usersDB = null;
        if (obj != null) {
            // get data from server
            usersDB = gson.fromJson(obj.toString(), getUsersResponseData.class);
            if (usersDB != null) {
                // save into DB
                ContentValues values = new ContentValues();
                values.put(SportsProviderContract.ProfileTable.COLUMN_USER_ID, mUserId);
                values.put(SportsProviderContract.ProfileTable.COLUMN_EMAIL, usersDB.getEmail());
                values.put(SportsProviderContract.ProfileTable.COLUMN_REAL_NAME, usersDB.getName());
                values.put(SportsProviderContract.ProfileTable.COLUMN_NICK_NAME, usersDB.getNickName());
                values.put(SportsProviderContract.ProfileTable.COLUMN_PHONE_NUMBER, usersDB.getPhone());
                values.put(SportsProviderContract.ProfileTable.COLUMN_GENDER, usersDB.getGender());
                if (usersDB.getBirthday() != null) {
                    // Keeps only the date part of an ISO-style timestamp, e.g.
                    // "1990-05-01T00:00:00" splits at "T" and stores "1990-05-01"; a value without
                    // "T" is stored whole.
                    String[] tmpBirth = usersDB.getBirthday().split("T");
                    if (tmpBirth[0] != null)
                        values.put(SportsProviderContract.ProfileTable.COLUMN_BIRTHDAY, tmpBirth[0]);
                }
                values.put(SportsProviderContract.ProfileTable.COLUMN_HEIGHT, usersDB.getHeight());
                values.put(SportsProviderContract.ProfileTable.COLUMN_WEIGHT, usersDB.getBodyWeight());
                values.put(SportsProviderContract.ProfileTable.COLUMN_SHOES_SIZE, usersDB.getShoeSize());
                values.put(SportsProviderContract.ProfileTable.COLUMN_CLOTHES_SIZE, usersDB.getClothingSize());
                values.put(SportsProviderContract.ProfileTable.COLUMN_ADDRESS_PROVIENCE, usersDB.getResidenceProvince());
                values.put(SportsProviderContract.ProfileTable.COLUMN_ADDRESS_CITY, usersDB.getResidenceCity());
                values.put(SportsProviderContract.ProfileTable.COLUMN_USER_PHOTO, usersDB.getUserPhoto());

                // findSameID gives a row position or -1; only the sign is used here, to choose
                // between update and insert.
                int ret = findSameID(mUserId);
                if (ret >= 0) {
                    Log.v(TAG, "findSameID ==  " + ret);
                    String tmp = new String(SportsProviderContract.ProfileTable.COLUMN_USER_ID + "=?");
                    Log.v(TAG, "tmp = " + tmp);
                    getContentResolver().update(SportsProviderContract.URI_PROFILE, values, tmp,
                            new String[] { mUserId });
                } else {
                    Log.v(TAG, "findSameID < 0 ");
                    getContentResolver().insert(SportsProviderContract.URI_PROFILE, values);
                }
            }
        }
    }

    /**
     * Scans every profile row and returns the position of the first whose user-id column equals
     * mUserId, or -1 when none matches or the table is empty. The cursor is closed on both exits.
     */
    private int findSameID(String id) {
        Cursor cursor = getContentResolver().query(SportsProviderContract.URI_PROFILE, null, null, null, null);
        Log.v(TAG, "cursor.getCount() = " + cursor.getCount());
        if (cursor != null && cursor.getCount() > 0) {
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);

                // Rows with a null user id are skipped by the first test before equals is called.
                if (cursor.getString(cursor.getColumnIndex(SportsProviderContract.ProfileTable.COLUMN_USER_ID)) != null
                        && cursor
                        .getString(
                                cursor.getColumnIndex(SportsProviderContract.ProfileTable.COLUMN_USER_ID))
                        .equals(mUserId)) {
                    if (cursor != null) {
                        cursor.close();
                    }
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
     * Downloads the user's server photo on a new thread and caches it. For a name such as "u1.jpg"
     * the request goes to BaseUri + "/files/download/users/u1.jpg". A null or blank name starts no
     * thread.
     */
    private void downloadUserPhoto(String userPhoto) {
        if (userPhoto != null && !userPhoto.trim().equals("")) {
            final String uri = CloudApi.BaseUri + "/files/download/" + "users/" + userPhoto;
            Log.v("photolog_item", "uri(downloadUserPhoto) = " + uri);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    CloudApi cloudApi = new CloudApi(SlideMenuActivity.this);
                    CloudResponeseData cloudResponeseData = cloudApi.downloadImage(uri);
                    // On success the body is read as an image stream; a success without data does
                    // nothing, and no message is sent.
                    if (cloudResponeseData.getStatusCode() == CloudHttpApiError.SUCCESS) {
                        if (cloudResponeseData.getData() != null) {
                            // cache
                            InputStream is = (InputStream) cloudResponeseData.getData();
                            Bitmap bitmap = BitmapFactory.decodeStream(is);
                            try {
                                is.close();
                            } catch (IOException e) {
                                Log.v(TAG, "close photo stream failed", e);
                            }
                            // save bitmap
                            String path = Utils.saveMyBitmap(bitmap, userPhoto, getCacheDir().getPath());
                            if (path != null) {
                                // The path is stored in both the profile row and the
                                // "USER_PHOTO_LOCAL" preference, which onResume reads, so the
                                // photo appears on later visits without a download; the message
                                // then shows it right away.
                                saveUserPhoto2DB(path);
                                saveUserPhotoPath2SP(path);

                                Message msg = new Message();
                                msg.what = MSG_DOWNLOAD_USER_PHOTO_SUCCESS;
                                msg.obj = path;
                                mHandler.sendMessage(msg);

                            }
                        }
                    } else if (cloudResponeseData.getStatusCode() != CloudHttpApiError.NET_CONNECT_CANCEL) {
                        if (cloudResponeseData.getData() != null) {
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
            }).start();
        }
    }

    /**
     * Writes the local photo path into the current user's profile row, updating it when one exists
     * and inserting otherwise. A null or empty path puts no photo column into the values.
     */
    private void saveUserPhoto2DB(String path) {
        // save to DB
        ContentValues values = new ContentValues();
        if (path != null && !path.equals("")) {
            values.put(SportsProviderContract.ProfileTable.COLUMN_USER_PHOTO, path);
        }
        int ret = findSameID(mUserId);
        if (ret >= 0) {
            Log.v(TAG, "findSameID ==  " + ret);
            String tmp = new String(SportsProviderContract.ProfileTable.COLUMN_USER_ID + "=?");
            Log.v(TAG, "tmp = " + tmp);
            getContentResolver().update(SportsProviderContract.URI_PROFILE, values, tmp,
                    new String[] { mUserId });
        } else {
            Log.v(TAG, "findSameID < 0 ");
            // A new row must carry the user id itself, since no existing row supplies it; the
            // update branch instead selects the row by that id.
            values.put(SportsProviderContract.ProfileTable.COLUMN_USER_ID, mUserId);
            getContentResolver().insert(SportsProviderContract.URI_PROFILE, values);
        }
    }

    /**
     * Thin wrapper around Utils.isNetworkAvailable for this activity.
     */
    private boolean checkNetworkStatus() {
        return Utils.isNetworkAvailable(this);
    }

    /**
     * Starts the history download thread. The order inside matters: searchDB must fill Day before
     * getDataFromServer reads it, and the spinner is shown before both and hidden after them
     * through runOnUiThread.
     */
    private void getAllHistoryRunDataFromServer() {
        mSearchDBThread = new Thread(new Runnable() {
            @Override
            public void run() {
                final Day day = new Day();
                SlideMenuActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressBar.setVisibility(View.VISIBLE);
                    }
                });
                searchDB(day);
                getDataFromServer(day);
                SlideMenuActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressBar.setVisibility(View.GONE);
                    }
                });
            }
        });
        mSearchDBThread.start();
    }

    /**
     * Picks the date range for the server request from the newest local run. If either time in day
     * is 0 it calls searchServer(0, day.endTime), otherwise it asks from the local start time
     * onward with no upper bound.
     */
    private void getDataFromServer(Day day) {
        if (day.startTime == 0 || day.endTime == 0) {

            SimpleDateFormat formater = new SimpleDateFormat(
                    "yyyy-MM-dd");

            Date curDate = new Date();

            Calendar ca = Calendar.getInstance();
            ca.setTime(curDate);
            ca.add(Calendar.DATE, 1);
            Date end = ca.getTime();

            // Traced cases: no local run gives (0, 0) and so no date bounds at all; a start
            // without an end also gives (0, 0); an end without a start bounds only the end date.
            searchServer(0, day.endTime);

        } else {
            // e.g. a newest local run starting at 1000 ms requests from 1000 onward; if the server
            // returns that run again, findSameData keeps it from being inserted twice.
            searchServer(day.startTime, 0);
        }
    }


    /**
     * Fills day with the internal start and end times of the first row of the current user, in
     * descending order of the start-time column. When no row matches, day keeps its zeros, which
     * getDataFromServer handles.
     */
    private void searchDB(Day day) {
        Cursor cursor = getContentResolver().query(SportsProviderContract.URI_RUNHISTORY, null, null, null,
                SportsProviderContract.RunHistoryTable.COLUMN_START_TIME + " DESC");
        Log.v(TAG, "cursor.getCount() = " + cursor.getCount());
        if (cursor != null && cursor.getCount() > 0) {
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                Log.v(
                        TAG,
                        "cursor.getString(cursor.getColumnIndex(SportsProviderContract.RunHistoryTable.COLUMN_USER_ID)) = "
                                + cursor.getString(cursor
                                .getColumnIndex(SportsProviderContract.RunHistoryTable.COLUMN_USER_ID)));
                Log.v(TAG, "mUserId = " + mUserId);
                if (cursor.getString(cursor.getColumnIndex(SportsProviderContract.RunHistoryTable.COLUMN_USER_ID))
                        .equals(mUserId)) {
                    day.startTime = cursor.getLong(cursor
                            .getColumnIndex(SportsProviderContract.RunHistoryTable.COLUMN_START_TIME_INTENAL));
                    day.endTime = cursor.getLong(cursor
                            .getColumnIndex(SportsProviderContract.RunHistoryTable.COLUMN_END_TIME_INTENAL));
                    break;
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Fetches runs from the server in the given window and stores them. A 0 bound becomes a null
     * Date, meaning no bound on that side. The call blocks, so this must run off the main thread,
     * as it does from the history worker.
     */
    private void searchServer(long startTime, long endTime) {
        CloudApi cloudApi = new CloudApi(this);

        CloudResponeseData responseData = null;

        Date bdate = null;
        Date edate = null;

        if (startTime != 0)
            bdate = new Date(startTime);
        if (endTime != 0)
            edate = new Date(endTime);

        responseData = cloudApi.getRunDataByBDateEDate(bdate, edate);


        // Only a SUCCESS status is parsed; any other status produces at most an error toast.
        if (responseData.getStatusCode() == CloudHttpApiError.SUCCESS) {
            insertServerData2DB(responseData);
        } else {
            if (responseData.getStatusCode() == CloudHttpApiError.NET_CONNECT_CANCEL) {
                // A cancelled connection returns before the final message, so no loader restart is
                // posted in that case.
                return;
            }
            if (responseData.getData() != null) {
                Message msg = new Message();
                msg.what = NETWORK_REQUEST_ERROR;
                msg.obj = responseData.getData();
                mHandler.sendMessage(msg);
            } else {
                Message msg = new Message();
                msg.what = NETWORK_REQUEST_ERROR;
                msg.obj = getResources().getString(R.string.network_error);
                mHandler.sendMessage(msg);
            }
        }

        // Posted after both success and error, so restartLoader runs on the main thread whenever
        // the request finished, even when nothing was inserted.
        mHandler.sendEmptyMessage(MSG_RESTART_LOADER);
    }


    /**
     * Parses the server response as a GetRunDataResponse and inserts each run item that is not
     * already stored locally. Each item becomes one run-history row with its summary columns plus
     * a ChartData JSON built from the item's GPS and per-minute data.
     */
    private void insertServerData2DB(CloudResponeseData responseData) {
        if (responseData != null && responseData.getData() != null) {
            Gson gson = new Gson();
            Log.v(TAG, "responseData.getData()22 = " + responseData.getData().toString());
            GetRunDataResponse getRunDataResponse = gson.fromJson(responseData.getData().toString(),
                    GetRunDataResponse.class);

            if (getRunDataResponse.getItem() != null && getRunDataResponse.getItem().size() > 0) {
                for (GetRunDataResponseItem rundata : getRunDataResponse.getItem()) {
                    if (rundata != null) {
                        // findSameData queries the table again for every item, so a run inserted
                        // earlier in this same loop is also seen and a duplicate later in the
                        // response is skipped.
                        if (findSameData(rundata) == -1) {
                            ContentValues values = new ContentValues();
                            Log.v(TAG, "rundata.isSmart() = " + rundata.isIsSmart());

                            values.put(SportsProviderContract.RunHistoryTable.COLUMN_USER_ID,
                                    rundata.getUserId());

                            // A start or end time of 0 is left out entirely, so those columns keep
                            // whatever default the provider gives them; nonzero times are stored
                            // both raw in milliseconds and as a formatted date.
                            if (rundata.getStartTime() != 0) {
                                values.put(SportsProviderContract.RunHistoryTable.COLUMN_START_TIME_INTENAL,
                                        rundata.getStartTime());
                                values.put(SportsProviderContract.RunHistoryTable.COLUMN_START_TIME,
                                        DateFormatUtils.formatDate(rundata.getStartTime()));
                            }
                            if (rundata.getEndTime() != 0) {
                                values.put(SportsProviderContract.RunHistoryTable.COLUMN_END_TIME_INTENAL,
                                        rundata.getEndTime());
                                values.put(SportsProviderContract.RunHistoryTable.COLUMN_END_TIME,
                                        DateFormatUtils.formatDate(rundata.getEndTime()));
                            }
                            values.put(SportsProviderContract.RunHistoryTable.COLUMN_RUN_TYPE,
                                    rundata.getRunType());
                            values.put(SportsProviderContract.RunHistoryTable.COLUMN_SHOE_ID, rundata.getUserShoeId());

                            // The boolean is stored as 1 or 0, since the provider column takes a
                            // number.
                            values.put(SportsProviderContract.RunHistoryTable.COLUMN_IS_SMART, rundata.isIsSmart() ? 1
                                    : 0);

                            values.put(SportsProviderContract.RunHistoryTable.COLUMN_RUNING_TIME,
                                    rundata.getRunningTime());
                            values.put(SportsProviderContract.RunHistoryTable.COLUMN_PHONE_STEPS,
                                    rundata.getPhoneSteps());
                            values.put(SportsProviderContract.RunHistoryTable.COLUMN_CHIP_STEPS,
                                    rundata.getChipSteps());
                            values.put(SportsProviderContract.RunHistoryTable.COLUMN_PHONE_DISTENCE,
                                    rundata.getPhoneDistance());
                            values.put(SportsProviderContract.RunHistoryTable.COLUMN_CHIP_DISTENCE,
                                    rundata.getChipDistance());
                            values.put(SportsProviderContract.RunHistoryTable.COLUMN_PHONE_CAL,
                                    rundata.getPhoneCalorie());
                            values.put(SportsProviderContract.RunHistoryTable.COLUMN_CHIP_CAL,
                                    rundata.getChipCalorie());
                            values.put(SportsProviderContract.RunHistoryTable.COLUMN_PHONE_STEP_FREQ,
                                    rundata.getPhoneStepsFreq());
                            values.put(SportsProviderContract.RunHistoryTable.COLUMN_CHIP_STEP_FREQ,
                                    rundata.getChipStepsFreq());
                            values.put(SportsProviderContract.RunHistoryTable.COLUMN_PHONE_STRIDE,
                                    rundata.getPhoneStride());
                            values.put(SportsProviderContract.RunHistoryTable.COLUMN_CHIP_STRIDE,
                                    rundata.getChipStride());
                            values.put(SportsProviderContract.RunHistoryTable.COLUMN_CHIP_AVG_OFFSET,
                                    rundata.getChipAvgOffset());
                            values.put(SportsProviderContract.RunHistoryTable.COLUMN_CHIP_MAX_OFFSET,
                                    rundata.getChipMaxOffset());
                            values.put(SportsProviderContract.RunHistoryTable.COLUMN_CHIP_OFFSET_TIME,
                                    rundata.getChipOffsetTime());
                            values.put(SportsProviderContract.RunHistoryTable.COLUMN_CHIP_FOOT_IN_D,
                                    rundata.getChipFootIn());
                            values.put(SportsProviderContract.RunHistoryTable.COLUMN_CHIP_FOOT_OUT_D,
                                    rundata.getChipFootOut());
                            values.put(SportsProviderContract.RunHistoryTable.COLUMN_CHIP_FOOT_FRONT_D,
                                    rundata.getChipFootFront());
                            values.put(SportsProviderContract.RunHistoryTable.COLUMN_CHIP_FOOT_TAIL_D,
                                    rundata.getChipFootTail());
                            values.put(SportsProviderContract.RunHistoryTable.COLUMN_CHIP_AVG_FORCE,
                                    rundata.getChipFootForce());
                            values.put(SportsProviderContract.RunHistoryTable.COLUMN_CHIP_MAX_FORCE,
                                    rundata.getChipFootForce());
                            values.put(SportsProviderContract.RunHistoryTable.COLUMN_PHONE_AVG_SPEED,
                                    rundata.getPhoneAvgSpeed());
                            values.put(SportsProviderContract.RunHistoryTable.COLUMN_CHIP_AVG_SPEED,
                                    rundata.getChipAvgSpeed());
                            values.put(SportsProviderContract.RunHistoryTable.COLUMN_PHONE_MAX_SPEED,
                                    rundata.getPhoneMaxSpeed());
                            values.put(SportsProviderContract.RunHistoryTable.COLUMN_CHIP_MAX_SPEED,
                                    rundata.getChipMaxSpeed());
                            values.put(SportsProviderContract.RunHistoryTable.COLUMN_PHONE_MIN_SPEED,
                                    rundata.getPhoneMinSpeed());
                            values.put(SportsProviderContract.RunHistoryTable.COLUMN_CHIP_MIN_SPEED,
                                    rundata.getChipMinSpeed());
                            values.put(SportsProviderContract.RunHistoryTable.COLUMN_PHONE_AVG_VELOCITY,
                                    rundata.getPhoneAvgVelocity());
                            values.put(SportsProviderContract.RunHistoryTable.COLUMN_CHIP_AVG_VELOCITY,
                                    rundata.getChipAvgVelocity());
                            values.put(SportsProviderContract.RunHistoryTable.COLUMN_ALTITUDE,
                                    rundata.getAltitude());
                            values.put(SportsProviderContract.RunHistoryTable.COLUMN_CLIMB,
                                    rundata.getClimb());

                            // The chart data collects the center point, GPS track, speed data and
                            // five per-minute series, and is stored as JSON in COLUMN_GPS_RAW.
                            ChartData chartdata = new ChartData();
                            chartdata.setCenterPoint(rundata.getCenterPoint());

                            List<GPSUploadData> gPSUploadDataList = new ArrayList<GPSUploadData>();
                            gPSUploadDataList.clear();
                            // Each GPS point is copied into the upload form, where latitude,
                            // longitude and velocity are held as strings; the date is copied
                            // unchanged.
                            for (GPSData gpsdata : rundata.getGPSData()) {
                                GPSUploadData gPSUploadData = new GPSUploadData();
                                gPSUploadData.setLatitude(String.valueOf(gpsdata.getLatitude()));
                                gPSUploadData.setLongitude(String.valueOf(gpsdata.getLongitude()));
                                gPSUploadData.setVelocity(String.valueOf(gpsdata.getVelocity()));
                                gPSUploadData.setDate(gpsdata.getDate());
                                gPSUploadDataList.add(gPSUploadData);
                            }
                            chartdata.setGPSData(gPSUploadDataList);

                            chartdata.setSpeedData(rundata.getSpeedData());
                            List<RunDataPerMinData> runDataPerMinDataList = rundata.getRunDataPerMinData();
                            List<VelocityData> VelocityDataList = new ArrayList<VelocityData>();
                            List<AltitudeData> AltitudeDataList = new ArrayList<AltitudeData>();
                            List<CalorieData> CalorieDataList = new ArrayList<CalorieData>();
                            List<StepsFreqData> StepsFreqDataList = new ArrayList<StepsFreqData>();
                            List<StrideData> StrideDataList = new ArrayList<StrideData>();
                            // Each per-minute record feeds up to five series, and a zero value is
                            // left out of its series; e.g. a minute with velocity 0 and altitude
                            // 12 adds only an altitude point.
                            for (RunDataPerMinData data : runDataPerMinDataList) {
                                if (data.getVelocity() != 0) {
                                    VelocityData velocityData = new VelocityData();
                                    velocityData.setDate(data.getDate());
                                    velocityData.setVelocity(data.getVelocity());
                                    VelocityDataList.add(velocityData);
                                }
                                if (data.getAltitude() != 0) {
                                    AltitudeData altitudeData = new AltitudeData();
                                    altitudeData.setDate(data.getDate());
                                    altitudeData.setAltitude(data.getAltitude());
                                    AltitudeDataList.add(altitudeData);
                                }

                                if (data.getCalorie() != 0) {
                                    CalorieData calorieData = new CalorieData();
                                    calorieData.setDate(data.getDate());
                                    calorieData.setCalorie(data.getCalorie());
                                    CalorieDataList.add(calorieData);
                                }

                                if (data.getStepsFreq() != 0) {
                                    StepsFreqData stepsFreqData = new StepsFreqData();
                                    stepsFreqData.setDate(data.getDate());
                                    // The step frequency is narrowed to int because StepsFreqData
                                    // takes an int.
                                    stepsFreqData.setStepsFreq((int) data.getStepsFreq());
                                    StepsFreqDataList.add(stepsFreqData);
                                }

                                if (data.getStride() != 0) {
                                    StrideData strideData = new StrideData();
                                    strideData.setDate(data.getDate());
                                    strideData.setStride(data.getStride());
                                    StrideDataList.add(strideData);
                                }
                            }
                            chartdata.setVelocityData(VelocityDataList);
                            chartdata.setAltitudeData(AltitudeDataList);
                            chartdata.setCalorieData(CalorieDataList);
                            chartdata.setStepsFreqData(StepsFreqDataList);
                            chartdata.setStrideData(StrideDataList);


                            Gson gson1 = new Gson();
                            Log.v(TAG,
                                    "gson.toJson(chartdata, ChartData.class) = "
                                            + gson1.toJson(chartdata, ChartData.class));
                            values.put(SportsProviderContract.RunHistoryTable.COLUMN_GPS_RAW,
                                    gson1.toJson(chartdata, ChartData.class));
                            // Every row inserted here gets COLUMN_IS_UPLOADED set to 1, since its
                            // data was read from the server.
                            values.put(SportsProviderContract.RunHistoryTable.COLUMN_IS_UPLOADED, 1);

                            getContentResolver().insert(SportsProviderContract.URI_RUNHISTORY, values);
                        }
                    }
                }
            }
        }
    }

    /**
     * Reload hook called on resume and on MSG_RESTART_LOADER; its body is empty in this class.
     */
    protected void restartLoader() {
    }

    /**
     * Returns the position of the first run-history row whose user id equals the "ID" preference
     * and whose internal start time equals the item's start time, or -1 when there is none. The
     * start time alone identifies a run, so two runs of one user with the same start count as one.
     */
    private int findSameData(GetRunDataResponseItem rundata) {
        Cursor cursor = getContentResolver().query(SportsProviderContract.URI_RUNHISTORY, null, null, null, null);
        Log.v(TAG, "cursor.getCount() = " + cursor.getCount());
        String uid = Utils.getSharedPreferenceStringValue(this, "ID", "");
        if (cursor != null && cursor.getCount() > 0) {
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                if (cursor.getString(cursor.getColumnIndex(SportsProviderContract.RunHistoryTable.COLUMN_USER_ID))
                        .equals(uid)
                        && cursor.getLong(cursor
                        .getColumnIndex(SportsProviderContract.RunHistoryTable.COLUMN_START_TIME_INTENAL)) == rundata
                        .getStartTime()) {
                    if (cursor != null) {
                        cursor.close();
                    }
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
     * Only logs before the superclass call; worker threads started here keep running after the
     * screen stops.
     */
    @Override
    public void onStop() {
        Log.v(TAG, "onStop");
        super.onStop();

    }

    /**
     * Stores the cached photo path under "USER_PHOTO_LOCAL", the key onResume reads to show the
     * photo.
     */
    private void saveUserPhotoPath2SP(String path) {
        Utils.setSharedPreferenceValue(this, "USER_PHOTO_LOCAL", path);

    }
}
