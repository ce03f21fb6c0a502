/*
 * Shows the user's shoes as a list read from the local sports content provider, with each shoe's
 * run count, summed distance and thumbnail, and lets the user open details, open a review screen,
 * add a shoe or delete one. Background threads do the provider queries, downloads and server
 * calls, then post message codes to mHandler, which updates the list, dialogs and navigation on
 * the main thread. Loaded state sits in shared fields: mShoesInfoArrayList, runTimes, runDistance
 * and checkBox_list are indexed by list position, while image_URL, image_SeriNum and
 * imageArray_new are parallel lists indexed by distinct thumbnail URL. A deletion runs in a fixed
 * order: server removal through CloudApi, then removal of the shoe and its run-history rows from
 * the provider plus a version bump, then a full reload.
 */
package com.melrolia.smartsports.shoes;

import static com.melrolia.smartsports.provider.SportsProviderContract.URI_MYSHOES;
import static com.melrolia.smartsports.provider.SportsProviderContract.URI_RUNHISTORY;
import static com.melrolia.smartsports.provider.SportsProviderContract.URI_VERSION;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solrovel.antarun.R;
import com.melrolia.smartsports.cloud.CloudApi;
import com.melrolia.smartsports.cloud.CloudResponeseData;
import com.melrolia.smartsports.cloud.UserShoesDataItem;
import com.melrolia.smartsports.provider.SportsProviderContract;
import com.melrolia.smartsports.provider.SportsProviderContract.MyShoesTable;
import com.melrolia.smartsports.utils.BitmapUtils;
import com.melrolia.smartsports.utils.MarqueeText;
import com.melrolia.smartsports.utils.Utils;
import com.melrolia.smartsports.view.AntaLoadDailog;
import com.google.gson.Gson;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the list, the delete overlay and the loader threads; every view change requested from a
 * worker thread goes through mHandler.
 */
public class MyShoesActivity extends AppCompatActivity {

    private static String TAG = "MyShoesActivity";
    /**
     * Message code posted when loading finds no shoe rows; the handler then opens
     * AddNewShoesActivity unless the screen was reached from there.
     */
    private static final int CREATENEWSHORS = 7;

    /**
     * Message codes for mHandler; each background step sends one of these in Message.what and the
     * handler switches on it.
     */
    private static final int UPTATE_SHOESINFOLISTVIEW = 1;
    private static final int SHOWDELETEDIALOG = 2;
    private static final int NO_SHOESINFO = 3;
    private static final int SHOESINFO = 4;
    private static final int UPDATELISTVIEW = 5;
    private static final int GET_SERVERDATA_ERROR = 6;
    private static final int NETWORK_REQUEST_START = 8;
    private static final int NETWORK_REQUEST_FINISH = 9;
    private static final int NETWORK_REQUEST_ERROR = 10;
    private static final int MSG_DELETE_SHOES_2_NETWORK_SUCCESS = 11;
    private static final int MSG_DELETE_SHOES_2_DB_SUCCESS = 12;
    private static final int REVIEW = 13;

    /**
     * Boolean extra read in onCreate; when true, an empty shoe list does not send the user
     * straight back to AddNewShoesActivity, which prevents bouncing between the two screens.
     */
    public static final String KEY_BACK_FROM_ADD_NEW_SHOES = "back_from_add_new_shoes";

    private Context mContext;
    private SharedPreferences mSharedPreferences;
    private ListView mShoesInfoListView;
    private SelectShoesListAdapter mSelectShoesListAdapter = null;
    private View mView = null;
    private Button delete_ok;
    private Button delete_cancel;
    private ImageButton enable_listview;
    private RelativeLayout myshoes_dialog;
    private Intent intent;
    /**
     * Row index the list scrolls to after a load; onCreate sets it to 0, and the handler only
     * scrolls when it is at least 2.
     */
    private int mPosition = -2;
    private int modeID = 0;
    /**
     * One "true" or "false" string per list row, appended by loadShoesInfo and read by position in
     * getView to restore each checkbox after row recycling.
     */
    private ArrayList<String> checkBox_list = null;
    /**
     * True while delete mode is on; getView shows the row checkboxes only then, and the back key
     * or cancel button turns it off.
     */
    private boolean isDelete = false;
    /**
     * Position of the row whose checkbox was toggled last; it is the single shoe that the delete
     * request targets.
     */
    int checkIndex = 0;
    int bitmap_index = 0;
    /**
     * Cleared in onDestroy so the cursor loops in loadShoesInfo, loadRunTimes and loadRunDistance
     * stop early once the screen is gone.
     */
    boolean runThread = true;
    /**
     * Cleared while the list is scrolling; the run-count loop in NewThreadLoadData2 and
     * loadImagesToDisplay stop when it is false.
     */
    boolean runThread2 = true;

    /**
     * Returns false when there is no active network; it gates opening details, opening reviews,
     * adding and deleting.
     */
    public boolean isNetworkConnected(Context context) {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        if (mNetworkInfo != null) {
            return mNetworkInfo.isConnected();
        }
        return false;
    }

