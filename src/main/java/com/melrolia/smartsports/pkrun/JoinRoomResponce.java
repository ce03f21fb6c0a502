/*
 * Holds a joinRoom reply as Gson deserialises it in PKClientHandler; the capitalised field names
 * match the JSON keys because Gson maps fields by name.
 */
package com.melrolia.smartsports.pkrun;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class JoinRoomResponce implements Serializable {
    
    private int PKTime;
    private String RoomId;
    private String Status;
    /**
     * Starts as an empty list, so a reply without Users still gives a list whose size can be
     * logged.
     */
    private List<Users> Users = new ArrayList<Users>();

    public List<Users> getUsers() {
        return Users;
    }

    public void setUsers(List<Users> users) {
        Users = users;
    }

    public String getRoomId() {
        return RoomId;
    }

    public void setRoomId(String roomId) {
        RoomId = roomId;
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

}
