/*
 * Shows the user's current coach training plan. On creation it reads the first usable coach row
 * for the stored user ID into coachInfo, parses that row's option string into coachIds and fills
 * the header views. Each onResume rebuilds the weekday header, recomputes the plan status by whole
 * calendar days, starts a background sync and prepares both DayView pages of the month switcher;
 * onPause pauses the same two pages. Renaming and quitting call CloudClient, update local storage
 * on success and report back to the UI by posting integer message codes to handler.
 */
package com.melrolia.smartsports.coachs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.solrovel.antarun.R;
import com.melrolia.smartsports.cloud.CloudClient;
import com.melrolia.smartsports.cloud.CloudParam;
import com.melrolia.smartsports.cloud.CloudRequest;
import com.melrolia.smartsports.cloud.CloudResponeseData;
import com.melrolia.smartsports.runhistory.AntaViewSwitcher;
import com.melrolia.smartsports.runhistory.CalendarController;
import com.melrolia.smartsports.runhistory.HistoryMainActivity;
import com.melrolia.smartsports.runhistory.OnVisibilityChangeListener;
import com.melrolia.smartsports.shoes.SelectShoesActivity;
import com.melrolia.smartsports.utils.PrefsUtil;
import com.melrolia.smartsports.view.LoadingDialog;

import java.util.Calendar;

public class CoachCalenderActivity extends AppCompatActivity implements View.OnClickListener, EventLoaderListener, OnVisibilityChangeListener {

    private static String TAG = "CoachCalenderActivity";
    private TextView selectedTimeTextView;
    private TextView dayInWeek1TextView;
    private TextView dayInWeek2TextView;
    private TextView dayInWeek3TextView;
    private TextView dayInWeek4TextView;
    private TextView dayInWeek5TextView;
    private TextView dayInWeek6TextView;
    private TextView dayInWeek7TextView;
    private ImageView leftArrowImageView;
    private ImageView rightArrowImageView;
    private ImageView editImageView;
    TextView coachNameTextView;
    private TextView expectedDistanceTextView;
    TextView hasRunDistanceTextView;
    private TextView marathonDistanceTextView;
    private TextView levelTextView;
    private TextView titleTextView;
    private TextView statusTextView;
    private String[] weekdayNames;
    private String[] monthNames;
    /**
     * Filled in initViews from coachInfo.coachOpt; getSportType reads index 0 and getLevelId index
     * 1, and both return -1 while this is still null.
     */
    private int[] coachIds = null;//0: 运动类型  1：等级
    AntaViewSwitcher monthSwitcher;
    Dialog  deleteDialog = null;
    Dialog modifyNameDialog = null;
    /**
     * Single mutable holder exposed through getCoachInfo; loadCoachFromDb fills it, and the rename
     * and clear paths change it in place.
     */
    CoachInfo coachInfo = new CoachInfo(this);
    /**
     * The month switcher's pages come from this factory, so they are built for this activity.
     */
    private ViewSwitcher.ViewFactory viewFactory = new CalendarViewFactory(this);
    View.OnClickListener leftArrowListener = new LeftArrowListener(this);
    View.OnClickListener rightArrowListener = new RightArrowListener(this);
    View.OnClickListener selectedTimeListener = new SelectedTimeListener(this);
    /**
     * Receives the codes posted by updateCoachName and quitCoach: 3 after a successful rename, 4
     * after a successful quit, 2 with server response data, and 7 (rename) or 6 (quit) with the
     * network error text.
     */
    Handler handler = new CoachHandler(this);
    /**
     * Created on first use by showLoadingDialog and then reused.
     */
    private LoadingDialog loadingDialog = null;

    public CoachInfo getCoachInfo() {
        return coachInfo;
    }

    public int getLevelId() {
        return coachIds != null ? coachIds[1] : -1;
    }

