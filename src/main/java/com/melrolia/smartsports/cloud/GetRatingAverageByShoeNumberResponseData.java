/*
 * Gson-serializable result of the shoe-number rating average call, holding a status code and one
 * item.
 */
package com.melrolia.smartsports.cloud;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class GetRatingAverageByShoeNumberResponseData implements Serializable {

    @Expose
    private int statusCode;
    @Expose
    private GetRatingAverageByShoeNumberResponseItem item= new GetRatingAverageByShoeNumberResponseItem();

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public GetRatingAverageByShoeNumberResponseItem getItem() {
        return item;
    }

    public void setItem(GetRatingAverageByShoeNumberResponseItem item) {
        this.item = item;
    }

}