    /**
     * Created on the main thread with the activity, so every case below may touch views even when
     * the message came from a worker thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPTATE_SHOESINFOLISTVIEW:
                    Log.e(TAG, "UPTATE_SHOESINFOLISTVIEW :");
                    // Clearing this after the first load means later reloads keep the runTimes and
                    // runDistance arrays allocated during that first load, since loadShoesInfo
                    // only allocates them while the flag is true.
                    isOnCreate = false;
                    showSelectShoesInfoView();
                    dismissLoadingDailog();
                    // A stored position of 5, for example, selects row 4; positions 0 and 1 leave
                    // the list at the top.
                    if (mPosition >= 2) {
                        if (mShoesInfoListView != null) {
                            mShoesInfoListView.setSelection(mPosition - 1);
                        }
                    }
                    break;
                case SHOWDELETEDIALOG:
                    Log.e(TAG, "SHOWDELETEDIALOG :");
                    // Shows the confirm overlay and the covering button, and disables the list so
                    // no other row can be toggled until confirm or cancel.
                    myshoes_dialog.setVisibility(View.VISIBLE);
                    enable_listview.setVisibility(View.VISIBLE);
                    mShoesInfoListView.setEnabled(false);
                    break;
                case SHOESINFO:
                    Log.e(TAG, "SHOESINFO :");
                    // msg.obj is the shoe ID; clickPoistion, set by the tapped row's button just
                    // before posting, supplies the serial number, sent under the "shoesurl" key,
                    // and the distance limit.
                    if (isNetworkConnected(MyShoesActivity.this)) {
                        intent = new Intent();
                        intent.setClass(MyShoesActivity.this, ShoesInfoActivity.class);
                        intent.putExtra("shoesid", msg.obj.toString());
                        intent.putExtra("shoesurl", mShoesInfoArrayList.get(clickPoistion).get_serialNumber());
                        intent.putExtra("shoeslimit", mShoesInfoArrayList.get(clickPoistion).get_limit());
                        startActivity(intent);
                    } else {
                        Toast.makeText(MyShoesActivity.this, getResources().getString(R.string.update_profile_network_check_dailog_message), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case UPDATELISTVIEW:
                    Log.e(TAG, "UPDATELISTVIEW :");
                    // Refreshes are skipped while the activity is paused; the list picks up the
                    // data the next time it draws rows.
                    if (activityIsResume) {
                        mSelectShoesListAdapter.notifyDataSetChanged();
                    }
                    break;
                // Shows a fixed message, dismisses the loading dialog and closes the screen.
                case GET_SERVERDATA_ERROR:
                    Log.e(TAG, "GET_SERVERDATA_ERROR :");
                    dismissLoadingDailog();
                    String error = "Can't get server data .";
                    Toast.makeText(mContext, error, Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case CREATENEWSHORS:
                    Log.e(TAG, "CREATENEWSHORS :");
                    // Acts only while resumed, so an empty-list result that arrives while paused
                    // does not start another activity from the background.
                    if (activityIsResume) {
                        dismissLoadingDailog();
                        String newCreate = getResources().getString(R.string.selectshoes_addtitle);
                        Toast.makeText(mContext, newCreate, Toast.LENGTH_SHORT).show();
                        // Finishing after starting AddNewShoesActivity keeps the empty list out of
                        // the back stack.
                        if (!isBackFromAddNewShoes) {
                            intent = new Intent();
                            intent.setClass(MyShoesActivity.this, AddNewShoesActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                    break;
                // Wraps the delete request: the start message shows the loading dialog and the
                // finish message hides it.
                case NETWORK_REQUEST_START:
                    Log.e(TAG, "NETWORK_REQUEST_START :");
                    showLoadingDailog(getResources().getString(R.string.myshoe_delete_loading_dailog_text));
                    break;
                case NETWORK_REQUEST_FINISH:
                    Log.e(TAG, "NETWORK_REQUEST_FINISH :");
                    dismissLoadingDailog();
                    break;
                case NETWORK_REQUEST_ERROR:
                    Log.e(TAG, "NETWORK_REQUEST_ERROR :");
                    // Always shows the generic network-check text; the server message carried in
                    // msg.obj is not displayed.
                    showThoast(getResources().getString(R.string.update_profile_network_check_dailog_message));
                    break;
                case MSG_DELETE_SHOES_2_NETWORK_SUCCESS:
                    Log.e(TAG, "MSG_DELETE_SHOES_2_NETWORK_SUCCESS :");
                    // msg.obj is the deleted shoe ID; provider rows are removed on a new thread by
                    // deleteThisShoesFromTable.
                    deleteThisShoesFromTable(msg.obj.toString());
                    break;
                case MSG_DELETE_SHOES_2_DB_SUCCESS:
                    Log.e(TAG, "MSG_DELETE_SHOES_2_DB_SUCCESS :");
                    // Provider rows are gone, so the list is reloaded in the background and delete
                    // mode is closed the same way the cancel button closes it.
                    new Thread(NewThreadLoadData2).start();
                    myshoes_dialog.setVisibility(View.INVISIBLE);
                    enable_listview.setVisibility(View.INVISIBLE);
                    mShoesInfoListView.setEnabled(true);
                    checkBox_list.set(checkIndex, "false");
                    isDelete = false;
                    break;
                case REVIEW:
                    Log.e(TAG, "REVIEW :");
                    if (isNetworkConnected(MyShoesActivity.this)) {
                        // clickPoistion starts at -1, and nothing opens before a row has been
                        // bound or a review button tapped.
                        if(clickPoistion>=0){
                            intent = new Intent();
                            intent.putExtra("pic", mShoesInfoArrayList.get(clickPoistion).get_url());
                            intent.putExtra("name", mShoesInfoArrayList.get(clickPoistion).get_shoesName());
                            intent.putExtra("serialnumber", mShoesInfoArrayList.get(clickPoistion).get_serialNumber());
                            intent.putExtra("brand", mShoesInfoArrayList.get(clickPoistion).get_brand());
                            intent.putExtra("shoesid", mShoesInfoArrayList.get(clickPoistion).get_ID());
                            intent.putExtra("isSmart", mShoesInfoArrayList.get(clickPoistion).get_isSmart());
                            intent.setClass(MyShoesActivity.this, ShoesReviewActivity.class);
                            Log.e(TAG," mShoesInfoArrayList.get(clickPoistion).get_serialNumber() = " + mShoesInfoArrayList.get(clickPoistion).get_serialNumber() );
                            startActivity(intent);
                        }

                    } else {
                        Toast.makeText(MyShoesActivity.this, getResources().getString(R.string.update_profile_network_check_dailog_message), Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Started each time scrolling stops; it reads the visible window recorded by onScroll and logs
     * any exception without posting a message.
     */
    Runnable ThreadLoadData2 = new Runnable() {
        public void run() {
            try {
                if (mPostion >= 0) {
                    int num = mNum;
                }
            } catch (Exception e) {
                Log.e(TAG, "e+" + e.toString());
                e.printStackTrace();
            }
        }
    };

