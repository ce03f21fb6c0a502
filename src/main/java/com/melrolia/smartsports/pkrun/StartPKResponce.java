package com.melrolia.smartsports.pkrun;

/**
 * Gson target for the begin reply. OpenId names the match and goes back with the finish upload.
 */
public class StartPKResponce {

    private String OpenId;

    public String getOpenId() {
        return OpenId;
    }

}
