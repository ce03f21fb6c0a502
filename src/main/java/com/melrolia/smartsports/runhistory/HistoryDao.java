package com.melrolia.smartsports.runhistory;

import android.content.Context;

import java.util.List;

/**
 * The run-history queries under the name the coach screens use.
 */
public class HistoryDao extends QueryRunningRecordsUtils {

	/**
	 * Runs of the current user that start in [beginMillis, endMillis), oldest first.
	 */
	public static List<HistoryData> queryByTimeRange(Context context, long beginMillis, long endMillis) {
		return queryRecordsBetweenDateStrs(context, beginMillis, endMillis);
	}
}
