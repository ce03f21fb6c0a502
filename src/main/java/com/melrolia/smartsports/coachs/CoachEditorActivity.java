/*
 * Lets the user name a plan of the given type and level, pick a start or end date, preview the
 * resulting dates and then create the plan. onCreate reads the extras, binds the views, sets today
 * to local midnight and starts a background thread to load the user. Work done on background
 * threads reports back only through handler with message codes. Code 0 fills the user name and
 * photo, 1 opens the calendar after a save, 2 reports a failed save and 3 shows the progress
 * dialog. The date fields, startsToday and refreshDates are not private, so other classes in this
 * package can change the chosen date and mode.
 */
package com.melrolia.smartsports.coachs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solrovel.antarun.R;
import com.melrolia.smartsports.cloud.CloudResponeseData;
import com.melrolia.smartsports.cloud.GetCreateCoachResponse;
import com.melrolia.smartsports.cloud.GetCreateCoachResponseItem;
import com.melrolia.smartsports.provider.CoachColumns;
import com.melrolia.smartsports.provider.CoachContentUris;
import com.melrolia.smartsports.utils.PrefsUtil;
import com.melrolia.smartsports.view.LoadingDialog;
import com.melrolia.smartsports.view.RoundImageView;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CoachEditorActivity extends AppCompatActivity implements Handler.Callback,
        View.OnClickListener {

    /**
     * startDate is set only when OK is pressed, and endDate only in showPreview, so both are null
     * until then.
     */
    Date startDate;
    Date endDate;
    Date today;
    private int coachType, level;

    private View editLayout, previewLayout, createButtonsLayout;
    private TextView previewCountdownText, previewNameText, previewStartTimeText, previewFinishTimeText;

    private EditText planNameInput;
    private TextView usernameText, goalDistanceText, levelText, yearText, monthText, dayText;
    private RoundImageView photoImage;
    private Button okButton, checkButton;

    private String username;
    String planName;
    private Bitmap photo;

    /**
     * Created during construction on the main thread, so messages sent from worker threads are
     * handled there and may touch views.
     */
    Handler handler = new Handler(this);

    String coachTitle;

    private LoadingDialog progressDialog = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coach_editor);

        readIntent();
        initToolbar();
        bindViews();
        initToday();
        loadUser();
    }

    private void readIntent() {
        Intent intent = getIntent();
        coachType = intent.getIntExtra("com.melrolia.smartsports.coach.creator.type", 1);
        // Unlike coachType, the level has no default, so the caller must always put the level
        // extra.
        level = (Integer) (intent.getExtras().get("com.melrolia.smartsports.coach.chosen.LEVEL"));

        // The values read above take effect only here and in the bind steps; changing them later
        // does not refresh these.
        coachTitle = CoachUtils.getCoachTitle(coachType, level);
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.coach_editor_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setLogo(R.drawable.anta_logo_a);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        ((TextView) findViewById(R.id.tv_toolbar_title)).setText(CoachUtils.getTitleCn(this, coachType));
    }

    private void bindViews() {
        editLayout = findViewById(R.id.layout_coach_editor_edit);
        previewLayout = findViewById(R.id.layout_coach_editor_preview);
        createButtonsLayout = findViewById(R.id.layout_create_buttons);
        previewCountdownText = (TextView) findViewById(R.id.tv_preview_countdown);
        previewNameText = (TextView) findViewById(R.id.tv_preview_name);
        previewStartTimeText = (TextView) findViewById(R.id.tv_preview_start_time);
        previewFinishTimeText = (TextView) findViewById(R.id.tv_preview_finish_time);
        setTimeText = (TextView) findViewById(R.id.tv_set_time);

        usernameText = (TextView) findViewById(R.id.tv_username);
        goalDistanceText = (TextView) findViewById(R.id.tv_goal_distance);
        levelText = (TextView) findViewById(R.id.tv_level);
        planNameInput = (EditText) findViewById(R.id.et_plan_name);
        yearText = (TextView) findViewById(R.id.tv_year);
        monthText = (TextView) findViewById(R.id.tv_month);
        dayText = (TextView) findViewById(R.id.tv_day);
        photoImage = (RoundImageView) findViewById(R.id.img_photo);
        okButton = (Button) findViewById(R.id.btn_ok);
        checkButton = (Button) findViewById(R.id.btn_check);

        goalDistanceText.setText(String.valueOf(CoachUtils.getDistance(coachType)));
        levelText.setText(levelName(level));

        yearText.setOnClickListener(this);
        monthText.setOnClickListener(this);
        dayText.setOnClickListener(this);
        okButton.setOnClickListener(this);
        checkButton.setOnClickListener(this);
        setTimeText.setOnClickListener(this);
    }

    private void loadUser() {
        new Thread(new UserLoaderTask(this)).start();
    }

    private void initToday() {
        today = startOfDay(new Date());
        updateDateViews(today);
    }

    private void showPreview() {
        planName = planNameInput.getText().toString().trim();
        // Without a name, the plan is called after its distance and level
        if (planName.isEmpty()) {
            planName = String.valueOf(CoachUtils.getDistance(coachType)) + getString(R.string.kilometre)
                    + CoachUtils.getLevelName(this, level);
        }

        // The schedule has one entry per day including the first. For example, 29 entries give an
        // end date 28 days after the start.
        int durationInDays = CoachUtils.getSchedule(coachType, level).length - 1;
        endDate = addDays(startDate, durationInDays);
        String startText = formatDate(startDate);
        String endText = formatDate(endDate);

        previewCountdownText.setText(getString(R.string.coach_editor_countdown) + String.valueOf(daysUntil(startDate))
                        + getString(R.string.coach_editor_day));
        previewNameText.setText(planName);
        previewStartTimeText.setText(getString(R.string.coach_editor_start) + "  " + formatDateParts(startText));
        previewFinishTimeText.setText(getString(R.string.coach_editor_end) + "  " + formatDateParts(endText));

        showPreviewMode();
    }

    /**
     * Both dates are cut to midnight so the time of day does not count. The quotient is rounded
     * to the nearest whole day.
     */
    private int daysUntil(Date day) {
        Date todayTruncated = startOfDay(new Date());
        Date startTruncated = startOfDay(day);
        long diffInMillis = startTruncated.getTime() - todayTruncated.getTime();
        return (int) Math.round(diffInMillis / (1000.0 * 60 * 60 * 24));
    }

    private void showPreviewMode() {
        editLayout.setVisibility(View.GONE);
        previewLayout.setVisibility(View.VISIBLE);
        okButton.setVisibility(View.GONE);
        createButtonsLayout.setVisibility(View.VISIBLE);
    }

    private void showEditMode() {
        editLayout.setVisibility(View.VISIBLE);
        previewLayout.setVisibility(View.GONE);
        okButton.setVisibility(View.VISIBLE);
        createButtonsLayout.setVisibility(View.GONE);
    }

    /**
     * Calendar is lenient by default, so a day of month past the month's end rolls into the next
     * month, and a negative result rolls back into the previous one.
     */
    private Date addDays(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.setTime(date);
        calendar.set(Calendar.DAY_OF_MONTH,
                calendar.get(Calendar.DAY_OF_MONTH) + days);
        Date newDate = calendar.getTime();
        return newDate;
    }

    final void refreshDates() {
        updateDateViews(today);
    }

    /**
     * Always writes from today rather than from the date argument.
     */
    private void updateDateViews(Date date) {
        String dateString = formatDate(today);
        yearText.setText(formatYear(dateString));
        monthText.setText(formatMonth(dateString));
        dayText.setText(formatDay(dateString));
    }

    /**
     * All three helpers below cut fixed positions from the "yyyy/MM/dd" text made by formatDate:
     * 0–4 is the year, 5–7 the month and 8–10 the day. They depend on that pattern.
     */
    private String formatDateParts(String dateString) {
        return formatYear(dateString) + "  " + formatMonth(dateString) + "  "
                + formatDay(dateString);
    }

    private String formatYear(String dateString) {
        return dateString.subSequence(0, 4) + getString(R.string.menu_text_year);
    }

    private String formatMonth(String dateString) {
        return dateString.subSequence(5, 7) + getString(R.string.menu_text_month);
    }

    private String formatDay(String dateString) {
        return dateString.subSequence(8, 10) + getString(R.string.menu_text_day);
    }

    /**
     * Uses the default locale and time zone, the same ones startOfDay uses for midnight.
     */
    @SuppressLint("SimpleDateFormat")
    public String formatDate(Date date) {
        return new SimpleDateFormat("yyyy/MM/dd").format(date);
    }

    /**
     * Accepts only a start between 1 and 28 days after today. Zero or a past day gets one of two
     * warnings, chosen by the mode in startsToday, and 29 or more days gets a third warning.
     */
    private boolean validateDuration() {
        boolean result = false;
        int duration =  daysUntil(startDate);
        Log.d("jdoe", "duartion = " + duration);
        if (duration <= 0) {
            if (startsToday) {
                Toast.makeText(this, R.string.coach_editor_warning_date1, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, R.string.coach_editor_warning_date3, Toast.LENGTH_SHORT).show();
            }
        } else if (duration >= 29) {
            Toast.makeText(this, R.string.coach_editor_warning_date2, Toast.LENGTH_SHORT).show();
        } else {
            result = true;
        }

        return result;
    }

    private void showDatePicker() {
        Calendar calendar = Calendar.getInstance();
        // The picker opens on today; the picked date is handled by dateSetListener.
        calendar.setTime(today);

        DatePickerDialog dialog = new DatePickerDialog(this, dateSetListener,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * true means the picked date is the start; false means it is the end, and OK then counts back
     * to the start.
     */
    boolean startsToday = true;
    DatePickerDialog.OnDateSetListener dateSetListener = new CoachDateListener(this);

    TextView setTimeText;

    private void showTimeModeDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_coach_editor_time_mode, null);
        AlertDialog dialog = new AlertDialog.Builder(
                new ContextThemeWrapper(this, R.style.AppTheme_Base))
                .setView(view)
                .create();
        Button btnStart = (Button) view.findViewById(R.id.btn_start);
        Button btnEnd = (Button) view.findViewById(R.id.btn_end);
        // Both listeners are given the dialog as well as the activity.
        btnStart.setOnClickListener(new StartModeClickListener(this, dialog));
        btnEnd.setOnClickListener(new EndModeClickListener(this, dialog));

        dialog.show();
    }

    /**
     * clear() is followed by setTime, which replaces every field; the time fields are then zeroed
     * to give local midnight.
     */
    private Date startOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * Returns an empty string for levels other than 1–3.
     */
    public String levelName(int level) {
        String levelName = "";
        switch (level) {
            case 1:
                levelName = getString(R.string.coach_editor_level1);
                break;
            case 2:
                levelName = getString(R.string.coach_editor_level2);
                break;
            case 3:
                levelName = getString(R.string.coach_editor_level3);
                break;
            default:
                break;
        }
        return levelName;
    }

    /**
     * Scans every row of the user provider for the id saved under "ID" in preferences and stops at
     * the first match. It takes that row's name, and decodes its photo file when the path is not
     * blank.
     */
    void loadSavedCoach(Context context) {
        String userId = PrefsUtil.getString(this, "ID", "");
        Cursor cursor = context.getContentResolver().query(CoachContentUris.USER_CONTENT_URI, null, null, null, null);

        if (cursor != null && cursor.getCount() > 0) {
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                if (cursor.getString(cursor.getColumnIndex(CoachColumns.USER_ID)) != null
                        && cursor.getString(cursor.getColumnIndex(CoachColumns.USER_ID)).equals(userId)) {
                    username = cursor.getString(cursor.getColumnIndex(CoachColumns.USER_NAME));
                    // photo file path, if any
                    if (cursor.getString(cursor.getColumnIndex(CoachColumns.PHOTO_PATH)) != null) {
                        String profileImageUrl = cursor.getString(cursor.getColumnIndex(CoachColumns.PHOTO_PATH));
                        if (profileImageUrl != null && !profileImageUrl.trim().equals("")) {
                            photo = BitmapFactory.decodeFile(profileImageUrl);
                        }
                    }
                    break;
                }
            }
        }

        // Closed on every path, whether or not a row matched.
        if (cursor != null) {
            cursor.close();
        }

        // Sent even when no row matched, in which case username is null and no photo is set.
        handler.sendEmptyMessage(0);
    }

    private void fetchCoach(Context context) {
        new Thread(new CoachSaveTask(this, context)).start();
    }

    /**
     * Decodes the response data with Gson. Its options string gives the level at index 0 and the
     * type at index 1, plus the week and the full schedule; the program is derived from the level
     * and type.
     */
    void saveCloudCoach(CloudResponeseData responseData) {
        GetCreateCoachResponse coach =
                new Gson().fromJson(responseData.getData().toString(),
                        GetCreateCoachResponse.class);

        // If parsing yields null, no message is sent.
        if (coach != null) {
            GetCreateCoachResponseItem responseItem = coach.getItem();
            int[] options = CoachUtils.parseOptions(responseItem.getOptions());
            int serverLevel = options[0];
            int serverType = options[1];
            int serverWeek = CoachUtils.parseWeek(responseItem.getOptions());
            int serverProgram = CoachUtils.getProgram(serverLevel, serverType);

            String userId = PrefsUtil.getString(this, "ID", "");
            // The existing plan is cleared only when the response carries an id. A response without
            // an id keeps it and is reported as a failure with message 2.
            if (responseItem.get_id() != null) {
                CoachStorage.clearUserCoach(this, userId);
                CoachPlan coachPlan = new CoachPlanBuilder()
                        .setWeek(serverWeek)
                        .setType(serverType)
                        .setUserId(userId)
                        .setProgram(serverProgram)
                        .setId(responseItem.get_id())
                        .setOptions(responseItem.getOptions())
                        .setName(responseItem.getName())
                        .setExpectedDistances(responseItem.getExpectedDistances())
                        .setStartDate(responseItem.getStartDate())
                        .setSchedule(CoachStorage.formatSchedule(CoachUtils.parseSchedule(responseItem.getOptions())))
                        .build();

                // Saved with the application context, so the write does not hold this activity.
                CoachStorage.saveCoachPlan(getApplicationContext(), coachPlan);
                handler.sendEmptyMessage(1);
            } else {
                handler.sendEmptyMessage(2);
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                usernameText.setText(username);
                if (photo != null) photoImage.setImageBitmap(photo);
                break;
            case 1:
                dismissProgressDialog();
                Intent intent = new Intent(this, CoachCalenderActivity.class);
                finish();
                startActivity(intent);
                break;
            case 2:
                dismissProgressDialog();
                Toast.makeText(this, R.string.coach_editor_creating_fail, Toast.LENGTH_SHORT).show();
                break;
            case 3:
                String msgStr = getResources().getString(R.string.coach_editor_creating_dialog);
                showProgressDialog(msgStr);
                break;
        }
        return false;
    }

    private void showProgressDialog(String message) {
        // Created once and reused for later messages.
        if (progressDialog == null)
            progressDialog = new LoadingDialog(this);
        progressDialog.showMessage(message);
    }

    private void dismissProgressDialog() {
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    @Override
    public void onBackPressed() {
        // While the preview is showing, back only returns to editing; otherwise it reopens the
        // description screen at the same type and level.
        if (previewLayout.isShown()) {
            showEditMode();
        } else {
            Intent intent = new Intent(this, CoachDescriptionActivity.class);
            intent.putExtra("com.melrolia.smartsports.coach.creator.type", coachType);
            intent.putExtra("com.melrolia.smartsports.coach.chosen.LEVEL", level);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                if (!startsToday) {
                    // The chosen date is the end date; count back to the start
                    int durationInDays = CoachUtils.getSchedule(coachType, level).length - 1;
                    // Counting back by calendar days keeps the start at local midnight.
                    startDate = addDays(today, -durationInDays);
                } else {
                    startDate = today;
                }
                // The preview is shown only when the start date passes validateDuration; otherwise
                // its warning toast is the only effect.
                if (validateDuration()) showPreview();
                break;
            case R.id.tv_year:
            case R.id.tv_month:
            case R.id.tv_day:
                showDatePicker();
                break;
            case R.id.tv_set_time:
                showTimeModeDialog();
                break;
            case R.id.btn_check:
                // Runs the save on a worker thread; its result reaches this activity through the
                // handler.
                fetchCoach(this);
                break;

            default:
                break;
        }
    }

}
