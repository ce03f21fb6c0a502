/*
 * Builds hellocharts views of calorie history at four scales. These are a 12-column year chart
 * keyed by month, a month chart with one column per day, a per-record column chart padded to at
 * least 12 columns, and a smoothed line for one session padded to at least 15 points. Each builder
 * fills its columns or points and tracks the largest value for the Y axis and whether any value is
 * above zero. When no value is above zero it marks the chart empty and sets the no-data text, and
 * it finishes by letting ChartCreateUtils.resetViewPortBaseBottom fit the viewport to the column
 * count and maximum. The remaining helpers turn calorie samples into a line over minutes of the
 * day and compute the max, min and average over samples or history rows.
 */
package com.melrolia.smartsports.runhistory;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.solrovel.antarun.R;
import com.melrolia.smartsports.cloud.CalorieData;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import lecho.lib.hellocharts.gesture.ContainerScrollType;
import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.util.ChartUtils;
import lecho.lib.hellocharts.view.CustomColumnChartView;
import lecho.lib.hellocharts.view.CustomLineChartView;

public class CalorieChartUtil {

    /**
     * Each row's month from DateFormatUtils.getMonthOfYear is used directly as a list index, so it
     * must fall inside the list from generateEmptyYearColumn or set throws
     * IndexOutOfBoundsException.
     */
    public static View createCalorieChartYear(Context context, List<HistoryData> calData) {
        boolean isEmpty = true;
        int numColumns = 12;
        float maxNum = 0;
        List<Column> columns = ChartCreateUtils.generateEmptyYearColumn();
        Column column;
        for (HistoryData row : calData) {
            int month = DateFormatUtils.getMonthOfYear(row.getStartTimeMillis());
            column = ChartCreateUtils.generateColumnValue(row.totalCal);

            // Rows in the same month overwrite each other rather than adding up, while maxNum
            // still counts every row, so the Y axis can reach above any drawn column.
            columns.set(month, column);
            // Totals that are all zero or negative leave the chart marked empty.
            if (row.totalCal > 0) {
                isEmpty = false;
            }
            maxNum = Math.max(maxNum, row.totalCal);
        }

        String xAxisName = context.getResources().getString(R.string.chart_axis_label_month);
        String yAxisName = context.getResources().getString(R.string.chart_axis_label_cal);
        Axis axisX = ChartCreateUtils.generateIntAxis(numColumns).setName(xAxisName);
        Axis axisY = ChartCreateUtils.generateAxisByStep(0f, maxNum, 10).setName(yAxisName)
                .setHasLines(true);

        ColumnChartData data = new ColumnChartData(columns);
        data.setAxisXBottom(axisX);
        data.setAxisYLeft(axisY);

        CustomColumnChartView columnChart = new CustomColumnChartView(context);
        columnChart.setZoomEnabled(false);
        columnChart.setValueSelectionEnabled(true);
        columnChart.setContainerScrollEnabled(true, ContainerScrollType.HORIZONTAL);
        columnChart.setColumnChartData(data);
        columnChart.setCompareLabel(context.getResources().getString(
                R.string.compare_label_text_month));
        columnChart
                .setCompareValueUnit(context.getResources().getString(
                        R.string.run_history_track_record_cal_unit));

        if (isEmpty) {
            columnChart.setEmpty(true);
            columnChart.setNoContentText(context.getResources().getString(
                    R.string.chart_calorie_no_data_text));
        }

        ChartCreateUtils.resetViewPortBaseBottom(columnChart, numColumns, maxNum);
        return columnChart;
    }

