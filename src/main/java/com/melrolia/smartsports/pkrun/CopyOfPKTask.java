/*
 * Runs on a background thread to open a socket to the given address and port, send the
 * prepare-game JSON built from playerInfo through PKHandle, and parse the reply with Gson. A reply
 * with status createRoom stores its room id in mRoomid and returns that status. onPostExecute
 * checks the status on the UI thread before asking the PKRunningActivity to show the room-id
 * dialog.
 */
package com.melrolia.smartsports.pkrun;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;

import org.json.JSONObject;

/**
 * One-shot task that opens a socket, sends the prepare-game request built from playerInfo, and
 * shows the room id of the reply.
 */
public class CopyOfPKTask extends AsyncTask<Void, Void, String> {

    String dstAddress;
    int dstPort;
    private int mRoomid = 0;
    private static final String TAG = "PKTask";
    public static final int PKROOM = 33333;
    public static final String KEY_USER_DATA = "UserData";
    public static final String KEY_USER_NAME = "UserName";
    public static final String KEY_COUNTDOWM = "CountDown";
    public static final String KEY_MATCH_ROOM = "MatchRoom";
    public static final String KEY_ROOM_ID = "RoomId";
    public static final String KEY_CHALLENGER = "Challenger";
    public static final String KEY_STATUS = "Status";
    CreateRoomRequestBody playerInfo;
    Context context;
    /**
     * Public and static, so the last socket opened by any instance is shared class-wide and stays
     * reachable after the task ends.
     */
    public static Socket socket = null;
    DataOutputStream dataOutputStream = null;


    
    public CopyOfPKTask(String addr, int port, CreateRoomRequestBody playerInfo, Context context) {
        dstAddress = addr;
        dstPort = port;
        this.playerInfo = playerInfo;
        this.context=context;;
    }

    @Override
    protected String doInBackground(Void... arg0) {
        try {
            Log.i(TAG, "dstAddress = "+dstAddress);
            Log.i(TAG, "dstPort = "+dstPort);
            // Blocks until connected; connection failures surface as the exceptions caught below.
            socket = new Socket(dstAddress, dstPort);

            if (socket == null) {
                Log.i(TAG, "socket doInBackground== null");
            } else {
                JSONInfo jsonInfo=new JSONInfo();
                JSONObject prepareObj = jsonInfo.prepareGame(playerInfo);

                PKHandle handle = new PKHandle();
                handle.sendPlayerData(prepareObj);

                // A createRoom reply gives the room id and is returned; connection or I/O errors
                // are printed and swallowed.
                String res = handle.receivePlayerData();
                Log.i(TAG,String.valueOf(res));
                Gson gson = new Gson();
                // Gson returns null for a null or empty reply, and the method then falls through
                // to return null.
                CreateRoomResponce createRoomResponce=  gson.fromJson(res, CreateRoomResponce.class);
                if (createRoomResponce != null) {
                    Log.i(TAG,"createRoomResponce.getRoomId() = "+createRoomResponce.getRoomId());
                    Log.i(TAG,"createRoomResponce.getStatus() = "+createRoomResponce.getStatus());
                    if ("createRoom".equals(createRoomResponce.getStatus())) {
                        // RoomId must be a decimal integer string; otherwise parseInt throws
                        // NumberFormatException, which neither catch clause covers.
                        mRoomid = Integer.parseInt(createRoomResponce.getRoomId());
                        return createRoomResponce.getStatus();
                    }
                }
                
            }
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } 
        return null;
    }

    @Override
    protected void onPostExecute(String type) {
        // mRoomid, written in doInBackground, can be read here because AsyncTask runs this step
        // after the background step completes. context must be a PKRunningActivity or the cast
        // fails.
        if (type != null && type.equals("createRoom")) {
            ((PKRunningActivity)context).showIDDailog(true,mRoomid);
            
        }
    }
    
    /**
     * Gson fills these fields by their exact names, so the capitalised RoomId and Status match the
     * reply's keys.
     */
    private  class CreateRoomResponce{
        private String RoomId;
        private String Status;
        public String getRoomId() {
            return RoomId;
        }
        public void setRoomId(String roomId) {
            this.RoomId = roomId;
        }
        public String getStatus() {
            return Status;
        }
        public void setStatus(String status) {
            this.Status = status;
        }
    }
}
