/*
 * Builds hellocharts line-chart views of climb data for a year, a month, a day or a single run,
 * plus min, max and average helpers over altitude samples and history entries. Year and month
 * charts put HistoryData entries into fixed slots by calendar month or day of month, leaving slots
 * with no entry at zero. The day chart plots entries in list order, and the per-run chart plots
 * the altitude samples in one entry's chartData. Each builder widens its Y range to include zero
 * and builds its axes through ChartCreateUtils. It flags the view empty when no climb is nonzero,
 * and turns off automatic viewport calculation so that ChartCreateUtils.resetViewPortBaseBottom
 * sets the viewport as the last step.
 */
package com.melrolia.smartsports.runhistory;

import android.content.Context;
import android.view.View;

import com.solrovel.antarun.R;
import com.melrolia.smartsports.cloud.AltitudeData;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.util.ChartUtils;
import lecho.lib.hellocharts.view.CustomLineChartView;

/**
 * All members are static and the class holds no fields, so the helpers and builders share no state
 * and can be called in any order.
 */
public class ClimbChartUtil {

	/**
	 * Scans every sample for the lowest altitude; seeding with positive infinity lets any real
	 * value replace it, and an empty list returns positive infinity.
	 */
	public static float getMinClimb(List<AltitudeData> climbList)
	{
		float climbMin = Float.POSITIVE_INFINITY;
		for(AltitudeData i:climbList)
		{
			if(i.getAltitude()<climbMin) climbMin = i.getAltitude();
		}
		return climbMin;
	}
	
	/**
	 * Mirror of getMinClimb: the seed is negative infinity, which an empty list returns unchanged.
	 */
	public static float getMaxClimb(List<AltitudeData> climbList)
	{
		float climbMax = Float.NEGATIVE_INFINITY;
		for(AltitudeData i:climbList)
		{
			if(i.getAltitude()>climbMax) climbMax = i.getAltitude();
		}
		return climbMax;
	}
	
	/**
	 * The seed Float.MIN_VALUE is the smallest positive float, not the most negative one, so an
	 * empty list returns that tiny positive value.
	 */
	public static float getMaxClimb1(List<HistoryData> historyDataList)
	{
		float climbMax = Float.MIN_VALUE;
		for(HistoryData i:historyDataList)
		{
			if(i.climb>climbMax) climbMax = i.climb;
		}
		return climbMax;
	}
	
	/**
	 * An empty list returns Float.MAX_VALUE; the chart builders then reset it to 0 because it is
	 * positive.
	 */
	public static float getMinClimb1(List<HistoryData> historyDataList)
	{
		float climbMin = Float.MAX_VALUE;
		for(HistoryData i:historyDataList)
		{
			if(i.climb<climbMin) climbMin = i.climb;
		}
		return climbMin;
	}
	
	/**
	 * The early return for an empty list keeps the division from producing NaN (0f / 0).
	 */
	public static float getAverageClimb(List<AltitudeData> climbList)
	{
		float averageClimb = 0;
		if(climbList.size()==0) return averageClimb;
		for(AltitudeData i:climbList)
		{
			averageClimb += i.getAltitude();
		}
		averageClimb/=climbList.size();
		return averageClimb;
	}
	
	/**
	 * Same mean as getAverageClimb, taken over each entry's climb field instead of sample
	 * altitudes.
	 */
	public static float getAverageClimb1(List<HistoryData> historyDataList)
	{
		float averageClimb = 0;
		if(historyDataList.size()==0) return averageClimb;
		for(HistoryData i:historyDataList)
		{
			averageClimb += i.climb;
		}
		averageClimb/=historyDataList.size();
		return averageClimb;
	}
	
