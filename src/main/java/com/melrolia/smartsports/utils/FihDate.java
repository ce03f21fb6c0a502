package com.melrolia.smartsports.utils;

import com.melrolia.smartsports.runhistory.DateFormatUtils;
import com.melrolia.smartsports.service.sync.SyncUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Date conversions for run records and the shoe's time sync.
 */
public class FihDate {

	/** Milliseconds of a date string in the given pattern, 0 if it cannot be parsed. */
	public static long stringDateToLong(String date, String pattern) {
		try {
			return new SimpleDateFormat(pattern).parse(date).getTime();
		} catch (Exception e) {
			return 0;
		}
	}

	/** Epoch milliseconds (UTC). */
	public static long getUTCTimeStamp_New(Date date) {
		return date.getTime();
	}

	/** The date in local time with its UTC offset, in DateFormatUtils.HISTORY_DATA_DATE_FORMAT. */
	public static String getCurrentUTCdatetimeAsString(Date date) {
		return DateFormatUtils.formatDate(date);
	}

	/** UTC seconds as 4 bytes, big-endian. */
	public static byte[] getUTCTime(Date date) {
		return SyncUtils.intToByte4((int) (date.getTime() / 1000));
	}

	/** The local offset from UTC at that date, in seconds, as 4 bytes, big-endian. */
	public static byte[] getTimeZone(Date date) {
		return SyncUtils.intToByte4(TimeZone.getDefault().getOffset(date.getTime()) / 1000);
	}
}
