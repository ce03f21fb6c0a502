/*
 * Holds the ordered key/value items that CloudHTTPApi walks to build a request body; null items or
 * null values are skipped there.
 */
package com.melrolia.smartsports.cloud;

import java.util.ArrayList;
import java.util.List;

public class CloudRequestData{
    
    /**
     * Starts as an empty mutable list that getDatalist returns directly, so callers can add items
     * without calling the setter.
     */
    private List<CloudRequestDataItem> datalist = new ArrayList<CloudRequestDataItem>();

    public List<CloudRequestDataItem> getDatalist() {
        return datalist;
    }
    
    public void setDatalist(List<CloudRequestDataItem> datalist) {
        this.datalist = datalist;
    }
    
}