    /**
     * Full load pass, run on a worker thread from onCreate and after each deletion: read shoes,
     * show the list, count runs and sum distances, refresh, then fill thumbnails from cache or
     * network and refresh again.
     */
    Runnable NewThreadLoadData2 = new Runnable() {
        public void run() {
            int datNum = loadShoesInfo(mContext);

            // loadShoesInfo adds a URL for the first row it reads whenever image_URL is empty, so
            // this branch is taken exactly when at least one shoe row was read.
            if (datNum > 0 && image_URL.size() > 0) {
                // The list is shown first with placeholder images so the user sees names before
                // counts and images arrive.
                mHandler.sendEmptyMessageDelayed(UPTATE_SHOESINFOLISTVIEW, 0);

                // One slot per distinct thumbnail URL; slot i holds the bitmap for image_URL entry
                // i.
                imageArray_new = new Bitmap[image_URL.size()];

                try {
                    // runTimes and runDistance are indexed by list position; if scrolling clears
                    // runThread2 the loop stops and later positions keep their old values, which
                    // are 0 after the first allocation.
                    for (int i = 0; i < datNum; i++) {
                        if (runThread2) {
                            runTimes[i] = loadRunTimes(mContext, mShoesInfoArrayList.get(i).get_ID());
                            runDistance[i] = loadRunDistance(mContext, mShoesInfoArrayList.get(i).get_ID(), mShoesInfoArrayList.get(i).get_isSmart());
                        } else {
                            break;
                        }
                    }
                    // Sent before the image pass so the counts and limit highlights appear without
                    // waiting for downloads.
                    mHandler.sendEmptyMessageDelayed(UPDATELISTVIEW, 0);

                    // Use the cached image when present, otherwise download and cache it
                    for (int i = 0; i < image_URL.size(); i++) {
                        // The cache file is named after the serial number under cacheDir/myshoes;
                        // decodeFile gives null when the file is missing, which triggers the
                        // download below.
                        imageArray_new[i] = BitmapFactory.decodeFile(getCacheDir() + "/myshoes/" + image_SeriNum.get(i).toString() + ".png");

                        if (imageArray_new[i] == null) {
                            String filePath = image_URL.get(i).toString();
                            String serialNumber = image_SeriNum.get(i).toString();
                            Log.e(TAG, "NewThreadLoadData2 filePath =" + filePath);
                            Log.e(TAG, "NewThreadLoadData2 serialNumber =" + serialNumber);
                            // Entries with an empty serial number are never downloaded; getView
                            // gives those rows the fallback drawable.
                            if (serialNumber != null && !serialNumber.equals("")) {
                                byte[] data = null;
                                try {
                                    // A failed download is only logged, so that slot stays null
                                    // and the row keeps its placeholder.
                                    data = getImage(filePath);
                                } catch (Exception e) {
                                    Log.e(TAG, "e+" + e.toString());
                                }
                                if (data != null) {
                                    Bitmap bb = BitmapFactory.decodeByteArray(data, 0, data.length);
                                    imageArray_new[i] = bb;
                                    if (bb != null && serialNumber != null) {
                                        // Stored under the same path the decodeFile call reads, so
                                        // the next load skips the network for this shoe.
                                        BitmapUtils.saveMyBitmapPNG(getCacheDir() + "/myshoes/" + serialNumber + ".png", bb, getCacheDir() + "/myshoes");
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "e+" + e.toString());
                    e.printStackTrace();
                }
                mHandler.sendEmptyMessageDelayed(UPDATELISTVIEW, 0);
            } else {
                mHandler.sendEmptyMessageDelayed(CREATENEWSHORS, 0);
            }
        }
    };

    private void showThoast(String str) {
        Toast.makeText(MyShoesActivity.this, str, Toast.LENGTH_SHORT).show();
    }

    private AntaLoadDailog mLoadingDialog = null;

    /**
     * The dialog is created lazily and reused for later calls until destroyLoadingDailog drops it.
     */
    private void showLoadingDailog(String msg) {
        if (mLoadingDialog == null)
            mLoadingDialog = new AntaLoadDailog(this);
        mLoadingDialog.show(msg);
    }

    private void dismissLoadingDailog() {
        if (mLoadingDialog != null)
            mLoadingDialog.dismiss();
    }

    /**
     * Unlike dismissLoadingDailog, this also drops the reference so a later show would build a new
     * dialog.
     */
    private void destroyLoadingDailog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
    }

    CloudResponeseData m_MyShoesDatas;

    /**
     * The toolbar becomes the action bar with the logo and no title; the options menu in
     * onCreateOptionsMenu attaches to it.
     */
    private void initActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.myshoes_actionbar);
        setSupportActionBar(toolbar);
        toolbar.setLogo(R.drawable.anta_logo_a);
        getSupportActionBar().setDisplayShowTitleEnabled(false);


    }

    private int mSportType;
    ImageDownloader mDownloader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myshoes);

        initActionBar();
        Intent intent = getIntent();
        // Falls back to 3 when the caller passes no "SportType" extra.
        mSportType = intent.getIntExtra("SportType", 3);

