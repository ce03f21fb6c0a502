/*
 * Wraps the list of coach records that Gson reads from the JSON key item.
 */
package com.melrolia.smartsports.cloud;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GetAllCoachsResponse implements Serializable  {
    @Expose
    private List<GetAllCoachsResponseItem> item = new ArrayList<GetAllCoachsResponseItem>();

    public List<GetAllCoachsResponseItem> getItem() {
        return item;
    }

}
