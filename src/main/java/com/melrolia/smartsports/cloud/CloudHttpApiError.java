/*
 * Integer status codes stored in CloudResponeseData: standard HTTP codes, server-specific codes
 * 460 to 466, and negative codes set by CloudHTTPApi when no reply arrives.
 */
package com.melrolia.smartsports.cloud;

public class CloudHttpApiError {

    public static final int SERVER_ERROR = 500;
    public static final int NOT_IMP = 501;
    public static final int BAD_REQ = 400;
    public static final int UN_AUTH= 401;
    public static final int FORBIDDEN= 403;
    public static final int NOT_FOUND= 404;
    public static final int REQ_TIME_OUT= 408;
    public static final int SUCCESS= 200;
    public static final int NOT_MODIFY= 304;
    public static final int FOUND= 302;
    
    //error from server
    public static final int EXEC_ERR= 460;
    public static final int SENDMAIL_ERR= 461;
    public static final int EXCEPT_ERR= 462;
    public static final int FILE_NOT_FOUND= 463;
    public static final int ACS_DENY= 464;
    /**
     * CloudHTTPApi.post returns the whole raw error body, rather than only its desc, for this code
     * and DATA_UN_ACT.
     */
    public static final int DATA_UN_COMP= 465;
    public static final int DATA_UN_ACT= 466;
    
    //net error
    public static final int NET_CONNECT_CANCEL= -199;
    /**
     * Negative, so it can never collide with a real HTTP status code.
     */
    public static final int NET_CONNECT_ERR= -200;

}
