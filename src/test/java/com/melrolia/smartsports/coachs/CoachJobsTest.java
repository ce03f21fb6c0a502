/*
 * End-to-end Robolectric tests of coaching plans. The first test builds a plan through the drawer,
 * creator, description and editor screens. It then checks the copy on the test server, the local
 * course and reminder rows, and the scheduled alarms, and renames and deletes the plan from its
 * calendar screen. The second test saves a plan directly and fires its earliest alarm. It follows
 * the notification into the countdown dialog, then checks that the alarms come back after a boot
 * broadcast and after the coach provider is set up again. CoachRulesTest reuses the static helpers
 * here.
 */
package com.melrolia.smartsports.coachs;

import static com.melrolia.smartsports.TestEnv.open;
import static com.melrolia.smartsports.TestEnv.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melrolia.smartsports.AntaActivity;
import com.melrolia.smartsports.TestEnv;
import com.melrolia.smartsports.coachs.provider.CoachProvider;
import com.solrovel.antarun.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/** C1 and C2: a coaching plan made from the drawer, and its reminders. */
@RunWith(RobolectricTestRunner.class)
public class CoachJobsTest {
    static Context app() {
        return TestEnv.app();
    }

    /**
     * The BLE service binding is registered before AntaActivity is built; GeneralSettingsTest does
     * the same by hand before building the main screen.
     */
    static AntaActivity mainScreen(Intent intent) {
        TestEnv.bindBleService();
        return Robolectric.buildActivity(AntaActivity.class, intent).setup().get();
    }

    /**
     * Fires the drawer item as if it were tapped and returns the intent that item started, taken
     * from the main screen's shadow, or null if none was started.
     */
    static Intent drawer(Activity main, int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        return shadowOf(main).getNextStartedActivity();
    }

