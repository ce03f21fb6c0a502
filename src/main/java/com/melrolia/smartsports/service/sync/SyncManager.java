/*
 * Runs a data sync with a device reached through BLEService. It builds command frames and sends
 * them with sendCommand2WP3, and the device's replies come back through public callbacks such as
 * onDayRecordInfo, onDumpRange and saveRawData. A sync asks for record info on days 1 to 3 and
 * queues the days returned. For each day it then requests only the slot range not yet stored,
 * using a per-day progress seq id and day time kept by SyncUtils. Raw items collected for a day
 * are counted, reassembled and checksummed on a worker thread, cut into 32-byte slots and inserted
 * through the content resolver, while mSyncHandler runs the per-day steps and the listener hears
 * onSyncStart and onSyncEnd.
 */
package com.melrolia.smartsports.service.sync;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.melrolia.smartsports.provider.SportsProviderContract;
import com.melrolia.smartsports.service.BLEService;
import com.melrolia.smartsports.utils.FihDate;
import com.melrolia.smartsports.utils.Utils;

import java.util.ArrayList;
import java.util.Date;

public class SyncManager {
    /**
     * Bytes per slot record. The reassembled payload must be a positive multiple of this and is
     * cut into slots of this size, so 64 bytes give two slots.
     */
    static final int SLOT_SIZE = 32;
    private static final String TAG = "SyncManager";
    final boolean DEBUG=true;
    final int SUCCESS = 0;
    /**
     * Full size of a body raw item. The first 2 bytes (RAW_ITEM_LEN - BODY_RAW_DATA_LEN) are
     * skipped as device status when data is copied.
     */
    final int RAW_ITEM_LEN = 20;
    /**
     * Data bytes carried by the head item. They start at index 7, so a head item needs at least 20
     * bytes.
     */
    final int HEAD_RAW_DATA_LEN = 13;
    final int BODY_RAW_DATA_LEN = 18;
    /**
     * Largest tail payload that still leaves room for the 2 checksum bytes in a 20-byte item (2 +
     * 16 + 2 = 20). A longer tail pushes the checksum into an extra item.
     */
    final int TRAIL_RAW_ITEM_DATA_LIMIT = 16;

    /**
     * Number of raw items expected for the current day. It stays 0 until transmitFinished sees a
     * usable head item, and initNewDay resets it.
     */
    int mTransmitTimes;
    BLEService mService;
    /**
     * Day whose slots are being fetched. It is set when taken off mDeviceDayList and is read by
     * the handler, the slot writer and the finish check.
     */
    DeviceDay mCurrentSyncingDay;
    SyncingListener mListener;
    /**
     * Raw items for the current day in arrival order, with index 0 as the head item.
     */
    ArrayList<byte[]> mRawItemList;
    /**
     * Days reported by the device that still wait to be synced, in the order their record info
     * arrived.
     */
    ArrayList<DeviceDay> mDeviceDayList;
    /**
     * Built with no looper argument, so it posts to the looper of the thread that constructs the
     * manager. It is used to show toasts from callbacks.
     */
    Handler myHandler = new Handler();

    // sleep time and notify frequency sent with the start/stop run commands
    final int sleepTime = 10;
    final int notifyFreq= 5;
    
    /**
     * Both lists are created once and reused; later syncs clear them instead of replacing them.
     */
    public SyncManager(BLEService service) {
        mService = service;
        mRawItemList = new ArrayList<byte[]>();
        mDeviceDayList = new ArrayList<DeviceDay>();
    }
    
    public void setSyncingListener(SyncingListener listener) {
        mListener = listener;
    }
    
    /**
     * Every command uses the same frame: byte 1 selects the command and byte 5 equals the count of
     * bytes that follow it, one here.
     */
    public void getDeviceMode() {
        byte[] value = new byte[] { 0, 0x17, 0, 0, 0, 0, 0X1 };
        mService.sendCommand2WP3(value);
    }
    
