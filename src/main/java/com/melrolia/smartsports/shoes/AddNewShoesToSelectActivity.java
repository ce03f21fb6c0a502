/*
 * Lists shoe models from the cloud catalogue that match both the smart or non-smart mode given in
 * the launching intent and the user's gender, and lets the user pick one to continue setup.
 * onCreate starts a background fetch (sendable1) that parses the catalogue, builds
 * mShoesInfoArrayList with a matching thumbnail array imageArray, and posts mHandler messages that
 * bind the list and refresh rows as thumbnails arrive from the cache directory or over HTTP. When
 * scrolling stops, ThreadLoadData2 loads thumbnails for the rows that onScroll last reported as
 * visible. A tap is routed through sendableSend to mHandler, which copies the chosen shoe's fields
 * into an intent for CreateShoesActivity or AddNewShoesFinishActivity. Worker threads and the UI
 * thread share these fields without locks; runThread, runThread2 and activityIsResume are the
 * flags each side checks before acting.
 */
package com.melrolia.smartsports.shoes;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrovel.antarun.R;
import com.melrolia.smartsports.cloud.AllShoesData;
import com.melrolia.smartsports.cloud.AllShoesDataItem;
import com.melrolia.smartsports.cloud.CloudApi;
import com.melrolia.smartsports.cloud.CloudRequestData;
import com.melrolia.smartsports.cloud.CloudRequestDataItem;
import com.melrolia.smartsports.cloud.CloudResponeseData;
import com.melrolia.smartsports.pairshoes.utils.Utility;
import com.melrolia.smartsports.provider.SportsProviderContract;
import com.melrolia.smartsports.utils.BitmapUtils;
import com.melrolia.smartsports.utils.Utils;
import com.melrolia.smartsports.view.AntaLoadDailog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class AddNewShoesToSelectActivity extends  AppCompatActivity{

    /**
     * Static and set in onCreate from CloudApi.BaseUri; the thumbnail URLs built in sendable1 read
     * it, so they depend on onCreate having run first.
     */
    public static String SHOESIMAGE_SERVERIP = null;
    /**
     * These five keys name the request items that insertDataToServer sends for a chosen shoe.
     */
    public static final String EXTRA_BRAND = "Brand";
    public static final String EXTRA_NAME = "Name";
    public static final String EXTRA_SERIAL_NUMBER = "SerialNumber";
    public static final String EXTRA_ISSMART = "IsSmart";
    public static final String EXTRA_PHOTO="Photo";

    /**
     * What codes for mHandler.handleMessage; onDestroy removes each of these eight codes from the
     * queue.
     */
    private static final int SELECTSHOES_UPTATE_SHOESINFOLISTVIEW = 1;
    private static final int SELECTSHOES_SHOWDELETEDIALOG = 2;
    private static final int SELECTSHOES_NO_SHOESINFO = 3;
    private static final int SELECTSHOES_SHOESINFO = 4;
    private static final int SELECTSHOES_UPDATELISTVIEW = 5;
    private static final int SELECTSHOES_CREATETRUE = 6;
    private static final int SELECTSHOES_CREATEFALSE = 7;
    private static final int SELECTSHOES_CANCEL = 8;
    
    private static String TAG ="AddNewShoesActivity";

    private ListView mShoesInfoListView;
    private ArrayList<ShoesInfo> mShoesInfoArrayList;
    private SelectShoesListAdapter mSelectShoesListAdapter = null;
    TextView mTitleTextView;
    /**
     * Overwritten in onCreate from the "isSmartMode" extra, which defaults to false when absent,
     * so this initial true only matters before that read.
     */
    boolean isSmartMode = true;
    /**
     * Mirrors isSmartMode as 1 or 0 and is passed as the first ShoesInfo constructor argument for
     * every listed shoe.
     */
    long smartflg = 0;
    private Context mContext;
    /**
     * Written by the item click listener and read by the SELECTSHOES_CREATETRUE branch of mHandler
     * to pick the shoe to hand on.
     */
    int selectPosition = 0;
    int bitmap_index = 0;


    private AntaLoadDailog mLoadingDialog = null;
    private int requestCode = 0;
    /**
     * True between onResume and onPause (and from onCreate); mHandler skips list refreshes,
     * cancels and dialog dismissal while it is false.
     */
    private boolean activityIsResume = false;
    /**
     * Cleared when the list starts scrolling and set again when it goes idle; both thumbnail loops
     * check it before each row and stop early when it is false.
     */
    boolean runThread2 = true;
    CloudResponeseData allShoesInfo;
    
    /**
     * Last values reported by onScroll; the -1 starting values make ThreadLoadData2 do nothing
     * until the first scroll callback has arrived. sendable1 also overwrites mNum with its preload
     * count.
     */
    int mPostion = -1;
    int mNum = -1;
    int mMaxNum = -1;
    /**
     * Parallel to mShoesInfoArrayList: entry i is the thumbnail for row i, and null makes the
     * adapter show the placeholder image. It is allocated in sendable1 before the list is bound,
     * so getView can always index it.
     */
    public Bitmap[] imageArray;
    
    /**
     * Called once in onCreate; onDestroy unregisters the same receiver, and the two calls must
     * stay paired.
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mReceiver, filter);
    }
    private void unregisterReceiver() {
        unregisterReceiver(mReceiver);
    }
    
    /**
     * On each connectivity broadcast, if neither a mobile nor a Wi-Fi network is connected (a null
     * NetworkInfo counts as disconnected), shows a toast and posts SELECTSHOES_CANCEL, which
     * closes the screen if it is resumed.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo mobNetInfo = conManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiNetInfo = conManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if ((mobNetInfo == null || !mobNetInfo.isConnected())
                    && (wifiNetInfo == null || !wifiNetInfo.isConnected())) {
                Toast.makeText(mContext, getResources().getString(R.string.update_profile_network_check_dailog_message ), Toast.LENGTH_SHORT).show();
                mHandler.sendEmptyMessageDelayed(SELECTSHOES_CANCEL, 0);
                
            }
        }
    };
    

    /**
     * Sets the toolbar as the action bar and hides its default title; the title text is set only
     * in smart mode, so it reads isSmartMode and must run after onCreate has read the intent
     * extra.
     */
    private void initActionBar() {
        Toolbar toolbar = (Toolbar)findViewById(R.id.addshoesselect_actionbar);
        setSupportActionBar(toolbar);
        toolbar.setLogo(R.drawable.anta_logo_a);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mTitleTextView = (TextView) findViewById(R.id.addshoes_title);
        if (isSmartMode) {
            mTitleTextView.setText(R.string.select_shoes);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityIsResume = true;
        setContentView(R.layout.activity_addshoestoselect);
        mContext = this;
        Intent intent = this.getIntent();
        // Read before initActionBar and before the fetch thread starts, since both depend on it.
        isSmartMode = intent.getBooleanExtra("isSmartMode", false);
        SHOESIMAGE_SERVERIP =  CloudApi.BaseUri+"/files/download/anta/";
        Log.e("wxd", "SHOESIMAGE_SERVERIP = "+SHOESIMAGE_SERVERIP);
        initActionBar();
        mShoesInfoListView =(ListView) findViewById(android.R.id.list);
        registerReceiver();

        // Tracks scrolling so thumbnails load only while the list is at rest and only for the rows
        // on screen.
        mShoesInfoListView.setOnScrollListener(new AbsListView.OnScrollListener() {  
  
            @Override  
            public void onScrollStateChanged(AbsListView view, int scrollState) {  
                // Each return to idle starts a fresh ThreadLoadData2 thread; any other state
                // clears runThread2 so loaders already running stop at their next row.
                switch (scrollState) {  
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: 
                    runThread2 = true;
                    new Thread(ThreadLoadData2).start(); 
                    break;  
                            
             default:
                 runThread2 = false;
                 break;
                }                  
            }  
            //view listView 的当前view  
            //firstVisibleItem listView 内可见的第一项的下标-->最上面一项的下标位置0,1,2...  
            //visibleItemCount 当前一屏可见的项数 -->listView内从第一项到最后可见项的个数  
            //totalItemCount listView内的item的总数  
            @Override  
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {  
                // Recorded for ThreadLoadData2; for example, rows 6 to 10 on screen out of 20 give
                // 6, 5 and 20.
                mPostion = firstVisibleItem;
                mNum = visibleItemCount;
                mMaxNum = totalItemCount;
            }  
              
        });  
        if (isSmartMode) {
             smartflg = 1;
        }else {
            smartflg = 0;
        }
        
        // The loading dialog stays up until mHandler binds the list or cancels the screen.
        showLoadingDailog(getResources().getString(R.string.waitserver_toget));


            // A tap only records the position, shows the dialog and starts sendableSend; the
            // actual hand-off happens on the UI thread in mHandler.
            mShoesInfoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> l, View v, int position, long id) {
                        selectPosition = position;
                        showLoadingDailog(getResources().getString(R.string.waitserver_toset));
                        new Thread(sendableSend).start();;
                        Log.e("wxd", "position = "+position);
                    }
            });
            // runThread must be true before the fetch starts, since sendable1 posts its result
            // only while it holds; onDestroy clears it.
            runThread = true;
            new Thread(sendable1).start();;
            Log.e("wxd", "t1.start()");
    }

    /**
     * Background fetch: loads the catalogue, filters it, posts the list bind, then preloads up to
     * four thumbnails. Every failure path ends in SELECTSHOES_CANCEL, which finishes the screen
     * when it is resumed.
     */
    Runnable sendable1 = new Runnable(){  
        public void run() { 
        Log.e("wxd", "ThreadLoadData= run()");
        
                try {  
                    // Blocking network call on this worker thread; a null response makes the
                    // getStatusCode call below throw, which the outer catch turns into a cancel.
                    allShoesInfo = new CloudApi(AddNewShoesToSelectActivity.this).getAllShoes();
                    Log.e("wxd", "allShoesInfo" + allShoesInfo);
                    Log.e("wxd", "allShoesInfo" + allShoesInfo.getStatusCode());
                    if (allShoesInfo.getStatusCode() == 200) {
                        Log.e("wxd", "allShoesInfo === " + allShoesInfo.getData().toString());
                        Gson g = new Gson();
                        // The response data is rendered to a string and re-parsed by Gson into
                        // AllShoesData.
                        Type lt = new TypeToken<AllShoesData>() {
                        }.getType();
                        AllShoesData getUserAllShoes = g.fromJson(allShoesInfo.getData().toString(), lt);
                        // When the server returns no items the screen is cancelled. Nothing is
                        // posted once runThread has been cleared by onDestroy.
                        if (getUserAllShoes != null && getUserAllShoes.getItem().size() > 0 && runThread) {
                    
                            mShoesInfoArrayList = new ArrayList<ShoesInfo>();
                            Log.e("wxd", "getUserAllShoes size =" + getUserAllShoes.getItem().size());
                            for (AllShoesDataItem u : getUserAllShoes.getItem()) {
                                // Keeps only items whose smart flag matches the mode this screen
                                // was opened in.
                                if (u.isSmart() == isSmartMode) {
                                    ShoesInfo _shoesInfo = new ShoesInfo(
                                            smartflg,
                                            u.get_id().toString(),
                                            u.getName().toString(),
                                            u.getSerialNum().toString(),
                                            getString(R.string.antabrand),
                                            SHOESIMAGE_SERVERIP + u.getSerialNum().toString() + ".png",
                                            u.getColor(),
                                            u.getLimit(),
                                            u.getChildEle());
                                    _shoesInfo._gander = u.getGender();
                                    int isMan =-1;
                                    // The gender string is compared with the localized women's
                                    // label: a match maps to 0, anything else to 1, and the item
                                    // is kept only if that equals Utils.getGender(). For example,
                                    // when Utils.getGender() returns 1, only items whose gender is
                                    // not the women's label remain.
                                    if (_shoesInfo._gander.equals(getResources().getString(R.string.update_profile_gender_weman))) {
                                        isMan = 0;
                                    }else {
                                        isMan = 1;
                                    }
                                    if (isMan == Utils.getGender()) {
                                        mShoesInfoArrayList.add(_shoesInfo);
                                    }
                            } 
                            }
                                // Sized to the filtered list; if filtering removed every item,
                                // this is empty and an empty list is shown rather than the screen
                                // being cancelled.
                                imageArray = new Bitmap[mShoesInfoArrayList.size()];
                            // Posted before any thumbnail loads so the rows appear at once with
                            // placeholders.
                            mHandler.sendEmptyMessageDelayed(SELECTSHOES_UPTATE_SHOESINFOLISTVIEW, 0);
                            try {
                                    if (imageArray != null ) {
                                            // preload images for at most the first four items
                                            if( imageArray.length > 4){
                                                // Preload count: 10 shoes give 4, 3 shoes give 3.
                                                // This writes the shared mNum field that onScroll
                                                // also writes.
                                                mNum = 4;
                                            }else {
                                                mNum = imageArray.length;
                                            }
                                            for (int i = 0; i < mNum; i++) 
                                            {
                                                    if (!runThread2) {
                                                        break;
                                                    }

                                                    // The cache file getCacheDir()/myshoes/<serial>.png
                                                    // is tried first; decodeFile yields null when it is
                                                    // missing, which triggers the download below.
                                                    imageArray[i] = BitmapFactory.
                                                            decodeFile(getCacheDir() + "/myshoes/"+
                                                                    mShoesInfoArrayList.get(i).get_serialNumber().toString()+".png");
                                                    String filePath = mShoesInfoArrayList.get(i).get_url();
                                                    String serialNumber = mShoesInfoArrayList.get(i).get_serialNumber();
                                                    if (imageArray[i] == null) {
                                                        // A download is attempted only on a cache miss with
                                                        // a non-empty serial; a failed download is logged
                                                        // and leaves the entry null so the placeholder
                                                        // stays.
                                                        if (serialNumber != null && !serialNumber.equals("")) {
                                                            byte[] data = null;
                                                            try {
                                                                data = getImage(filePath);
                                                            } catch (Exception e) {
                                                                Log.e(TAG, "getImage errpr e= " + e);
                                                            }
                                                            if (data != null) {
                                                                Bitmap bb = BitmapFactory.decodeByteArray(data, 0, data.length);
                                                                imageArray[i] = bb;
                                                                if (bb != null) {
                                                                    if (serialNumber != null) {
                                                                        // Saving the decoded bitmap means later visits
                                                                        // decode it from the cache instead of downloading
                                                                        // it.
                                                                        BitmapUtils.saveMyBitmapPNG(getCacheDir() + "/myshoes/"
                                                                                        + serialNumber + ".png", bb,
                                                                                getCacheDir() + "/myshoes");
                                                                    }
                                                                }
                                                            }

                                                        }
                                                    }
                                                    // Each thumbnail that loads posts its own refresh,
                                                    // so the list redraws once per image.
                                                    if (imageArray[i]!=null) {
                                                        Log.e(TAG, "get image");
                                                        mHandler.sendEmptyMessageDelayed(SELECTSHOES_UPDATELISTVIEW,0);
                                                    }
                                        }
                                      }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                        } else if (runThread) {
                            mHandler.sendEmptyMessageDelayed(SELECTSHOES_CANCEL, 0);
                        }
                        Log.e(TAG, "ThreadLoadData= run() finish");
                    } else if (allShoesInfo.getStatusCode() == -199) {
                        Log.e(TAG, "ThreadLoadData= run() NET_CONNECT_CANCEL");
                        mHandler.sendEmptyMessageDelayed(SELECTSHOES_CANCEL,0);
                    } else {
                            // toasts have to be shown from the UI thread
                            if (isNetworkConnected(mContext)) {
                                Log.e(TAG, "Can't get server data.");
                                final String error = getResources().getString(R.string.check_verification_server_error );
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(mContext, error, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(mContext, getResources().getString(R.string.update_profile_network_check_dailog_message ), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        mHandler.sendEmptyMessageDelayed(SELECTSHOES_CANCEL, 0);
                    }

                } catch (Exception e) {
                    Log.e("wxd", "ThreadLoadData= run() e="+e.toString());
                    mHandler.sendEmptyMessageDelayed(SELECTSHOES_CANCEL, 0);
                }  

 
        }  
      
    }; 
    /**
     * Cleared in onDestroy; sendable1 checks it before posting the list or the empty-result
     * cancel.
     */
    boolean runThread = true;
    /**
     * Runs on its own thread each time scrolling stops; the guard skips loading until onScroll has
     * reported a position, a non-zero visible count and a non-zero total.
     */
    Runnable ThreadLoadData2 = new Runnable() {
        @Override
        public void run() {
            try {
                Log.e("wxd", "mPostion = "+mPostion);
                if ( mPostion >=0 && mNum >0 && mMaxNum >0) {
                    loadImagesToDisplay( mPostion, mNum, mMaxNum);
                }
            } catch (Exception e) {
                Log.e(TAG, "e+"+e.toString());
                e.printStackTrace();
            }

        }
    };

    /**
     * Checks only the active network, unlike mReceiver, which checks mobile and Wi-Fi separately.
     */
    public boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE); 
        NetworkInfo ni = cm.getActiveNetworkInfo(); 
        return ni != null && ni.isConnected(); 
    }

     /**
      * Loads thumbnails for rows startIndex up to startIndex + num, clamped to maxImage; for
      * example 8, 5 and 10 give end 13, clamped to 10, so rows 8 and 9 load. The local mNum
      * shadows the field of the same name.
      */
     private void loadImagesToDisplay( int startIndex, int num, int maxImage) throws Exception{
         int mNum = startIndex + num;
         if (mNum >maxImage) {
             mNum = maxImage;
         }
        for (int i = startIndex; i < mNum; i++) 
        {
            if (!runThread2) {
                break;
            }
             // Each row is decoded again from the cache even if imageArray already holds a bitmap
             // for it.
             imageArray[i] = BitmapFactory.
                     decodeFile(getCacheDir() + "/myshoes/"+
                             mShoesInfoArrayList.get(i).get_serialNumber().toString()+".png");
            if (imageArray[i] == null) {
                String filePath = mShoesInfoArrayList.get(i).get_url();
                String serialNumber = mShoesInfoArrayList.get(i).get_serialNumber();
                // Unlike the preload, there is no serial-number check here, and an exception from
                // getImage leaves this method, skipping the remaining rows; ThreadLoadData2
                // catches it.
                byte [] data = getImage(filePath);
                if (data != null) {
                    Bitmap bb =BitmapFactory.decodeByteArray(data, 0, data.length);
                    imageArray[i] = bb;
                    if (bb != null) {
                        if (serialNumber != null) {
                            BitmapUtils.saveMyBitmapPNG(getCacheDir() + "/myshoes/" + serialNumber + ".png", bb,
                                    getCacheDir() + "/myshoes");
                        }
                    }
                }
            }
                 if (imageArray[i]!=null) {
                     Log.e(TAG, "get image");
                     mHandler.sendEmptyMessageDelayed(SELECTSHOES_UPDATELISTVIEW,0);
             }
        }
    }

    /**
     * Fetches path with a GET and a 5-second connect timeout, returning the body bytes only on
     * HTTP 200 and null for any other status; the connection is disconnected in every case.
     */
    public byte[] getImage(String path) throws Exception{ 
        URL url = new URL(path); 
        HttpURLConnection conn = (HttpURLConnection) url.openConnection(); 
        try {
            conn.setConnectTimeout(5 * 1000); 
            conn.setRequestMethod("GET"); 
            if(conn.getResponseCode() == 200){ 
                InputStream inStream = conn.getInputStream(); 
                try {
                    return readStream(inStream); 
                } finally {
                    inStream.close();
                }
           } 
           return null; 
        } finally {
            conn.disconnect();
        }
    } 

    /**
     * Copies the stream in 1024-byte chunks until read returns -1, then closes both streams and
     * returns the collected bytes.
     */
    public static byte[] readStream(InputStream inStream) throws Exception{ 
        ByteArrayOutputStream outStream = new ByteArrayOutputStream(); 
        byte[] buffer = new byte[1024]; 
        int len = -1; 
        while( (len=inStream.read(buffer)) != -1){ 
            outStream.write(buffer, 0, len); 
        } 
        outStream.close(); 
        inStream.close(); 
        return outStream.toByteArray(); 
    } 

    /**
     * Returns true for every menu item, so all selections count as handled here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        item.getItemId();
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        activityIsResume  = true;
    }

    @Override
    protected void onPause(){
        super.onPause();
        // Once paused, queued list refreshes, cancels and dialog dismissals from mHandler are
        // skipped.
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
        int flg = -1;
        if (data!=null) {
            flg = data.getIntExtra("FINISHFLG",
                    -1);
        }
        switch (requestCode) {
        case 0:
            Log.e(TAG, "flg = "+flg);
            if (flg == 1) {
                Intent initIntent= new Intent();
                initIntent.setClass(AddNewShoesToSelectActivity.this, MyShoesActivity.class);
                startActivity(initIntent);

            }
            if (flg != -1) {
                finish();
            }
            break;

        default:
            break;
        }
   }


    /**
     * Created during construction on the main thread, so every message runs on the UI thread; this
     * is where the worker threads hand over all view work.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
             // Binds the filtered list and removes the loading dialog.
             case SELECTSHOES_UPTATE_SHOESINFOLISTVIEW:
                  showSelectShoesInfoView();
                  destroyLoadingDailog();
                   break;
            // Copies the selected shoe's fields into an intent. A non-zero smart flag goes to
            // CreateShoesActivity and finishes this screen; zero goes to AddNewShoesFinishActivity
            // for a result with request code 0, which onActivityResult handles.
            case SELECTSHOES_CREATETRUE:
                {
                    Intent intent = new Intent();
                    intent.putExtra("pic",
                            mShoesInfoArrayList.get(selectPosition).get_url());
                    intent.putExtra("name",
                            mShoesInfoArrayList.get(selectPosition).get_shoesName());
                    intent.putExtra("serialnumber",
                            mShoesInfoArrayList.get(selectPosition).get_serialNumber());
                    intent.putExtra("color",
                            mShoesInfoArrayList.get(selectPosition).get_color());
                    intent.putExtra("brand",
                            mShoesInfoArrayList.get(selectPosition).get_brand());
                    intent.putExtra("shoesid",
                            mShoesInfoArrayList.get(selectPosition).get_ID());
                    intent.putExtra("isSmart",mShoesInfoArrayList.get(selectPosition).get_isSmart());
                    intent.putExtra("limit",mShoesInfoArrayList.get(selectPosition).get_limit());
                    intent.putExtra("series",mShoesInfoArrayList.get(selectPosition).get_Series());
                    intent.putExtra("gender",mShoesInfoArrayList.get(selectPosition)._gander);

                    if (mShoesInfoArrayList.get(selectPosition).get_isSmart() != 0) {
                        intent.setClass(AddNewShoesToSelectActivity.this,
                                CreateShoesActivity.class);
                        // The dialog is dismissed only when resumed; onDestroy removes it after
                        // finish in any case.
                        if (activityIsResume) {
                            destroyLoadingDailog();
                        }
                        startActivity(intent);
                        finish();
                    }else {
                          
                          Log.e("wxd", "mShoesInfoListView to .... finish");
                          intent.setClass(AddNewShoesToSelectActivity.this,
                                  AddNewShoesFinishActivity.class);
                          destroyLoadingDailog();
                          requestCode = 0;
                          startActivityForResult(intent, requestCode);
                    }
                }break;
            // Skipped while paused; getView reads imageArray directly, so images already loaded
            // still show on the next redraw.
            case SELECTSHOES_UPDATELISTVIEW:
                if (activityIsResume) {
                  Log.e("wxd", "SELECTSHOES_UPDATELISTVIEW ---");
                  mSelectShoesListAdapter.notifyDataSetChanged();               
             }
                break;
            // A cancel that arrives while the screen is paused is dropped and the screen stays
            // open.
            case SELECTSHOES_CANCEL:
                if (activityIsResume) {
                    destroyLoadingDailog();
                    finish();
                }
                break;
            case SELECTSHOES_CREATEFALSE:
                if (activityIsResume) {
                    destroyLoadingDailog();
                }
               break;
            default:
                   break;
              }
            }
    };
    /**
     * Runs on its own thread but only posts SELECTSHOES_CREATETRUE, so the selection is handled on
     * the UI thread in queue order.
     */
    Runnable sendableSend = new Runnable(){  
        public void run() {  
            mHandler.sendEmptyMessageDelayed(SELECTSHOES_CREATETRUE,0); 
        }
    };

    /**
     * Stops a still-running fetch from posting the list or a cancel, clears every queued message
     * code, unregisters the connectivity receiver registered in onCreate, and dismisses the dialog
     * so its window is not left attached.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        
        runThread = false;
        mHandler.removeMessages(SELECTSHOES_UPTATE_SHOESINFOLISTVIEW);
        mHandler.removeMessages(SELECTSHOES_SHOWDELETEDIALOG);
        mHandler.removeMessages(SELECTSHOES_NO_SHOESINFO);
        mHandler.removeMessages(SELECTSHOES_SHOESINFO);
        mHandler.removeMessages(SELECTSHOES_UPDATELISTVIEW);
        mHandler.removeMessages(SELECTSHOES_CREATETRUE);
        mHandler.removeMessages(SELECTSHOES_CREATEFALSE);
        mHandler.removeMessages(SELECTSHOES_CANCEL);
        unregisterReceiver();
        destroyLoadingDailog();

   }

    /**
     * Back opens AddNewShoesActivity directly and then finishes this screen.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.setClass(AddNewShoesToSelectActivity.this,AddNewShoesActivity.class);
        startActivity(intent);
        finish(); 
    }

    private void initActivity() {
        
    }

    /**
     * Shows one row per ShoesInfo; images come from the activity's imageArray by position, which
     * works because sendable1 creates both lists with the same length before the adapter is bound.
     */
    class SelectShoesListAdapter extends BaseAdapter{
        ArrayList<ShoesInfo> mData;
        int mPosition = -1;
        public SelectShoesListAdapter(ArrayList<ShoesInfo> shoesInfos) {
            mData = shoesInfos;
        }

        /**
         * Clears the list it held before adopting the new one, so passing the same list object it
         * already holds would leave it empty.
         */
        public void ResetAdapter(ArrayList<ShoesInfo> shoesInfos) 
        { 
            mData.clear(); 
            mData = null; 
            mData = shoesInfos; 
        }

        public int getCount() {
            return mData.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView when given one and looks up the child views on every call. The brand
         * goes in the name field and the shoe name in the info field; a null thumbnail shows the
         * loading placeholder, and the smart icon is visible only in smart mode.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView ==null) {
                LayoutInflater flater = (LayoutInflater) AddNewShoesToSelectActivity.this.getSystemService(Context.
                        LAYOUT_INFLATER_SERVICE);
                convertView = flater.inflate(R.layout.activity_addshoes_list, null);
            }
            ImageView _shoesimage = (ImageView) convertView.findViewById(R.id.shoesimage);
            ImageView _isintelligent = (ImageView) convertView.findViewById(R.id.issmart);
            TextView _shoesname = (TextView) convertView.findViewById(R.id.shoesname);
            TextView _shoesinfo = (TextView) convertView.findViewById(R.id.shoesinfo);
            ShoesInfo _mData = mData.get(position);
            _shoesname.setText(_mData.get_brand().toString());
            _shoesinfo.setText(_mData.get_shoesName().toString());
            if (imageArray[position]!=null) {
                BitmapDrawable bd= new BitmapDrawable(imageArray[position]);
                _shoesimage.setBackgroundDrawable(bd);
            }else {
                _shoesimage.setBackgroundResource(R.drawable.image_anta_shose_load);
            }
            if (isSmartMode) {
                 _isintelligent.setVisibility(View.VISIBLE);
             }else {
               _isintelligent.setVisibility(View.INVISIBLE);
              }
           return convertView;
         }
    }

    /**
     * Creates the adapter on first use and otherwise swaps its data; the adapter is set on the
     * list view either way.
     */
    private void showSelectShoesInfoView() {
        if(mSelectShoesListAdapter == null){
            mSelectShoesListAdapter = new SelectShoesListAdapter(mShoesInfoArrayList);
        }else {
            mSelectShoesListAdapter.ResetAdapter(mShoesInfoArrayList);
        }
        if(mSelectShoesListAdapter != null){
                mShoesInfoListView.setAdapter(mSelectShoesListAdapter);
        }
    }
    
    /**
     * Reads the version from the first row of the version table, adds one and writes it back; for
     * example "7" becomes 8. If the cursor is null or has no rows, -1 is written, and a
     * non-numeric value throws NumberFormatException.
     */
    private void updateDBVersion() {
        int version = -1;
        Cursor cursor = mContext.getContentResolver().query(
                SportsProviderContract.URI_VERSION, null, null, null, null);
        if (null != cursor && cursor.getCount() > 0) {
            cursor.moveToPosition(0);
            String strVersion = cursor.getString(cursor.getColumnIndex(SportsProviderContract.VersionTable.COLUMN_VERSION));
            version = Integer.valueOf(strVersion) + 1;
        }
        if (null != cursor) {
            cursor.close();
        }
        ContentValues values2 = new ContentValues();
        values2.put(SportsProviderContract.VersionTable.COLUMN_VERSION, version);
        getContentResolver().update(SportsProviderContract.URI_VERSION, values2, null, null);
    }
    
    /**
     * Builds a my-shoes row from the chosen shoe, adding the bound address stored under
     * "BLE_ADRESS" (empty string if unset) for smart shoes, inserts it and then bumps the version;
     * any exception returns false.
     */
    private boolean insertDataToDB(int position) {
        try {
            ContentValues values= new ContentValues();
            values.put(SportsProviderContract.MyShoesTable.COLUMN_SHOES_ID, mShoesInfoArrayList.get(position).get_ID());
            values.put(SportsProviderContract.MyShoesTable.COLUMN_SERIAL_NUMBER, mShoesInfoArrayList.get(position).get_serialNumber());
            values.put(SportsProviderContract.MyShoesTable.COLUMN_BRAND, mShoesInfoArrayList.get(position).get_brand());
            values.put(SportsProviderContract.MyShoesTable.COLUMN_NAME, mShoesInfoArrayList.get(position).get_shoesName());
            values.put(SportsProviderContract.MyShoesTable.COLUMN_IS_SMART, mShoesInfoArrayList.get(position).get_isSmart());
            values.put(SportsProviderContract.MyShoesTable.COLUMN_THUMB_URL, mShoesInfoArrayList.get(position).get_url());
            values.put(SportsProviderContract.MyShoesTable.COLUMN_COLOR, mShoesInfoArrayList.get(position).get_color());
            values.put(SportsProviderContract.MyShoesTable.COLUMN_LIMIT, mShoesInfoArrayList.get(position).get_limit());
            values.put(SportsProviderContract.MyShoesTable.COLUMN_SERIES, mShoesInfoArrayList.get(position).get_Series());

            if (mShoesInfoArrayList.get(position).get_isSmart() != 0) {
                String address = Utility
                        .getSharedPreferenceValue(this, "BLE_ADRESS", "");
                values.put(SportsProviderContract.MyShoesTable.COLUMN_BIND_MAC, address);
            }
            getContentResolver().insert(SportsProviderContract.URI_MYSHOES,values);
            updateDBVersion();
            Log.e("wxd",  "insertDB OK");
        } catch (Exception e) {
            Log.e("wxd", "insertDataToDB e="+e.toString());
            return false;
        }
        return true;
    }
    /**
     * Returns 1 on status 200, 2 on -199, and 0 on any other status or exception.
     */
    private int insertDataToServer(int position) {
        // Builds the request as key/value items in the order brand, name, serial number, smart
        // flag, photo URL, series, colour and limit.
        Log.e("wxd", "add new shoes insertDataToServer");
        try {
            CloudApi _cloudapi=new CloudApi(this);
            CloudRequestData requestData =new CloudRequestData();
            CloudRequestDataItem item= new CloudRequestDataItem();
            requestData.getDatalist().clear();
            item= new CloudRequestDataItem();
            item.setKey(EXTRA_BRAND);
            item.setValue(mShoesInfoArrayList.get(position).get_brand());
            requestData.getDatalist().add(item);
            item = new CloudRequestDataItem();

            item.setKey(EXTRA_NAME);
            item.setValue(mShoesInfoArrayList.get(position).get_shoesName());
            requestData.getDatalist().add(item);
            item = new CloudRequestDataItem();

            item.setKey(EXTRA_SERIAL_NUMBER);
            item.setValue(mShoesInfoArrayList.get(position).get_serialNumber());
            requestData.getDatalist().add(item);
            boolean isSmart =false;
            // Only a smart flag of exactly 1 is sent as true; any other value is sent as false.
            if (mShoesInfoArrayList.get(position).get_isSmart() == 1) {
                isSmart = true;
            }else {
                isSmart= false;
            }
            item = new CloudRequestDataItem();
            item.setKey(EXTRA_ISSMART);
            item.setValue(isSmart);
            requestData.getDatalist().add(item);
            item = new CloudRequestDataItem();
            item.setKey(EXTRA_PHOTO); 
            item.setValue(mShoesInfoArrayList.get(position).get_url());
            requestData.getDatalist().add(item);
            item = new CloudRequestDataItem();
            item.setKey("Series");
            item.setValue(mShoesInfoArrayList.get(position).get_Series());
            requestData.getDatalist().add(item);
            item = new CloudRequestDataItem();
            item.setKey("Color");
            item.setValue(mShoesInfoArrayList.get(position).get_color());
            requestData.getDatalist().add(item);
            item = new CloudRequestDataItem();
            item.setKey("Limit");
            item.setValue(mShoesInfoArrayList.get(position).get_limit());
            requestData.getDatalist().add(item);
            Log.e("wxd", "mShoesInfoArrayList.get(position).get_limit() = "+mShoesInfoArrayList.get(position).get_limit());
            CloudResponeseData m_MyShoesDatas=  _cloudapi.addUserShoes(requestData);
            if (m_MyShoesDatas.getStatusCode() == 200)
            {
                Log.e("wxd", "insertDataToServer OK");
                return 1;
            }else if(m_MyShoesDatas.getStatusCode() == -199){
                return 2;
            }else{
                // Failure toasts run on the UI thread because this method is meant for a worker
                // thread.
                String error = "Can't set Data to Server.";
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }catch (Exception e) {
        }
        return 0;

    }
    /**
     * Reuses the current dialog if one exists and only updates its message.
     */
    private void showLoadingDailog(String msg) 
    { 
        if (mLoadingDialog == null) {
            mLoadingDialog = new AntaLoadDailog(this);
        }
        mLoadingDialog.show(msg);
    }

    /**
     * Hides the dialog but keeps the instance for reuse.
     */
    private void dismissLoadingDailog() 
    { 
        if(mLoadingDialog != null)
            mLoadingDialog.dismiss();
    }

    /**
     * Dismisses and drops the dialog, so the next showLoadingDailog call creates a new one.
     */
    private void destroyLoadingDailog() 
    { 
        if(mLoadingDialog != null)
         {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
    }
}