    public int getSportType() {
        return coachIds != null ? coachIds[0] : -1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coach_calender);
        setupToolbar();
        initViews();
    }

    /**
     * The coach is loaded before any view is filled because every header text comes from coachInfo
     * or coachIds. The direct coachIds[0] and coachIds[1] reads rely on parseOption returning at
     * least two entries.
     */
    private void initViews() {
        loadCoachFromDb();
        coachIds = CoachOptionUtils.parseOption(coachInfo.coachOpt);
        titleTextView = (TextView) findViewById(R.id.coach_title);
        titleTextView.setText("" + CoachUtils.getTitleCn(CoachCalenderActivity.this, coachIds[0]));

        hasRunDistanceTextView = (TextView) findViewById(R.id.activity_coachs_calender_has_run_distance_textview);

        marathonDistanceTextView = (TextView) findViewById(R.id.coach_marathon_distance_textview);
        marathonDistanceTextView.setText("" + CoachUtils.getDistance(coachIds[0]));

        levelTextView = (TextView) findViewById(R.id.activity_coach_calender_level_textview);
        levelTextView.setText("" + CoachUtils.getLevelName(CoachCalenderActivity.this, coachIds[1]));

        editImageView = (ImageView) findViewById(R.id.coach_edit_imageview);

        coachNameTextView = (TextView) findViewById(R.id.coach_name_textview);
        coachNameTextView.setText(coachInfo.name);

        expectedDistanceTextView = (TextView) findViewById(R.id.coachs_expected_distance_textview);
        expectedDistanceTextView.setText(String.valueOf(coachInfo.totalMileage));

        monthSwitcher = (AntaViewSwitcher) findViewById(R.id.monthSwitcher);
        selectedTimeTextView = (TextView) findViewById(R.id.selected_time);
        // The factory is set before getCurrentView is called, because the switcher's pages are
        // supplied by viewFactory.
        monthSwitcher.setFactory(viewFactory);
        monthSwitcher.getCurrentView().requestFocus();
        monthSwitcher.setOnVisibilityChangeListener(this);

        dayInWeek1TextView  = (TextView) findViewById(R.id.day_in_week_1);
        dayInWeek2TextView  = (TextView) findViewById(R.id.day_in_week_2);
        dayInWeek3TextView  = (TextView) findViewById(R.id.day_in_week_3);
        dayInWeek4TextView  = (TextView) findViewById(R.id.day_in_week_4);
        dayInWeek5TextView  = (TextView) findViewById(R.id.day_in_week_5);
        dayInWeek6TextView  = (TextView) findViewById(R.id.day_in_week_6);
        dayInWeek7TextView  = (TextView) findViewById(R.id.day_in_week_7);
        leftArrowImageView = (ImageView) findViewById(R.id.left_arrow);
        rightArrowImageView = (ImageView) findViewById(R.id.right_arrow);

        // weekdayNames is indexed in onResume after rotating for the week start; monthNames is
        // indexed by the zero-based Calendar.MONTH in updateMonthTitle.
        weekdayNames = getResources().getStringArray(R.array.weekday_cn_text);
        monthNames = getResources().getStringArray(R.array.simple_month_name);

        leftArrowImageView.setOnClickListener(leftArrowListener);
        rightArrowImageView.setOnClickListener(rightArrowListener);
        selectedTimeTextView.setOnClickListener(selectedTimeListener);
    }


    /**
     * Sets start, end and now to local midnight so the comparison is by calendar day. The plan is
     * in progress from its start day through its end day inclusive, so a plan ending today still
     * shows as in progress. Before the start the edit icon opens the rename dialog, during the
     * plan it opens run history, and after the end it is hidden.
     */
    @SuppressLint("NewApi")
    private void updateStatus() {
        statusTextView = (TextView) findViewById(R.id.coach_status_textview);
        Time startTime = new Time();
        startTime.timezone = Time.getCurrentTimezone();
        startTime.set(coachInfo.startTime);
        startTime.hour = 0;
        startTime.minute = 0;
        startTime.second = 0;

        Time endTime = new Time();
        endTime.timezone = Time.getCurrentTimezone();
        endTime.set(coachInfo.endTime);
        endTime.hour = 0;
        endTime.minute = 0;
        endTime.second = 0;

        Time nowTime = new Time();
        nowTime.timezone = Time.getCurrentTimezone();
        nowTime.set(System.currentTimeMillis());
        nowTime.hour = 0;
        nowTime.minute = 0;
        nowTime.second = 0;

        // toMillis(false) recomputes from the zeroed hour, minute and second fields, so each value
        // is that day's midnight and not the original timestamp.
        if(nowTime.toMillis(false) >= startTime.toMillis(false)
                && nowTime.toMillis(false) <= endTime.toMillis(false)) {
            //进行中
            statusTextView.setText(getString(R.string.coach_marathon_start_title_text));
            statusTextView.setBackgroundColor(0xFFF22565);
            editImageView.setImageDrawable(getDrawable(R.drawable.history_icon_data_off));
            editImageView.setOnClickListener(new OpenRunHistoryListener(CoachCalenderActivity.this));
        } else if(nowTime.toMillis(false) < startTime.toMillis(false)) {
            //未开始
            statusTextView.setText(getString(R.string.coach_marathon_not_start_title_text));
            statusTextView.setBackgroundColor(0xFF05989C);
            editImageView.setImageDrawable(getDrawable(R.drawable.edit_com_off));
            editImageView.setOnClickListener(new EditNameListener(CoachCalenderActivity.this));
        } else {
            //完成
            statusTextView.setText(getString(R.string.coach_marathon_finish_title_text));
            statusTextView.setBackgroundColor(0xFF05989C);
            editImageView.setVisibility(View.GONE);
        }
    }


    /**
     * Each call starts a new thread running SyncCoachDataTask, so every onResume launches another
     * sync.
     */
    private void syncCoachData() {
        Thread thread = new Thread(new SyncCoachDataTask(this));
        thread.start();
    }

    /**
     * Uses the user ID stored under the "ID" preference, or an empty string when none is stored,
     * and copies the first row whose coach_id is non-null. Rows with a null coach_id are skipped,
     * and if no row qualifies coachInfo keeps its earlier values. The finally block closes the
     * cursor even when a column read throws.
     */
    private void loadCoachFromDb() {
        String userId = PrefsUtil.getString(CoachCalenderActivity.this, "ID", "");
        Cursor cursor = getContentResolver().query(CoachContract.CONTENT_URI, null, "user_id = ?", new String[]{userId}, null);
        try {
            if (cursor != null && cursor.getCount() > 0) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    String coachId = cursor.getString(cursor.getColumnIndex("coach_id"));
                    if(coachId != null) {
                        coachInfo.coachId = cursor.getString(cursor.getColumnIndex("coach_id"));
                        coachInfo.name = cursor.getString(cursor.getColumnIndex("name"));
                        coachInfo.startTime = cursor.getLong(cursor.getColumnIndex("pstime"));
                        coachInfo.endTime = cursor.getLong(cursor.getColumnIndex("petime"));
                        coachInfo.totalMileage = cursor.getFloat(cursor.getColumnIndex("total_mileage"));
                        coachInfo.coachOpt = cursor.getString(cursor.getColumnIndex("coach_opt"));
                        break;
                    }
                }
            }
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.coach_activity_actionbar);
        setSupportActionBar(toolbar);
        toolbar.setLogo(R.drawable.anta_logo_a);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.coach_activity_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item returns true after super runs, including ids that neither case handles.
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case R.id.menu_stretching_exercises:
                openStretchingActivity();
                break;

            case R.id.menu_delete:
                showDeleteDialog();
                break;
        }
        return true;
    }

    private void openStretchingActivity() {
        Intent intent = new Intent();
        intent.setClass(this, StretchingActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Maps the locale's first weekday to a Calendar day number: Monday gives 2, while Sunday and
     * any other day both give 7, which equals Calendar.SATURDAY.
     */
    private int getWeekStartDay() {
        Calendar c = Calendar.getInstance();
        int startDay = c.getFirstDayOfWeek();
        if (startDay == Calendar.SUNDAY) {
            return 7;
        } else if (startDay == Calendar.MONDAY) {
            return 2;
        } else {
            return Calendar.SATURDAY;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateMonthTitle();
        TextView[] dayTextViews = new TextView[7];
        dayTextViews[0] = dayInWeek1TextView;
        dayTextViews[1] = dayInWeek2TextView;
        dayTextViews[2] = dayInWeek3TextView;
        dayTextViews[3] = dayInWeek4TextView;
        dayTextViews[4] = dayInWeek5TextView;
        dayTextViews[5] = dayInWeek6TextView;
        dayTextViews[6] = dayInWeek7TextView;

        // Rotates the names so the first column follows the week start. With 7 the offset is 6, so
        // column 1 shows weekdayNames[(1+6+7)%7] = index 0 and column 7 shows index 6.
        int offset = getWeekStartDay() - 1;
        for(int i  = 1; i<=7; ++i) {
            int index = (i + offset + 7) % 7;
            dayTextViews[i-1].setText(weekdayNames[index]);
        }

        // Status and sync are refreshed on every resume, because the plan state depends on today's
        // date.
        updateStatus();
        syncCoachData();
        if(monthSwitcher != null) {
            // The visible page loads its events now only if the switcher is already visible;
            // otherwise onVisible does the load when the switcher appears. Event drawing is turned
            // on for this page only.
            DayView dayView1 = (DayView) monthSwitcher.getCurrentView();
            dayView1.setEventLoaderListener(CoachCalenderActivity.this);
            dayView1.handleOnResume();
            dayView1.reloadView();
            dayView1.resetEvents();
            if(monthSwitcher.getVisibility() == View.VISIBLE) {
                dayView1.loadEvents(false);
            }
            dayView1.setDrawEvent(true);

            // The off-screen page is reset and reloaded with drawing disabled, so it draws no
            // events of its own.
            DayView dayView2 = (DayView) monthSwitcher.getNextView();
            dayView2.setEventLoaderListener(CoachCalenderActivity.this);
            dayView2.resetEvents();
            dayView2.handleOnResume();
            dayView2.setDrawEvent(false);
            dayView2.reloadView();
        }

    }


    @Override
    public void onPause() {
        super.onPause();
        // Pauses the same two pages that onResume prepared.
        if(monthSwitcher != null) {
            DayView dayView1 = (DayView) monthSwitcher.getCurrentView();
            dayView1.handleOnPause();
            DayView dayView2 = (DayView) monthSwitcher.getNextView();
            dayView2.handleOnPause();
        }
    }

    /**
     * Does nothing if the dialog was never created or is already closed.
     */
    protected void dismissDeleteDialog() {
        if(deleteDialog != null && deleteDialog.isShowing()) {
            deleteDialog.dismiss();
        }
    }

    protected void dismissModifyDialog() {
        if(modifyNameDialog != null && modifyNameDialog.isShowing()) {
            modifyNameDialog.dismiss();
        }
    }

    /**
     * Builds the dialog on the first call and reuses it after that, so repeated calls change the
     * message rather than stacking dialogs.
     */
    final void showLoadingDialog(String message){
        if(loadingDialog == null){
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.showMessage(message);
    }

    final void hideLoadingDialog(){
        if(loadingDialog != null){
            loadingDialog.dismiss();
        }
    }

    /**
     * Shows the month of CalendarController's shared time. Calendar.MONTH is zero-based, so a time
     * in March selects monthNames[2].
     */
    final void updateMonthTitle() {
        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(CalendarController.getTime());
        String text = this.monthNames[today.get(Calendar.MONTH)];
        this.selectedTimeTextView.setText(text);
    }

    @Override
    public void onDataChanged(boolean changed, Object data) {

    }

    @Override
    public void onVisible(View v) {
        switch (v.getId()) {
            case R.id.monthSwitcher:
            DayView dayView = (DayView) this.monthSwitcher.getCurrentView();
            dayView.loadEvents(false);
            dayView.setDrawEvent(true);
            break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }


    /**
     * Builds a new dialog on each call and stores it in modifyNameDialog so that
     * dismissModifyDialog can close it. The edit box starts with the current name and is passed to
     * ModifyOkListener, which reads the new name from it. The window is 90% of the display width
     * by 30% of its height, for example 972 by 576 pixels on a 1080 by 1920 screen.
     */
    final void showModifyNameDialog() {
        modifyNameDialog = new Dialog(this, R.style.CustomDialog);
        LayoutInflater factory = LayoutInflater.from(this);
        View layout = factory.inflate(R.layout.coach_modify_name, null);
        EditText editText = (EditText) layout.findViewById(R.id.coach_modify_name_edittext);
        editText.setText(coachInfo.name);
        ((Button) layout.findViewById(R.id.coach_modify_name_cancel_btn)).setOnClickListener(new CancelModifyListener(this));
        ((Button) layout.findViewById(R.id.coach_modify_name_ok_btn)).setOnClickListener(new ModifyOkListener(this, editText));

        modifyNameDialog.setCanceledOnTouchOutside(false);
        // The window feature must be requested before setContentView, or Android throws.
        modifyNameDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        modifyNameDialog.setContentView(layout);
        Window dialogWindow = modifyNameDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = CoachCalenderActivity.this.getResources().getDisplayMetrics();
        lp.width = (int) (d.widthPixels * 0.90);
        lp.height = (int) (d.heightPixels * 0.30);
        dialogWindow.setAttributes(lp);
        modifyNameDialog.show();

    }

    /**
     * Runs BackgroundRequestTask for the given action on a new thread.
     */
    protected void startBackgroundRequest(String actionName) {
        Thread thread = new Thread(new BackgroundRequestTask(this, actionName));
        thread.start();
    }

    /**
     * Gets the server response as a return value and touches no views itself. Results reach the UI
     * only through messages posted to handler.
     */
    final void updateCoachName(String name) {
        CloudClient client = new CloudClient(CoachCalenderActivity.this);
        CloudRequest request = new CloudRequest();
        // Clears the params so the request carries only the Name parameter.
        request.getParams().clear();
        CloudParam value = new CloudParam();
        value.setKey("Name");
        value.setValue(name);
        request.getParams().add(value);

        CloudResponeseData responeseData = client.modifyCoach(request, coachInfo.coachId);
        // A status of 200 saves the name locally and posts 3. A status of -199 returns without
        // posting anything. Any other status posts 2 with the response data, or 7 with the network
        // error text when there is no data.
        if (responeseData.getStatusCode() == 200) {
            saveCoachNameLocally(name);
            handler.sendEmptyMessage(3);
            return;
        } else if(responeseData.getStatusCode() == -199) {
            return;
        }
        if(responeseData.getData() != null){
            Message msg = new Message();
            msg.what = 2;
            msg.obj = responeseData.getData();
            handler.sendMessage(msg);
        } else {
            Message msg = new Message();
            msg.what = 7;
            msg.obj = this.getResources().getString(R.string.network_error);
            handler.sendMessage(msg);
        }
    }

    private void saveCoachNameLocally(String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);

        // Updates the row whose coach_id matches, then copies the name into coachInfo so the next
        // rename dialog starts with it.
        String sb = new String("coach_id='"
                + coachInfo.coachId + "'");
        getContentResolver().update(CoachContract.CONTENT_URI, values, sb, null);
        coachInfo.name = name;
    }

    /**
     * Runs CoachJoinTask with the option string on a new thread.
     */
    protected void startCoachJoin(String coachOpt) {
        Thread thread = new Thread(new CoachJoinTask(this, coachOpt));
        thread.start();
    }

    final void quitCoach(String coachId) {
        CloudClient client = new CloudClient(CoachCalenderActivity.this);
        CloudResponeseData responeseData = client.deleteCoach(coachId);
        // Same branching as updateCoachName: 200 clears local data and posts 4, -199 returns
        // silently, otherwise it posts 2 with the data or 6 with the network error text.
        if (responeseData.getStatusCode() == 200) {
            clearLocalCoachData(coachId);
            handler.sendEmptyMessage(4);
            return;
        } else if(responeseData.getStatusCode() == -199) {
            return;
        }
        if (responeseData.getData() != null) {
            Message msg = new Message();
            msg.what = 2;
            msg.obj = responeseData.getData();
            handler.sendMessage(msg);
        } else {
            Message msg = new Message();
            msg.what = 6;
            msg.obj = this.getResources().getString(R.string.network_error);
            handler.sendMessage(msg);
        }
    }

    /**
     * Deletes the coach through CoachStorage and resets the id, name, times and mileage in
     * coachInfo. coachOpt and coachIds are left as they were.
     */
    private void clearLocalCoachData(String coachId) {
        CoachStorage.deleteCoach(getApplicationContext(), coachId);
        coachInfo.coachId = null;
        coachInfo.name = null;
        coachInfo.startTime = 0;
        coachInfo.endTime = 0;
        coachInfo.totalMileage = 0;
    }

    /**
     * The dialog is local rather than stored in a field, so each button listener is given the
     * dialog in order to close it.
     */
    void showCoachInfoDialog(CoachProgress progress) {
        Dialog coachInfoDialog = new Dialog(this, R.style.CustomDialog);
        LayoutInflater factory = LayoutInflater.from(this);
        View layout = factory.inflate(R.layout.coach_info_dailog, null);
        TextView expectDistanceTxtView = (TextView) layout.findViewById(R.id.coach_info_dailog_expect_distance_textview);
        TextView totalDistanceTxtView = (TextView) layout.findViewById(R.id.coach_info_dailog_total_distance_textview);
        TextView remainingDistanceTxtView = (TextView) layout.findViewById(R.id.coach_info_dailog_remaining_distance_textview);
        TextView startRunTxtView = (TextView) layout.findViewById(R.id.coach_info_dailog_start_run_textview);
        ImageButton outdoorImgBtn = (ImageButton) layout.findViewById(R.id.coach_info_dailog_outdoor_imagebutton);
        outdoorImgBtn.setOnClickListener(new OutdoorClickListener(this, coachInfoDialog));
        ImageButton indoorImgButton = (ImageButton) layout.findViewById(R.id.coach_info_dailog_indoor_imagebutton);
        indoorImgButton.setOnClickListener(new IndoorClickListener(this, coachInfoDialog));
        View outIndoorRunLayout = layout.findViewById(R.id.coach_info_dailog_out_indoor_run_ll);
        // Each distance shows one decimal place, or "0" when it is zero. Remaining is expected
        // minus total and shows "0" once total reaches expected; for example, expected 10.0 and
        // total 4.0 give "6.0". String.format uses the default locale, so the decimal separator
        // follows it.
        expectDistanceTxtView.setText(progress.expectedDistance != 0 ? String.format("%.1f", progress.expectedDistance) : "0");
        totalDistanceTxtView.setText(progress.totalDistance != 0 ? String.format("%.1f", progress.totalDistance) : "0");
        remainingDistanceTxtView.setText(progress.totalDistance >= progress.expectedDistance ? "0" : String.format("%.1f", progress.expectedDistance - progress.totalDistance));

        ImageView closeBtn = (ImageView) layout.findViewById(R.id.coach_info_dailog_close_imageview);
        closeBtn.setOnClickListener(new CloseDialogListener(this, coachInfoDialog));

        Button startHistoryBtn = (Button) layout.findViewById(R.id.coach_info_dailog_start_history_btn);
        // The listener gets the total-distance view along with the dialog.
        startHistoryBtn.setOnClickListener(new StartHistoryListener(this, totalDistanceTxtView, coachInfoDialog));

        coachInfoDialog.setCanceledOnTouchOutside(false);
        coachInfoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        coachInfoDialog.setContentView(layout);
        Window dialogWindow = coachInfoDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = CoachCalenderActivity.this.getResources().getDisplayMetrics();
        lp.width = (int) (d.widthPixels * 0.90);
        // The indoor and outdoor run choices are shown only when the progress allows a run to
        // start, and the window is made taller to fit them: 80% of the screen height instead of
        // 50%.
        if(progress.canStartRun) {
            lp.height = (int) (d.heightPixels * 0.80);
            outIndoorRunLayout.setVisibility(View.VISIBLE);
            startRunTxtView.setVisibility(View.VISIBLE);
        } else {
            lp.height = (int) (d.heightPixels * 0.5);
        }
        dialogWindow.setAttributes(lp);
        coachInfoDialog.show();

    }

    /**
     * Stored in deleteDialog so dismissDeleteDialog can close it; the window is 90% of the display
     * width by 40% of its height.
     */
    private void showDeleteDialog() {
        deleteDialog = new Dialog(this, R.style.CustomDialog);
        LayoutInflater factory = LayoutInflater.from(this);
        View layout = factory.inflate(R.layout.coach_delete_dailog, null);

        ((Button) layout.findViewById(R.id.coach_delete_cancel_btn)).setOnClickListener(new CancelDeleteListener(this));
        ((Button) layout.findViewById(R.id.coach_delete_ok_btn)).setOnClickListener(new ConfirmDeleteListener(this));

        deleteDialog.setCanceledOnTouchOutside(false);
        deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        deleteDialog.setContentView(layout);
        Window dialogWindow = deleteDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = CoachCalenderActivity.this.getResources().getDisplayMetrics();
        lp.width = (int) (d.widthPixels * 0.90);
        lp.height = (int) (d.heightPixels * 0.40);
        dialogWindow.setAttributes(lp);
        deleteDialog.show();
    }

    /**
     * Opens history in day mode at CalendarController's current time, with IS_COACH_START set to
     * true.
     */
    final void openRunHistory() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("time_mode", HistoryMainActivity.VIEW_MODE_DAY);
        bundle.putLong("time_select", CalendarController.getTime());
        bundle.putBoolean("IS_COACH_START", true);
        intent.putExtras(bundle);
        intent.setClass(this, HistoryMainActivity.class);
        startActivity(intent);
    }

    final void openCoachHistoryList() {
        Intent intent = new Intent();
        intent.setClass(this, CoachHistoryListActivity.class);
        startActivity(intent);
    }


    /**
     * Passes the sport type and a modeID of 0 to the shoe picker.
     */
    void openSelectShoes(int sportType) {
        Intent intent = new Intent();
        intent.putExtra("SportType", sportType);
        intent.putExtra("modeID", 0);
        intent.setClass(CoachCalenderActivity.this, SelectShoesActivity.class);
        startActivity(intent);
    }
}
