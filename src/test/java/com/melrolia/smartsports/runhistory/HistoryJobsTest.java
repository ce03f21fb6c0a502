/*
 * Runs the run-history screens end to end on Robolectric, with runs saved through DataManager the
 * way the run screens save them. Before each test, the default zone is set to Asia/Shanghai, a
 * user signs in, a shoe is added on the test server and five runs are saved: two on this month's
 * 14th, one on its 20th, one in another month of this year and one two years back. After each test
 * the zone is restored. openHistory starts from the main screen's runs button, and
 * openFirstRunOf14th taps the 14th in the month grid and opens its first run. The tests then walk
 * the period tabs, the run's track, analysis and charts, and the share flow, idling the main
 * looper until each expected state holds.
 */
package com.melrolia.smartsports.runhistory;

import static com.melrolia.smartsports.TestEnv.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.melrolia.smartsports.AntaActivity;
import com.melrolia.smartsports.TestEnv;
import com.melrolia.smartsports.service.gps.CustLocation;
import com.melrolia.smartsports.service.runcore.DataManager;
import com.melrolia.smartsports.service.runcore.OverViewData;
import com.melrolia.smartsports.service.runcore.SegmentData;
import com.melrolia.smartsports.utils.FihDate;
import com.melrolia.smartsports.utils.Utils;
import com.melrolia.smartsports.view.SharePageActivity;
import com.solrovel.antarun.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import lecho.lib.hellocharts.view.AbstractChartView;
import lecho.lib.hellocharts.view.CustomColumnChartView;

@RunWith(RobolectricTestRunner.class)
public class HistoryJobsTest {

    static final TimeZone ZONE = TimeZone.getDefault();
    Application app;
    /** Today's year and month, where history opens: the runs are on its 14th and 20th, another month and two years back. */
    Calendar today;
    String thisMonth;

    @Before
    public void runs() throws Exception {
        // Asia/Shanghai keeps UTC+8 with no daylight saving, so the local times parsed by at use
        // one offset all year.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        app = RuntimeEnvironment.getApplication();
        String me = TestEnv.signedInUser("h@run.example", "pwh");
        today = Calendar.getInstance();
        // A "yyyy-MM-" prefix, so thisMonth + "14 07:30" parses as this month's 14th.
        thisMonth = new SimpleDateFormat("yyyy-MM-").format(today.getTime());
        int year = today.get(Calendar.YEAR);
        // The server's shoe id is given to the phone runs, which is why the run analysis shows the
        // name "Trail".
        String shoe = TestEnv.server().addUserShoe(me, "Brand", "ANTA", "Name", "Trail", "IsSmart", "false");
        save(thisMonth + "14 07:30", 30, 5f, false, shoe);
        // The smart run has no shoe and, in save, gets no GPS track.
        save(thisMonth + "14 18:00", 60, 10f, true, null);
        save(thisMonth + "20 08:00", 20, 3f, false, shoe);
        // In January the other-month run moves to 3 February, so it stays in this year but out of
        // the month shown; the year total counts its 8 km either way.
        save(year + (today.get(Calendar.MONTH) == Calendar.JANUARY ? "-02-03 06:00" : "-01-03 06:00"), 40, 8f, false, shoe);
        save((year - 2) + "-07-01 06:00", 50, 9f, false, shoe);
    }

    @After
    public void zone() {
        TimeZone.setDefault(ZONE);
    }

