/*
 * Wraps one QQ user-info record under the JSON key item; it stays null until Gson or setItem fills
 * it.
 */
package com.melrolia.smartsports.cloud;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class QQUserInfoResponceData implements Serializable {
    @Expose
    private QQUserInfoResponceItem item;

    public QQUserInfoResponceItem getItem() {
        return item;
    }

    public void setItem(QQUserInfoResponceItem item) {
        this.item = item;
    }
}
