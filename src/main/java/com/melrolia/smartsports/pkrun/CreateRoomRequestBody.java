/*
 * Mutable bean for one player's createRoom data. Callers fill it through the setters and read it
 * back through the getters; the class does no checks or conversion.
 */
package com.melrolia.smartsports.pkrun;

/**
 * Player data of the createRoom request. JSONInfo.prepareGame writes it with the keys _id, Name,
 * Photo, PKTime, Status and Gender.
 */
public class CreateRoomRequestBody {

    private String _id;
    private String Name;
    private String Photo;
    /**
     * PKTime and Gender stay 0 until set, since int fields default to 0, and the String fields
     * stay null.
     */
    private int PKTime;
    private String Status;
    private int Gender;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getPhoto() {
        return Photo;
    }

    public void setPhoto(String photo) {
        Photo = photo;
    }

    public int getPKTime() {
        return PKTime;
    }

    public void setPKTime(int pKTime) {
        PKTime = pKTime;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public int getGender() {
        return Gender;
    }

    public void setGender(int gender) {
        Gender = gender;
    }

}
