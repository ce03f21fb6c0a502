/*
 * Formats and parses the timestamp strings used by history records and shoe purchase dates, and
 * reads calendar fields (weekday, month, day, days in month) from millis, Date objects or
 * date-prefixed strings. Every helper builds a new SimpleDateFormat or Calendar for each call, so
 * no formatter instance is shared. Calendar lookups use the device's default time zone, and the
 * UTC and local conversion helpers pass millis through unchanged.
 */
package com.melrolia.smartsports.runhistory;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateFormatUtils {
	/**
	 * Unquoted Z reads and writes a numeric zone offset such as +0800, so formatted strings carry
	 * the offset and parsing honors it.
	 */
	public static final String HISTORY_DATA_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
	/**
	 * Here 'Z' is a quoted literal: the text must end in Z, but no zone is read, so the time is
	 * taken in the default time zone.
	 */
	public static final String SHOES_PURCHASE_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
	/**
	 * A fresh instance is made on each call because SimpleDateFormat keeps mutable state and is
	 * not thread-safe.
	 */
	public static SimpleDateFormat getDateFormat(){
			return new SimpleDateFormat(HISTORY_DATA_DATE_FORMAT);
	}

	public static SimpleDateFormat getShoesPurchaseDateFormat(){
		return new SimpleDateFormat(SHOES_PURCHASE_DATE_FORMAT);
	}

	public static String formatDate(Date date){
		return getDateFormat().format(date);
	}

	public static String formatShoesBuyDate(Date date) {
		return getShoesPurchaseDateFormat().format(date);
	}

	public static Date parseShoesBuyDate(String dateStr) throws ParseException {
		return getShoesPurchaseDateFormat().parse(dateStr);
	}

	public static String formatDate(long millis){
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		return getDateFormat().format(c.getTime());
	}
	
	public static String formatDate2HourMin(Date date){
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
		return simpleDateFormat.format(date);
	}
	
	public static Date parseDate(String dateStr) throws ParseException{
		return getDateFormat().parse(dateStr);
	}

	//1 Sun, 2 Mon, ..., 7 Sat
	public static int getDayOfWeek(String dateStr) throws ParseException{
		Date date = parseDate(dateStr);
		
		return getDayOfWeek(date);
	}
	
	//1 Sun, 2 Mon, ..., 7 Sat
	public static int getDayOfWeek(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar.get(Calendar.DAY_OF_WEEK);
	}
	
	// No time zone offset is applied; the value is returned unchanged
	public static long convertLocaleToUTCTime(long millis){
		return millis;
	}

	// No time zone offset is applied; the value is returned unchanged
	public static long convertUTC2LocaleTime(long millis){
		return millis;
	}

	/**
	 * Returns a new Date with the same instant, because convertUTC2LocaleTime returns its input
	 * unchanged.
	 */
	public static Date convertDateFromUTC2Locale(Date utcDate){
		long localTimeMillis = convertUTC2LocaleTime(utcDate.getTime());
		return new Date(localTimeMillis);
	}
	
	/**
	 * The result holds the same instant that parseDate gives for the same string.
	 */
	public static Date parseLocaleDateFromUTCTimeStr(String utcDateStr) throws ParseException{
		Date utcDate = parseDate(utcDateStr);
		long localTimeMillis = convertUTC2LocaleTime(utcDate.getTime());
		return new Date(localTimeMillis);
	}
	
	//輸入格式yyyy-MM-dd，截取前10個字符
	public static int getMaxDaysByyyyMMddStr(String yyyMMdd) throws ParseException{
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		// substring keeps only the first ten characters, so a full history timestamp works as
		// input, while a shorter string throws StringIndexOutOfBoundsException. The result is, for
		// example, 29 for February of a leap year.
		Date date = df.parse(yyyMMdd.substring(0, 10));
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}
	
	/**
	 * Declares ParseException without throwing it, so callers such as createClimbChartMonth must
	 * still catch it.
	 */
	public static int getMaxDaysByMillis(long millis) throws ParseException{
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}
	
	//輸入格式yyyy-MM-dd，截取前10個字符
	public static int getDayOfMonthByyyyMMddStr(String yyyMMdd) throws ParseException{
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		Date date = df.parse(yyyMMdd.substring(0, 10));
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		
		return c.get(Calendar.DAY_OF_MONTH);
	}
	
	//輸入格式yyyy-MM，截取前7個字符
	public static int getMonthByyyyMMStr(String yyyMM) throws ParseException{
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM");
		Date date = df.parse(yyyMM.substring(0, 7));
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		
		// Calendar.MONTH is zero-based, so the result runs from 0 for January to 11 for December.
		return c.get(Calendar.MONTH);
	}
	
	//0 Jan, ..., 11 Dec
	public static int getMonthOfYear(long millis){
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);

		return c.get(Calendar.MONTH);
	}
	
	//1,...,31/28/30
	public static int getDayOfMonth(long millis){
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		
		return c.get(Calendar.DAY_OF_MONTH);
	}
	
}
