/*
 * Runs in the background to ask the cloud for the newest firmware version, read from the "desc"
 * field of the JSON reply. When OTAManager.isLocalFirmwareOld reports the cached image as older or
 * missing, it downloads the image and hands it to OTAManager.generateNewFirmwareFile.
 */
package com.melrolia.smartsports.service.ota;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.melrolia.smartsports.cloud.CloudApi;
import com.melrolia.smartsports.cloud.CloudRequestData;
import com.melrolia.smartsports.cloud.CloudResponeseData;

import java.io.InputStream;
import java.net.HttpURLConnection;

import org.json.JSONObject;

/**
 * 检查固件更新包的任务
 * @see AsyncTask
 */
public class UpdateFirmwareFileTask extends AsyncTask<Void, String,Boolean> {
	public static final String TAG = "UpdateNewestFirmwareTask";
	Context mContext;
	private static final String KEY_FIRMWARE_VERSION = "desc";
	public UpdateFirmwareFileTask(Context ctx){
		mContext = ctx;
	}
	/**
	 * True when the newest firmware of the server is in the cache afterwards (read by UpgradeChecker).
	 */
	@Override
	protected Boolean doInBackground(Void... params) {
		Log.d(TAG, "doInBackground begin");
		//检查固件版本 
		CloudApi cloudApi = new CloudApi(mContext);
		CloudRequestData requestData =new CloudRequestData();
		requestData.getDatalist().clear();
		CloudResponeseData ret = cloudApi.getFirmwaresVersion();
		// Any status other than HTTP 200, or any exception while parsing the reply, yields false.
		if(ret.getStatusCode()==HttpURLConnection.HTTP_OK){
			try {
				JSONObject jbo = new JSONObject(ret.getData().toString());
				int newestFirmwareFileVersion = Integer.valueOf(jbo.get(KEY_FIRMWARE_VERSION).toString());
				//比较服务器的抬头最新版本与本地最新版本
				if(OTAManager.isLocalFirmwareOld(mContext, newestFirmwareFileVersion)){
					//开始下载最新版本的升级文件
					return downloadNewestFirmware(cloudApi, newestFirmwareFileVersion);
				}
				// Reaching this line means the cached image is already current and no download was
				// needed.
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	private boolean downloadNewestFirmware(CloudApi cloudApi,int version){
		CloudResponeseData retData = cloudApi.getFirmwaresFile();
		if(retData.getStatusCode()==HttpURLConnection.HTTP_OK){
			InputStream is = (InputStream) retData.getData();
			//保存到缓存目录，删除旧的下载版本
			OTAManager.generateNewFirmwareFile(mContext, is, version);
			return true;
		}
		return false;
	}
	
	@Override
	protected void onPostExecute(Boolean res) {
		Log.d(TAG, "onPostExecute");
	    super.onPostExecute(res);
	}

}
