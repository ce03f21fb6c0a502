/*
 * One-byte command identifiers, grouped by purpose: acknowledgement, calibration, profile, OTA
 * update, fast connection, device queries, read, time sync, data sync and notification. The class
 * only declares constants and has no behaviour of its own.
 */
package com.melrolia.smartsports.service;

public class BLECommandType{
	
	public static final byte COMMAND_ID_ACK = 0x01;
	public static final byte COMMAND_ID_CALIBRATION = 0x14;
	public static final byte COMMAND_ID_RUN_ACTION = 0x15;
	
	
	public static final byte COMMAND_ID_PROFILE = 0x11;
	
	
	//OTA
	public static final byte COMMAND_ID_OTA_START = 0x30;
	public static final byte COMMAND_ID_OTA_END = 0x31;
	public static final byte COMMAND_ID_OTA_INIT = 0x33;
	
	public static final byte COMMAND_ID_ENABLE_FAST_CONNECTION = 0x32;
	
	// device mode
	public static final byte COMMAND_ID_GET_BATTERY = 0x13;
	public static final byte COMMAND_ID_GET_DEVICE_MODE = 0x17;
	public static final byte COMMAND_ID_GET_VERSION = 0x22;
	public static final byte COMMAND_ID_GET_PRODUCT_ID = 0x23;
	
	// Read
	public static final byte COMMAND_ID_READ = 0x66;
    
	// Sync time
	public static final byte COMMAND_ID_SYNC_TIME = 0x10;
	
	// Sync
	public static final byte COMMAND_ID_SYNC_RECEIVE_DATA = 0x20;
	public static final byte COMMAND_ID_SYNC_ACTION = 0x21;
	/**
	 * This byte equals COMMAND_ID_GET_VERSION, and SYNC_DUMP_RANGE below equals GET_PRODUCT_ID, so
	 * a 0x22 or 0x23 byte alone does not show which of the pair was meant.
	 */
	public static final byte COMMAND_ID_SYNC_RECORD_INFO = 0x22;
	public static final byte COMMAND_ID_SYNC_DUMP_RANGE = 0x23;
	
	public static final byte COMMAND_ID_NOTIFICATION = 0x77;
	
}
