/*
 * Reads a raw slot record byte array at fixed offsets, decoding one field on each getter call
 * without caching. The constructor keeps the caller's array itself, so later changes to it show in
 * results. Its getter names match the fields of RunChipItem.
 */
package com.melrolia.smartsports.service.sync;

import com.melrolia.smartsports.utils.Utils;

public class SlotItemParser {

	byte[] mSlotItem;
	
	/**
	 * A getter throws ArrayIndexOutOfBoundsException if the array is too short for its offset;
	 * isNewRun needs at least 31 bytes.
	 */
	public SlotItemParser(byte[] slotItem){
		mSlotItem = slotItem;
	}
	
	// what day of this set data 0 means today, 1 means yesterday, and so on.
	public int getWhichDay(){
		return -1;
	}
		
	public int getSeqId() {
		return Utils.bindTwoBytes(mSlotItem[1], mSlotItem[2]);
	}

	public String getSlotData() {
		return Utils.bytes2HexString(mSlotItem);
	}

	public int getUTCTime() {
		// Spans bytes 3 to 6 and uses SyncUtils rather than Utils to join the four bytes.
		return SyncUtils.bindFourBytes(mSlotItem[3],mSlotItem[4],mSlotItem[5],mSlotItem[6]);
	}

	public int getVersion() {
		return Utils.onebyte2Int(mSlotItem[7]);
	}

	public int getSteps() {
		return Utils.bindTwoBytes(mSlotItem[8],mSlotItem[9]);
	}

	public float getDistance() {
		int tmp = Utils.bindTwoBytes(mSlotItem[10], mSlotItem[11]);
		// The raw two-byte value is scaled by one hundred. For example, a raw 1234 gives 12.34.
		float distance = tmp/100.0f;
		return distance;
	}

	public float getAvgOffSet() {
		int tmp = Utils.bindTwoBytes(mSlotItem[12], mSlotItem[13]);
		// Offsets are scaled by ten, unlike distance. For example, a raw 57 gives 5.7.
		float avgOffSet = tmp/10.0f;
		return avgOffSet;
	}

	public float getMaxOffSet() {
		int tmp = Utils.bindTwoBytes(mSlotItem[14], mSlotItem[15]);
		float maxOffSet = tmp/10.0f;
		return maxOffSet;
	}

	public int getAvgForce(){
		return Utils.bindTwoBytes(mSlotItem[16], mSlotItem[17]);
	}

	public int getMaxForce() {
		return Utils.bindTwoBytes(mSlotItem[18], mSlotItem[19]);
	}

	public int getFootOutD() {
		return Utils.onebyte2Int(mSlotItem[20]);
	}

	public int getFootInD() {
		return Utils.onebyte2Int(mSlotItem[21]);
	}

	public int getFootFrontD() {
		return Utils.onebyte2Int(mSlotItem[22]);
	}

	public int getFootTailD() {
		return Utils.onebyte2Int(mSlotItem[23]);
	}
	
	public boolean isNewRun(){
		// Both sides pass through onebyte2Int, so the check compares byte 30 with 0xAA under the
		// same conversion.
		return Utils.onebyte2Int(mSlotItem[30]) == Utils.onebyte2Int((byte)0xAA);
	}
}
