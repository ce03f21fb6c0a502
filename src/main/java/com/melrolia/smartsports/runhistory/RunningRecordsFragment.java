/*
 * Base contract for fragments that expose loaded history records, step forward or back, and report
 * their current record index and view mode.
 */
package com.melrolia.smartsports.runhistory;

import android.support.v4.app.Fragment;

import java.util.List;

public abstract class RunningRecordsFragment extends Fragment
{
	public abstract List<HistoryData> getHistoryData();
	public abstract void queryNext();
	public abstract void queryLast();
	public abstract int getCurrentHistoryItem();
	public abstract int getCurrentViewMode();
	
}
