/*
 * Wraps the one ongoing coach record that Gson reads from the JSON key item.
 */
package com.melrolia.smartsports.cloud;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class GetOnGoingCoachsResponse implements Serializable  {
    @Expose
    private GetOnGoingCoachsResponseItem item = new GetOnGoingCoachsResponseItem();

    public GetOnGoingCoachsResponseItem getItem() {
        return item;
    }

    public void setItem(GetOnGoingCoachsResponseItem item) {
        this.item = item;
    }
}
