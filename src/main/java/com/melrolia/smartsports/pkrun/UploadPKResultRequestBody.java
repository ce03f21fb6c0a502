package com.melrolia.smartsports.pkrun;

/**
 * Gson body of the finish upload. Field names are the JSON keys.
 */
public class UploadPKResultRequestBody {

    private String RoomId;
    private String OpenId;
    private String Status;
    private Result Result;

    public void setRoomId(String roomId) {
        RoomId = roomId;
    }

    public void setOpenId(String openId) {
        OpenId = openId;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public void setResult(Result result) {
        Result = result;
    }

}
