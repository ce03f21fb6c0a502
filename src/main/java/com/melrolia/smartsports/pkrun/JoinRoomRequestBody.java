/*
 * Write-only bean: callers set each field, and a JSON serializer reads the fields directly, since
 * there are no getters.
 */
package com.melrolia.smartsports.pkrun;

/**
 * Gson body of the joinRoom request. Field names are the JSON keys.
 */
public class JoinRoomRequestBody {

    private String _id;
    private String Name;
    /**
     * Gender is 0 and the strings are null for any field that is not set.
     */
    private int Gender;
    private String Photo;
    private String RoomId;
    private String Status;

    public void set_id(String _id) {
        this._id = _id;
    }

    public void setName(String name) {
        Name = name;
    }

    public void setGender(int gender) {
        Gender = gender;
    }

    public void setPhoto(String photo) {
        Photo = photo;
    }

    public void setRoomId(String roomId) {
        RoomId = roomId;
    }

    public void setStatus(String status) {
        Status = status;
    }

}
