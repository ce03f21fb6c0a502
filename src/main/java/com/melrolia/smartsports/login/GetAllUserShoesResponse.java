/*
 * Gson-serialisable holder for a list of user shoe items read from the JSON field "data". The list
 * defaults to empty, and toString prints it for logging.
 */
package com.melrolia.smartsports.login;

import com.melrolia.smartsports.cloud.UserShoesDataItem;
import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GetAllUserShoesResponse implements Serializable {
    @Expose
    private List<UserShoesDataItem> data = new ArrayList<UserShoesDataItem>();

    public List<UserShoesDataItem> getData() {
        return data;
    }

    public void setData(List<UserShoesDataItem> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "GetAllUserShoesResponse [data=" + data + "]";
    }
}
