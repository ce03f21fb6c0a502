/*
 * Builds stride charts (centimetres per step) and stride statistics from run history records for
 * hellocharts views. Four builders cover a year of months, a month of days, one column per run,
 * and one run's samples as a line. Each builder fills columns or points, tracks the largest value
 * for the Y axis and keeps an empty flag that only a positive stride clears. It then configures a
 * Custom*ChartView and calls resetViewPortBaseBottom as its last step. The static helpers take
 * max, min and average either over one record's StrideData samples or over the stepStride of a
 * list of records; the class keeps no mutable state.
 */
package com.melrolia.smartsports.runhistory;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.solrovel.antarun.R;
import com.melrolia.smartsports.cloud.StrideData;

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
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.util.ChartUtils;
import lecho.lib.hellocharts.view.CustomColumnChartView;
import lecho.lib.hellocharts.view.CustomLineChartView;

public class StepStrideChartUtil {

    /**
     * Stroke width shared by both line builders, the red line from makeLine and the blue line in
     * createStepStrideChartTimes.
     */
    private static final int CHART_LINE_WIDTH = 3;
    /**
     * Date pattern for convertToDate: date and time with milliseconds and a numeric zone offset,
     * parsed with an English locale.
     */
    private static final String TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
    /**
     * Tick step passed to generateAxisByStep for the Y axis of every chart built here.
     */
    private static final int CHART_AXIS_Y_STEP_STRIDE = 10;
    /**
     * Fewest columns the per-run chart shows; with 5 records it still builds 12 columns, the last
     * 7 at zero.
     */
    private static final int MIN_AXIS_COL = 12;

    /**
     * Wraps the single stride line in a list, the form LineChartData takes.
     */
    public static List<Line> chartLineByTimes(HistoryData item) {
        List<Line> lines = new ArrayList<Line>();
        lines.add(getLine(getStrideData(item)));
        return lines;
    }

    private static List<StrideData> getStrideData(HistoryData item) {
        return item.chartData.getStrideData();
    }

    /**
     * Fewer than two points is only logged; the line is still built and returned.
     */
    private static Line getLine(List<StrideData> list) {
        List<PointValue> values = collectPoints(list);
        if (values.size() < 2)
            Log.e("Invalid data", "line points < 2");

        return makeLine(values);
    }

    /**
     * Red cubic line with no point markers, labelled only for the selected value.
     */
    private static Line makeLine(List<PointValue> values) {
        Line line = new Line(values);
        line.setColor(ChartUtils.COLOR_RED);
        line.setHasPoints(false);
        line.setStrokeWidth(CHART_LINE_WIDTH);
        line.setCubic(true);
        line.setHasLabelsOnlyForSelected(true);
        return line;

    }

    /**
     * X is minutes since midnight plus the sample's running index, so X keeps rising even when
     * samples share a minute. Samples at 08:30 and 08:31 give 510+0=510 and 511+1=512; two samples
     * both at 08:30 give 510 and 511.
     */
    private static List<PointValue> collectPoints(List<StrideData> list) {
        List<PointValue> values = new ArrayList<PointValue>();
        int idx = 0;
        for (StrideData stride : list) {
            Date date = new Date(stride.getDate());
            if (date == null) {
                Log.e("convertToDate", "invalid Date string, ignore: "
                        + stride.getDate());
                continue;
            }
            float axisX = calAxisX(date) + idx;
            float axisY = stride.getStride();
            values.add(new PointValue(axisX, axisY));
            idx++;
        }
        if (values.size() < 2)
            Log.e("DATA CORRUPT", "Invalid calorie line.");

        return values;
    }

    /**
     * Reads hours and minutes in the default time zone through Date's getters, giving 0 to 1439;
     * 14:05 gives 14*60+5 = 845.
     */
    private static float calAxisX(Date date) {
        return date.getHours() * 60 + date.getMinutes();
    }

