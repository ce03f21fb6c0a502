/*
 * Drives two flows on Robolectric: the ground-contact test screen fed by a simulated shoe chip,
 * and the report screen over stored ground-contact results. The first test clicks start and waits
 * for the chip to enter mode 2. It then walks the chip with set stance times and checks the result
 * panel, the contact chart and the saved science-history row, and that rebuilding the finished
 * screen writes one PK history row. The second test inserts science-history rows through the
 * content resolver and reads them back through the report's lists. Both tests begin with
 * PkRaceTest.start, and the @After hook calls PkRaceTest.noRun after each one.
 */
package com.melrolia.smartsports.pkrun2;

import static com.melrolia.smartsports.TestEnv.app;
import static com.melrolia.smartsports.TestEnv.next;
import static com.melrolia.smartsports.TestEnv.open;
import static com.melrolia.smartsports.TestEnv.text;
import static com.melrolia.smartsports.TestEnv.until;
import static com.melrolia.smartsports.pkrun.PkRaceTest.scienceScreen;
import static com.melrolia.smartsports.pkrun.PkRaceTest.withShoes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.melrolia.smartsports.pkrun.PkRaceTest;
import com.melrolia.smartsports.provider.SportsProviderContract;
import com.melrolia.smartsports.provider.SportsProviderContract.ScienceHistoryTable;
import com.melrolia.smartsports.shoes.SelectShoesModeActivity;
import com.melrolia.smartsports.utils.Utils;
import com.solrovel.antarun.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Date;

import lecho.lib.hellocharts.model.SelectedValue;
import lecho.lib.hellocharts.view.LineChartView;
import standin.ShoeChip;