        modeID = intent.getIntExtra("modeID", 0);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // A missing key reads as false, so a normal entry still redirects an empty list to
            // AddNewShoesActivity.
            isBackFromAddNewShoes = bundle.getBoolean(KEY_BACK_FROM_ADD_NEW_SHOES);
        }

        mPosition = 0;
        // These lists must exist before the loader thread starts because loadShoesInfo appends to
        // them.
        checkBox_list = new ArrayList<String>();
        image_URL = new ArrayList<String>();
        image_SeriNum = new ArrayList<String>();
        initActivity();
        // Set before starting the loader so that the first loadShoesInfo call allocates runTimes
        // and runDistance.
        isOnCreate = true;
        new Thread(NewThreadLoadData2).start();
        // Dismissed by the list-update message, or by the empty-list message when the activity is
        // resumed.
        showLoadingDailog(getResources().getString(
                R.string.waitserver_toget));
        runThread = true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.myshoes_activity_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Add needs a network and closes this screen; delete only switches to delete mode when
        // shoes are loaded, and the redraw reveals the checkboxes.
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case R.id.menu_add:
                if (isNetworkConnected(MyShoesActivity.this)) {
                    Intent intent = new Intent();
                    intent.setClass(this, AddNewShoesActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    Toast.makeText(MyShoesActivity.this, getResources().getString(R.string.update_profile_network_check_dailog_message), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.menu_delete:
                if (isNetworkConnected(MyShoesActivity.this)) {
                    if (mShoesInfoArrayList != null && mShoesInfoArrayList.size() > 0) {
                        isDelete = true;
                        mSelectShoesListAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(MyShoesActivity.this, getResources().getString(R.string.update_profile_network_check_dailog_message), Toast.LENGTH_SHORT).show();
                }
                break;
        }
        return true;
    }

    /**
     * Set in onResume and cleared in onPause; the handler checks it before refreshing the list or
     * leaving an empty screen.
     */
    private boolean activityIsResume = false;

    @Override
    protected void onResume() {
        super.onResume();
        activityIsResume = true;

    }

    @Override
    protected void onPause() {
        super.onPause();
        activityIsResume = false;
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        if (mView != null) {
            mView = null;
        }

        // Only these codes are dropped; pending network, delete and review messages can still
        // reach the handler after destruction.
        mHandler.removeMessages(UPTATE_SHOESINFOLISTVIEW);
        mHandler.removeMessages(SHOWDELETEDIALOG);
        mHandler.removeMessages(NO_SHOESINFO);
        mHandler.removeMessages(SHOESINFO);
        mHandler.removeMessages(UPDATELISTVIEW);
        mHandler.removeMessages(GET_SERVERDATA_ERROR);
        mHandler.removeMessages(CREATENEWSHORS);
        destroyLoadingDailog();
        // Stops the cursor loops of a load still running in the background.
        runThread = false;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back in delete mode leaves delete mode and clears the checked row instead of closing the
        // screen; super is never called here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isDelete) {
                myshoes_dialog.setVisibility(View.INVISIBLE);
                enable_listview.setVisibility(View.INVISIBLE);
                mShoesInfoListView.setEnabled(true);
                checkBox_list.set(checkIndex, "false");
                isDelete = false;
                mSelectShoesListAdapter.notifyDataSetChanged();
            } else {
                finish();
            }
        }
        return false;
    }

    /**
     * Binds views and listeners; onCreate calls it before starting the loader because the handler
     * and adapter use these fields.
     */
    private void initActivity() {
        mContext = this;
        mShoesInfoListView = (ListView) findViewById(android.R.id.list);

        myshoes_dialog = (RelativeLayout) findViewById(R.id.myshoes_dialog);
        delete_ok = (Button) findViewById(R.id.myshoes_delete_ok);
        delete_cancel = (Button) findViewById(R.id.myshoes_delete_cancel);
        enable_listview = (ImageButton) findViewById(R.id.enable_listview);

        delete_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Confirming the delete needs a network; otherwise only a toast is shown and
                // delete mode stays on.
                if (isNetworkConnected(MyShoesActivity.this)) {
                    sendDeleteShoeRequest();
                } else {
                    Toast.makeText(MyShoesActivity.this, getResources().getString(R.string.update_profile_network_check_dailog_message), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Cancel hides the overlay, re-enables the list, unchecks the row at checkIndex and leaves
        // delete mode.
        delete_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                myshoes_dialog.setVisibility(View.INVISIBLE);
                enable_listview.setVisibility(View.INVISIBLE);
                mShoesInfoListView.setEnabled(true);
                checkBox_list.set(checkIndex, "false");
                isDelete = false;
                mSelectShoesListAdapter.notifyDataSetChanged();
            }
        });

        mShoesInfoListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Stopping the scroll re-enables runThread2 and starts ThreadLoadData2; any other
                // scroll state clears the flag to pause background row work.
                if (scrollState == SCROLL_STATE_IDLE) {
                    runThread2 = true;
                    new Thread(ThreadLoadData2).start();
                } else {
                    runThread2 = false;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                // Records the visible window for the scroll-idle thread: first visible row, number
                // of visible rows and total row count.
                mPostion = firstVisibleItem;
                mNum = visibleItemCount;
                mMaxNum = totalItemCount;
            }
        });

    }

    private Thread mDeleteShoeThread = null;

    /**
     * The worker posts start, then whatever deleteShoesRequest posts, then finish, so the handler
     * sees them in that order on its queue.
     */
    private void sendDeleteShoeRequest() {
        mDeleteShoeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(NETWORK_REQUEST_START);
                deleteShoesRequest();
                mHandler.sendEmptyMessage(NETWORK_REQUEST_FINISH);

            }
        });
        mDeleteShoeThread.start();
    }

    /**
     * Fetches the shoe at checkIndex from the server and parses a 200 response into
     * UserShoesDataItem, only logging when the item is disabled; other statuses post
     * NETWORK_REQUEST_ERROR.
     */
    protected void getUserShoesRequest() {

        CloudApi cloudApi = new CloudApi(MyShoesActivity.this);
        // With an empty list the ID is not refreshed, so DELETESHOEID keeps whatever value it held
        // before.
        if (mShoesInfoArrayList != null && mShoesInfoArrayList.size() > 0)
            DELETESHOEID = mShoesInfoArrayList.get(checkIndex).get_ID();

        Log.v(TAG, "getUserShoesRequest DELETESHOEID = " + DELETESHOEID);
        Log.v(TAG, "getUserShoesRequest checkIndex = " + checkIndex);
        CloudResponeseData responseData = cloudApi.getUserShoes(DELETESHOEID);

        if (responseData.getStatusCode() == 200) {
            if (responseData.getData() != null) {
                Log.v(TAG, "responseData.getData() = " + responseData.getData());
            }

            Gson gson = new Gson();
            UserShoesDataItem data = gson.fromJson(responseData.getData().toString(), UserShoesDataItem.class);
            if(data!=null){
                if(!data.isEnable()){
                    Log.v(TAG,"delete Success");
                }
            }

        }else if(responseData.getData() != null){
            Message msg = new Message();
            msg.what = NETWORK_REQUEST_ERROR;
            msg.obj = responseData.getData();
            mHandler.sendMessage(msg);
        }else {
            Message msg = new Message();
            msg.what = NETWORK_REQUEST_ERROR;
            msg.obj = getResources().getString(R.string.network_error);
            mHandler.sendMessage(msg);
        }

    }

    /**
     * Deletes the shoe at checkIndex on the server; the ID is stored in the static DELETESHOEID
     * and passed on in the success message.
     */
    private void deleteShoesRequest() {
        CloudApi cloudApi = new CloudApi(MyShoesActivity.this);
        if (mShoesInfoArrayList != null && mShoesInfoArrayList.size() > 0) {
            DELETESHOEID = mShoesInfoArrayList.get(checkIndex).get_ID();
        }
        CloudResponeseData responseData = cloudApi.removeUserShoe(DELETESHOEID);

        if (responseData.getStatusCode() == 200) {
            Message msg = new Message();
            msg.what = MSG_DELETE_SHOES_2_NETWORK_SUCCESS;
            msg.obj = DELETESHOEID;
            mHandler.sendMessage(msg);
        } else if (responseData.getStatusCode() != -199) {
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
    }

    /**
     * Walks all shoe rows and returns the position of the first whose shoe ID equals the argument,
     * or -1 when none matches; the cursor is closed on both paths.
     */
    private int findSameShoeId(String ShoeId) {
        Cursor cursor = getContentResolver().query(SportsProviderContract.URI_MYSHOES,
                null, null, null, null);
        Log.v(TAG, "cursor.getCount() = " + cursor.getCount());
        if (cursor != null && cursor.getCount() > 0) {

            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                String shoeId = cursor
                        .getString(cursor
                                .getColumnIndex(SportsProviderContract.MyShoesTable.COLUMN_SHOES_ID));
                if (shoeId.equals(ShoeId)) {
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
     * The shoe row is removed only if the ID is found, but run-history rows matching ShoeId are
     * removed in either case, and the version is then bumped.
     */
    private void delete(final String shoeId, final String where) {
        if (findSameShoeId(shoeId) >= 0) {
            getContentResolver().delete(SportsProviderContract.URI_MYSHOES, where, null);
        }
        String where2 = new String("ShoeId='" + shoeId + "'");
        getContentResolver().delete(SportsProviderContract.URI_RUNHISTORY, where2, null);
        updateDBVersion();
    }

    private void deleteThisShoesFromTable(final String shoeid) {
        // The clause matches the ShoesId column by a quoted literal; the run-history clause in
        // delete uses ShoeId instead.
        final String where = new String("ShoesId='" + shoeid + "'");

        // Provider deletes run off the main thread, and the success message is posted only after
        // both deletes and the version update return.
        new Thread(new Runnable() {
            @Override
            public void run() {
                delete(shoeid, where);
                mHandler.sendEmptyMessage(MSG_DELETE_SHOES_2_DB_SUCCESS);
            }
        }).start();

    }

    /**
     * The first call builds the adapter and later calls hand it the new list; the size test is
     * always true, so only the null checks decide.
     */
    private void showSelectShoesInfoView() {
        if (mSelectShoesListAdapter == null && mShoesInfoArrayList != null
                && mShoesInfoArrayList.size() >= 0) {
            mSelectShoesListAdapter = new SelectShoesListAdapter(
                    mShoesInfoArrayList, MyShoesActivity.this);
        } else if (mSelectShoesListAdapter != null
                && mShoesInfoArrayList != null
                && mShoesInfoArrayList.size() >= 0) {
            mSelectShoesListAdapter.ResetAdapter(mShoesInfoArrayList);

        }
        if (mSelectShoesListAdapter != null)
            mShoesInfoListView.setAdapter(mSelectShoesListAdapter);
    }

    /**
     * Inserts one shoe row per enabled item; disabled items are skipped and existing rows are not
     * checked for duplicates.
     */
    public void insertUserShoesToDataBase(List<UserShoesDataItem> shoesData) {
        UserShoesDataItem shoesdata = null;
        for (UserShoesDataItem shoes_data : shoesData) {
            shoesdata = shoes_data;
            if(shoesdata.isEnable()) {
                ContentValues mValues = new ContentValues();
                mValues.put(MyShoesTable.COLUMN_SHOES_ID, shoesdata.get_id());
                mValues.put(MyShoesTable.COLUMN_SERIAL_NUMBER, shoesdata.getSerialNumber());
                mValues.put(MyShoesTable.COLUMN_BRAND, shoesdata.getBrand());
                mValues.put(MyShoesTable.COLUMN_NAME, shoesdata.getName());
                mValues.put(MyShoesTable.COLUMN_IS_SMART, shoesdata.isIsSmart());
                // The thumbnail URL is derived from the serial number: a serial "X1" gives BaseUri
                // followed by "/files/download/anta/X1.jpg".
                String shoeUri = CloudApi.BaseUri + "/files/download/anta/";
                mValues.put(MyShoesTable.COLUMN_THUMB_URL, shoeUri + shoesdata.getSerialNumber() + ".jpg");
                mValues.put(MyShoesTable.COLUMN_MAPPINGDATE, shoesdata.getMappingDate());
                mValues.put(MyShoesTable.COLUMN_COLOR, shoesdata.getColor());
                // The server size value goes through Utils.formatServerShoesSize before it is
                // stored.
                mValues.put(MyShoesTable.COLUMN_SIZE, Utils.formatServerShoesSize(shoesdata.getSize()));
                mValues.put(MyShoesTable.COLUMN_PURCHASE_DATE, shoesdata.getPurchaseDate());
                mValues.put(MyShoesTable.COLUMN_BIND_MAC, shoesdata.getBTMac());
                mValues.put(MyShoesTable.COLUMN_SENSOR, shoesdata.getSensor());
                mValues.put(MyShoesTable.COLUMN_FEET, shoesdata.getFeet());
                mValues.put(MyShoesTable.COLUMN_LIMIT, shoesdata.getLimit());
                mValues.put(MyShoesTable.COLUMN_SERIES, shoesdata.getSeries());

                getContentResolver().insert(SportsProviderContract.URI_MYSHOES, mValues);
            }
        }
    }

    /**
     * Deletes every shoe row whose ID is not one of the six listed IDs.
     */
    private void deleteLastMyShoesDB() {
        String where = MyShoesTable.COLUMN_SHOES_ID + " not in('" + "ccccc1" + "','" + "ccccc2" + "','" + "ccccc3" + "','" + "ccccc4" + "','" + "ccccc5" + "','" + "ccccc6" + "')";

        getContentResolver().delete(SportsProviderContract.URI_MYSHOES, where, null);
    }

    /**
     * Static, so the last targeted shoe ID is shared by every instance; it holds a fixed initial
     * value until a request overwrites it.
     */
    private static String DELETESHOEID = "56a9f088058ce9c02173ec58" ;

    /**
     * Loads bitmaps for positions from startNum up to but not including min(startNum + limit,
     * maxNum); for example startNum 3, limit 4, maxNum 5 loads positions 3 and 4.
     */
    private void loadImagesToDisplay(int startNum, int limit, int maxNum)
            throws Exception {
        int pos = 0;
        int end = startNum + limit;
        if (end > maxNum) {
            end = maxNum;
        }

        for (pos = startNum; pos < end; pos++) {
            if (runThread2) {
                if (imageArray_new != null) {
                    // A position outside the bitmap array, or a missing array, clears runThread2
                    // and ends the pass.
                    if (imageArray_new.length > pos) {
                        // Same cache path and download fallback as the main loader.
                        imageArray_new[pos] = BitmapFactory.decodeFile(getCacheDir() + "/myshoes/" + image_SeriNum.get(pos).toString() + ".png");

                        if (imageArray_new[pos] == null) {
                            String filePath = image_URL.get(pos).toString();
                            String serialNumber = image_SeriNum.get(pos).toString();
                            byte[] data = getImage(filePath);
                            if (data != null) {
                                Bitmap bb = BitmapFactory.decodeByteArray(data, 0, data.length);
                                imageArray_new[pos] = bb;

                                if (bb != null && serialNumber != null) {
                                    BitmapUtils.saveMyBitmapPNG(getCacheDir() + "/myshoes/" + serialNumber + ".png", bb, getCacheDir() + "/myshoes");
                                }
                            }
                        }

                        if (imageArray_new[pos] != null) {
                            // Each decoded bitmap triggers its own refresh, so images appear one
                            // by one.
                            mHandler.sendEmptyMessageDelayed(UPDATELISTVIEW, 0);
                        } else {
                            // A position that can be neither read from cache nor downloaded ends
                            // the pass, so later positions are not tried.
                            Log.e(TAG, "Can't get image");
                            break;
                        }
                    } else {
                        runThread2 = false;
                        break;
                    }
                } else {
                    runThread2 = false;
                    break;
                }
            } else {
                break;
            }
        }

    }


    /**
     * Indexed like image_URL and image_SeriNum, not like the shoe list; getView maps a row to a
     * slot by matching its URL.
     */
    public Bitmap[] imageArray_new;
    public ArrayList<String> image_URL;
    public ArrayList<String> image_SeriNum;

    boolean isOnCreate = false;
    /**
     * Set to the last row getView bound and, on a button tap, to the tapped row just before the
     * message is posted; the handler reads it.
     */
    int clickPoistion = -1;
    /**
     * Visible window recorded by onScroll: first row, count shown and total; -1 until the first
     * scroll callback.
     */
    int mPostion = -1;
    int mNum = -1;
    int mMaxNum = -1;
    private String mEmail = null;


    /**
     * Caches one row's child views in the row's tag so recycled rows skip the findViewById calls.
     */
    class ViewHolder {
        ImageView _shoesimage;
        ImageView _isintelligent;
        TextView _shoesname;
        TextView _shoesinfo;
        MarqueeText _shoesinfo_Times;
        ImageView _shoesTimesimage;
        Button see_shoesinfo;
        Button review;
        CheckBox _delete;
        ImageView _error;
        TextView errortext;
        TextView _shoesname2;
        /**
         * Copy of the shoe's isSmart value; 0 hides the smart icon and any other value shows it.
         */
        long _isSmartFlg = 0;
        long postion = -1;
    }

    /**
     * Binds ShoesInfo rows to the list layout; images come from imageArray_new and counts from
     * runTimes and runDistance, all activity fields.
     */
    class SelectShoesListAdapter extends BaseAdapter {

        ArrayList<ShoesInfo> mData;
        int mPosition = -1;
        NewImageLoader imageLoader;

        public SelectShoesListAdapter(ArrayList<ShoesInfo> mData, Context context) {
            this.mData = mData;
            imageLoader = new NewImageLoader(context);
        }

        /**
         * Clears the previous list before replacing it; loadShoesInfo builds a new list on every
         * call, so the clear does not empty the new one.
         */
        public void ResetAdapter(ArrayList<ShoesInfo> mData) {
            this.mData.clear();
            this.mData = null;
            this.mData = mData;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            // Always null; row data is read directly from mData by position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the ID, which getView stores in clickPoistion and the
            // holder.
            return position;
        }

        /**
         * Points at the holder of the row most recently bound; listeners capture position and
         * _mData rather than this field.
         */
        ViewHolder holder;

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row inflates the layout and fills a holder; a recycled row reuses the holder
            // in its tag, so every field below must be reset on each call.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) MyShoesActivity.this
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.activity_myshoes_list, null);
                holder = new ViewHolder();
                holder._shoesimage = (ImageView) convertView.findViewById(R.id.shoesimage);
                holder._isintelligent = (ImageView) convertView.findViewById(R.id.isintelligent);
                holder._shoesname = (TextView) convertView.findViewById(R.id.shoesname);
                holder._shoesinfo = (TextView) convertView.findViewById(R.id.shoesinfo);
                holder._delete = (CheckBox) convertView.findViewById(R.id.cb);
                holder.see_shoesinfo = (Button) convertView.findViewById(R.id.xiangqing);
                holder.review = (Button) convertView.findViewById(R.id.review);
                holder._shoesinfo_Times = (MarqueeText) convertView.findViewById(R.id.shoesinfo2);
                holder._shoesTimesimage = (ImageView) convertView.findViewById(R.id.back);
                holder._error = (ImageView) convertView.findViewById(R.id.error);
                holder.errortext = (TextView) convertView.findViewById(R.id.errortext);
                holder._shoesname2 = (TextView) convertView.findViewById(R.id.shoesname2);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final ShoesInfo _mData = mData.get(position);
            holder._shoesname.setText(_mData.get_brand().toString());
            holder._shoesinfo.setText(_mData.get_shoesName().toString());

            if (_mData.get_serialNumber() != null && !_mData.get_serialNumber().equals("")) {
                holder.review.setVisibility(View.VISIBLE);
            } else {
                holder.review.setVisibility(View.INVISIBLE);
            }


            boolean isRun = true;

            // During the first load every row starts with a placeholder: the loading drawable when
            // it has a serial number, the other drawable when it has none.
            if (isOnCreate) {
                if (_mData.get_serialNumber() != null && !_mData.get_serialNumber().equals(""))
                    holder._shoesimage.setBackgroundResource(R.drawable.image_anta_shose_load);
                else
                    holder._shoesimage.setBackgroundResource(R.drawable.image_b_anta_shose_b);

            }

            try {
                // Shoes that share a thumbnail URL share the one bitmap slot, since image_URL
                // holds each URL once.
                for (int i = 0; i < image_URL.size() && isRun; i++) {
                    if (_mData.get_url().equals(image_URL.get(i).toString())) {

                        if (imageArray_new != null && imageArray_new[i] != null) {
                            BitmapDrawable bd = new BitmapDrawable(imageArray_new[i]);
                            holder._shoesimage.setBackgroundDrawable(bd);
                            isRun = false;
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "e+" + e.toString());
                e.printStackTrace();
            }

            // No decoded bitmap was found, so the placeholder is set again to clear any image left
            // by a recycled row.
            if (isRun) {
                if (_mData.get_serialNumber() != null && !_mData.get_serialNumber().equals("")) {
                    holder._shoesimage.setBackgroundResource(R.drawable.image_anta_shose_load);
                } else
                    holder._shoesimage.setBackgroundResource(R.drawable.image_b_anta_shose_b);
            }

            if (runTimes != null) {
                if (runTimes.length > 0) {
                    if (position <= runTimes.length) {
                        // The count comes from runTimes at the row's position; it stays 0 until
                        // the loader has counted that shoe.
                        String timesText = String.valueOf(runTimes[position]);
                        holder._shoesinfo_Times.setText(timesText);
                    }
                }
            }

            // Highlight shoes whose distance has reached their limit
            if (_mData.get_limit() > 0 && runDistance != null
                    && position <= runDistance.length
                    && runDistance[position] >= _mData.get_limit()) {
                holder._shoesTimesimage.setBackgroundResource(R.drawable.circle_red);

                holder._error.setVisibility(View.VISIBLE);
                holder.errortext.setVisibility(View.VISIBLE);
                holder._shoesname2.setTextColor(0xffff0000);

            } else {

                // Below the limit the blue circle and teal name color are restored, which recycled
                // rows need.
                holder._shoesTimesimage.setBackgroundResource(R.drawable.circle_blue);
                holder._error.setVisibility(View.GONE);
                holder.errortext.setVisibility(View.GONE);
                holder._shoesname2.setTextColor(0xff00cfc1);
            }

            holder._isSmartFlg = _mData.get_isSmart();

            if (holder._isSmartFlg == 0L)
                holder._isintelligent.setVisibility(View.INVISIBLE);
            else
                holder._isintelligent.setVisibility(View.VISIBLE);

            holder.postion = getItemId(position);

            Log.e(TAG, "postion = " + position);

            clickPoistion = (int) getItemId(position);

            // The listener is attached before setChecked below. A state change there matches
            // checkBox_list, so the listener ignores it and checkIndex stays as it is.
            holder._delete
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(
                                CompoundButton buttonView,
                                boolean isChecked) {
                            Log.e(TAG, "check box select postion = " + position);
                            // Returns early when the new state already matches checkBox_list, so
                            // programmatic setChecked calls do not move checkIndex or open the
                            // dialog.
                            if (String.valueOf(isChecked).equals(checkBox_list.get(position))) return;

                            // Only one index is tracked, so toggling a second row moves the delete
                            // target to that row.
                            checkIndex = position;

                            if (isChecked)
                                checkBox_list.set(checkIndex, "true");
                            else
                                checkBox_list.set(checkIndex, "false");

                            // Outside delete mode a toggle only updates checkBox_list; the confirm
                            // overlay appears only in delete mode.
                            if (isDelete) {
                                mHandler.sendEmptyMessageDelayed(SHOWDELETEDIALOG, 0);
                            }
                        }
                    });
            holder.see_shoesinfo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    clickPoistion = position;

                    // Passes the shoe ID in msg.obj; the handler checks the network before opening
                    // ShoesInfoActivity.
                    Message message = mHandler.obtainMessage();
                    message.what = SHOESINFO;
                    message.obj = _mData.get_ID();
                    mHandler.sendMessage(message);
                }
            });
            holder.review.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    clickPoistion = position;

                    mHandler.sendEmptyMessageDelayed(REVIEW, 0);
                }
            });

            // Restores the stored checked state after the listener is attached; the matching-state
            // check keeps this from counting as a user toggle.
            if (checkBox_list.get(position).equals("true")) {
                holder._delete.setChecked(true);
            } else {
                holder._delete.setChecked(false);
            }

            // Checkboxes are hidden, not removed, outside delete mode, so the row layout does not
            // shift.
            if (isDelete) {
                holder._delete.setVisibility(View.VISIBLE);
            } else {
                holder._delete.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }
    }

    /**
     * GET with a 5-second connect timeout; returns the body bytes only on status 200 and null
     * otherwise, closing the stream and disconnecting in finally blocks.
     */
    public byte[] getImage(String Imageurl) throws Exception {

        URL url = new URL(Imageurl);

        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        byte[] data = null;
        try {
            conn.setConnectTimeout(5 * 1000);
            conn.setRequestMethod("GET");
            if (conn.getResponseCode() == 200) {
                InputStream inStream = conn.getInputStream();
                try {
                    data = readStream(inStream);
                } finally {
                    inStream.close();
                }
            }
        } finally {
            conn.disconnect();
        }
        return data;
    }

    /**
     * Returns the open body stream on status 200 and null otherwise; the caller must close it, and
     * the connection is not disconnected here.
     */
    public InputStream getImageStream(String path) throws Exception {
        URL url = new URL(path);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(5 * 1000);
        conn.setRequestMethod("GET");
        InputStream inStream = null;
        if (conn.getResponseCode() == 200) {
            inStream = conn.getInputStream();
        }
        return inStream;
    }

    /**
     * Copies the stream in 1024-byte chunks until read returns -1, then closes both streams and
     * returns the collected bytes.
     */
    public static byte[] readStream(InputStream inStream) throws Exception {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = inStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }
        outStream.close();
        inStream.close();
        return outStream.toByteArray();
    }

    /**
     * Fixed folder under external storage, evaluated once when the class loads.
     */
    private static final String ALBUM_PATH
            = Environment.getExternalStorageDirectory() + "/download_test/";

    /**
     * mkdir creates only the last folder level; the bitmap is written as JPEG at quality 80,
     * replacing any file with the same name.
     */
    public void saveFile(Bitmap bm, String fileName) throws IOException {
        File dirFile = new File(ALBUM_PATH);
        if (!dirFile.exists()) {
            dirFile.mkdir();
        }
        File myCaptureFile = new File(ALBUM_PATH + fileName);
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
        bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
        bos.flush();
        bos.close();
    }

    /**
     * Returns the version string from the first row of the version table, or "-1" when the query
     * returns no cursor or no rows.
     */
    public String loadDBShoesInfoVersion(Context context) {

        Cursor cursor = context.getContentResolver().query(URI_VERSION, null, null, null, null);

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                String version = cursor
                        .getString(cursor
                                .getColumnIndex(SportsProviderContract.VersionTable.COLUMN_VERSION));
                cursor.close();
                return version;
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return "-1";
    }

    /**
     * Reads the stored version and writes it back plus one, for example "7" becomes 8; with no row
     * the value written is -1, and a non-numeric stored value makes Integer.valueOf throw.
     */
    private void updateDBVersion(){
        int version = -1;
        Cursor cursor = mContext.getContentResolver().query(URI_VERSION, null, null, null, null);

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToPosition(0);
            version = Integer.valueOf(cursor
                    .getString(cursor
                            .getColumnIndex(SportsProviderContract.VersionTable.COLUMN_VERSION))) + 1;
        }
        if (cursor != null) {
            cursor.close();
        }
        ContentValues versionValues = new ContentValues();
        versionValues.put(SportsProviderContract.VersionTable.COLUMN_VERSION, Integer
                .valueOf(version));
        getContentResolver().update(URI_VERSION, versionValues, null, null);
    }

    /**
     * Stores the version as a string; the update passes no selection, so it applies to every row
     * the provider matches.
     */
    public void updateVersionToDataBase(int version) {
        ContentValues values = new ContentValues();
        values.put(SportsProviderContract.VersionTable.COLUMN_VERSION, Integer
                .toString(version));
        getContentResolver().update(URI_VERSION, values, null, null);
    }

    /**
     * Indexed by list position and allocated only while isOnCreate is true, so their length is the
     * row count of the first load.
     */
    int[] runTimes;
    float[] runDistance;

    /**
     * Reads the whole run-history table and counts rows whose shoe ID column equals the given ID;
     * if runThread is cleared, the count so far is returned.
     */
    private int loadRunTimes(Context context, String UserID) {

        int times = 0;
        Cursor cursor = context.getContentResolver().query(URI_RUNHISTORY,
                null, null, null, null);

        if (cursor.getCount() > 0) {
            times = 0;
            for (int i = 0; i < cursor.getCount() && runThread; i++) {

                cursor.moveToPosition(i);

                String shoeId = cursor
                        .getString(cursor
                                .getColumnIndex(SportsProviderContract.RunHistoryTable.COLUMN_SHOE_ID));

                if (shoeId.equals(UserID)) {
                    times++;
                }
            }


        }
        if (cursor != null) {
            cursor.close();
        }
        return times;
    }

    /**
     * Sums a per-run distance for one shoe: the chip column when isSmart is 1 and the phone column
     * for any other value; two chip runs of 3.2 and 4.8 give 8.0.
     */
    private float loadRunDistance(Context context, String UserID, long isSmart) {

        float distance = 0;
        // The shoe ID is placed in a quoted selection, so only that shoe's runs are read.
        Cursor cursor = context.getContentResolver().query(URI_RUNHISTORY,
                null, SportsProviderContract.RunHistoryTable.COLUMN_SHOE_ID + "=" + "'" + UserID + "'", null, null);


        if (cursor.getCount() > 0) {
            for (int i = 0; i < cursor.getCount() && runThread; i++) {
                cursor.moveToPosition(i);
                if (isSmart == 1L) {
                    distance += cursor
                            .getFloat(cursor
                                    .getColumnIndex(SportsProviderContract.RunHistoryTable.COLUMN_CHIP_DISTENCE));
                } else {
                    distance += cursor
                            .getFloat(cursor
                                    .getColumnIndex(SportsProviderContract.RunHistoryTable.COLUMN_PHONE_DISTENCE));
                }

            }


        }
        if (cursor != null) {
            cursor.close();
        }
        return distance;
    }

    private ArrayList<ShoesInfo> mShoesInfoArrayList;
    boolean isBackFromAddNewShoes = false;

    /**
     * Builds a new shoe list newest first by row ID, appends matching entries to checkBox_list and
     * the image lists, and returns the number of shoes read.
     */
    public int loadShoesInfo(Context context) {
        int shoesInfoNum = 0;
        Cursor cursor = context.getContentResolver().query(URI_MYSHOES,
                null, null, null, MyShoesTable.COLUMN_ID + " DESC ");
        mShoesInfoArrayList = new ArrayList<ShoesInfo>();
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                Log.v(TAG, "cursor.getCount() = " + cursor.getCount());

                // Allocated only on the first load; reloads fill the arrays kept from that load.
                if (isOnCreate) {
                    runTimes = new int[cursor.getCount()];
                    runDistance = new float[cursor.getCount()];
                }

                // Clearing runThread in onDestroy ends this loop early, and only the rows read so
                // far are returned.
                for (int i = 0; i < cursor.getCount() && runThread; i++) {

                    cursor.moveToPosition(i);
                    ShoesInfo _shoesInfo = new ShoesInfo(cursor.getLong(cursor
                            .getColumnIndex(SportsProviderContract.MyShoesTable.COLUMN_IS_SMART)),

                            cursor.getString(cursor
                                    .getColumnIndex(SportsProviderContract.MyShoesTable.COLUMN_SHOES_ID)),

                            cursor.getString(cursor
                                    .getColumnIndex(SportsProviderContract.MyShoesTable.COLUMN_NAME)),
                            cursor.getString(cursor
                                    .getColumnIndex(SportsProviderContract.MyShoesTable.COLUMN_SERIAL_NUMBER)),
                            cursor.getString(cursor
                                    .getColumnIndex(SportsProviderContract.MyShoesTable.COLUMN_BRAND)),
                            cursor.getString(cursor
                                    .getColumnIndex(SportsProviderContract.MyShoesTable.COLUMN_THUMB_URL)),
                            cursor.getString(cursor
                                    .getColumnIndex(SportsProviderContract.MyShoesTable.COLUMN_COLOR)),
                            cursor.getInt(cursor
                                    .getColumnIndex(SportsProviderContract.MyShoesTable.COLUMN_LIMIT)),
                            cursor.getString(cursor
                                    .getColumnIndex(SportsProviderContract.MyShoesTable.COLUMN_SERIES))
                    );
                    _shoesInfo.set_btMacAddress(cursor.getString(cursor
                            .getColumnIndex(MyShoesTable.COLUMN_BIND_MAC)));
                    _shoesInfo.set_size(cursor.getString(cursor
                            .getColumnIndex(MyShoesTable.COLUMN_SIZE)));
                    _shoesInfo.set_purchaseDate(cursor.getString(cursor
                            .getColumnIndex(MyShoesTable.COLUMN_PURCHASE_DATE)));
                    _shoesInfo.set_feet(cursor.getInt(cursor
                            .getColumnIndex(MyShoesTable.COLUMN_FEET)));
                    _shoesInfo.set_sensor(cursor.getString(cursor
                            .getColumnIndex(MyShoesTable.COLUMN_SENSOR)));

                    String thumbUrl = cursor.getString(cursor
                            .getColumnIndex(MyShoesTable.COLUMN_THUMB_URL));
                    String serialNumber = cursor.getString(cursor
                            .getColumnIndex(MyShoesTable.COLUMN_SERIAL_NUMBER));

                    // Null URL and serial values become empty strings so the duplicate check and
                    // getView's equals calls have a value to compare.
                    if (thumbUrl == null) {
                        thumbUrl = "";
                    }

                    if (serialNumber == null) {
                        serialNumber = "";
                    }

                    // Only keep each thumbnail URL once
                    if (image_URL.size() > 0) {
                        // Two shoes with the same thumbnail URL produce one entry, and the serial
                        // number of the first such shoe names the cache file.
                        boolean isNewImage = true;
                        for (int j = 0; j < image_URL.size() && isNewImage; j++) {
                            String _image_url = image_URL.get(j);
                            if (_image_url != null) {
                                if (_image_url.equals(thumbUrl)) {
                                    isNewImage = false;
                                }
                            }
                        }
                        if (isNewImage) {
                            image_URL.add(thumbUrl);
                            image_SeriNum.add(serialNumber);
                        }
                    } else {
                        image_URL.add(thumbUrl);
                        image_SeriNum.add(serialNumber);
                    }

                    mShoesInfoArrayList.add(_shoesInfo);
                    // Every row starts unchecked; this list must grow in step with
                    // mShoesInfoArrayList because getView reads both by position.
                    checkBox_list.add("false");
                    Log.v(TAG, "=================================================================");
                    Log.v(TAG, "_shoesInfo ID = " + _shoesInfo.get_ID());
                    Log.v(TAG, "_shoesInfo SericalNumber = " + _shoesInfo.get_serialNumber());
                    Log.v(TAG, "_shoesInfo SericalNumber = " + _shoesInfo.get_shoesName());


                }


            }
        }
        if (cursor != null) {
            cursor.close();
        }

        // The list is created at the top of this method, so the result is its size, 0 when the
        // cursor was null or empty.
        if (mShoesInfoArrayList != null && mShoesInfoArrayList.size() >= 0) {
            shoesInfoNum = mShoesInfoArrayList.size();
        }
        Log.e(TAG, "shoesInfoNum = " + shoesInfoNum);
        return shoesInfoNum;
    }
}
