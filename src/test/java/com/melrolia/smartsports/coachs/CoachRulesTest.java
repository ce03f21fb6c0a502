/*
 * Robolectric tests of the coaching rules. One test covers the start-date checks in the editor and
 * the stored course span. It also covers each reminder type's alarm time and extras: type 1 at
 * 9:00 each day, type 2 at 18:00 on run days with that day's km, type 3 at 22:00 on the last day.
 * Another shows the receiver reminding only when a day's runs fall short, reporting the plan's
 * total once at its end, and reporting a past end once after boot. The helpers build days, plans
 * and runs for these tests.
 */
package com.melrolia.smartsports.coachs;

import static com.melrolia.smartsports.TestEnv.open;
import static com.melrolia.smartsports.TestEnv.text;
import static com.melrolia.smartsports.coachs.CoachJobsTest.alarms;
import static com.melrolia.smartsports.coachs.CoachJobsTest.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.melrolia.smartsports.TestEnv;
import com.melrolia.smartsports.provider.SportsProviderContract.RunHistoryTable;
import com.melrolia.smartsports.provider.SportsProviderContract;
import com.melrolia.smartsports.runhistory.CalendarController;
import com.melrolia.smartsports.shoes.SelectShoesActivity;
import com.solrovel.antarun.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** The rules of C1/C2: start-date checks, the saved schedule and its alarm times, the three reminders. */
@RunWith(RobolectricTestRunner.class)
public class CoachRulesTest {

