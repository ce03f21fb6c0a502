package com.melrolia.smartsports.pkrun;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

import org.json.JSONObject;

/**
 * Writes and reads raw JSON text over the shared static socket. It uses CopyOfPKTask's socket and
 * falls back to PKTask's when that one is null.
 */
public class PKHandle{
	private static final String TAG = "PKHandle";
	String response = "";
	public void sendPlayerData(JSONObject playerInfo){
		DataOutputStream dataOutputStream = null;
		Log.i(TAG, "send data");
		try {
			Socket socket = null;
			if(CopyOfPKTask.socket != null){
				socket = CopyOfPKTask.socket;
			}else{
				Log.e(TAG, "socket is null");
				socket = PKTask.socket;
			}
			dataOutputStream = new DataOutputStream(
					socket.getOutputStream());
			dataOutputStream.write(playerInfo.toString().getBytes());
			dataOutputStream.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}	
	}

	public String receivePlayerData(){
		int bytes = 0; 
		Socket socket = null;
		if(CopyOfPKTask.socket != null){
			socket = CopyOfPKTask.socket;
		}else{
			Log.e(TAG, "socket is null");
			socket = PKTask.socket;
		}
		
		try {
			InputStream in = socket.getInputStream();
			// busy-wait until data is available
			 while (bytes == 0) 
			 {	     
				 // Loops until available() reports buffered bytes, then reads only that many. One
				 // call returns whatever had arrived at that moment.
				 bytes = in.available();
			 }
			
			 byte[] readBuffer = new byte[bytes]; 
			 in.read(readBuffer);
			 ByteArrayOutputStream out = new ByteArrayOutputStream(bytes); 
			 out.write(readBuffer, 0, bytes);
			 // The decoded text is also kept in the response field.
			 response = out.toString("UTF-8");
			 
			 Log.v(TAG, "response = " + response);
			 return response;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
}