    /** The screen this one has started already (unlike TestEnv.next, no wait). */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        // getNextStartedActivity removes the oldest intent not yet taken, so these calls must
        // follow the order in which the screens were started.
        return open(cls, shadowOf(from).getNextStartedActivity());
    }

    /** Rows of the user's course and its reminders that lie ahead. */
    static int[] localPlan(String user) {
        // Courses are counted for this user only.
        Cursor c = app().getContentResolver().query(CoachContract.CONTENT_URI, null, "user_id = ?", new String[]{user}, null);
        int courses = c.getCount();
        c.close();
        // Reminder rows are filtered only by a start_time later than now in milliseconds, with no
        // user filter.
        Cursor e = app().getContentResolver().query(CourseEventContract.CONTENT_URI, null, "start_time > ?",
                new String[]{String.valueOf(System.currentTimeMillis())}, null);
        int ahead = e.getCount();
        e.close();
        return new int[]{courses, ahead};
    }

    /**
     * Keeps the server's record order, so after the seeded plan the plan made in the test is at
     * index 1.
     */
    static List<JsonObject> serverPlans(String user) {
        List<JsonObject> plans = new ArrayList<JsonObject>();
        for (JsonObject c : TestEnv.server().records("coach")) {
            if (c.get("CreateUserId").getAsString().equals(user)) plans.add(c);
        }
        return plans;
    }

    static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Iterates over a copy of the scheduled list, so cancelling alarms cannot disturb the loop.
     */
    static void cancelAll() {
        for (ShadowAlarmManager.ScheduledAlarm a : new ArrayList<>(alarms().getScheduledAlarms())) {
            ((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).cancel(a.operation);
        }
    }

    @Test
    public void c1PlanMadeFromTheDrawerIsKeptRenamedAndDeleted() {
        String user = TestEnv.signedInUser("coach-c1@example.com", "secret1");
        Calendar past = Calendar.getInstance();
        past.add(Calendar.DATE, -60);
        // Seeds one past plan on the server only, so the history list has a row and the server
        // later holds two plans for this user.
        new com.melrolia.smartsports.cloud.CloudClient(app()).createCoach(CoachUtils.cloudRequest("Name", "Old 10k",
                "Options", "2,1,6", "StartDate", past.getTimeInMillis(), "EndDate", past.getTimeInMillis(), "ExpectedDistances", 50f));
        AntaActivity main = mainScreen(null);

        // No plan is stored locally yet, so the coaching item opens the creator; with a running
        // plan it opens the calendar instead, as CoachRulesTest shows.
        CoachCreatorActivity creator = open(CoachCreatorActivity.class, drawer(main, R.id.nav_coaching_coursee));
        shadowOf(creator).clickMenuItem(R.id.menu_history);
        CoachHistoryListActivity history = next(creator, CoachHistoryListActivity.class);
        final ListView list = (ListView) history.findViewById(R.id.coach_list);
        // History fills from the server asynchronously, so the test idles for up to 15 s until the
        // one seeded row appears.
        TestEnv.idleUntil(() -> list.getAdapter().getCount() == 1, 15000);
        assertEquals("Old 10k", ((TextView) list.getAdapter().getView(0, null, list).findViewById(android.R.id.text1)).getText());

        shadowOf(creator).clickMenuItem(R.id.menu_stretching_exercises);
        StretchingActivity stretching = next(creator, StretchingActivity.class);
        ListView stages = (ListView) stretching.findViewById(R.id.stretching_listView);
        int[] stageIds = {R.id.relativeLayout1, R.id.relativeLayout2, R.id.relativeLayout3, R.id.relativeLayout4,
                R.id.relativeLayout5, R.id.relativeLayout6};
        // For each of the six stages, clicking row i shows its layout and Back hides it again, so
        // each pass starts with every stage hidden.
        for (int i = 0; i < 6; i++) {
            stages.performItemClick(null, i, i);
            assertEquals(View.VISIBLE, stretching.findViewById(stageIds[i]).getVisibility());
            stretching.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertEquals(View.INVISIBLE, stretching.findViewById(stageIds[i]).getVisibility());
        }

        creator.findViewById(R.id.view_half).performClick();
        CoachDescriptionActivity description = next(creator, CoachDescriptionActivity.class);
        description.findViewById(R.id.btn_level2).performClick();
        // Picking level 2 draws exactly one chart into chart_frame and shows 8 weeks in total.
        assertEquals(1, ((ViewGroup) description.findViewById(R.id.chart_frame)).getChildCount());
        assertEquals("8", text(description, R.id.tv_total_week));
        description.findViewById(R.id.btn_chose).performClick();

        CoachEditorActivity editor = next(description, CoachEditorActivity.class);
        ((EditText) editor.findViewById(R.id.et_plan_name)).setText("Spring half");
        editor.findViewById(R.id.tv_day).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DATE, 10);
        picker.updateDate(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the picker's date callback run before OK is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        editor.findViewById(R.id.btn_ok).performClick();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.layout_create_buttons).getVisibility());
        editor.findViewById(R.id.btn_check).performClick();
        // finished as it opens the calendar (the list of started screens still holds the Bluetooth request)
        TestEnv.idleUntil(editor::isFinishing, 15000);

        assertEquals(2, serverPlans(user).size());
        JsonObject sent = serverPlans(user).get(1);
        assertEquals("Spring half", sent.get("Name").getAsString());
        // The sent Options end in level 2 and the 8 weeks shown earlier, as in "3,2,8".
        assertEquals("3,2,8", sent.get("Options").getAsString());
        int[] local = localPlan(user);
        assertEquals(1, local[0]);
        // Each future reminder row has exactly one scheduled alarm.
        assertEquals(local[1], alarms().getScheduledAlarms().size());
        // With 8 weeks × 4 = 32, the plan must yield more than four future reminders per week on
        // average.
        assertTrue(local[1] > 8 * 4);

        // The editor started the calendar as it finished, and that intent is taken here.
        CoachCalenderActivity calendar = next(editor, CoachCalenderActivity.class);
        assertEquals("Spring half", text(calendar, R.id.coach_name_textview));
        assertEquals("Half marathon", text(calendar, R.id.coach_title));
        assertEquals("Level 2", text(calendar, R.id.activity_coach_calender_level_textview));

        calendar.findViewById(R.id.coach_edit_imageview).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.coach_modify_name_edittext)).setText("Autumn half");
        rename.findViewById(R.id.coach_modify_name_ok_btn).performClick();
        // The name label changes only after the rename has been handled, so the test waits for it
        // and then checks that the server record and the local row both hold the new name.
        TestEnv.idleUntil(() -> "Autumn half".equals(text(calendar, R.id.coach_name_textview)), 15000);
        assertEquals("Autumn half", serverPlans(user).get(1).get("Name").getAsString());
        Cursor row = app().getContentResolver().query(CoachContract.CONTENT_URI, new String[]{"name"}, "user_id = ?", new String[]{user}, null);
        row.moveToFirst();
        assertEquals("Autumn half", row.getString(0));
        row.close();

        // Confirming the delete removes the new plan from the server, leaving the seeded one, and
        // also removes the local course and every alarm.
        shadowOf(calendar).clickMenuItem(R.id.menu_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.coach_delete_ok_btn).performClick();
        TestEnv.idleUntil(calendar::isFinishing, 15000);
        assertEquals(1, serverPlans(user).size());
        assertEquals(0, localPlan(user)[0]);
        assertEquals(0, alarms().getScheduledAlarms().size());
    }

    @Test
    public void c2ReminderOpensItsDialogAndAlarmsComeBackAfterReboot() {
        String user = TestEnv.signedInUser("coach-c2@example.com", "secret1");
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DATE, 5);
        // Saving straight into storage schedules the plan's alarms without the screens; this count
        // is the baseline for both reschedule checks below.
        CoachStorage.saveCoachPlan(app(), new CoachPlanBuilder().setWeek(4).setType(1).setUserId(user).setProgram(1)
                .setId("c2").setOptions("1,1,4").setName("Five k").setExpectedDistances(40f).setStartDate(start.getTimeInMillis())
                .setSchedule(CoachStorage.formatSchedule(CoachUtils.getSchedule(1, 1))).build());
        int scheduled = alarms().getScheduledAlarms().size();

        // Robolectric orders scheduled alarms by trigger time, so min gives the earliest; firing
        // it posts the reminder with notification ID 1.
        alarms().fireAlarm(Collections.min(alarms().getScheduledAlarms()));
        shadowOf(Looper.getMainLooper()).idle();
        Notification reminder = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(1);
        assertNotNull(reminder);
        Intent open = shadowOf(reminder.contentIntent).getSavedIntent();
        // opened with no screen of the app behind it, the dialog hands its extras to the main screen
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = open.getComponent();
        task.numActivities = 1;
        ShadowActivityManager tasks = shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE));
        // A task list whose only activity is the dialog makes it behave as opened alone; the list
        // is emptied right after, so the main screen built next does not see it.
        tasks.setTasks(Collections.singletonList(task));
        CoachLesson_CountDownDialog alone = Robolectric.buildActivity(CoachLesson_CountDownDialog.class, open).setup().get();
        tasks.setTasks(Collections.<ActivityManager.RunningTaskInfo>emptyList());
        // The dialog's forwarded intent goes to a new main screen, which starts the countdown
        // dialog again, and the latest dialog then shows the text.
        next(mainScreen(shadowOf(alone).getNextStartedActivity()), CoachLesson_CountDownDialog.class);
        // The reminder's dayleft extra is what fills the coach_willstart text.
        String daysLeft = open.getStringExtra("dayleft");
        assertEquals(app().getString(R.string.coach_willstart, daysLeft),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.short_time_text_id)).getText().toString());

        // With every alarm cancelled, the boot broadcast alone must restore the same number as
        // before.
        cancelAll();
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(scheduled, alarms().getScheduledAlarms().size());
        cancelAll();
        // Setting up the provider again must also reschedule the alarms; this happens
        // asynchronously, so the test waits up to 15 s.
        Robolectric.setupContentProvider(CoachProvider.class, "com.melrolia.smartshoes.coach.calendar");
        TestEnv.idleUntil(() -> alarms().getScheduledAlarms().size() == scheduled, 15000);
    }
}
