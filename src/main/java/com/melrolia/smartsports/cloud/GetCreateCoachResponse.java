/*
 * Wraps the single coach record that a create reply carries under the JSON key item.
 */
package com.melrolia.smartsports.cloud;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class GetCreateCoachResponse implements Serializable  {
    @Expose
    private GetCreateCoachResponseItem item = new GetCreateCoachResponseItem();

    public GetCreateCoachResponseItem getItem() {
        return item;
    }
}
