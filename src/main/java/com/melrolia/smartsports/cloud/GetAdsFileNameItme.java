/*
 * Gson model for one ad entry with two exposed fields, a URL and a file name taken from the Mobile
 * field.
 */
package com.melrolia.smartsports.cloud;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class GetAdsFileNameItme implements Serializable {
    
    @Expose
    private String Url;
    @Expose
    private String Mobile;

    public String getUrl() {
        
        return Url;
    }
    
    /**
     * Returns the Mobile field's value.
     */
    public String getFileName() {
        
        return Mobile;
    }
}
