/*
 * Drives one indoor phone run from the main screen to a published record, checking the run screen,
 * the result screen, the server's upload, the local run history and the main screen totals along
 * the way. The public static helpers are the steps other tests can reuse: startRun opens the run
 * screen, slide reveals the controls, finish ends the run through its dialog, runUntil advances
 * the clock, and publish uploads from the result screen. They share the RunningManager held by
 * chip.service and the server from TestEnv. finish needs the controls that slide shows, and
 * publish needs the result screen that only a finished run of a minute or more opens.
 */
package com.melrolia.smartsports.indoorun;

import static com.melrolia.smartsports.AntaActivityTest.chip;
import static com.melrolia.smartsports.AntaActivityTest.mainScreen;
import static com.melrolia.smartsports.AntaActivityTest.open;
import static com.melrolia.smartsports.TestEnv.app;
import static com.melrolia.smartsports.TestEnv.text;
import static com.melrolia.smartsports.TestEnv.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.JsonObject;
import com.melrolia.smartsports.AntaActivity;
import com.melrolia.smartsports.TestEnv;
import com.melrolia.smartsports.provider.SportsProviderContract;
import com.melrolia.smartsports.provider.SportsProviderContract.RunHistoryTable;
import com.melrolia.smartsports.service.runcore.RunningManager;
import com.melrolia.smartsports.service.runcore.RunningManagerTest;
import com.melrolia.smartsports.shoes.SelectShoesActivity;
import com.solrovel.antarun.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.text.DecimalFormat;

@RunWith(RobolectricTestRunner.class)
public class RunIndoorActivityTest {

    /** Main screen button, no shoes, the countdown: the run screen of that kind. */
    public static <T extends Activity> T startRun(AntaActivity main, int button, Class<T> screen) {
        main.findViewById(button).performClick();
        open(SelectShoesActivity.class).findViewById(R.id.noselect).performClick();
        return open(screen);
    }

