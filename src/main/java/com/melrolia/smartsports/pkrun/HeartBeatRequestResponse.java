package com.melrolia.smartsports.pkrun;

/**
 * Gson body of the heartbeat. Field names are the JSON keys; "desc" is the key that
 * PKClientHandler reads from server messages.
 */
public class HeartBeatRequestResponse {

    private String Status;
    private String desc;

    public void setStatus(String status) {
        Status = status;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

}
