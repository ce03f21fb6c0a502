package com.melrolia.smartsports.pkrun;

/**
 * Gson body of the begin request sent by the room creator. Field names are the JSON keys.
 */
public class StartPKRequest {

    private String RoomId;
    private String Status;

    public void setRoomId(String roomId) {
        RoomId = roomId;
    }

    public void setStatus(String status) {
        Status = status;
    }

}
