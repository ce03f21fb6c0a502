/*
 * Six public fields, read and written directly, with no accessors and no @Expose marks.
 */
package com.melrolia.smartsports.cloud;

public class WechatUserinfoResponse {
    public String nickname;

    public int sex;

    public String province;

    public String city;

    public String country;

    public String headimgurl;
}
