/*
 * Exchanges JSON messages with the server over a static socket taken from CopyOfPKTask.socket when
 * set, otherwise from PKTask.socket, so one of them must hold a connected socket before either
 * method is called. Nothing separates messages but the JSON itself: the sender writes raw bytes,
 * and the reader frames one value by counting brackets outside string literals.
 */
package com.melrolia.smartsports.pkrun;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

import org.json.JSONObject;

public class PKHandle{
	private static final String TAG = "PKHandle";
	/**
	 * Holds the last complete message received.
	 */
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
		Socket socket = null;
		if(CopyOfPKTask.socket != null){
			socket = CopyOfPKTask.socket;
		}else{
			Log.e(TAG, "socket is null");
			socket = PKTask.socket;
		}
		
		try {
			InputStream in = socket.getInputStream();
			// read one byte at a time until one complete JSON value has arrived
			 ByteArrayOutputStream out = new ByteArrayOutputStream();
			 // Example: bytes x{"a":"}"} give x skipped at depth 0, '{' raising depth to 1, the
			 // '}' inside the quotes ignored, and the final '}' returning depth to 0, so {"a":"}"}
			 // is returned.
			 int depth = 0;
			 boolean inString = false;
			 boolean escaped = false;
			 while (true)
			 {
				 int b = in.read();
				 // Stream end before a value completes returns null and drops any partial bytes.
				 if (b == -1) {
					 return null;
				 }
				 // Skip anything between messages until the next value starts.
				 if (depth == 0 && b != '{' && b != '[') {
					 continue;
				 }
				 out.write(b);
				 if (inString) {
					 // The character after a backslash is taken as text, so an escaped quote does
					 // not end the string.
					 if (escaped) {
						 escaped = false;
					 } else if (b == '\\') {
						 escaped = true;
					 } else if (b == '"') {
						 inString = false;
					 }
				 } else if (b == '"') {
					 inString = true;
				 } else if (b == '{' || b == '[') {
					 depth++;
				 } else if (b == '}' || b == ']') {
					 depth--;
				 }
				 if (depth == 0) {
					 break;
				 }
			 }
			 response = out.toString("UTF-8");
			 
			 Log.v(TAG, "response = " + response);
			 return response;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
}