    /**
     * Sends the 4 bytes from FihDate.getUTCTime followed by the 4 from getTimeZone, which is why
     * the length byte is 8.
     */
    public void syncTime(Date date) {
        byte[] time = FihDate.getUTCTime(date);
        byte[] timeZone = FihDate.getTimeZone(date);
        byte[] value = new byte[] { 0, 0x10, 0, 0, 0, 8, time[0], time[1],
                time[2], time[3], timeZone[0], timeZone[1], timeZone[2],
                timeZone[3] };
        mService.sendCommand2WP3(value);
    }

    /**
     * startRun and stopRun send the same frame except byte 7 (1 versus 2). Both carry sleepTime
     * and notifyFreq as single bytes.
     */
    public void startRun() {
        byte[] value = new byte[] { 0, 0x15, 0, 0, 0, 6, 1, 1, 0, 2,
                SyncUtils.intToByte1(sleepTime),
                SyncUtils.intToByte1(notifyFreq) };
        mService.sendCommand2WP3(value);
    }

    public void stopRun() {
        byte[] value = new byte[] { 0, 0x15, 0, 0, 0, 6, 1, 2, 0, 2,
                SyncUtils.intToByte1(sleepTime),
                SyncUtils.intToByte1(notifyFreq) };
        mService.sendCommand2WP3(value);
    }

    /**
     * Resets per-day state so one day's items are not counted with the previous day's. The day
     * queue is left as it is.
     */
    private void initNewDay() {
        mTransmitTimes = 0;
        mRawItemList.clear();
    }
    
    /**
     * Clears both the per-day state and the day queue, so a new sync never carries days over from
     * an earlier one.
     */
    private void init() {
        initNewDay();
        mDeviceDayList.clear();
    }

    /**
     * The listener is told first, then state is cleared and the record-info chain starts at day 1.
     * Every later step runs as device replies arrive.
     */
    public void startSync() {
        if (mListener != null) mListener.onSyncStart();
        init();
        syncRecodInfo(1);
    }
    
    /**
     * Asks the device for one day's record info. The reply is expected in onDayRecordInfo, which
     * requests the next day up to day 3.
     */
    public void syncRecodInfo(int day) {
        byte[] value = new byte[] { 0, 0x22, 0, 0, 0, 1, SyncUtils.intToByte1(day) };
        if(DEBUG)Log.d("SyncManager", "syncRecodInfo->day: " + Integer.toHexString(value[6]));
        
        mService.sendCommand2WP3(value);
    }
    
