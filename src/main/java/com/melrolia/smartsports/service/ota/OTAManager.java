/*
 * Keeps one downloaded firmware image in the app cache directory and streams it to the device
 * through BLEService.sendCommand2WP3 in fixed-size packets. The file name is built from a prefix,
 * the version and a suffix, and the version itself is kept in a shared preference. The static
 * methods compare versions, save a new image and prune older ones. An instance carries the open
 * stream, the file size and a running checksum across calls, so the calls must go init, then
 * start, then bodyrun until isDoingOTA turns false, then end. Both enableFastConnection and end
 * clear the counters, so a run preceded by neither adds onto the previous checksum.
 */
package com.melrolia.smartsports.service.ota;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.melrolia.smartsports.service.BLEService;
import com.melrolia.smartsports.service.sync.SyncUtils;
import com.melrolia.smartsports.utils.Utils;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class OTAManager{
	private static final String TAG="OTAManager";
	//for OTA
	boolean FLAG_IS_DOING_OTA = false;
	/**
	 * Holds the packet most recently built; every send method reuses it except end, which builds a
	 * local array.
	 */
	byte[] value;
	BLEService mService;
	
	private int mOtaFileSize;
 	/**
 	 * Four-byte form of mOtaFileSize from SyncUtils.intToByte4, copied into the init and start
 	 * packets.
 	 */
 	byte[] otaHex;
 	//先统计校验和
 	long mOTACheckSum = 0;
	/**
	 * Four-byte form of the running checksum, set only when bodyrun builds the last packet. Its
	 * bytes 2 and 3 close that packet and all four bytes go into end, so end needs that packet
	 * sent first.
	 */
	byte[] bChecksum;
	AssetManager am = null;	
	InputStream in = null;
	byte []buffer = null;
	BufferedInputStream bufferIn = null; 
	/**
	 * Counts the file bytes added to the checksum; getProgress divides it by mOtaFileSize.
	 */
	private int mOTACheckBytesCount = 0;//已经校验的字节数
	
	public final static String KEY_CACHE_FIRMWARE_VERSION = "key_cache_firmware_version";//缓存的软件版本
	public static final String FIRMWARE_FILE_PREFIX = "WP3_OTA_OS_V";//固件文件的前缀
	public final static String FIRMWARE_FILE_SUFFIX = ".bin";//固件文件的后缀
	/***
	 * 检查当前硬件版本是不是最新的
	 * @param ctx
	 * @param hardVersion
	 * @return 判断当前硬件软件是不是最新的。如果没有缓存的升级文件，则视为最新。
	 */
	public static boolean checkVersionNewest(Context ctx,String hardVersion){
		boolean isNewest=true;
		File cacheFile = getCacheOTAFile(ctx);
		if(cacheFile==null){
			Log.d(TAG,"Cannot OTA, no cache Firmware file.");
		}else{
			//如果缓存的版本比硬件版本新，则升级
			//硬件的软件版本
			int version=Integer.valueOf(hardVersion);
			//缓存的软件版本
			int cacheVersionCode = Utils.getSharedPreferenceIntValue(ctx, KEY_CACHE_FIRMWARE_VERSION,0);
			// Example: chip version 5 with cached version 6 gives false, so an update is due; 6
			// against 6 gives true. Integer.valueOf above throws for a non-numeric hardVersion.
			if(version >= cacheVersionCode){
				Log.d(TAG, "Need not OTA, chip version:" +version+", cacheVersionCode"+cacheVersionCode);
				isNewest = true;
			}else{
				isNewest = false;
			}
		}
		return isNewest;
	}
	/***
	 * 获取固件文件的路径
	 * @param version 固件文件软件的版本
	 */
	public static String getFirmwareFilePath(Context ctx,int version){
		// Example: version 7 gives <cacheDir>/WP3_OTA_OS_V7.bin, which is the only name
		// deleteOldVersion keeps when 7 is stored.
		StringBuffer sBuffer = new StringBuffer();
		sBuffer.append(ctx.getCacheDir()).append("/").append(
				FIRMWARE_FILE_PREFIX).append(version).append(FIRMWARE_FILE_SUFFIX);
		return sBuffer.toString();
	}
	/***
	 * 获取缓存的固件文件(如果存在的话)
	 * @param ctx
	 */
	public static File getCacheOTAFile(Context ctx) {
		File firmwareFile = null;
		//缓存的软件版本
		int cacheVersionCode = Utils.getSharedPreferenceIntValue(ctx, KEY_CACHE_FIRMWARE_VERSION,0);		
		// A stored version of zero or less means no image has been cached.
		if(cacheVersionCode <= 0)
		{
			Log.d(TAG, "cacheVersionCode:" +cacheVersionCode);
			return null;
		}
		firmwareFile = new File(getFirmwareFilePath(ctx,cacheVersionCode));
		// When the file has vanished, the preference is reset to 0 so that later calls return null
		// early without touching the disk.
		if(!firmwareFile.exists()){
			Log.d(TAG, "cache OTA file not exist");
			Log.d(TAG, "restore version:" +0);
			Utils.setSharedPreferenceValue(ctx, KEY_CACHE_FIRMWARE_VERSION, 0);
			firmwareFile = null;
		}else{
			Log.d(TAG, "cache OTA file exist");
		}
		return firmwareFile;
	}

	/***
	 * 判断本地的固件文件是不是比服务器上的老
	 * @param ctx
	 * @param newFirmwareVersion 服务器上最新的固件文件版本
	 */
	public static boolean isLocalFirmwareOld(Context ctx,int newFirmwareVersion){
		// Despite the variable name, the result is true when a download is needed: when no cached
		// file exists or when the server version is above the cached one. Example: server 8
		// against cached 7 gives true, while 7 against 7 gives false.
		boolean isNewest = true;
		File firmwareFile = getCacheOTAFile(ctx);
		if(firmwareFile!=null){
			int versionCode = Utils.getSharedPreferenceIntValue(ctx, KEY_CACHE_FIRMWARE_VERSION,0);
			Log.d(TAG, "versionCode:" +newFirmwareVersion+", cacheVersionCode："+versionCode);
			if ((versionCode>0)&&(newFirmwareVersion <= versionCode)) {
				isNewest = false;
				Log.d(TAG, "local Firmware file is Newest, need not update");
			}else{
				Log.d(TAG, "isLocalFirmwareNewest:true");
			}
		}
		return isNewest;
	}
	/***
	 * 保存最新固件文件到缓存目录
	 * @param ctx
	 * @param inputSteam
	 * @param version 最新固件文件软件版本号
	 */
	public static void generateNewFirmwareFile(Context ctx,InputStream inputSteam,int version) {
		Log.d(TAG, "generateNewFirmwareFile:"+"version="+version);
		File newFirmwareFile = new File(getFirmwareFilePath(ctx,version));
		OutputStream fileOutputstream = null;
		try {
			fileOutputstream = new FileOutputStream(newFirmwareFile);
			byte[] buffer = new byte[8192];
			// Copies the stream in 8192-byte chunks until read returns -1.
			while (true) {
				int count = inputSteam.read(buffer, 0, 8192);
				if (count == -1)
					break;
				fileOutputstream.write(buffer, 0, count);
			}
			fileOutputstream.flush();
			fileOutputstream.close();
			inputSteam.close();
			Log.d(TAG, "generate success, file:"+newFirmwareFile.getAbsolutePath());
			//更新保存的版本号
			Log.d(TAG, "save versionCode to SP:"+version);
			// The version is saved only after the whole stream has been written, so an exception
			// leaves the preference at the earlier version.
			Utils.setSharedPreferenceValue(ctx, KEY_CACHE_FIRMWARE_VERSION, version);
			deleteOldVersion(ctx);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing again here covers the exception path; on success both streams were already
			// closed above.
			closeQuietly(fileOutputstream);
			closeQuietly(inputSteam);
		}
	}
	private static void closeQuietly(Closeable c) {
		if (c == null)
			return;
		try {
			c.close();
		} catch (IOException e) {
			Log.d(TAG, "IOException:"+e);
		}
	}
	/***
	 * 删除老的版本文件
	 */
	private static void deleteOldVersion(Context ctx){
		//缓存的软件版本
		int cacheVersionCode = Utils.getSharedPreferenceIntValue(ctx, KEY_CACHE_FIRMWARE_VERSION,0);
		File cacheFileDir = ctx.getCacheDir();
		if(cacheFileDir.exists()&&cacheFileDir.isDirectory()){
			File[] files = cacheFileDir.listFiles();
			if(files!=null&&files.length>0){
				for(int i=0;i<files.length;i++){
					File file = files[i];
					// Of the cache files whose names contain both the prefix and the suffix, only
					// the one whose name exactly matches the stored version survives.
					if(file.getName().contains(FIRMWARE_FILE_PREFIX)
							&&file.getName().contains(FIRMWARE_FILE_SUFFIX)){
						if(!file.getName().equals(FIRMWARE_FILE_PREFIX + cacheVersionCode + FIRMWARE_FILE_SUFFIX)){
							Log.d(TAG, "deleteOldVersion, file Name:"+file.getName());
							file.delete();
						}
					}
				}
			}
		}
	}
	
	public OTAManager(BLEService pBLEService)
	{
		this.mService = pBLEService;
	}
	
	/**
	 * Closes streams left from an earlier run first. The size is taken from available() on the
	 * FileInputStream and drives both the size bytes and getProgress.
	 */
	private boolean openOTAFile() {
		boolean bSuccess = false;
		closeQuietly(bufferIn);
		closeQuietly(in);
		//open file
		File otaFile = getCacheOTAFile(mService);
		if(otaFile!=null&&otaFile.exists()){
			try {
				in = new FileInputStream(otaFile);
				mOtaFileSize = in.available();
				Log.d(TAG, "OTA file size= "+ mOtaFileSize);
				otaHex = SyncUtils.intToByte4(mOtaFileSize);
				Log.d(TAG, "OTA file size Hex="+ Utils.bytes2HexString(otaHex));
				bufferIn = new BufferedInputStream(in);
				bSuccess =true;
			} catch (IOException e) {
				Log.d(TAG, "IOException:"+e);
			}
		}
		return bSuccess;
	}
	 public boolean isDoingOTA()
	    {
	    	return this.FLAG_IS_DOING_OTA;
	    }
	 public void setDoingOTADisable()
	    {
	    	this.FLAG_IS_DOING_OTA = false;
	    }
	/**
	 * Clears the flag and counters, then sends a fixed 8-byte command; it does not open the file.
	 */
	public void enableFastConnection()
	{
		initialVaule();
		value = new byte[8];
		value[0] = 0x00;
		value[1] = 0x32;
		value[2] = 0x00;
		value[3] = 0x00;
		value[4] = 0x00;
		value[5] = 0x02;
		value[6] = 0x01;
		value[7] = 0x01;
		mService.sendCommand2WP3(value);
	}
	
	public void init()
	{
		// Sends nothing when no cached file can be opened; otherwise bytes 6 to 9 of the 10-byte
		// packet carry the file size.
		if(openOTAFile())
		{
			value = new byte[10];
			value[0] = 0x00;
			value[1] = 0x33;
			value[2] = 0x00;
			value[3] = 0x00;
			value[4] = 0x00;
			value[5] = 0x04;
			value[6] = otaHex[0];
			value[7] = otaHex[1];
			value[8] = otaHex[2];
			value[9] = otaHex[3];
			mService.sendCommand2WP3(value);
		}
	}
	/**
	 * Builds the first data packet of 20 bytes: two header bytes, the four size bytes, then the
	 * first 14 file bytes, each of which is added to the checksum.
	 */
	public void start()
	{
		FLAG_IS_DOING_OTA = true;
		buffer = new byte[14];
		try {
			if(( (bufferIn != null)) && (bufferIn.read(buffer)!= -1)){
				value = new byte[20];
				value[0] = 0x00;
				value[1] = 0x30;
				value[2] = otaHex[0];
				value[3] = otaHex[1];
				value[4] = otaHex[2];
				value[5] = otaHex[3];
				
				for( int i=6; i<20; i++)
				{
					value[i] = buffer[i-6];
					mOTACheckSum += Utils.onebyte2Int( value[i]);
					mOTACheckBytesCount++;
				}
				mService.sendCommand2WP3(value);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	public void bodyrun()
	{
		// Each later packet is two header bytes plus up to 18 data bytes. Example: a 40-byte file
		// sends 14 bytes in start and 18 in one full packet, then a read of 8 gives a 12-byte last
		// packet. A 50-byte file ends with a read of -1, clamped to 0, so its last packet holds
		// only the header and checksum bytes.
		buffer = new byte[18];
		int readCount = 0;
		try {
			if( bufferIn != null)
			{
				// 0 at the end of the file: the last packet then carries only the checksum
				readCount = Math.max(bufferIn.read(buffer), 0);
				value = new byte[20];
				value[0] = 0x00;
				value[1] = 0x30;
				if( readCount == 18)
				{
					for( int i=2; i<20; i++)
					{   
						value[i] = buffer[i-2];
						mOTACheckSum += Utils.onebyte2Int( value[i]);
						mOTACheckBytesCount++;
					}
					mService.sendCommand2WP3(value);
				}
				if( readCount < 18) 
				{
					// Clearing the flag here tells the caller to stop calling bodyrun and call
					// end.
					FLAG_IS_DOING_OTA = false;
					value = new byte[readCount + 4];
					value[0] = 0x00;
					value[1] = 0x30;
					Log.d(TAG,"How Many readCount(<18) :" + readCount);
					for( int i=2; i<readCount+2; i++)
					{   
						value[i] = buffer[i-2];
						mOTACheckSum += Utils.onebyte2Int( value[i]);
						mOTACheckBytesCount++;
						Log.d(TAG, "LAST: " + ((int)value[i]) );
					}
					// The cast keeps only the low 32 bits of the long sum.
					bChecksum = SyncUtils.intToByte4((int) mOTACheckSum);
					Log.d(TAG, "mOTACheckSum :" + mOTACheckSum);
					Log.d(TAG, "mOTACheckSum Hex: " + Utils.bytes2HexString(bChecksum));
					// the checksum follows the last data byte
					value[readCount + 2] = bChecksum[2];
					value[readCount + 3] = bChecksum[3];
					mService.sendCommand2WP3(value);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	 
	/**
	 * Sends all four checksum bytes, then closes the file and clears all state through reset.
	 */
	public void end()
	{
		byte[] value = new byte[10];
		value[0] = 0x00;
		value[1] = 0x31;
		value[2] = 0x00;
		value[3] = 0x00;
		value[4] = 0x00;
		value[5] = 0x04;
		value[6] = bChecksum[0];
		value[7] = bChecksum[1];
		value[8] = bChecksum[2]; 
		value[9] = bChecksum[3];
		mService.sendCommand2WP3(value);
		reset();
	}
	
	private int getOTASize(Context ctx){
		int size = 0;
		//open file
		File otaFile =  getCacheOTAFile(ctx);
		InputStream in = null;
		if(otaFile!=null&&otaFile.exists()){
			try {
				in = new FileInputStream(otaFile);
				size = in.available();
			} catch (IOException e) {
				Log.d(TAG, "IOException:"+e);
			}finally{
				if(in!=null){
					try {
						in.close();
					} catch (IOException e) {
						Log.d(TAG, "IOException:"+e);
					}
				}
			}
		}
		return size;
	}
	/**
	 * Example: 36 of 50 bytes gives 72. After initialVaule both values are 0, and 0f/0 is NaN,
	 * which Math.round turns into 0.
	 */
	public int getProgress(){
		return Math.round(((Integer)mOTACheckBytesCount).floatValue()/mOtaFileSize*100);
	}
	
	/**
	 * Clears the counters through initialVaule, then closes the streams and drops their references
	 * so the next openOTAFile starts fresh.
	 */
	private void reset()
	{
		initialVaule();
		try {
			if( in != null)
				in.close();
			if( bufferIn != null)
				bufferIn.close();
			bufferIn.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		in = null;
		buffer = null;
		bufferIn = null;
	}
	/**
	 * Resets the flag, size, checksum and counters but leaves the streams alone; reset handles
	 * those.
	 */
	private void initialVaule(){
		FLAG_IS_DOING_OTA = false;
		mOtaFileSize = 0;
		otaHex = null;
		mOTACheckSum = 0;
		bChecksum = null;
		mOTACheckBytesCount = 0;
	}
}
