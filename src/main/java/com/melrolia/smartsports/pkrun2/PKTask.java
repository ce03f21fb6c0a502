/*
 * Sends one runner's session summary to a server as a JSON object over a TCP socket and passes the
 * server's reply to a Handler. The constructor stores the target address, port, UserInfo and
 * Handler, and doInBackground does all the work on the AsyncTask worker thread. It connects,
 * writes the request, then reads until the accumulated reply parses into "userData" and "peerData"
 * objects. On success it sends MSG_SHOW_PK_RESULT with a Bundle of eight strings. If the stream
 * ends without a usable reply, or a caught IOException occurs, it sends
 * MSG_SHOW_REQUEST_FAIL_NOTICE instead.
 */
package com.melrolia.smartsports.pkrun2;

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

/**
 * socket communication interface for sending pk info to server and receiving
 * server response
 */
public class PKTask extends AsyncTask<Void, Void, Void> {

	private static final String TAG = "PKTask";

	String dstAddress;
	int dstPort;
	/**
	 * Messages are created from this handler and sent from the worker thread; the Handler delivers
	 * them on the thread of its own Looper.
	 */
	Handler handler;
	UserInfo userInfo;

	public static final String TYPE_VALUE_RUNNING = "running";
	public static final String KEY_TYPE = "Type";
	public static final String KEY_USER_ID = "UserId";
	public static final String KEY_USER_NAME = "UserName";
	public static final String KEY_START_TIME = "StartTime";
	public static final String KEY_END_TIME = "EndTime";
	public static final String KEY_STEPS = "Steps";
	public static final String KEY_STEPS_FREQ = "StepsFreq";
	public static final String KEY_RUNNING_TIME = "RunningTime";

	/**
	 * Holds the reply text decoded so far, or an exception description after a caught failure;
	 * neither value is put into a handler message.
	 */
	String response = "";

	public PKTask(String addr, int port, UserInfo msg, Handler handler) {
		dstAddress = addr;
		dstPort = port;
		this.handler = handler;
		userInfo = msg;
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		Log.d(TAG, "doInBackground");
		Log.d(TAG, userInfo.toString());

		Socket socket = null;
		DataOutputStream dos = null;

		try {
			socket = new Socket(dstAddress, dstPort);
			// A read that waits more than 10 seconds throws SocketTimeoutException, an
			// IOException, so the task ends with the failure message rather than waiting forever.
			socket.setSoTimeout(10 * 1000);

			JSONObject jsonObj = null;
			JSONObject jTData = null;
			JSONObject JTitem = null;
			JSONArray JTarr = null;

			jsonObj = new JSONObject();
			jTData = new JSONObject();
			JTitem = new JSONObject();
			JTarr = new JSONArray();
			try {
				// The request is one flat object where steps and runningTime are numbers and
				// stepFreq is a float. A JSONException here, for example from a NaN stepFreq, is
				// only logged, and the object built so far is still sent.
				jsonObj.put(KEY_TYPE, TYPE_VALUE_RUNNING);
				jsonObj.put(KEY_USER_ID, userInfo.userId);
				jsonObj.put(KEY_USER_NAME, userInfo.userName);
				jsonObj.put(KEY_START_TIME, userInfo.startTime);
				jsonObj.put(KEY_END_TIME, userInfo.endTime);
				jsonObj.put(KEY_STEPS, userInfo.steps);
				jsonObj.put(KEY_STEPS_FREQ, userInfo.stepFreq);
				jsonObj.put(KEY_RUNNING_TIME, userInfo.runningTime);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// create a DataOutputStream for sending string to server
			dos = new DataOutputStream(socket.getOutputStream());
			// The JSON text is written with no length prefix or terminator, using the platform
			// default charset.
			dos.write(jsonObj.toString().getBytes());
			dos.flush();

			Log.d(TAG, "receive data");
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(
					1024);
			byte[] buffer = new byte[1024];
			int bytesRead;
			InputStream inputStream = socket.getInputStream();
			/*
			 * notice: inputStream.read() will block if no data return
			 */
			while ((bytesRead = inputStream.read(buffer)) != -1) {
				byteArrayOutputStream.write(buffer, 0, bytesRead);
				// the stream already holds everything received so far
				response = byteArrayOutputStream.toString("UTF-8");
				Log.i(TAG, response);
				if (response != null) {
					try {
						JSONObject obj = new JSONObject(response);
						Log.d(TAG, obj.toString());
						// getJSONObject and getString throw JSONException when a key is missing.
						// getString also turns numeric values into text, so all eight values reach
						// the Bundle as strings.
						JSONObject uDate = obj.getJSONObject("userData");
						JSONObject pDate = obj.getJSONObject("peerData");

						String userName = uDate.getString(KEY_USER_NAME);
						String userStepFreq = uDate.getString(KEY_STEPS_FREQ);
						String userSteps = uDate.getString(KEY_STEPS);
						String userRuningTime = uDate
								.getString(KEY_RUNNING_TIME);

						String pkName = pDate.getString(KEY_USER_NAME);
						String pkStepFreq = pDate.getString(KEY_STEPS_FREQ);
						String pkSteps = pDate.getString(KEY_STEPS);
						String pkRuningTime = pDate
								.getString(KEY_RUNNING_TIME);
						// These keys must match the ones ResultFragment reads from its arguments.
						Bundle bundle = new Bundle();
						bundle.putString("UserName", userName);
						bundle.putString("UserStepsFreq", userStepFreq);
						bundle.putString("UserSteps", userSteps);
						bundle.putString("UserRunningTime", userRuningTime);
						bundle.putString("PeerName", pkName);
						bundle.putString("PeerStepsFreq", pkStepFreq);
						bundle.putString("PeerSteps", pkSteps);
						bundle.putString("PeerRunningTime", pkRuningTime);
						Message msg = handler.obtainMessage();
						msg.what = PKRunningActivity2.MSG_SHOW_PK_RESULT;
						msg.obj = bundle;
						handler.sendMessage(msg);
						// Returning here skips the failure message below, while the finally block
						// still closes the socket.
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
			// The finally block runs on every path, including the early success return.
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (dos != null) {
				try {
					dos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Reached when the reply ends without ever parsing, or after a caught UnknownHostException
		// or IOException, including a read timeout.
		Log.d(TAG, "request fail");
		Message msg = handler.obtainMessage();
		msg.what = PKRunningActivity2.MSG_SHOW_REQUEST_FAIL_NOTICE;
		handler.sendMessage(msg);
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
	}

	/**
	 * Plain mutable fields copied into the request by doInBackground; toString is used only for
	 * logging.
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
