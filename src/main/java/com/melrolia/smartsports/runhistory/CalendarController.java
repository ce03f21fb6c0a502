/*
 * Keeps one app-wide selected moment in the static Time field mTime and moves it by a day, a
 * month, a year or six years. Every getter and setter first creates mTime set to the current time
 * if it is still null, so no setup call is needed. Each navigation method reads the moment through
 * getTime, adjusts a Calendar and writes the result back through setTime, so repeated steps build
 * on the same shared value. Two further static longs start at 0 and are stored and returned
 * unchanged.
 */
package com.melrolia.smartsports.runhistory;

import android.content.Context;
import android.text.format.Time;

import java.util.Calendar;
import java.util.Date;

public class CalendarController {
	
	public static final int MSG_NETWORK_REQUEST_START = 2;
	public static final int MSG_NETWORK_REQUEST_SUCCESS = 3;
		
	public  static final int FIRST_CALENDAR_DAY =  2440588; //1970-01-01
	public static final int LAST_CALENDAR_DAY  = 2465424;//2037/12/31
	public static final int CMD_UPDATE_TIME =54;
	public static final int CMD_VIEW_INFO = 55;
	public static final int CMD_VIEW_MOUTH_QUERY_AGAIN = 56;
	public static final int CMD_VIEW_YEAR_QUERY_AGAIN = 57;
	
	private static long lastRecordsTime = 0;
	private static long nextRecordsTime = 0;
	
	public static Time mTime;
	
	/**
	 * Calendar numbers weekdays from SUNDAY = 1 while Time numbers them from SUNDAY = 0, so the
	 * locale's value is mapped rather than passed through; any start day other than Saturday or
	 * Monday falls back to Sunday.
	 */
	public static int getFirstDayOfWeek(Context context) {

			
	        int startDay = Calendar.getInstance().getFirstDayOfWeek();

	        if (startDay == Calendar.SATURDAY) {
	            return Time.SATURDAY;
	        } else if (startDay == Calendar.MONDAY) {
	            return Time.MONDAY;
	        } else {
	            return Time.SUNDAY;
	        }

	}
	
	/**
	 * All state here is static, so each call returns a fresh instance that still shares the same
	 * selected moment.
	 */
	public static CalendarController getInstance(Context context) {
		
		return new CalendarController();

	}
	
	public static void changeTimeToLastDay() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(getTime());
		// The default Calendar is lenient, so day 0 rolls back into the previous month: Mar 1
		// becomes Feb 28, or Feb 29 in a leap year.
		calendar.set(Calendar.DATE, (calendar.get(Calendar.DATE) - 1));
		setTime(calendar.getTimeInMillis());
	}
	
	public static void changeTimeToNextDay() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(getTime());
		// In the same way, day 32 of January rolls forward to Feb 1.
		calendar.set(Calendar.DATE, (calendar.get(Calendar.DATE) + 1));
		setTime(calendar.getTimeInMillis());
	}
	
	public static void changeTimeToLastMonth() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(getTime());
		// January minus one becomes December of the previous year. A day of month missing in the
		// target month is clamped to its last day, so Mar 31 turns into Feb 28 (Feb 29 in a leap year).
		calendar.add(Calendar.MONTH, -1);
		setTime(calendar.getTimeInMillis());
	}
	
	public static void changeTimeToNextMonth() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(getTime());
		// The same clamping applies going forward: Jan 31 becomes Feb 28 in a non-leap year.
		calendar.add(Calendar.MONTH, 1);
		setTime(calendar.getTimeInMillis());
	}
	
	public static void changeTimeToLastYear() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(getTime());
		// Unlike add, setting YEAR leaves an impossible date to lenient rollover: Feb 29 of a leap
		// year, moved back one year, resolves to Mar 1.
		calendar.set(Calendar.YEAR, (calendar.get(Calendar.YEAR) - 1));
		setTime(calendar.getTimeInMillis());
	}
	
	public static void changeTimeToNextYear() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(getTime());
		calendar.set(Calendar.YEAR, (calendar.get(Calendar.YEAR) + 1));
		setTime(calendar.getTimeInMillis());
	}
	
	public static void changeTimeToLastSixYear() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(getTime());
		// The same rollover applies to six-year moves, in both directions.
		calendar.set(Calendar.YEAR, (calendar.get(Calendar.YEAR) - 6));
		setTime(calendar.getTimeInMillis());
	}
	
	public static void changeTimeToNextSixYear() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(getTime());
		calendar.set(Calendar.YEAR, (calendar.get(Calendar.YEAR) + 6));
		setTime(calendar.getTimeInMillis());
	}
	
	public static void setLastRecordsTime(long lastRecordsTime) {
		CalendarController.lastRecordsTime = lastRecordsTime;
	}

	public static void setNextRecordsTime(long nextRecordsTime) {
		CalendarController.nextRecordsTime = nextRecordsTime;
	}

	public static long getLastRecordsTime() {
		return lastRecordsTime;
	}

	public static long getNextRecordsTime() {
		return nextRecordsTime;
	}
	
	public static long getTime() {
		if (mTime == null) {
			initTime();
		}
		// Passing false means the isDst flag held in mTime is used rather than ignored when
		// converting to milliseconds.
		return mTime.toMillis(false);
	}
	
	public static Date getDateTime() {
		final Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(getTime());
		return calendar.getTime();
	}

	public static Time getTimeValue() {
		if (mTime == null) {
			initTime();
		}
		return mTime;
	}
	
	public static void setTime(long time) {
		if (mTime == null) {
			initTime();
		}
		mTime.set(time);
	}
	
	public static void initTime() {
		mTime = new Time();
		mTime.setToNow();
	}
	
}
