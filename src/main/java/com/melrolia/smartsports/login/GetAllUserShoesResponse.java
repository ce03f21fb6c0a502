package com.melrolia.smartsports.login;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GetAllUserShoesResponse implements Serializable {
    @Expose
    private List<AllUserShoesData> data = new ArrayList<AllUserShoesData>();

    public List<AllUserShoesData> getData() {
        return data;
    }

    public void setData(List<AllUserShoesData> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "GetAllUserShoesResponse [data=" + data + "]";
    }
}
