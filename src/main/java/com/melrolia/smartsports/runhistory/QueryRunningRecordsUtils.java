/*
 * Reads the current user's run history from the sports content provider and turns it into lists of
 * HistoryData for day, month, year and multi-year views. The user is the value stored under the
 * shared preference key "ID". The per-run queries fill one HistoryData per row, taking chip or
 * phone columns according to IsSmart. The chart queries instead run raw grouped SQL twice, once
 * for phone runs and once for chip runs. They merge the two result sets by their date text,
 * recompute the averages from the summed totals, and sort the result by startDate. The background
 * entry points run a query on a new thread and send handler message 2 before it starts. They then
 * store the previous and next record times in CalendarController and send message 3 with the list,
 * so any receiver of message 3 sees the updated CalendarController values.
 */
package com.melrolia.smartsports.runhistory;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.melrolia.smartsports.cloud.ChartData;
import com.melrolia.smartsports.provider.SportsProviderContract;
import com.melrolia.smartsports.utils.FihDate;
import com.melrolia.smartsports.utils.Utils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class QueryRunningRecordsUtils {
	/**
	 * Log tag used by the per-run queries when they report how many rows the provider returned.
	 */
	public static final String TAG = "RunHistoryRecordsQueryUtils";
	/**
	 * Comparator used by the grouped chart queries to order their merged entries by startDate
	 * text. It only orders anything when built with UP; a SortUtil built any other way treats
	 * every pair as equal.
	 */
	private static class SortUtil implements Comparator<HistoryData> {
		private static final int DOWM = -1;
		private static final int UP = 1;

		/**
		 * Selects the ordering in compare(). The no-argument constructor leaves it at 0, which
		 * falls to the default branch.
		 */
		private int sortVal;
		private String sortKey = "";

		public SortUtil() {

		}

		/**
		 * The chart queries build this with UP and an empty key just before calling
		 * Collections.sort.
		 */
		public SortUtil(int sortVal, String sortKey) {
			this.sortVal = sortVal;
			this.sortKey = sortKey;
		}

		@Override
		public int compare(HistoryData o1, HistoryData o2) {

			// Only UP (1) reaches sortUp. Any other value returns 0, and because Collections.sort
			// is stable the list keeps its existing order.
			switch (this.sortVal) {
			case UP:
				return sortUp(o1, o2);

			default:
				return 0;
			}
		}

		/**
		 * Compares the two startDate strings lexicographically. For zero-padded text such as
		 * "2016-03" against "2016-11", or "2016-03-09" against "2016-03-21", that order matches
		 * calendar order. Both startDate values must be non-null, which holds for the grouped
		 * entries because each one copies its group key.
		 */
		private int sortUp(HistoryData historyData1, HistoryData historyData2) {
			int result = 0;
			if(historyData1.startDate.compareTo(historyData2.startDate) < 0) {
				result = -1;
			}else if(historyData1.startDate.compareTo(historyData2.startDate) == 0) {
				result = 0;
			}
			return result;
		}

	}
	
	
	Comparator<HistoryData> comparator = new Comparator<HistoryData>() {
		@Override
		public int compare(HistoryData s1, HistoryData s2) {
			if (s1.startDate.compareTo(s2.startDate) < 0) {
				return -1;
			} else {
				if (s1.startDate.compareTo(s2.startDate) == 0) {
					return 0;
				}
				return 1;
			}
		}

	};

	/**
	 * Builds a half-open window from local midnight of the day holding timeInMillis to local
	 * midnight of the following day. Both bounds pass through
	 * DateFormatUtils.convertLocaleToUTCTime before the full per-run query runs. For example, a
	 * time of 15:30 on some day gives bounds of 00:00 that day and 00:00 the next day, each
	 * converted the same way.
	 */
	public static List<HistoryData> queryDailyRecordsByLocaleTimeMillis(Context context, long timeInMillis) {
		Calendar bCal = Calendar.getInstance();
		bCal.setTimeInMillis(timeInMillis);
		bCal.set(Calendar.HOUR_OF_DAY, 0);
		bCal.set(Calendar.MINUTE, 0);
		bCal.set(Calendar.SECOND, 0);
		bCal.set(Calendar.MILLISECOND, 0);
		long startDate = bCal.getTimeInMillis();
		// Converts the bound before wrapping it in a Date. The Calendar and Date steps that follow
		// only carry the converted long to queryRecordsBetweenDates, which unwraps it again with
		// getTime().
		startDate = DateFormatUtils.convertLocaleToUTCTime(startDate);
		bCal.setTimeInMillis(startDate);
		Date beginDate = bCal.getTime();
		
		Calendar eCal = Calendar.getInstance();
		eCal.setTimeInMillis(timeInMillis);
		// Calendar.getInstance() returns a lenient calendar, so adding one to the last day of a
		// month rolls into the next month. For example, January 31 plus one becomes February 1
		// rather than throwing.
		eCal.set(Calendar.DAY_OF_MONTH, eCal.get(Calendar.DAY_OF_MONTH) + 1);
		eCal.set(Calendar.HOUR_OF_DAY, 0);
		eCal.set(Calendar.MINUTE, 0);
		eCal.set(Calendar.SECOND, 0);
		eCal.set(Calendar.MILLISECOND, 0);
		long endDate = eCal.getTimeInMillis();
		endDate = DateFormatUtils.convertLocaleToUTCTime(endDate);
		eCal.setTimeInMillis(endDate);
		Date endSDate = eCal.getTime();
		
		return queryRecordsBetweenDates(context, beginDate, endSDate);
		
	}
	
	/**
	 * Computes the same one-day window as queryDailyRecordsByLocaleTimeMillis but routes it to
	 * queryRecordsBetweenDayDates. That variant fills neither maxSpeed, minSpeed nor chartData.
	 */
	public static List<HistoryData> queryDailyRecordsByLocaleDayMillis(Context context, long timeInMillis) {
		Calendar bCal = Calendar.getInstance();
		bCal.setTimeInMillis(timeInMillis);
		bCal.set(Calendar.HOUR_OF_DAY, 0);
		bCal.set(Calendar.MINUTE, 0);
		bCal.set(Calendar.SECOND, 0);
		bCal.set(Calendar.MILLISECOND, 0);
		long startDate = bCal.getTimeInMillis();
		startDate = DateFormatUtils.convertLocaleToUTCTime(startDate);
		bCal.setTimeInMillis(startDate);
		Date beginDate = bCal.getTime();
		
		Calendar eCal = Calendar.getInstance();
		eCal.setTimeInMillis(timeInMillis);
		eCal.set(Calendar.DAY_OF_MONTH, eCal.get(Calendar.DAY_OF_MONTH) + 1);
		eCal.set(Calendar.HOUR_OF_DAY, 0);
		eCal.set(Calendar.MINUTE, 0);
		eCal.set(Calendar.SECOND, 0);
		eCal.set(Calendar.MILLISECOND, 0);
		long endDate = eCal.getTimeInMillis();
		endDate = DateFormatUtils.convertLocaleToUTCTime(endDate);
		eCal.setTimeInMillis(endDate);
		Date endSDate = eCal.getTime();
		
		return queryRecordsBetweenDayDates(context, beginDate, endSDate);
		
	}

	/**
	 * Builds a window from the first local midnight of the month holding timeInMillis to the first
	 * local midnight of the next month. Both bounds are converted with convertLocaleToUTCTime.
	 */
	public static List<HistoryData> queryMonthlyRecordsByLocaleTimeMillis(Context context, long timeInMillis) {
		Calendar bCal = Calendar.getInstance();
		bCal.setTimeInMillis(timeInMillis);
		bCal.set(Calendar.DAY_OF_MONTH, 1);
		bCal.set(Calendar.HOUR_OF_DAY, 0);
		bCal.set(Calendar.MINUTE, 0);
		bCal.set(Calendar.SECOND, 0);
		bCal.set(Calendar.MILLISECOND, 0);
		long startDate = bCal.getTimeInMillis();
		startDate = DateFormatUtils.convertLocaleToUTCTime(startDate);
		bCal.setTimeInMillis(startDate);
		Date beginDate = bCal.getTime();
		
		Calendar eCal = Calendar.getInstance();
		eCal.setTimeInMillis(timeInMillis);
		// Setting DAY_OF_MONTH to 1 happens before the calendar recomputes its time, so starting
		// from the 31st cannot spill over a shorter next month. A December input rolls into
		// January of the following year through leniency.
		eCal.set(Calendar.MONTH, eCal.get(Calendar.MONTH) + 1);
		eCal.set(Calendar.DAY_OF_MONTH, 1);
		eCal.set(Calendar.HOUR_OF_DAY, 0);
		eCal.set(Calendar.MINUTE, 0);
		eCal.set(Calendar.SECOND, 0);
		eCal.set(Calendar.MILLISECOND, 0);
		long endDate = eCal.getTimeInMillis();
		endDate = DateFormatUtils.convertLocaleToUTCTime(endDate);
		eCal.setTimeInMillis(endDate);
		Date endSDate = eCal.getTime();
		return queryRecordsBetweenDates(context, beginDate, endSDate);
		
	}

	/**
	 * Builds a window from January 1 of the input's year to January 1 of the next year, both at
	 * local midnight and both converted before the full per-run query runs.
	 */
	public static List<HistoryData> queryYearlyRecordsByLocaleTimeMillis(Context context, long timeInMillis) {
		Calendar bCal = Calendar.getInstance();
		bCal.setTimeInMillis(timeInMillis);
		bCal.set(Calendar.MONTH, 0);
		bCal.set(Calendar.DAY_OF_MONTH, 1);
		bCal.set(Calendar.HOUR_OF_DAY, 0);
		bCal.set(Calendar.MINUTE, 0);
		bCal.set(Calendar.SECOND, 0);
		bCal.set(Calendar.MILLISECOND, 0);
		long startDate = bCal.getTimeInMillis();
		startDate = DateFormatUtils.convertLocaleToUTCTime(startDate);
		bCal.setTimeInMillis(startDate);
		Date beginDate = bCal.getTime();
		
		Calendar eCal = Calendar.getInstance();
		eCal.setTimeInMillis(timeInMillis);;
		eCal.set(Calendar.YEAR, eCal.get(Calendar.YEAR) + 1);
		eCal.set(Calendar.MONTH, 0);
		eCal.set(Calendar.DAY_OF_MONTH, 1);;
		eCal.set(Calendar.HOUR_OF_DAY, 0);
		eCal.set(Calendar.MINUTE, 0);
		eCal.set(Calendar.SECOND, 0);
		eCal.set(Calendar.MILLISECOND, 0);
		long endDate = eCal.getTimeInMillis();
		endDate = DateFormatUtils.convertLocaleToUTCTime(endDate);
		eCal.setTimeInMillis(endDate);;
		Date endSDate = eCal.getTime();
		return queryRecordsBetweenDates(context, beginDate, endSDate);
		
	}

	/**
	 * The window starts on January 1 of the input's year and ends on January 1 six years later, so
	 * it covers six whole calendar years. For example, an input in 2015 gives [2015-01-01,
	 * 2021-01-01).
	 */
	public static List<HistoryData> querySixYearlyRecordsByLocaleTimeMillis(Context context, long timeInMillis) {
		Calendar bCal = Calendar.getInstance();
		bCal.setTimeInMillis(timeInMillis);
		bCal.set(Calendar.MONTH, 0);
		bCal.set(Calendar.DAY_OF_MONTH, 1);
		bCal.set(Calendar.HOUR_OF_DAY, 0);
		bCal.set(Calendar.MINUTE, 0);
		bCal.set(Calendar.SECOND, 0);
		bCal.set(Calendar.MILLISECOND, 0);
		long startDate = bCal.getTimeInMillis();
		startDate = DateFormatUtils.convertLocaleToUTCTime(startDate);
		bCal.setTimeInMillis(startDate);
		Date beginDate = bCal.getTime();
		
		Calendar eCal = Calendar.getInstance();
		eCal.setTimeInMillis(timeInMillis);;
		eCal.set(Calendar.YEAR, eCal.get(Calendar.YEAR) + 6);
		eCal.set(Calendar.MONTH, 0);
		eCal.set(Calendar.DAY_OF_MONTH, 1);;
		eCal.set(Calendar.HOUR_OF_DAY, 0);
		eCal.set(Calendar.MINUTE, 0);
		eCal.set(Calendar.SECOND, 0);
		eCal.set(Calendar.MILLISECOND, 0);
		long endDate = eCal.getTimeInMillis();
		endDate = DateFormatUtils.convertLocaleToUTCTime(endDate);
		eCal.setTimeInMillis(endDate);;
		Date endSDate = eCal.getTime();
		return queryRecordsBetweenDates(context, beginDate, endSDate);
		
	}

	/**
	 * Unwraps the two Dates to epoch millis for the full per-run query, which also parses chart
	 * data and reads max and min speed.
	 */
	public static List<HistoryData> queryRecordsBetweenDates(Context context, Date beginDate, Date endDate) {
		List<HistoryData> list = queryRecordsBetweenDateStrs(context, beginDate.getTime(), endDate.getTime());
		return list;
	}
	
	/**
	 * Unwraps the two Dates for the lighter per-run query, which skips chart data and max and min
	 * speed.
	 */
	public static List<HistoryData> queryRecordsBetweenDayDates(Context context, Date beginDate, Date endDate) {
		List<HistoryData> list = queryRecordsBetweenDateDayStrs(context, beginDate.getTime(), endDate.getTime());
		return list;
		
	}

	/**
	 * Returns one HistoryData per run whose start time is at or after beginDateTimeMillis and
	 * strictly before endDateTimeMillis, in ascending start-time order. A null cursor or zero rows
	 * gives an empty list, never null. Each row also costs one extra MyShoes query through
	 * findShoeName.
	 */
	public static List<HistoryData> queryRecordsBetweenDateStrs(Context context,
			long beginDateTimeMillis, long endDateTimeMillis) {
		// Holds the current row's IsSmart flag. It is overwritten on every row, so one run's
		// source never leaks into the next.
		boolean isSmart = false;
		StringBuilder sb = new StringBuilder();
		sb.append(SportsProviderContract.RunHistoryTable.COLUMN_START_TIME_INTENAL).append(" >= ? AND ");
		sb.append(SportsProviderContract.RunHistoryTable.COLUMN_START_TIME_INTENAL).append(" < ? AND ");
		sb.append(SportsProviderContract.RunHistoryTable.COLUMN_USER_ID).append(" = ? ");
		String selection = sb.toString();
		String orderBy = SportsProviderContract.RunHistoryTable.COLUMN_START_TIME_INTENAL;
		// Bound as selection arguments rather than concatenated into the SQL. The user id falls
		// back to the empty string when no "ID" preference is stored.
		String[] selectionArgs = {String.valueOf(beginDateTimeMillis), String.valueOf(endDateTimeMillis), Utils.getSharedPreferenceStringValue(context, "ID", "")};
		// A null projection returns every column, which the getColumnIndex calls below depend on.
		// Ordering by the start-time column without a direction sorts ascending.
		Cursor cursor = context.getContentResolver().query(SportsProviderContract.URI_RUNHISTORY, null, selection, selectionArgs, orderBy);
		List<HistoryData> mHistoryList = new ArrayList<HistoryData>();
		if(cursor != null) {
			Log.v(TAG, "cursor.getCount() = " + cursor.getCount());
			if(cursor.getCount() > 0) {
				// Visits rows by absolute position, so the loop does not depend on where the
				// cursor starts.
				for(int i=0; i<cursor.getCount(); i++) {
					cursor.moveToPosition(i);
					HistoryData hisData = new HistoryData();
					hisData.startTimeMillis = cursor.getLong(cursor.getColumnIndex(SportsProviderContract.RunHistoryTable.COLUMN_START_TIME_INTENAL));
					// Any IsSmart value other than 1, including 0, marks the run as
					// phone-measured.
					if(cursor.getInt(cursor.getColumnIndex(SportsProviderContract.RunHistoryTable.COLUMN_IS_SMART)) == 1)
						hisData.isSmart = true;
					else 
						hisData.isSmart = false;
					
					isSmart = hisData.isSmart;
					hisData.shoeid = cursor.getString(cursor.getColumnIndex(SportsProviderContract.RunHistoryTable.COLUMN_SHOE_ID));
					// Runs with a null shoe id get a null shoeName without querying the provider.
					hisData.shoeName = findShoeName(context, hisData.shoeid);
					hisData.runtype = cursor.getInt(cursor.getColumnIndex(SportsProviderContract.RunHistoryTable.COLUMN_RUN_TYPE));
					hisData.endTimeMillis = cursor.getLong(cursor.getColumnIndex(SportsProviderContract.RunHistoryTable.COLUMN_END_TIME_INTENAL));
					hisData.totalRuntime = cursor.getString(cursor.getColumnIndex(SportsProviderContract.RunHistoryTable.COLUMN_RUNING_TIME));
					// Chip runs take every measurement from the chip columns, including
					// foot-strike percentages, force, and max and min speed.
					if(isSmart) {
						hisData.distance = cursor.getFloat(cursor.getColumnIndex(SportsProviderContract.RunHistoryTable.COLUMN_CHIP_DISTENCE));
						hisData.totalCal = cursor.getFloat(cursor.getColumnIndex(SportsProviderContract.RunHistoryTable.COLUMN_CHIP_CAL));
						hisData.totalSteps = cursor.getInt(cursor.getColumnIndex(SportsProviderContract.RunHistoryTable.COLUMN_CHIP_STEPS));
						hisData.stepFreq = cursor.getInt(cursor.getColumnIndex(SportsProviderContract.RunHistoryTable.COLUMN_CHIP_STEP_FREQ));
						hisData.stepStride = cursor.getFloat(cursor.getColumnIndex(SportsProviderContract.RunHistoryTable.COLUMN_CHIP_STRIDE));
						hisData.chipFootFront = cursor.getInt(cursor.getColumnIndex(SportsProviderContract.RunHistoryTable.COLUMN_CHIP_FOOT_FRONT_D));
						hisData.chipFootTail = cursor.getInt(cursor.getColumnIndex(SportsProviderContract.RunHistoryTable.COLUMN_CHIP_FOOT_TAIL_D));
						// The middle share is whatever the front and tail percentages leave out of
						// 100. For example, front 30 and tail 25 give middle 45. Out-of-range
						// inputs are not clamped, so front 70 with tail 40 gives -10.
						hisData.chipFootMiddle = 100 - hisData.chipFootFront - hisData.chipFootTail;
						hisData.chipFootIn = cursor.getInt(cursor.getColumnIndex(SportsProviderContract.RunHistoryTable.COLUMN_CHIP_FOOT_IN_D));
						hisData.chipFootOut = cursor.getInt(cursor.getColumnIndex(SportsProviderContract.RunHistoryTable.COLUMN_CHIP_FOOT_OUT_D));
						hisData.chipFoot_force = cursor.getFloat(cursor.getColumnIndex(SportsProviderContract.RunHistoryTable.COLUMN_CHIP_AVG_FORCE));
						hisData.avgSpeed = cursor.getInt(cursor.getColumnIndex(SportsProviderContract.RunHistoryTable.COLUMN_CHIP_AVG_SPEED));
						hisData.maxSpeed = cursor.getInt(cursor.getColumnIndex(SportsProviderContract.RunHistoryTable.COLUMN_CHIP_MAX_SPEED));
						hisData.minSpeed = cursor.getInt(cursor.getColumnIndex(SportsProviderContract.RunHistoryTable.COLUMN_CHIP_MIN_SPEED));
						hisData.speedPerHour = cursor.getFloat(cursor.getColumnIndex(SportsProviderContract.RunHistoryTable.COLUMN_CHIP_AVG_VELOCITY));
						hisData.chipAvgOffset = cursor.getFloat(cursor.getColumnIndex(SportsProviderContract.RunHistoryTable.COLUMN_CHIP_AVG_OFFSET));
						hisData.chipOffsetTime = cursor.getInt(cursor.getColumnIndex(SportsProviderContract.RunHistoryTable.COLUMN_CHIP_OFFSET_TIME));
					}else {
						hisData.distance =  cursor.getFloat(cursor.getColumnIndex(SportsProviderContract.RunHistoryTable.COLUMN_PHONE_DISTENCE));
						hisData.totalCal =  cursor.getFloat(cursor.getColumnIndex(SportsProviderContract.RunHistoryTable.COLUMN_PHONE_CAL));
						hisData.totalSteps =  cursor.getInt(cursor.getColumnIndex(SportsProviderContract.RunHistoryTable.COLUMN_PHONE_STEPS));
						hisData.stepFreq =  cursor.getInt(cursor.getColumnIndex(SportsProviderContract.RunHistoryTable.COLUMN_PHONE_STEP_FREQ));
						hisData.stepStride =  cursor.getFloat(cursor.getColumnIndex(SportsProviderContract.RunHistoryTable.COLUMN_PHONE_STRIDE));
						hisData.avgSpeed =  cursor.getInt(cursor.getColumnIndex(SportsProviderContract.RunHistoryTable.COLUMN_PHONE_AVG_SPEED));
						hisData.maxSpeed =  cursor.getInt(cursor.getColumnIndex(SportsProviderContract.RunHistoryTable.COLUMN_PHONE_MAX_SPEED));
						hisData.minSpeed =  cursor.getInt(cursor.getColumnIndex(SportsProviderContract.RunHistoryTable.COLUMN_PHONE_MIN_SPEED));
						hisData.speedPerHour = cursor.getFloat(cursor.getColumnIndex(SportsProviderContract.RunHistoryTable.COLUMN_PHONE_AVG_VELOCITY));
						hisData.chipAvgOffset = cursor.getFloat(cursor.getColumnIndex(SportsProviderContract.RunHistoryTable.COLUMN_CHIP_AVG_OFFSET));
						hisData.chipOffsetTime = cursor.getInt(cursor.getColumnIndex(SportsProviderContract.RunHistoryTable.COLUMN_CHIP_OFFSET_TIME));
					}
					// Climb has a single column shared by both sources, so it is read after the
					// branch.
					hisData.climb = cursor.getFloat(cursor.getColumnIndex(SportsProviderContract.RunHistoryTable.COLUMN_CLIMB));
					
					String chartDataStr = cursor.getString(cursor.getColumnIndex(SportsProviderContract.RunHistoryTable.COLUMN_GPS_RAW));
					Gson gson = new Gson();
					// Parses the GPS_RAW JSON into ChartData. When the column is null Gson returns
					// null, and the guard below leaves hisData.chartData as it was.
					ChartData chartData = gson.fromJson(chartDataStr, ChartData.class);
					if(chartData != null) {
						hisData.chartData = chartData;
					}
					Log.v("devuser111", "hisData.speedPerHour = " + hisData.speedPerHour);
					mHistoryList.add(hisData);
				}
			}
		}
		
		// The cursor is closed once all rows are copied, including when it held no rows.
		if(cursor != null) {
			cursor.close();
		}
		return mHistoryList;
	}

	/**
	 * Same window filter, user filter and ordering as queryRecordsBetweenDateStrs. It does not
	 * read max or min speed and does not parse the GPS_RAW chart data, so it does less work per
	 * row.
	 */
	public static List<HistoryData> queryRecordsBetweenDateDayStrs(Context context,
			long beginDateTimeMillis, long endDateTimeMillis) {
		boolean isSmart = false;
		StringBuilder sb = new StringBuilder();
		sb.append(SportsProviderContract.RunHistoryTable.COLUMN_START_TIME_INTENAL).append(" >= ? AND ");
		sb.append(SportsProviderContract.RunHistoryTable.COLUMN_START_TIME_INTENAL).append(" < ? AND ");
		sb.append(SportsProviderContract.RunHistoryTable.COLUMN_USER_ID).append(" = ? ");
		String selection = sb.toString();
		String orderBy = SportsProviderContract.RunHistoryTable.COLUMN_START_TIME_INTENAL;
		String[] selectionArgs = {String.valueOf(beginDateTimeMillis), String.valueOf(endDateTimeMillis), Utils.getSharedPreferenceStringValue(context, "ID", "")};
		Cursor cursor = context.getContentResolver().query(SportsProviderContract.URI_RUNHISTORY, null, selection, selectionArgs, orderBy);
		List<HistoryData> mHistoryList = new ArrayList<HistoryData>();
		if(cursor != null) {
			Log.v(TAG, "cursor.getCount() = " + cursor.getCount());
			if(cursor.getCount() > 0) {
				for(int i=0; i<cursor.getCount(); i++) {
					cursor.moveToPosition(i);
					HistoryData hisData = new HistoryData();
					hisData.startTimeMillis = cursor.getLong(cursor.getColumnIndex(SportsProviderContract.RunHistoryTable.COLUMN_START_TIME_INTENAL));
					if(cursor.getInt(cursor.getColumnIndex(SportsProviderContract.RunHistoryTable.COLUMN_IS_SMART)) == 1)
						hisData.isSmart = true;
					else 
						hisData.isSmart = false;
					
					// As in the full query, each row's own flag decides which column set is read.
					isSmart = hisData.isSmart;
					hisData.shoeid = cursor.getString(cursor.getColumnIndex(SportsProviderContract.RunHistoryTable.COLUMN_SHOE_ID));
					hisData.shoeName = findShoeName(context, hisData.shoeid);
					hisData.runtype = cursor.getInt(cursor.getColumnIndex(SportsProviderContract.RunHistoryTable.COLUMN_RUN_TYPE));
					hisData.endTimeMillis = cursor.getLong(cursor.getColumnIndex(SportsProviderContract.RunHistoryTable.COLUMN_END_TIME_INTENAL));
					hisData.totalRuntime = cursor.getString(cursor.getColumnIndex(SportsProviderContract.RunHistoryTable.COLUMN_RUNING_TIME));
					if(isSmart) {
						hisData.distance = cursor.getFloat(cursor.getColumnIndex(SportsProviderContract.RunHistoryTable.COLUMN_CHIP_DISTENCE));
						hisData.totalCal = cursor.getFloat(cursor.getColumnIndex(SportsProviderContract.RunHistoryTable.COLUMN_CHIP_CAL));
						hisData.totalSteps = cursor.getInt(cursor.getColumnIndex(SportsProviderContract.RunHistoryTable.COLUMN_CHIP_STEPS));
						hisData.stepFreq = cursor.getInt(cursor.getColumnIndex(SportsProviderContract.RunHistoryTable.COLUMN_CHIP_STEP_FREQ));
						hisData.stepStride = cursor.getFloat(cursor.getColumnIndex(SportsProviderContract.RunHistoryTable.COLUMN_CHIP_STRIDE));
						hisData.chipFootFront = cursor.getInt(cursor.getColumnIndex(SportsProviderContract.RunHistoryTable.COLUMN_CHIP_FOOT_FRONT_D));
						hisData.chipFootTail = cursor.getInt(cursor.getColumnIndex(SportsProviderContract.RunHistoryTable.COLUMN_CHIP_FOOT_TAIL_D));
						// Middle share derived the same way: 100 minus the front and tail
						// percentages.
						hisData.chipFootMiddle = 100 - hisData.chipFootFront - hisData.chipFootTail;
						hisData.chipFootIn = cursor.getInt(cursor.getColumnIndex(SportsProviderContract.RunHistoryTable.COLUMN_CHIP_FOOT_IN_D));
						hisData.chipFootOut = cursor.getInt(cursor.getColumnIndex(SportsProviderContract.RunHistoryTable.COLUMN_CHIP_FOOT_OUT_D));
						hisData.chipFoot_force = cursor.getFloat(cursor.getColumnIndex(SportsProviderContract.RunHistoryTable.COLUMN_CHIP_AVG_FORCE));
						hisData.avgSpeed = cursor.getInt(cursor.getColumnIndex(SportsProviderContract.RunHistoryTable.COLUMN_CHIP_AVG_SPEED));
						hisData.speedPerHour = cursor.getFloat(cursor.getColumnIndex(SportsProviderContract.RunHistoryTable.COLUMN_CHIP_AVG_VELOCITY));
						hisData.chipAvgOffset = cursor.getFloat(cursor.getColumnIndex(SportsProviderContract.RunHistoryTable.COLUMN_CHIP_AVG_OFFSET));
						hisData.chipOffsetTime = cursor.getInt(cursor.getColumnIndex(SportsProviderContract.RunHistoryTable.COLUMN_CHIP_OFFSET_TIME));
					}else {
						hisData.distance =  cursor.getFloat(cursor.getColumnIndex(SportsProviderContract.RunHistoryTable.COLUMN_PHONE_DISTENCE));
						hisData.totalCal =  cursor.getFloat(cursor.getColumnIndex(SportsProviderContract.RunHistoryTable.COLUMN_PHONE_CAL));
						hisData.totalSteps =  cursor.getInt(cursor.getColumnIndex(SportsProviderContract.RunHistoryTable.COLUMN_PHONE_STEPS));
						hisData.stepFreq =  cursor.getInt(cursor.getColumnIndex(SportsProviderContract.RunHistoryTable.COLUMN_PHONE_STEP_FREQ));
						hisData.stepStride =  cursor.getFloat(cursor.getColumnIndex(SportsProviderContract.RunHistoryTable.COLUMN_PHONE_STRIDE));
						hisData.avgSpeed =  cursor.getInt(cursor.getColumnIndex(SportsProviderContract.RunHistoryTable.COLUMN_PHONE_AVG_SPEED));
						hisData.speedPerHour = cursor.getFloat(cursor.getColumnIndex(SportsProviderContract.RunHistoryTable.COLUMN_PHONE_AVG_VELOCITY));
						hisData.chipAvgOffset = cursor.getFloat(cursor.getColumnIndex(SportsProviderContract.RunHistoryTable.COLUMN_CHIP_AVG_OFFSET));
						hisData.chipOffsetTime = cursor.getInt(cursor.getColumnIndex(SportsProviderContract.RunHistoryTable.COLUMN_CHIP_OFFSET_TIME));
					}
					hisData.climb = cursor.getFloat(cursor.getColumnIndex(SportsProviderContract.RunHistoryTable.COLUMN_CLIMB));
					Log.v("devuser111", "hisData.speedPerHour = " + hisData.speedPerHour);
					mHistoryList.add(hisData);
				}
			}
		}
		
		// Closes the cursor whether or not any rows were read.
		if(cursor != null) {
			cursor.close();
		}
		return mHistoryList;
	}
	
	/**
	 * Returns the display name of the first MyShoes row with this shoe id. Returns null when the
	 * run has no shoe id, the provider gives no cursor or no row matches.
	 */
	private static String findShoeName(Context context, String shoeid) {
		// A run without a shoe id skips the provider query entirely.
		if (shoeid == null) {
			return null;
		}
		Log.v("devuseraaa", "shoeid = " + shoeid);
		String selection = SportsProviderContract.MyShoesTable.COLUMN_SHOES_ID + " = ? ";
		String selectionArgs[] = {shoeid};
		// Matches on the shoe id column with a bound argument and no ordering, so if several rows
		// share an id, the one returned is whichever the provider lists first.
		Cursor cursor = context.getContentResolver().query(SportsProviderContract.URI_MYSHOES, null, selection, selectionArgs, null);
		if(cursor != null) {
			Log.v("devuseraaa", "cursor.getCount() = " + cursor.getCount());
			if(cursor.getCount() > 0) {
				// The loop body returns on its first pass, so only position 0 is ever read. The
				// cursor is closed before that return.
				for(int i=0; i<cursor.getCount(); i++) {
					cursor.moveToPosition(i);
					String displayShoeName = cursor.getString(cursor.getColumnIndex(SportsProviderContract.MyShoesTable.COLUMN_NAME));
					cursor.close();
					return displayShoeName;
				}
			}
			// Reached only when the cursor has no rows; closes it before falling through to the
			// null return.
			cursor.close();
		}
		
		return null;
	}

	private void findShoesNameInDB() {

	}
	
	/**
	 * Builds the month window from the first of the month to the first of the next month without
	 * any locale-to-UTC conversion, unlike the per-run monthly query. It then hands the bounds to
	 * the grouped per-day chart query.
	 */
	public static List<HistoryData> queryMonthlyRecordsByUTCTimeMillisChartDate(Context context, long timeInMillis) {
		Calendar bCal = Calendar.getInstance();
		bCal.setTimeInMillis(timeInMillis);
		bCal.set(Calendar.DAY_OF_MONTH, 1);
		bCal.set(Calendar.HOUR_OF_DAY, 0);
		bCal.set(Calendar.MINUTE, 0);
		bCal.set(Calendar.SECOND, 0);
		bCal.set(Calendar.MILLISECOND, 0);
		Date beginDate = bCal.getTime();
		
		Calendar eCal = Calendar.getInstance();
		eCal.setTimeInMillis(timeInMillis);
		// As in the per-run monthly query, DAY_OF_MONTH is reset to 1 before recomputation, so
		// late-month inputs land on the first of the following month.
		eCal.set(Calendar.MONTH, eCal.get(Calendar.MONTH) + 1);
		eCal.set(Calendar.DAY_OF_MONTH, 1);
		eCal.set(Calendar.HOUR_OF_DAY, 0);
		eCal.set(Calendar.MINUTE, 0);
		eCal.set(Calendar.SECOND, 0);
		eCal.set(Calendar.MILLISECOND, 0);
		Date endDate = eCal.getTime();
		List<HistoryData> list = queryRecordsBetweenDateSumMonthStrs(context, beginDate.getTime(), endDate.getTime());
		return list;
		
	}
	
	/**
	 * Builds the calendar-year window from January 1 to January 1 of the next year without locale
	 * conversion, then runs the grouped per-month chart query.
	 */
	public static List<HistoryData> queryYearlyRecordsByUTCTimeMillisChartDate(Context context, long timeInMillis) {
		Calendar bCal = Calendar.getInstance();
		bCal.setTimeInMillis(timeInMillis);
		bCal.set(Calendar.MONTH, 0);
		bCal.set(Calendar.DAY_OF_MONTH, 1);
		bCal.set(Calendar.HOUR_OF_DAY, 0);
		bCal.set(Calendar.MINUTE, 0);
		bCal.set(Calendar.SECOND, 0);
		bCal.set(Calendar.MILLISECOND, 0);
		Date beginDate = bCal.getTime();
		
		Calendar eCal = Calendar.getInstance();
		eCal.setTimeInMillis(timeInMillis);;
		eCal.set(Calendar.YEAR, eCal.get(Calendar.YEAR) + 1);
		eCal.set(Calendar.MONTH, 0);
		eCal.set(Calendar.DAY_OF_MONTH, 1);;
		eCal.set(Calendar.HOUR_OF_DAY, 0);
		eCal.set(Calendar.MINUTE, 0);
		eCal.set(Calendar.SECOND, 0);
		eCal.set(Calendar.MILLISECOND, 0);
		Date endDate = eCal.getTime();
		List<HistoryData> list = queryRecordsBetweenDateSumYearStrs(context, beginDate.getTime(), endDate.getTime());
		return list;
		
	}
	
	/**
	 * Each constant must equal an alias in the grouped SQL strings below, because the cursor
	 * columns are looked up by these names. Renaming one side alone makes getColumnIndex return
	 * -1.
	 */
	private static final String YEARPHONEDISTENCE = "YearPhoneDistence";
	private static final String YEARPHONEAVGSPEED = "YearPhoneAvgSpeed";
	private static final String YEARPHONEAVGVELOCITY = "YearPhoneAvgVelocity";
	private static final String YEARPHONECAL = "YearPhoneCal";
	private static final String YEARPHONESTEPFREQ = "YearPhoneStepFreq";
	private static final String YEARPHONESTEPSTRIDE = "YearPhoneStepStride";
	private static final String YEARCHIPDISTENCE = "YearChipDistence";
	private static final String YEARCHIPAVGSPEED = "YearChipAvgSpeed";
	private static final String YEARCHIPAVGVELOCITY = "YearChipAvgVelocity";
	private static final String YEARCHIPCAL = "YearChipCal";
	private static final String YEARCHIPSTEPFREQ = "YearChipStepFreq";
	private static final String YEARCHIPSTEPSTRIDE = "YearChipStepStride";
	private static final String YEARCHIPRUNINGTIMES = "YearChipRuningTimes";
	
	private static final String MONTHPHONEDISTENCE = "MonthPhoneDistence";
	private static final String MONTHPHONEAVGSPEED = "MonthPhoneAvgSpeed";
	private static final String MONTHPHONEAVGVELOCITY = "MonthPhoneAvgVelocity";
	private static final String MONTHPHONECAL = "MonthPhoneCal";
	private static final String MONTHPHONESTEPFREQ = "MonthPhoneStepFreq";
	private static final String MONTHPHONESTEPSTRIDE = "MonthPhoneStepStride";
	private static final String MONTHCHIPDISTENCE = "MonthChipDistence";
	private static final String MONTHCHIPAVGSPEED = "MonthChipAvgSpeed";
	private static final String MONTHCHIPAVGVELOCITY = "MonthChipAvgVelocity";
	private static final String MONTHCHIPCAL = "MonthChipCal";
	private static final String MONTHCHIPSTEPFREQ = "MonthChipStepFreq";
	private static final String MONTHCHIPSTEPSTRIDE = "MonthChipStepStride";
	private static final String MONTHCHIPRUNINGTIME = "MonthChipRuningTimes";
	
	private static final String YEARPHONERUNINGTIMES = "YearPhoneRuningTimes";
	private static final String YEARPHONESTEPS = "YearPhoneSteps";
	private static final String YEARCHIPSTEPS = "YearChipSteps";
	
	private static final String MONTHPHONERUNINGTIME = "MonthPhoneRuningTimes";
	private static final String MONTHPHONESTEPS = "MonthPhoneSteps";
	private static final String MONTHCHIPSTEPS = "MonthChipSteps";
	
	private static final String YEARCLIMB = "YearClimb";
	private static final String MONTHCLIMB = "MonthClimb";
	
	/**
	 * Sums the user's runs for one year into one entry per month. It runs a phone query
	 * (IsSmart=0) and a chip query (IsSmart=1), each grouped by the first 7 characters of
	 * StartTime. Chip months are merged into the phone entry with the same month text or appended
	 * as new entries. Averages are then recomputed from the merged totals. The four count arrays
	 * hold how many non-null values each group summed and are indexed by list position.
	 */
	public static List<HistoryData> queryRecordsBetweenDateSumYearStrs(Context context,
																long beginDateMillis, long endDateMillis) {
		int yearTotalRuntime = 0;
		// Twelve slots, one per possible month entry. The phone loop stops after twelve groups to
		// stay inside these arrays.
		int[] numAvgSpeed = new int[12];
		int[] numAvgVelocity = new int[12];
		int[] numStepFreq = new int[12];
		int[] numStepStride = new int[12];
		String id = Utils.getSharedPreferenceStringValue(context, "ID", "");
		StringBuilder sb = new StringBuilder();
		// The bounds are written into the SQL as quoted literals because the raw-query URI takes
		// the whole statement with null arguments. The user id goes through
		// DatabaseUtils.sqlEscapeString, which wraps it in single quotes and doubles any quote
		// inside it.
		sb.append(SportsProviderContract.RunHistoryTable.COLUMN_START_TIME_INTENAL).append(" >= '").append(beginDateMillis).append("' AND ");
		sb.append(SportsProviderContract.RunHistoryTable.COLUMN_START_TIME_INTENAL).append(" < '").append(endDateMillis).append("' AND ");
		sb.append(SportsProviderContract.RunHistoryTable.COLUMN_USER_ID).append(" = ").append(DatabaseUtils.sqlEscapeString(String.valueOf(id))).append(" ");
		
		String selection = sb.toString();
		// The selection built above ends with a space, which keeps it separate from the group-by
		// clause appended after it.
		String selectionPhone = "select substr(StartTime, 1, 7) as YEARTEXT,  sum(PhoneDistence) as YearPhoneDistence,  sum(PhoneAvgSpeed) as YearPhoneAvgSpeed,  sum(PhoneAvgVelocity) as YearPhoneAvgVelocity,  sum(PhoneCal) as YearPhoneCal,  sum(PhoneStepFreq) as YearPhoneStepFreq,  sum(PhoneStride) as YearPhoneStepStride,  sum(PhoneSteps) as YearPhoneSteps,  sum(RuningTime) as YearPhoneRuningTimes,  count(PhoneAvgSpeed) as countPhoneAvgSpeed,  count(PhoneAvgVelocity) as countPhoneAvgVelocity,  count(PhoneStepFreq) as countPhoneStepFreq,  count(PhoneStride) as countPhoneStepStride,  sum(Climb) as YearClimb  from runhistory  where IsSmart=0  AND "
				+ selection + "group by substr(StartTime, 1, 7)";
		
		String selectionChip = "select substr(StartTime, 1, 7) as YEARTEXT,  sum(ChipDistence) as YearChipDistence,  sum(ChipAvgSpeed) as YearChipAvgSpeed,  sum(ChipAvgVelocity) as YearChipAvgVelocity,  sum(ChipCal) as YearChipCal,  sum(ChipStepFreq) as YearChipStepFreq,  sum(ChipStride) as YearChipStepStride,  sum(ChipSteps) as YearChipSteps,  sum(RuningTime) as YearChipRuningTimes,  count(ChipAvgSpeed) as countChipAvgSpeed,  count(ChipAvgVelocity) as countChipAvgVelocity,  count(ChipStepFreq) as countChipStepFreq,  count(ChipStride) as countChipStepStride,  sum(Climb) as YearClimb  from runhistory  where IsSmart=1  AND "
				+ selection + " group by substr(StartTime, 1, 7)";
		
		// The whole SELECT statement goes in the selection parameter of the raw-run-history URI,
		// with no projection, arguments or ordering.
		Cursor cursorPhone = context.getContentResolver().query(SportsProviderContract.URI_RAW_RUNHISTORY, null, selectionPhone, null, null);
		List<HistoryData> mHistoryList = new ArrayList<HistoryData>();
		
		mHistoryList.clear();
		Log.v("adfasdf", "selectionPhone = " + selectionPhone);
		Log.v("adfasdf", "@@@@@@@@@@@@@@@@@@@@@@@@@@");
		Log.v("adfasdf", "cursorPhone.getCount() = " + cursorPhone.getCount());
		

		if(cursorPhone != null) {
			if(cursorPhone.getCount() > 0) {
				for(int i =0; i<cursorPhone.getCount(); i++) {
					cursorPhone.moveToPosition(i);
					HistoryData hisData = new HistoryData();
					hisData.distance = cursorPhone.getFloat(cursorPhone.getColumnIndex(YEARPHONEDISTENCE));
					hisData.avgSpeed = cursorPhone.getInt(cursorPhone.getColumnIndex(YEARPHONEAVGSPEED));
					hisData.speedPerHour = cursorPhone.getFloat(cursorPhone.getColumnIndex(YEARPHONEAVGVELOCITY));
					hisData.totalCal = cursorPhone.getFloat(cursorPhone.getColumnIndex(YEARPHONECAL));
					hisData.stepFreq = cursorPhone.getInt(cursorPhone.getColumnIndex(YEARPHONESTEPFREQ));
					hisData.stepStride = cursorPhone.getFloat(cursorPhone.getColumnIndex(YEARPHONESTEPSTRIDE));
					// Start and end dates both hold the month text, such as "2016-03". The
					// millisecond fields come from parsing that text with the "yyyy-MM" pattern.
					hisData.startDate = cursorPhone.getString(cursorPhone.getColumnIndex("YEARTEXT"));
					hisData.endDate = cursorPhone.getString(cursorPhone.getColumnIndex("YEARTEXT"));
					hisData.startTimeMillis = FihDate.stringDateToLong(hisData.startDate, "yyyy-MM");
					hisData.endTimeMillis = FihDate.stringDateToLong(hisData.endDate, "yyyy-MM");
					
					hisData.climb = cursorPhone.getFloat(cursorPhone.getColumnIndex(YEARCLIMB));
					
					//for chart data
					hisData.totalSteps = cursorPhone.getInt(cursorPhone.getColumnIndex(YEARPHONESTEPS));
					// Runtime stays a String here and is parsed with Integer.valueOf when chip
					// totals are merged and when averages are recomputed.
					hisData.totalRuntime = cursorPhone.getString(cursorPhone.getColumnIndex(YEARPHONERUNINGTIMES));
					
					
					// Rows past index 11 end the loop before being added, so the list and the
					// count arrays never exceed twelve phone entries.
					if(i <= numAvgSpeed.length -1) {
						numAvgSpeed[i] += cursorPhone.getInt(cursorPhone.getColumnIndex("countPhoneAvgSpeed"));
						numAvgVelocity[i] += cursorPhone.getInt(cursorPhone.getColumnIndex("countPhoneAvgVelocity"));
						numStepFreq[i] += cursorPhone.getInt(cursorPhone.getColumnIndex("countPhoneStepFreq"));
						numStepStride[i] += cursorPhone.getInt(cursorPhone.getColumnIndex("countPhoneStepStride"));
					}else {
						break;
					}
					
					mHistoryList.add(hisData);
				
				}
			}
		}
		
		Cursor cursorChip = context.getContentResolver().query(SportsProviderContract.URI_RAW_RUNHISTORY, null, selectionChip, null, null);
		if(cursorChip != null) {
			if(cursorChip.getCount() > 0) {
				for(int i =0; i<cursorChip.getCount(); i++) {
					cursorChip.moveToPosition(i);
					float dis = cursorChip.getFloat(cursorChip.getColumnIndex(YEARCHIPDISTENCE));
					int itemAvgSpeed = cursorChip.getInt(cursorChip.getColumnIndex(YEARCHIPAVGSPEED));
					float itemAvgVelocity = cursorChip.getFloat(cursorChip.getColumnIndex(YEARCHIPAVGVELOCITY));
					float cal = cursorChip.getFloat(cursorChip.getColumnIndex(YEARCHIPCAL));
					int itemAvgStepFreq = cursorChip.getInt(cursorChip.getColumnIndex(YEARCHIPSTEPFREQ));
					float itemAvgStepStride = cursorChip.getFloat(cursorChip.getColumnIndex(YEARCHIPSTEPSTRIDE));
					String startTimeChip = cursorChip.getString(cursorChip.getColumnIndex("YEARTEXT"));
					int yearSteps = cursorChip.getInt(cursorChip.getColumnIndex(YEARCHIPSTEPS));
					// Reset for every chip group, so a group with a null or blank runtime sum
					// contributes 0 and not the previous group's value.
					yearTotalRuntime = 0;
					if(cursorChip.getString(cursorChip.getColumnIndex(YEARCHIPRUNINGTIMES)) != null && !cursorChip.getString(cursorChip.getColumnIndex(YEARCHIPRUNINGTIMES)).trim().equals("")) {
						yearTotalRuntime = Integer.valueOf(cursorChip.getString(cursorChip.getColumnIndex(YEARCHIPRUNINGTIMES)));
					}
					
					float yearClimb = cursorChip.getFloat(cursorChip.getColumnIndex(YEARCLIMB));
					
					// Searches for the phone entry with the same month text. After the loop, j is
					// either the matching index or mHistoryList.size() when no phone entry exists
					// for that month.
					int j = 0;
					for(j=0; j<mHistoryList.size(); j++) {
						int endIndex = 7;
						if(mHistoryList.get(j).startDate.substring(0, endIndex).equals(startTimeChip.substring(0, endIndex))) {
							// add years chip data
							mHistoryList.get(j).distance += dis;
							mHistoryList.get(j).avgSpeed += itemAvgSpeed;
							mHistoryList.get(j).speedPerHour += itemAvgVelocity;
							mHistoryList.get(j).totalCal = mHistoryList.get(j).totalCal + cal;
							mHistoryList.get(j).stepFreq = mHistoryList.get(j).stepFreq + itemAvgStepFreq;
							mHistoryList.get(j).stepStride = mHistoryList.get(j).stepStride + itemAvgStepStride;
							
							//for chart data
							mHistoryList.get(j).totalSteps += yearSteps;
							// Runtime is merged by parsing the stored string, adding the chip sum
							// and storing the total back as a string.
							int totalRuntime = Integer.valueOf(mHistoryList.get(j).totalRuntime) + yearTotalRuntime;
							mHistoryList.get(j).totalRuntime = String.valueOf(totalRuntime);
							
							mHistoryList.get(j).climb += yearClimb;
							
							break;
						}	
					}
					// Counts go to index j either way. When no phone entry matched, j equals the
					// current size, which is exactly the index the appended entry receives below,
					// so counts and entries stay aligned. For example, with three phone months, an
					// unmatched chip month uses slot 3 and becomes entry 3.
					numAvgSpeed[j] += cursorChip.getInt(cursorChip.getColumnIndex("countChipAvgSpeed"));
					numAvgVelocity[j] += cursorChip.getInt(cursorChip.getColumnIndex("countChipAvgVelocity"));
					numStepFreq[j] += cursorChip.getInt(cursorChip.getColumnIndex("countChipStepFreq"));
					numStepStride[j] += cursorChip.getInt(cursorChip.getColumnIndex("countChipStepStride"));
					// No phone entry exists for this month, so a new entry is built from the chip
					// totals alone.
					if(j == mHistoryList.size()) {
						Log.v("adfasdf", "j == mHistoryList.size() = ");
						//this year do not have phone record
						HistoryData hisData = new HistoryData();
						hisData.distance = dis;
						hisData.avgSpeed = itemAvgSpeed;
						hisData.speedPerHour = itemAvgVelocity;
						hisData.totalCal = cal ;
						hisData.stepFreq = itemAvgStepFreq;
						hisData.stepStride = itemAvgStepStride;
						
						hisData.startDate = cursorChip.getString(cursorChip.getColumnIndex("YEARTEXT"));
						hisData.endDate = cursorChip.getString(cursorChip.getColumnIndex("YEARTEXT"));
						hisData.startTimeMillis = FihDate.stringDateToLong(hisData.startDate, "yyyy-MM");
						hisData.endTimeMillis = FihDate.stringDateToLong(hisData.endDate, "yyyy-MM");
						
						//for chart data
						hisData.totalSteps = yearSteps;
						hisData.totalRuntime = String.valueOf(yearTotalRuntime);
						
						hisData.climb = yearClimb;
						
						mHistoryList.add(hisData);
					}
					
				}
			}
		}	
		//compute the mean values for averages from mHistoryList
		Log.v("adfasdf", "numAvgSpeed = " + numAvgSpeed);
		// Replaces summed rates with values derived from the merged totals, computing each one
		// only when its count and its divisor are non-zero. For example, runtime 1800, distance 5
		// and steps 9000 give avgSpeed 360, speedPerHour 10, stepFreq 300 and stepStride about
		// 55.56.
		for(int i = 0; i < mHistoryList.size(); i++) {
			if(numAvgSpeed[i] != 0 && mHistoryList.get(i).distance != 0) {
				
				mHistoryList.get(i).avgSpeed = (int) (Integer.valueOf(mHistoryList.get(i).totalRuntime) / mHistoryList.get(i).distance);
			}
			
			if(numAvgVelocity[i] != 0 && Integer.valueOf(mHistoryList.get(i).totalRuntime) != 0) {
				mHistoryList.get(i).speedPerHour = (float) (mHistoryList.get(i).distance / (Float.valueOf(mHistoryList.get(i).totalRuntime) / 3600f)); 
			}
			
			if(numStepFreq[i] != 0 && Integer.valueOf(mHistoryList.get(i).totalRuntime) != 0) {
				mHistoryList.get(i).stepFreq = (int) (mHistoryList.get(i).totalSteps / (Float.valueOf(mHistoryList.get(i).totalRuntime) / 60f));
			}
			
			if(numStepStride[i] != 0 && mHistoryList.get(i).totalSteps != 0) {
				mHistoryList.get(i).stepStride = 100 * (mHistoryList.get(i).distance * 1000f) / mHistoryList.get(i).totalSteps;
			}
		}
		// Sorting happens only after the averaging loop, because the count arrays are matched to
		// list positions and an earlier sort would pair counts with the wrong entries.
		SortUtil sortUtil = new SortUtil(SortUtil.UP, "");
		Collections.sort(mHistoryList, sortUtil);
		// Closes both cursors after all reads, including when they returned no rows.
		if(cursorChip != null)
			cursorChip.close();
		if(cursorPhone != null)
			cursorPhone.close();
		return mHistoryList;
	}
	
	/**
	 * Sums the user's runs for one month into one entry per day. It uses the same phone-then-chip
	 * merge as the yearly version but groups on the first 10 characters of StartTime. It parses
	 * dates with "yyyy-MM-dd" and sizes the count arrays for 31 days.
	 */
	public static List<HistoryData> queryRecordsBetweenDateSumMonthStrs(Context context,
			long beginDateMillis, long endDateMillis) {
		int monthTotalRun = 0;
		String id = Utils.getSharedPreferenceStringValue(context, "ID", "");
		StringBuilder sb = new StringBuilder();
		// Bounds are inlined as quoted literals and the user id is escaped with sqlEscapeString,
		// as in the yearly query.
		sb.append(SportsProviderContract.RunHistoryTable.COLUMN_START_TIME_INTENAL).append(" >= '").append(beginDateMillis).append("' AND ");
		sb.append(SportsProviderContract.RunHistoryTable.COLUMN_START_TIME_INTENAL).append(" < '").append(endDateMillis).append("' AND ");
		sb.append(SportsProviderContract.RunHistoryTable.COLUMN_USER_ID).append(" = ").append(DatabaseUtils.sqlEscapeString(String.valueOf(id))).append(" ");
		
		String selection = sb.toString();
		String selectionPhone = "select substr(StartTime, 1, 10) as MONTHTEXT,  sum(PhoneDistence) as MonthPhoneDistence,  sum(PhoneAvgSpeed) as MonthPhoneAvgSpeed,  sum(PhoneAvgVelocity) as MonthPhoneAvgVelocity,  sum(PhoneCal) as MonthPhoneCal,  sum(PhoneStepFreq) as MonthPhoneStepFreq,  sum(PhoneStride) as MonthPhoneStepStride,  sum(RuningTime) as MonthPhoneRuningTimes,  sum(PhoneSteps) as MonthPhoneSteps,  count(PhoneAvgSpeed) as countPhoneAvgSpeed,  count(PhoneAvgVelocity) as countPhoneAvgVelocity,  count(PhoneStepFreq) as countPhoneStepFreq , count(PhoneStride) as countPhoneStepStride , sum(Climb) as MonthClimb  from runhistory  where IsSmart=0  AND "
				+ selection + " group by substr(StartTime, 1, 10)";
		
		String selectionChip = "select substr(StartTime, 1, 10) as MONTHTEXT,  sum(ChipDistence) as MonthChipDistence,  sum(ChipAvgSpeed) as MonthChipAvgSpeed,  sum(ChipAvgVelocity) as MonthChipAvgVelocity,  sum(ChipCal) as MonthChipCal,  sum(ChipStepFreq) as MonthChipStepFreq,  sum(ChipStride) as MonthChipStepStride,  sum(RuningTime) as MonthChipRuningTimes,  sum(ChipSteps) as MonthChipSteps,  count(ChipAvgSpeed) as countChipAvgSpeed,  count(ChipAvgVelocity) as countChipAvgVelocity,  count(ChipStepFreq) as countChipStepFreq,  count(ChipStride) as countChipStepStride,  sum(Climb) as MonthClimb  from runhistory  where IsSmart=1  AND "
				+ selection + " group by substr(StartTime, 1, 10)";

	
		Cursor cursorPhone = context.getContentResolver().query(SportsProviderContract.URI_RAW_RUNHISTORY, null, selectionPhone, null, null);
		List<HistoryData> mHistoryList = new ArrayList<HistoryData>();
		
		mHistoryList.clear();
		Log.v("adfasdf", "selectionPhone = " + selectionPhone);
		Log.v("adfasdf", "@@@@@@@@@@@@@@@@@@@@@@@@@@");
		Log.v("adfasdf", "cursorPhone.getCount() = " + cursorPhone.getCount());
		// Thirty-one slots, one per possible day entry of a month. Both loops index these arrays
		// by list position.
		int[] numAvgSpeed = new int[31];
		int[] numAvgVelocity = new int[31];
		int[] numStepFreq = new int[31];
		int[] numStepStride = new int[31];
		
		if(cursorPhone != null) {
			if(cursorPhone.getCount() > 0) {
				for(int i =0; i<cursorPhone.getCount(); i++) {
					cursorPhone.moveToPosition(i);
					HistoryData hisData = new HistoryData();
					hisData.distance = cursorPhone.getFloat(cursorPhone.getColumnIndex(MONTHPHONEDISTENCE));
					hisData.avgSpeed = cursorPhone.getInt(cursorPhone.getColumnIndex(MONTHPHONEAVGSPEED));
					hisData.speedPerHour = cursorPhone.getFloat(cursorPhone.getColumnIndex(MONTHPHONEAVGVELOCITY));
					hisData.totalCal = cursorPhone.getFloat(cursorPhone.getColumnIndex(MONTHPHONECAL));
					hisData.stepFreq = cursorPhone.getInt(cursorPhone.getColumnIndex(MONTHPHONESTEPFREQ));
					hisData.stepStride = cursorPhone.getFloat(cursorPhone.getColumnIndex(MONTHPHONESTEPSTRIDE));
					hisData.startDate = cursorPhone.getString(cursorPhone.getColumnIndex("MONTHTEXT"));
					hisData.endDate = cursorPhone.getString(cursorPhone.getColumnIndex("MONTHTEXT"));
					// Each day's millisecond fields come from parsing its day text with the
					// "yyyy-MM-dd" pattern.
					hisData.startTimeMillis = FihDate.stringDateToLong(hisData.startDate, "yyyy-MM-dd");
					hisData.endTimeMillis = FihDate.stringDateToLong(hisData.endDate, "yyyy-MM-dd");
					hisData.startDate = cursorPhone.getString(cursorPhone.getColumnIndex("MONTHTEXT"));
					
					hisData.climb = cursorPhone.getFloat(cursorPhone.getColumnIndex(MONTHCLIMB));
					
					
					// Steps, runtime and counts are read only while the index fits the 31-slot
					// arrays. A 32nd group ends the loop without being added.
					if(i <= numAvgSpeed.length -1) {
						//for chart data
						hisData.totalSteps = cursorPhone.getInt(cursorPhone.getColumnIndex(MONTHPHONESTEPS));
						hisData.totalRuntime = cursorPhone.getString(cursorPhone.getColumnIndex(MONTHPHONERUNINGTIME));
						
						numAvgSpeed[i] += cursorPhone.getInt(cursorPhone.getColumnIndex("countPhoneAvgSpeed"));
						numAvgVelocity[i] += cursorPhone.getInt(cursorPhone.getColumnIndex("countPhoneAvgVelocity"));
						numStepFreq[i] += cursorPhone.getInt(cursorPhone.getColumnIndex("countPhoneStepFreq"));
						numStepStride[i] += cursorPhone.getInt(cursorPhone.getColumnIndex("countPhoneStepStride"));
					}else {
						break;
					}
					
					
					mHistoryList.add(hisData);
				
				}
			}
		}
		
		
		Cursor cursorChip = context.getContentResolver().query(SportsProviderContract.URI_RAW_RUNHISTORY, null, selectionChip, null, null);
		if(cursorChip != null) {
			if(cursorChip.getCount() > 0) {
				for(int i =0; i<cursorChip.getCount(); i++) {
					cursorChip.moveToPosition(i);
					float dis = cursorChip.getFloat(cursorChip.getColumnIndex(MONTHCHIPDISTENCE));
					int itemAvgSpeed = cursorChip.getInt(cursorChip.getColumnIndex(MONTHCHIPAVGSPEED));
					float itemAvgVelocity = cursorChip.getFloat(cursorChip.getColumnIndex(MONTHCHIPAVGVELOCITY));
					float cal = cursorChip.getFloat(cursorChip.getColumnIndex(MONTHCHIPCAL));
					int itemAvgStepFreq = cursorChip.getInt(cursorChip.getColumnIndex(MONTHCHIPSTEPFREQ));
					float itemAvgStepStride = cursorChip.getFloat(cursorChip.getColumnIndex(MONTHCHIPSTEPSTRIDE));
					String startTimeChip = cursorChip.getString(cursorChip.getColumnIndex("MONTHTEXT"));
					
					//for chart data
					int monthSteps = cursorChip.getInt(cursorChip.getColumnIndex(MONTHCHIPSTEPS));
					float monthClimb = cursorChip.getFloat(cursorPhone.getColumnIndex(MONTHCLIMB));
					
					// Reset for each chip group, so a null or blank runtime sum counts as 0.
					monthTotalRun = 0;
					if(cursorChip.getString(cursorChip.getColumnIndex(MONTHCHIPRUNINGTIME)) != null && !cursorChip.getString(cursorChip.getColumnIndex(MONTHCHIPRUNINGTIME)).trim().equals("")) {
						monthTotalRun = Integer.valueOf(cursorChip.getString(cursorChip.getColumnIndex(MONTHCHIPRUNINGTIME)));
					}
										
					int j = 0;
					for(j=0; j<mHistoryList.size(); j++) {
						// Matches on the full day text, such as "2016-03-09", so chip and phone
						// runs of the same day share one entry.
						int endIndex = 10;
						Log.v("adfasdfasdfasdf", "mHistoryList.get(j).startDate.substring(0, 9) = " + mHistoryList.get(j).startDate.substring(0, endIndex));
						Log.v("adfasdfasdfasdf", "startTimeChip.substring(0, 9) = " + startTimeChip.substring(0, endIndex));
						if(mHistoryList.get(j).startDate.substring(0, endIndex).equals(startTimeChip.substring(0, endIndex))) {
							mHistoryList.get(j).distance += dis;
							mHistoryList.get(j).avgSpeed += itemAvgSpeed;
							mHistoryList.get(j).speedPerHour += itemAvgVelocity;
							mHistoryList.get(j).totalCal += cal;
							mHistoryList.get(j).stepFreq += itemAvgStepFreq;
							mHistoryList.get(j).stepStride += itemAvgStepStride;
							
							//for chart data
							mHistoryList.get(j).totalSteps += monthSteps;
							mHistoryList.get(j).climb += monthClimb;
							
							// Day runtime is merged as an integer and stored back as a string for
							// the averaging loop.
							int totalRun = Integer.valueOf(mHistoryList.get(j).totalRuntime) + monthTotalRun;
							mHistoryList.get(j).totalRuntime = String.valueOf(totalRun);
							
							break;
						}	
					}
					// As in the yearly query, index j is either the matched entry or the index of
					// the entry appended just below, which keeps counts aligned with entries.
					numAvgSpeed[j] += cursorChip.getInt(cursorChip.getColumnIndex("countChipAvgSpeed"));
					numAvgVelocity[j] += cursorChip.getInt(cursorChip.getColumnIndex("countChipAvgVelocity"));
					numStepFreq[j] += cursorChip.getInt(cursorChip.getColumnIndex("countChipStepFreq"));
					numStepStride[j] += cursorChip.getInt(cursorChip.getColumnIndex("countChipStepStride"));
					// No phone runs exist for this day, so the chip totals become a new entry.
					if(j == mHistoryList.size()) {
						//this month do not have phone record
						HistoryData hisData = new HistoryData();
						hisData.distance = dis;
						hisData.avgSpeed = itemAvgSpeed;
						hisData.speedPerHour = itemAvgVelocity;
						hisData.totalCal = cal;
						hisData.stepFreq = itemAvgStepFreq;
						hisData.stepStride = itemAvgStepStride;
						
						hisData.startDate = cursorChip.getString(cursorChip.getColumnIndex("MONTHTEXT"));
						hisData.endDate = cursorChip.getString(cursorChip.getColumnIndex("MONTHTEXT"));
						hisData.startTimeMillis = FihDate.stringDateToLong(hisData.startDate, "yyyy-MM-dd");
						hisData.endTimeMillis = FihDate.stringDateToLong(hisData.endDate, "yyyy-MM-dd");
						
						//for chart data
						hisData.totalSteps = monthSteps;
						hisData.totalRuntime = String.valueOf(monthTotalRun);
						
						hisData.climb = monthClimb;
						
						mHistoryList.add(hisData);
					}
					
				}
			}
		}
		
		//compute the mean values for averages from mHistoryList
		for(int i = 0; i < mHistoryList.size(); i++) {
			// Rates are recomputed with the same formulas as the yearly query, each guarded by its
			// count and a non-zero divisor.
			if(numAvgSpeed[i] != 0 && mHistoryList.get(i).distance != 0) {
				
				mHistoryList.get(i).avgSpeed = (int) (Integer.valueOf(mHistoryList.get(i).totalRuntime) / mHistoryList.get(i).distance);
			}
			
			if(numAvgVelocity[i] != 0 && Integer.valueOf(mHistoryList.get(i).totalRuntime) != 0) {
				mHistoryList.get(i).speedPerHour = (float) (mHistoryList.get(i).distance / (Float.valueOf(mHistoryList.get(i).totalRuntime) / 3600f)); 
			}
			
			if(numStepFreq[i] != 0 && Integer.valueOf(mHistoryList.get(i).totalRuntime) != 0) {
				mHistoryList.get(i).stepFreq = (int) (mHistoryList.get(i).totalSteps / (Float.valueOf(mHistoryList.get(i).totalRuntime) / 60f));
			}
			
			if(numStepStride[i] != 0 && mHistoryList.get(i).totalSteps != 0) {
				mHistoryList.get(i).stepStride = 100 * (mHistoryList.get(i).distance * 1000f) / mHistoryList.get(i).totalSteps;
			}
		}
		// Puts the phone and chip-only entries back into day order after the per-index averaging
		// above.
		SortUtil sortUtil = new SortUtil(SortUtil.UP, "");
		Collections.sort(mHistoryList, sortUtil);
		
		if(cursorChip != null)
			cursorChip.close();
		if(cursorPhone != null)
			cursorPhone.close();
		return mHistoryList;
	}
	
	
	/**
	 * Runs the query for dataScope on a new thread. Scope 1 is the full daily query, 2 the lighter
	 * daily query, 3 the per-day chart for the month and 4 the per-month chart for the year. Any
	 * other scope sends an empty list. The handler receives message 2 first, then message 3
	 * carrying the list as its obj.
	 */
	public static void queryHistoryDataInBackground(final Handler handler, final Context context, final int dataScope) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Message 2 goes out before any provider work starts, so the receiver learns of
				// the query before its result arrives.
				handler.sendEmptyMessage(2);
				List<HistoryData> list = new ArrayList<HistoryData>();
				switch (dataScope) {
				case 1: {
					list = queryDailyRecordsByLocaleTimeMillis(context, CalendarController.getTime());
					break;
				}
				case 2: {
					list = queryDailyRecordsByLocaleDayMillis(context, CalendarController.getTime());
					break;
				}

				case 3: {
					list = queryMonthlyRecordsByUTCTimeMillisChartDate(context, CalendarController.getTime());
					break;
				}

				case 4: {
					list = queryYearlyRecordsByUTCTimeMillisChartDate(context, CalendarController.getTime());
					break;
				}

				default:
					break;
				}
				// Last and next record times are stored in CalendarController before message 3 is
				// sent, so the handler can read them when the list arrives.
				queryForUpdateDirectionUI(context, dataScope);
				Message message = handler.obtainMessage();
				message.what = 3;
				message.obj = list;
				handler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * Follows the same scope mapping and the same message 2, update, message 3 sequence as
	 * queryHistoryDataInBackground.
	 */
	public static void queryHistoryDataInBackgroundChart(final Handler handler, final Context context, final int dataScope) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				handler.sendEmptyMessage(2);
				List<HistoryData> list = new ArrayList<HistoryData>();
				switch (dataScope) {
				case 1: {
					list = queryDailyRecordsByLocaleTimeMillis(context, CalendarController.getTime());
					break;
				}
				case 2: {
					list = queryDailyRecordsByLocaleDayMillis(context, CalendarController.getTime());
					break;
				}

				case 3: {
					list = queryMonthlyRecordsByUTCTimeMillisChartDate(context, CalendarController.getTime());
					break;
				}

				case 4: {
					list = queryYearlyRecordsByUTCTimeMillisChartDate(context, CalendarController.getTime());
					break;
				}

				default:
					break;
				}
				queryForUpdateDirectionUI(context, dataScope);
				Message message = handler.obtainMessage();
				message.what = 3;
				message.obj = list;
				handler.sendMessage(message);
			}
		}).start();
	}	
	
	/**
	 * Returns local midnight at the start of the day after curMillis. Leniency rolls a month-end
	 * day into the next month.
	 */
	public static long getNextDayStartTime(long curMillis) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(curMillis);
		c.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH) + 1);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		
		return c.getTimeInMillis();
	}
	
	/**
	 * Returns local midnight on the first of the month after curMillis. December rolls into
	 * January of the next year.
	 */
	public static long getNextMonthStartTime(long curMillis) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(curMillis);
		c.set(Calendar.MONTH, c.get(Calendar.MONTH) + 1);
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		
		return c.getTimeInMillis();
	}
	
	/**
	 * Returns local midnight on January 1 of the year after curMillis.
	 */
	public static long getNextYearStartTime(long curMillis) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(curMillis);
		c.set(Calendar.YEAR, c.get(Calendar.YEAR) + 1);
		c.set(Calendar.MONTH, 0);
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		
		return c.getTimeInMillis();
	}
	
	/**
	 * Returns local midnight at the start of the day holding curMillis.
	 */
	public static long getToDayStartTime(long curMillis) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(curMillis);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		
		return c.getTimeInMillis();
	}
	
	/**
	 * Returns local midnight on the first of the month holding curMillis.
	 */
	public static long getThisMonthStartTime(long curMillis) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(curMillis);
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		
		return c.getTimeInMillis();
	}
	
	/**
	 * Returns local midnight on January 1 of the year holding curMillis.
	 */
	public static long getThisYearStartTime(long curMillis) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(curMillis);
		c.set(Calendar.MONTH, 0);
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		
		return c.getTimeInMillis();
	}
	
	/**
	 * Finds the earliest run of the user that starts after the current view period and returns its
	 * start time passed through convertUTC2LocaleTime. It returns 0 when no run is found. The
	 * period is the day, month or year holding CalendarController's time for scopes 1, 2 and 3.
	 * Scope 4 looks from the next year onward.
	 */
	public static long getNextRecordsTime(Context context, int dataScope) {
		
		long curMillis = CalendarController.getTime();
		long nextDayTime = getNextDayStartTime(curMillis);
		long nextMonthTime = getNextMonthStartTime(curMillis);
		long nextYearTime = getNextYearStartTime(curMillis);
		
		// The local boundaries are computed first and only then converted, so each bound is a
		// local calendar boundary expressed the way the run table's start-time column is queried
		// elsewhere.
		curMillis = DateFormatUtils.convertLocaleToUTCTime(curMillis);
		nextDayTime = DateFormatUtils.convertLocaleToUTCTime(nextDayTime);
		nextMonthTime = DateFormatUtils.convertLocaleToUTCTime(nextMonthTime);
		nextYearTime = DateFormatUtils.convertLocaleToUTCTime(nextYearTime);
		
		long startTimeMillis = 0;
		long endTimeMillis = 0;
		Calendar c = Calendar.getInstance();;
		
		if(dataScope == 1) {
			// For the day view the search starts one second after the current time, so a run
			// starting at that instant or within the next 999 ms is not reported as the next one.
			startTimeMillis = curMillis + 1000;
			endTimeMillis = nextDayTime;
		}else if(dataScope == 2) {
			startTimeMillis = nextDayTime;
			endTimeMillis = nextMonthTime;
		}else if(dataScope == 3) {
			startTimeMillis = nextMonthTime;
			endTimeMillis = nextYearTime;
		}else if(dataScope == 4) {
			startTimeMillis = nextYearTime;
			// The calendar still holds the current date and time, so this end bound is the same
			// moment of the day in year 2037. A dataScope outside 1 to 4 leaves both bounds at 0,
			// an empty range that returns 0.
			c.set(Calendar.YEAR, 2037);
			endTimeMillis = c.getTimeInMillis();
		}
		
		String id = Utils.getSharedPreferenceStringValue(context, "ID", "");
		StringBuilder sb = new StringBuilder();
		sb.append(SportsProviderContract.RunHistoryTable.COLUMN_START_TIME_INTENAL).append(" >= ? ");
		sb.append(" AND ").append(SportsProviderContract.RunHistoryTable.COLUMN_START_TIME_INTENAL).append(" < ? ");
		sb.append(" AND ").append(SportsProviderContract.RunHistoryTable.COLUMN_USER_ID).append(" = ? ");
		String selection = sb.toString();
		String[] args = new String[]{String.valueOf(startTimeMillis), String.valueOf(endTimeMillis), id};
		// Ascending order puts the earliest matching start time first.
		String orderBy = SportsProviderContract.RunHistoryTable.COLUMN_START_TIME_INTENAL + " ASC ";
		Cursor cursor = context.getContentResolver().query(SportsProviderContract.URI_RUNHISTORY, 
				null, selection, args, orderBy);
		if(cursor != null) {
			// On a freshly returned cursor, moveToNext lands on the first row, so only the
			// earliest match is read.
			if(cursor.moveToNext()) {
				long startTime = cursor.getLong(cursor.getColumnIndex(SportsProviderContract.RunHistoryTable.COLUMN_START_TIME_INTENAL));
				c.setTimeInMillis(DateFormatUtils.convertUTC2LocaleTime(startTime));
				cursor.close();
				// The calendar only carries the converted value, so the returned millis equal the
				// convertUTC2LocaleTime result.
				return c.getTimeInMillis();
			}
			cursor.close();
		}
	
		return 0;
	}
	
	/**
	 * Finds the latest run of the user that starts before the current view period and returns its
	 * converted start time, or 0 when none exists. Scope 1 searches from today's midnight up to
	 * the current time. Scope 2 searches from the month start to today, scope 3 from the year
	 * start to the month start, and scope 4 from 0 up to the year start.
	 */
	public static long getLastRecordsTime(Context context, int dataScope) {
		long curMillis = CalendarController.getTime();
		long toDayTime = getToDayStartTime(curMillis);
		long thisMonthTime = getThisMonthStartTime(curMillis);
		long thisYearTime = getThisYearStartTime(curMillis);
		
		curMillis = DateFormatUtils.convertLocaleToUTCTime(curMillis);
		toDayTime = DateFormatUtils.convertLocaleToUTCTime(toDayTime);
		thisMonthTime = DateFormatUtils.convertLocaleToUTCTime(thisMonthTime);
		thisYearTime = DateFormatUtils.convertLocaleToUTCTime(thisYearTime);
		
		long startTimeMillis = 0;
		long endTimeMillis = 0;
		Calendar c = Calendar.getInstance();
		
		if(dataScope == 1) {
			startTimeMillis = toDayTime;
			endTimeMillis = curMillis;
		}else if(dataScope == 2) {
			startTimeMillis = thisMonthTime;
			endTimeMillis = toDayTime;
		}else if(dataScope == 3) {
			startTimeMillis = thisYearTime;
			endTimeMillis = thisMonthTime;
		}else if(dataScope == 4) {
			startTimeMillis = 0;
			endTimeMillis = thisYearTime;
		}
		
		String id = Utils.getSharedPreferenceStringValue(context, "ID", "");
		StringBuilder sb = new StringBuilder();
		sb.append(SportsProviderContract.RunHistoryTable.COLUMN_START_TIME_INTENAL).append(" >= ? ");
		sb.append(" AND ").append(SportsProviderContract.RunHistoryTable.COLUMN_START_TIME_INTENAL).append(" < ? ");
		sb.append(" AND ").append(SportsProviderContract.RunHistoryTable.COLUMN_USER_ID).append(" = ? ");		
		String selection = sb.toString();
		String[] args = new String[]{String.valueOf(startTimeMillis), String.valueOf(endTimeMillis), id};
		// Descending order puts the latest matching start time first, which is the only row read
		// below.
		String orderBy = SportsProviderContract.RunHistoryTable.COLUMN_START_TIME_INTENAL + " DESC ";
		Cursor cursor = context.getContentResolver().query(SportsProviderContract.URI_RUNHISTORY, 
				null, selection, args, orderBy);
		if(cursor != null) {
			if(cursor.moveToNext()) {
				long startTime = cursor.getLong(cursor.getColumnIndex(SportsProviderContract.RunHistoryTable.COLUMN_START_TIME_INTENAL));
				c.setTimeInMillis(DateFormatUtils.convertUTC2LocaleTime(startTime));
				cursor.close();
				return c.getTimeInMillis();
			}
			cursor.close();
		}
	
		return 0;
	}
	
	/**
	 * Stores both neighbour times for dataScope in CalendarController. A stored 0 means no earlier
	 * or later run was found in that direction.
	 */
	public static void queryForUpdateDirectionUI(Context context, int dataScope) {
		long lastTimeMillis = getLastRecordsTime(context, dataScope);
		long nextTimeMillis = getNextRecordsTime(context, dataScope);
		CalendarController.setLastRecordsTime(lastTimeMillis);
		CalendarController.setNextRecordsTime(nextTimeMillis);
	}
}