	/**
	 * Plots one point per calendar month, with x running from 0 to 11 as given by Calendar.MONTH
	 * (0 = January). Each entry's climb is written into its month slot; when two entries fall in
	 * the same month, the later one in the list overwrites the earlier one and nothing is summed.
	 */
	public static View createClimbChartYear(Context context, List<HistoryData> list)
	{
		float minClimb = Float.MAX_VALUE;
		float maxClimb = Float.MIN_VALUE;
		float[][] randomNumbersTab;
		boolean isNullClimb = true;

		// One row of twelve slots; months with no entry keep 0, so the line always has twelve
		// points.
		randomNumbersTab = new float[1][12];

		int maxClimbNumbers = 12;
		for (int i = 0; i < maxClimbNumbers; i++) {
			randomNumbersTab[0][i] = 0;
		}

		Calendar c = Calendar.getInstance();
		List<Line> lines = new ArrayList<Line>();
		List<PointValue> values = new ArrayList<PointValue>();
		for (int j = 0; j < list.size(); ++j) {
			// The one Calendar is reset from each entry's start time, so the month is read in the
			// device's default time zone.
			c.setTimeInMillis(list.get(j).getStartTimeMillis());
			randomNumbersTab[0][c.get(Calendar.MONTH)] = list.get(j).climb;
			maxClimb = Math.max(maxClimb, list.get(j).climb);
			minClimb = Math.min(minClimb, list.get(j).climb);
			// isNullClimb stays true only if every entry's climb is exactly 0.
			if(list.get(j).climb != 0)
				isNullClimb=false;
		}
        // Points come from the slots rather than the entries, so months without data show as zero
        // points on the line.
        for (int j = 0; j < maxClimbNumbers; ++j)
        	values.add(new PointValue(j, randomNumbersTab[0][j]));
        
	    Line line = new Line(values);
        line.setColor(ChartUtils.COLORS[(0) % ChartUtils.COLORS.length]);
        line.setShape(ValueShape.CIRCLE);
        line.setCubic(false);
        line.setFilled(false);
        line.setHasLabels(false);
        line.setHasLabelsOnlyForSelected(true);
        line.setHasLines(true);
        line.setHasPoints(true);
       
        lines.add(line);
        
        List<AxisValue> axisXValues = new ArrayList<AxisValue>();
        for(int i=0;i<maxClimbNumbers;i++){
        	axisXValues.add(new AxisValue(i).setLabel(String.valueOf(i)));
        }

      float minY, maxY;
      minY = getMinClimb1(list);
      maxY = getMaxClimb1(list);
      // Widens the range to include zero: climbs from 5 to 40 give minY 0 and maxY 40, while
      // climbs from -12 to -3 give minY -12 and maxY 0. Both bounds come from the entries, not
      // from the zero-filled slots.
      if(minY > 0) minY = 0;
      else if(maxY < 0) maxY = 0;
      
      
      final String mAxisXLabelText = context.getResources().getString(R.string.chart_axis_label_month);
      final String mAxisYLabelText = context.getResources().getString(R.string.chart_axis_label_meter);

      Axis axisX = ChartCreateUtils.generateIntAxis(maxClimbNumbers).setName(mAxisXLabelText);
      Axis axisY = ChartCreateUtils.generateAxisByStep(minY,maxY,10)
      .setName(mAxisYLabelText).setHasLines(true);
      LineChartData data = new LineChartData(lines);
      // The base value is set to the bottom of the Y axis; it is the level a filled area is drawn
      // down to.
      data.setBaseValue(minY);
      data.setAxisXBottom(axisX);
      data.setAxisYLeft(axisY);
      
      CustomLineChartView chartView = new CustomLineChartView(context);
      
      // Shows the no-data text when the list is empty or every climb is 0, instead of drawing a
      // flat zero line.
      if(isNullClimb || maxClimbNumbers == 0){
    	  chartView.setEmpty(true);
    	  chartView.setNoContentText(context.getResources().getString(R.string.chart_climb_no_data_text));
      }
      
      chartView.setZoomType(ZoomType.HORIZONTAL);
      chartView.setCompareLabel(context.getResources().getString(R.string.compare_label_text_min));
      chartView.setCompareValueUnit(context.getResources().getString(R.string.chart_axis_label_meter));
      chartView.setDrawPath(true);
      chartView.setLineChartData(data);
      chartView.setValueSelectionEnabled(true);
      // Turned off because the viewport is set explicitly on the next line from the slot count and
      // the Y range.
      chartView.setViewportCalculationEnabled(false);
      ChartCreateUtils.resetViewPortBaseBottom(chartView,maxClimbNumbers,minY,maxY);
      return chartView;
	}
	
