/*
 * Converts ints to and from big-endian byte arrays. It also keeps, for whichDay 1 to 3, a time
 * value and a sequence id in the preferences from Utils.getSharedPreferences. Setters and getters
 * map whichDay onto six fixed keys. Any other whichDay is ignored by the setters and gives the
 * sentinel default from the getters, as does any key that removeData has cleared.
 */
package com.melrolia.smartsports.service.sync;

import android.content.Context;
import android.content.SharedPreferences;

import com.melrolia.smartsports.utils.Utils;

public class SyncUtils {
	public static final int NO_TIME = -1;
	/**
	 * 0 is also a storable seqId, so getProgressSeqId can't tell a stored 0 from no value.
	 */
	public static final int NO_SEQ_ID = 0;
	private static final String KEY_DAY1_PROGRESS_DAYTIME = "key_day1_progress_daytime"; 
	private static final String KEY_DAY2_PROGRESS_DAYTIME = "key_day2_progress_daytime";
	private static final String KEY_DAY3_PROGRESS_DAYTIME = "key_day3_progress_daytime";
	
	private static final String KEY_DAY1_PROGRESS_SEQID = "key_day1_progress_seqid"; 
	private static final String KEY_DAY2_PROGRESS_SEQID = "key_day2_progress_seqid";
	private static final String KEY_DAY3_PROGRESS_SEQID = "key_day3_progress_seqid";

	/**
	 * Keeps only the low 8 bits: 300 (0x12C) gives 44 (0x2C), and 255 gives the byte -1.
	 */
	public static byte intToByte1(int i) {
		byte bt = (byte) (0xFF & i);
		return bt;
	}
	/**
	 * Inverse of intToByte4. The & 0xff stops negative bytes from sign-extending over the higher
	 * bits, so bytes 0, 0, 1, -1 give 256 + 255 = 511.
	 */
	public static int bindFourBytes(byte byte1, byte byte2, byte byte3, byte byte4) {
		return (((byte1 & 0xff) << 24)
				| ((byte2 & 0xff) << 16)
				| ((byte3 & 0xff) << 8)
				| ((byte4 & 0xff) << 0));
	}
	/**
	 * Index 0 holds the most significant byte, so 258 gives {0, 0, 1, 2}.
	 */
	public static byte[] intToByte4(int i) {
		byte[] targets = new byte[4];
		targets[3] = (byte) (i & 0xff);// 最低位 
		targets[2] = (byte) (i>>8 & 0xff);// 次低位 
		targets[1] = (byte) (i>>16 & 0xff);// 次高位 
		targets[0] = (byte) (i>>24 & 0xff);// 最高位 
		return targets;
	}
	
	/**
	 * Only the low 16 bits survive: 0x12345 gives {0x23, 0x45} and the top 0x1 is lost.
	 */
	public static byte[] intToByte2(int i) { 
		byte[] targets = new byte[2]; 
		targets[1] = (byte) (i & 0xff);// 最低位 
		targets[0] = (byte) (i >> 8 & 0xff);// 次低位 
		return targets; 
	}
	
	/**
	 * commit() writes synchronously on the calling thread. setProgressSeqId below uses the same
	 * day-to-key mapping for the seq id keys.
	 */
	public static void setProgressDayTime(Context context, int whichDay, int daytime) {
		SharedPreferences sp = Utils.getSharedPreferences(context);
		switch(whichDay){
			case 1:
				sp.edit().putInt(KEY_DAY1_PROGRESS_DAYTIME,daytime).commit();
				break;
			case 2:
				sp.edit().putInt(KEY_DAY2_PROGRESS_DAYTIME,daytime).commit();
				break;
			case 3:
				sp.edit().putInt(KEY_DAY3_PROGRESS_DAYTIME,daytime).commit();
				break;
			default:
		}
		
	}
	
	/**
	 * Starting from NO_TIME makes an unknown day return -1, just like a missing key.
	 */
	public static int getProgressDayTime(Context context, int whichDay) {
		int daytime = NO_TIME;
		SharedPreferences sp = Utils.getSharedPreferences(context);
		switch(whichDay){
			case 1:
				daytime = sp.getInt(KEY_DAY1_PROGRESS_DAYTIME,NO_TIME);
				break;
			case 2:
				daytime = sp.getInt(KEY_DAY2_PROGRESS_DAYTIME,NO_TIME);
				break;
			case 3:
				daytime = sp.getInt(KEY_DAY3_PROGRESS_DAYTIME,NO_TIME);
				break;
			default:
		}
		return daytime;
	}
	
	public static void setProgressSeqId(Context context, int whichDay, int seqId) {
		SharedPreferences sp = Utils.getSharedPreferences(context);
		switch(whichDay){
			case 1:
				sp.edit().putInt(KEY_DAY1_PROGRESS_SEQID,seqId).commit();
				break;
			case 2:
				sp.edit().putInt(KEY_DAY2_PROGRESS_SEQID,seqId).commit();
				break;
			case 3:
				sp.edit().putInt(KEY_DAY3_PROGRESS_SEQID,seqId).commit();
				break;
			default:
		}
		
	}
	
	public static int getProgressSeqId(Context context, int whichDay) {
		int seqId = NO_SEQ_ID;
		SharedPreferences sp = Utils.getSharedPreferences(context);
		switch(whichDay){
			case 1:
				seqId = sp.getInt(KEY_DAY1_PROGRESS_SEQID, NO_SEQ_ID);
				break;
			case 2:
				seqId = sp.getInt(KEY_DAY2_PROGRESS_SEQID, NO_SEQ_ID);
				break;
			case 3:
				seqId = sp.getInt(KEY_DAY3_PROGRESS_SEQID, NO_SEQ_ID);
				break;
			default:
		}
		return seqId;
	}
	
	/**
	 * Makes six separate synchronous commits, one per key; removing an absent key changes nothing.
	 */
	public static void removeData(Context context) {
		SharedPreferences sp = Utils.getSharedPreferences(context);
		sp.edit().remove(KEY_DAY1_PROGRESS_DAYTIME).commit();
		sp.edit().remove(KEY_DAY2_PROGRESS_DAYTIME).commit();
		sp.edit().remove(KEY_DAY3_PROGRESS_DAYTIME).commit();
		sp.edit().remove(KEY_DAY1_PROGRESS_SEQID).commit();
		sp.edit().remove(KEY_DAY2_PROGRESS_SEQID).commit();
		sp.edit().remove(KEY_DAY3_PROGRESS_SEQID).commit();
	}
}