    static long at(String when) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(when).getTime();
    }

    /** A run saved the way the run screens save it (DataManager.saveRunningData). */
    static void save(String when, int minutes, float km, boolean smart, String shoe) throws Exception {
        long start = at(when);
        // The end is the start plus the run's minutes; both are stored as UTC strings and as
        // millis.
        long end = start + minutes * 60000L;
        OverViewData o = new OverViewData();
        o.mUserId = Utils.getSharedPreferenceStringValue(RuntimeEnvironment.getApplication(), "ID", "");
        o.mShoesId = shoe;
        o.mIsSmart = smart;
        o.mStartTime = FihDate.getCurrentUTCdatetimeAsString(new Date(start));
        o.mStartTime_Intenal = start;
        o.mEndTime = FihDate.getCurrentUTCdatetimeAsString(new Date(end));
        o.mEndTime_Intenal = end;
        // Running time is stored as seconds in a string, so 30 minutes gives "1800".
        o.mRunningTime = String.valueOf(minutes * 60);
        o.mPhoneDistance = o.mChipDistance = km;
        o.mPhoneSteps = o.mChipSteps = minutes * 160;
        o.mPhoneStepFreq = o.mChipStepFreq = 160;
        o.mPhoneCal = o.mChipCal = km * 60;
        // Pace is in seconds per km, so 30 min over 5 km gives 360. Velocity is in km/h, 10 for
        // the same run. Stride is in cm, about 104.17 for 5 km in 4800 steps.
        o.mPhoneAvgSpeed = o.mChipAvgSpeed = (int) (minutes * 60 / km);
        o.mPhoneAvgVelocity = o.mChipAvgVelocity = km * 60 / minutes;
        o.mPhoneStepStride = o.mChipStepStride = km * 100000 / (minutes * 160);
        // Only 5 km runs get no climb, which is why the 14th's 07:30 run shows 0.00 in analysis
        // and -- on the share page.
        o.mGpsClimb = km == 5f ? 0f : 12.5f;
        DataManager dm = new DataManager(RuntimeEnvironment.getApplication());
        List<CustLocation> track = new ArrayList<>();
        // One minute segment per minute, plus a kilometre segment for each minute with i < km. A 5
        // km run therefore has five kilometre segments, with speeds 300, 310, 320, 330 and 340.
        for (int i = 0; i < minutes; i++) {
            SegmentData s = new SegmentData();
            s.setmDate(start + i * 60000L);
            s.setSpeed(300 + i % 5 * 10);
            s.setVelocity(12f);
            s.setCalorie(10f + i % 3);
            // Altitude rises by one each minute, from 40 to 69 for a 30-minute run.
            s.setAltitude(40f + i);
            s.setStepFreq(150 + i % 20);
            s.setStepStride(100f + i % 7);
            dm.inputMinuteSegmentData(s);
            if (i < km) {
                dm.inputKilometreSegmentData(s);
            }
            track.add(new CustLocation(start + i * 60000L, 31.2 + i * 0.001, 121.4, 3f));
        }
        // Only phone runs get a GPS track; smart runs are saved without one.
        if (!smart) {
            dm.inputAllGpsRawData(track);
        }
        dm.inputOverViewData(o);
        // A null from saveRunningData fails the setup.
        assertNotNull(dm.saveRunningData());
    }

    static void idleUntil(BooleanSupplier done) {
        TestEnv.idleUntil(done, 10000);
    }

    /** The next screen started by the app (skipping the system's Bluetooth request). */
    static Intent started(android.app.Activity from) {
        Intent[] next = new Intent[1];
        // getNextStartedActivity hands out each started intent once, so one without a component,
        // such as the Bluetooth request, is passed over and the wait goes on; the one-slot array
        // lets the lambda return the intent.
        idleUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null && next[0].getComponent() != null);
        return next[0];
    }

    static Fragment shown(HistoryMainActivity a) {
        // Each tab and each opened run is shown as the fragment in R.id.fragment, so tests read
        // the current screen from there.
        return a.getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    /** History as the main screen's "runs" button opens it. */
    HistoryMainActivity openHistory() throws Exception {
        AntaActivity main = TestEnv.mainScreen("h@run.example", "pwh");
        main.findViewById(R.id.main_running_times_layout).performClick();
        Intent intent = started(main);
        assertEquals(HistoryMainActivity.class.getName(), intent.getComponent().getClassName());
        HistoryMainActivity a = Robolectric.buildActivity(HistoryMainActivity.class, intent).setup().get();
        // Idling the main looper lets the history screen finish the work it posts while starting.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** Taps a day of this month in the month grid, in the column its weekday header names. */
    void tapDay(HistoryMainActivity a, int day) {
        View root = shown(a).getView();
        List<String> names = Arrays.asList(a.getResources().getStringArray(R.array.weekday_cn_text));
        int first = names.indexOf(text(root, R.id.day_in_week_1));
        // Header indexes 1 to 6 equal the Calendar constants for Sunday to Friday, and index 0 is
        // Saturday, so firstDay is the weekday of the grid's first column.
        int firstDay = first == 0 ? Calendar.SATURDAY : first; // the array starts on Saturday
        Calendar c = Calendar.getInstance();
        c.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), 1);
        // The cell index counts from the grid's top-left, and the 1st is preceded by the days from
        // firstDay to its own weekday. If the 1st is a Wednesday (4) and the grid starts on Sunday
        // (1), the offset is 3, so the 14th is cell 16: column 2 of row 2.
        int cell = (c.get(Calendar.DAY_OF_WEEK) - firstDay + 7) % 7 + day - 1;
        View grid = ((AntaViewSwitcher) root.findViewById(R.id.monthSwitcher)).getCurrentView();
        // The touch point is the centre of that cell in a 7-by-6 grid; for cell 16 that is 2.5/7
        // of the width and 2.5/6 of the height.
        float x = (cell % 7 + 0.5f) * grid.getWidth() / 7, y = (cell / 7 + 0.5f) * grid.getHeight() / 6;
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, make a tap.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Circles drawn by the month grid: the selected day's and one dot per day with runs. */
    static int circles(View grid) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(grid.getWidth(), grid.getHeight(), Bitmap.Config.ARGB_8888));
        // Drawing onto a bitmap canvas lets the legacy canvas shadow record each circle painted.
        grid.draw(canvas);
        return ((ShadowLegacyCanvas) Shadow.extract(canvas)).getCirclePaintHistoryCount();
    }

    /** Times tab: this month's 14th and 20th are marked; a tapped day lists its runs; a click on the first opens its track. */
    HistoryMainActivity openFirstRunOf14th() throws Exception {
        HistoryMainActivity a = openHistory();
        View root = shown(a).getView();
        View grid = ((AntaViewSwitcher) root.findViewById(R.id.monthSwitcher)).getCurrentView();
        // Waits until the runs are loaded into the grid: one dot each for the 14th and the 20th,
        // plus the selected day's circle.
        idleUntil(() -> circles(grid) == 3);
        tapDay(a, 14);
        idleUntil(() -> root.findViewById(R.id.times_in_single_day_layout).getVisibility() == View.VISIBLE
                && "2".equals(text(root, R.id.times_count_text)));
        ListView list = root.findViewById(R.id.history_record_list);
        // Populating builds the list's child views so the first row's text can be read.
        shadowOf(list).populateItems();
        // The 30-minute run saved first on the 14th.
        assertEquals("07:30:00 ~ 08:00:00", text(list.getChildAt(0), R.id.history_time_text));
        shadowOf(list).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(a) instanceof RunHistoryTrackFragment);
        return a;
    }

    @Test
    public void h1CalendarsListRunsAndGridsShowPeriodTotals() throws Exception {
        HistoryMainActivity a = openFirstRunOf14th();

        // month tab: this month's totals
        shadowOf(a).clickMenuItem(R.id.menu_month);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(a) instanceof HistoryYearlyFragment);
        View month = shown(a).getView();
        // The month total is 18 km: 5 + 10 on the 14th and 3 on the 20th.
        idleUntil(() -> Utils.floatFormat().format(18f).equals(text(month, R.id.track_record_activity_his_distance_textview)));
        assertEquals(String.valueOf(today.get(Calendar.YEAR)), text(month, R.id.selected_time));
        assertEquals(a.getResources().getStringArray(R.array.simple_month_name)[today.get(Calendar.MONTH)],
                text(month, R.id.report_time_text));
        // 110 minutes: 30 + 60 + 20.
        assertEquals(Utils.secToTime(110 * 60), text(month, R.id.track_record_activity_his_runtime_textview));

        // year tab: this year's totals
        shadowOf(a).clickMenuItem(R.id.menu_year);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(a) instanceof HistorySixYearlyFragment);
        View year = shown(a).getView();
        // The year total of 26 km adds the other month's 8 km, while the run from two years back
        // stays out.
        idleUntil(() -> Utils.floatFormat().format(26f).equals(text(year, R.id.track_record_activity_his_distance_textview)));
        assertEquals(String.valueOf(today.get(Calendar.YEAR)), text(year, R.id.selected_time));
        // Calories are saved as km * 60, so 26 km gives 1560.
        assertEquals(Utils.floatFormat().format(26 * 60f), text(year, R.id.track_record_activity_his_cal_textview));
        year.findViewById(R.id.left_arrow).performClick(); // six years back: no runs
        idleUntil(() -> String.valueOf(today.get(Calendar.YEAR) - 6).equals(text(year, R.id.selected_time))
                && "--".equals(text(year, R.id.track_record_activity_his_distance_textview)));
        assertEquals("--", text(year, R.id.track_record_activity_speed_per_hour_textview));

        // the coach calendar asks for the day tab, at its selected day (CoachCalenderActivity.openRunHistory)
        Intent coach = new Intent(app, HistoryMainActivity.class).putExtra(HistoryMainActivity.KEY_VIEW_MODE, 2)
                .putExtra(HistoryMainActivity.KEY_SELECT_TIME, at(thisMonth + "14 12:00"));
        HistoryMainActivity day = Robolectric.buildActivity(HistoryMainActivity.class, coach).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(day) instanceof HistoryMonthlyFragment);
        tapDay(day, 14);
        idleUntil(() -> shown(day) instanceof RunHistoryStatisticRecordsListFragment);
        View stats = shown(day).getView();
        // Both runs of the 14th are listed, and the day's distance is 5 + 10 = 15 km.
        idleUntil(() -> ((ListView) stats.findViewById(R.id.records_list)).getAdapter().getCount() == 2);
        assertEquals(Utils.floatFormat().format(15f), text(stats, R.id.track_record_activity_his_distance_textview));
    }

    @Test
    public void h2RunDetailTrackAnalysisAndEveryChart() throws Exception {
        HistoryMainActivity a = openFirstRunOf14th();
        View track = shown(a).getView();
        idleUntil(() -> track.findViewById(R.id.running_history_share_button).getVisibility() == View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idle();
        // The 07:30 run is a phone run, saved with a GPS track.
        assertFalse(ShadowToast.showedToast(a.getString(R.string.history_no_gps_data))); // the run has a track

        track.findViewById(R.id.tab_statistic).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View analysis = shown(a).getView();
        // The analysis tab shows this run's own 5 km, not a day total.
        idleUntil(() -> text(analysis, R.id.track_record_activity_his_distance_textview).equals(Utils.floatFormat().format(5f)));
        assertEquals("Trail", text(analysis, R.id.track_record_activity_his_content_shoes_name_textview));
        // Shows 0.00 because save gives 5 km runs no climb.
        assertEquals("0.00", text(analysis, R.id.track_record_activity_his_climb_textview));

        analysis.findViewById(R.id.tab_chart).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View charts = shown(a).getView();
        ViewGroup frame = charts.findViewById(R.id.chart_frame);
        // The frame holds one chart at a time, and the first one shown is the pace column chart.
        idleUntil(() -> frame.getChildCount() == 1);
        assertTrue(frame.getChildAt(0) instanceof CustomColumnChartView);
        // 300 s, the first kilometre segment's speed, shown as minutes and seconds.
        assertEquals("5'0''", text(charts, R.id.first_value)); // fastest km of the run
        assertEquals("Slowest pace", text(charts, R.id.second_label_name));
        // 340 s, the fifth kilometre segment's speed.
        assertEquals("5'40''", text(charts, R.id.second_value));
        for (int tab : new int[] {R.id.view_sub_tab_step_freq, R.id.view_sub_tab_step_stride,
                R.id.view_sub_tab_avg_speed, R.id.view_sub_tab_calorie, R.id.view_sub_tab_climb}) {
            // Each sub-tab replaces the frame's single chart with its own.
            charts.findViewById(tab).performClick();
            assertEquals(1, frame.getChildCount());
            assertTrue(frame.getChildAt(0) instanceof AbstractChartView);
        }
        // The climb tab, clicked last, reads 40 + 29 = 69 from the last of the run's 30 minute
        // segments, shown with two decimals.
        assertEquals("69.00", text(charts, R.id.first_value)); // top altitude of the run's minutes
    }

    @Test
    public void h3ShareBuildsTheImageForTheSharePage() throws Exception {
        HistoryMainActivity a = openFirstRunOf14th();
        View track = shown(a).getView();
        idleUntil(() -> track.findViewById(R.id.running_history_share_button).getVisibility() == View.VISIBLE);
        track.findViewById(R.id.running_history_share_button).performClick();
        // The share button starts the configure page for the open run.
        Intent share = started(a);
        HistoryShareConfigurePage page = Robolectric.buildActivity(HistoryShareConfigurePage.class, share).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View result = page.getWindow().getDecorView();
        assertEquals("--", text(result, R.id.running_result_climb_textview)); // no climb on this run
        // The metre unit stays shown even when the value is --.
        assertEquals(page.getString(R.string.result_unit_m),
                text(result, R.id.run_history_track_record_climb_unit_textview));

        page.findViewById(R.id.running_result_info_publish_checkbox).performClick(); // map and bar only
        // Publishing starts the share preview, with the path of the image written for it as an
        // extra.
        page.findViewById(R.id.running_result_publish_button).performClick();
        Intent preview = started(page);
        assertEquals(SharePageActivity.class.getName(), preview.getComponent().getClassName());
        // A non-empty file shows the image was written before the preview was started.
        assertTrue(new File(preview.getStringExtra(SharePageActivity.SHARING_IMAGE_URL)).length() > 0);
    }
}
