/*
 * Shows the result screen of a coach plan from values passed in the launching intent. onCreate
 * copies the extras into fields, then initToolbar and initViews bind the layout and fill it, so
 * the fields must be set before initViews runs. The finished flag picks one of two layouts and
 * text colours, and distances are shown rounded to two decimals. When this screen is the only
 * activity in its task, pressing back first starts the app's main activity, so the user lands
 * there instead of leaving the app.
 */
package com.melrolia.smartsports.coachs;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrovel.antarun.R;
import com.melrolia.smartsports.AntaActivity;
import com.melrolia.smartsports.utils.BitmapUtil;
import com.melrolia.smartsports.utils.MarqueeText;
import com.melrolia.smartsports.utils.PrefsUtil;
import com.melrolia.smartsports.view.RoundImageView;

import java.util.List;

public class CoachFinishActivity extends AppCompatActivity {
    final String TAG = "CoachFinishActivity";

    String coachName = "";// 教练名称
    int level = 0;
    float mileage = 0;
    float totalMileage = 0;
    float userMileage = 0;// 在教练期间用户跑的距离
    long startTime = 0;
    long endTime = 0;
    boolean isFinish = false;
    TextView titleView;

    TextView timeText;
    TextView coachNameText;
    TextView levelText;
    TextView statusText;
    Button cancelButton;

    RoundImageView userLogo;
    MarqueeText nameMarquee;
    TextView totalMileageText;
    TextView userMileageText;
    RelativeLayout finishBgLayout, finishLayout, peaceLayout;

