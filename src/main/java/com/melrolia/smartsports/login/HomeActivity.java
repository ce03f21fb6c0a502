/*
 * Shows the sign-in entry screen, whose buttons and a two-choice sign-up dialog open the login,
 * sign-up, third-party sign-in and server-setting activities. A looping picture banner is built
 * first from bundled pictures. A background thread then asks the cloud for an ads version and,
 * when it is newer than the stored one, downloads pictures and posts the list to a main-thread
 * handler that rebuilds the pager. A Timer advances the banner every three seconds through 100
 * virtual pages, which map onto the real pictures by modulo. Ten rapid taps on the toolbar logo
 * also open server settings.
 */
package com.melrolia.smartsports.login;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrovel.antarun.R;
import com.solrovel.antarun.wxapi.WXEntryActivity;
import com.melrolia.smartsports.cloud.CloudHttpApiError;
import com.melrolia.smartsports.cloud.AdsPicData;
import com.melrolia.smartsports.cloud.CloudApi;
import com.melrolia.smartsports.cloud.CloudResponeseData;
import com.melrolia.smartsports.cloud.GetAdsFileNameItme;
import com.melrolia.smartsports.cloud.GetAdsVersion;
import com.melrolia.smartsports.cloud.getAdsFileName;
import com.melrolia.smartsports.usersetting.ServerSettingActivity;
import com.melrolia.smartsports.utils.SystemTool;
import com.melrolia.smartsports.utils.Utils;
import com.google.gson.Gson;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This activity display login entrance with user.
 *
 */
