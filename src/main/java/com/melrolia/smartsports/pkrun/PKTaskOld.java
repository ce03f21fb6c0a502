/*
 * Runs one request and reply over a plain socket: it sends a single "running" record of the user's
 * id, name, times, steps, step frequency and running time, then reads until the reply parses as a
 * JSON object holding userData and peerData. Those two objects are copied into a Bundle and posted
 * to the Handler as MSG_SHOW_PK_RESULT. A socket error, a read timeout, or a stream end without a
 * usable reply posts MSG_SHOW_REQUEST_FAIL_NOTICE instead. Results reach the UI only through the
 * Handler, since onPostExecute adds nothing.
 */
package com.melrolia.smartsports.pkrun;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.UnknownHostException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PKTaskOld extends AsyncTask<Void, Void, Void>{
	private static final String TAG = "PKTask";
	String dstAddress;
	int dstPort;
	String response = "";
	/**
	 * A run that completes posts one of two messages here: the result or the failure notice.
	 */
	Handler handler;
	UserInfo userInfo;
    public static final String KEY_TYPE = "Type";
    public static final String KEY_USER_ID = "UserId";
    public static final String KEY_USER_NAME = "UserName";
    public static final String KEY_START_TIME = "StartTime";
    public static final String KEY_END_TIME = "EndTime";
    public static final String KEY_STEPS = "Steps";
    public static final String KEY_STEPS_FREQ = "StepsFreq";
    public static final String KEY_RUNNING_TIME = "RunningTime";
    
    
    public static final String TYPE_VALUE_RUNNING = "running";
    
	public PKTaskOld(String addr, int port, UserInfo userInfo, Handler handler) {
		super();
		this.dstAddress = addr;
		this.dstPort = port;
		this.handler = handler;
		this.userInfo = userInfo;
	}
	
	
	@Override
	protected Void doInBackground(Void... arg0) {
		Log.d(TAG, "doInBackground");
		Log.d(TAG, userInfo.toString());
		Socket socket = null;
		DataOutputStream dataOutputStream = null;

		try {
			socket = new Socket(dstAddress, dstPort);
			// A read that blocks past 10000 ms throws SocketTimeoutException, an IOException, so
			// the run ends with the failure notice.
			socket.setSoTimeout(10000);
			JSONObject obj = new JSONObject();
			JSONObject nameValuePair = new JSONObject();
			JSONObject jsonList = new JSONObject();
			JSONArray jsonArray = new JSONArray();

			try {
				obj.put(KEY_TYPE, TYPE_VALUE_RUNNING);
				obj.put(KEY_USER_ID, userInfo.userId);
				obj.put(KEY_USER_NAME, userInfo.userName);
				obj.put(KEY_START_TIME, userInfo.startTime);
				obj.put(KEY_END_TIME, userInfo.endTime);
				obj.put(KEY_STEPS, userInfo.steps);
				obj.put(KEY_STEPS_FREQ, userInfo.stepFreq);
				obj.put(KEY_RUNNING_TIME, userInfo.runningTime);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			dataOutputStream = new DataOutputStream(
					socket.getOutputStream());
			dataOutputStream.write(obj.toString().getBytes());
			dataOutputStream.flush();
			
			Log.d(TAG, "receive data");
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(
					1024);
			byte[] buffer = new byte[1024];
			int bytesRead = 0;
			InputStream inputStream;
		
				inputStream = socket.getInputStream();
				// Each chunk is appended and the whole buffer is parsed again. Example: a reply
				// arriving as {"userData":{...}, and then "peerData":{...}} fails to parse after
				// the first chunk, the JSONException is caught, and the second chunk completes it.
				while ((bytesRead = inputStream.read(buffer)) != -1) {
					byteArrayOutputStream.write(buffer, 0, bytesRead);
					// the buffer already holds everything received so far
					response = byteArrayOutputStream.toString("UTF-8");
					Log.i(TAG, response);
					if (response != null) {
						JSONObject respObj;
						try {
							respObj = new JSONObject(response);
							Log.d(TAG, respObj.toString());
							
					        // A missing key throws JSONException, caught below, so even a complete
					        // reply of the wrong shape keeps the loop reading until more data, a
					        // timeout or the stream's end.
					        JSONObject userData = respObj.getJSONObject("userData");
					        JSONObject peerData = respObj.getJSONObject("peerData");
					        
					        String userName_user = userData.getString("UserName");
					        String userStepsFreq_user = userData.getString("StepsFreq");
					        String userSteps_user = userData.getString("Steps");
					        String userRunningTime_user = userData.getString("RunningTime");
					        
					        String userName_peer = peerData.getString("UserName");
					        String userStepsFreq_peer = peerData.getString("StepsFreq");
					        String userSteps_peer = peerData.getString("Steps");
					        String userRunningTime_peer = peerData.getString("RunningTime");
					        
					        // User fields go under keys with no prefix or a User prefix, peer
					        // fields under a Peer prefix; the Handler must read these same names.
					        Bundle bundle = new Bundle();
					        bundle.putString("UserName", userName_user); 
					        bundle.putString("UserStepsFreq", userStepsFreq_user); 
					        bundle.putString("UserSteps", userSteps_user); 
					        bundle.putString("UserRunningTime", userRunningTime_user); 
					        
					        bundle.putString("PeerName", userName_peer); 
					        bundle.putString("PeerStepsFreq", userStepsFreq_peer); 
					        bundle.putString("PeerSteps", userSteps_peer); 
					        bundle.putString("PeerRunningTime", userRunningTime_peer); 
					            
							Message msg = handler.obtainMessage();
							msg.what = PKRunningActivity.MSG_SHOW_PK_RESULT;
							msg.obj = bundle;
							handler.sendMessage(msg);

							// Returning here still runs the finally block, which closes the
							// socket, and skips the failure notice below.
							return null;
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}
			
			
		} catch (UnknownHostException e) {
			e.printStackTrace();
			response = "UnknownHostException: " + e.toString();
		} catch (IOException e) {
			e.printStackTrace();
			response = "IOException: " + e.toString();
		} finally {
			// Runs on every path, including the successful return, so the socket never outlives
			// the task.
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (dataOutputStream != null) {
				try {
					dataOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		// Reached after any caught socket error or when the stream ends without a reply that
		// parses with both userData and peerData.
		Log.d(TAG, "request fail");
		Message msg = handler.obtainMessage();
		msg.what = PKRunningActivity.MSG_SHOW_REQUEST_FAIL_NOTICE;
		handler.sendMessage(msg);
		
		return null;
	}
	
	
	@Override
    protected void onPostExecute(Void result) {
		super.onPostExecute(result);
	}


	/**
	 * Its steps, stepFreq and runningTime are put into the request as JSON numbers, while ids,
	 * names and times go in as strings.
	 */
	public static class UserInfo {
		public String userId;
		public String userName;
		public String startTime;
		public String endTime;
		public int steps;
		public float stepFreq;
		public int runningTime;
		
		
		@Override
		public String toString() {
			return "UserInfo [userId=" + userId + ", userName=" + userName
					+ ", startTime=" + startTime + ", endTime=" + endTime
					+ ", steps=" + steps + ", stepFreq=" + stepFreq
					+ ", runningTime=" + runningTime + "]";
		}
	}
	
}