    /**
     * Byte 6 is the day, bytes 7-8 the total slot count and bytes 9-12 the day time. A reply under
     * 13 bytes is rejected with no listener call.
     */
    public void onDayRecordInfo(byte[] value) {
        if (value == null || value.length < 13) {
            Log.e(TAG, "onDayRecordInfo: record info too short");
            return;
        }
        int day = Utils.onebyte2Int(value[6]);
        int totalSlots = Utils.bindTwoBytes(value[7], value[8]);
        int time = SyncUtils.bindFourBytes(value[9], value[10], value[11], value[12]);
        DeviceDay deviceDay = new DeviceDay(day, totalSlots, time);
        Log.d(TAG, "ADD DEVICE DAY:" + deviceDay.toString());
        mDeviceDayList.add(deviceDay);
        
        // Days arrive as 1, 2, 3 because each reply requests the next one. Only the day-3 reply
        // starts the slot sync, taking the first queued day off the front. A day above 3 only
        // shows a toast.
        if(day < 3) {
        	syncRecodInfo(day + 1);
        } else if(day == 3){
        	mCurrentSyncingDay = mDeviceDayList.remove(0);
        	mSyncHandler.sendEmptyMessage(FLAG_PREPARE_FOR_SYNC_SINGLE_DAY);
        } else {
        	// The toast is posted through myHandler so it is shown on the looper thread that
        	// created the manager.
        	myHandler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(mService, "Error, More than 3 days!!!", Toast.LENGTH_SHORT).show();
				}
        	});
        }
    }
    
    final int FLAG_PREPARE_FOR_SYNC_SINGLE_DAY = 1;
    final int FALG_PARSE_RAW_DATA = 2;
    /**
     * Messages are handled one at a time on the constructing thread's looper. The parse itself is
     * moved to a worker thread.
     */
    Handler mSyncHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
            case FLAG_PREPARE_FOR_SYNC_SINGLE_DAY:
            	// NEW DAY: device day time differs from the stored progress day time, sync all slots
            	// OLD DAY: sync from the stored progress seq id up to the device's total slots
            	if(mCurrentSyncingDay.getTime() != SyncUtils.getProgressDayTime(mService, mCurrentSyncingDay.getDay())) {
            		if(mCurrentSyncingDay.getTotalSlots() == 0) { // if NEW DAY and no slot data, there is nothing to sync
                        Log.d(TAG, "PREPARE_FOR_SYNC_SINGLE_DAY->NEW DAY->not need to sync");
                        checkSyncEndOrSyncNextDay(); // go on sync the rest day
            		} else { // NEW DAY: sync all new day
                        Log.d(TAG, "PREPARE_FOR_SYNC_SINGLE_DAY->NEW DAY->sync all new day");
                        // The seq id is reset to 0 and the new day time is stored before any slot
                        // arrives. From then on this day counts as OLD and resumes from the stored seq id.
                        SyncUtils.setProgressSeqId(mService, mCurrentSyncingDay.getDay(), 0);
                        SyncUtils.setProgressDayTime(mService, mCurrentSyncingDay.getDay(), mCurrentSyncingDay.getTime());
                        syncDumpRange(mCurrentSyncingDay.getDay(), 0, mCurrentSyncingDay.getTotalSlots());
            		}
            	} else { // OLD DAY: sync new arrived data
                    // Example for an OLD day: a stored seq id of 40 and a device total of 55
                    // request slots 40 to 55. A total that is also 40 skips the day.
                    if(mCurrentSyncingDay.totalSlots == 0 || 
                      (mCurrentSyncingDay.getTotalSlots() == SyncUtils.getProgressSeqId(mService, mCurrentSyncingDay.getDay()))) {
                        Log.d(TAG, "PREPARE_FOR_SYNC_SINGLE_DAY->OLD DAY->not need to sync");
                        checkSyncEndOrSyncNextDay(); // go on sync the rest day
                    } else {
                        Log.d(TAG, "PREPARE_FOR_SYNC_SINGLE_DAY->OLD DAY->continue to sync");
                        syncDumpRange(mCurrentSyncingDay.getDay(), SyncUtils.getProgressSeqId(mService, mCurrentSyncingDay.getDay()), mCurrentSyncingDay.getTotalSlots());
                    }
            	}
            	            	
            	break; 
                
            case FALG_PARSE_RAW_DATA:
                // A zero count means no head item with a positive length was counted, so there is
                // nothing to reassemble. Returning here also skips super.handleMessage.
                if(mTransmitTimes == 0) {
                  Log.d(TAG, "mTransmitTimes is 0, no need to parse");
                  Toast.makeText(mService, "Transmit Times is 0, Can't get Data", Toast.LENGTH_SHORT).show();
                  if (mListener != null) {
                      mListener.onSyncEnd(false);
                  }
                  return;
                } else {
                    // Any exception in the worker, such as an index past the end of an item, ends
                    // the sync with false. On success the slot writer queues the next step back on
                    // mSyncHandler.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                parseRawData();
                            } catch (Exception e) {
                                if (mListener != null) mListener.onSyncEnd(false);
                                e.printStackTrace();
                                Log.e(TAG, "Exception when parse raw data" + e.toString());
                            }
                        }
                    }).start();
                }
                break;
            default:break;
            }
            
            super.handleMessage(msg);
        }
    };
    
    /**
     * Requests slots start to end of one day, with both seq ids sent as the two bytes from
     * SyncUtils.intToByte2. The device's answer arrives in onDumpRange.
     */
    public void syncDumpRange(int day, int start, int end) {
        Log.d(TAG, "syncDumpRange()->day:" + day + "->start:" + start + "->end:" + end);
        byte[] startSeqID =  SyncUtils.intToByte2(start);
        byte[] endSeqID = SyncUtils.intToByte2(end);
        byte[] value = new byte[] { 0, 0x23, 0, 0, 0, 5, SyncUtils.intToByte1(day), 
                startSeqID[0], startSeqID[1], endSeqID[0], endSeqID[1]};
        mService.sendCommand2WP3(value);
    }
    
    public void onDumpRange(byte[] value) {
        // Byte 6 of the reply is a status, and a null or too-short reply is read as -1. Only 0
        // continues with doingSync; anything else shows a toast and ends the sync with false.
        int reason = (value != null && value.length > 6) ? Utils.onebyte2Int(value[6]) : -1;
        if (reason == 0) {
            doingSync();
        } else {
        	myHandler.post(new Runnable() {
 				@Override
 				public void run() {
 					Toast.makeText(mService, "Error, Can't get sync dump range!!", Toast.LENGTH_SHORT).show();
 				}
         	});
        	if (mListener != null) mListener.onSyncEnd(false);
        }
    }
    
    /**
     * doingSync and syncStop send the same command, with last byte 1 and 2.
     */
    public void doingSync() {
        byte[] value = new byte[] { 0, 0x21, 0, 0, 0, 1, 1 };
        mService.sendCommand2WP3(value);
    }

    private void syncStop() {
        byte[] value = new byte[] { 0, 0x21, 0, 0, 0, 1, 2 };
        mService.sendCommand2WP3(value);
    }

    /**
     * Reads a two-byte count from bytes 6-7 only when byte 1 is 0x21, the doingSync command code,
     * and the reply has at least 8 bytes. The value is only logged; mTransmitTimes is left
     * unchanged.
     */
    public void onDoingSync(byte[] response) {
        int times = 0;
        if (response[1] == 0x21 && response.length >= 8) {
            times = Utils.bindTwoBytes(response[6], response[7]);
        }
        Log.d("SyncManager", "parseTransmitTimes()->mTransmitTimes " +
                times);
    }
    
    /**
     * Stores the array reference as given. Its position in the list decides whether it is read as
     * head, body, tail or checksum item.
     */
    public void saveRawData(byte[] rawData) {
        mRawItemList.add(rawData);
    }

    /**
     * Called as items arrive. It returns true once the item count equals mTransmitTimes, which is
     * derived from the head item when the list holds exactly one item.
     */
    public boolean transmitFinished() {
        boolean result = true;

        if (mRawItemList.size() == 1) { // give a chance to confirm/update
                                        // mTransmitTimes
            byte[] rawItem = mRawItemList.get(0);
            int totalRawDataLen = (rawItem != null && rawItem.length >= 6)
                    ? SyncUtils.bindFourBytes(rawItem[2], rawItem[3], rawItem[4], rawItem[5])
                    : 0;
            if (totalRawDataLen > 0) {
                // Example: length 64 gives (64-13)/18 = 2 body items plus the head, and remainder
                // 15 is within the limit, so one tail item holds the checksum: 4 items. Length 192
                // gives 9 + 1, remainder 17, plus 2: 12 items.
                mTransmitTimes = ((totalRawDataLen - HEAD_RAW_DATA_LEN) / BODY_RAW_DATA_LEN + 1); // plus head item
                if((totalRawDataLen - HEAD_RAW_DATA_LEN) % BODY_RAW_DATA_LEN > TRAIL_RAW_ITEM_DATA_LIMIT)
                    mTransmitTimes += 2; // plus tail item and separate checksum item
                else 
                    mTransmitTimes += 1; // plus tail item that also holds the checksum
            }
            if(DEBUG)Log.d("SyncManager", "give a chance to confirm/update transmit-times: " + mTransmitTimes);
        } 
        
        // A non-positive length leaves mTransmitTimes at its old value, so with one item and a
        // count of 0 this returns false.
        if(mRawItemList.size() == mTransmitTimes) {
            if(DEBUG)Log.d("SyncManager", "Transmit finished! " + mTransmitTimes);
        } else { 
            if(DEBUG) Log.d("SyncManager", "Transmitting...");
            result = false;
        }
        
        return result;
    }

    /*
     * Triggers decoding of the raw data and saving it to the database
     */
    public void parseRawDataTrigger() {
        // Only a message is sent here. The mTransmitTimes check and the parse happen in
        // mSyncHandler.
        mSyncHandler.sendEmptyMessage(FALG_PARSE_RAW_DATA);
    }

    /**
     * Each failure calls onSyncEnd(false) and returns false before any row is written.
     */
    private boolean parseRawData() {
        Log.d(TAG, "parseRawData():" + mRawItemList.size());
        for(int i = 0; i < mRawItemList.size(); i++) {
            Log.d(TAG, "parseRawData(): " + Utils.bytes2HexString(mRawItemList.get(i)));
        }
        
        // The size must match the count from transmitFinished. An empty list reaches the second
        // check only when mTransmitTimes is also 0.
        if(mRawItemList.size() != mTransmitTimes) {
            Log.e(TAG, "parse raw data fail, may be BSP issue");
            if (mListener != null)
                mListener.onSyncEnd(false);
            return false;
        } else if (mRawItemList.size() == 0) {
            Log.e(TAG, "parse raw data fail 00");
            if (mListener != null)
                mListener.onSyncEnd(false);
            return false;
        } 

        byte[] head_raw_item = mRawItemList.get(0);
        if (head_raw_item == null || head_raw_item.length < HEAD_RAW_DATA_LEN + 7) {
            Log.e(TAG, "parse raw data fail, head item too short");
            if (mListener != null)
                mListener.onSyncEnd(false);
            return false;
        }
        int totalRawDataLen = SyncUtils.bindFourBytes(head_raw_item[2],
                head_raw_item[3], head_raw_item[4], head_raw_item[5]);
        
        Log.d(TAG, "totalRawDataLen: " + totalRawDataLen);
        // Rejects a non-positive length and any length that does not split into whole 32-byte
        // slots, so slot cutting never leaves a partial slot.
        if (totalRawDataLen <= 0 ||
                totalRawDataLen % SLOT_SIZE != 0) {
            Log.e(TAG, "parse raw data fail 01");
            if (mListener != null)
                mListener.onSyncEnd(false);
            return false;
        }
        
        // length of the data carried by the tail item
        int tail_raw_data_len = (totalRawDataLen - HEAD_RAW_DATA_LEN) % BODY_RAW_DATA_LEN;
        Log.d(TAG, "tail_raw_data_len= " + tail_raw_data_len);

        // Recomputes the item count without relying on mTransmitTimes, then checks each item is
        // long enough for the indexing below. Body items need 20 bytes, a tail holding the
        // checksum needs its data plus 4, and a separate checksum item needs 4. For length 64, the
        // last item needs 15 + 2 + 2 = 19 bytes.
        int expectedItems = (totalRawDataLen - HEAD_RAW_DATA_LEN) / BODY_RAW_DATA_LEN + 1
                + (tail_raw_data_len > TRAIL_RAW_ITEM_DATA_LIMIT ? 2 : 1);
        boolean itemsValid = mRawItemList.size() == expectedItems;
        int lastItemIndex = mRawItemList.size() - 1;
        for (int i = 1; itemsValid && i < mRawItemList.size(); i++) {
            byte[] item = mRawItemList.get(i);
            int needed;
            if (i == lastItemIndex && tail_raw_data_len > TRAIL_RAW_ITEM_DATA_LIMIT) {
                needed = RAW_ITEM_LEN - BODY_RAW_DATA_LEN + 2;
            } else if (i == lastItemIndex) {
                needed = tail_raw_data_len + RAW_ITEM_LEN - BODY_RAW_DATA_LEN + 2;
            } else {
                needed = RAW_ITEM_LEN;
            }
            itemsValid = item != null && item.length >= needed;
        }
        if (!itemsValid) {
            Log.e(TAG, "parse raw data fail, raw items do not match data length");
            if (mListener != null)
                mListener.onSyncEnd(false);
            return false;
        }

        // Every copied data byte, from head, body and tail, is added through Utils.onebyte2Int,
        // and the total is compared with the received checksum later.
        int totalRawDataSum = 0;
        byte[] totalRawData = new byte[totalRawDataLen];
        for (int i = 0; i < HEAD_RAW_DATA_LEN; i++) { // head item: data starts
                                                      // after 7 header bytes
            totalRawData[i] = head_raw_item[i + 7];
            totalRawDataSum += Utils.onebyte2Int(totalRawData[i]);
        }

        // Body items span indices 1 to size-3 when a separate checksum item follows the tail,
        // otherwise 1 to size-2. Body i lands at offset 13 + (i-1)*18, so for length 64 the bodies
        // fill 13..48 and the tail fills 49..63.
        if(tail_raw_data_len > TRAIL_RAW_ITEM_DATA_LIMIT) {
            // 18 bytes for each body raw, also checksum not included
            for (int i = 1; i < mRawItemList.size() - 2; i++)  {
                byte[] body_raw_item = mRawItemList.get(i);
                for (int j = 0; j < BODY_RAW_DATA_LEN; j++) {
                    // +2: ignore 2 bytes device status
                    byte tmp = body_raw_item[j + RAW_ITEM_LEN - BODY_RAW_DATA_LEN]; 
                    totalRawData[HEAD_RAW_DATA_LEN + (i - 1) * BODY_RAW_DATA_LEN //current body index  
                                                                  + j] = tmp;
                    totalRawDataSum += Utils.onebyte2Int(tmp);
                }
            }
        } else {
            for (int i = 1; i < mRawItemList.size() - 1; i++)  {
                byte[] body_raw_item = mRawItemList.get(i);
                for (int j = 0; j < BODY_RAW_DATA_LEN; j++) {
                    byte tmp = body_raw_item[j + RAW_ITEM_LEN - BODY_RAW_DATA_LEN]; 
                    totalRawData[HEAD_RAW_DATA_LEN + (i - 1) * BODY_RAW_DATA_LEN //current body index  
                                                                  + j] = tmp;
                    totalRawDataSum += Utils.onebyte2Int(tmp);
                }
            }
        }

        // last item, tail actually
        byte[] tail_raw_item = null;
        // The tail's data fills the last tail_raw_data_len bytes of the payload. It is the
        // second-to-last item when the checksum has its own item, and a tail length of 0 copies
        // nothing.
        if(tail_raw_data_len > TRAIL_RAW_ITEM_DATA_LIMIT) {
            tail_raw_item = mRawItemList.get(mRawItemList.size() - 2);
            for (int i = 0; i < tail_raw_data_len; i++) {
                //+2: ignore 2 bytes device status
                byte tmp = tail_raw_item[i + RAW_ITEM_LEN - BODY_RAW_DATA_LEN];
                totalRawData[totalRawDataLen - tail_raw_data_len + i] = tmp;
                totalRawDataSum += Utils.onebyte2Int(tmp);
            }
        } else {
            tail_raw_item = mRawItemList.get(mRawItemList.size() - 1);
            for (int i = 0; i < tail_raw_data_len; i++) {
                //+2: ignore 2 bytes device status
                byte tmp = tail_raw_item[i + RAW_ITEM_LEN - BODY_RAW_DATA_LEN];
                totalRawData[totalRawDataLen - tail_raw_data_len + i] = tmp;
                totalRawDataSum += Utils.onebyte2Int(tmp);
            }
        }

        // The two checksum bytes follow the data: at offsets 2 and 3 of a separate checksum item,
        // or directly after the data inside the tail item.
        byte receivedCheckSumH, receivedCheckSumL;
        if(tail_raw_data_len > TRAIL_RAW_ITEM_DATA_LIMIT) {
            byte[] checkSumItem = mRawItemList.get(mRawItemList.size() - 1);
            receivedCheckSumH = checkSumItem[RAW_ITEM_LEN - BODY_RAW_DATA_LEN];
            receivedCheckSumL = checkSumItem[RAW_ITEM_LEN - BODY_RAW_DATA_LEN + 1];
        } else {
            receivedCheckSumH = tail_raw_item[tail_raw_data_len + RAW_ITEM_LEN - BODY_RAW_DATA_LEN];
            receivedCheckSumL = tail_raw_item[tail_raw_data_len + RAW_ITEM_LEN - BODY_RAW_DATA_LEN + 1];
        }

        // Only bytes 2 and 3 of SyncUtils.intToByte4's result are compared with the received pair;
        // its other two bytes play no part in the match.
        byte[] myCheckSum = SyncUtils.intToByte4(totalRawDataSum);
        if ((myCheckSum[2] == receivedCheckSumH)
                && myCheckSum[3] == receivedCheckSumL) {
            Log.d(TAG, "CheckSum PASS!! " + Integer.toHexString(receivedCheckSumH) +
                       Integer.toHexString(receivedCheckSumL));
            Log.d(TAG, "CheckSum PASS!! " + Utils.bytes2HexString(totalRawData));
            
            // The length was checked as a multiple of SLOT_SIZE, so this division is exact; 64
            // bytes give slots from offsets 0-31 and 32-63.
            int slots = totalRawData.length/SLOT_SIZE;
            ArrayList<byte[]> slotList = new ArrayList<byte[]>();
            for (int i = 0; i < slots; i++) {
                byte[] slotItem = new byte[SLOT_SIZE];
                for (int j = 0; j < SLOT_SIZE; j++) {
                    slotItem[j] = totalRawData[i * SLOT_SIZE + j];
                }
                slotList.add(slotItem);
            }
            // parse slot items and save them to DB
            parseSlotDataAndSave2DB(slotList);
        } else {
            Log.e(TAG, "CheckSum FAIL!!");
            if (mListener != null)
                mListener.onSyncEnd(false);
            return false;
        }

        return true;
    }



    /**
     * Writes one row per slot in order and advances the stored progress seq id after each insert.
     * A sync stopped part way therefore resumes after the last saved slot when the day time still
     * matches.
     */
    private void parseSlotDataAndSave2DB(ArrayList<byte[]> slotList) {
    	int lastSlotSteps = 0;
    	float lastSlotDistance = 0;
    	int lastUTCTime = 0;
    	
        for (int i = 0; i < slotList.size(); i++) {
            byte[] slotItem = slotList.get(i);
        
            SlotItemParser slotItemParser = new SlotItemParser(slotItem);
            Log.d(TAG, "SLOT ITEM->" + slotItemParser.getSlotData());
                    
            // First slot of a run: reset the values the unit columns are relative to
            if(slotItemParser.isNewRun()) {
            	lastSlotSteps = 0;
            	lastSlotDistance = 0;
            	lastUTCTime = slotItemParser.getUTCTime();
            }

            ContentValues values = new ContentValues();
            values.put(SportsProviderContract.SlotTable.COLUMN_WHICH_DAY, mCurrentSyncingDay.getDay());
            values.put(SportsProviderContract.SlotTable.COLUMN_DAY_CLOCK, mCurrentSyncingDay.getTime());
            values.put(SportsProviderContract.SlotTable.COLUMN_SEQ_ID, slotItemParser.getSeqId());
            values.put(SportsProviderContract.SlotTable.COLUMN_SLOT_DATA, slotItemParser.getSlotData());
            values.put(SportsProviderContract.SlotTable.COLUMN_UTC_TIME, slotItemParser.getUTCTime());
            // Unit columns are differences from the previous slot, so steps 100 then 130 give a
            // steps unit of 30. A new-run slot gets a time unit of 60, and because the previous
            // values were just reset, its own steps and distance become its units.
            values.put(SportsProviderContract.SlotTable.COLUMN_TIME_UNIT, 
            		slotItemParser.isNewRun() ? 60 : (slotItemParser.getUTCTime() - lastUTCTime)); // affected by COLUMN_UTC_TIME
            values.put(SportsProviderContract.SlotTable.COLUMN_VERSION, slotItemParser.getVersion()); 
            values.put(SportsProviderContract.SlotTable.COLUMN_STEPS, slotItemParser.getSteps());
            values.put(SportsProviderContract.SlotTable.COLUMN_STEPS_UNIT, slotItemParser.getSteps() - lastSlotSteps); // affected by COLUMN_STEPS
            values.put(SportsProviderContract.SlotTable.COLUMN_DISTANCE, slotItemParser.getDistance());
            values.put(SportsProviderContract.SlotTable.COLUMN_DISTANCE_UNIT, slotItemParser.getDistance() - lastSlotDistance); // affected by COLUMN_DISTANCE
            values.put(SportsProviderContract.SlotTable.COLUMN_AVG_OFFSET, slotItemParser.getAvgOffSet()); 
            values.put(SportsProviderContract.SlotTable.COLUMN_MAX_OFFSET, slotItemParser.getMaxOffSet());
            values.put(SportsProviderContract.SlotTable.COLUMN_AVG_FORCE, slotItemParser.getAvgForce());
            values.put(SportsProviderContract.SlotTable.COLUMN_MAX_FORCE, slotItemParser.getMaxForce());
            values.put(SportsProviderContract.SlotTable.COLUMN_FOOT_IN_D, slotItemParser.getFootInD());
            values.put(SportsProviderContract.SlotTable.COLUMN_FOOT_OUT_D, slotItemParser.getFootOutD());
            values.put(SportsProviderContract.SlotTable.COLUMN_FOOT_FRONT_D, slotItemParser.getFootFrontD());
            values.put(SportsProviderContract.SlotTable.COLUMN_FOOT_TAIL_D, slotItemParser.getFootTailD());
            values.put(SportsProviderContract.SlotTable.COLUMN_IS_NEW_RUN, slotItemParser.isNewRun());
            
            mService.getContentResolver().insert(SportsProviderContract.URI_SLOT, values);
            
            // seqId + 1 is the next slot to request. For an OLD day, a stored value equal to the
            // device's total slots marks the day as complete.
            SyncUtils.setProgressSeqId(mService, mCurrentSyncingDay.getDay(),
                    slotItemParser.getSeqId() + 1);
            // remember this slot's values for the next slot's unit columns
            lastSlotSteps = slotItemParser.getSteps();
            lastSlotDistance = slotItemParser.getDistance();
            lastUTCTime = slotItemParser.getUTCTime(); 
        }
        
        // check ends all days
        checkSyncEndOrSyncNextDay();
    }

    /**
     * Takes the next queued day and clears per-day state before its prepare message is handled, or
     * reports success when the queue is empty. It is reached from the handler's skip branches and,
     * after a day's slots are saved, from the parse worker thread.
     */
    private void checkSyncEndOrSyncNextDay() {
        if (mDeviceDayList.size() > 0) {
        	if(DEBUG)Log.d(TAG, "*******Sync Finished: " + mCurrentSyncingDay.getDay() + "********");
        	mCurrentSyncingDay = mDeviceDayList.remove(0);
        	initNewDay();
        	mSyncHandler.sendEmptyMessage(FLAG_PREPARE_FOR_SYNC_SINGLE_DAY);
        } else {
        	if(DEBUG)Log.d(TAG, "*******Sync Finished: " + mCurrentSyncingDay.getDay() + "********");
        	if(mListener != null) {
        		mListener.onSyncEnd(true);
        	}
        }
	}
    
    /**
     * Reads the start-time column of the run-history row whose id matches runId, closing the
     * cursor whenever one is returned. A null cursor, a missing row or a stored 0 leaves startTime
     * at 0, which is reported as false when a listener is set.
     */
    public void syncSlotData2OneRunning(int runId) {
        // look up the start time of the run
        long startTime = 0;
        String[] projection = new String[] {SportsProviderContract.RunHistoryTable.COLUMN_START_TIME_INTENAL};
		String selection = SportsProviderContract.RunHistoryTable.COLUMN_ID + " = \'" + runId + "\'";
        Cursor cursor = mService.getContentResolver().query(SportsProviderContract.URI_RUNHISTORY, projection, selection, null, null);
        if(cursor != null && cursor.moveToFirst()) {
        	startTime = cursor.getLong(cursor.getColumnIndex(SportsProviderContract.RunHistoryTable.COLUMN_START_TIME_INTENAL));
        }
        if(cursor != null) cursor.close();
       
        if(startTime == 0 && mListener != null) {
        	mListener.onSyncSlotData2OneRunningEnd(false);
        }
	}
}