	/**
	 * Plots one point per day of the month, with x equal to the day of month minus 1. The slot
	 * count is the number of days in the month of the first entry's start time, for example 30 for
	 * a 30-day month; with an empty list it stays 31.
	 */
	public static View createClimbChartMonth(Context context, List<HistoryData> list)
	{
		boolean isNullClimb = true;
		Calendar calendar = Calendar.getInstance();
		
		int maxClimbNumbers = list.size() > 31 ? list.size() : 31;
		if(list != null && list.size()>0){
			try {
				maxClimbNumbers = DateFormatUtils.getMaxDaysByMillis(list.get(0).getStartTimeMillis());
			} catch (ParseException e) {
				// If the lookup throws, the slot count from the earlier line is kept.
				e.printStackTrace();
			}
		}
		
        float[][] randomNumbersTab =new float[1][maxClimbNumbers];
        
        for (int i = 0; i < maxClimbNumbers; ++i) {
                randomNumbersTab[0][i] = 0;
        }
      
        float maxClimb = Float.MAX_VALUE;
        for (int j = 0; j < list.size(); ++j) {
        	
        	float climb= list.get(j).climb;
        	maxClimb = Math.max(maxClimb,climb);
        	calendar.setTimeInMillis(list.get(j).getStartTimeMillis());
        	// The slot index is the day of month minus 1, so day 1 goes to slot 0 and day 30 to
        	// slot 29. A later entry on the same day overwrites the earlier one.
        	randomNumbersTab[0][calendar.get(Calendar.DAY_OF_MONTH)-1] = list.get(j).climb;
        	if(climb != 0)
				isNullClimb= false;
        }
        
        List<Line> lines = new ArrayList<Line>();
        List<PointValue> values = new ArrayList<PointValue>();
        // Every day slot becomes a point, including days with no entry, which plot as 0.
        for (int j = 0; j < maxClimbNumbers; ++j) {
		        values.add(new PointValue(j, randomNumbersTab[0][j]));
        }
		
        Line line = new Line(values);
        line.setColor(ChartUtils.COLORS[(0) % ChartUtils.COLORS.length]);
        line.setShape(ValueShape.CIRCLE);
        line.setCubic(false);
        line.setFilled(false);
        line.setHasLabels(false);
        line.setHasLabelsOnlyForSelected(true);
        line.setHasLines(true);
        line.setHasPoints(true);
       
        lines.add(line);
        
        List<AxisValue> axisXValues = new ArrayList<AxisValue>();
        for(int i=0;i<maxClimbNumbers;i++){
        	axisXValues.add(new AxisValue(i).setLabel(String.valueOf(i)));
        }

      float minY, maxY;
      minY = getMinClimb1(list);
      maxY = getMaxClimb1(list);
      if(minY > 0) minY = 0;
      else if(maxY < 0) maxY = 0;
      
      
      final String mAxisXLabelText = context.getResources().getString(R.string.chart_axis_label_day);
      final String mAxisYLabelText = context.getResources().getString(R.string.chart_axis_label_meter);

      Axis axisX = ChartCreateUtils.generateIntAxis(maxClimbNumbers).setName(mAxisXLabelText);
      Axis axisY = ChartCreateUtils.generateAxisByStep(minY,maxY,10)
      .setName(mAxisYLabelText).setHasLines(true);
      LineChartData data = new LineChartData(lines);
      data.setBaseValue(minY);
      data.setAxisXBottom(axisX);
      data.setAxisYLeft(axisY);
      
      CustomLineChartView chartView = new CustomLineChartView(context);
      
      // The empty check uses the entry count rather than the slot count, because the slot count is
      // never 0.
      if(isNullClimb || list.size() == 0){
    	  chartView.setEmpty(true);
    	  chartView.setNoContentText(context.getResources().getString(R.string.chart_climb_no_data_text));
      }
      
      chartView.setZoomType(ZoomType.HORIZONTAL);
      chartView.setCompareLabel(context.getResources().getString(R.string.compare_label_text_min));
      chartView.setCompareValueUnit(context.getResources().getString(R.string.chart_axis_label_meter));
      chartView.setDrawPath(true);
      chartView.setLineChartData(data);
      chartView.setValueSelectionEnabled(true);
      chartView.setViewportCalculationEnabled(false);
      ChartCreateUtils.resetViewPortBaseBottom(chartView,maxClimbNumbers,minY,maxY);
		
		return chartView;
	}
	
