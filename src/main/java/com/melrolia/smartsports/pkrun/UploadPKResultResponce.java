package com.melrolia.smartsports.pkrun;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson target for the server's finish reply: the ranking, winner first. Field names are the JSON
 * keys. Result stays an empty list when the key is absent.
 */
public class UploadPKResultResponce {

    private int PKTime;
    private List<Results> Result = new ArrayList<Results>();

    public int getPKTime() {
        return PKTime;
    }

    public List<Results> getResult() {
        return Result;
    }

}