public class HomeActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "HomeActivity";

    private Button mHomeSignUp;

    private Button mHomeLogin;

    private Button mHomeSystemButton;

    private ImageButton mWXLoginButton;

    private ImageButton mQQLoginButton;

    private TextView mTextRemind;

    /**
     * Created in showSelectSignedTypeDailog; the two sign-up starters dismiss it, so they are only
     * reached from its buttons.
     */
    private Dialog mSelectDailog = null;

    /**
     * Kept only after requestAds starts it; nothing here joins or interrupts it, so its result
     * arrives solely through mHandler.
     */
    private Thread mRequestAdsPicThread = null;

    // banner
    private List<AdsPicData> mAdsPicDataList;
    private View mIndicatorView;
    private ImageView[] mIndicators;
    private ViewPager mViewPager;
    /**
     * Preferences key for the stored ads version. It reads as -1 when absent, and getDefualtAdsPic
     * and checkAdsVersion both depend on that value.
     */
    private static String ADS_VERSION = "com.solrovel.running.ads.version.code";
    private static final String ANTA_DEFAULT_URL = "http://www.sports-brand.example/";
    /**
     * One timer per activity instance; onDestroy cancels it, after which no further banner ticks
     * run.
     */
    private Timer mTimer = new Timer();
    private boolean mIsUserTouched = false;
    /**
     * Current virtual page, in the range 0 to FAKE_BANNER_SIZE - 1. The timer advances it and
     * onPageSelected overwrites it with the page the pager actually settled on.
     */
    private int mBannerPosition = 0;
    /**
     * The adapter reports this many pages regardless of how many pictures exist, so the banner can
     * scroll in one direction and appear endless; each page shows picture position % list size.
     */
    private final int FAKE_BANNER_SIZE = 100;
    private BannerAdapter mBannerAdapter;

    private static final int MSG_ADS_LOAD_FINISH = 0x111;

    // Default imgs
    private int[] mDefaultCover = {R.drawable.ad_01, R.drawable.ad_02, R.drawable.ad_03, R.drawable.ad_04,
            R.drawable.ad_05};

    /**
     * Bound to the main looper so the picture list and pager are only touched on the UI thread,
     * even though mPicLoadingRunnable runs elsewhere.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ADS_LOAD_FINISH:
                    // A null payload means the version request failed. The current list is kept,
                    // but the pager is still rebuilt below.
                    if (msg.obj != null) {
                        mAdsPicDataList = (List<AdsPicData>) msg.obj;
                    }
                    initViewPage();
                    break;
            }
        }
    };

    /**
     * Runs on the Timer's own thread, so the pager update is posted with runOnUiThread rather than
     * done here.
     */
    private TimerTask mTimerTask = new TimerTask() {
        @Override
        public void run() {
            if (!mIsUserTouched) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Wraps at 100, so from 98 the next tick gives 99, which
                        // mViewUpdateRunnable turns into a jump back to the last real picture.
                        mBannerPosition = (mBannerPosition + 1) % FAKE_BANNER_SIZE;
                        mViewUpdateRunnable.run();
                    }
                });
                Log.d(TAG, "tname:" + Thread.currentThread().getName());
            }
        }
    };

    /**
     * Network work for the banner, run on mRequestAdsPicThread; every outcome ends in one
     * MSG_ADS_LOAD_FINISH message.
     */
    private Runnable mPicLoadingRunnable = new Runnable() {
        @Override
        public void run() {
            CloudApi cloudApi = new CloudApi(getApplicationContext());
            CloudResponeseData versionData = cloudApi.getAdsVersion();
            List<AdsPicData> newList = null;
            if (versionData.getStatusCode() == CloudHttpApiError.SUCCESS) {
                if (checkAdsVersion(versionData)) {
                    // The pager reads the list on the UI thread, so it is replaced there by the
                    // handler. An empty or failed download falls back to the bundled pictures.
                    List<AdsPicData> downloaded = downloadAdsPic();
                    newList = downloaded.isEmpty() ? getDefualtAdsPic() : downloaded;
                } else {
                    // Cloud version is not newer, or comparing failed: bundled pictures are
                    // offered instead, and that list is empty once a local version has been
                    // stored.
                    newList = getDefualtAdsPic();
                }
            }
            // Sent even when newList is still null after a failed version request; the handler
            // then keeps the old list.
            mHandler.obtainMessage(MSG_ADS_LOAD_FINISH, newList).sendToTarget();
        }
    };

    /**
     * Static, so the count of rapid logo taps survives across instances of this activity. Only
     * reaching MAX_CLICK_TIMES resets it.
     */
    private static int mClickTime = 0;

    /**
     * Start of the current 500 ms fast-click window; isFastClick only moves it on a click that is
     * not fast.
     */
    private static long mLastClickTime;

    private static int MAX_CLICK_TIMES = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.home_activity);
        // Builds the banner from bundled pictures before requestAds, so something is shown while
        // the download runs.
        initDefaultViewpage();
        requestAds();

        initActionBar();
        setRemind();
        initButtons();
        // First tick after 3 s, then every 3 s, advancing the banner one page each time.
        mTimer.schedule(mTimerTask, 3000, 3000);

    }

    @Override
    protected void onDestroy() {
        mTimer.cancel();
        super.onDestroy();
    }

    /**
     * Safe to call repeatedly. Each call rebuilds the indicator dots and installs a new adapter
     * sized from the current mAdsPicDataList, which is how the downloaded list replaces the
     * default one.
     */
    private void initViewPage() {
        int pageCount = mAdsPicDataList.size();
        mViewPager = (ViewPager) findViewById(R.id.home_view_pager);
        initIndicator(pageCount);
        mBannerAdapter = new BannerAdapter();
        mViewPager.setAdapter(mBannerAdapter);
        mViewPager.setOnPageChangeListener(mBannerAdapter);

    }

    /**
     * Serves both as the pager's adapter and its page listener, mapping the 100 virtual positions
     * onto real pictures by modulo.
     */
    private class BannerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

        @Override
        public int getCount() {
            return FAKE_BANNER_SIZE;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // With 5 pictures, page 37 shows picture 37 % 5 = 2.
            final int realPosition = position % mAdsPicDataList.size();
            final AdsPicData currentData = mAdsPicDataList.get(realPosition);
            ImageView imageView = new ImageView(HomeActivity.this);
            Bitmap pic = currentData.getmPic();
            // A failed decode leaves an empty ImageView with no click handler, but it is still
            // added so the page exists.
            if (pic != null) {
                imageView.setImageBitmap(currentData.getmPic());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                final String url = currentData.getmUrl();
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openUrl(url);
                    }
                });

            }
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * Keeps the pager away from both ends of the virtual range. A jump without animation to a
         * page showing the same picture lets scrolling continue in either direction.
         */
        @Override
        public void finishUpdate(ViewGroup container) {
            int position = mViewPager.getCurrentItem();
            Log.d(TAG, "finish update before, position=" + position);
            // At page 0 with 5 pictures, jump to page 5: 5 % 5 = 0 is the same picture.
            if (position == 0) {
                position = mAdsPicDataList.size();
                mViewPager.setCurrentItem(position, false);
            } else if (position == FAKE_BANNER_SIZE - 1) {
                position = mAdsPicDataList.size() - 1;
                mViewPager.setCurrentItem(position, false);
            }
            Log.d(TAG, "finish update after, position=" + position);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            mBannerPosition = position;
            setIndicator(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    private void initDefaultViewpage() {
        mAdsPicDataList = getDefualtAdsPic();
        initViewPage();
    }

    /**
     * Rebuilds one dot per picture and clears the old ones first, so repeated initViewPage calls
     * do not stack dots; the first dot starts selected.
     */
    private void initIndicator(int count) {
        mIndicators = new ImageView[count];
        mIndicatorView = findViewById(R.id.indicatior_view);
        ((ViewGroup) mIndicatorView).removeAllViews();
        for (int i = 0; i < count; i++) {
            ImageView imageView = (ImageView) LayoutInflater.from(this).inflate(
                    R.layout.viewpage_indicator, null);
            mIndicators[i] = imageView;
            if (i == 0) {
                mIndicators[i].setImageResource(R.drawable.dot_selected);
            } else {
                mIndicators[i].setImageResource(R.drawable.dot_normal);
            }
            ((ViewGroup) mIndicatorView).addView(mIndicators[i]);
        }
    }

    /**
     * Without a connection no thread is started and the banner keeps the pictures set up in
     * onCreate.
     */
    private void requestAds() {
        if (SystemTool.isInternetAvailable(getApplicationContext())) {
            mRequestAdsPicThread = new Thread(mPicLoadingRunnable);
            mRequestAdsPicThread.start();
        }
    }

    /**
     * Returns true only when the cloud version is strictly greater than the stored one. For
     * example, stored -1 and cloud 3 gives true. A parse error or any other exception gives false.
     */
    private boolean checkAdsVersion(CloudResponeseData versionData) {
        boolean result = false;
        try {
            int localVer = getLocalVersion();
            int cloudVer = getCloudVersion(versionData);
            Log.d("AdsDebug", "cloudVer = " + cloudVer);
            Log.d("AdsDebug", "localVer = " + localVer);
            if (localVer < cloudVer) {
                result = true;
            } else {
                result = false;
            }
        } catch (Exception e) {
            Log.e("HomeActivity", e.toString());
        }
        return result;
    }

    /**
     * Parses the response payload's string form as JSON into GetAdsVersion and returns its version
     * number.
     */
    private int getCloudVersion(CloudResponeseData versionData) {
        Gson gson = new Gson();
        GetAdsVersion data = gson.fromJson(versionData.getData().toString(), GetAdsVersion.class);
        return data.getVersion();
    }

    /**
     * -1 means no ads version has been stored in the default preferences.
     */
    private int getLocalVersion() {
        return SystemTool.getDefaultPreferences(this).getInt(ADS_VERSION, -1);
    }

    /**
     * Writes synchronously with commit, so the value is on disk when this returns.
     */
    private void setLocalVersion(int versionCode) {
        SharedPreferences.Editor editor = SystemTool.getDefaultPreferences(this).edit();
        editor.putInt(ADS_VERSION, versionCode);
        editor.commit();
    }

    /**
     * Fetches the list of ad file names, then each picture. A failed request, an empty item list
     * or an exception during parsing or download all yield an empty list, which the caller
     * replaces with the bundled pictures.
     */
    private List<AdsPicData> downloadAdsPic() {
        List<AdsPicData> picList = new ArrayList<>();

        CloudApi cloudApi = new CloudApi(getApplicationContext());
        final CloudResponeseData fileNameData = cloudApi.getAdsFilesName();
        if (fileNameData.getStatusCode() == CloudHttpApiError.SUCCESS) {
            try {
                Gson gson = new Gson();
                getAdsFileName data = gson.fromJson(fileNameData.getData().toString(), getAdsFileName.class);
                List<GetAdsFileNameItme> items = data.getItem();
                if (items != null && items.size() > 0) {
                    picList = getPicList(data);
                }
            } catch (Exception e) {
                Log.e("HomeActivity", e.toString());
            }
        }
        return picList;
    }

    /**
     * Keeps server order. Items with a null or empty file name, and pictures that fail to download
     * or decode, are skipped, so the result may be shorter than the item list.
     */
    private List<AdsPicData> getPicList(getAdsFileName data) {
        List<AdsPicData> picList = new ArrayList<>();
        List<GetAdsFileNameItme> items = data.getItem();
        for (GetAdsFileNameItme i : items) {
            String fileName = i.getFileName();
            String url = i.getUrl();
            if (fileName != null && !fileName.isEmpty()) {
                Bitmap pic = downloadPic(fileName);
                if (pic != null) {
                    picList.add(new AdsPicData(url, pic));
                }

            }
        }
        return picList;
    }

    /**
     * The five bundled pictures, all linking to ANTA_DEFAULT_URL, are returned only while no local
     * ads version is stored; otherwise the list is empty.
     */
    private List<AdsPicData> getDefualtAdsPic() {
        List<AdsPicData> picList = new ArrayList<>();
        int localVer = getLocalVersion();
        if (localVer == -1) {
            for (int resId : mDefaultCover) {
                picList.add(new AdsPicData(ANTA_DEFAULT_URL, BitmapFactory.decodeResource(getResources(), resId)));
            }
        }
        return picList;
    }

    /**
     * Blocking network call, so it must not run on the UI thread. It returns null if the request
     * fails or the stream cannot be decoded.
     */
    private Bitmap downloadPic(String fileName) {
        Bitmap bitmap = null;
        CloudApi cloudApi = new CloudApi(getApplicationContext());
        final CloudResponeseData fileData = cloudApi.getAdsPhoto(fileName);
        Log.d("AdsDebug", "fileData.getStatusCode = " + fileData.getStatusCode());
        if (fileData.getStatusCode() == CloudHttpApiError.SUCCESS) {
            try {
                // For this request the payload is expected to be the raw picture stream; a
                // different type lands in the catch and yields null.
                InputStream inStream = (InputStream) fileData.getData();
                bitmap = BitmapFactory.decodeStream(inStream);
            } catch (Exception e) {
                Log.e("HomeActivity", e.toString());
            }
        }
        return bitmap;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.

        getMenuInflater().inflate(R.menu.home_activity_menu, menu);
        return true;
    }

    /**
     * Replaces the action bar with the layout's toolbar and hides its title. The logo inside it
     * feeds the fast-click counter in onClick.
     */
    private void initActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.home_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ImageView imageview = (ImageView) findViewById(R.id.home_toolbar_logo);
        imageview.setOnClickListener(this);
    }

    /**
     * Sizes the window to 90% of screen width and 50% of screen height. For example, a 1080x1920
     * screen gives 972x960. Touches outside the dialog do not close it, so the user must pick
     * phone or email sign-up or use the back key.
     */
    private void showSelectSignedTypeDailog() {
        View view = LayoutInflater.from(this).inflate(
                R.layout.signup_type_select_layout, null);
        mSelectDailog = new Dialog(this, R.style.CustomDialog);
        mSelectDailog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mSelectDailog.setContentView(view);
        Window dialogWindow = mSelectDailog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = getResources().getDisplayMetrics();
        lp.width = (int) (d.widthPixels * 0.9);
        lp.height = (int) (d.heightPixels * 0.5);
        dialogWindow.setAttributes(lp);
        mSelectDailog.setCanceledOnTouchOutside(false);
        mSelectDailog.show();

        Button phoneBtn = (Button) view.findViewById(R.id.signup_type_select_layout_phone_btn);
        Button emailBtn = (Button) view.findViewById(R.id.signup_type_select_layout_email_btn);
        phoneBtn.setOnClickListener(this);
        emailBtn.setOnClickListener(this);
    }

    /**
     * @return true if called again within 500 ms of the last recorded click
     */
    private static boolean isFastClick() {
        final long time = System.currentTimeMillis();
        long diff = time - mLastClickTime;
        // A diff of 0, from two clicks in the same millisecond, or a negative diff after a clock
        // change does not count as fast.
        if (0 < diff && diff < 500) {
            return true;
        }
        mLastClickTime = time;
        return false;
    }

    @Override
    public void onClick(View v) {
        // One handler serves the screen buttons, the toolbar logo and the sign-up dialog buttons,
        // told apart by view id.
        switch (v.getId()) {
            case R.id.home_toolbar_logo:
                // Only taps within 500 ms of the last slow tap are counted, and slow taps do not
                // reset the count. It takes ten counted taps in total to open server settings.
                if (isFastClick()) {
                    mClickTime++;
                }
                if (mClickTime == MAX_CLICK_TIMES) {
                    mClickTime = 0;
                    startServerSettingActivity();
                }
                break;

            case R.id.home_system_button:
                startServerSettingActivity();
                break;

            case R.id.home_sign_up:
                showSelectSignedTypeDailog();
                break;

            case R.id.home_login:
                startLoginActivity();
                break;

            case R.id.home_wechat:
                startWXSignActivity();
                break;

            case R.id.home_qq:
                startQQSignActivity();
                break;

            case R.id.signup_type_select_layout_phone_btn:
                startPhoneSignUpActivity();
                break;

            case R.id.signup_type_select_layout_email_btn:
                startEmailSignUpActivity();
                break;

            default:
                break;

        }

    }

    private void startServerSettingActivity() {
        Intent intent = new Intent();
        intent.setClass(this, ServerSettingActivity.class);
        startActivity(intent);
    }

    private void startLoginActivity() {
        final Intent loginIntent = new Intent(this,
                LoginActivity.class);
        startActivity(loginIntent);
    }

    private void startEmailSignUpActivity() {
        // Relies on mSelectDailog having been created, which holds because this is only reached
        // from that dialog's email button.
        mSelectDailog.dismiss();
        Intent intent = new Intent();
        intent.setClass(this, SignUpEmailActivity.class);
        startActivity(intent);
    }

    private void startPhoneSignUpActivity() {
        mSelectDailog.dismiss();
        Intent intent = new Intent();
        intent.setClass(this, SignUpPhoneActivity.class);
        startActivity(intent);
    }

    private void startQQSignActivity() {
        Intent intent = new Intent(this, SignQQActivity.class);
        startActivity(intent);
    }

    private void startWXSignActivity() {
        final Intent wXIntent = new Intent(this,
                WXEntryActivity.class);
        // WXEntryActivity is started with this action so it begins an authorization request.
        wXIntent.setAction("START_AUTH");
        startActivity(wXIntent);
    }

    /**
     * Builds "remind1 remind2" where only the remind2 part is tappable and coloured; a tap opens
     * the agreement dialog via Utils.
     */
    private void setRemind() {
        mTextRemind = (TextView) findViewById(R.id.home_remind);

        String remind = getResources().getString(R.string.home_login_remind2);
        SpannableStringBuilder remindServiceSpannableString = new SpannableStringBuilder(remind);
        remindServiceSpannableString.setSpan(new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                Log.v(TAG, "spannableServiceString");
                Utils.showAgreementDailog(HomeActivity.this, "anta_privacy_policy_and_service.txt");
            }

        }, 0, remind.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The foreground and background colours are given as packed ARGB ints and cover exactly
        // the remind2 text.
        remindServiceSpannableString.setSpan(new ForegroundColorSpan(-12541795), 0,
                remind.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        remindServiceSpannableString.setSpan(new BackgroundColorSpan(-1644826), 0,
                remind.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Inserting at index 0 shifts the existing spans right, and because they are exclusive at
        // their start the inserted prefix stays plain and untappable.
        SpannableStringBuilder ssb = remindServiceSpannableString.insert(0,
                getResources().getString(R.string.home_login_remind1) + " ");
        mTextRemind.setText(ssb);
        // Without LinkMovementMethod the TextView would not deliver taps to the ClickableSpan.
        mTextRemind.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void initButtons() {
        mHomeSystemButton = (Button) findViewById(R.id.home_system_button);
        mHomeLogin = (Button) findViewById(R.id.home_login);
        mHomeSignUp = (Button) findViewById(R.id.home_sign_up);
        mWXLoginButton = (ImageButton) findViewById(R.id.home_wechat);

        mQQLoginButton = (ImageButton) findViewById(R.id.home_qq);
        mHomeSystemButton.setOnClickListener(this);
        mHomeLogin.setOnClickListener(this);
        mHomeSignUp.setOnClickListener(this);
        mWXLoginButton.setOnClickListener(this);
        mQQLoginButton.setOnClickListener(this);
    }

    /**
     * Moves the pager to mBannerPosition with a smooth scroll, except at the last virtual page,
     * where it jumps without animation to the last real picture. For example, with 5 pictures,
     * position 99 becomes page 4.
     */
    public Runnable mViewUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            if (mBannerPosition == FAKE_BANNER_SIZE - 1) {
                mViewPager.setCurrentItem(mAdsPicDataList.size() - 1, false);
            } else {
                mViewPager.setCurrentItem(mBannerPosition);
            }
        }
    };

    /**
     * Clears every dot, then marks the one for the current picture. Page 12 with 5 pictures
     * selects dot 2.
     */
    private void setIndicator(int position) {
        int i = position % mAdsPicDataList.size();
        for (ImageView view : mIndicators) {
            view.setImageResource(R.drawable.dot_normal);
        }
        mIndicators[i].setImageResource(R.drawable.dot_selected);
    }

    private void openUrl(String url) {
        if (url == null || url.isEmpty()) {
            url = "http://www.sports-brand.example";
        }
        if (!url.startsWith("http")) {
            url = "http://" + url;
        }
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }
}
