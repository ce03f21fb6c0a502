package com.melrolia.smartsports.pkrun;

import java.io.Serializable;

/**
 * One member of the "Users" array of the joinRoom reply. Field names are the JSON keys.
 */
public class Users implements Serializable {

    private String _id;
    private String Name;
    private String Photo;
    private int Gender;

    public String get_id() {
        return _id;
    }

    public String getName() {
        return Name;
    }

    public String getPhoto() {
        return Photo;
    }

    public int getGender() {
        return Gender;
    }

}
