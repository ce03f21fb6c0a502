/*
 * Checks the history query, navigation and chart rules against fixed runs around May 2023. Before
 * each test, the zone is set to Asia/Shanghai and the user id to u1, and then the runs are saved
 * with HistoryJobsTest.save. Grouped queries are read per local day, per day of a month and per
 * month of a year, and neighbour lookups start from the time set in CalendarController.
 * ChartCreateUtils builds one chart per scope and returns null when there are no runs. Two tests
 * add runs so that a chip-only period comes before the phone ones, and one opens
 * HistoryMainActivity to step months with its arrows.
 */
package com.melrolia.smartsports.runhistory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static com.melrolia.smartsports.runhistory.HistoryJobsTest.at;
import static com.melrolia.smartsports.runhistory.HistoryJobsTest.save;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.solrovel.antarun.R;

import com.melrolia.smartsports.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import lecho.lib.hellocharts.view.CustomColumnChartView;

@RunWith(RobolectricTestRunner.class)
public class HistoryRulesTest {

    static final TimeZone ZONE = TimeZone.getDefault();
    Application app;

    @Before
    public void runs() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        app = RuntimeEnvironment.getApplication();
        // save reads the user id from preferences, so it is set before any run is saved.
        Utils.setSharedPreferenceValue(app, "ID", "u1");
        // In local time the runs fall late on 30 April, twice on 1 May, at the start of 2 May and
        // on 1 June; the 18:00 run is smart and has no shoe.
        save("2023-04-30 22:00", 30, 4f, false, "s1");
        save("2023-05-01 07:30", 30, 5f, false, "s1"); // 23:30 UTC the day before
        save("2023-05-01 18:00", 20, 3f, true, null);
        save("2023-05-02 00:00", 60, 10f, false, "s1");
        save("2023-06-01 06:00", 40, 8f, false, "s1");
    }

    @After
    public void zone() {
        TimeZone.setDefault(ZONE);
    }

    static float column(CustomColumnChartView chart, int i) {
        // The value of the single bar in column i.
        return chart.getColumnChartData().getColumns().get(i).getValues().get(0).getValue();
    }

    @Test
    public void groupedQueriesSumPhoneAndChipRunsPerLocalDayAndMonth() throws Exception {
        // The local day of 1 May, chosen by any time within it.
        List<HistoryData> day = QueryRunningRecordsUtils.queryDailyRecordsByLocaleTimeMillis(app, at("2023-05-01 12:00"));
        assertEquals(2, day.size()); // [local midnight, next midnight): not 30 Apr 22:00, not 2 May 00:00
        // Runs come in start order, so the 07:30 phone run is first.
        assertEquals(5f, day.get(0).distance, 0f);
        assertEquals(3f, day.get(1).distance, 0f); // the chip run reads the chip columns
        assertNull(day.get(1).shoeName); // a run without shoes

        List<HistoryData> days = QueryRunningRecordsUtils.queryMonthlyRecordsByUTCTimeMillisChartDate(app, at("2023-05-14 12:00"));
        // May has runs on two days, the 1st and the 2nd, and each day's runs are summed.
        assertEquals(2, days.size());
        assertEquals("2023-05-01", days.get(0).startDate);
        // 8 km = 5 + 3 and 3000 s = 30 + 20 minutes, so 3000 / 8 gives the 375 s pace.
        assertEquals(8f, days.get(0).distance, 0.001f);
        assertEquals("3000", days.get(0).totalRuntime);
        assertEquals(375, days.get(0).avgSpeed); // pace recomputed from the day's totals
        assertEquals("2023-05-02", days.get(1).startDate);

        List<HistoryData> months = QueryRunningRecordsUtils.queryYearlyRecordsByUTCTimeMillisChartDate(app, at("2023-05-14 12:00"));
        // April, May and June 2023, the months with runs, in order.
        assertEquals(3, months.size());
        assertEquals("2023-04", months.get(0).startDate);
        assertEquals(4f, months.get(0).distance, 0.001f);
        // May: 5 + 3 + 10 km.
        assertEquals(18f, months.get(1).distance, 0.001f);
        assertEquals(8f, months.get(2).distance, 0.001f);
    }

    @Test
    public void neighbourRunsAreFoundPerScopeFromTheSelectedTime() throws Exception {
        // CalendarController holds the selected time that every lookup below reads; here it is the
        // 07:30 run.
        CalendarController.setTime(at("2023-05-01 07:30"));
        assertEquals(at("2023-05-01 18:00"), QueryRunningRecordsUtils.getNextRecordsTime(app, 1)); // next run that day
        // 0 when no earlier run falls in the scope, here that same day.
        assertEquals(0, QueryRunningRecordsUtils.getLastRecordsTime(app, 1));
        assertEquals(at("2023-05-02 00:00"), QueryRunningRecordsUtils.getNextRecordsTime(app, 2)); // next day with runs
        assertEquals(at("2023-06-01 06:00"), QueryRunningRecordsUtils.getNextRecordsTime(app, 3)); // next month
        assertEquals(at("2023-04-30 22:00"), QueryRunningRecordsUtils.getLastRecordsTime(app, 3)); // last month
        assertEquals(0, QueryRunningRecordsUtils.getLastRecordsTime(app, 4)); // nothing before 2023
        // May has 31 days and February 2024 has 29.
        assertEquals(31, DateFormatUtils.getMaxDaysByMillis(at("2023-05-14 12:00")));
        assertEquals(29, DateFormatUtils.getMaxDaysByMillis(at("2024-02-01 00:00")));
    }

    @Test
    public void chartsPlacePeriodsInTheirColumnsAndDrawNothingWithoutRuns() throws Exception {
        List<HistoryData> days = QueryRunningRecordsUtils.queryMonthlyRecordsByUTCTimeMillisChartDate(app, at("2023-05-14 12:00"));
        // Scope 3 is the month chart, with one column per day; day 1 is column 0.
        CustomColumnChartView month = ChartCreateUtils.createDistanceChart(app, days, 3, 0);
        assertEquals(31, month.getColumnChartData().getColumns().size());
        assertEquals(8f, column(month, 0), 0.001f);
        assertEquals(10f, column(month, 1), 0.001f);
        // maxData is static and holds the last built chart's largest value, here 10 km on 2 May.
        assertEquals(10f, ChartCreateUtils.mChartUtilData.maxData, 0f);

        List<HistoryData> months = QueryRunningRecordsUtils.queryYearlyRecordsByUTCTimeMillisChartDate(app, at("2023-05-14 12:00"));
        // Scope 4 gives twelve month columns, with January at 0 and May at 4.
        CustomColumnChartView year = ChartCreateUtils.createDistanceChart(app, months, 4, 0);
        assertEquals(12, year.getColumnChartData().getColumns().size());
        assertEquals(18f, column(year, 4), 0.001f);

        List<HistoryData> run = QueryRunningRecordsUtils.queryDailyRecordsByLocaleTimeMillis(app, at("2023-05-01 12:00"));
        CustomColumnChartView pace = ChartCreateUtils.createSpeedChart(app, run, 1, 0);
        // The 07:30 run's kilometre segments have speeds 300 to 340 s, and column 0 holds the
        // first, 300.
        assertEquals(300f, column(pace, 0), 0f);
        assertEquals(300f, ChartCreateUtils.mChartUtilData.maxData, 0f); // fastest km
        assertEquals(340f, ChartCreateUtils.mChartUtilData.minData, 0f); // slowest km

        List<List<HistoryData>> periods = Arrays.asList(null, run,
                QueryRunningRecordsUtils.queryDailyRecordsByLocaleDayMillis(app, at("2023-05-01 12:00")), days, months);
        for (int scope = 1; scope <= 4; scope++) { // every chart of every scope draws its runs
            List<HistoryData> l = periods.get(scope);
            assertNotNull(ChartCreateUtils.createSpeedChart(app, l, scope, 0));
            assertNotNull(ChartCreateUtils.createStepFreqChart(app, l, scope, 0));
            assertNotNull(ChartCreateUtils.createStepStrideChart(app, l, scope, 0));
            assertNotNull(ChartCreateUtils.createAVGSpeedChart(app, l, scope, 0));
            assertNotNull(ChartCreateUtils.createCalorieChart(app, l, scope, 0));
            assertNotNull(ChartCreateUtils.createClimbChart(app, l, scope, 0));
            // Only the run scope, 1, gives no distance chart.
            assertEquals(scope == 1, ChartCreateUtils.createDistanceChart(app, l, scope, 0) == null);
        }
        List<HistoryData> none = new ArrayList<>();
        // With an empty list, every chart of every scope is null.
        for (int scope = 1; scope <= 4; scope++) {
            assertNull(ChartCreateUtils.createDistanceChart(app, none, scope, 0));
            assertNull(ChartCreateUtils.createSpeedChart(app, none, scope, 0));
            assertNull(ChartCreateUtils.createStepFreqChart(app, none, scope, 0));
            assertNull(ChartCreateUtils.createStepStrideChart(app, none, scope, 0));
            assertNull(ChartCreateUtils.createAVGSpeedChart(app, none, scope, 0));
            assertNull(ChartCreateUtils.createCalorieChart(app, none, scope, 0));
            assertNull(ChartCreateUtils.createClimbChart(app, none, scope, 0));
        }
    }

    @Test
    public void yearSummaryAveragesEachMonthWhenAChipOnlyMonthComesFirst() throws Exception {
        save("2023-02-10 07:00", 30, 5f, true, null); // chip-only month before the phone months
        save("2023-06-15 06:00", 20, 4f, false, "s1"); // June: 60 min over 12 km
        // The chip-only February now comes first in the list, ahead of the phone-run months.
        List<HistoryData> months = QueryRunningRecordsUtils.queryYearlyRecordsByUTCTimeMillisChartDate(app, at("2023-05-14 12:00"));
        // The months are now February, April, May and June, so June is index 3.
        assertEquals("2023-06", months.get(3).startDate);
        assertEquals(300, months.get(3).avgSpeed); // 3600 s / 12 km, not the two paces summed
    }

    @Test
    public void monthSpeedChartHasOneColumnPerDayOfTheMonth() throws Exception {
        List<HistoryData> june = QueryRunningRecordsUtils.queryMonthlyRecordsByUTCTimeMillisChartDate(app, at("2023-06-14 12:00"));
        // June has 30 days, so both pace charts have 30 columns rather than May's 31.
        assertEquals(30, ChartCreateUtils.createSpeedChart(app, june, 3, 0).getColumnChartData().getColumns().size());
        assertEquals(30, ChartCreateUtils.createAVGSpeedChart(app, june, 3, 0).getColumnChartData().getColumns().size());
    }

    /** On the times tab (view mode 1) and the day tab (2), the month arrows from the 31st land in February. */
    @Test
    public void monthArrowsStepOneMonthFromTheLastDays() throws Exception {
        // Both tabs use CalendarController's static time, which the arrows move.
        for (int mode : new int[]{1, 2}) {
            Intent tab = new Intent(app, HistoryMainActivity.class).putExtra(HistoryMainActivity.KEY_VIEW_MODE, mode)
                    .putExtra(HistoryMainActivity.KEY_SELECT_TIME, at("2023-03-31 12:00"));
            HistoryMainActivity a = Robolectric.buildActivity(HistoryMainActivity.class, tab).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            // Stepping left from 31 March must land in February and not stay in March.
            a.findViewById(R.id.left_arrow).performClick();
            assertEquals(Calendar.FEBRUARY, CalendarController.getTimeValue().month);
            // Resets the shared time to 31 January before the right arrow is tried.
            CalendarController.setTime(at("2023-01-31 12:00"));
            a.findViewById(R.id.right_arrow).performClick();
            assertEquals(Calendar.FEBRUARY, CalendarController.getTimeValue().month);
        }
    }

    @Test
    public void monthSummaryAveragesEachDayWhenAChipOnlyDayComesFirst() throws Exception {
        save("2023-05-05 07:00", 30, 5f, true, null); // chip-only day between phone days
        save("2023-05-10 07:00", 30, 5f, false, "s1");
        save("2023-05-10 18:00", 30, 5f, false, "s1"); // 10 May: 60 min over 10 km
        // The days with runs are now 1, 2, 5 and 10 May, so 10 May is index 3.
        List<HistoryData> days = QueryRunningRecordsUtils.queryMonthlyRecordsByUTCTimeMillisChartDate(app, at("2023-05-14 12:00"));
        assertEquals("2023-05-10", days.get(3).startDate);
        assertEquals(360, days.get(3).avgSpeed); // 3600 s / 10 km, not the two paces summed
    }
}
