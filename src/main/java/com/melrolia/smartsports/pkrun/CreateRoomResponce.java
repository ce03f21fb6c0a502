package com.melrolia.smartsports.pkrun;

/**
 * Gson target for the createRoom reply, as the nested copies in PKTask and CopyOfPKTask. Field
 * names are the JSON keys.
 */
public class CreateRoomResponce {

    private String RoomId;
    private String Status;

    public String getRoomId() {
        return RoomId;
    }

    public String getStatus() {
        return Status;
    }

}
