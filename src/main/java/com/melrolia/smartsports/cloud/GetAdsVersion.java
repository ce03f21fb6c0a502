/*
 * Gson model whose only exposed field, desc, holds an integer read back as the version.
 */
package com.melrolia.smartsports.cloud;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class GetAdsVersion implements Serializable {
    
    @Expose
    private int desc;

    public int getVersion() {
        
        return desc;
    }
}
