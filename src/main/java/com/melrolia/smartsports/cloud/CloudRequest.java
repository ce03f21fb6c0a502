package com.melrolia.smartsports.cloud;

import java.util.List;

/**
 * The request of the coach-plan calls: a CloudRequestData whose items are CloudParams.
 */
public class CloudRequest extends CloudRequestData {

    /**
     * The same live list as getDatalist(); add only CloudParams to it.
     */
    @SuppressWarnings("unchecked")
    public List<CloudParam> getParams() {
        return (List<CloudParam>) (List<?>) getDatalist();
    }
}
