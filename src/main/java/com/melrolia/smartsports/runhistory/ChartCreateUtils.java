/*
 * Turns lists of run-history records into hellocharts views: distance, pace, average-speed and
 * step-frequency charts are built here, while calorie, climb and stride charts come from
 * CalorieChartUtil, ClimbChartUtil and StepStrideChartUtil. Each public create method maps
 * dataScope to a builder: 1 is one run's samples chosen by itemIndex, 2 is one column per record,
 * 3 is one per day of a month, and 4 is one per month. Builders fill columns or points, write
 * summary figures into the shared static mChartUtilData, attach axes from the generate helpers and
 * finish with resetViewPortBaseBottom. Callers therefore read mChartUtilData right after the
 * create call.
 */
package com.melrolia.smartsports.runhistory;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.solrovel.antarun.R;
import com.melrolia.smartsports.utils.Utils;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.renderer.CustomColumnChartRenderer;
import lecho.lib.hellocharts.util.ChartUtils;
import lecho.lib.hellocharts.view.AbstractChartView;
import lecho.lib.hellocharts.view.CustomColumnChartView;
import lecho.lib.hellocharts.view.CustomLineChartView;

/**
 * Holds only static members, so every call, from any caller, shares the single mChartUtilData
 * summary declared below.
 */
public class ChartCreateUtils {
	public static final int MAX_ROW_NUM = 10;

	public final static String TAG = "ChartCreateUtils";

	/**
	 * One shared summary that each builder and each delegate branch overwrites, so it describes
	 * only the chart built most recently. A branch that skips a field, such as avgData when its
	 * divisor is zero, leaves the previous chart's value in place.
	 */
	public static ChartUtilData mChartUtilData = new ChartUtilData();

	/**
	 * Plain holder for the three summary figures of the last chart; their units follow whichever
	 * builder filled them (kilometres, seconds values, speed per hour or steps per minute).
	 */
	public static class ChartUtilData {
		public float minData;
		public float maxData;
		public float avgData;
	}

	/**
	 * Per-record distance view (dataScope 2): one column per history record in list order, with
	 * zero bars after the end of the list so the chart keeps at least 12 slots.
	 */
	private static CustomColumnChartView createDistanceChartDay(Context context, List<HistoryData> list,
			int dataScope, int itemIndex) {

		if (list == null || list.size() == 0) {
			return null;
		}
		boolean isEmpty = true;
		// At least 12 columns: 5 records give 12 columns, 7 of them zero bars, while 20 records
		// give 20 columns.
		int numColumns = Math.max(list.size(), 12);
		float distanceMAX = 0.0f;
		float distanceMIN = Float.MAX_VALUE;
		float distanceSum = 0f;
		int numberDistance = list.size();
		List<Column> columns = new ArrayList<Column>();
		List<SubcolumnValue> values;
		Axis axisX;
		Axis axisY;
		Log.v(TAG, "list.size() = " + list.size());
		for (int i = 0; i < numColumns; i++) {
			values = new ArrayList<SubcolumnValue>();

			if (list.size() > i) {
				Log.v(TAG, "(float) list.get(i).distance = " + list.get(i).distance);
				values.add(new SubcolumnValue(list.get(i).distance, ChartUtils.pickColor()));
				// Zero distances are drawn but left out of max, min and sum, and they do not clear
				// isEmpty. They still count in numberDistance, so 3, 0 and 5 km average to 8 / 3 ≈
				// 2.67.
				if (list.get(i).distance != 0) {
					distanceMAX = Math.max(distanceMAX, list.get(i).distance);
					distanceMIN = Math.min(distanceMIN, list.get(i).distance);
					distanceSum = distanceSum + list.get(i).distance;
					isEmpty = false;
				}
			} else {
				values.add(new SubcolumnValue(0, ChartUtils.pickColor()));
			}
			Column column = new Column(values);
			column.setHasLabels(false);
			column.setHasLabelsOnlyForSelected(true);
			columns.add(column);

		}
		if (numberDistance != 0) {
			mChartUtilData.avgData = distanceSum / numberDistance;
		}
		mChartUtilData.maxData = distanceMAX;
		// Float.MAX_VALUE survives only when every distance was zero; it is reported as 0 so the
		// sentinel never reaches the summary.
		mChartUtilData.minData = distanceMIN == Float.MAX_VALUE ? 0f : distanceMIN;
		axisX = ChartCreateUtils.generateIntAxis(numColumns).setName(
				context.getResources().getString(R.string.chart_axis_label_times));

		// Ten rows of ticks from 0 up past the largest distance; generateAxisByStep rounds the
		// step to 1, 2 or 5 times a power of ten.
		axisY = ChartCreateUtils.generateAxisByStep(0, distanceMAX, 10).setName(
				context.getResources().getString(R.string.chart_axis_label_km));

		ColumnChartData data = new ColumnChartData(columns);
		data = new ColumnChartData(columns);
		data.setAxisXBottom(axisX);
		data.setAxisYLeft(axisY);
		CustomColumnChartView mColumnChart = new CustomColumnChartView(context);
		mColumnChart.setCompareLabel(context.getResources().getString(R.string.compare_label_text_times));
		mColumnChart.setCompareValueUnit(context.getResources().getString(R.string.chart_axis_label_km));

		// Horizontal zoom only, because resetViewPortBaseBottom opens the chart on a narrow x
		// window and the remaining columns are reached by panning.
		mColumnChart.setZoomType(ZoomType.HORIZONTAL);
		mColumnChart.setValueSelectionEnabled(true);
		int colorTop = context.getResources().getColor(R.color.purpose_line_gradient_top_color);
		int colorBottom = context.getResources().getColor(R.color.purpose_line_gradient_bottom_color);

		mColumnChart.setLinearGradientColor(colorTop, colorBottom);
		mColumnChart.setColumnChartData(data);
		// With no nonzero distance the view is flagged empty and given the distance no-data text
		// instead of relying on a row of zero bars.
		if (isEmpty) {
			mColumnChart.setEmpty(true);
			mColumnChart.setNoContentText(context.getResources().getString(
					R.string.chart_distance_no_data_text));
		}
		// Done last, after the data is attached, so the y range of 0 to 1.2 × distanceMAX and the
		// initial x window apply to the final data.
		resetViewPortBaseBottom(mColumnChart, numColumns, distanceMAX);
		return mColumnChart;
	}

