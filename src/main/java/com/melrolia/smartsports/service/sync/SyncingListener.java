/*
 * Callbacks marking the start and end of two operations; each end callback carries a success flag.
 */
package com.melrolia.smartsports.service.sync;

public interface SyncingListener {
	void onSyncStart();
	void onSyncEnd(boolean isGood);
	void onSyncSlotData2OneRunningStart();
	void onSyncSlotData2OneRunningEnd(boolean success);
}