	//翻譯格式，已放入res中的string資源中
	public static View createClimbChartDay(Context context, List<HistoryData> list)
	{
		// Plots each entry as its own point in list order with x equal to its index, so the X axis
		// counts entries rather than clock time, and nothing is binned or overwritten.
		int numberOfPoints = list.size();
		int numberOfLines = 1;
        boolean isNullClimb = true;

	    List<Line> lines = new ArrayList<Line>();
        // numberOfLines is 1, so this loop builds a single line.
        for (int i = 0; i < numberOfLines; ++i) {

        	List<PointValue> values = new ArrayList<PointValue>();
        	for (int j = 0; j < numberOfPoints; ++j) {
        		//x坐标轴，y坐标轴
        		values.add(new PointValue(j, list.get(j).climb));
        		if(list.get(j).climb !=0)
        			isNullClimb=false;
        	}

	        Line line = new Line(values);
	        line.setColor(ChartUtils.COLORS[(0) % ChartUtils.COLORS.length]);
	        line.setShape(ValueShape.CIRCLE);
	        line.setCubic(false);
	        line.setFilled(false);
	        line.setHasLabels(false);
	        line.setHasLabelsOnlyForSelected(true);
	        line.setHasLines(true);
	        line.setHasPoints(true);
	       
	        lines.add(line);
        }
        
        List<AxisValue> axisXValues = new ArrayList<AxisValue>();
        for(int i=0;i<numberOfPoints;i++){
        	axisXValues.add(new AxisValue(i).setLabel(String.valueOf(i)));
        }

      float minY, maxY;
      minY = getMinClimb1(list);
      maxY = getMaxClimb1(list);
      if(minY > 0) minY = 0;
      else if(maxY < 0) maxY = 0;
      
      
      final String mAxisXLabelText = context.getResources().getString(R.string.chart_axis_label_times);
      final String mAxisYLabelText = context.getResources().getString(R.string.chart_axis_label_meter);

      Axis axisX = ChartCreateUtils.generateIntAxis(numberOfPoints)
    		  .setName(mAxisXLabelText);
      Axis axisY = ChartCreateUtils.generateAxisByStep(minY,maxY,10)
      .setName(mAxisYLabelText).setHasLines(true);
      LineChartData data = new LineChartData(lines);
      data.setBaseValue(minY);
      data.setAxisXBottom(axisX);
      data.setAxisYLeft(axisY);
      
      CustomLineChartView chartView = new CustomLineChartView(context);
      
      // An empty list or all-zero climbs show the no-data text.
      if(isNullClimb || numberOfPoints == 0){
    	  chartView.setEmpty(true);
    	  chartView.setNoContentText(context.getResources().getString(R.string.chart_climb_no_data_text));
      }
      
      chartView.setZoomType(ZoomType.HORIZONTAL);
      chartView.setCompareLabel(context.getResources().getString(R.string.compare_label_text_min));
      chartView.setCompareValueUnit(context.getResources().getString(R.string.chart_axis_label_meter));
      chartView.setDrawPath(true);
      chartView.setLineChartData(data);
      chartView.setValueSelectionEnabled(true);
      chartView.setViewportCalculationEnabled(false);
      ChartCreateUtils.resetViewPortBaseBottom(chartView,numberOfPoints,minY,maxY);
		return chartView;
	}

