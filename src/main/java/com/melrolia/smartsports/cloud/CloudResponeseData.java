package com.melrolia.smartsports.cloud;

/**
 * Result of one cloud call: the HTTP code (or a local CloudHttpApiError code, 0 when nothing was
 * sent) and the data: the body text, the error desc, or an InputStream for images.
 */
public class CloudResponeseData {

    private int statusCode;
    private Object data;

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