/** P2 (the ground-contact test on the chip) and P3 (its history report), from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class GroundTestTest {
    @After
    public void leave() {
        // Paired with the PkRaceTest.start call that opens both tests in this class.
        PkRaceTest.noRun();
    }

    @Test
    public void p2GroundTestChartAndSavedAverage() throws Exception {
        ShoeChip chip = PkRaceTest.start();
        // The intent is built as the science screen builds it for this user and chip, with the
        // R.id.toright choice made through withShoes; its SHOES_ID extra is later compared with
        // the saved row.
        Intent intent = withShoes(scienceScreen("ground2@run.example", chip), R.id.toright);
        ActivityController<PKRunningActivity2> screen = Robolectric.buildActivity(PKRunningActivity2.class, intent).setup();
        PKRunningActivity2 test = screen.get();
        test.findViewById(R.id.start).performClick();
        // Waits until the start click has put the chip in mode 2 before any step is walked.
        until(() -> chip.mode == 2);
        chip.walk(2);
        chip.stanceMs = 360;
        // These two steps at 360 ms stance follow two at the chip's default stance, so the chart
        // below holds four accepted contacts.
        chip.walk(2);
        chip.stanceMs = 600; // a 680 ms contact lies outside 180..500 ms and is dropped
        chip.walk(1);
        View panel = test.findViewById(R.id.pkresearch_allrelativelayout);
        // The result panel shows when the test ends, so its texts are read only after this wait.
        until(panel::isShown);
        String ms = test.getString(R.string.ms);
        assertEquals("20" + test.getString(R.string.second), text(panel, R.id.pkresearch_allrelativelayout_1_timetextview));
        assertEquals("320.0" + ms, text(panel, R.id.pkresearch_allrelativelayout_2_textview1));
        LineChartView chart = (LineChartView) ((ViewGroup) test.findViewById(R.id.fragment2)).getChildAt(0);
        // Four points: the fifth step, walked at 600 ms stance, adds none.
        assertEquals(4, chart.getLineChartData().getLines().get(0).getValues().size());
        // Selecting index 2, the first of the 360 ms steps, fills the panel's three ground_layout
        // fields.
        chart.selectValue(new SelectedValue(0, 2, SelectedValue.SelectedValueType.NONE));
        assertEquals("30" + ms, text(panel, R.id.ground_layout_left_data));
        assertEquals("360" + ms, text(panel, R.id.ground_layout_mid_data));
        assertEquals("50" + ms, text(panel, R.id.ground_layout_right_data));

        // The finished test is stored in the science-history table, so the first row read back
        // carries the same average, running time and shoe id shown on screen.
        Cursor row = app().getContentResolver().query(SportsProviderContract.URI_SCIENCEHISTORY, null, null, null, null);
        assertTrue(row.moveToFirst());
        assertEquals(320f, row.getFloat(row.getColumnIndex(ScienceHistoryTable.COLUMN_AVG_GROUND_TIME)), 0f);
        assertEquals("20", row.getString(row.getColumnIndex(ScienceHistoryTable.COLUMN_RUNING_TIME)));
        assertEquals(intent.getStringExtra(PKRunningActivity2.SHOES_ID), row.getString(row.getColumnIndex(ScienceHistoryTable.COLUMN_SHOE_ID)));
        row.close();
        screen.recreate(); // the finished test is built again, as on a rotation, and is stored once
        Thread.sleep(1000); // the PK history row is written on a thread
        Cursor pk = app().getContentResolver().query(SportsProviderContract.URI_PKHISTORY, null, null, null, null);
        // A count of exactly one shows that the second build of the finished screen does not write
        // again.
        assertEquals(1, pk.getCount());
        pk.close();
    }

    /** The report lists the user's five newest tests, newest first; a topic opens its explanation. */
    @Test
    public void p3ReportListsTestsAndOpensATopic() throws Exception {
        // Only PkRaceTest.start is needed here; no chip is passed to the science screen.
        PkRaceTest.start();
        SelectShoesModeActivity mode = scienceScreen("ground3@run.example", null);
        // Rows must carry this id to be listed; the app keeps the signed-in user's id under "ID".
        String me = Utils.getSharedPreferenceStringValue(app(), "ID", "");
        long day = 86400000L;
        // Seven rows a day apart: rows 1 to 6 belong to this user with averages 201 to 206 ms, and
        // row 7, the newest, belongs to another user, so it must not appear.
        for (int i = 1; i <= 7; i++) {
            ContentValues v = new ContentValues();
            v.put(ScienceHistoryTable.COLUMN_USER_ID, i == 7 ? "someone else" : me);
            v.put(ScienceHistoryTable.COLUMN_START_TIME_INTENAL, i * day);
            v.put(ScienceHistoryTable.COLUMN_RUN_TYPE, 4);
            v.put(ScienceHistoryTable.COLUMN_RUNING_TIME, "30");
            v.put(ScienceHistoryTable.COLUMN_AVG_GROUND_TIME, 200f + i);
            app().getContentResolver().insert(SportsProviderContract.URI_SCIENCEHISTORY, v);
        }
        // The tomid choice opens the history report instead of a new test.
        mode.findViewById(R.id.tomid).performClick();
        GroundHistroyReport report = open(GroundHistroyReport.class, next(mode));
        ListView tests = report.findViewById(R.id.listView);
        // The adapter is set only after the report has loaded its rows, so it is awaited before
        // counting.
        until(() -> tests.getAdapter() != null);
        ListAdapter rows = tests.getAdapter();
        // Five of this user's six rows, started 6, 5, 4, 3 and 2 days after the epoch; the oldest,
        // day 1 at 201 ms, is left out.
        assertEquals(5, rows.getCount());
        // The expected date is formatted in the default time zone, as the row's date is.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        // The newest row is day 6. Its text is the date, four spaces, the running time with the
        // seconds unit, four spaces, and the average 206 with the ms unit; the stored float 206 is
        // shown without a fraction.
        assertEquals(sdf.format(new Date(6 * day)) + "    30" + report.getString(R.string.second) + "    206"
                + report.getString(R.string.ms), text(rows.getView(0, null, tests), R.id.data));
        // The last of the five rows is day 2, with an average of 202.
        assertTrue(text(rows.getView(4, null, tests), R.id.data).endsWith("202" + report.getString(R.string.ms)));

        ListView topics = report.findViewById(R.id.listView2);
        // Clicking position 2 of the topic list opens the third topic.
        topics.performItemClick(null, 2, 2);
        GroundHistroyReportDataAvtivity topic = open(GroundHistroyReportDataAvtivity.class, next(report));
        // The topic screen shows the third title and its third layout.
        assertEquals(report.getString(R.string.ground_data_title3), text(topic.getWindow().getDecorView(), R.id.title1));
        assertTrue(topic.findViewById(R.id.relativeLayout3).isShown());
    }
}