	//翻譯格式，已放入res中的string資源中
	public static View createClimbChartByTimes(
			Context context,
			List<HistoryData> list,
			int itemIndex)
	{
		// Charts the altitude samples of the one entry at itemIndex; list.get throws
		// IndexOutOfBoundsException when itemIndex is outside the list.
		HistoryData item = list.get(itemIndex);
		List<AltitudeData> altitudeDataList = item.chartData.getAltitudeData();
		int numberOfLines = 1;
		int numberOfPoints = altitudeDataList.size();
        boolean hasLines = true;
        // Unlike the other builders, this line is filled and hides its points, and its color is
        // indexed directly with i, which is 0 here.
        boolean hasPoints = false;
        ValueShape shape = ValueShape.CIRCLE;
        boolean isFilled = true;
        boolean hasLabels = false;
        boolean isCubic = false;
        boolean hasLabelForSelected = true;
        boolean isNullClimb = true;

	    List<Line> lines = new ArrayList<Line>();
        for (int i = 0; i < numberOfLines; ++i) {

        	List<PointValue> values = new ArrayList<PointValue>();
        	for (int j = 0; j < numberOfPoints; ++j) {
        		//x坐标轴，y坐标轴
        		values.add(new PointValue(j, altitudeDataList.get(j).getAltitude()));
        		if(altitudeDataList.get(j).getAltitude() !=0)isNullClimb = false;
        	}

	        Line line = new Line(values);
	        line.setColor(ChartUtils.COLORS[i]);
	        line.setShape(shape);
	        line.setCubic(isCubic);
	        line.setFilled(isFilled);
	        line.setHasLabels(hasLabels);
	        line.setHasLabelsOnlyForSelected(hasLabelForSelected);
	        line.setHasLines(hasLines);
	        line.setHasPoints(hasPoints);
	        line.setPointColor(ChartUtils.COLORS[(i + 1) % ChartUtils.COLORS.length]);
	       
	        lines.add(line);
        }
        
        List<AxisValue> axisXValues = new ArrayList<AxisValue>();
        for(int i=0;i<numberOfPoints;i++){
        	axisXValues.add(new AxisValue(i).setLabel(String.valueOf(i)));
        }

      float minY, maxY;
      // The Y range comes from the altitude samples through getMinClimb and getMaxClimb rather
      // than from the entry's climb field.
      minY = getMinClimb(altitudeDataList);
      maxY = getMaxClimb(altitudeDataList);
      if(minY > 0) minY = 0;
      else if(maxY < 0) maxY = 0;
      
      
      final String mAxisXLabelText = context.getResources().getString(R.string.chart_axis_label_time);
      final String mAxisYLabelText = context.getResources().getString(R.string.chart_axis_label_meter);

      // X labels are built by generateTimeAxisLabel, which receives the entry itself along with
      // the sample count; the Y axis uses generateClimbAxisByStep instead of generateAxisByStep.
      Axis axisX = ChartCreateUtils.generateTimeAxisLabel(item,numberOfPoints).setName(mAxisXLabelText);
      Axis axisY = ChartCreateUtils.generateClimbAxisByStep(minY,maxY,10)
      .setName(mAxisYLabelText).setHasLines(true);
      LineChartData data = new LineChartData(lines);
      data.setBaseValue(minY);
      data.setAxisXBottom(axisX);
      data.setAxisYLeft(axisY);
      
      CustomLineChartView chartView = new CustomLineChartView(context);
      
      if(numberOfPoints == 0 || isNullClimb){
    	  chartView.setEmpty(true);
    	  chartView.setNoContentText(context.getResources().getString(R.string.chart_climb_no_data_text));
      }
      
      chartView.setZoomType(ZoomType.HORIZONTAL);
      chartView.setCompareLabel(context.getResources().getString(R.string.compare_label_text_min));
      chartView.setCompareValueUnit(context.getResources().getString(R.string.chart_axis_label_meter));
      // Path drawing is off here, while the other three builders turn it on.
      chartView.setDrawPath(false);
      chartView.setLineChartData(data);
      chartView.setValueSelectionEnabled(true);
      chartView.setViewportCalculationEnabled(false);
      ChartCreateUtils.resetViewPortBaseBottom(chartView,numberOfPoints,minY,maxY);
		return chartView;
	}
}