	/**
	 * Day-of-month distance view (dataScope 3): one column per day of the first record's month,
	 * each holding the record whose start falls on that day.
	 */
	private static CustomColumnChartView createDistanceChartMonth(Context context,
			List<HistoryData> list, int dataScope, int itemIndex) {

		if (list == null) {
			return null;
		}
		boolean isEmpty = true;
		int numColumns = 0;
		// The column count is the length of the first record's month. If DateFormatUtils throws
		// ParseException the count stays 0, the loop adds no columns and the chart is built with
		// no bars.
		if (list != null && list.size() > 0) {
			try {
				numColumns = DateFormatUtils.getMaxDaysByMillis(list.get(0).getStartTimeMillis());
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		float distanceMAX = 0.0f;
		float distanceMIN = Float.MAX_VALUE;
		float distanceSum = 0f;
		int numberDistance = list.size();
		List<Column> columns = new ArrayList<Column>();
		List<SubcolumnValue> values;
		Axis axisX;
		Axis axisY;
		Log.v(TAG, "list.size() = " + list.size());
		int j = 0;
		// Merge walk: column i stands for day i + 1 and j points at the next unplaced record, so
		// the list must be sorted by start time with at most one record per day of that month.
		// Records on the 3rd and the 10th fill columns 2 and 9; every other column gets a zero
		// bar.
		for (int i = 0; i < numColumns; i++) {

			values = new ArrayList<SubcolumnValue>();

			// A new Calendar in the default time zone decides the record's day, so bucketing
			// follows the device's local date.
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(list.get(j).getStartTimeMillis());
			if (cal.get(Calendar.DAY_OF_MONTH) == (i + 1)) {
				values.add(new SubcolumnValue(list.get(j).distance, ChartUtils.pickColor()));
				Log.v(TAG, "(float) list.get(j).distance = " + list.get(j).distance);
				if (list.get(j).distance > 0f) {
					Log.v(TAG, "@@@@ (float) list.get(j).distance = " + (float) list.get(j).distance);
					distanceSum = distanceSum + list.get(j).distance;
					distanceMAX = Math.max(distanceMAX, list.get(j).distance);
					distanceMIN = Math.min(distanceMIN, list.get(j).distance);
					isEmpty = false;
				}
				// j stops at the last record instead of running past the list; from then on later
				// columns keep comparing that record's day, which none of them match.
				if (j < (list.size() - 1)) {
					j++;
				}
			} else {
				values.add(new SubcolumnValue(0, ChartUtils.pickColor()));
			}
			Column column = new Column(values);
			column.setHasLabels(false);
			column.setHasLabelsOnlyForSelected(true);
			columns.add(column);
		}

		// The average divides by every record, zero-distance ones included; the public entry point
		// already rejected an empty list, so the divisor is at least 1 on that path.
		if (numberDistance != 0) {
			mChartUtilData.avgData = distanceSum / numberDistance;
		}
		mChartUtilData.maxData = distanceMAX;
		mChartUtilData.minData = (distanceMIN == Float.MAX_VALUE ? 0f : distanceMIN);
		axisX = ChartCreateUtils.generateIntAxis(numColumns).setName(
				context.getResources().getString(R.string.chart_axis_label_day));

		axisY = ChartCreateUtils.generateAxisByStep(0, distanceMAX, 10).setName(
				context.getResources().getString(R.string.chart_axis_label_km));

		ColumnChartData data = new ColumnChartData(columns);

		data = new ColumnChartData(columns);

		data.setAxisXBottom(axisX);

		data.setAxisYLeft(axisY);

		CustomColumnChartView mColumnChart = new CustomColumnChartView(context);
		mColumnChart.setCompareLabel(context.getResources().getString(R.string.compare_label_text_times));
		mColumnChart.setCompareValueUnit(context.getResources().getString(R.string.chart_axis_label_km));

		mColumnChart.setZoomType(ZoomType.HORIZONTAL);

		mColumnChart.setValueSelectionEnabled(true);
		int colorTop = context.getResources().getColor(R.color.purpose_line_gradient_top_color);
		int colorBottom = context.getResources().getColor(R.color.purpose_line_gradient_bottom_color);

		mColumnChart.setLinearGradientColor(colorTop, colorBottom);
		mColumnChart.setColumnChartData(data);
		if (isEmpty) {
			mColumnChart.setEmpty(true);
			mColumnChart.setNoContentText(context.getResources().getString(
					R.string.chart_distance_no_data_text));
		}
		resetViewPortBaseBottom(mColumnChart, numColumns, distanceMAX);
		return mColumnChart;
	}

	/**
	 * Month-of-year distance view (dataScope 4): twelve fixed columns, column i holding the record
	 * whose Calendar.MONTH is i, with 0 for January.
	 */
	private static CustomColumnChartView createDistanceChartYear(Context context,
			List<HistoryData> list, int dataScope, int itemIndex) {

		if (list == null) {
			return null;
		}
		boolean isEmpty = true;

		final int COLUMN_NUMBER_DEFAULT = 12;
		int numColumns = COLUMN_NUMBER_DEFAULT;
		float distanceMAX = 0.0f;
		float distanceMIN = Float.MAX_VALUE;
		float distanceSum = 0f;
		int numberDistance = list.size();
		List<Column> columns = new ArrayList<Column>();
		List<SubcolumnValue> values;
		Axis axisX;
		Axis axisY;
		Log.v(TAG, "list.size() = " + list.size());
		int j = 0;
		Calendar cal;
		for (int i = 0; i < numColumns; i++) {
			values = new ArrayList<SubcolumnValue>();

			cal = Calendar.getInstance();
			cal.setTimeInMillis(list.get(j).getStartTimeMillis());
			// Same merge walk as the month chart, keyed by month index: the records must be sorted
			// by start time with at most one per month for each to reach its column.
			if (cal.get(Calendar.MONTH) == i) {
				values.add(new SubcolumnValue(list.get(j).distance, ChartUtils.pickColor()));

				if (list.get(j).distance != 0f) {
					Log.v(TAG, "(float) list.get(j).distance = " + (float) list.get(j).distance);
					distanceMAX = Math.max(distanceMAX, list.get(j).distance);
					distanceMIN = Math.min(distanceMIN, list.get(j).distance);
					distanceSum = distanceSum + list.get(j).distance;
					isEmpty = false;
				}
				if (j < (list.size() - 1)) {
					j++;
				}
			} else {
				values.add(new SubcolumnValue(0, ChartUtils.pickColor()));
			}
			Column column = new Column(values);
			column.setHasLabels(false);
			column.setHasLabelsOnlyForSelected(true);
			columns.add(column);

		}
		if (numberDistance != 0) {
			mChartUtilData.avgData = distanceSum / numberDistance;
		}
		mChartUtilData.maxData = distanceMAX;
		mChartUtilData.minData = distanceMIN == Float.MAX_VALUE ? 0f : distanceMIN;
		axisX = ChartCreateUtils.generateIntAxis(numColumns).setName(
				context.getResources().getString(R.string.chart_axis_label_month));
		axisY = ChartCreateUtils.generateAxisByStep(0, distanceMAX, 10).setName(
				context.getResources().getString(R.string.chart_axis_label_km));

		ColumnChartData data = new ColumnChartData(columns);
		data = new ColumnChartData(columns);
		data.setAxisXBottom(axisX);
		data.setAxisYLeft(axisY);
		CustomColumnChartView mColumnChart = new CustomColumnChartView(context);
		mColumnChart.setCompareLabel(context.getResources().getString(R.string.compare_label_text_times));
		mColumnChart.setCompareValueUnit(context.getResources().getString(R.string.chart_axis_label_km));

		mColumnChart.setZoomType(ZoomType.HORIZONTAL);
		mColumnChart.setValueSelectionEnabled(true);
		int colorTop = context.getResources().getColor(R.color.purpose_line_gradient_top_color);
		int colorBottom = context.getResources().getColor(R.color.purpose_line_gradient_bottom_color);

		mColumnChart.setLinearGradientColor(colorTop, colorBottom);
		mColumnChart.setColumnChartData(data);
		if (isEmpty) {
			mColumnChart.setEmpty(true);
			mColumnChart.setNoContentText(context.getResources().getString(
					R.string.chart_distance_no_data_text));
		}
		resetViewPortBaseBottom(mColumnChart, numColumns, distanceMAX);
		return mColumnChart;
	}

	/**
	 * 创建里程图
	 * 
	 * @param list
	 *            历史列表数据
	 * @param dataScope
	 *            数据域
	 * @return
	 */
	public static CustomColumnChartView createDistanceChart(Context context, List<HistoryData> list,
			int dataScope, int itemIndex) {

		if (list == null || list.size() == 0) {
			return null;
		}
		CustomColumnChartView mColumnChart = null;
		// dataScope 3 gives the month chart, 4 the year chart and 2 the per-record chart; any
		// other value, 1 included, leaves the result null because this method has no single-run
		// branch.
		if (dataScope == 3) {
			mColumnChart = createDistanceChartMonth(context, list, dataScope, itemIndex);
		} else if (dataScope == 4) {
			mColumnChart = createDistanceChartYear(context, list, dataScope, itemIndex);
		} else if (dataScope == 2) {
			mColumnChart = createDistanceChartDay(context, list, dataScope, itemIndex);
		}

		return mColumnChart;
	}

	/**
	 * 速度图(按次数显示，使用MM'SS"形式)
	 * */

	private static CustomColumnChartView createSpeedChartTimes(Context context,
			List<HistoryData> list, int dataScope, int itemIndex) {
		// Single-run pace chart: one column per speed sample of list[itemIndex], so itemIndex must
		// be a valid index or list.get throws.
		Log.v(TAG, "createSpeedChartTimes");
		final int COLUMN_NUMBER_DEFAULT = 12;
		// 一次运动显示的条数不能少于12
		int numColumns = 0;
		// speedFastest keeps the smallest nonzero sample and speedSlowest the largest; the y axis
		// and the viewport later use speedSlowest as their top.
		float speedFastest = Float.MAX_VALUE; // 最快速度
		float speedSlowest = Float.MIN_VALUE; // 最慢速度

		if (list.size() > 0) {
			float distance = list.get(itemIndex).distance;
			// The column count is the run's distance rounded up, with a floor of 12: 5.3 gives 12
			// and 15.2 gives 16. Samples beyond that count are not drawn, and missing samples
			// become zero bars.
			numColumns = (int) Math.ceil(distance);
			if (numColumns < COLUMN_NUMBER_DEFAULT) {
				numColumns = COLUMN_NUMBER_DEFAULT;
			}
		}

		Log.v(TAG, "itemIndex = " + itemIndex);
		Log.v(TAG, "numColumns = " + numColumns);
		List<SubcolumnValue> values;
		boolean isEmpty = true;

		Log.v(TAG, "list.size() = " + list.size());
		Log.v(TAG, "list.get(itemIndex).chartData.getSpeedData().size() = "
				+ (list.get(itemIndex).chartData != null && list.get(itemIndex).chartData.getSpeedData() != null
						? list.get(itemIndex).chartData.getSpeedData().size() : 0));
		List<Column> columns = new ArrayList<Column>();
		HistoryData historyData = list.get(itemIndex);
		for (int i = 0; i < numColumns; i++) {
			values = new ArrayList<SubcolumnValue>();

			if (historyData.chartData != null && historyData.chartData.getSpeedData() != null
					&& historyData.chartData.getSpeedData().size() > i) {
				Log.v(TAG, "list.get(itemIndex).chartData.getSpeedData().get(i).getSpeed() = "
						+ list.get(itemIndex).chartData.getSpeedData().get(i).getSpeed());
				values.add(new SubcolumnValue(historyData.chartData.getSpeedData().get(i).getSpeed(),
						ChartUtils.pickColor()));
				if (list.get(itemIndex).chartData.getSpeedData().get(i).getSpeed() != 0f) {
					speedFastest = Math.min(speedFastest,
							historyData.chartData.getSpeedData().get(i).getSpeed());
					speedSlowest = Math.max(speedSlowest,
							historyData.chartData.getSpeedData().get(i).getSpeed());

				}
			} else {
				values.add(new SubcolumnValue(0, ChartUtils.pickColor()));
			}

			Column column = new Column(values);
			column.setHasLabels(false);
			column.setHasLabelsOnlyForSelected(true);
			columns.add(column);
		}

		// Emptiness is decided afterwards from the finished bars: any value above 0 clears
		// isEmpty, so only positive samples count as content.
		for (int i = 0; i < columns.size(); i++) {
			if (columns.get(i).getValues().get(0).getValue() > 0) {
				isEmpty = false;
				break;
			}
		}
		mChartUtilData.avgData = historyData.avgSpeed;
		// maxData receives the smallest nonzero sample and minData the largest. Each falls back to
		// 0 when no nonzero sample was seen and its starting sentinel survived.
		mChartUtilData.maxData = speedFastest == Float.MAX_VALUE ? 0f : speedFastest;
		mChartUtilData.minData = speedSlowest == Float.MIN_VALUE ? 0f : speedSlowest;

		/** 构建ColumnChartData */
		ColumnChartData data = new ColumnChartData(columns);

		/** 构建x轴，y轴数据 */
		Axis axisX = ChartCreateUtils.generateIntAxis(numColumns).setName(
				context.getResources().getString(R.string.chart_axis_label_km));

		// The y axis runs to speedSlowest, the largest sample. Its step is chosen from 10, 15, 30
		// and 60 scaled by powers of ten, so labelled ticks land on whole minutes.
		Axis axisY = ChartCreateUtils.generateMinSecAxis(0, speedSlowest, 10).setName(
				context.getResources().getString(R.string.chart_axis_label_min_sec));

		data.setAxisXBottom(axisX);
		data.setAxisYLeft(axisY);

		CustomColumnChartView mColumnChart = new CustomColumnChartView(context);

		mColumnChart.setCompareLabel(context.getResources().getString(R.string.compare_label_text_km));
		mColumnChart.setZoomType(ZoomType.HORIZONTAL);
		mColumnChart.setValueSelectionEnabled(true);
		// The selected-bar thumb shows the bar's value as minutes and seconds; the float is first
		// truncated to whole seconds, so 305.9 is formatted as 305.
		mColumnChart.setFormatThumbValueCallback(new CustomColumnChartRenderer.FormatThumbValueCallBack() {

			@Override
			public String onGetFormat(float value) {
				return Utils.formatValueToMinSec((int) value);
			}
		});

		mColumnChart.setColumnChartData(data);

		if (isEmpty) {
			mColumnChart.setEmpty(true);
			mColumnChart.setNoContentText(context.getResources()
					.getString(R.string.chart_speed_no_data_text));
		}
		resetViewPortBaseBottom(mColumnChart, numColumns, speedSlowest);

		return mColumnChart;
	}

	// 速度图（按天显示，使用MM'SS"格式）
	private static CustomColumnChartView createSpeedChartDay(Context context, List<HistoryData> list,
			int dataScope) {

		// Per-record pace view (dataScope 2): one column per record's avgSpeed, padded to 12.
		// numColumns is a float here, so Math.ceil turns it back into an int wherever a count is
		// needed.
		if (list == null) {
			return null;
		}
		Log.v(TAG, "createSpeedChartDay");
		boolean isEmpty = true;
		final int COLUMN_NUMBER_DEFAULT = 12;
		float numColumns = 0;
		if (list.size() > 0) {
			numColumns = list.size();
			Log.v(TAG, "list.size() = " + list.size());
			if (numColumns < COLUMN_NUMBER_DEFAULT) {
				numColumns = COLUMN_NUMBER_DEFAULT;
			}
		}

		// In this builder speedFastest keeps the largest nonzero avgSpeed and speedSlowest the
		// smallest, the reverse pairing of createSpeedChartTimes.
		float speedFastest = Float.MIN_VALUE;
		float speedSlowest = Float.MAX_VALUE;
		float distanceSum = 0;// 总距离
		float speedTimesSum = 0;// 总时长

		int numberTimes = list.size();
		List<SubcolumnValue> values;
		List<Column> columns = new ArrayList<Column>();
		List<Column> inverColumns = new ArrayList<Column>();

		for (int i = 0; i < numColumns; i++) {
			values = new ArrayList<SubcolumnValue>();
			if (list.size() > i) {
				values.add(new SubcolumnValue(list.get(i).avgSpeed, ChartUtils.pickColor()));
				if (list.get(i).avgSpeed != 0) {
					speedFastest = Math.max(speedFastest, list.get(i).avgSpeed);
					speedSlowest = Math.min(speedSlowest, list.get(i).avgSpeed);
					isEmpty = false;
				}
				// Distance and run time are summed for every record, including those with a zero
				// avgSpeed, because the average below comes from these totals rather than from the
				// bars.
				distanceSum = distanceSum + list.get(i).distance;
				speedTimesSum = speedTimesSum + Integer.valueOf(list.get(i).totalRuntime);
			} else {
				values.add(new SubcolumnValue(0, ChartUtils.pickColor()));
			}
			Column column = new Column(values);
			column.setHasLabels(false);
			column.setHasLabelsOnlyForSelected(true);
			columns.add(column);
		}

		if (distanceSum != 0f) {
			// The overall average is total run time over total distance, not the mean of the bars:
			// 3000 and 1800 over 6 and 4 km give 4800 / 10 = 480. When the distance total is 0,
			// avgData keeps the previous chart's value.
			mChartUtilData.avgData = speedTimesSum / distanceSum;
		}
		if (speedSlowest == Float.MAX_VALUE) {
			speedSlowest = 0f;
		}
		if (speedFastest == Float.MIN_VALUE) {
			speedFastest = 0f;
		}
		// maxData takes the smallest nonzero avgSpeed and minData the largest, the same pairing
		// the single-run pace chart produces.
		mChartUtilData.maxData = speedSlowest;
		mChartUtilData.minData = speedFastest;

		/** 构建ColumnChartData */
		ColumnChartData data = new ColumnChartData(columns);

		Axis axisX = ChartCreateUtils.generateIntAxis((int) Math.ceil(numColumns)).setName(
				context.getResources().getString(R.string.chart_axis_label_times));

		// The axis top and the viewport both use speedFastest, which here holds the largest
		// avgSpeed, so the tallest bar fits.
		Axis axisY = ChartCreateUtils.generateMinSecAxis(0, speedFastest, 10).setName(
				context.getResources().getString(R.string.chart_axis_label_min_sec));

		data.setAxisXBottom(axisX);
		data.setAxisYLeft(axisY);

		CustomColumnChartView mColumnChart = new CustomColumnChartView(context);
		mColumnChart.setCompareLabel(context.getResources().getString(R.string.compare_label_text_times));
		mColumnChart.setZoomType(ZoomType.HORIZONTAL);
		mColumnChart.setValueSelectionEnabled(true);
		mColumnChart.setFormatThumbValueCallback(new CustomColumnChartRenderer.FormatThumbValueCallBack() {

			@Override
			public String onGetFormat(float value) {
				return Utils.formatValueToMinSec((int) value);
			}
		});

		mColumnChart.setColumnChartData(data);

		if (isEmpty) {
			mColumnChart.setEmpty(true);
			mColumnChart.setNoContentText(context.getResources()
					.getString(R.string.chart_speed_no_data_text));
		}
		resetViewPortBaseBottom(mColumnChart, (int) Math.ceil(numColumns), speedFastest);

		return mColumnChart;
	}

	// 速度图（按月显示）
	private static CustomColumnChartView createSpeedChartMonth(Context context, List<HistoryData> list,
			int dataScope) {
		// Month pace view (dataScope 3), built with the same sorted, one-record-per-day merge walk
		// as createDistanceChartMonth; bars show avgSpeed and the x axis counts days.
		if (list == null) {
			return null;
		}

		Log.v(TAG, "createSpeedChartMonth");
		float numColumns = 0;
		boolean isEmpty = true;
		if (list.size() > 0) {
			Log.v(TAG, "list.size() = " + list.size());
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(list.get(0).getStartTimeMillis());
			// Calendar.getActualMaximum returns the length of the first record's month, so this
			// chart has one column per day of that month, like the distance month chart.
			numColumns = (float) cal.getActualMaximum(Calendar.DAY_OF_MONTH);
			Log.v(TAG, "numColumns = " + numColumns);

		}

		float speedFastest = Float.MIN_VALUE;
		float speedSlowest = Float.MAX_VALUE;
		float distanceSum = 0;// 总距离
		float speedTimesSum = 0;// 总时长

		int numberTimes = list.size();
		List<SubcolumnValue> values;
		List<Column> columns = new ArrayList<Column>();
		List<Column> inverColumns = new ArrayList<Column>();
		int j = 0;
		// The float bound holds a whole day count; an empty list leaves it at 0, so the loop never
		// reaches list.get.
		for (int i = 0; i < numColumns; i++) {
			values = new ArrayList<SubcolumnValue>();
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(list.get(j).getStartTimeMillis());

			if (cal.get(Calendar.DAY_OF_MONTH) == (i + 1)) {
				values.add(new SubcolumnValue(list.get(j).avgSpeed, ChartUtils.pickColor()));
				// Only a positive avgSpeed feeds the extremes and clears isEmpty, while distance
				// and run time are still added for every record that matched a day.
				if (list.get(j).avgSpeed > 0f) {
					Log.v(TAG, "(float) list.get(j).avgSpeed = " + (float) list.get(j).avgSpeed);
					speedFastest = Math.max(speedFastest, list.get(j).avgSpeed);
					speedSlowest = Math.min(speedSlowest, list.get(j).avgSpeed);
					isEmpty = false;
				}
				distanceSum = distanceSum + list.get(j).distance;
				speedTimesSum = speedTimesSum + Integer.valueOf(list.get(j).totalRuntime);
				if (j < (list.size() - 1)) {
					j++;
				}
			} else {
				values.add(new SubcolumnValue(0, ChartUtils.pickColor()));
			}
			Column column = new Column(values);
			column.setHasLabels(false);
			column.setHasLabelsOnlyForSelected(true);
			columns.add(column);
		}

		if (distanceSum != 0f) {
			mChartUtilData.avgData = speedTimesSum / distanceSum;
		}

		if (speedSlowest == Float.MAX_VALUE) {
			speedSlowest = 0f;
		}
		if (speedFastest == Float.MIN_VALUE) {
			speedFastest = 0f;
		}
		mChartUtilData.maxData = speedSlowest;
		mChartUtilData.minData = speedFastest;
		/** 构建ColumnChartData */
		ColumnChartData data = new ColumnChartData(columns);

		Axis axisX = ChartCreateUtils.generateIntAxis((int) Math.ceil(numColumns)).setName(
				context.getResources().getString(R.string.chart_axis_label_day));

		Axis axisY = ChartCreateUtils.generateMinSecAxis(0, speedFastest, 10).setName(
				context.getResources().getString(R.string.chart_axis_label_min_sec));

		data.setAxisXBottom(axisX);
		data.setAxisYLeft(axisY);

		CustomColumnChartView mColumnChart = new CustomColumnChartView(context);

		mColumnChart.setCompareLabel(context.getResources().getString(R.string.compare_label_text_km));
		mColumnChart.setZoomType(ZoomType.HORIZONTAL);
		mColumnChart.setValueSelectionEnabled(true);
		mColumnChart.setFormatThumbValueCallback(new CustomColumnChartRenderer.FormatThumbValueCallBack() {

			@Override
			public String onGetFormat(float value) {
				return Utils.formatValueToMinSec((int) value);
			}
		});

		mColumnChart.setColumnChartData(data);
		if (isEmpty) {
			mColumnChart.setEmpty(true);
			mColumnChart.setNoContentText(context.getResources()
					.getString(R.string.chart_speed_no_data_text));
		}
		resetViewPortBaseBottom(mColumnChart, (int) Math.ceil(numColumns), speedFastest);

		return mColumnChart;
	}

	// 速度图（按年显示）
	private static CustomColumnChartView createSpeedChartYear(Context context,
			List<HistoryData> list, int dataScope) {
		// Month-of-year pace view (dataScope 4): twelve columns keyed by Calendar.MONTH through
		// the same merge walk, so the records must be sorted with at most one per month.
		if (list == null) {
			return null;
		}
		boolean isEmpty = true;
		int numColumns = 12;
		float speedFastest = Float.MIN_VALUE;
		float speedSlowest = Float.MAX_VALUE;
		float distanceSum = 0f;// 总距离
		float speedTimesSum = 0f;// 总时长

		int numberTimes = list.size();
		List<SubcolumnValue> values;
		List<Column> columns = new ArrayList<Column>();
		int j = 0;
		for (int i = 0; i < numColumns; i++) {
			values = new ArrayList<SubcolumnValue>();
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(list.get(j).getStartTimeMillis());
			if (cal.get(Calendar.MONTH) == i) {
				values.add(new SubcolumnValue(list.get(j).avgSpeed, ChartUtils.pickColor()));
				if (list.get(j).avgSpeed != 0) {
					Log.v(TAG, "(float) list.get(j).avgSpeed = " + (float) list.get(j).avgSpeed);
					speedFastest = Math.max(speedFastest, list.get(j).avgSpeed);
					speedSlowest = Math.min(speedSlowest, list.get(j).avgSpeed);
					isEmpty = false;
				}
				distanceSum = distanceSum + list.get(j).distance;
				speedTimesSum = speedTimesSum + Float.valueOf(list.get(j).totalRuntime);
				if (j < (list.size() - 1)) {
					j++;
				}
			} else {
				values.add(new SubcolumnValue(0, ChartUtils.pickColor()));
			}
			Column column = new Column(values);
			column.setHasLabels(false);
			column.setHasLabelsOnlyForSelected(true);
			columns.add(column);
		}

		if (distanceSum != 0f) {
			mChartUtilData.avgData = speedTimesSum / distanceSum;
		}

		if (speedSlowest == Float.MAX_VALUE) {
			speedSlowest = 0f;
		}
		if (speedFastest == Float.MIN_VALUE) {
			speedFastest = 0f;
		}
		mChartUtilData.maxData = speedSlowest;
		mChartUtilData.minData = speedFastest;
		/** 构建ColumnChartData */
		ColumnChartData data = new ColumnChartData(columns);

		Axis axisX = ChartCreateUtils.generateIntAxis(numColumns).setName(
				context.getResources().getString(R.string.chart_axis_label_month));

		Axis axisY = ChartCreateUtils.generateMinSecAxis(0, speedFastest, 10).setName(
				context.getResources().getString(R.string.chart_axis_label_min_sec));

		data.setAxisXBottom(axisX);
		data.setAxisYLeft(axisY);
		Log.v(TAG, "createSpeedChartYear");
		CustomColumnChartView mColumnChart = new CustomColumnChartView(context);
		mColumnChart.setCompareLabel(context.getResources().getString(R.string.compare_label_text_km));
		mColumnChart.setZoomType(ZoomType.HORIZONTAL);
		mColumnChart.setValueSelectionEnabled(true);
		mColumnChart.setFormatThumbValueCallback(new CustomColumnChartRenderer.FormatThumbValueCallBack() {

			@Override
			public String onGetFormat(float value) {
				return Utils.formatValueToMinSec((int) value);
			}
		});

		mColumnChart.setColumnChartData(data);

		if (isEmpty) {
			mColumnChart.setEmpty(true);
			mColumnChart.setNoContentText(context.getResources()
					.getString(R.string.chart_speed_no_data_text));
		}
		resetViewPortBaseBottom(mColumnChart, numColumns, speedFastest);

		return mColumnChart;
	}

	// 速度图
	public static CustomColumnChartView createSpeedChart(Context context, List<HistoryData> list,
			int dataScope, int itemIndex) {

		if (list == null || list.size() == 0) {
			return null;
		}

		CustomColumnChartView mColumnChart = null;

		// dataScope 1 is the single run at itemIndex, 2 is per record, 3 is per day of a month and
		// 4 is per month; any other scope returns null.
		if (dataScope == 1) {
			mColumnChart = createSpeedChartTimes(context, list, dataScope, itemIndex);

		} else if (dataScope == 2) {
			mColumnChart = createSpeedChartDay(context, list, dataScope);
		} else if (dataScope == 3) {
			mColumnChart = createSpeedChartMonth(context, list, dataScope);
		} else if (dataScope == 4) {
			mColumnChart = createSpeedChartYear(context, list, dataScope);
		}
		return mColumnChart;
	}

	/**
	 * 平均速度图
	 */
	public static CustomColumnChartView createAVGSpeedChart(Context context, List<HistoryData> list,
			int dataScope, int itemIndex) {
		if (list == null || list.size() == 0) {
			return null;
		}
		CustomColumnChartView mColumnChart = null;
		if (dataScope == 1) { // 次数
			mColumnChart = createAVGSpeedChartTimes(context, list, dataScope, itemIndex);
		} else if (dataScope == 2) { // 天
			mColumnChart = createAVGSpeedChartDay(context, list, dataScope);
		} else if (dataScope == 3) {// 月
			mColumnChart = createAVGSpeedChartMonth(context, list, dataScope);
		} else if (dataScope == 4) {// 年
			mColumnChart = createAVGSpeedChartYear(context, list, dataScope);
		}

		return mColumnChart;
	}

	/**
	 * Month-of-year average-speed view: each bar is a record's speedPerHour, placed by
	 * Calendar.MONTH with the sorted merge walk used by the other year charts.
	 */
	private static CustomColumnChartView createAVGSpeedChartYear(Context context,
			List<HistoryData> list, int dataScope) {
		Log.v(TAG, "createAVGSpeedChartMonth");

		if (list == null) {
			return null;
		}

		int numColumns = 12;
		boolean isEmpty = true;

		List<Column> columns = new ArrayList<Column>();
		List<SubcolumnValue> values;
		Axis axisX;
		Axis axisY;
		float distanceSum = 0;
		float velocityMax = 0f;
		float velocityMin = Float.MAX_VALUE;

		float runTimeSum = 0;
		int j = 0;
		for (int i = 0; i < numColumns; i++) {

			values = new ArrayList<SubcolumnValue>();
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(list.get(j).getStartTimeMillis());

			if (cal.get(Calendar.MONTH) == i) {
				values.add(new SubcolumnValue(list.get(j).speedPerHour, ChartUtils.pickColor()));
				if ((float) list.get(j).speedPerHour != 0) {
					Log.v(TAG, "(float) list.get(j).avgSpeed = " + (float) list.get(j).speedPerHour);
					velocityMax = Math.max(velocityMax, list.get(j).speedPerHour);
					velocityMin = Math.min(velocityMin, list.get(j).speedPerHour);
				}

				distanceSum = distanceSum + list.get(j).distance;
				runTimeSum = runTimeSum + Float.valueOf(list.get(j).totalRuntime);
				if (j < (list.size() - 1)) {
					j++;
				}
				// Unlike the distance and pace builders, any record that lands in a column clears
				// isEmpty, even one whose speedPerHour is 0.
				isEmpty = false;
			} else {
				values.add(new SubcolumnValue(0, ChartUtils.pickColor()));
			}
			Column column = new Column(values);
			column.setHasLabels(false);
			column.setHasLabelsOnlyForSelected(true);
			columns.add(column);

		}

		if (runTimeSum != 0) {
			// Average speed from the totals, with the run-time sum divided by 3600 as the divisor:
			// 10 km with a run-time total of 3600 gives 10, and 21 km with 7560 gives 10 as well.
			// A zero run-time total leaves avgData unchanged.
			mChartUtilData.avgData = distanceSum / (runTimeSum / (60 * 60));
		}

		mChartUtilData.maxData = velocityMax;
		mChartUtilData.minData = velocityMin == Float.MAX_VALUE ? 0f : velocityMin;

		axisX = ChartCreateUtils.generateIntAxis(numColumns).setName(
				context.getResources().getString(R.string.chart_axis_label_month));

		// The axis top is mChartUtilData.maxData, which was just set to velocityMax.
		axisY = ChartCreateUtils.generateAxisByStep(0, mChartUtilData.maxData, 10).setName(
				context.getResources().getString(R.string.chart_axis_label_km));

		ColumnChartData data = new ColumnChartData(columns);
		data = new ColumnChartData(columns);
		data.setAxisXBottom(axisX);

		data.setAxisYLeft(axisY);

		CustomColumnChartView mColumnChart = new CustomColumnChartView(context);

		mColumnChart.setCompareLabel(context.getResources().getString(R.string.compare_label_text_month));
		mColumnChart.setCompareValueUnit(context.getResources().getString(R.string.chart_axis_label_km));

		mColumnChart.setZoomType(ZoomType.HORIZONTAL);
		mColumnChart.setValueSelectionEnabled(true);
		mColumnChart.setColumnChartData(data);
		if (isEmpty) {
			mColumnChart.setEmpty(true);
			mColumnChart.setNoContentText(context.getResources().getString(
					R.string.chart_velocity_no_data_text));
		}

		resetViewPortBaseBottom(mColumnChart, numColumns, velocityMax);

		return mColumnChart;
	}

	/**
	 * Day-of-month average-speed view: one column per day of the first record's month, bars from
	 * speedPerHour, placed by the same sorted merge walk as createDistanceChartMonth.
	 */
	private static CustomColumnChartView createAVGSpeedChartMonth(Context context,
			List<HistoryData> list, int dataScope) {
		Log.v(TAG, "createAVGSpeedChartMonth");
		if (list == null) {
			return null;
		}

		int numColumns = 0;
		boolean isEmpty = true;
		if (list.size() > 0) {
			Log.v(TAG, "list.size() = " + list.size());
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(list.get(0).getStartTimeMillis());
			// getActualMaximum gives the length of the record's month.
			numColumns = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
			Log.v(TAG, "numColumns = " + numColumns);

		}
		List<Column> columns = new ArrayList<Column>();
		List<SubcolumnValue> values;

		Axis axisX;
		Axis axisY;
		float distanceSum = 0f;
		float velocitySum = 0f;
		float velocityMin = Float.MAX_VALUE;
		float velocityMax = 0f;

		List<Column> inverColumns = new ArrayList<Column>();
		int j = 0;
		for (int i = 0; i < numColumns; i++) {
			values = new ArrayList<SubcolumnValue>();
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(list.get(j).getStartTimeMillis());

			if (cal.get(Calendar.DAY_OF_MONTH) == (i + 1)) {
				values.add(new SubcolumnValue(list.get(j).speedPerHour, ChartUtils.pickColor()));
				// The gate tests avgSpeed, not speedPerHour, so a record with avgSpeed 0 is drawn
				// but kept out of velocityMax and velocityMin.
				if (list.get(j).avgSpeed > 0f) {
					Log.v(TAG, "(float) list.get(j).speedPerHour = " + list.get(j).speedPerHour);
					velocityMax = Math.max(velocityMax, list.get(j).speedPerHour);
					velocityMin = Math.min(velocityMin, list.get(j).speedPerHour);
				}

				distanceSum = distanceSum + list.get(j).distance;
				// velocitySum accumulates totalRuntime and is the time divisor of the average
				// computed after the loop.
				velocitySum = velocitySum + Integer.valueOf(list.get(j).totalRuntime);
				if (j < (list.size() - 1)) {
					j++;
				}
				isEmpty = false;
			} else {
				values.add(new SubcolumnValue(0, ChartUtils.pickColor()));
			}
			Column column = new Column(values);
			column.setHasLabels(false);
			column.setHasLabelsOnlyForSelected(true);
			columns.add(column);
		}

		if (velocitySum != 0) {
			mChartUtilData.avgData = distanceSum / (velocitySum / (60 * 60));
		}

		mChartUtilData.maxData = velocityMax;
		mChartUtilData.minData = velocityMin == Float.MAX_VALUE ? 0f : velocityMin;
		axisY = ChartCreateUtils.generateAxisByStep(0, velocityMax, 10).setName(
				context.getResources().getString(R.string.chart_axis_label_km));

		axisX = ChartCreateUtils.generateIntAxis(numColumns).setName(
				context.getResources().getString(R.string.chart_axis_label_day));

		ColumnChartData data = new ColumnChartData(columns);

		data = new ColumnChartData(columns);

		data.setAxisXBottom(axisX);

		data.setAxisYLeft(axisY);

		CustomColumnChartView mColumnChart = new CustomColumnChartView(context);
		mColumnChart.setCompareLabel(context.getResources().getString(R.string.compare_label_text_day));
		mColumnChart.setCompareValueUnit(context.getResources().getString(R.string.chart_axis_label_km));

		mColumnChart.setZoomType(ZoomType.HORIZONTAL);
		mColumnChart.setValueSelectionEnabled(true);

		mColumnChart.setColumnChartData(data);
		if (isEmpty) {
			mColumnChart.setEmpty(true);
			mColumnChart.setNoContentText(context.getResources().getString(
					R.string.chart_velocity_no_data_text));
		}
		resetViewPortBaseBottom(mColumnChart, numColumns, velocityMax);

		return mColumnChart;
	}

	/**
	 * Per-record average-speed view (dataScope 2): bar i is record i's speedPerHour, followed by
	 * zero bars up to 12.
	 */
	private static CustomColumnChartView createAVGSpeedChartDay(Context context, List<HistoryData> list,
			int dataScope) {
		Log.v(TAG, "createAVGSpeedChartDay");

		boolean isEmpty = true;
		final int COLUMN_NUMBER_DEFAULT = 12;
		int numColumns = 0;
		Log.v(TAG, "mHistoryList.size() = " + list.size());
		if (list.size() > 0) {
			// A non-empty list gets one column per record, padded to at least 12 columns.
			if (list.size() < COLUMN_NUMBER_DEFAULT) {
				numColumns = COLUMN_NUMBER_DEFAULT;
			} else {
				numColumns = list.size();
			}
		}
		List<Column> columns = new ArrayList<Column>();
		List<SubcolumnValue> values;
		float velocityMin = Float.MAX_VALUE;
		float velocityMax = 0f;

		float distanceSum = 0f;
		float runTimeSum = 0f;

		for (int i = 0; i < numColumns; i++) {
			values = new ArrayList<SubcolumnValue>();
			if (list != null && list.size() > i) {
				values.add(new SubcolumnValue(list.get(i).speedPerHour, ChartUtils.pickColor()));

				// Zero speeds are drawn but leave the extremes and isEmpty untouched; their
				// distance and run time still go into the totals behind avgData.
				if (list.get(i).speedPerHour != 0) {
					Log.v("RunHistoryStatisticRecordsListFragment", "Integer.valueOf(list.get(i).totalRuntime) = "
							+ Integer.valueOf(list.get(i).totalRuntime));
					velocityMax = Math.max(velocityMax, list.get(i).speedPerHour);
					velocityMin = Math.min(velocityMin, list.get(i).speedPerHour);
					isEmpty = false;
				}
				distanceSum = distanceSum + list.get(i).distance;
				runTimeSum = runTimeSum + Integer.valueOf(list.get(i).totalRuntime);
			} else {
				values.add(new SubcolumnValue(0, ChartUtils.pickColor()));
			}
			Column column = new Column(values);
			column.setHasLabels(false);
			column.setHasLabelsOnlyForSelected(true);
			columns.add(column);
		}

		if (runTimeSum != 0) {
			mChartUtilData.avgData = distanceSum / (runTimeSum / (60 * 60));
		}

		mChartUtilData.maxData = velocityMax;
		mChartUtilData.minData = velocityMin == Float.MAX_VALUE ? 0f : velocityMin;
		/** 构建ColumnChartData */

		Axis axisD = ChartCreateUtils.generateIntAxis(numColumns).setName(
				context.getResources().getString(R.string.chart_axis_label_times));

		Axis axisS = ChartCreateUtils.generateAxisByStep(0, velocityMax, 10).setName(
				context.getResources().getString(R.string.chart_axis_label_km));

		ColumnChartData data = new ColumnChartData(columns);

		data.setAxisXBottom(axisD);
		data.setAxisYLeft(axisS);

		CustomColumnChartView mColumnChart = new CustomColumnChartView(context);

		mColumnChart.setCompareLabel(context.getResources().getString(R.string.compare_label_text_times));
		mColumnChart.setCompareValueUnit(context.getResources().getString(R.string.chart_axis_label_km));

		mColumnChart.setZoomType(ZoomType.HORIZONTAL);
		mColumnChart.setValueSelectionEnabled(true);

		mColumnChart.setColumnChartData(data);

		if (isEmpty) {
			mColumnChart.setEmpty(true);
			mColumnChart.setNoContentText(context.getResources().getString(
					R.string.chart_velocity_no_data_text));
		}
		resetViewPortBaseBottom(mColumnChart, numColumns, velocityMax);

		return mColumnChart;
	}

	/**
	 * 创建平均速度(按次)
	 * */

	private static CustomColumnChartView createAVGSpeedChartTimes(Context context,
			List<HistoryData> list, int dataScope, int itemIndex) {
		// Single-run average-speed chart: one bar per entry of the run's velocity data, with at
		// least 12 bars.
		Log.v(TAG, "createAVGSpeedChartTimes");
		boolean isEmpty = true;
		int numColumns = 0;

		Log.v(TAG, "mHistoryList.size() = " + list.size());
		if (list.size() > 0) {
			// itemIndex is compared only with the last index before the sample count is read. A
			// missing chartData or velocity list leaves the count at 0, which the floor then
			// raises to 12 zero bars.
			if (itemIndex <= (list.size() - 1) && list.get(itemIndex) != null
					&& list.get(itemIndex).chartData != null
					&& list.get(itemIndex).chartData.getVelocityData() != null) {
				numColumns = list.get(itemIndex).chartData.getVelocityData().size();
			}
			if (numColumns < 12) {
				numColumns = 12;
			}
		}
		List<Column> columns = new ArrayList<Column>();
		List<SubcolumnValue> values;
		float velocityMin = Float.MAX_VALUE;
		float velocityMax = 0f;

		// list.get throws here for an itemIndex outside the list.
		HistoryData hData = list.get(itemIndex);
		float velocity;
		for (int i = 0; i < numColumns; i++) {
			values = new ArrayList<SubcolumnValue>();

			if (list.get(itemIndex).chartData != null
					&& list.get(itemIndex).chartData.getVelocityData() != null
					&& list.get(itemIndex).chartData.getVelocityData().size() > i) {
				velocity = list.get(itemIndex).chartData.getVelocityData().get(i).getVelocity();
				Log.v(TAG, "(float) list.get(itemIndex).chartData.getVelocityData().get(i).getVelocity() = "
						+ velocity);
				values.add(new SubcolumnValue(velocity, ChartUtils.pickColor()));

				if (velocity != 0) {
					velocityMax = Math.max(velocityMax, velocity);
					velocityMin = Math.min(velocityMin, velocity);
					isEmpty = false;
				}
			} else {
				values.add(new SubcolumnValue(0, ChartUtils.pickColor()));
			}

			Column column = new Column(values);
			column.setHasLabels(false);
			column.setHasLabelsOnlyForSelected(true);
			columns.add(column);
		}

		if (list.get(itemIndex) != null) {
			// The summary average is the record's own speedPerHour rather than a mean of the bars;
			// the minimum falls back to 0 when every sample was zero.
			mChartUtilData.avgData = list.get(itemIndex).speedPerHour;
			mChartUtilData.maxData = velocityMax;
			mChartUtilData.minData = velocityMin == Float.MAX_VALUE ? 0f : velocityMin;
		}

		Axis axisS = ChartCreateUtils.generateAxisByStep(0, velocityMax, 10).setName(
				context.getResources().getString(R.string.chart_axis_label_km));

		// The x labels are clock times one minute apart, starting at the run's start, so bar i is
		// read as minute i of the run.
		Axis axisD = ChartCreateUtils.generateTimeAxisLabel(hData, numColumns).setName(
				context.getResources().getString(R.string.chart_axis_label_time));

		ColumnChartData data = new ColumnChartData(columns);

		data.setAxisXBottom(axisD);
		data.setAxisYLeft(axisS);

		CustomColumnChartView mColumnChart = new CustomColumnChartView(context);
		mColumnChart.setCompareLabel(context.getResources().getString(R.string.compare_label_text_min));
		mColumnChart.setCompareValueUnit(context.getResources().getString(R.string.chart_axis_label_km));
		mColumnChart.setZoomType(ZoomType.HORIZONTAL);
		mColumnChart.setValueSelectionEnabled(true);

		mColumnChart.setColumnChartData(data);
		// Automatic viewport calculation is switched off in this builder only, so the viewport set
		// by resetViewPortBaseBottom is not recomputed from the data.
		mColumnChart.setViewportCalculationEnabled(false);

		if (isEmpty) {
			mColumnChart.setEmpty(true);
			mColumnChart.setNoContentText(context.getResources().getString(
					R.string.chart_velocity_no_data_text));
		}
		resetViewPortBaseBottom(mColumnChart, numColumns, velocityMax);

		return mColumnChart;
	}

	/**
	 * 热量图
	 */
	public static View createCalorieChart(Context context, List<HistoryData> list, int dataScope,
			int itemIndex) {
		if (list == null || list.size() == 0) {
			return null;
		}
		View v = null;
		// Single run: the chart and its three figures all come from CalorieChartUtil, with the
		// figures taken from that record's calorie data, which is extracted once per figure.
		if (dataScope == 1) { // 次数
			v = CalorieChartUtil.createCalorieChartByTimes(context, list, itemIndex);
			mChartUtilData.avgData = CalorieChartUtil.getAverageCalorie(CalorieChartUtil
					.getCalorieData(list.get(itemIndex)));
			mChartUtilData.maxData = CalorieChartUtil.getMaxCalorie(CalorieChartUtil
					.getCalorieData(list.get(itemIndex)));
			mChartUtilData.minData = CalorieChartUtil.getMinCalorie(CalorieChartUtil
					.getCalorieData(list.get(itemIndex)));
		} else if (dataScope == 2) { // 天
			// The day, month and year scopes share the same list-wide average, max and min
			// getters; only the chart builder call differs.
			v = CalorieChartUtil.createCalorieChartDay(context, list);
			mChartUtilData.avgData = CalorieChartUtil.getAverageCalorie1(list);
			mChartUtilData.maxData = CalorieChartUtil.getMaxCalorie1(list);
			mChartUtilData.minData = CalorieChartUtil.getMinCalorie1(list);
		} else if (dataScope == 3) {// 月
			v = CalorieChartUtil.createCalorieChartMonth(context, list);
			mChartUtilData.avgData = CalorieChartUtil.getAverageCalorie1(list);
			mChartUtilData.maxData = CalorieChartUtil.getMaxCalorie1(list);
			mChartUtilData.minData = CalorieChartUtil.getMinCalorie1(list);
		} else if (dataScope == 4) {// 年
			v = CalorieChartUtil.createCalorieChartYear(context, list);
			mChartUtilData.avgData = CalorieChartUtil.getAverageCalorie1(list);
			mChartUtilData.maxData = CalorieChartUtil.getMaxCalorie1(list);
			mChartUtilData.minData = CalorieChartUtil.getMinCalorie1(list);
		}

		return v;
	}

	/**
	 * 爬升图
	 */
	public static View createClimbChart(Context context, List<HistoryData> list, int dataScope,
			int itemIndex) {
		if (list == null || list.size() == 0) {
			return null;
		}
		View v = null;
		if (dataScope == 1) { // 次数
			// Single run: list[itemIndex].chartData is read directly, so that record must carry
			// chartData before its altitude data can be handed to the getters.
			v = ClimbChartUtil.createClimbChartByTimes(context, list, itemIndex);
			mChartUtilData.avgData = ClimbChartUtil.getAverageClimb(list.get(itemIndex).chartData
					.getAltitudeData());
			mChartUtilData.maxData = ClimbChartUtil.getMaxClimb(list.get(itemIndex).chartData
					.getAltitudeData());
			mChartUtilData.minData = ClimbChartUtil.getMinClimb(list.get(itemIndex).chartData
					.getAltitudeData());
		} else if (dataScope == 2) { // 天
			v = ClimbChartUtil.createClimbChartDay(context, list);
			mChartUtilData.avgData = ClimbChartUtil.getAverageClimb1(list);
			mChartUtilData.maxData = ClimbChartUtil.getMaxClimb1(list);
			mChartUtilData.minData = ClimbChartUtil.getMinClimb1(list);
		} else if (dataScope == 3) {// 月
			v = ClimbChartUtil.createClimbChartMonth(context, list);
			mChartUtilData.avgData = ClimbChartUtil.getAverageClimb1(list);
			mChartUtilData.maxData = ClimbChartUtil.getMaxClimb1(list);
			mChartUtilData.minData = ClimbChartUtil.getMinClimb1(list);
		} else if (dataScope == 4) {// 年
			v = ClimbChartUtil.createClimbChartYear(context, list);
			mChartUtilData.avgData = ClimbChartUtil.getAverageClimb1(list);
			mChartUtilData.maxData = ClimbChartUtil.getMaxClimb1(list);
			mChartUtilData.minData = ClimbChartUtil.getMinClimb1(list);
		}

		return v;
	}

	/** 频率图 */
	public static View createStepFreqChart(Context context, List<HistoryData> list, int dataScope,
			int itemIndex) {

		if (list == null || list.size() == 0) {
			return null;
		}

		View mColumnChart = null;
		// Same scope numbering as the other entry points; these builders return line charts rather
		// than column charts, hence the View type.
		if (dataScope == 1) {
			mColumnChart = createStepFreqChartTimes(context, list, dataScope, itemIndex);
		} else if (dataScope == 2) {
			mColumnChart = createStepFreqChartDay(context, list, dataScope);
		} else if (dataScope == 3) {
			mColumnChart = createStepFreqChartMonth(context, list, dataScope);
		} else if (dataScope == 4) {
			mColumnChart = createStepFreqChartYear(context, list, dataScope);
		}

		return mColumnChart;
	}

	/**
	 * Month-of-year step-frequency line: twelve points, each the stepFreq of the record in that
	 * month, or 0 where there is none.
	 */
	private static CustomLineChartView createStepFreqChartYear(Context context,
			List<HistoryData> list, int dataScope) {
		Log.v(TAG, "createStepFreqChartDay");
		if (list == null) {
			return null;
		}
		boolean isEmpty = true;
		CustomLineChartView mLineChart = new CustomLineChartView(context);
		mLineChart.setCompareLabel(context.getResources().getString(R.string.compare_label_text_month));
		mLineChart.setCompareValueUnit(context.getResources().getString(
				R.string.run_history_track_record_step_freq_unit));

		mLineChart.setZoomType(ZoomType.HORIZONTAL);
		mLineChart.setValueSelectionEnabled(true);

		float stepFreqMin = Float.MAX_VALUE; // 最小频率
		float stepFreqMax = 0; // 最大频率
		float stepSum = 0;// 总步数
		float second = 0;// 总秒数
		Axis axisX;
		Axis axisY;
		int j = 0;
		int numOfLines = 1;
		int numColumns = 12;
		// One row because a single line is drawn; slots that no record fills stay at 0.
		float[][] randomNumbersTab = new float[numOfLines][numColumns];

		for (int yy = 0; yy < numColumns; yy++) {
			randomNumbersTab[0][yy] = 0f;
		}

		for (int i = 0; i < list.size(); i++) {
			HistoryData hData = list.get(i);

			try {
				// The month is parsed from startDate and used directly as an index into the 12
				// slots, so it must fall in 0..11. A record that throws ParseException is skipped
				// entirely, totals included.
				int month = DateFormatUtils.getMonthByyyyMMStr(hData.startDate);
				int stepFreq = hData.stepFreq;

				// A later record in the same month overwrites the earlier point.
				randomNumbersTab[0][month] = stepFreq;

				// Min and max include zero step frequencies here, whereas the column builders
				// leave zeros out.
				stepFreqMax = Math.max(stepFreqMax, stepFreq);
				stepFreqMin = Math.min(stepFreqMin, stepFreq);
				stepSum = stepSum + hData.totalSteps;
				second = second + Integer.valueOf(hData.totalRuntime);

				if (stepFreq > 0) {
					isEmpty = false;
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}

		}
		List<Line> lines = new ArrayList<Line>();
		// With numOfLines at 1, one blue straight line with circle markers is built; point x
		// values 0..numColumns-1 line up with generateIntAxis positions.
		for (int i = 0; i < numOfLines; ++i) {
			List<PointValue> values2 = new ArrayList<PointValue>();
			for (j = 0; j < numColumns; ++j) {
				values2.add(new PointValue(j, randomNumbersTab[i][j]));
			}

			Line line = new Line(values2);
			line.setColor(ChartUtils.COLOR_BLUE);
			line.setStrokeWidth(3);
			line.setCubic(false);
			line.setHasLabelsOnlyForSelected(true);
			line.setHasPoints(true);
			line.setPointRadius(3);
			line.setShape(ValueShape.CIRCLE);
			lines.add(line);
		}

		axisX = ChartCreateUtils.generateIntAxis(numColumns).setName(
				context.getResources().getString(R.string.chart_axis_label_month));

		axisY = ChartCreateUtils.generateAxisByStep(0, stepFreqMax, 10).setName(
				context.getResources().getString(R.string.chart_axis_label_step)).setHasLines(true);

		LineChartData data = new LineChartData(lines);
		data.setAxisXBottom(axisX);
		data.setAxisYLeft(axisY);
		data.setBaseValue(Float.NEGATIVE_INFINITY);
		mLineChart.setLineChartData(data);
		mLineChart.setValueSelectionEnabled(true);

		if (second != 0) {
			// Average cadence from the totals: steps divided by run time over 60, truncated to an
			// int, so 9000 steps with a run-time total of 3600 give 150. A zero run-time total
			// keeps the previous avgData.
			mChartUtilData.avgData = (int) (stepSum / (second / 60));
		}
		mChartUtilData.maxData = stepFreqMax;
		mChartUtilData.minData = stepFreqMin == Float.MAX_VALUE ? 0f : stepFreqMin;

		if (isEmpty) {
			mLineChart.setEmpty(true);
			mLineChart.setNoContentText(context.getResources().getString(
					R.string.chart_stepfrq_no_data_text));
		}
		resetViewPortBaseBottom(mLineChart, numColumns, stepFreqMax);
		return mLineChart;
	}

	/**
	 * Day-of-month step-frequency line: one point per day of the first record's month. Each record
	 * is placed by its own day, so unlike the column month builders list order does not matter.
	 */
	private static CustomLineChartView createStepFreqChartMonth(Context context,
			List<HistoryData> list, int dataScope) {
		Log.v(TAG, "createStepFreqChartDay");
		if (list == null) {
			return null;
		}
		boolean isEmpty = true;
		CustomLineChartView mLineChart = new CustomLineChartView(context);
		mLineChart.setCompareLabel(context.getResources().getString(R.string.compare_label_text_day));
		mLineChart.setCompareValueUnit(context.getResources().getString(
				R.string.run_history_track_record_step_freq_unit));

		mLineChart.setZoomType(ZoomType.HORIZONTAL);
		mLineChart.setValueSelectionEnabled(true);

		float stepFreqMin = Float.MAX_VALUE; // 最小频率
		float stepFreqMax = 0; // 最大频率
		float stepSum = 0;// 总步数
		float second = 0;// 总秒数
		Axis axisX;
		Axis axisY;
		int j = 0;
		int numOfLines = 1;
		// The starting count of at least 31 stands only until the first record's month length
		// replaces it, and it remains if DateFormatUtils throws ParseException.
		int numColumns = Math.max(list.size(), 31);

		if (list != null && list.size() > 0) {
			try {
				numColumns = DateFormatUtils.getMaxDaysByMillis(list.get(0).getStartTimeMillis());
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		float[][] randomNumbersTab = new float[numOfLines][numColumns];

		for (int yy = 0; yy < numColumns; yy++) {
			randomNumbersTab[0][yy] = 0f;
		}
		Calendar cal = Calendar.getInstance();
		for (int i = 0; i < list.size(); i++) {
			HistoryData hData = list.get(i);
			int stepFreq = hData.stepFreq;
			cal.setTimeInMillis(list.get(i).getStartTimeMillis());
			// DAY_OF_MONTH is 1-based, hence the -1; a second record on the same day overwrites
			// the first.
			randomNumbersTab[0][cal.get(Calendar.DAY_OF_MONTH) - 1] = list.get(i).stepFreq;

			stepFreqMax = Math.max(stepFreqMax, stepFreq);
			stepFreqMin = Math.min(stepFreqMin, stepFreq);
			stepSum = stepSum + list.get(i).totalSteps;
			second = second + Integer.valueOf(list.get(i).totalRuntime);

			if (stepFreq > 0) {
				isEmpty = false;
			}
		}
		List<Line> lines = new ArrayList<Line>();
		for (int i = 0; i < numOfLines; ++i) {
			List<PointValue> values2 = new ArrayList<PointValue>();
			for (j = 0; j < numColumns; ++j) {
				values2.add(new PointValue(j, randomNumbersTab[i][j]));

				Log.v(TAG, "randomNumbersTab[0][j] = " + randomNumbersTab[0][j]);
			}

			Line line = new Line(values2);
			line.setColor(ChartUtils.COLOR_BLUE);
			line.setStrokeWidth(3);
			line.setCubic(false);
			line.setHasLabelsOnlyForSelected(true);
			line.setHasPoints(true);
			line.setPointRadius(3);
			line.setShape(ValueShape.CIRCLE);
			lines.add(line);
		}

		axisX = ChartCreateUtils.generateIntAxis(numColumns).setName(
				context.getResources().getString(R.string.chart_axis_label_day));

		axisY = ChartCreateUtils.generateAxisByStep(0, stepFreqMax, 10).setName(
				context.getResources().getString(R.string.chart_axis_label_step)).setHasLines(true);

		LineChartData data = new LineChartData(lines);
		data.setAxisXBottom(axisX);
		data.setAxisYLeft(axisY);
		data.setBaseValue(Float.NEGATIVE_INFINITY);
		mLineChart.setLineChartData(data);
		mLineChart.setValueSelectionEnabled(true);

		if (second != 0) {
			mChartUtilData.avgData = (int) (stepSum / (second / 60));
		}
		mChartUtilData.maxData = stepFreqMax;
		mChartUtilData.minData = stepFreqMin == Float.MAX_VALUE ? 0f : stepFreqMin;

		if (isEmpty) {
			mLineChart.setEmpty(true);
			mLineChart.setNoContentText(context.getResources().getString(
					R.string.chart_stepfrq_no_data_text));
		}
		resetViewPortBaseBottom(mLineChart, numColumns, stepFreqMax);
		return mLineChart;
	}

	/**
	 * Per-record step-frequency line: one point per record with no padding to 12, so an empty list
	 * gives a line with no points.
	 */
	private static CustomLineChartView createStepFreqChartDay(Context context, List<HistoryData> list,
			int dataScope) {
		Log.v(TAG, "createStepFreqChartDay");
		if (list == null) {
			return null;
		}
		boolean isEmpty = true;
		CustomLineChartView mColumnChart = new CustomLineChartView(context);
		mColumnChart.setCompareLabel(context.getResources().getString(R.string.compare_label_text_times));
		mColumnChart.setCompareValueUnit(context.getResources().getString(
				R.string.run_history_track_record_step_freq_unit));

		mColumnChart.setZoomType(ZoomType.HORIZONTAL);
		mColumnChart.setValueSelectionEnabled(true);

		float stepFreqMin = Float.MAX_VALUE; // 最小频率
		float stepFreqMax = 0; // 最大频率
		float stepSum = 0;// 总步数
		float second = 0;// 总秒数
		Axis axisX;
		Axis axisY;

		int numColumns = list.size();
		int numOfLines = 1;
		float[][] randomNumbersTab = new float[numOfLines][list.size()];

		for (int j = 0; j < numColumns; ++j) {
			if (list.size() > j) {

				randomNumbersTab[0][j] = list.get(j).stepFreq;

				stepFreqMax = Math.max(stepFreqMax, randomNumbersTab[0][j]);
				stepFreqMin = Math.min(stepFreqMin, randomNumbersTab[0][j]);
				stepSum = stepSum + list.get(j).totalSteps;
				second = second + Integer.valueOf(list.get(j).totalRuntime);

				if (randomNumbersTab[0][j] > 0) {
					isEmpty = false;
				}
			}
		}

		List<Line> lines = new ArrayList<Line>();
		for (int i = 0; i < numOfLines; ++i) {

			List<PointValue> values2 = new ArrayList<PointValue>();
			for (int j = 0; j < numColumns; ++j) {
				values2.add(new PointValue(j, randomNumbersTab[i][j]));
			}

			Line line = new Line(values2);
			line.setColor(ChartUtils.COLOR_BLUE);
			line.setStrokeWidth(3);
			line.setCubic(false);
			line.setHasLabelsOnlyForSelected(true);
			line.setHasPoints(true);
			line.setPointRadius(3);
			line.setShape(ValueShape.CIRCLE);
			lines.add(line);
		}

		axisX = ChartCreateUtils.generateIntAxis(numColumns).setName(
				context.getResources().getString(R.string.chart_axis_label_times));

		axisY = ChartCreateUtils.generateAxisByStep(0, stepFreqMax, 10).setName(
				context.getResources().getString(R.string.chart_axis_label_step)).setHasLines(true);

		LineChartData data = new LineChartData(lines);
		data.setAxisXBottom(axisX);
		data.setAxisYLeft(axisY);
		data.setBaseValue(Float.NEGATIVE_INFINITY);
		mColumnChart.setLineChartData(data);
		mColumnChart.setValueSelectionEnabled(true);

		if (second != 0) {
			mChartUtilData.avgData = (int) (stepSum / (second / 60));
		}
		mChartUtilData.maxData = stepFreqMax;
		mChartUtilData.minData = stepFreqMin == Float.MAX_VALUE ? 0f : stepFreqMin;

		if (isEmpty) {
			mColumnChart.setEmpty(true);
			mColumnChart.setNoContentText(context.getResources().getString(
					R.string.chart_stepfrq_no_data_text));
		}
		resetViewPortBaseBottom(mColumnChart, numColumns, stepFreqMax);
		return mColumnChart;
	}

	/**
	 * Single-run step-frequency line: one point per entry of the run's step-frequency data, with
	 * no minimum count.
	 */
	private static CustomLineChartView createStepFreqChartTimes(Context context,
			List<HistoryData> list, int dataScope, int itemIndex) {
		Log.v(TAG, "createAVGSpeedChartTimes");
		boolean isEmpty = true;
		// list.get runs before any size check, so itemIndex must be a valid index.
		HistoryData historyData = list.get(itemIndex);

		int numColumns = 0;
		float stepFreqMin = Float.MAX_VALUE; // 最小频率
		float stepFreqMax = 0; // 最大频率
		Axis axisX;
		Axis axisY;
		Log.v(TAG, "generateValues");
		Log.v(TAG, "list.size() = " + list.size());
		// A missing chartData or frequency list gives zero points and leaves the chart flagged
		// empty.
		if (list.size() > 0 && historyData.chartData != null && historyData.chartData.getStepsFreqData() != null) {
			numColumns = historyData.chartData.getStepsFreqData().size();
		}

		int numOfLines = 1;
		float[][] randomNumbersTab = new float[numOfLines][numColumns];

		for (int j = 0; j < numColumns; ++j) {
			if (historyData.chartData != null && historyData.chartData.getStepsFreqData() != null
					&& historyData.chartData.getStepsFreqData().size() > j) {
				randomNumbersTab[0][j] = historyData.chartData.getStepsFreqData().get(j).getStepsFreq();
				stepFreqMax = Math.max(stepFreqMax, randomNumbersTab[0][j]);
				stepFreqMin = Math.min(stepFreqMin, randomNumbersTab[0][j]);
				Log.v(TAG, "randomNumbersTab[0][j] = " + randomNumbersTab[0][j]);
				if (randomNumbersTab[0][j] > 0) {
					isEmpty = false;
				}
			}
		}
		if (historyData != null) {
			// The summary average is the record's own stepFreq, while min and max come from the
			// samples, zeros included.
			mChartUtilData.avgData = list.get(itemIndex).stepFreq;
			mChartUtilData.maxData = stepFreqMax;
			mChartUtilData.minData = stepFreqMin == Float.MAX_VALUE ? 0f : stepFreqMin;
		}

		List<Line> lines = new ArrayList<Line>();
		for (int i = 0; i < numOfLines; ++i) {

			List<PointValue> values2 = new ArrayList<PointValue>();
			for (int j = 0; j < numColumns; ++j) {
				Log.v(TAG, "numberOfPoints = " + numColumns);
				values2.add(new PointValue(j, randomNumbersTab[i][j]));
			}

			Line line = new Line(values2);
			line.setColor(ChartUtils.COLOR_BLUE);
			line.setStrokeWidth(3);
			line.setCubic(false);
			line.setHasLabelsOnlyForSelected(true);
			line.setHasPoints(true);
			line.setPointRadius(3);
			line.setShape(ValueShape.CIRCLE);
			lines.add(line);
		}

		// The x labels are clock minutes from the run's start, one per sample.
		axisX = ChartCreateUtils.generateTimeAxisLabel(historyData, numColumns).setName(
				context.getResources().getString(R.string.chart_axis_label_time));
		axisY = ChartCreateUtils.generateAxisByStep(0, stepFreqMax, 10).setName(
				context.getResources().getString(R.string.chart_axis_label_step)).setHasLines(true);

		LineChartData data = new LineChartData(lines);
		data.setAxisXBottom(axisX);
		data.setAxisYLeft(axisY);

		CustomLineChartView mColumnChart = new CustomLineChartView(context);

		mColumnChart.setZoomType(ZoomType.HORIZONTAL);
		mColumnChart.setValueSelectionEnabled(true);
		mColumnChart.setDrawZeroPoint(true);
		mColumnChart.setCompareLabel(context.getResources().getString(R.string.compare_label_text_min));
		mColumnChart.setCompareValueUnit(context.getResources().getString(R.string.chart_axis_label_step));

		mColumnChart.setLineChartData(data);
		if (isEmpty) {
			mColumnChart.setEmpty(true);
			mColumnChart.setNoContentText(context.getResources().getString(
					R.string.chart_stepfrq_no_data_text));
		}
		resetViewPortBaseBottom(mColumnChart, numColumns, stepFreqMax);
		return mColumnChart;
	}

	/**
	 * 步长
	 * */
	public static View createStepStrideChart(Context context, List<HistoryData> list, int dataScope,
			int itemIndex) {
		if (list == null || list.size() == 0) {
			return null;
		}
		View v = null;

		if (dataScope == 1) { // 次数
			// Stride figures come from StepStrideChartUtil: the single-run scope reads
			// list[itemIndex], and the day, month and year scopes all use the same list-wide ByDay
			// getters.
			v = StepStrideChartUtil.createStepStrideChartTimes(context, list, itemIndex);
			mChartUtilData.minData = StepStrideChartUtil.getMinStrideByTimes(list.get(itemIndex));
			mChartUtilData.maxData = StepStrideChartUtil.getMaxStrideByTimes(list.get(itemIndex));
			mChartUtilData.avgData = StepStrideChartUtil.getAvgStrideByTimes(list.get(itemIndex));
		} else if (dataScope == 2) { // 天
			v = StepStrideChartUtil.createStepStrideChartDay(context, list);
			mChartUtilData.minData = StepStrideChartUtil.getMinStrideByDay(list);
			mChartUtilData.maxData = StepStrideChartUtil.getMaxStrideByDay(list);
			mChartUtilData.avgData = StepStrideChartUtil.getAverageStrideByDay(list);
		} else if (dataScope == 3) {// 月
			v = StepStrideChartUtil.createStepStrideChartMonth(context, list);
			mChartUtilData.minData = StepStrideChartUtil.getMinStrideByDay(list);
			mChartUtilData.maxData = StepStrideChartUtil.getMaxStrideByDay(list);
			mChartUtilData.avgData = StepStrideChartUtil.getAverageStrideByDay(list);
		} else if (dataScope == 4) {// 年
			v = StepStrideChartUtil.createStepStrideChartYear(context, list);
			mChartUtilData.minData = StepStrideChartUtil.getMinStrideByDay(list);
			mChartUtilData.maxData = StepStrideChartUtil.getMaxStrideByDay(list);
			mChartUtilData.avgData = StepStrideChartUtil.getAverageStrideByDay(list);
		}

		// A minimum left at Float.MAX_VALUE is reported as 0, the same sentinel convention the
		// local builders follow.
		if (mChartUtilData.minData == Float.MAX_VALUE) {
			mChartUtilData.minData = 0.0f;
		}
		return v;
	}

	/**
	 * Keeps the library's current maximum viewport but pins its bottom to 0. Automatic viewport
	 * calculation is turned off first so that later data changes keep the pinned bottom.
	 */
	public static void resetViewPortBaseBottom(AbstractChartView chart) {
		chart.setViewportCalculationEnabled(false);
		Viewport v = new Viewport(chart.getMaximumViewport());
		v.bottom = 0;

		chart.setMaximumViewport(v);
		chart.setCurrentViewport(v);
	}

	/**
	 * 重置图表显示的参数，让图表的最小值从0开始
	 * 
	 * @param chart
	 *            需要调整的图表
	 * @param columns
	 *            调整后X轴显示的列数
	 * @param maxValue
	 *            调整后Y轴显示的最大参数
	 */
	public static void resetViewPortBaseBottom(AbstractChartView chart, int columns, float maxValue) {

		// The maximum viewport spans x from -1 to columns + 1, one column of margin on each side,
		// and y from 0 to 20% above maxValue: 12 columns with a max of 10 give x -1..13 and y
		// 0..12.
		Viewport v = new Viewport(chart.getMaximumViewport());
		v.bottom = 0;
		v.top = (maxValue) * (1 + 0.2f);
		v.left = -1;
		v.right = columns + 1;
		chart.setMaximumViewport(v);

		// The first visible window copies those y bounds but shows only x -1..8, about nine
		// columns; horizontal zoom and panning reach the rest.
		Viewport v1 = new Viewport(chart.getMaximumViewport());
		v1.bottom = 0;
		v1.top = (maxValue) * (1 + 0.2f);
		v1.left = -1;
		v1.right = 8;
		chart.setCurrentViewport(v1);
	}

	/**
	 * Range version for data that does not start at zero: y runs from min to max plus 20% of the
	 * span, so min 100 and max 200 give 100..220.
	 */
	public static void resetViewPortBaseBottom(AbstractChartView chart, int columns, float min, float max) {

		Viewport v = new Viewport(chart.getMaximumViewport());
		v.bottom = min;
		v.top = max + (max - min) * 0.2f;
		v.left = -1;
		v.right = columns + 1;
		chart.setMaximumViewport(v);

		// v1 copies the maximum viewport, which already holds min and the padded top, and only its
		// x window is narrowed to -1..8.
		Viewport v1 = new Viewport(chart.getMaximumViewport());

		v.bottom = min;
		v.top = max + (max - min) * 0.2f;

		v1.left = -1;
		v1.right = 8;
		chart.setCurrentViewport(v1);
	}

	/**
	 * Finds the smallest nice step whose row multiples pass MaxVelocity. Candidates are 1, 2 and 5
	 * times row to the powers -3 through 4. For 37 with 10 rows the search passes 1 and 2, then 5
	 * gives 50 > 37, so 5 is returned. If nothing qualifies, the last candidate, 5 × row^4, comes
	 * back.
	 */
	public static float calMinimumValueY(float MaxVelocity, int row) {

		float tempValue = 0;
		int[] baseValues = { 1, 2, 5 };

		for (int i = 0; i < baseValues.length * 8; i++) {
			// 如果 i 小于0，调整 i 为正数，以保证下标

			int index = (baseValues.length + i) % baseValues.length;
			int scale = i / baseValues.length - 3;
			tempValue = (float) (Math.pow(row, scale) * baseValues[index]);
			if (row * tempValue > MaxVelocity) {
				break;
			}
		}
		return tempValue;
	}

	/**
	 * 计算合适大的坐标刻度值
	 * 
	 * @param MaxVelocity
	 *            要计算的最大数值
	 * @param row
	 *            坐标值的数量
	 * @return
	 */
	public static float calMinimumValueY(float MaxVelocity, int[] baseValues, int row, int exponent) {

		// Generalised search: each candidate is a base value times row^scale, where scale starts
		// at -exponent and rises by one after each pass through baseValues, for eight passes in
		// all. The first candidate with row × candidate > MaxVelocity wins. With bases 10, 15, 30,
		// 60, exponent 0 and 10 rows, a max of 420 yields 60 and a max of 700 yields 100.
		float tempValue = 0;
		for (int i = 0; i < baseValues.length * 8; i++) {
			// 如果 i 小于0，调整 i 为正数，以保证下标
			int index = (baseValues.length + i) % baseValues.length;
			int scale = i / baseValues.length - exponent;

			tempValue = (float) (Math.pow(row, scale) * baseValues[index]);
			if (row * tempValue > MaxVelocity) {
				break;
			}
		}
		return tempValue;
	}

	/**
	 * 计算合适大的坐标刻度值
	 * 
	 * @param MaxVelocity
	 *            要计算的最大数值
	 * @param row
	 *            坐标值的数量
	 * @return
	 */
	public static float calMinimumValueY(float minVelocity, float MaxVelocity, int[] baseValues,
			int row, int exponent) {

		// Same search, but the rows must cover the span MaxVelocity - minVelocity instead of the
		// distance from zero. A range of 120 to 180 with bases 1, 2, 5, 10 rows and exponent 3
		// picks 10.
		float tempValue = 0;
		for (int i = 0; i < baseValues.length * 8; i++) {
			// 如果 i 小于0，调整 i 为正数，以保证下标
			int index = (baseValues.length + i) % baseValues.length;
			int scale = i / baseValues.length - exponent;

			tempValue = (float) (Math.pow(row, scale) * baseValues[index]);
			if (row * tempValue > MaxVelocity - minVelocity) {
				break;
			}
		}
		return tempValue;
	}

	/**
	 * Builds a y axis whose entry i sits at position i and reads i × ratioValueY, for i from 0 to
	 * maxRowNums + 1. Ratios below 0.1 use Utils.getRoundFloat2Format, ratios below 1 use
	 * getRoundFloatFormat, and larger ratios use String.valueOf.
	 */
	public static Axis createFloatAxisYLabel(float ratioValueY, int maxRowNums) {

		Axis axisY = new Axis().setHasLines(true);

		List<AxisValue> axisYValues = new ArrayList<AxisValue>();
		DecimalFormat df = null;

		if (ratioValueY < 0.1) {
			df = Utils.getRoundFloat2Format();
		} else if (ratioValueY < 1) {
			df = Utils.getRoundFloatFormat();
		}

		for (int i = 0; i <= maxRowNums + 1; i++) {
			String label = String.valueOf(i * ratioValueY);
			if (df != null) {
				label = df.format(i * ratioValueY);
			}
			axisYValues.add(new AxisValue(i).setLabel(label));
		}
		axisY.setValues(axisYValues);

		return axisY;
	}

	public static Axis generateAxisByStep(float start, float stop, int step) {

		// The int argument is passed as the row count, so the step is the nice value that fits
		// about that many rows over 0..stop, using bases 1, 2, 5 and exponent 3.
		float step2 = calMinimumValueY(stop, new int[] { 1, 2, 5 }, step, 3);
		DecimalFormat df = null;

		// Label precision follows the step size: below 0.01 the three-place format, below 0.1 the
		// two-place one, below 1 getRoundFloatFormat, and otherwise the integer part of the value.
		if (step2 < 0.01) {
			df = Utils.getRoundFloat3Format();
		} else if (step2 < 0.1) {
			df = Utils.getRoundFloat2Format();
		} else if (step2 < 1) {
			df = Utils.getRoundFloatFormat();
		}
		List<AxisValue> values = new ArrayList<AxisValue>();

		String lable;

		// Walks from start to one step past stop: stop 37 gives step 5 and ticks 0, 5, …, 40, with
		// the first left unlabelled so the origin shows no number. With fractional steps the float
		// counter accumulates rounding.
		for (float i = start; i <= stop + step2; i = i + step2) {
			if (i == start) {
				lable = "";
			} else if (df == null) {
				lable = String.valueOf((int) i);
			} else {
				lable = df.format(i);
			}
			AxisValue axisValue = new AxisValue(i).setLabel(lable);
			values.add(axisValue);
			// The tick beyond stop is added a second time, without a label, at the same position.
			if (i > stop) {
				axisValue = new AxisValue(i).setLabel("");
				values.add(axisValue);
			}
		}
		return new Axis(values).setHasLines(true);
	}

	public static Axis generateClimbAxisByStep(float start, float stop, int step) {

		// The step is sized to the span stop - start, so an axis that starts well above zero still
		// gets about the requested number of rows.
		float step2 = calMinimumValueY(start, stop, new int[] { 1, 2, 5 }, step, 3);
		DecimalFormat df = null;

		if (step2 < 0.01) {
			df = Utils.getRoundFloat3Format();
		} else if (step2 < 0.1) {
			df = Utils.getRoundFloat2Format();
		} else if (step2 < 1) {
			df = Utils.getRoundFloatFormat();
		}
		List<AxisValue> values = new ArrayList<AxisValue>();

		String lable;

		for (float i = start; i <= stop + step2; i = i + step2) {
			if (i == start) {
				lable = "";
			} else if (df == null) {
				lable = String.valueOf((int) i);
			} else {
				lable = df.format(i);
			}
			AxisValue axisValue = new AxisValue(i).setLabel(lable);
			values.add(axisValue);
			if (i > stop) {
				axisValue = new AxisValue(i).setLabel("");
				values.add(axisValue);
			}
		}
		return new Axis(values).setHasLines(true);
	}

	public static Axis generateMinSecAxis(float start, float stop, int step) {

		// Steps come from 10, 15, 30 and 60 with exponent 0 over the given row count: stop 420
		// gives 60, stop 700 gives 100, and any stop below 100 gives 10.
		float stepValue = calMinimumValueY(stop, new int[] { 10, 15, 30, 60 }, step, 0);

		List<AxisValue> values = new ArrayList<AxisValue>();

		String label;
		int value2;
		AxisValue axisValue;

		for (float i = start; i <= stop + stepValue; i = i + stepValue) {
			value2 = (int) i;

			label = Utils.formatValueToMinSec(value2);
			if (i == start) {
				axisValue = new AxisValue(i).setLabel("");
				values.add(axisValue);
			} else if (i % 60 == 0) {
				axisValue = new AxisValue(i).setLabel(label);

				values.add(axisValue);
			} else {
				axisValue = new AxisValue(i).setLabel("");
				values.add(axisValue);
			}
			if (i > stop) {
				axisValue = new AxisValue(i).setLabel("");
				values.add(axisValue);
			}
		}
		return new Axis(values).setHasLines(true);
	}

	/**
	 * Label i is the start time plus i minutes, formatted by DateFormatUtils.formatDate2HourMin.
	 * cal.add rolls over the hour, so a run that started at 7:58 shows 8:00 on its third label.
	 */
	public static Axis generateTimeAxisLabel(HistoryData data, int colNums) {

		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(data.getStartTimeMillis());
		List<Float> axisValues = new ArrayList<Float>();
		List<String> axisValuesLabels = new ArrayList<String>();
		String timeStr;
		for (int i = 0; i < colNums; i++) {
			timeStr = DateFormatUtils.formatDate2HourMin(cal.getTime());
			axisValues.add(Float.valueOf(i));
			axisValuesLabels.add(timeStr);
			cal.add(Calendar.MINUTE, 1);
		}
		Axis axisX = Axis.generateAxisFromCollection(axisValues, axisValuesLabels);

		return axisX;
	}

	/**
	 * Positions 0..columns-1 are labelled 1..columns, so bar 0 reads as record, day or month 1.
	 */
	public static Axis generateIntAxis(int columns) {

		List<AxisValue> values = new ArrayList<AxisValue>();

		for (float i = 0; i < columns; i = i + 1) {
			AxisValue axisValue = new AxisValue(i);
			values.add(axisValue.setLabel(String.valueOf((int) i + 1)));
		}
		Axis axis = new Axis(values);
		return axis;
	}

	/**
	 * Plain range axis: start gets a blank label, the values in between keep the library's default
	 * labels, and when the float counter lands exactly on stop a second, blank value is added
	 * there.
	 */
	public static Axis generateAxisFromRange(float start, float stop, float step) {

		List<AxisValue> values = new ArrayList<AxisValue>();

		for (float i = start; i <= stop; i = i + step) {
			if (i == start) {

				values.add(new AxisValue(i).setLabel(""));
			} else {
				AxisValue axisValue = new AxisValue(i);
				values.add(axisValue);
			}

			if (i == stop) {
				values.add(new AxisValue(i).setLabel(""));
			}
		}

		Axis axis = new Axis(values);

		return axis;
	}

	/**
	 * 创建月份的空列表
	 * */
	public static List<Column> generateEmptyYearColumn() {
		// Twelve zero columns, one per month.
		return generateEmptyColumn(12);
	}

	/**
	 * 生成数据为0月份的空列表
	 * 
	 * @param days
	 * */
	public static List<Column> generateEmptyMonthColumn(int days) {

		// One zero column per day; days is used as given, with no check against a real month
		// length.
		return generateEmptyColumn(days);
	}

	/**
	 * 生成空列数组
	 * 
	 * @param numColumns
	 * @return
	 */
	public static List<Column> generateEmptyColumn(int numColumns) {
		// Each column is a fresh single zero-valued subcolumn built by generateColumnValue, so the
		// list can hold no shared column objects.
		List<Column> columns = new ArrayList<Column>();

		for (int i = 0; i < numColumns; i++) {
			columns.add(generateColumnValue(0));
		}
		return columns;
	}

	/** 生成列值 */
	public static Column generateColumnValue(float value) {
		// One subcolumn of the given value with a palette colour from ChartUtils.pickColor. Labels
		// appear only for the selected column, matching the styling the builders apply inline.
		Column column;
		List<SubcolumnValue> values;
		values = new ArrayList<SubcolumnValue>();
		values.add(new SubcolumnValue(value, ChartUtils.pickColor()));

		column = new Column(values);
		column.setHasLabels(false);
		column.setHasLabelsOnlyForSelected(true);
		return column;
	}

}
