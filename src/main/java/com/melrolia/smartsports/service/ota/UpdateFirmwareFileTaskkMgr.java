/*
 * Holds at most one firmware download task in a static field and starts a new one only when no
 * earlier task is running.
 */
package com.melrolia.smartsports.service.ota;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

/**
 * 管理下载固件的任务
 */
public class UpdateFirmwareFileTaskkMgr {
	public static final String TAG = "UpdateFirmwareFileTaskMgr";
	public static UpdateFirmwareFileTask mUpdateFirmwareFileTask;
	
	public static void startUpdateFirmwareFileTask(Context ctx){
		//只在未启动更新任务的时候启动
		if(!isUpdateFirmwareFileTaskRunning()){
			mUpdateFirmwareFileTask = new UpdateFirmwareFileTask(ctx);
			mUpdateFirmwareFileTask.execute();
		}
	}
	/***
	 * 判断升级固件的任务是否在执行
	 */
	public static boolean isUpdateFirmwareFileTaskRunning(){
		// A task that is still PENDING or already FINISHED counts as not running, so a new task
		// may start in either case.
		boolean isRunning = true;
		if(mUpdateFirmwareFileTask==null){
			isRunning = false;
		}else{
			if(mUpdateFirmwareFileTask.getStatus()==AsyncTask.Status.RUNNING){
				isRunning = true;
			}else{
				isRunning = false;
			}
		}
		Log.d(TAG, "isUpdateFirmwareFileTaskRunning result "+isRunning);
		return isRunning;
	}
}