    /**
     * Returns null when the string does not match TIME_FORMAT, after printing the stack trace, so
     * callers must check for null.
     */
    public static Date convertToDate(String time) {
        DateFormat sdf = new SimpleDateFormat(TIME_FORMAT, Locale.ENGLISH);
        Date date = null;
        try {
            date = sdf.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    public static float getMaxStrideByTimes(HistoryData item) {
        return getMaxStride(getStrideData(item));
    }

    public static float getMinStrideByTimes(HistoryData item) {
        return getMinStride(getStrideData(item));
    }

    /**
     * Starts at 0, so an empty list, or one with no positive stride, returns 0.
     */
    private static float getMaxStride(List<StrideData> list) {
        float max = 0;
        for (StrideData item : list) {
            if (item.getStride() > max)
                max =  item.getStride();
        }

        return max;
    }

    /**
     * Starts at Float.MAX_VALUE, which is what an empty list returns; check the list size before
     * using the result.
     */
    private static float getMinStride(List<StrideData> list) {
        float min = Float.MAX_VALUE;
        for (StrideData item : list) {
            if (item.getStride() < min)
                min = item.getStride();
        }

        return min;
    }

    /**
     * Same rule as getMaxStride, but over each record's stepStride: an empty list returns 0.
     */
    public static float getMaxStrideByDay(List<HistoryData> list) {
        float max = 0;
        for (HistoryData item : list) {
            if (item.stepStride > max)
                max = item.stepStride;
        }

        return max;
    }

    /**
     * An empty list returns Float.MAX_VALUE.
     */
    public static float getMinStrideByDay(List<HistoryData> list) {
        float min = Float.MAX_VALUE;
        for (HistoryData item : list) {
            if (item.stepStride < min)
                min = item.stepStride;
        }

        return min;
    }

    public static float getAvgStrideByTimes(HistoryData item) {
        return getAverageStride(item);
    }

    /**
     * Treats distance as kilometres and multiplies by 100000 to get centimetres per step: 1.2 km
     * over 1600 steps gives 120000/1600 = 75 cm. Zero steps returns 0, so there is no division by
     * zero.
     */
    private static float getAverageStride(HistoryData item) {
        float average = 0;
        if (item.totalSteps != 0) {
            // km to cm
            average = item.distance * 1000 * 100 / item.totalSteps;
        }
        return average;
    }

    /**
     * Pools total distance over total steps rather than averaging each record's stride. 1 km in
     * 1250 steps plus 3 km in 3750 steps gives 400000/5000 = 80 cm. An empty list, or zero total
     * steps, returns 0.
     */
    public static float getAverageStrideByDay(List<HistoryData> list) {
        float totalDistance = 0;
        float totalTimes = 0;
        float average = 0;
        if (list.size() == 0) {
            return average;
        }

        for (HistoryData item : list) {
            totalDistance += item.distance;
            totalTimes += item.totalSteps;
        }

        if (totalTimes != 0)
            // km to cm
            average = totalDistance * 1000 * 100 / totalTimes;

        return average;
    }
    /**
     * Builds one column per record in list order and pads with zero columns up to at least 24.
     * Each column has one subcolumn, colored by ChartUtils.pickColor, labelled only when selected.
     */
    static public List<Column> chartColumnByDay(List<HistoryData> listData) {
        boolean hasNumbers = false;
        boolean hasLabelsOnlyForSelected = true;
        int numSubcolumns = 1;
        long numColumns = Math.max(listData.size(), 24);
        List<Column> columns = new ArrayList<Column>();
        List<SubcolumnValue> values;
        int sz = listData.size();
        for (int i = 0; i < numColumns; i++) {
            values = new ArrayList<SubcolumnValue>();
            float data = 0;
            if (i < sz) {
                data = listData.get(i).stepStride;
            }
            for (int j = 0; j < numSubcolumns; ++j) {
                values.add(new SubcolumnValue(data, ChartUtils.pickColor()));
            }

            Column column = new Column(values);
            column.setHasLabels(hasNumbers);
            column.setHasLabelsOnlyForSelected(hasLabelsOnlyForSelected);
            columns.add(column);
        }
        return columns;
    }
    
    /**
     * Month slots come from generateEmptyYearColumn. getMonthOfYear is used directly as the list
     * index, so it must fall inside that list. A later record in the same month replaces the
     * earlier column.
     */
    public static View createStepStrideChartYear(Context context, List<HistoryData> listData) {
        boolean empty = true;
        int visibleCount;
        int monthSize = 12;  // 1 - 12
        visibleCount = monthSize;
        float maxAxisY = 0;

        //Get month stride list by year, and generate column.
        List<Column> columns = ChartCreateUtils.generateEmptyYearColumn();
        // empty stays true unless some record has a stride above zero; maxAxisY follows the
        // largest stepStride seen.
        for (HistoryData data : listData) {
            int month = DateFormatUtils.getMonthOfYear(data.getStartTimeMillis());
            columns.set(month, ChartCreateUtils.generateColumnValue(data.stepStride));
            if (data.stepStride > 0) {
                empty = false;
            }
            
            maxAxisY = Math.max(maxAxisY, data.stepStride);
        }

        String axisXName = context.getResources().getString(R.string.chart_axis_label_month);
        String axisYName = context.getResources().getString(R.string.chart_axis_label_cm);
        Axis axisX = ChartCreateUtils.generateIntAxis(visibleCount).setName(axisXName);
        // Y axis runs from 0 to the largest stride, with ticks every CHART_AXIS_Y_STEP_STRIDE.
        Axis axisY = ChartCreateUtils.generateAxisByStep(0, maxAxisY, CHART_AXIS_Y_STEP_STRIDE).setName(axisYName).setHasLines(true);
        ColumnChartData data = new ColumnChartData(columns);
        data.setAxisXBottom(axisX);
        data.setAxisYLeft(axisY);
        CustomColumnChartView columnChart = new CustomColumnChartView(context);
        columnChart.setZoomEnabled(false);
        columnChart.setValueSelectionEnabled(true);
        columnChart.setContainerScrollEnabled(true, ContainerScrollType.HORIZONTAL);
        columnChart.setColumnChartData(data);
        columnChart.setCompareLabel(context.getResources().getString(R.string.compare_label_text_month));
        columnChart.setCompareValueUnit(context.getResources().getString(R.string.run_history_track_record_step_stride_unit));
        
        // With no positive stride the view is flagged empty and shows the no-data text in place of
        // bars.
        if (empty) {
            columnChart.setEmpty(true);
            columnChart.setNoContentText(context.getResources().getString(R.string.chart_stride_no_data_text));
        }
        
        // Viewport is reset last, after data and axes are set, using the slot count and largest
        // stride.
        ChartCreateUtils.resetViewPortBaseBottom(columnChart, visibleCount, maxAxisY);

        return columnChart;
    }

    /**
     * A null list returns null rather than a view.
     */
    public static View createStepStrideChartMonth(Context context, List<HistoryData> listData) {
        if (null == listData) {
            return null;
        }
        boolean empty = true;
        int visibleCount;
        visibleCount = 31;
        float maxAxisY = 0;

        // The number of day slots comes from the first record's month; on a parse failure it stays
        // 31. An empty list makes get(0) throw IndexOutOfBoundsException, which this catch does
        // not handle.
        try {
            visibleCount = DateFormatUtils.getMaxDaysByMillis(listData.get(0).getStartTimeMillis());
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        
        //Get day stride list by month, and generate column.
        List<Column> columns = ChartCreateUtils.generateEmptyMonthColumn(visibleCount);
        for (HistoryData data : listData) {
            int day = DateFormatUtils.getDayOfMonth(data.getStartTimeMillis());
            // getDayOfMonth is 1-based, so day 1 goes to index 0; a later record on the same day
            // replaces the column.
            columns.set(day - 1, ChartCreateUtils.generateColumnValue(data.stepStride));
            if (data.stepStride > 0) {
                empty = false;
            }
            
            maxAxisY = Math.max(maxAxisY, data.stepStride);
        }

        String axisXName = context.getResources().getString(R.string.chart_axis_label_day);
        String axisYName = context.getResources().getString(R.string.chart_axis_label_cm);
        Axis axisX = ChartCreateUtils.generateIntAxis(visibleCount).setName(axisXName);
        Axis axisY = ChartCreateUtils.generateAxisByStep(0, maxAxisY, CHART_AXIS_Y_STEP_STRIDE).setName(axisYName).setHasLines(true);
        ColumnChartData data = new ColumnChartData(columns);
        data.setAxisXBottom(axisX);
        data.setAxisYLeft(axisY);
        CustomColumnChartView columnChart = new CustomColumnChartView(context);
        columnChart.setZoomEnabled(false);
        columnChart.setValueSelectionEnabled(true);
        columnChart.setContainerScrollEnabled(true, ContainerScrollType.HORIZONTAL);
        columnChart.setColumnChartData(data);
        columnChart.setCompareLabel(context.getResources().getString(R.string.compare_label_text_day));
        columnChart.setCompareValueUnit(context.getResources().getString(R.string.run_history_track_record_step_stride_unit));
        if (empty) {
            columnChart.setEmpty(true);
            columnChart.setNoContentText(context.getResources().getString(R.string.chart_stride_no_data_text));
        }
        
        ChartCreateUtils.resetViewPortBaseBottom(columnChart, visibleCount, maxAxisY);

        return columnChart;
    }
    
    /**
     * One column per run record, in list order, padded with zero columns up to MIN_AXIS_COL.
     */
    public static View createStepStrideChartDay(Context context, List<HistoryData> listData) {
        boolean empty = true;
        boolean hasNumbers = false;
        boolean hasLabelsOnlyForSelected = true;
        int numSubcolumns = 1;
        int numColumns = Math.max(listData.size(), MIN_AXIS_COL);
        int visibleCount = numColumns;
        int sz = listData.size();
        List<Column> columns = new ArrayList<Column>();
        int maxAxisY = 0;
        for (int i = 0; i < numColumns; i++) {
            List<SubcolumnValue> values = new ArrayList<SubcolumnValue>();
            float data = 0;
            if (i < sz) {
                data = listData.get(i).stepStride;
            }
            
            if (data > 0) {
                empty = false;
            }
            
            for (int j = 0; j < numSubcolumns; ++j) {
                values.add(new SubcolumnValue(data, ChartUtils.pickColor()));
            }

            Column column = new Column(values);
            column.setHasLabels(hasNumbers);
            column.setHasLabelsOnlyForSelected(hasLabelsOnlyForSelected);
            columns.add(column);
            
            // maxAxisY is an int, so adding 1.5 before truncating keeps it above the data: 72.3
            // gives (int)73.8 = 73, and 72.6 gives 74.
            if (maxAxisY < data) {
                maxAxisY = (int)(data + 1.5f);
            }
        }

        String axisXName = context.getResources().getString(R.string.chart_axis_label_times);
        String axisYName = context.getResources().getString(R.string.chart_axis_label_cm);
        Axis axisX = ChartCreateUtils.generateIntAxis(visibleCount).setName(axisXName);
        Axis axisY = ChartCreateUtils.generateAxisByStep(0, maxAxisY, CHART_AXIS_Y_STEP_STRIDE).setName(axisYName).setHasLines(true);
        ColumnChartData data = new ColumnChartData(columns);
        data.setAxisXBottom(axisX);
        data.setAxisYLeft(axisY);
        CustomColumnChartView columnChart = new CustomColumnChartView(context);
        columnChart.setZoomEnabled(false);
        columnChart.setValueSelectionEnabled(true);
        columnChart.setContainerScrollEnabled(true, ContainerScrollType.HORIZONTAL);
        columnChart.setColumnChartData(data);
        columnChart.setCompareLabel(context.getResources().getString(R.string.compare_label_text_times));
        columnChart.setCompareValueUnit(context.getResources().getString(R.string.run_history_track_record_step_stride_unit));
        if (empty) {
            columnChart.setEmpty(true);
            columnChart.setNoContentText(context.getResources().getString(R.string.chart_stride_no_data_text));
        }
        
        ChartCreateUtils.resetViewPortBaseBottom(columnChart, visibleCount, maxAxisY);

        return columnChart;
    }

    /**
     * Draws one record's stride samples as a line with X set to the sample index 0, 1, 2 and so
     * on. dayIndex must be a valid index into listData.
     */
    public static View createStepStrideChartTimes(Context context, List<HistoryData> listData, int dayIndex) {
        boolean empty = true;
        HistoryData item = listData.get(dayIndex);
        List<StrideData> strideList = item.chartData.getStrideData();
        int numberOfColumns = strideList.size();

        List<PointValue> values = new ArrayList<PointValue>();
        for (int i = 0; i < numberOfColumns; ++i) {
            StrideData strideData = strideList.get(i);
            // The no-data state is cleared only by a sample with positive stride.
            if (strideData.getStride() > 0) {
                empty = false;
            }
            values.add((new PointValue(i, strideData.getStride())));
        }

        Line line = new Line(values);
        // Blue cubic line without point markers, labelled only for the selected value.
        line.setColor(ChartUtils.COLOR_BLUE);
        line.setHasPoints(false);
        line.setStrokeWidth(CHART_LINE_WIDTH);
        line.setCubic(true);
        line.setHasLabelsOnlyForSelected(true);

        List<Line> lines = new ArrayList<Line>();
        lines.add(line);

        String axisXName = context.getResources().getString(R.string.chart_axis_label_time);
        String axisYName = context.getResources().getString(R.string.chart_axis_label_cm);
        List<AxisValue> axisValuesX = new ArrayList<AxisValue>();
        for (int i = 0; i < numberOfColumns + 1; ++i) {
            axisValuesX.add(new AxisValue(i).setLabel(String.valueOf(i)));
        }

        getListStrideDataMin(strideList);
        float strideMax = getListStrideDataMax(strideList);
        // Y axis tops out at 1.5 times the largest sample for headroom: a maximum of 80 cm gives
        // 120.
        float axisYMax = strideMax + strideMax/2;
        List<AxisValue> axisValuesY = new ArrayList<AxisValue>();
        for (int i = 0; i < 1 + axisYMax; ++i) {
            axisValuesY.add(new AxisValue(i).setLabel(String.valueOf(i)));
        }

        // X labels come from generateTimeAxisLabel, using the record and the sample count.
        Axis axisX = ChartCreateUtils.generateTimeAxisLabel(item, numberOfColumns).setName(axisXName);
        Axis axisY = ChartCreateUtils.generateAxisByStep(0, axisYMax, CHART_AXIS_Y_STEP_STRIDE).setName(axisYName).setHasLines(true);
        LineChartData data = new LineChartData(lines);
        data.setAxisXBottom(axisX);
        data.setAxisYLeft(axisY);
        CustomLineChartView lineChart = new CustomLineChartView(context);
        // Unlike the column charts, this line chart allows horizontal zoom.
        lineChart.setZoomType(ZoomType.HORIZONTAL);
        lineChart.setValueSelectionEnabled(true);
        lineChart.setContainerScrollEnabled(true, ContainerScrollType.HORIZONTAL);
        lineChart.setLineChartData(data);
        lineChart.setCompareLabel(context.getResources().getString(R.string.compare_label_text_min));
        lineChart.setCompareValueUnit(context.getResources().getString(R.string.run_history_track_record_step_stride_unit));
        
        if (empty) {
            lineChart.setEmpty(true);
            lineChart.setNoContentText(context.getResources().getString(R.string.chart_stride_no_data_text));
        }
        
        // Viewport width is the sample count and its height is the padded Y maximum.
        ChartCreateUtils.resetViewPortBaseBottom(lineChart, numberOfColumns, axisYMax);

        return lineChart;
    }
    
    /**
     * Starts at 0: an empty list, or one with no positive stride, returns 0.
     */
    private static float getListStrideDataMax(List<StrideData> listData) {
        float max = 0;
        for (StrideData data : listData) {
            if (data.getStride() > max) {
                max = data.getStride();
            }
        }
        
        return max;
    }
    
    /**
     * An empty list returns Float.MAX_VALUE.
     */
    private static float getListStrideDataMin(List<StrideData> listData) {
        float min = Float.MAX_VALUE;
        for (StrideData data : listData) {
            if (data.getStride() < min) {
                min = data.getStride();
            }
        }
        
        return min;
    }
}