    /** Slides the lock up, which shows the run controls. */
    public static void slide(Activity run) {
        View v = run.findViewById(R.id.run_slide_view);
        // The touch goes down one pixel above the bottom edge so it lands inside the view, then
        // moves and lifts at y 0, dragging the whole height; for a 200 by 400 view that is down at
        // (100, 399) and up at (100, 0).
        float x = v.getWidth() / 2f, y = v.getHeight() - 1;
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, 0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 0, 0));
        // If the drag did not take, the controls stay hidden and every later click on them would
        // miss, so the test stops here instead.
        assertEquals(View.VISIBLE, run.findViewById(R.id.contrl_layout).getVisibility());
    }

    /** Slide, "finish", and the dialog's finish button; true when the dialog warned of a run under a minute. */
    public static boolean finish(Activity run) {
        slide(run);
        run.findViewById(R.id.run_finish_button).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // The warning's visibility is read before the dialog's finish button is pressed, while the
        // dialog's views are still the ones the finish click produced.
        boolean shortRun = d.findViewById(R.id.short_time_text_id).getVisibility() == View.VISIBLE;
        d.findViewById(R.id.finish_run_btn).performClick();
        return shortRun;
    }

    /** Keeps the run going until its clock shows the given second, calling perSecond on each tick. */
    public static void runUntil(int second, Runnable perSecond) {
        RunningManager rm = chip.service.getRunningManager();
        // A one-element array holds the last second seen, because a lambda can only capture
        // effectively final locals.
        int[] last = {-1};
        until(() -> {
            int t = rm.getEllapsedTimeInt();
            // perSecond runs once each time the clock value changes, not on every poll; if the
            // clock skips from 4 to 6 it runs once for that jump.
            if (t != last[0]) {
                last[0] = t;
                perSecond.run();
            }
            return t >= second;
        }, (second + 20) * 1000L);
    }

    /** Publishes the result and returns the run the stand-in server got for this user. */
    public static JsonObject publish(Activity result, String user) {
        // The count taken before the click is the index the new record will have in the server's
        // list.
        int before = TestEnv.server().records("run").size();
        result.findViewById(R.id.running_result_publish_button).performClick();
        until(() -> TestEnv.server().records("run").size() > before
                && text(result, R.id.running_result_toolbar_title).equals(result.getString(R.string.share_page_title)), 10000);
        JsonObject up = TestEnv.server().records("run").get(before);
        assertEquals(user, up.get("UserId").getAsString());
        return up;
    }

    @Test
    public void indoorPhoneRunFromMainScreenToPublishedRun() {
        String me = TestEnv.signedInUser("m2@run.example", "pw123456");
        SensorManager sm = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        // Registers an accelerometer with Robolectric's sensor manager so the run has a sensor to
        // read and RunningManagerTest.steps has one to feed.
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        AntaActivity main = mainScreen();
        RunningManager rm = chip.service.getRunningManager();

        // a run under a minute ends without a result
        RunIndoorActivity run = startRun(main, R.id.main_indoor_sport, RunIndoorActivity.class);
        // Waiting for the first second makes the run real but far under a minute, so finish must
        // report the short-run warning, close the screen and start no result screen.
        until(() -> rm.getEllapsedTimeInt() > 0, 15000);
        assertTrue(finish(run));
        assertTrue(run.isFinishing());
        assertNull(shadowOf(app()).getNextStartedActivity());

        run = startRun(main, R.id.main_indoor_sport, RunIndoorActivity.class);
        // Three steps are fed on each clock second for ten seconds, enough for distance, calories
        // and pace to leave their zero texts.
        runUntil(10, () -> RunningManagerTest.steps(sm, 3));
        assertNotEquals("0.00", text(run, R.id.run_miles_value));
        assertNotEquals("0.00", text(run, R.id.main_total_consume));
        assertNotEquals("0'0\"", text(run, R.id.run_speed_value));
        RunIndoorActivity running = run;
        TestEnv.idleUntil(() -> "0:00:10".equals(text(running, R.id.run_time_value)), 5000); // the tick's update is posted

        slide(run);
        run.findViewById(R.id.pause_resume_btn).performClick();
        // While paused, 2.5 seconds of wall time pass and 20 steps are fed, yet the clock and step
        // count must stay exactly as captured here.
        int paused = rm.getEllapsedTimeInt();
        String steps = rm.getStepCount_result();
        long end = System.currentTimeMillis() + 2500;
        until(() -> System.currentTimeMillis() > end, 15000);
        RunningManagerTest.steps(sm, 20);
        assertEquals(paused, rm.getEllapsedTimeInt());
        assertEquals(steps, rm.getStepCount_result());
        run.findViewById(R.id.pause_resume_btn).performClick();
        // Running past 61 seconds makes the run long enough that finish shows no short-run warning
        // and opens the result screen.
        runUntil(61, () -> RunningManagerTest.steps(sm, 3));

        assertFalse(finish(run));
        IndoorRunningResultActivity result = open(IndoorRunningResultActivity.class);
        until(() -> !text(result, R.id.running_result_distance_textview).isEmpty(), 15000);
        String distance = text(result, R.id.running_result_distance_textview);
        assertEquals(rm.getDistance_result(), distance);
        assertEquals(rm.getEllapsedTime(), text(result, R.id.running_result_runtime_textview));
        assertEquals(rm.getCallorie_result(), text(result, R.id.running_result_cal_textview));

        JsonObject up = publish(result, me);
        assertEquals(Float.parseFloat(distance), up.get("PhoneDistance").getAsFloat(), 0.001);
        assertEquals(rm.getEllapsedTimeInt(), up.get("RunningTime").getAsInt());
        assertEquals(Float.parseFloat(rm.getCallorie_result()), up.get("PhoneCalorie").getAsFloat(), 0.01);
        assertEquals(Integer.parseInt(rm.getStepCount_result()), up.get("PhoneSteps").getAsInt());
        // RunType 1 is what this indoor phone run uploads.
        assertEquals(1, up.get("RunType").getAsInt());
        // Only one history row may exist for this user, and it must hold the uploaded distance and
        // steps and be marked as uploaded.
        try (Cursor c = app().getContentResolver().query(SportsProviderContract.URI_RUNHISTORY, null,
                RunHistoryTable.COLUMN_USER_ID + "=?", new String[] {me}, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(up.get("PhoneDistance").getAsFloat(), c.getFloat(c.getColumnIndex(RunHistoryTable.COLUMN_PHONE_DISTENCE)), 0.001);
            assertEquals(up.get("PhoneSteps").getAsInt(), c.getInt(c.getColumnIndex(RunHistoryTable.COLUMN_PHONE_STEPS)));
            assertEquals(1, c.getInt(c.getColumnIndex(RunHistoryTable.COLUMN_IS_UPLOADED)));
        }
        // the main screen counts the run once (the pull from the server finds it stored)
        AntaActivity again = Robolectric.buildActivity(AntaActivity.class).setup().get();
        until(() -> text(again, R.id.main_total_times).equals("1"), 15000);
        // The main screen formats distance with "#.##", up to two decimals and no trailing zeros:
        // 1.5 shows as "1.5" and 1.234 as "1.23".
        assertEquals(new DecimalFormat("#.##").format(up.get("PhoneDistance").getAsFloat()),
                text(again, R.id.main_total_length));
    }
}
