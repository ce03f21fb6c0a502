/*
 * Activity opened from coach reminders that hosts one of two custom dialogs, chosen by the "flg"
 * extra: 0 shows a countdown with the days left, and 1 shows the distance still to run. If the
 * activity is alone in its task, it forwards the same extras to the main activity and finishes
 * without showing a dialog. Button presses and dismissals go to listener objects built with this
 * activity. onDestroy clears pending handler messages and dismisses every window the activity
 * opened.
 */
package com.melrolia.smartsports.coachs;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.solrovel.antarun.R;
import com.melrolia.smartsports.AntaActivity;
import com.melrolia.smartsports.utils.PrefsUtil;
import com.melrolia.smartsports.view.LoadingDialog;

import java.util.List;

public class CoachLesson_CountDownDialog extends Activity {

    /**
     * Text shown in the countdown dialog; it is set only when flg is 0.
     */
    private String dayLeft;
    /**
     * Distance still to run, parsed from the "distance" string extra. It stays 0 when the extra is
     * missing or is not a number.
     */
    private float distance = 0;
    Dialog runDialog = null;
    Dialog countdownDialog = null;

    private LoadingDialog progressDialog = null;

    Handler handler = new CountdownHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coachs_lessondailog1);
        Intent intent = getIntent();
        int flg = intent.getIntExtra("flg", -1);
        switch (flg) {
            case 0:// countdown coach lesson
                dayLeft = intent.getStringExtra("dayleft");
                break;

            case 1:// run coach lesson
                String s = intent.getStringExtra("distance");
                try {
                    // A null string gives 0. Text such as "1.50" parses to 1.5, while unparsable
                    // text throws, is printed, and leaves distance at 0.
                    distance = (s == null) ? 0 : Float.valueOf(s);
                } catch (Exception _Ex) {
                    _Ex.printStackTrace();
                }
                break;
            default:
                Log.w("CoachLesson_CountDownDialog", "get unknow type, so finish self");
                finish();
        }

        // When the app's task holds only this activity, the request is handed to the main activity
        // and this activity finishes without a dialog. Otherwise flg 0 selects the countdown
        // dialog and any other value selects the run dialog.
        if (needLaunchMainPage(this)) {
            relaunchMainPage(intent);
            finish();

        } else {
            if (flg == 0) {
                showCountdownDialog();
            } else
                showRunDialog();
        }
        CoachManager.init(getApplicationContext());
    }

    /**
     * Copies flg, dayleft and distance from the original intent and adds
     * flag_let_main_page_launch_me set to true. Extras missing from the original are copied as -1
     * or null.
     */
    private void relaunchMainPage(Intent intent2) {
        Log.d("CoachLesson_CountDownDialog", "launchMainPage()");
        Intent intent = new Intent();
        intent.putExtra("flag_let_main_page_launch_me", true);
        intent.putExtra("flg", intent2.getIntExtra("flg", -1));
        intent.putExtra("dayleft", intent2.getStringExtra("dayleft"));
        intent.putExtra("distance", intent2.getStringExtra("distance"));

        intent.setClass(this, AntaActivity.class);
        startActivity(intent);
    }

    /**
     * Scans up to 10 running tasks, and the first one whose top activity is in this app decides:
     * at most one activity gives true, more gives false. No match, or only tasks with null package
     * names, gives false.
     */
    private boolean needLaunchMainPage(Context context) {

        Log.d("CoachLesson_CountDownDialog", "call needLaunchAcmeMainPage()");

        ActivityManager mAm = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskList = mAm.getRunningTasks(10);
        int size = taskList.size();
        String topActivityPackageName;
        for (int i = 0; i < size; i++) {
            topActivityPackageName = taskList.get(i).topActivity.getPackageName();

            if (null == topActivityPackageName) {

            } else if (topActivityPackageName.equals(context.getPackageName())) {
                Log.d("CoachLesson_CountDownDialog", "We find ACME, and top activity is: " + taskList.get(i).topActivity.getShortClassName());
                if (taskList.get(i).numActivities <= 1) {
                    Log.d("CoachLesson_CountDownDialog", "Acme app is not active");
                    return true;
                } else {
                    Log.d("CoachLesson_CountDownDialog", "Acme app is active");
                    return false;
                }
            }

        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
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
    public void onDestroy() {
        super.onDestroy();
        // Messages 1 to 4 are cleared so that nothing queued for this activity is handled after it
        // is destroyed.
        handler.removeMessages(1);
        handler.removeMessages(2);
        handler.removeMessages(3);
        handler.removeMessages(4);

        // The progress dialog and both coach dialogs are dismissed here so their windows do not
        // outlive the activity. Each one is dismissed only if it was created.
        dismissProgress();
        if (runDialog != null) {
            runDialog.dismiss();
        }
        if (countdownDialog != null) {
            countdownDialog.dismiss();
        }
    }

    private void showRunDialog() {

        runDialog = new Dialog(this, R.style.CustomDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.coachlesson_rundialog, null);
        runDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        runDialog.setContentView(view);
        Window dialogWindow = runDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = getResources().getDisplayMetrics();
        // The dialog takes 90% of the screen width and 70% of its height, truncated to whole
        // pixels; on a 1080 by 1920 screen that is 972 by 1344.
        lp.width = (int) (d.widthPixels * 0.9);
        lp.height = (int) (d.heightPixels * 0.7);
        dialogWindow.setAttributes(lp);

        // Outside touches are ignored, so the dialog closes only through its own controls or back,
        // and closing it triggers the dismiss listener.
        runDialog.setOnDismissListener(new RunDialogDismissListener(this));
        runDialog.setCanceledOnTouchOutside(false);
        runDialog.show();
        TextView text2 = (TextView) view.findViewById(R.id.finish_run_text_id);
        text2.setVisibility(View.VISIBLE);
        // Shown as the float's default text, so 1.5 rather than 1.50.
        text2.setText(distance + "");
        Button btn_finish_run = (Button) view.findViewById(R.id.finish_run_btn);
        btn_finish_run.setOnClickListener(new FinishRunClickListener(this));
    }

    private void showCountdownDialog() {
        countdownDialog = new Dialog(this, R.style.CustomDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.coachlesson_countdowndialog, null);

        countdownDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        countdownDialog.setContentView(view);
        Window dialogWindow = countdownDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = getResources().getDisplayMetrics();
        lp.width = (int) (d.widthPixels * 0.9);
        lp.height = (int) (d.heightPixels * 0.7);
        dialogWindow.setAttributes(lp);

        countdownDialog.setOnDismissListener(new CountdownDismissListener(this));
        countdownDialog.setCanceledOnTouchOutside(false);
        countdownDialog.show();

        TextView text = (TextView) view.findViewById(R.id.short_time_text_id);
        text.setVisibility(View.VISIBLE);
        // The coach_willstart string is a format pattern that receives the dayleft text unchanged.
        text.setText(String.format(getResources().getString(R.string.coach_willstart), dayLeft));
        Button btn_continue = (Button) view.findViewById(R.id.continue_run_btn);
        Button btn_stop = (Button) view.findViewById(R.id.finish_run_btn);
        btn_continue.setOnClickListener(new ContinueRunClickListener(this));
        btn_stop.setOnClickListener(new StopRunClickListener(this));

    }

    final void openCalendar() {
        Intent intent = new Intent();
        intent.setClass(this, CoachCalenderActivity.class);
        startActivity(intent);
    }

    /**
     * Shows a message when no network is available, but starts the sync worker in either case.
     */
    final void checkNetworkAndSync(Context context) {
        if (!PrefsUtil.isNetworkAvailable(context)) {
            String dialog_network_check_msg = getResources().getString(R.string.update_profile_network_check_dailog_message);
            PrefsUtil.showMessage(context, dialog_network_check_msg);
        }
        startSyncWorker();

    }

    /**
     * The sync work runs on a new plain thread, one per call.
     */
    private void startSyncWorker() {
        SyncRunnable syncRunnable = new SyncRunnable(this);
        Thread syncThread = new Thread(syncRunnable);
        syncThread.start();
    }

    /**
     * Creates the loading dialog on first use and reuses it for later messages.
     */
    void showProgress(String message) {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(this);

        }
        progressDialog.showWithMessage(message);

    }

    final void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

    }

}