    /**
     * Returns today moved by fromToday days at the given hour, with minutes, seconds and
     * milliseconds zeroed, in the default time zone; day(28, 22) is 22:00:00.000 four weeks ahead.
     */
    static Calendar day(int fromToday, int hour) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, fromToday);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /**
     * Sets the picker's date, idles so the date callback runs, then presses OK, leaving the
     * editor's warning toast or preview to reflect the choice.
     */
    static void pick(CoachEditorActivity editor, int fromToday) {
        editor.findViewById(R.id.tv_day).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar c = day(fromToday, 0);
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        editor.findViewById(R.id.btn_ok).performClick();
    }

    /**
     * Clearing the user's coach first makes each call replace the plan. The plan is 4 weeks of
     * type 1 at level 1, starting at 7:00 on the chosen day.
     */
    static void plan(String user, int startFromToday) {
        CoachStorage.clearUserCoach(app(), user);
        CoachStorage.saveCoachPlan(app(), new CoachPlanBuilder().setWeek(4).setType(1).setUserId(user).setProgram(1)
                .setId("p" + startFromToday).setOptions("1,1,4").setName("Five k").setExpectedDistances(40f)
                .setStartDate(day(startFromToday, 7).getTimeInMillis())
                .setSchedule(CoachStorage.formatSchedule(CoachUtils.getSchedule(1, 1))).build());
    }

    /**
     * One run-history row per call, with its start time and phone distance as given.
     */
    static void run(String user, long start, float km) {
        ContentValues v = new ContentValues();
        v.put(RunHistoryTable.COLUMN_USER_ID, user);
        v.put(RunHistoryTable.COLUMN_START_TIME_INTENAL, start);
        v.put(RunHistoryTable.COLUMN_PHONE_DISTENCE, km);
        app().getContentResolver().insert(SportsProviderContract.URI_RUNHISTORY, v);
    }

    /**
     * nth counts down only on alarms of the wanted type, so alarm(2, 1) is the second type-2 alarm
     * in the shadow's list order; if there are fewer, it throws.
     */
    static ScheduledAlarm alarm(int type, int nth) {
        for (ScheduledAlarm a : alarms().getScheduledAlarms()) {
            if (shadowOf(a.operation).getSavedIntent().getIntExtra("type", 0) == type && nth-- == 0) return a;
        }
        throw new AssertionError("no alarm of type " + type);
    }

    static NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void editorChecksTheStartAndSavesEachReminderAtItsTime() {
        String user = TestEnv.signedInUser("coach-rules1@example.com", "secret1");
        Intent intent = new Intent(app(), CoachEditorActivity.class)
                .putExtra("com.melrolia.smartsports.coach.creator.type", 1).putExtra("com.melrolia.smartsports.coach.chosen.LEVEL", 1);
        CoachEditorActivity editor = open(CoachEditorActivity.class, intent);
        View preview = editor.findViewById(R.id.layout_coach_editor_preview);
        // Today is rejected with the first warning, and 29 days ahead with the second.
        pick(editor, 0);
        assertEquals(app().getString(R.string.coach_editor_warning_date1), ShadowToast.getTextOfLatestToast());
        pick(editor, 29);
        assertEquals(app().getString(R.string.coach_editor_warning_date2), ShadowToast.getTextOfLatestToast());
        // After that dialog is closed with btn_end, the picked date sets the end. Day 27 gives the
        // third warning and keeps the preview hidden. Day 55 shows the preview, and the span runs
        // from day 28 to day 55, 28 days for the 4-week plan.
        editor.findViewById(R.id.tv_set_time).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_end).performClick();
        pick(editor, 27);
        assertEquals(app().getString(R.string.coach_editor_warning_date3), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, preview.getVisibility());
        pick(editor, 28 + 27);
        assertEquals(View.VISIBLE, preview.getVisibility());
        assertEquals("End date  " + new SimpleDateFormat("yyyy  MM  dd", Locale.US).format(day(55, 0).getTime()),
                text(editor, R.id.tv_preview_finish_time));

        editor.findViewById(R.id.btn_check).performClick();
        TestEnv.idleUntil(editor::isFinishing, 15000);
        Cursor course = app().getContentResolver().query(CoachContract.CONTENT_URI, null, "user_id = ?", new String[]{user}, null);
        course.moveToFirst();
        // The stored start is midnight of day 28, and the stored end is 22:00 on day 55, the time
        // of the end reminder.
        assertEquals(day(28, 0).getTimeInMillis(), course.getLong(course.getColumnIndex("pstime")));
        assertEquals(day(55, 22).getTimeInMillis(), course.getLong(course.getColumnIndex("petime")));
        course.close();

        // One km value per plan day; runs counts the days with a positive distance, and index 27
        // is the last day, set at 5 km.
        float[] km = CoachUtils.getSchedule(1, 1);
        int runs = 0;
        for (float k : km) if (k > 0) runs++;
        assertEquals(5f, km[27], 0);
        int[] count = new int[4];
        for (ScheduledAlarm a : alarms().getScheduledAlarms()) {
            Intent fired = shadowOf(a.operation).getSavedIntent();
            int type = fired.getIntExtra("type", 0);
            count[type]++;
            // d is the whole number of days from the start midnight; a trigger 2 days and 9 hours
            // in gives 2.375, floored to 2.
            int d = (int) Math.floor((a.getTriggerAtMs() - day(28, 0).getTimeInMillis()) / 86400000.0);
            // Each alarm's intent carries its own trigger time as triggerAtTime.
            assertEquals(a.getTriggerAtMs(), fired.getLongExtra("triggerAtTime", 0));
            if (type == 1) {
                assertEquals(day(28 + d, 9).getTimeInMillis(), a.getTriggerAtMs());
                // A type-1 alarm stores minus its day number as mileage, so day 3 gives "-3".
                assertEquals(String.valueOf(-d), fired.getStringExtra("mileage"));
            } else if (type == 2) {
                assertEquals(day(28 + d, 18).getTimeInMillis(), a.getTriggerAtMs());
                assertEquals(km[d], Float.parseFloat(fired.getStringExtra("mileage")), 0);
            } else {
                assertEquals(day(55, 22).getTimeInMillis(), a.getTriggerAtMs());
                assertEquals(1, fired.getIntExtra("sub_type_time_end", 0));
            }
        }
        // At least 27 daily reminders, one type-2 alarm per run day, and a single end alarm.
        assertTrue(count[1] >= 27);
        assertEquals(runs, count[2]);
        assertEquals(1, count[3]);
    }

    @Test
    public void receiverRemindsOfTheDaysKmAndReportsThePlansEndOnce() {
        String user = TestEnv.signedInUser("coach-rules2@example.com", "secret1");
        plan(user, 2);
        ScheduledAlarm firstRun = alarm(2, 0), secondRun = alarm(2, 1), end = alarm(3, 0);
        // The runs are 1 km before the first run reminder and 10 km before the second. A 7 km run
        // falls on day 1, before the plan starts, and 2.5 km comes before the end alarm.
        run(user, firstRun.getTriggerAtMs() - 3600000, 1f);
        run(user, secondRun.getTriggerAtMs() - 3600000, 10f);
        run(user, day(1, 12).getTimeInMillis(), 7f);
        run(user, end.getTriggerAtMs() - 3600000, 2.5f);

        // One km falls short of the day's target, so a notification opens the dialog with flg 1
        // and the shortfall to two decimals; a 3 km day would give "2.00".
        alarms().fireAlarm(firstRun);
        shadowOf(Looper.getMainLooper()).idle();
        Intent dialog = shadowOf(notifications().getActiveNotifications()[0].getNotification().contentIntent).getSavedIntent();
        assertEquals(1, dialog.getIntExtra("flg", -1));
        assertEquals(String.format(Locale.US, "%.2f", Float.parseFloat(shadowOf(firstRun.operation).getSavedIntent()
                .getStringExtra("mileage")) - 1f), dialog.getStringExtra("distance"));
        notifications().cancelAll();
        // Ten km meets the second run day's target, so no notification is posted.
        alarms().fireAlarm(secondRun);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, notifications().getActiveNotifications().length);

        alarms().fireAlarm(end);
        shadowOf(Looper.getMainLooper()).idle();
        Intent result = shadowOf((android.app.Application) app()).getNextStartedActivity();
        assertEquals(CoachFinishActivity.class.getName(), result.getComponent().getClassName());
        // The reported total is 1 + 10 + 2.5 = 13.5 km; the 7 km run before the start is left out.
        assertEquals(13.5f, result.getFloatExtra("user_mileage", 0), 0.001f);
        assertTrue(text(open(CoachFinishActivity.class, result), R.id.afterfinish_relativeLayout2_text3_data).startsWith("13.5 km"));

        // A plan that started 40 days ago has already ended, so a boot posts the end notification.
        // The second boot, after cancelling, posts nothing, which shows the end is reported only
        // once.
        plan(user, -40);
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app().getString(R.string.coach_notity_time_end), shadowOf(notifications().getActiveNotifications()[0]
                .getNotification()).getContentText());
        notifications().cancelAll();
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, notifications().getActiveNotifications().length);
    }

    /** Two runs on a plan day that together meet its km: no reminder. */
    @Test
    public void runsOfADayAddUpForItsReminder() {
        String user = TestEnv.signedInUser("coach-rules4@example.com", "secret1");
        plan(user, 2);
        ScheduledAlarm firstRun = alarm(2, 0);
        float km = Float.parseFloat(shadowOf(firstRun.operation).getSavedIntent().getStringExtra("mileage"));
        // The two runs sum to km + 0.5, so with km = 4 they give 2 + 2.5 = 4.5, enough to cover
        // the day.
        run(user, firstRun.getTriggerAtMs() - 3 * 3600000, km / 2);
        run(user, firstRun.getTriggerAtMs() - 3600000, km / 2 + 0.5f);
        alarms().fireAlarm(firstRun);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, notifications().getActiveNotifications().length);
    }

    @Test
    public void runningPlanOpensItsCalendarWhereTodaysRunStarts() {
        String user = TestEnv.signedInUser("coach-rules3@example.com", "secret1");
        // The plan began 3 days ago and is running, so the drawer item opens its calendar.
        plan(user, -3);
        CalendarController.initTime(); // as a new process has it: no day picked in history yet
        CoachCalenderActivity calendar = open(CoachCalenderActivity.class,
                CoachJobsTest.drawer(CoachJobsTest.mainScreen(null), R.id.nav_coaching_coursee));
        assertEquals(app().getString(R.string.coach_marathon_start_title_text), text(calendar, R.id.coach_status_textview));
        assertEquals("Sat", text(calendar, R.id.day_in_week_1)); // the grid below starts on Saturday too (en_US)

        DayView month = (DayView) calendar.monthSwitcher.getCurrentView();
        Calendar first = day(0, 0);
        first.set(Calendar.DAY_OF_MONTH, 1);
        // Calendar.SATURDAY is 7, so a month starting on a Tuesday (3) puts the 1st in column (3 −
        // 7 + 7) % 7 = 3. The 10th is then cell 3 + 9 = 12, row 1, column 5.
        int cell = (first.get(Calendar.DAY_OF_WEEK) - Calendar.SATURDAY + 7) % 7 + day(0, 0).get(Calendar.DAY_OF_MONTH) - 1;
        // Takes the centre of that cell in a 7-column, 6-row grid that fills the view.
        float x = (cell % 7 + 0.5f) * month.getWidth() / 7f, y = (cell / 7 + 0.5f) * month.getHeight() / 6f;
        // A single ACTION_UP at the cell centre is enough to select the day and open its info
        // dialog.
        month.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        Dialog info = ShadowDialog.getLatestDialog();
        // Today is index 3 of the schedule because the plan began 3 days ago; the distance is
        // shown with one decimal in the default locale.
        assertEquals(String.format("%.1f", CoachUtils.getSchedule(1, 1)[3]),
                ((android.widget.TextView) info.findViewById(R.id.coach_info_dailog_expect_distance_textview)).getText());
        assertEquals(View.VISIBLE, info.findViewById(R.id.coach_info_dailog_out_indoor_run_ll).getVisibility());
        info.findViewById(R.id.coach_info_dailog_outdoor_imagebutton).performClick();
        Intent shoes = shadowOf(calendar).getNextStartedActivity();
        assertEquals(SelectShoesActivity.class.getName(), shoes.getComponent().getClassName());
        // The outdoor choice opens shoe selection with SportType 1.
        assertEquals(1, shoes.getIntExtra("SportType", 0));
    }
}