    ImageView resultBackImage;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coachfinish_layout);
        Intent it = getIntent();
        // Each missing extra falls back to its default: 0, false, or null for the name.
        coachName = it.getStringExtra("coach_Name");
        mileage = it.getFloatExtra("mileage", 0);
        totalMileage = it.getFloatExtra("total_mileage", 0);
        userMileage = it.getFloatExtra("user_mileage", 0);
        isFinish = it.getBooleanExtra("isFinish", false);
        level = it.getIntExtra("level", 0);
        Log.e("dev", "coach_Name = " + coachName);
        Log.e("dev", "mileage = " + mileage);
        Log.e("dev", "total_mileage = " + totalMileage);
        Log.e("dev", "user_mileage = " + userMileage);
        Log.e("dev", "pstime = " + startTime);
        Log.e("dev", "petime = " + endTime);
        Log.e("dev", "isFinish = " + isFinish);
        Log.e("dev", "level = " + level);
        initToolbar();
        initViews();
        CoachManager.init(getApplicationContext());

        // This is computed once, at creation, and read later by onBackPressed.
        needLaunchMainPage = needLaunchMainPage(this);
    }

    /**
     * Set in onCreate; true only when this screen is alone in the app's task.
     */
    boolean needLaunchMainPage = false;

    @Override
    public void onBackPressed() {
        // The main activity is started before the default handling finishes this one, so an app
        // screen stays on the stack when this screen was started on its own.
        if (needLaunchMainPage) {
            launchMainPage();
        }
        super.onBackPressed();
    }

    /**
     * Looks at up to 10 running tasks in the order the system returns them. The first task whose
     * top activity belongs to this app decides the result: true when that task holds at most one
     * activity, false when it holds more. Tasks with a null package name are skipped, and false is
     * returned when no task matches.
     */
    private boolean needLaunchMainPage(Context context) {

        Log.d(TAG, "call needLaunchAcmeMainPage()");

        ActivityManager mAm = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskList = mAm.getRunningTasks(10);
        int size = taskList.size();
        String topActivityPackageName;
        for (int i = 0; i < size; i++) {
            topActivityPackageName = taskList.get(i).topActivity.getPackageName();

            if (null == topActivityPackageName) {

            } else if (topActivityPackageName.equals(context.getPackageName())) {
                Log.d(TAG, "We find ACME, and top activity is: " + taskList.get(i).topActivity.getShortClassName());
                if (taskList.get(i).numActivities <= 1) {
                    Log.d(TAG, "Acme app is not active");
                    return true;
                } else {
                    Log.d(TAG, "Acme app is active");
                    return false;
                }
            }

        }
        return false;
    }

    /**
     * Starts the main activity with a plain explicit intent that carries no extras or flags.
     */
    final void launchMainPage() {
        Log.d(TAG, "launchMainPage()");
        Intent i = new Intent();
        i.setClass(this, AntaActivity.class);
        this.startActivity(i);
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.coachfinish_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setLogo(R.drawable.anta_logo_a);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        titleView = (TextView) findViewById(R.id.coachfinish_toolbar_title);
        titleView.setText(R.string.coach_finish);
        resultBackImage = (ImageView) findViewById(R.id.afterfinish_relativeLayout1_resulback);
    }

    private void initViews() {
        cancelButton = (Button) findViewById(R.id.cancel);
        finishBgLayout = (RelativeLayout) findViewById(R.id.relativeLayout1);
        finishLayout = (RelativeLayout) findViewById(R.id.relativeLayout1_2222);
        peaceLayout = (RelativeLayout) findViewById(R.id.relativeLayout1_33);
        timeText = (TextView) findViewById(R.id.finish_text1_1);
        levelText = (TextView) findViewById(R.id.finish_text1_2);
        statusText = (TextView) findViewById(R.id.finish_text1_3);
        coachNameText = (TextView) findViewById(R.id.finish_text3);
        nameMarquee = (MarqueeText) findViewById(R.id.afterfinish_relativeLayout2_text1);
        totalMileageText = (TextView) findViewById(R.id.afterfinish_relativeLayout2_text2_data);
        userMileageText = (TextView) findViewById(R.id.afterfinish_relativeLayout2_text3_data);
        userLogo = (RoundImageView) findViewById(R.id.afterfinish_relativeLayout1_userlogo);
        // The finished layout uses black text on its background and the other layout uses white
        // text, so the colours must change together with the background and the visible panel.
        if (isFinish) {
            finishBgLayout.setBackgroundResource(R.drawable.coach_bg_finish);
            finishLayout.setVisibility(View.VISIBLE);
            peaceLayout.setVisibility(View.INVISIBLE);
            timeText.setTextColor(Color.BLACK);
            levelText.setTextColor(Color.BLACK);
            statusText.setTextColor(Color.BLACK);
        } else {
            finishBgLayout.setBackgroundResource(R.drawable.pk_result_bg_peace);
            finishLayout.setVisibility(View.INVISIBLE);
            peaceLayout.setVisibility(View.VISIBLE);
            timeText.setTextColor(Color.WHITE);
            levelText.setTextColor(Color.WHITE);
            statusText.setTextColor(Color.WHITE);
        }

        // The cast drops the fraction rather than rounding, so 5.9 is shown as 5.
        timeText.setText(((int) mileage) + "");
        levelText.setText(CoachUtils.getLevelName(getApplicationContext(), level));
        coachNameText.setText(coachName + "");
        nameMarquee.setText(coachName + "");
        // The photo path comes from preferences. An empty or blank path leaves the layout's
        // default image in place.
        Bitmap originUserLogo = loadBitmap(PrefsUtil.getString(this, "USER_PHOTO_LOCAL", ""));
        if (originUserLogo != null) {
            userLogo.setImageBitmap(originUserLogo);
        }
        // This nickname replaces the coach name set on the marquee just above, so the marquee
        // shows the nickname, or the fallback when none is stored.
        String nickName = PrefsUtil.getString(this, "NICKNAME", "ACME");
        nameMarquee.setText(nickName);
        // Rounds to two decimals. For 12.345, scaling gives 1234.5, Math.round gives 1235, and the
        // float division by 100 gives 12.35.
        float temp2 = (float) Math.round(totalMileage * 100) / 100;
        totalMileageText.setText(temp2 + " " + getResources().getString(R.string.kilometre));
        float temp1 = (float) Math.round(userMileage * 100) / 100;
        userMileageText.setText(temp1 + " " + getResources().getString(R.string.kilometre));
        cancelButton.setOnClickListener(new FinishClickListener(this));
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returns null for a null, empty or whitespace-only path. Otherwise it decodes the file,
     * passes the bitmap through BitmapUtil.processBitmap, and returns that result or null.
     */
    private Bitmap loadBitmap(String path) {
        if (path == null || path.trim().equals("")) {
            return null;
        }

        Bitmap bitmap = BitmapFactory.decodeFile(path);
        bitmap = BitmapUtil.processBitmap(bitmap);
        if (bitmap != null) {
            return bitmap;
        }

        return null;
    }
}