    /**
     * Returns null for a null list; a non-null list is expected to hold at least one row, since
     * get(0) sits outside the ParseException handling.
     */
    public static View createCalorieChartMonth(Context context, List<HistoryData> calData) {
        if (null != calData) {
            boolean isEmpty = true;
            int numColumns = 31;
            float maxNum = 0;
            try {
                // The first row's month decides how many day columns there are; if parsing fails,
                // the default of 31 stays.
                numColumns = DateFormatUtils.getMaxDaysByMillis(calData.get(0).getStartTimeMillis());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            List<Column> columns = ChartCreateUtils.generateEmptyMonthColumn(numColumns);
            Column column;
            for (HistoryData row : calData) {
                int day = DateFormatUtils.getDayOfMonth(row.getStartTimeMillis());
                column = ChartCreateUtils.generateColumnValue(row.totalCal);

                // Day of month counts from 1 while list indexes count from 0, so the 1st lands in
                // column 0.
                columns.set(day - 1, column);
                if (row.totalCal > 0) {
                    isEmpty = false;
                }
                maxNum = Math.max(maxNum, row.totalCal);
            }

            String xAxisName = context.getResources().getString(R.string.chart_axis_label_day);
            String yAxisName = context.getResources().getString(R.string.chart_axis_label_cal);
            Axis axisX = ChartCreateUtils.generateIntAxis(numColumns).setName(xAxisName);
            Axis axisY = ChartCreateUtils.generateAxisByStep(0f, maxNum, 10).setName(yAxisName)
                    .setHasLines(true);

            ColumnChartData data = new ColumnChartData(columns);
            data.setAxisXBottom(axisX);
            data.setAxisYLeft(axisY);

            CustomColumnChartView columnChart = new CustomColumnChartView(context);
            columnChart.setZoomEnabled(false);
            columnChart.setValueSelectionEnabled(true);
            columnChart.setContainerScrollEnabled(true, ContainerScrollType.HORIZONTAL);
            columnChart.setColumnChartData(data);
            columnChart.setCompareLabel(context.getResources().getString(
                    R.string.compare_label_text_day));
            columnChart.setCompareValueUnit(context.getResources().getString(
                    R.string.run_history_track_record_cal_unit));

            if (isEmpty) {
                columnChart.setEmpty(true);
                columnChart.setNoContentText(context.getResources().getString(
                        R.string.chart_calorie_no_data_text));
            }

            ChartCreateUtils.resetViewPortBaseBottom(columnChart, numColumns, maxNum);
            return columnChart;
        } else {
            return null;
        }
    }

    /**
     * Draws one column per record in list order, padding with zero columns up to MIN_AXIS_COL so
     * that a short list still spans 12 slots.
     */
    public static View createCalorieChartDay(Context context, List<HistoryData> dataList) {
        final int MIN_AXIS_COL = 12;
        int numColumns;
        int numSubcolumns = 1;
        boolean isEmpty = true;
        // For example, 3 records give 12 columns and 13 X-axis slots, while 20 records give 20
        // columns and 21 slots.
        numColumns = Math.max(dataList.size(), MIN_AXIS_COL);
        int maxAxisX = numColumns + 1;// for decoration
        int maxdataY = 0;
        float tempCol = 0.0f;
        List<Column> columns = new ArrayList<Column>();
        List<SubcolumnValue> values;
        for (int i = 0; i < numColumns; ++i) {
            values = new ArrayList<SubcolumnValue>();
            if (i < dataList.size()) {
                tempCol = dataList.get(i).totalCal;
            } else {
                tempCol = 0.0f;
            }
            if (tempCol > 0) {
                isEmpty = false;
            }
            for (int j = 0; j < numSubcolumns; ++j) {
                values.add(new SubcolumnValue(tempCol, ChartUtils.pickColor()));
            }

            Column column = new Column(values);
            column.setHasLabels(false);
            column.setHasLabelsOnlyForSelected(true);
            columns.add(column);

            // The axis top is the value plus 1.5, truncated: 120.3 gives 121, and a later 121.4
            // raises it to 122.
            if (maxdataY < tempCol) {
                maxdataY = (int) (tempCol + 1.5f);
            }
        }

        String xAxisName = context.getResources().getString(R.string.chart_axis_label_times);
        String yAxisName = context.getResources().getString(R.string.chart_axis_label_cal);

        Axis axisX = ChartCreateUtils.generateIntAxis(maxAxisX).setName(xAxisName);
        Axis axisY = ChartCreateUtils.generateAxisByStep(0f, maxdataY, 10).setName(yAxisName)
                .setHasLines(true);

        ColumnChartData data = new ColumnChartData(columns);
        data.setAxisXBottom(axisX);
        data.setAxisYLeft(axisY);

        CustomColumnChartView columnChart = new CustomColumnChartView(context);
        columnChart.setZoomType(ZoomType.HORIZONTAL);
        columnChart.setValueSelectionEnabled(true);
        columnChart.setContainerScrollEnabled(true, ContainerScrollType.HORIZONTAL);
        columnChart.setColumnChartData(data);

        if (isEmpty) {
            columnChart.setEmpty(true);
            columnChart.setNoContentText(context.getResources().getString(
                    R.string.chart_calorie_no_data_text));
        }

        ChartCreateUtils.resetViewPortBaseBottom(columnChart, maxAxisX, maxdataY);
        return columnChart;
    }

    /**
     * Plots the calorie samples of the record at pos against their index, padding with zeros up to
     * 15 points; pos must be a valid index into dataList.
     */
    public static View createCalorieChartByTimes(Context context, List<HistoryData> dataList,
            int pos) {
        boolean isEmpty = true;
        final int MIN_AXIS_COL = 15;

        HistoryData data = dataList.get(pos);
        List<CalorieData> calories = data.chartData.getCalorieData();
        PointValue value;
        int dataSize = calories.size();
        // With 20 samples, numColumns is 20 and maxAxisX is 21; with 4 samples they are 15 and 16.
        int numColumns = Math.max(MIN_AXIS_COL, dataSize);
        int maxAxisX = numColumns + 1;
        int maxdataY = 0;
        List<PointValue> values = new ArrayList<PointValue>();
        for (int i = 0; i < numColumns; ++i) {
            if (i < dataSize) {
                CalorieData cal = calories.get(i);
                float x = i;
                float y = cal.getCalorie();
                Log.v("CalorieChartUtil", "y = " + y);
                if (y > 0) {
                    isEmpty = false;
                }
                value = new PointValue(x, y);
                values.add(value);
                if (maxdataY < y) {
                    maxdataY = (int) (y + 1.5f);
                }
            } else {
                value = new PointValue(i, 0);
                values.add(value);
            }
        }
        // start line from zero
        values.add(0, new PointValue(0, 0));

        // The list now holds numColumns + 1 points, and two of them share x = 0: with 3 samples it
        // runs (0,0), (0,c0), (1,c1), (2,c2), (3,0) and on to (14,0), 16 points in all.
        Line line = new Line(values);
        line.setColor(ChartUtils.COLOR_RED);
        line.setHasPoints(false);
        line.setStrokeWidth(4);
        line.setCubic(true);
        line.setHasLabelsOnlyForSelected(true);
        List<Line> lines = new ArrayList<Line>();
        lines.add(line);

        String xAxisName = context.getResources().getString(R.string.chart_axis_label_time);
        String yAxisName = context.getResources().getString(R.string.chart_axis_label_cal);

        // The X labels come from the record itself through generateTimeAxisLabel and are sized one
        // slot past the last padded point.
        Axis axisX = ChartCreateUtils.generateTimeAxisLabel(data, maxAxisX).setName(xAxisName);
        Axis axisY = ChartCreateUtils.generateAxisByStep(0f, maxdataY, 10).setName(yAxisName)
                .setHasLines(true);

        LineChartData lineData = new LineChartData(lines);
        lineData.setAxisXBottom(axisX);
        lineData.setAxisYLeft(axisY);

        CustomLineChartView lineChart = new CustomLineChartView(context);
        lineChart.setZoomType(ZoomType.HORIZONTAL);
        lineChart.setValueSelectionEnabled(true);
        lineChart.setContainerScrollEnabled(true, ContainerScrollType.HORIZONTAL);
        lineChart.setCompareLabel(context.getResources().getString(R.string.compare_label_text_min));
        lineChart.setCompareValueUnit(context.getResources().getString(
                R.string.chart_axis_label_cal));
        lineChart.setLineChartData(lineData);

        if (isEmpty) {
            lineChart.setEmpty(true);
            lineChart.setNoContentText(context.getResources().getString(
                    R.string.chart_calorie_no_data_text));
        }

        ChartCreateUtils.resetViewPortBaseBottom(lineChart, maxAxisX, maxdataY);
        return lineChart;
    }

    public static List<CalorieData> getCalorieData(HistoryData data) {
        return data.chartData.getCalorieData();
    }

    /**
     * Builds the line from collectPoints; fewer than two points is only logged, so the caller
     * still gets a line.
     */
    public static Line getLine(List<CalorieData> calories) {
        List<PointValue> values = collectPoints(calories);
        if (values.size() < 2) {
            Log.e("Invalid data", "line points < 2");
        }
        Line l = makeLine(values);
        return l;
    }

    private static Line makeLine(List<PointValue> values) {
        Line line = new Line(values);
        line.setColor(ChartUtils.COLOR_RED);
        line.setHasPoints(false);
        line.setStrokeWidth(3);
        line.setCubic(true);
        line.setHasLabelsOnlyForSelected(true);
        return line;
    }

    /**
     * Places each sample at its minute of the day plus its position in the list, so samples in the
     * same minute still get distinct x: two samples at 10:05 land at 605 and 606. Because the
     * offset grows with every sample, each x drifts one unit further from its clock minute.
     */
    private static List<PointValue> collectPoints(List<CalorieData> calories) {
        List<PointValue> values = new ArrayList<PointValue>();
        PointValue value;
        int offset = 0;
        for (CalorieData cal : calories) {
            Date date = new Date(cal.getDate());
            if (date == null) {
                Log.e("", "ignore");
                continue;
            }
            float x = calAxisX(date) + offset;
            float y = cal.getCalorie();
            value = new PointValue(x, y);
            values.add(value);
            offset++;
        }
        if (values.size() < 2) {
            Log.e("DATA CORRUPT", "Invalid calorie line.");
        }
        return values;
    }

    private static float calAxisX(Date date) {
        // The deprecated Date getters read the default time zone, so x is local clock time in
        // minutes, from 0 to 1439.
        return date.getHours() * 60 + date.getMinutes();
    }

    @SuppressWarnings("unused")
    private static Date convertToDate(String strDate) {
        Date date = null;
        DateFormat df = null;
        df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.ENGLISH);
        try {
            date = df.parse(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Starting from 0 means an empty list, or one with only negative values, returns 0.
     */
    public static float getMaxCalorie(List<CalorieData> datas) {
        float max = 0;
        for (CalorieData i : datas) {
            if (i.getCalorie() > max)
                max = i.getCalorie();
        }
        return max;
    }

    /**
     * An empty list returns Float.MAX_VALUE unchanged.
     */
    public static float getMinCalorie(List<CalorieData> datas) {
        float min = Float.MAX_VALUE;
        for (CalorieData i : datas) {
            if (i.getCalorie() < min)
                min = i.getCalorie();
        }
        return min;
    }

    /**
     * Same rule as getMaxCalorie, applied to each row's totalCal; an empty list gives 0.
     */
    public static float getMaxCalorie1(List<HistoryData> datas) {
        float max = 0;
        for (HistoryData i : datas) {
            if (i.totalCal > max)
                max = i.totalCal;
        }
        return max;
    }

    /**
     * Same rule as getMinCalorie, applied to totalCal; an empty list gives Float.MAX_VALUE.
     */
    public static float getMinCalorie1(List<HistoryData> datas) {
        float min = Float.MAX_VALUE;
        for (HistoryData i : datas) {
            if (i.totalCal < min)
                min = i.totalCal;
        }
        return min;
    }

    /**
     * An empty list returns 0; without the size check, the float division would give NaN.
     */
    public static float getAverageCalorie(List<CalorieData> datas) {
        float sum = 0;
        if (datas.size() != 0) {
            for (CalorieData i : datas) {
                sum += i.getCalorie();
            }
            sum = sum / datas.size();
        }
        return sum;
    }

    /**
     * Same rule applied to each row's totalCal: an empty list returns 0 rather than NaN.
     */
    public static float getAverageCalorie1(List<HistoryData> datas) {
        float sum = 0;
        if (datas.size() != 0) {
            for (HistoryData i : datas) {
                sum += i.totalCal;
            }
            sum = sum / datas.size();
        }
        return sum;
    }
}
