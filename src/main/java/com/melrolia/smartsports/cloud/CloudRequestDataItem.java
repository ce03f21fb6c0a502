package com.melrolia.smartsports.cloud;

/**
 * One key/value pair of a request. A null value is left out of the request.
 */
public class CloudRequestDataItem {

    private String key;
    private Object value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
